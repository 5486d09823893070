/*
 * Robolectric tests of the home screen after login. They cover the consumption and invoice cards,
 * the chart, card buttons that open browser pages, pull-to-refresh reloading from the test server,
 * the line-choice dialog for accounts with several lines, and drag-reordering of cards kept for
 * the next visit. The helpers pull, touch, middle and order drive the gestures and read the card
 * order.
 */
package com.solrefen.prixtel;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.solrefen.prixtel.utilis.CommonUtilities;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccueilFragmentTest extends StandInTestCase {

	@Test
	public void homeShowsTheLineCardsAndReloadsOnPull() throws Exception {
		final ContainerActivity home = loginOnLine("jean.dupont@example.com", "Modulo2016", "0612345678");
		waitUntil(() -> text(home, R.id.text_accueil_mesfactures_derniere_facture_price).length() > 0);
		assertEquals("0612345678", text(home, R.id.text_accueil_mesconsos_tel));
		assertEquals("au 18/04 à 18h42", text(home, R.id.text_accueil_mesconsos_date));
		// The card shows the same voice total as the consumption screen, cut to hours and minutes:
		// 1h 02m 05s becomes "1h02".
		assertEquals("1h02", text(home, R.id.text_accueil_mesconsos_voix));
		assertEquals("42", text(home, R.id.text_accueil_mesconsos_sms_mms));
		assertEquals("512 Mo", text(home, R.id.text_accueil_mesconsos_internet));
		assertEquals("29.99", text(home, R.id.text_accueil_mesfactures_derniere_facture_price));
		assertEquals("Mars", text(home, R.id.text_accueil_mesfactures_derniere_facture_month));
		// the chart goes from the oldest of the last six invoices to the newest
		LineData chart = ((LineChart) home.findViewById(R.id.chart1)).getData();
		// The invoices list runs newest first: 29.99, 21.50, 19.98, 24.10, 19.98, 22.40. The chart
		// reverses that order, so both the labels and the values run oldest to newest.
		assertArrayEquals(new String[] {"Oct.", "Nov.", "Déc.", "Janv.", "Févr.", "Mars"}, chart.getXVals());
		List<Float> amounts = new ArrayList<Float>();
		for (Entry entry : chart.getDataSet().getYVals()) {
			amounts.add(entry.getVal());
		}
		assertEquals(Arrays.asList(22.40f, 19.98f, 24.10f, 19.98f, 21.50f, 29.99f), amounts);

		// the customer-area and plan cards
		waitUntil(() -> ((NetworkImageView) home.findViewById(R.id.img_accueil_espace_client)).getDrawable() != null
				&& ((NetworkImageView) home.findViewById(R.id.img_accueil_forfait)).getDrawable() != null);
		click(home, R.id.btn_accueil_espace_client);
		// The customer-area button must open exactly the URL CommonUtilities builds. The plan
		// button is checked by path only.
		assertEquals(CommonUtilities.getEspaceClientURL(home), nextStarted(home).getDataString());
		click(home, R.id.btn_accueil_forfait);
		assertEquals("/forfait-mobile", nextStarted(home).getData().getPath());

		// a pull reloads both figures from the server
		int consos = server.received("suivi-conso").size();
		int factures = server.received("get-factures").size();
		pull(home);
		waitUntil(() -> server.received("suivi-conso").size() > consos && server.received("get-factures").size() > factures);
	}

	@Test
	public void answersComingBackAfterHomeIsGoneAreDropped() throws Exception {
		final ContainerActivity home = login("luc.moreau@example.com", "Premier5");
		waitUntil(() -> home.getString(R.string.error_no_factures).equals(toast()));
		int factures = server.received("get-factures").size();
		pull(home);
		// The request has gone (the main looper is not run meanwhile), then "Mes options" replaces home
		// at once, before the main looper can hand it any answer
		for (long end = System.currentTimeMillis() + 15000; server.received("get-factures").size() == factures && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		ListView menu = (ListView) home.findViewById(R.id.list_navigation_drawer_menu);
		menu.performItemClick(menu.getAdapter().getView(4, null, menu), 4, 4);
		// Runs the fragment replacement right away, so home is gone before any queued answer is
		// delivered.
		home.getSupportFragmentManager().executePendingTransactions();
		assertTrue(server.received("get-factures").size() > factures);
		// This wait runs the looper and delivers the late answer. Reaching the options screen
		// without a crash is the check.
		waitUntil(() -> ((ListView) home.findViewById(R.id.list_mes_options)).getAdapter() != null);
		assertTrue(content(home) instanceof MesOptionsFragment);
	}

	@Test
	public void severalLinesAskWhichOneFirst() throws Exception {
		final ContainerActivity home = login("jean.dupont@example.com", "Modulo2016");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog can't be dismissed. Confirming without a choice gives no_ligne_selected and
		// leaves it open, and no consumption request goes out before a line is chosen.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.btn_choix_ligne).performClick();
		assertEquals(home.getString(R.string.no_ligne_selected), toast());
		assertTrue(dialog.isShowing());
		assertTrue(server.received("suivi-conso").isEmpty());

		chooseLine("0612345679");
		assertFalse(dialog.isShowing());
		// The chosen line is saved, shown in the drawer header and sent as msisdn in the first
		// suivi-conso request.
		assertEquals("0612345679", pref("tel"));
		assertEquals("0612345679", text(home, R.id.text_navigation_drawer_menu_tel));
		waitUntil(() -> text(home, R.id.text_accueil_mesconsos_voix).length() > 0);
		assertEquals("0612345679", server.received("suivi-conso").get(0).get("msisdn"));
		assertEquals("0h10", text(home, R.id.text_accueil_mesconsos_voix));
	}

	@Test
	public void draggedCardsKeepTheirOrderForTheNextVisit() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		waitUntil(() -> text(home, R.id.text_accueil_mesconsos_voix).length() > 0);
		assertEquals(Arrays.asList("MaConso", "MesFactures", "EspaceClient", "Forfait"), order(home));

		// long press on "Mes factures", then drag it just below the customer-area card
		View cards = home.findViewById(R.id.container);
		// The card is the button's grandparent. That outer view is the container child that
		// changes place.
		View factures = (View) home.findViewById(R.id.btn_accueil_mesfactures).getParent().getParent();
		View espaceClient = home.findViewById(R.id.layout_accueil_espace_client);
		// The long press starts the drag, so the container takes the touch events that follow.
		assertTrue(home.findViewById(R.id.btn_accueil_mesfactures).performLongClick());
		// DOWN is recorded 10 px inside the card. MOVE shifts the card by the gap between the two
		// middles plus 5, so the card's middle ends 5 px past the next card's middle and exactly
		// one swap happens. UP ends the drag.
		float y = factures.getTop() + 10;
		touch(cards, MotionEvent.ACTION_DOWN, y);
		touch(cards, MotionEvent.ACTION_MOVE, y + middle(espaceClient) - middle(factures) + 5);
		touch(cards, MotionEvent.ACTION_UP, y);
		assertEquals(Arrays.asList("MaConso", "EspaceClient", "MesFactures", "Forfait"), order(home));

		// Reopening home rebuilds the cards, so the same order proves it was saved and not just
		// left on screen.
		menu(home, 0);
		assertEquals(Arrays.asList("MaConso", "EspaceClient", "MesFactures", "Forfait"), order(home));
	}

	/** Pulls home down, as the swipe-to-refresh gesture does. */
	private static void pull(ContainerActivity home) throws Exception {
		SwipeRefreshLayout pull = (SwipeRefreshLayout) home.findViewById(R.id.activity_main_swipe_refresh_layout);
		// Calls the registered listener directly instead of playing the gesture. The field is the
		// support library's private one, so if it were renamed getDeclaredField would throw.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
	}

	private static int middle(View view) {
		return view.getTop() + view.getHeight() / 2;
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	/**
	 * Reads tags in child index order. Swaps move child indexes, so this is the order on screen.
	 */
	private static List<Object> order(ContainerActivity home) {
		ViewGroup cards = (ViewGroup) home.findViewById(R.id.container);
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < cards.getChildCount(); i++) {
			tags.add(cards.getChildAt(i).getTag());
		}
		return tags;
	}
}
