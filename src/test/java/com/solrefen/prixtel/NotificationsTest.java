/*
 * Covers the notification drawer of the home screen: the messages menu item and its count, how
 * each row is drawn, the expanded dialog for a long text, answers reused from Volley's cache, and
 * dismissals that last across openings. Helpers read the menu item, the list, and each row's date,
 * dot colour, background and the HTML loaded in its WebView. Robolectric does not draw views on
 * its own. drawAfterSlide and dotColour therefore draw into a 1×1 bitmap, first to let the drawer
 * settle and then to record the circle the type view paints.
 */
package com.solrefen.prixtel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.solrefen.utilis.MySingletonRequestQueue;
import com.solrefen.utilis.NetworkManager;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends StandInTestCase {

	private static MenuItem messagesItem(ContainerActivity activity) {
		// The shadow keeps the options menu, so the item's visibility and title can be read.
		return shadowOf(activity).getOptionsMenu().findItem(R.id.action_messages);
	}

	private static ListView rows(Activity activity) {
		return (ListView) activity.findViewById(R.id.notification_list);
	}

	/** Draws the window once the slide's time has passed: Robolectric does not draw, and a drawer only settles while drawn. */
	private static void drawAfterSlide(Activity activity) {
		// Advancing the looper clock by one second lets the opening slide's time pass before the
		// draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		idle();
	}

	private static int dotColour(View row) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		row.findViewById(R.id.notification_type).draw(canvas);
		// ShadowLegacyCanvas records the draw calls, and the paint of the first circle gives the
		// dot's colour.
		return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnCircle(0).paint.getColor();
	}

	private static String html(View view) {
		// This reads the HTML given to loadDataWithBaseURL, not a loaded URL.
		return shadowOf((WebView) view.findViewById(R.id.notification_webview)).getLastLoadDataWithBaseURL().data;
	}

	private static String date(View row) {
		return ((TextView) row.findViewById(R.id.notification_date)).getText().toString();
	}

	private static int background(View row) {
		// The row background is read as a ColorDrawable; a colour of 0 is fully transparent.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void messagesItemOpensTheDrawerWithTheNotifications() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		waitUntil(() -> rows(home).getChildCount() == 2);
		assertTrue(messagesItem(home).isVisible());
		assertEquals("Messages (2)", messagesItem(home).getTitle());

		// Keeping the first adapter lets the wait tell the list reloaded on opening from the one
		// loaded at start.
		final Object shownAtStart = rows(home).getAdapter();
		assertTrue(shadowOf(home).clickMenuItem(R.id.action_messages));
		drawAfterSlide(home);
		assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
		waitUntil(() -> rows(home).getAdapter() != shownAtStart && rows(home).getChildCount() == 2);
		// Opening the drawer triggers a second "notifications" request, sent for the chosen line.
		assertEquals("0711223344", server.received("notifications").get(1).get("msisdn"));

		View shortRow = rows(home).getChildAt(0);
		View longRow = rows(home).getChildAt(1);
		assertEquals("10/04/2016", date(shortRow));
		assertEquals(0xFFF2A024, dotColour(shortRow));
		assertTrue(html(shortRow).contains("<body>Nouveau : découvrez le forfait <b>Modulo</b>.</body>"));
		assertEquals(0xFFD0392B, dotColour(longRow));
		// The long text is cut and ends with a "lire plus" link.
		assertTrue(html(longRow).contains("normal d... <a style='color:#7e7e7e' href=\"http://lireplus\">lire plus</a></body>"));
		// The short one was read when first shown, so it is white now; the long one is not read until opened.
		assertEquals(0xFFFFFFFF, background(shortRow));
		assertEquals(0, background(longRow));

		WebView longText = (WebView) longRow.findViewById(R.id.notification_webview);
		// The link tap is simulated by calling the WebView client directly; the app answers by
		// showing the expanded dialog checked next.
		shadowOf(longText).getWebViewClient().shouldOverrideUrlLoading(longText, "http://lireplus");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NotificationExtendedDialog && dialog.isShowing());
		assertTrue(html(dialog.getWindow().getDecorView()).endsWith("Nous vous prions de nous excuser pour la gêne occasionnée."));
		dialog.findViewById(R.id.notification_close).performClick();
		assertFalse(dialog.isShowing());
		// Closing the dialog marks the long notification as read under its id in a separate
		// preference file.
		assertTrue(home.getSharedPreferences("notifications_shared_pref", 0).getBoolean("22", false));
	}

	@Test
	public void notificationsKeptInTheCacheAreShown() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		waitUntil(() -> rows(home).getChildCount() == 2);
		// The answer as a server that lets it be cached leaves it for the next opening.
		Map<String, String> params = new HashMap<String, String>();
		// The URL is built with the same token and line the app uses, so the cache key matches the
		// app's request.
		params.put("token", pref("token"));
		params.put("msisdn", pref("tel"));
		String url = NetworkManager.getUrlWithParams("https://www.provider.example/pws/AppliMobile/Ws/notifications", params);
		Cache.Entry entry = new Cache.Entry();
		// rewriteUrl gives the address actually fetched, while the entry is stored under the
		// unrewritten URL that serves as the key.
		try (InputStream in = new URL(NetworkManager.rewriteUrl(url)).openStream()) {
			entry.data = in.readAllBytes();
		}
		MySingletonRequestQueue.getInstance(home).getRequestQueue().getCache().put(url, entry);

		final ContainerActivity again = open(ContainerActivity.class, new Intent(home, ContainerActivity.class)).get();
		waitUntil(() -> rows(again).getChildCount() == 2);
		// The login's fetch and this direct fetch make two requests. The new screen adds none, so
		// its rows come from the cache.
		assertEquals(2, server.received("notifications").size());
	}

	@Test
	public void dismissedNotificationsStayDismissed() throws Exception {
		final ContainerActivity home = login("marie.martin@example.com", "Soleil42");
		waitUntil(() -> rows(home).getChildCount() == 2);
		// The close button removes the row, and the list shrinks to one.
		rows(home).getChildAt(0).findViewById(R.id.notification_close).performClick();
		waitUntil(() -> rows(home).getChildCount() == 1);

		// The screen opened again (line change, notification tap) shows and counts only the other one.
		final ContainerActivity again = open(ContainerActivity.class, new Intent(home, ContainerActivity.class)).get();
		waitUntil(() -> rows(again).getChildCount() == 1);
		// The remaining row is the other notification, identified by its date.
		assertEquals("18/04/2016", date(rows(again).getChildAt(0)));
		assertEquals("Messages (1)", messagesItem(again).getTitle());

		// Dismissing the last one leaves the empty text, here and on the next opening.
		rows(again).getChildAt(0).findViewById(R.id.notification_close).performClick();
		waitUntil(() -> again.findViewById(R.id.notification_empty).getVisibility() == View.VISIBLE);
		final ContainerActivity third = open(ContainerActivity.class, new Intent(home, ContainerActivity.class)).get();
		waitUntil(() -> third.findViewById(R.id.notification_empty).getVisibility() == View.VISIBLE);
		// With no notifications left, the list is hidden, the empty text is shown, and the title
		// carries no count.
		assertEquals(View.INVISIBLE, rows(third).getVisibility());
		assertEquals("Messages", messagesItem(third).getTitle());
	}
}
