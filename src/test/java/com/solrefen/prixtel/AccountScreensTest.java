/*
 * Robolectric tests that log in with fixture accounts, open account screens from the drawer menu
 * and check what they show against the answers of the local test server. Each test reads
 * server.received to see which parameters the app sent. List rows are compared as flat text: rows
 * builds each row through the adapter, and texts walks the row's view tree.
 */
package com.solrefen.prixtel;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.solrefen.widget.MyNetworkImageView;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountScreensTest extends StandInTestCase {

	/** Each row of the list as its texts, one string per row. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row comes from the adapter's getView with no recycled view, so every row is built
		// even if the list never laid it out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/**
	 * A TextView gives its text. A group gives its children's texts, depth first, joined by " | ".
	 * An empty first child adds nothing, but an empty later child leaves a bare " | ".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		// The instanceof check in the loop condition makes any view that is neither text nor group
		// give "" without a failed cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(all.length() > 0 ? " | " : "").append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void consumptionShowsPlanTierAndLinesByKindForTheChosenLine() throws Exception {
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		// Menu positions are the ones DrawerMenuTest maps: 2 is consumption, 3 invoices and 5
		// personal information.
		menu(home, 2);
		final ListView list = (ListView) home.findViewById(R.id.list_mes_consos);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("0612345678", text(home, R.id.text_mes_consos_tel));
		assertEquals("Modulo classique", text(home, R.id.text_mes_consos_forfait_label));
		assertEquals("au 18/04 à 18h42", text(home, R.id.text_mes_consos_date_last_conso));
		final MyNetworkImageView tier = (MyNetworkImageView) home.findViewById(R.id.img_mes_consos);
		waitUntil(() -> tier.getDrawable() != null);
		// The newest images request belongs to this screen's tier picture, so its "cle" parameter
		// shows which tier the plan answer picked.
		assertEquals("palier_2", server.received("images").get(server.received("images").size() - 1).get("cle"));
		// Each row starts with the kind's header, followed by label and amount pairs. A kind with
		// no usage shows the fixed "Aucune consommation" text instead of an amount.
		assertEquals(Arrays.asList("Voix | Voix | 1h 02m 05s | Voix depuis Europe/DOM | 0h 02m 00s | Voix vers International | Aucune consommation",
				"Messages | SMS / MMS | 42 messages | SMS depuis Europe/DOM | 3 messages",
				"Data | Internet | 512 Mo | Internet depuis Europe/DOM | Aucune consommation", "Autres | Autres | 1.50 €"), rows(list));

		// the change-line button reloads the screen for the other line
		click(home, R.id.btn_change_ligne);
		chooseLine("0612345679");
		waitUntil(() -> text(home, R.id.text_mes_consos_tel).equals("0612345679"));
		// The newest suivi-conso request must name the chosen line and ask for mode "full". The
		// line is also saved under "tel" so other screens follow it.
		Map<String, String> last = server.received("suivi-conso").get(server.received("suivi-conso").size() - 1);
		assertEquals("0612345679", last.get("msisdn"));
		assertEquals("full", last.get("mode"));
		assertEquals("0612345679", pref("tel"));
		// Fewer rows and pairs here show that the list was rebuilt from the new answer and not
		// added to.
		assertEquals(Arrays.asList("Voix | Voix | 0h 10m 00s", "Messages | SMS / MMS | 130 messages", "Data | Internet | 20 Mo"), rows(list));
	}

	@Test
	public void invoicesShowTheLineChargesAndHistoryAndOpenThePdf() throws Exception {
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		menu(home, 3);
		final ListView list = (ListView) home.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter() != null && text(home, R.id.text_mes_factures_derniere_facture_price).length() > 0);
		assertEquals("0612345678", text(home, R.id.text_mes_factures_derniere_facture_tel));
		// The month header depends on today's date, written in French as "MMMM yyyy" and
		// capitalized, so the expected value moves with the clock.
		String month = new SimpleDateFormat("MMMM yyyy", Locale.FRANCE).format(new Date());
		assertEquals(month.substring(0, 1).toUpperCase(Locale.FRANCE) + month.substring(1), text(home, R.id.text_mes_factures_derniere_facture_month));
		assertEquals("11.49 €", text(home, R.id.text_mes_factures_derniere_facture_price));
		// History rows run newest first, one invoice per row, each with its month label and
		// amount.
		assertEquals(Arrays.asList("Mars 2016 | 29.99 €", "Février 2016 | 21.50 €", "Janvier 2016 | 19.98 €", "Décembre 2015 | 24.10 €",
				"Novembre 2015 | 19.98 €", "Octobre 2015 | 22.40 €"), rows(list));
		// The chart holds one x value per history row, six here.
		assertEquals(6, ((LineChart) home.findViewById(R.id.chart1)).getData().getXVals().length);

		// Clicking the newest row must fetch that invoice's PDF and hand the file to a viewer
		// through ACTION_VIEW.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent viewer = nextStarted(home);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		Map<String, String> asked = server.received("get-facture-pdf").get(0);
		assertEquals("F201603-000123", asked.get("pdf"));
		assertEquals("201603", asked.get("periode"));
		// The file is read back from disk. ISO-8859-1 maps every byte to one char, so the "%PDF"
		// header and the reference written by the test server can be searched without decoding
		// errors.
		byte[] pdf = Files.readAllBytes(new File(viewer.getData().getPath()).toPath());
		assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF") && new String(pdf, "ISO-8859-1").contains("F201603-000123"));
	}

	@Test
	public void anAccountWithoutInvoicesIsToldSo() throws Exception {
		final ContainerActivity home = login("luc.moreau@example.com", "Premier5");
		// Login already shows this toast. Resetting ShadowToast makes the second wait prove that
		// the invoices screen showed it again.
		waitUntil(() -> home.getString(R.string.error_no_factures).equals(toast()));
		org.robolectric.shadows.ShadowToast.reset();
		menu(home, 3);
		waitUntil(() -> home.getString(R.string.error_no_factures).equals(toast()));
		// The screen goes back, which leads home rather than out of the app.
		waitUntil(() -> content(home) instanceof AccueilFragment);
		assertFalse(home.isFinishing());
	}

	@Test
	public void personalInformationShowsIdentityAddressesAndBank() throws Exception {
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		menu(home, 5);
		waitUntil(() -> text(home, R.id.text_mes_infos_identite_client_id).length() > 0);
		assertEquals("100001", text(home, R.id.text_mes_infos_identite_client_id));
		assertEquals("M", text(home, R.id.text_mes_infos_identite_civility));
		assertEquals("Dupont", text(home, R.id.text_mes_infos_identite_last_name));
		assertEquals("Jean", text(home, R.id.text_mes_infos_identite_first_name));
		assertEquals("jean.dupont@example.com", text(home, R.id.text_mes_infos_identite_email));
		assertEquals("0102030405", text(home, R.id.text_mes_infos_identite_other_contact));
		assertEquals("12 rue de la Paix", text(home, R.id.text_mes_infos_adress_facturation_ad1));
		assertEquals("75002", text(home, R.id.text_mes_infos_adress_facturation_zip_code));
		assertEquals("Paris", text(home, R.id.text_mes_infos_adress_facturation_city));
		// This account has a delivery address, so the delivery block must be visible and filled.
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_mes_infos_adress_livraison).getVisibility());
		assertEquals("Mme", text(home, R.id.text_mes_infos_adress_livraison_civility));
		assertEquals("Claire", text(home, R.id.text_mes_infos_adress_livraison_first_name));
		assertEquals("Bâtiment B", text(home, R.id.text_mes_infos_adress_livraison_complement_ad2));
		assertEquals("Lyon", text(home, R.id.text_mes_infos_adress_livraison_city));
		assertEquals("Dupont Jean", text(home, R.id.text_mes_infos_coordonne_banque_full_name));
		assertEquals("FR7630001007941234567890185", text(home, R.id.text_mes_infos_coordonne_banque_iban));
		assertEquals("BDFEFRPPCCT", text(home, R.id.text_mes_infos_coordonne_banque_bic));
	}

	@Test
	public void aboutShowsItsSectionsOneOpenAtATime() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		click(home, R.id.btn_accueil_apropos);
		assertTrue(content(home) instanceof AproposFragment);
		final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.list_apropos);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		// There are four sections. Opening section 1 after section 0 must close 0.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		assertEquals("L'application", texts(list.getExpandableListAdapter().getGroupView(0, false, null, list)));
		assertEquals("Version 1.0", texts(list.getExpandableListAdapter().getChildView(3, 0, true, null, list)));
		list.expandGroup(0);
		list.expandGroup(1);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
	}

	@Test
	public void anEndedSessionSendsBackToLogin() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		waitUntil(() -> text(home, R.id.text_accueil_mesconsos_voix).length() > 0);
		// Calling the test server's "/deconnexion" path with the saved token, outside the app,
		// ends the session, so the next screen's request finds it gone.
		try (InputStream in = new URL(server.address() + "/deconnexion?msisdn=0711223344&token=" + pref("token")).openStream()) {
			// Reading the body to the end makes the call finish before the menu tap sends the next
			// request.
			in.readAllBytes();
		}
		menu(home, 5);
		// The activity finishing and the session_expiree toast together show the return to login.
		waitUntil(() -> home.isFinishing());
		assertEquals(home.getString(R.string.session_expiree), toast());
	}
}
