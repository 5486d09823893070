/*
 * Tests the plan subscription flow, in which PreferencesSouscriptionActivity,
 * CoordonneesSouscriptionActivity, RecapitulatifSouscriptionActivity,
 * PaiementSouscriptionActivity, OgonePaymentActivity and ConfirmationSouscriptionActivity follow
 * one another, each receiving a Souscription in the "souscription" extra. Every helper takes an
 * opened activity, acts as a user would and returns the intent that activity started next, which
 * the caller opens to get the next screen. toSummary and toPayment chain the helpers, so each
 * step's preconditions are those of the steps before it. Results between screens are handed over
 * by hand with receiveResult. The tests share the local server's record of requests and the static
 * OPPayment acceptance flag, which @After sets back to refusal.
 */
package com.solrefen.prixtel.souscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.op.android.net.OPPayment;
import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.StandInTestCase;
import com.solrefen.prixtel.model.Souscription;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.utilis.CardOP;
import com.solrefen.utilis.OgonePaymentActivity;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscription of a mobile plan from the home card of the account without a line, step by step, then the checks of each
 * step. Each step's test reaches it through the steps before (the helpers below), passing every started intent on.
 */
public class SouscriptionTest extends StandInTestCase {

	@After
	public void refusePaymentsAgain() {
		// A test that turns acceptance on must not leave it on: the refused payment in
		// paymentRefusesMissingFieldsCancelAndRefusedPayment needs the gateway to refuse.
		OPPayment.setAcceptForTest(false);
	}

	@Test
	public void preferencesLoadTheOfferAndLeadToContactDetails() throws Exception {
		PreferencesSouscriptionActivity prefs = preferences();
		// The home card opens the preferences for the MODULO offer, and the screen asked each of
		// its three services once, the account request carrying the login token.
		assertEquals("MODULO", prefs.getIntent().getStringExtra("offer_parent_id"));
		assertEquals("Souscrire à Forfait Modulo", prefs.getTitle().toString());
		assertEquals(1, server.received("catalogue-offre").size());
		assertEquals(1, server.received("get-porta-dates").size());
		assertTrue(last(server.received("infocompte")).containsKey("token"));

		// choosePreferences fills every part of this screen; its choices come back in the
		// Souscription of the next intent.
		Intent next = choosePreferences(prefs);
		assertEquals(CoordonneesSouscriptionActivity.class.getName(), next.getComponent().getClassName());
		// The picked portability date is also shown on the date button itself.
		assertEquals(prefs.date_porta_attente_execution.get(0), text(prefs, R.id.btn_preferences_souscription_activate_line_date_portability));
		Souscription s = (Souscription) next.getSerializableExtra("souscription");
		assertEquals("0611223344", s.offreResponse.porta_tel);
		assertEquals("01P123456ABC", s.offreResponse.porta_rio);
		assertEquals(prefs.date_porta_attente_execution.get(0), s.offreResponse.porta_date);
		assertEquals("1", s.offreResponse.delai_activation);
		// Item 0 of the plan list and item 1 of the SIM list become gsm_offer, gsm_options and
		// type_sim.
		assertEquals("MOD_BLOQ_10", s.offreResponse.gsm_offer);
		assertEquals("[OPT_BASE, OPT_BLOQ_10]", s.offreResponse.gsm_options.toString());
		assertEquals("SIM_NFC", s.offreResponse.type_sim);
		// The amount to pay is already set at this step and later reaches the gateway's CardOP.
		assertEquals("5.00", s.ogone_amount);
		// offres holds the choices serialised as JSON-style text.
		assertTrue(s.offres.contains("\"porta_rio\":\"01P123456ABC\""));
		// prefilled from infocompte
		assertEquals("Bernard", s.nom);
	}

	@Test
	public void contactDetailsArePrefilledAndLeadToTheSummary() throws Exception {
		PreferencesSouscriptionActivity prefs = preferences();
		CoordonneesSouscriptionActivity coordonnees = open(CoordonneesSouscriptionActivity.class, choosePreferences(prefs)).get();
		// Identity known from the account is shown and locked: the name field and the birth-date
		// button are disabled.
		assertEquals("Bernard", text(coordonnees, R.id.edittext_coordonnees_souscription_last_name));
		assertFalse(coordonnees.findViewById(R.id.edittext_coordonnees_souscription_last_name).isEnabled());
		assertEquals("14/07/1990", text(coordonnees, R.id.btn_coordonnees_souscription_birth_day));
		assertFalse(coordonnees.findViewById(R.id.btn_coordonnees_souscription_birth_day).isEnabled());
		// The spinner shows the department's display name, while the Souscription stores only its
		// code ("33").
		assertEquals("33 - Gironde", ((Spinner) coordonnees.findViewById(R.id.spinner_coordonnees_souscription_birth_department)).getSelectedItem());
		assertEquals("8 quai des Chartrons", text(coordonnees, R.id.edittext_coordonnees_souscription_billing_address));

		Intent next = fillContactDetails(coordonnees);
		assertEquals(RecapitulatifSouscriptionActivity.class.getName(), next.getComponent().getClassName());
		Souscription s = (Souscription) next.getSerializableExtra("souscription");
		assertEquals("33", s.naissance_dept);
		// has_livraison is 1 because fillContactDetails chose a separate delivery address; liv_civ
		// is Mme although that helper chose no delivery civility.
		assertEquals(1, s.has_livraison);
		assertEquals("Mme", s.liv_civ);
		assertEquals("12 rue Sainte-Catherine", s.liv_ad1);
		// Paying by card leaves iban null.
		assertNull(s.iban);

		// Previous hands the subscription back to the preferences.
		click(coordonnees, R.id.btn_coordonnees_souscription_previous);
		// Previous ends the screen with RESULT_OK and the current Souscription under
		// "souscription_saved", here carrying the prefilled city.
		assertEquals(Activity.RESULT_OK, shadowOf(coordonnees).getResultCode());
		assertEquals("Bordeaux", ((Souscription) shadowOf(coordonnees).getResultIntent().getSerializableExtra("souscription_saved")).vil);
	}

	@Test
	public void summaryShowsEveryChoiceAndTestsTheOrder() throws Exception {
		RecapitulatifSouscriptionActivity recap = open(RecapitulatifSouscriptionActivity.class, toSummary()).get();
		// Each summary line is built from the Souscription: the full name has the civility without
		// a period, the delivery block with one ("Mme."), and both addresses put zip code and city
		// on a second line.
		assertEquals("Mme Sophie Bernard", text(recap, R.id.text_recapitulatif_souscription_full_name));
		assertEquals("Née le : 14/07/1990", text(recap, R.id.text_recapitulatif_souscription_birthday));
		assertEquals("Département : 33 - Gironde", text(recap, R.id.text_recapitulatif_souscription_department));
		assertEquals("sophie.bernard@example.com", text(recap, R.id.text_recapitulatif_souscription_email));
		assertEquals("8 quai des Chartrons\n33000 Bordeaux", text(recap, R.id.text_recapitulatif_souscription_bloc_billing_full_address));
		assertEquals("Mme. Sophie Bernard\n12 rue Sainte-Catherine\n33000 Bordeaux",
				text(recap, R.id.text_recapitulatif_souscription_bloc_delivery_full_address));
		// The keep-number and immediate-activation choices from the preferences come out as oui
		// and non.
		assertEquals("Conservation du numéro : oui", text(recap, R.id.text_recapitulatif_souscription_bloc_forfait_keep_number));
		assertEquals("Activation immédiate : non", text(recap, R.id.text_recapitulatif_souscription_bloc_forfait_activate_line));
		assertEquals("Forfait Modulo", text(recap, R.id.text_recapitulatif_souscription_bloc_forfait_offre_name));
		assertEquals("Forfait bloqué : Modulo bloqué 10 €", text(recap, R.id.text_recapitulatif_souscription_bloc_forfait__forfait_name));
		assertEquals("Carte SIM triple découpe NFC", text(recap, R.id.text_recapitulatif_souscription_bloc_forfait_sim_name));

		Intent next = confirmSummary(recap);
		assertEquals(PaiementSouscriptionActivity.class.getName(), next.getComponent().getClassName());
		// The summary sends a commande-offre with ws_action "test"; the payment later sends a
		// second one with "run" after the gateway answers.
		Map<String, String> order = last(server.received("commande-offre"));
		assertEquals("test", order.get("ws_action"));
		assertEquals("1", order.get("has_livraison"));
		Souscription s = (Souscription) next.getSerializableExtra("souscription");
		// The merchant reference comes from the server's answer to the test order and is reused
		// for the gateway and the run order.
		assertEquals("CMD-100004-0001", s.ogone_reference_marchand);
		// The card chosen on the summary is stored as cardType 2 and reaches the CardOP unchanged.
		assertEquals(2, s.cardType);
	}

	@Test
	public void summaryEditButtonsGoBackToTheirStep() throws Exception {
		PreferencesSouscriptionActivity prefs = preferences();
		Intent toCoordonnees = choosePreferences(prefs);
		CoordonneesSouscriptionActivity coordonnees = open(CoordonneesSouscriptionActivity.class, toCoordonnees).get();
		Intent toRecap = fillContactDetails(coordonnees);
		// Taken from this coordonnees instance, which stays open beneath the summary and receives
		// each of its results.
		ScrollView scroll = (ScrollView) coordonnees.findViewById(R.id.scrollview_coordonnees_souscription);

		RecapitulatifSouscriptionActivity recap = open(RecapitulatifSouscriptionActivity.class, toRecap).get();
		click(recap, R.id.btn_recapitulatif_souscription_edit_adresse_livraison);
		assertEquals("Livraison", shadowOf(recap).getResultIntent().getStringExtra("View"));
		// Robolectric does not deliver a result between separately built activities, so the
		// summary's result is handed to coordonnees under the intent that started the summary.
		shadowOf(coordonnees).receiveResult(toRecap, shadowOf(recap).getResultCode(), shadowOf(recap).getResultIntent());
		// Lets the scroll that the result posted run before the position is checked.
		idle();
		assertAtTop(scroll, coordonnees.findViewById(R.id.layout_coordonnees_souscription_livraison));

		// A fresh summary is opened from the same intent for each edit button.
		recap = open(RecapitulatifSouscriptionActivity.class, toRecap).get();
		click(recap, R.id.btn_recapitulatif_souscription_edit_coordonnees);
		shadowOf(coordonnees).receiveResult(toRecap, shadowOf(recap).getResultCode(), shadowOf(recap).getResultIntent());
		idle();
		assertAtTop(scroll, coordonnees.findViewById(R.id.layout_coordonnees_souscription_coordonnees));
		assertFalse(coordonnees.isFinishing());

		// Editing the plan closes the contact details too, back to the preferences.
		recap = open(RecapitulatifSouscriptionActivity.class, toRecap).get();
		click(recap, R.id.btn_recapitulatif_souscription_edit_forfait);
		// Editing the plan cancels the summary; coordonnees reacts by finishing with RESULT_OK so
		// that its own result reaches the preferences.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(recap).getResultCode());
		shadowOf(coordonnees).receiveResult(toRecap, shadowOf(recap).getResultCode(), shadowOf(recap).getResultIntent());
		assertTrue(coordonnees.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(coordonnees).getResultCode());
		// The preferences receive the contact details as if returning from coordonnees.
		shadowOf(prefs).receiveResult(toCoordonnees, shadowOf(coordonnees).getResultCode(), shadowOf(coordonnees).getResultIntent());
		// The classic plan (the only one: chosen at once) now, the contact details kept.
		click(prefs, R.id.radio_preferences_souscription_forfait_no);
		click(prefs, R.id.btn_preferences_souscription_next);
		Souscription s = (Souscription) nextStarted(prefs).getSerializableExtra("souscription");
		assertEquals("MOD_CLASSIC", s.offreResponse.gsm_offer);
		// The delivery address survives the round trip through the preferences.
		assertEquals("12 rue Sainte-Catherine", s.liv_ad1);
	}

	@Test
	public void acceptedPaymentRecordsTheOrderConfirmsAndBlocksANewSubscription() throws Exception {
		PaiementSouscriptionActivity paiement = open(PaiementSouscriptionActivity.class, toPayment()).get();
		Intent ogone = pay(paiement);
		// pay types the card fields, and the payment screen packs them with the order data into a
		// CardOP for the gateway.
		CardOP card = (CardOP) ogone.getSerializableExtra("CardOP");
		assertEquals("4111111111111111", card.mCardNumber);
		// Expiry is the month then the last two year digits: month "05" and year "2029" give
		// "0529".
		assertEquals("0529", card.mExpiryDate);
		assertEquals(2, card.mCardType);
		assertEquals("CMD-100004-0001", card.orderId);
		assertEquals("5.00", card.amount);
		assertEquals("100004", card.alias);

		// From here the gateway accepts; @After turns this off again.
		OPPayment.setAcceptForTest(true);
		payThroughGateway(paiement, ogone);
		Intent next = nextStarted(paiement);
		assertEquals(ConfirmationSouscriptionActivity.class.getName(), next.getComponent().getClassName());
		Map<String, String> run = last(server.received("commande-offre"));
		assertEquals("run", run.get("ws_action"));
		// The run order carries the gateway's STATUS and the same merchant reference as the test
		// order.
		assertEquals("5", run.get("STATUS"));
		assertEquals("CMD-100004-0001", run.get("ogone_reference_marchand"));

		ConfirmationSouscriptionActivity confirmation = open(ConfirmationSouscriptionActivity.class, next).get();
		assertEquals("sophie.bernard@example.com", text(confirmation, R.id.text_confirmation_souscription_email));
		click(confirmation, R.id.btn_confirmation_souscription_to_home);
		Intent back = nextStarted(confirmation);
		assertEquals(ContainerActivity.class.getName(), back.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP returns to the home screen rather than stacking a new one on the
		// finished flow.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// Back on the home card, the subscription in progress is refused.
		PreferencesSouscriptionActivity again = open(PreferencesSouscriptionActivity.class, fromHomeCard(open(ContainerActivity.class, back).get())).get();
		// With the order run, opening the preferences again closes them at once with a toast.
		assertTrue(again.isFinishing());
		assertEquals(string(R.string.souscription_en_cours), toast());
	}

	@Test
	public void preferencesRefuseMissingChoices() throws Exception {
		// No login has happened yet in this test, so even a known offer is refused as
		// unauthenticated.
		Intent modulo = new Intent(RuntimeEnvironment.getApplication(), PreferencesSouscriptionActivity.class).putExtra("offer_parent_id", "MODULO");
		assertTrue(open(PreferencesSouscriptionActivity.class, modulo).get().isFinishing());
		assertEquals(string(R.string.error_unauthenticated), toast());
		assertTrue(open(PreferencesSouscriptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), PreferencesSouscriptionActivity.class)).get().isFinishing());
		assertEquals(string(R.string.offer_no_exist), toast());

		PreferencesSouscriptionActivity prefs = preferences();
		final PreferencesSouscriptionActivity unknown = open(PreferencesSouscriptionActivity.class, new Intent(modulo).putExtra("offer_parent_id", "INCONNUE")).get();
		// An unknown offer is detected only once the catalogue answers, so finishing is polled.
		waitUntil(unknown::isFinishing);
		assertEquals(string(R.string.offer_no_exist), toast());

		click(prefs, R.id.btn_preferences_souscription_next);
		// Each missing choice gives its own toast, all from a single click.
		assertTrue(ShadowToast.showedToast(string(R.string.error_if_keep_phone_number_is_required)));
		assertTrue(ShadowToast.showedToast(string(R.string.error_if_activate_line_is_required)));
		assertTrue(ShadowToast.showedToast(string(R.string.error_forfait_is_required)));
		click(prefs, R.id.radio_preferences_souscription_keep_phone_number_yes);
		click(prefs, R.id.radio_preferences_souscription_forfait_yes);
		click(prefs, R.id.btn_preferences_souscription_next);
		assertEquals(string(R.string.error_current_phone_is_required), error(prefs, R.id.edittext_preferences_souscription_current_number));
		assertEquals(string(R.string.error_rio_number_is_required), error(prefs, R.id.edittext_preferences_souscription_rio_number));
		assertEquals(string(R.string.error_date_portability_is_required), error(prefs, R.id.btn_preferences_souscription_activate_line_date_portability));
		// The blocked plan was chosen without picking an item from its list.
		assertTrue(ShadowToast.showedToast(string(R.string.error_palier_is_required)));
		assertNull(shadowOf(prefs).getNextStartedActivity());

		// The calendar needs the activation choice first, then offers only its dates.
		ShadowToast.reset();
		click(prefs, R.id.btn_preferences_souscription_activate_line_date_portability);
		// toast() here reads only toasts shown since the reset, so this one comes from the
		// calendar button.
		assertEquals(string(R.string.error_if_activate_line_is_required), toast());
		click(prefs, R.id.radio_preferences_souscription_activate_line_yes);
		click(prefs, R.id.btn_preferences_souscription_activate_line_date_portability);
		// A day just before the first immediate-execution date lies outside the offered dates; the
		// refusal leaves the date button empty.
		pickDate(dayBefore(prefs.date_porta_execution_immediate.get(0)));
		assertEquals("Veuillez choisir une date parmi celles en vertes !", toast());
		assertEquals("", text(prefs, R.id.btn_preferences_souscription_activate_line_date_portability));

		// The classic plans can be asked for before the catalogue has come (here it never does).
		ServerSocket socket = new ServerSocket(0);
		// The socket took a free port through port 0; closing it leaves nothing listening there,
		// so every request to ws.server fails.
		socket.close();
		System.setProperty("ws.server", "http://127.0.0.1:" + socket.getLocalPort());
		PreferencesSouscriptionActivity waiting = open(PreferencesSouscriptionActivity.class, modulo).get();
		click(waiting, R.id.radio_preferences_souscription_forfait_no);
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.list_preferences_souscription_forfait).getVisibility());
	}

	@Test
	public void contactDetailsRefuseMissingFieldsThenTakeTypedOnes() throws Exception {
		// An empty Souscription gives nothing to prefill, so every required field is blank.
		Souscription empty = new Souscription();
		CoordonneesSouscriptionActivity coordonnees = open(CoordonneesSouscriptionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CoordonneesSouscriptionActivity.class).putExtra("souscription", empty)).get();
		// Choosing a delivery address and IBAN payment makes their fields required too.
		click(coordonnees, R.id.radio_coordonnees_souscription_has_livraison_yes);
		click(coordonnees, R.id.radio_coordonnees_souscription_payment_by_iban);
		click(coordonnees, R.id.btn_coordonnees_souscription_next);
		assertTrue(ShadowToast.showedToast(string(R.string.error_civility_is_required)));
		assertTrue(ShadowToast.showedToast(string(R.string.error_delivery_civility_is_required)));
		int[][] errors = {
				{R.id.edittext_coordonnees_souscription_last_name, R.string.error_last_name_is_required},
				{R.id.edittext_coordonnees_souscription_first_name, R.string.error_first_name_is_required},
				{R.id.btn_coordonnees_souscription_birth_day, R.string.error_birthday_is_required},
				{R.id.editext_coordonnees_souscription_birth_department, R.string.error_birth_department_is_required},
				{R.id.edittext_coordonnees_souscription_billing_address, R.string.error_billing_address_is_required},
				{R.id.edittext_coordonnees_souscription_billing_zip_code, R.string.error_billing_cp_is_required},
				{R.id.edittext_coordonnees_souscription_billing_city, R.string.error_billing_city_is_required},
				{R.id.edittext_coordonnees_souscription_bloc_delivery_last_name, R.string.error_delivery_last_name_is_required},
				{R.id.edittext_coordonnees_souscription_bloc_delivery_first_name, R.string.error_delivery_first_name_is_required},
				{R.id.edittext_coordonnees_souscription_delivery_address, R.string.error_delivery_address_is_required},
				{R.id.edittext_coordonnees_souscription_delivery_zip_code, R.string.error_delivery_cp_is_required},
				{R.id.edittext_coordonnees_souscription_delivery_city, R.string.error_delivery_city_is_required},
				{R.id.edittext_coordonnees_souscription_iban, R.string.error_iban_is_required},
				{R.id.edittext_coordonnees_souscription_bic, R.string.error_bic_is_required}};
		// Each row pairs a field with the error it must show.
		for (int[] e : errors)
			assertEquals(string(e[1]), error(coordonnees, e[0]));
		assertNull(shadowOf(coordonnees).getNextStartedActivity());

		// Typed identity, birth date from the picker (18 years old at the latest) and department from the list.
		click(coordonnees, R.id.radio_coordonnees_souscription_civility_mr);
		type(coordonnees, R.id.edittext_coordonnees_souscription_last_name, "Petit");
		type(coordonnees, R.id.edittext_coordonnees_souscription_first_name, "Luc");
		click(coordonnees, R.id.btn_coordonnees_souscription_birth_day);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar adult = Calendar.getInstance();
		adult.add(Calendar.YEAR, -18);
		// The latest birth date allowed is 18 years back; only the year is compared, so today's
		// day and month do not matter.
		assertEquals(adult.get(Calendar.YEAR), yearOf(picker.getDatePicker().getMaxDate()));
		// Setting the date and pressing the positive button does what a user's pick does; idle
		// then lets the screen write the button text as dd/MM/yyyy.
		picker.updateDate(1985, Calendar.MARCH, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("09/03/1985", text(coordonnees, R.id.btn_coordonnees_souscription_birth_day));
		((Spinner) coordonnees.findViewById(R.id.spinner_coordonnees_souscription_birth_department)).setSelection(CommonUtilities.getDepartments().indexOf("69|69 - Rhône"));
		type(coordonnees, R.id.edittext_coordonnees_souscription_billing_address, "1 rue Neuve");
		type(coordonnees, R.id.edittext_coordonnees_souscription_billing_zip_code, "69001");
		type(coordonnees, R.id.edittext_coordonnees_souscription_billing_city, "Lyon");
		// No separate delivery: has_livraison becomes 0 and the delivery fields need not be
		// filled.
		click(coordonnees, R.id.radio_coordonnees_souscription_has_livraison_no);
		type(coordonnees, R.id.edittext_coordonnees_souscription_iban, "FR7630001007941234567890185");
		type(coordonnees, R.id.edittext_coordonnees_souscription_bic, "BDFEFRPPCCT");
		click(coordonnees, R.id.btn_coordonnees_souscription_next);
		Souscription s = (Souscription) nextStarted(coordonnees).getSerializableExtra("souscription");
		// Civility Mr gives "M." before the first and last name.
		assertEquals("M. Luc Petit", s.getFullName());
		assertEquals("09/03/1985", s.naissance_date);
		// The department was selected by its index in getDepartments, which relies on the spinner
		// listing them in that order; the entry "69|69 - Rhône" splits into the code "69" and the
		// name "69 - Rhône".
		assertEquals("69", s.naissance_dept);
		assertEquals("69 - Rhône", s.naissance_dept_name);
		assertEquals(0, s.has_livraison);
		assertEquals("FR7630001007941234567890185", s.iban);
	}

	@Test
	public void summaryRefusesMissingCardTypeOrConditionsAndShowsRefusedFields() throws Exception {
		PreferencesSouscriptionActivity prefs = preferences();
		CoordonneesSouscriptionActivity coordonnees = open(CoordonneesSouscriptionActivity.class, choosePreferences(prefs)).get();
		// A three-digit zip code passes the screen's own checks and is refused only by the server.
		type(coordonnees, R.id.edittext_coordonnees_souscription_billing_zip_code, "330");
		RecapitulatifSouscriptionActivity recap = open(RecapitulatifSouscriptionActivity.class, fillContactDetails(coordonnees)).get();
		click(recap, R.id.btn_recapitulatif_souscription_submit);
		assertTrue(ShadowToast.showedToast(string(R.string.error_payment_card_is_required)));
		assertTrue(ShadowToast.showedToast(string(R.string.error_accept_general_condition_is_required)));
		// Without a card type and the conditions accepted, no order request leaves.
		assertTrue(server.received("commande-offre").isEmpty());

		// The server refuses the zip code: its field is named in the message.
		click(recap, R.id.radio_recapitulatif_souscription_bloc_payment_card_amex);
		click(recap, R.id.radio_recapitulatif_souscription_bloc_general_condition);
		click(recap, R.id.btn_recapitulatif_souscription_submit);
		waitUntil(() -> toast() != null && toast().startsWith(string(R.string.error_ws_data_invalid)));
		// The server's refusal names the rejected field, so the message contains its label.
		assertTrue(toast().contains("code postal"));
		assertNull(shadowOf(recap).getNextStartedActivity());
	}

	@Test
	public void paymentRefusesMissingFieldsCancelAndRefusedPayment() throws Exception {
		PaiementSouscriptionActivity paiement = open(PaiementSouscriptionActivity.class, toPayment()).get();
		click(paiement, R.id.btn_paiement_souscription_pay);
		assertEquals(string(R.string.error_card_number_is_required), error(paiement, R.id.editText_paiement_souscription_card_number));
		assertEquals(string(R.string.error_card_month_is_required), error(paiement, R.id.editText_paiement_souscription_card_expiration_month));
		assertEquals(string(R.string.error_card_year_is_required), error(paiement, R.id.editText_paiement_souscription_card_expiration_year));
		assertEquals(string(R.string.error_card_code_is_required), error(paiement, R.id.editText_paiement_souscription_card_security_number));
		assertEquals(string(R.string.error_card_holder_is_required), error(paiement, R.id.editText_paiement_souscription_card_full_name));
		type(paiement, R.id.editText_paiement_souscription_card_number, "4111111111111111");
		type(paiement, R.id.editText_paiement_souscription_card_expiration_month, "13");
		// Month 13 is out of range and a two-digit year is refused, while pay types four digits
		// ("2029").
		type(paiement, R.id.editText_paiement_souscription_card_expiration_year, "29");
		type(paiement, R.id.editText_paiement_souscription_card_security_number, "123");
		type(paiement, R.id.editText_paiement_souscription_card_full_name, "Sophie Bernard");
		click(paiement, R.id.btn_paiement_souscription_pay);
		assertEquals(string(R.string.error_card_month_is_invalid), error(paiement, R.id.editText_paiement_souscription_card_expiration_month));
		assertEquals(string(R.string.error_card_year_is_invalid), error(paiement, R.id.editText_paiement_souscription_card_expiration_year));
		assertNull(shadowOf(paiement).getNextStartedActivity());

		// A card.io scan fills the number and the expiry (the month is padded on pay).
		click(paiement, R.id.btn_paiement_souscription_scan);
		Intent scan = nextStarted(paiement);
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		// The scan asks card.io to require the expiry.
		assertTrue(scan.getBooleanExtra("io.card.payment.requireExpiry", false));
		shadowOf(paiement).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("io.card.payment.scanResult", new CreditCard("5500000000000004", 7, 2030, null, null, null)));
		// The scanned number is shown in groups of four digits.
		assertEquals("5500 0000 0000 0004", text(paiement, R.id.editText_paiement_souscription_card_number));

		// The user backs out of the payment screen.
		Intent ogone = pay(paiement);
		// pay finds a number already there and types nothing; the scanned month 7 and year 2030
		// give "0730".
		assertEquals("0730", ((CardOP) ogone.getSerializableExtra("CardOP")).mExpiryDate);
		OgonePaymentActivity gateway = open(OgonePaymentActivity.class, ogone).get();
		// Backing out of the gateway produces the result that the payment screen treats as a user
		// cancellation.
		gateway.onBackPressed();
		shadowOf(paiement).receiveResult(ogone, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
		assertEquals(string(R.string.error_payment_cancled_by_user), toast());
		// Only the summary's test order was sent: cancelling sends no run order.
		assertEquals(1, server.received("commande-offre").size());

		// The gateway refuses (STATUS 0): the server does not run the order, the dialog gives the payment reference.
		payThroughGateway(paiement, pay(paiement));
		// Acceptance was never turned on in this test, so the gateway refuses; the dialog appears
		// only after the server's answer, hence the polling.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("0", last(server.received("commande-offre")).get("STATUS"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("\"Finalisation commande\""));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's negative button leaves the flow for the home screen.
		assertEquals(ContainerActivity.class.getName(), nextStarted(paiement).getComponent().getClassName());
	}

	// ---------------------------------------------------------------- the steps as a user goes through them

	/** Logs in the account without a line and opens the subscription from its home card, once its three services answered. */
	private PreferencesSouscriptionActivity preferences() throws Exception {
		final PreferencesSouscriptionActivity prefs = open(PreferencesSouscriptionActivity.class,
				fromHomeCard(login("sophie.bernard@example.com", "Bienvenue1"))).get();
		// rl_loading turns GONE when the screen is ready, and the tests wait for that before
		// touching any field.
		waitUntil(() -> prefs.findViewById(R.id.rl_loading).getVisibility() == View.GONE);
		return prefs;
	}

	private static Intent fromHomeCard(final ContainerActivity home) throws Exception {
		// The home card's subscription button is polled because the home screen fills in after the
		// login's responses arrive.
		waitUntil(() -> home.findViewById(R.id.btn_accueil_souscription).isShown());
		click(home, R.id.btn_accueil_souscription);
		return nextStarted(home);
	}

	/** Keeps the number with its RIO and the first offered date, deferred activation, first blocked plan, second SIM. */
	private static Intent choosePreferences(PreferencesSouscriptionActivity prefs) throws Exception {
		click(prefs, R.id.radio_preferences_souscription_keep_phone_number_yes);
		type(prefs, R.id.edittext_preferences_souscription_current_number, "0611223344");
		type(prefs, R.id.edittext_preferences_souscription_rio_number, "01P123456ABC");
		click(prefs, R.id.radio_preferences_souscription_activate_line_no);
		// The activation choice comes first because the date button otherwise only shows a toast.
		click(prefs, R.id.btn_preferences_souscription_activate_line_date_portability);
		// Only dates offered by the server can be picked; the first of
		// date_porta_attente_execution is chosen.
		pickDate(prefs.date_porta_attente_execution.get(0));
		click(prefs, R.id.radio_preferences_souscription_forfait_yes);
		shadowOf((ListView) prefs.findViewById(R.id.list_preferences_souscription_forfait)).performItemClick(0);
		shadowOf((ListView) prefs.findViewById(R.id.list_preferences_souscription_sim)).performItemClick(1);
		click(prefs, R.id.btn_preferences_souscription_next);
		return nextStarted(prefs);
	}

	/** Keeps the prefilled identity and billing address, adds a delivery address, pays by card. */
	private static Intent fillContactDetails(CoordonneesSouscriptionActivity coordonnees) throws Exception {
		// Identity and billing fields are left as prefilled from the account, so this helper needs
		// a Souscription that came through choosePreferences.
		click(coordonnees, R.id.radio_coordonnees_souscription_has_livraison_yes);
		type(coordonnees, R.id.edittext_coordonnees_souscription_delivery_address, "12 rue Sainte-Catherine");
		type(coordonnees, R.id.edittext_coordonnees_souscription_delivery_zip_code, "33000");
		type(coordonnees, R.id.edittext_coordonnees_souscription_delivery_city, "Bordeaux");
		click(coordonnees, R.id.radio_coordonnees_souscription_payment_by_credit_card);
		click(coordonnees, R.id.btn_coordonnees_souscription_next);
		return nextStarted(coordonnees);
	}

	/** Visa, conditions accepted, then the test order. */
	private static Intent confirmSummary(RecapitulatifSouscriptionActivity recap) throws Exception {
		// A card type and the accepted conditions are both required before the order is sent.
		click(recap, R.id.radio_recapitulatif_souscription_bloc_payment_card_visa);
		click(recap, R.id.radio_recapitulatif_souscription_bloc_general_condition);
		click(recap, R.id.btn_recapitulatif_souscription_submit);
		return nextStarted(recap);
	}

	private Intent toSummary() throws Exception {
		PreferencesSouscriptionActivity prefs = preferences();
		return fillContactDetails(open(CoordonneesSouscriptionActivity.class, choosePreferences(prefs)).get());
	}

	private Intent toPayment() throws Exception {
		// Both composites log in and walk from the start, so each test that uses them begins a
		// fresh flow.
		return confirmSummary(open(RecapitulatifSouscriptionActivity.class, toSummary()).get());
	}

	/** Types any missing card field and presses pay: returns the gateway screen's intent. */
	private static Intent pay(PaiementSouscriptionActivity paiement) throws Exception {
		// Only an empty number field triggers typing, so a scanned card is kept as it is.
		if (text(paiement, R.id.editText_paiement_souscription_card_number).isEmpty()) {
			type(paiement, R.id.editText_paiement_souscription_card_number, "4111111111111111");
			type(paiement, R.id.editText_paiement_souscription_card_expiration_month, "05");
			type(paiement, R.id.editText_paiement_souscription_card_expiration_year, "2029");
			type(paiement, R.id.editText_paiement_souscription_card_security_number, "123");
			type(paiement, R.id.editText_paiement_souscription_card_full_name, "Sophie Bernard");
		}
		click(paiement, R.id.btn_paiement_souscription_pay);
		// The gateway's intent carries the CardOP built from these fields.
		Intent ogone = nextStarted(paiement);
		assertEquals(OgonePaymentActivity.class.getName(), ogone.getComponent().getClassName());
		return ogone;
	}

	/** Runs the gateway screen to its answer and hands it back to the payment screen. */
	private static void payThroughGateway(PaiementSouscriptionActivity paiement, Intent ogone) throws Exception {
		final OgonePaymentActivity gateway = open(OgonePaymentActivity.class, ogone).get();
		// The gateway ends itself once it has an answer, so finishing is polled.
		waitUntil(gateway::isFinishing);
		// Robolectric does not pass the result back by itself, so it is handed to the payment
		// screen with the intent that started the gateway.
		shadowOf(paiement).receiveResult(ogone, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
	}

	// ---------------------------------------------------------------- small tools

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static Map<String, String> last(List<Map<String, String>> calls) {
		// On an empty list this is calls.get(-1), which throws, so it suits only calls already
		// recorded.
		return calls.get(calls.size() - 1);
	}

	/** The block is the one seen at the top of the scrolled form. */
	private static void assertAtTop(ScrollView scroll, View block) {
		// Passes when scrollY lies in [top, bottom) of the block: with top 400 and bottom 900,
		// scrollY 400 passes and 900 fails.
		assertTrue(scroll.getScrollY() >= block.getTop() && scroll.getScrollY() < block.getBottom());
	}

	private static int yearOf(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// The year is taken in the default time zone, the one Calendar.getInstance uses.
		return calendar.get(Calendar.YEAR);
	}

	private static String dayBefore(String day) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(format.parse(day));
		// Calendar rolls the month and year over, so the first day of a month gives the last day
		// of the month before.
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		return format.format(calendar.getTime());
	}

	/** Taps the day's cell in the calendar dialog that is showing. */
	private static void pickDate(final String day) throws Exception {
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// One-element array, so the lambda can hand the found cell out.
		final View[] cell = new View[1];
		// The dialog's calendar may fill after it shows, so the search repeats until the cell
		// exists.
		waitUntil(() -> (cell[0] = cell(dialog.getWindow().getDecorView(), day)) != null);
		cell[0].performClick();
		// Runs the work the click posted before the caller checks the result.
		idle();
	}

	private static View cell(View view, String day) throws Exception {
		// Only current-month cells count, since the same date can appear twice: as a trailing cell
		// of one month and a real cell of the next.
		if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()) {
			// The date is read by reflection from the cell's tag; setAccessible lets invoke work
			// even when the tag's class is not public.
			Method getDate = view.getTag().getClass().getMethod("getDate");
			getDate.setAccessible(true);
			if (new SimpleDateFormat("yyyy-MM-dd").format((Date) getDate.invoke(view.getTag())).equals(day))
				return view;
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = cell(((ViewGroup) view).getChildAt(i), day);
				if (found != null)
					return found;
			}
		// Null when no cell in this subtree holds the day.
		return null;
	}
}
