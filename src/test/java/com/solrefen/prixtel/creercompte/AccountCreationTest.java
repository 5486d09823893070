/*
 * Checks account creation from the login screen through activation and confirmation back to login,
 * and the creation form's field checks. The first test carries each started intent into the next
 * screen and compares what the creation and activation requests sent to the local server with what
 * was typed. The second test submits invalid input, which sends nothing, then a valid form whose
 * email the server already knows.
 */
package com.solrefen.prixtel.creercompte;

import android.content.Intent;
import android.widget.RadioButton;

import com.solrefen.prixtel.LoginActivity;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.StandInTestCase;
import com.solrefen.utilis.SecurityUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountCreationTest extends StandInTestCase {

	@Test
	public void accountCreatedFromTheLoginScreenIsActivatedWithItsCodeThenLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_create_account);
		CreerCompteActivity creer = open(CreerCompteActivity.class, nextStarted(login)).get();
		((RadioButton) creer.findViewById(R.id.radio_creer_compte_civility_mme)).setChecked(true);
		type(creer, R.id.edittext_creer_compte_last_name, "Petit");
		type(creer, R.id.edittext_creer_compte_email, "claire.petit@example.com");
		type(creer, R.id.edittext_creer_compte_password, "Printemps5");
		type(creer, R.id.edittext_creer_compte_password_confirmation, "Printemps5");
		type(creer, R.id.edittext_creer_compte_phone, "0655443322");
		click(creer, R.id.btn_creer_compte_submit);
		Intent intent = nextStarted(creer);
		assertEquals(ActivationCompteActivity.class.getName(), intent.getComponent().getClassName());
		Map<String, String> sent = server.received("creation-compte").get(0);
		assertEquals("Mme", sent.get("civilite"));
		// The password never travels as typed: the request holds its SHA-1 hash.
		assertEquals(SecurityUtilities.sha1("Printemps5"), sent.get("motdepasse"));
		assertEquals("0655443322", sent.get("msisdn"));

		ActivationCompteActivity activation = open(ActivationCompteActivity.class, intent).get();
		// The activation screen shows the email and phone that came through the creation intent.
		assertEquals("claire.petit@example.com", text(activation, R.id.text_activation_compte_email));
		assertEquals("0655443322", text(activation, R.id.text_activation_compte_phone));
		type(activation, R.id.edittext_activation_compte_code, intent.getStringExtra("code"));
		click(activation, R.id.btn_activation_compte_submit);
		intent = nextStarted(activation);
		// Activation after a creation opens the confirmation screen, whereas after a login it
		// returns to LoginActivity.
		assertEquals(ConfirmationCompteActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(sent.get("mail"), server.received("activation-compte").get(0).get("mail"));

		ConfirmationCompteActivity confirmation = open(ConfirmationCompteActivity.class, intent).get();
		click(confirmation, R.id.btn_confirmation_compte_subscription);
		assertEquals(LoginActivity.class.getName(), nextStarted(confirmation).getComponent().getClassName());
		click(confirmation, R.id.btn_confirmation_compte_subscribe_later);
		// Each confirmation button starts LoginActivity in turn, and after both the screen is
		// finishing.
		assertEquals(LoginActivity.class.getName(), nextStarted(confirmation).getComponent().getClassName());
		assertTrue(confirmation.isFinishing());
		// Logging in with the new credentials shows that the activated account is usable.
		login("claire.petit@example.com", "Printemps5");
	}

	@Test
	public void creationFormChecksEmailPasswordConfirmationPhoneAndAKnownEmail() throws Exception {
		CreerCompteActivity creer = Robolectric.buildActivity(CreerCompteActivity.class).setup().get();
		click(creer, R.id.btn_creer_compte_submit);
		assertEquals(creer.getString(R.string.error_email_is_required), error(creer, R.id.edittext_creer_compte_email));
		assertEquals(creer.getString(R.string.error_password_is_required), error(creer, R.id.edittext_creer_compte_password));
		assertEquals(creer.getString(R.string.error_password_confirmation_is_required), error(creer, R.id.edittext_creer_compte_password_confirmation));

		type(creer, R.id.edittext_creer_compte_email, "claire.petit@");
		type(creer, R.id.edittext_creer_compte_password, "123456");
		type(creer, R.id.edittext_creer_compte_password_confirmation, "1234567");
		// A phone containing "|" is refused, and so is a confirmation that differs from the
		// password by one character.
		type(creer, R.id.edittext_creer_compte_phone, "0|55443322");
		click(creer, R.id.btn_creer_compte_submit);
		assertEquals(creer.getString(R.string.error_email_is_invalid), error(creer, R.id.edittext_creer_compte_email));
		assertEquals(creer.getString(R.string.error_password_is_invalid), error(creer, R.id.edittext_creer_compte_password));
		assertEquals(creer.getString(R.string.error_password_confirmation_is_invalid), error(creer, R.id.edittext_creer_compte_password_confirmation));
		assertEquals(creer.getString(R.string.error_phone_is_invalid), error(creer, R.id.edittext_creer_compte_phone));
		// A five-character password of letters and digits is refused like the digits-only one; the
		// passwords accepted in these tests, such as Soleil42, mix upper- and lowercase letters
		// with digits.
		type(creer, R.id.edittext_creer_compte_password, "abc12");
		click(creer, R.id.btn_creer_compte_submit);
		assertEquals(creer.getString(R.string.error_password_is_invalid), error(creer, R.id.edittext_creer_compte_password));
		// None of these submissions reached the server: validation happens before any request.
		assertTrue(server.received("creation-compte").isEmpty());

		type(creer, R.id.edittext_creer_compte_last_name, "Martin");
		type(creer, R.id.edittext_creer_compte_email, "marie.martin@example.com");
		type(creer, R.id.edittext_creer_compte_password, "Soleil42");
		type(creer, R.id.edittext_creer_compte_password_confirmation, "Soleil42");
		// The phone is emptied and the form is still submitted, so the phone is optional.
		type(creer, R.id.edittext_creer_compte_phone, "");
		click(creer, R.id.btn_creer_compte_submit);
		waitUntil(() -> creer.getString(R.string.error_ws_email_already_exists).equals(toast()));
		// The refusal leaves the user on the creation form.
		assertNull(shadowOf(creer).getNextStartedActivity());
	}
}
