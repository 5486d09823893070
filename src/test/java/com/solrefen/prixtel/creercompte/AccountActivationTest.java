/*
 * Drives the account activation screens against the local server. An inactive account's login
 * leads to ActivationCompteActivity, which passes to RenvoiCodeActivity when no code is kept on
 * the device; the resent code then activates the account and logs it in. Each screen is opened
 * from the intent the previous one started, and server.received shows what reached each service.
 * The second test keeps an outdated code on the device and checks that the server's refusal leaves
 * the user on the activation screen.
 */
package com.solrefen.prixtel.creercompte;

import android.content.Intent;

import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.LoginActivity;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.StandInTestCase;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.utilis.SecurityUtilities;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountActivationTest extends StandInTestCase {

	@Test
	public void inactiveAccountAtLoginGetsANewCodeThenActivatesAndLogsIn() throws Exception {
		LoginActivity login = loginForm("paul.durand@example.com", "Attente7");
		click(login, R.id.btn_login_submit);
		Intent intent = nextStarted(login);
		assertEquals(ActivationCompteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(login.getString(R.string.error_inactive_account), toast());
		assertTrue(login.isFinishing());

		// No code was ever stored on this device: activation sends the user to the resend screen.
		intent = nextStarted(open(ActivationCompteActivity.class, intent).get());
		assertEquals(RenvoiCodeActivity.class.getName(), intent.getComponent().getClassName());
		RenvoiCodeActivity renvoi = open(RenvoiCodeActivity.class, intent).get();
		click(renvoi, R.id.btn_renvoi_code_submit);
		// Either an email or a phone suffices, so an empty form flags both fields with the same
		// message.
		assertEquals(renvoi.getString(R.string.error_email_or_phone_are_required), error(renvoi, R.id.edittext_renvoi_code_email));
		assertEquals(renvoi.getString(R.string.error_email_or_phone_are_required), error(renvoi, R.id.edittext_renvoi_code_phone));
		type(renvoi, R.id.edittext_renvoi_code_email, "paul.durand@");
		click(renvoi, R.id.btn_renvoi_code_submit);
		assertEquals(renvoi.getString(R.string.error_email_is_invalid), error(renvoi, R.id.edittext_renvoi_code_email));
		// An invalid email stops the request before anything is sent.
		assertTrue(server.received("envoi-code-authentification").isEmpty());
		type(renvoi, R.id.edittext_renvoi_code_email, "paul.durand@example.com");
		click(renvoi, R.id.btn_renvoi_code_submit);
		intent = nextStarted(renvoi);
		assertEquals(ActivationCompteActivity.class.getName(), intent.getComponent().getClassName());
		Map<String, String> sent = server.received("envoi-code-authentification").get(0);
		assertEquals("100003", sent.get("cid"));
		// The password typed at login reaches the resend request hashed with SHA-1, carried
		// through the intents between screens.
		assertEquals(SecurityUtilities.sha1("Attente7"), sent.get("motdepasse"));

		ActivationCompteActivity activation = open(ActivationCompteActivity.class, intent).get();
		click(activation, R.id.btn_activation_compte_submit);
		assertEquals(activation.getString(R.string.error_code_is_required), error(activation, R.id.edittext_activation_compte_code));
		type(activation, R.id.edittext_activation_compte_code, "12345");
		click(activation, R.id.btn_activation_compte_submit);
		assertEquals(activation.getString(R.string.error_code_is_invalid), error(activation, R.id.edittext_activation_compte_code));
		assertTrue(server.received("activation-compte").isEmpty());
		// The code the resend step put in the intent's "code" extra, so the test needs no
		// knowledge of the server's code.
		type(activation, R.id.edittext_activation_compte_code, intent.getStringExtra("code"));
		click(activation, R.id.btn_activation_compte_submit);
		intent = nextStarted(activation);
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

		LoginActivity again = open(LoginActivity.class, intent).get();
		// No click here: the LoginActivity opened from activation goes straight on to
		// ContainerActivity.
		assertEquals(ContainerActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void theServerRefusesACodeKeptFromAnEarlierRequest() throws Exception {
		// This device kept a code that the server has since replaced (4821).
		CommonUtilities.saveData(RuntimeEnvironment.getApplication(), "CodeActivationDepaul.durand@example.com", "1234");
		// The key saved above is "CodeActivationDe" followed by the email; with it present, the
		// activation screen takes a typed code instead of passing to the resend screen.
		LoginActivity login = loginForm("paul.durand@example.com", "Attente7");
		click(login, R.id.btn_login_submit);
		ActivationCompteActivity activation = open(ActivationCompteActivity.class, nextStarted(login)).get();
		type(activation, R.id.edittext_activation_compte_code, "1234");
		click(activation, R.id.btn_activation_compte_submit);
		// The server answers asynchronously, so the toast is polled; startsWith allows text after
		// the standard message.
		waitUntil(() -> toast().startsWith(activation.getString(R.string.error_ws_data_invalid)));
		assertEquals("1234", server.received("activation-compte").get(0).get("code_authentification"));
		assertNull(shadowOf(activation).getNextStartedActivity());
	}
}
