/*
 * Drives the login screen under Robolectric against the test server set up by the base class. It
 * checks the form, a successful login, automatic login on the next start, the refusals and the
 * forgotten-password link. Each test builds a fresh LoginActivity, fills fields with type and
 * presses with click. It reads outcomes from started intents, toasts, field errors, stored
 * preferences and the requests the server recorded under each service name. Answers that come back
 * through Volley are awaited with waitUntil, which idles the main looper until the condition
 * holds.
 */
package com.solrefen.prixtel;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.solrefen.utilis.SecurityUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends StandInTestCase {

	@Test
	public void launcherShowsTheLoginForm() {
		// setup() runs create, start and resume, so the form's views exist and can be looked up.
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull((EditText) activity.findViewById(R.id.editText_login_email));
		assertNotNull((EditText) activity.findViewById(R.id.editText_login_password));
		assertTrue(((Button) activity.findViewById(R.id.btn_login_submit)).isShown());
	}

	@Test
	public void loginOpensHomeAndTheNextStartConnectsByItself() throws Exception {
		LoginActivity login = loginForm("marie.martin@example.com", "Soleil42");
		click(login, R.id.btn_login_submit);
		// nextStarted waits because the answer arrives on another thread and only then does the
		// login start the next screen.
		assertEquals(ContainerActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// The server receives a SHA-1 of the typed password, not the password itself, in the first
		// "infocompte" request.
		assertEquals(SecurityUtilities.sha1("Soleil42"), server.received("infocompte").get(0).get("motdepasse"));
		assertEquals("", text(login, R.id.editText_login_password));
		// Remember-me was not pressed, so nothing is stored under that key, read with its spelling
		// as it stands.
		assertNull(pref("RemberMe"));

		// A second login screen, with nothing typed, must connect on its own from what the first
		// login stored.
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(ContainerActivity.class.getName(), nextStarted(next).getComponent().getClassName());
		assertEquals(SecurityUtilities.sha1("Soleil42"), server.received("infocompte").get(1).get("motdepasse"));
	}

	@Test
	public void anAccountWhoseLineListComesBackNullLogsIn() throws Exception {
		// login fails unless ContainerActivity is started, so getting past it shows the account
		// was accepted.
		login("sophie.bernard@example.com", "Bienvenue1");
		assertNull(pref("tels"));
	}

	@Test
	public void loginRefusesMissingOrInvalidInputsUnknownAccountsAndNoConnection() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With both fields empty, each gets its own "required" error and no request goes out.
		click(login, R.id.btn_login_submit);
		assertEquals(login.getString(R.string.error_mail_is_required), error(login, R.id.editText_login_email));
		assertEquals(login.getString(R.string.error_password_is_required), error(login, R.id.editText_login_password));
		type(login, R.id.editText_login_email, "marie.martin@example");
		type(login, R.id.editText_login_password, "Soleil42");
		click(login, R.id.btn_login_submit);
		assertEquals(login.getString(R.string.error_email_is_invalid), error(login, R.id.editText_login_email));
		// The malformed address is refused on the device, so the server saw no "infocompte"
		// request.
		assertTrue(server.received("infocompte").isEmpty());

		type(login, R.id.editText_login_email, "marie.martin@example.com");
		// A wrong password does reach the server; the refusal shows up only as a toast, so the
		// check polls for it.
		type(login, R.id.editText_login_password, "Soleil43");
		click(login, R.id.btn_login_submit);
		waitUntil(() -> login.getString(R.string.error_email_or_password_is_invalid).equals(toast()));

		// Port 0 asks the system for a free port; closing it at once leaves an address where
		// nothing listens.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// Every request goes to ws.server, so this address makes the next login fail to connect.
		System.setProperty("ws.server", "http://127.0.0.1:" + socket.getLocalPort());
		click(login, R.id.btn_login_submit);
		waitUntil(() -> login.getString(R.string.no_internet_text).equals(toast()));
		// None of the failed attempts started a screen or stored a token.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(pref("token"));
	}

	@Test
	public void forgotPasswordOpensTheAssistancePageInTheBrowser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The link is handed to the browser as an ACTION_VIEW intent rather than shown inside the
		// app.
		click(login, R.id.btn_login_forget_password);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://assistance.operator.example", intent.getDataString());
	}
}
