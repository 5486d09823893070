/*
 * Checks that logging out ends the session on the server and on the device, while a remembered
 * login stays filled in. The single test logs in with remember-me pressed, opens home and logs out
 * from the navigation drawer. It then inspects the requests the server recorded, the stored
 * preferences, a direct call that uses the old token, and a fresh login screen.
 */
package com.solrefen.prixtel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends StandInTestCase {

	@Test
	public void logoutEndsTheSessionAndTheLoginScreenKeepsARememberedPassword() throws Exception {
		LoginActivity login = loginForm("marie.martin@example.com", "Soleil42");
		// Remember-me is pressed before submitting so the mail and password survive the logout.
		click(login, R.id.btn_login_remember_me);
		click(login, R.id.btn_login_submit);
		final ContainerActivity home = open(ContainerActivity.class, nextStarted(login)).get();
		// The token is read only after home has stored the line, so both values belong to the same
		// session.
		waitUntil(() -> pref("tel") != null);
		String token = pref("token");

		click(home, R.id.btn_navigation_drawer_menu_logout);
		// The activity finishing and the disable request are separate events, so the wait needs
		// both.
		waitUntil(() -> home.isFinishing() && !server.received("disableNotifications").isEmpty());
		Map<String, String> deconnexion = server.received("deconnexion").get(0);
		assertEquals(token, deconnexion.get("token"));
		assertEquals("0711223344", deconnexion.get("msisdn"));
		assertEquals("0", server.received("disableNotifications").get(0).get("active"));
		assertNull(pref("token"));
		assertNull(pref("tel"));
		assertNull(pref("AutoConnect"));
		// The old token is sent straight to the server; the Scanner with the \A delimiter reads
		// the whole body as one token.
		try (InputStream in = new URL(server.address() + "/pws/PxlCommon/Common/suivi-conso?mode=light&msisdn=0711223344&token=" + token).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"returnCode\":4"));
		}

		// The fields and the pressed tag come back, but automatic login is off, so idling starts
		// nothing and "infocompte" stays at one request.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("marie.martin@example.com", text(next, R.id.editText_login_email));
		assertEquals("Soleil42", text(next, R.id.editText_login_password));
		assertEquals("pressed", next.findViewById(R.id.btn_login_remember_me).getTag());
		idle();
		assertNull(shadowOf(next).getNextStartedActivity());
		assertEquals(1, server.received("infocompte").size());
	}
}
