/*
 * Robolectric tests of the navigation drawer. They check which screen or browser page each
 * position opens, which screen survives recreation, that line-only screens are refused for an
 * account without a line, and changing lines from the header. The opens helper taps a position,
 * checks the exact class of the shown fragment and waits for its data.
 */
package com.solrefen.prixtel;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.solrefen.prixtel.utilis.CommonUtilities;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerMenuTest extends StandInTestCase {

	/** Taps the position and waits until the screen it opens has its data. */
	private static void opens(ContainerActivity home, int position, Class<?> screen, Callable<Boolean> loaded) throws Exception {
		menu(home, position);
		// The class must match exactly, so a subclass of the expected fragment would fail.
		assertEquals(screen, content(home).getClass());
		waitUntil(loaded);
	}

	@Test
	public void everyPositionOpensWhatItStandsFor() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		assertEquals("Marie Martin", text(home, R.id.text_navigation_drawer_menu_full_name));
		assertEquals("0711223344", text(home, R.id.text_navigation_drawer_menu_tel));
		waitUntil(() -> text(home, R.id.text_accueil_mesconsos_date).length() > 0);

		// 2 is consumption, 3 invoices, 4 options, 5 personal information, 10 about and 0 home.
		// Ending on 0 leaves home shown for the checks below.
		opens(home, 2, MesConsosFragment.class, () -> text(home, R.id.text_mes_consos_date_last_conso).length() > 0);
		opens(home, 3, MesFacturesFragment.class, () -> text(home, R.id.text_mes_factures_derniere_facture_price).length() > 0
				&& ((ListView) home.findViewById(R.id.listView)).getAdapter() != null);
		opens(home, 4, MesOptionsFragment.class, () -> ((ListView) home.findViewById(R.id.list_mes_options)).getAdapter() != null);
		opens(home, 5, MesInfosPersonnellesFragment.class, () -> text(home, R.id.text_mes_infos_identite_client_id).length() > 0);
		opens(home, 10, AproposFragment.class, () -> ((ExpandableListView) home.findViewById(R.id.list_apropos)).getExpandableListAdapter() != null);
		opens(home, 0, AccueilFragment.class, () -> text(home, R.id.text_accueil_mesconsos_date).length() > 0);

		// headers do nothing; browser entries leave the screen as it is
		menu(home, 1);
		menu(home, 7);
		// Positions 1 and 7 must start no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		String[] pages = {CommonUtilities.getEspaceClientURL(home), CommonUtilities.FORFAIT_PRIXTEL_URL, CommonUtilities.getDimeloURL(home)};
		int[] positions = {6, 8, 9};
		// Positions 6, 8 and 9 each start one ACTION_VIEW intent for the page at the same index.
		// getNextStartedActivity uses up each intent, so each pass sees only its own.
		for (int i = 0; i < positions.length; i++) {
			menu(home, positions[i]);
			Intent browser = shadowOf(home).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(pages[i], browser.getDataString());
		}
		// The customer-area page carries the account's email with "@" encoded as "%40".
		assertTrue(pages[0].contains("email=marie.martin%40example.com"));
		// Browser entries leave home in place, and the drawer still has position 0 checked.
		assertTrue(content(home) instanceof AccueilFragment);
		assertEquals(0, ((ListView) home.findViewById(R.id.list_navigation_drawer_menu)).getCheckedItemPosition());
	}

	@Test
	public void theScreenShownStaysWhenTheActivityIsRecreated() throws Exception {
		LoginActivity login = loginForm("marie.martin@example.com", "Soleil42");
		click(login, R.id.btn_login_submit);
		// Opening the activity through an ActivityController from the login's intent lets the test
		// recreate it. The personal-information screen must come back instead of home.
		ActivityController<ContainerActivity> controller = open(ContainerActivity.class, nextStarted(login));
		menu(controller.get(), 5);
		controller.recreate();
		assertTrue(content(controller.get()) instanceof MesInfosPersonnellesFragment);
	}

	@Test
	public void screensOfTheLineAreRefusedWithoutOne() throws Exception {
		ContainerActivity home = login("sophie.bernard@example.com", "Bienvenue1");
		// For this account each line screen, positions 2 to 4, is refused with a toast and home
		// stays.
		for (int position = 2; position <= 4; position++) {
			menu(home, position);
			assertEquals(home.getString(R.string.rubrique_not_authorized), toast());
			assertTrue(content(home) instanceof AccueilFragment);
		}
		// once a subscription is under way the refusal says so
		CommonUtilities.saveData(home, "ClientCid100004HasSouscription", "KO_sousc_en_cours");
		menu(home, 3);
		assertEquals(home.getString(R.string.rubrique_not_authorized_and_has_souscription), toast());
		assertFalse(content(home) instanceof MesFacturesFragment);
		// Personal information needs no line, so it opens.
		menu(home, 5);
		assertTrue(content(home) instanceof MesInfosPersonnellesFragment);
	}

	@Test
	public void headerChangesTheLineAndReopensTheMainScreenForIt() throws Exception {
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		assertEquals("Jean Dupont", text(home, R.id.text_navigation_drawer_menu_full_name));

		// the line already in use only closes the dialog
		click(home, R.id.layout_navigation_drawer_menu_name_and_tel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming the line already in use only closes the dialog and keeps the activity.
		dialog.findViewById(R.id.btn_choix_ligne).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());

		click(home, R.id.layout_navigation_drawer_menu_name_and_tel);
		chooseLine("0612345679");
		assertEquals("0612345679", pref("tel"));
		// Choosing another line saves it, finishes this activity and starts a new one. The new
		// activity, opened from that intent, shows the new line and its figures.
		assertTrue(home.isFinishing());
		final ContainerActivity again = open(ContainerActivity.class, nextStarted(home)).get();
		assertEquals("0612345679", text(again, R.id.text_navigation_drawer_menu_tel));
		waitUntil(() -> text(again, R.id.text_accueil_mesconsos_voix).length() > 0);
		assertEquals("0612345679", text(again, R.id.text_accueil_mesconsos_tel));
		assertEquals("0h10", text(again, R.id.text_accueil_mesconsos_voix));
	}
}
