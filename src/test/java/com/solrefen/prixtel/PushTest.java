/*
 * Checks push messages end to end: registering the device at login, delivering a GCM message to
 * the app's receiver, running the intent service it starts, and the notification that service
 * posts and what tapping it opens. message builds the extras the service reads, and push delivers
 * them the way Play services does. notifications reads the posted notifications through
 * Robolectric's shadow, and tap fires a notification's content intent and opens the screen it
 * starts. The "storeTokenDevice" and "statusNotification" requests recorded by the server show
 * what the app reported.
 */
package com.solrefen.prixtel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.solrefen.prixtel.gcm.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends StandInTestCase {

	private static Intent message(String title, String text, String url, String id) {
		// The id may be null or non-numeric; the default-id test relies on that.
		return new Intent().putExtra("title", title).putExtra("message", text).putExtra("url", url).putExtra("notification_id", id);
	}

	/** Broadcasts a GCM message as Play services does, then runs the service the receiver starts. */
	private static void push(Intent message) {
		Context app = RuntimeEnvironment.getApplication();
		// The RECEIVE action with the package as category is the form a GCM broadcast takes.
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		idle();
		// Robolectric records a started service instead of running it, so the service is built
		// here and given the recorded intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs on this thread, so the notification is posted before push returns.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Taps the notification and returns the screen it opens. */
	private static ContainerActivity tap(Notification notification) throws Exception {
		// Sending the PendingIntent is only recorded by Robolectric, so the started intent is
		// fetched and opened by hand.
		notification.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), opened.getComponent().getClassName());
		return open(ContainerActivity.class, opened).get();
	}

	@Test
	public void loginRegistersTheDeviceWithTheBackOffice() throws Exception {
		LoginActivity login = loginForm("marie.martin@example.com", "Soleil42");
		click(login, R.id.btn_login_submit);
		waitUntil(() -> server.received("storeTokenDevice").size() == 1);
		// The registration id is stored in the "GcmActivity" preferences, and it must be the token
		// the server received.
		String id = login.getSharedPreferences("GcmActivity", 0).getString("registration_id", "");
		assertFalse(id.isEmpty());
		Map<String, String> sent = server.received("storeTokenDevice").get(0);
		assertEquals(id, sent.get("device_token"));
		assertEquals("100002", sent.get("customerId"));
		assertEquals("android", sent.get("platform"));
		assertEquals("1", sent.get("active"));
		// The line is not known before the home screen stores it.
		assertEquals("9999999999", sent.get("phone"));

		// Home stores the line; the next start connects by itself and sends the stored id with it.
		open(ContainerActivity.class, nextStarted(login));
		// The controller is not kept; building the screen is enough to set off automatic login and
		// the second registration, this time with the stored line.
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitUntil(() -> server.received("storeTokenDevice").size() == 2);
		sent = server.received("storeTokenDevice").get(1);
		assertEquals(id, sent.get("device_token"));
		assertEquals("0711223344", sent.get("phone"));
	}

	@Test
	public void pushShowsANotificationThatOpensItsScreen() throws Exception {
		login("marie.martin@example.com", "Soleil42");
		push(message("Votre conso", "Vous avez utilisé 80 % de votre forfait.", "Accueil", "54"));
		// The notification is posted under the numeric id taken from the message.
		Notification notification = notifications().getNotification(54);
		assertEquals("Votre conso", shadowOf(notification).getContentTitle());
		assertEquals("Vous avez utilisé 80 % de votre forfait.", shadowOf(notification).getContentText());
		// The delivery is reported with the message id, the customer and the current line.
		waitUntil(() -> server.received("statusNotification").size() == 1);
		Map<String, String> status = server.received("statusNotification").get(0);
		assertEquals("54", status.get("notification_id"));
		assertEquals("100002", status.get("customerId"));
		assertEquals("0711223344", status.get("phone"));

		// The "Accueil" value of url opens the home fragment.
		assertTrue(content(tap(notification)) instanceof AccueilFragment);
	}

	@Test
	public void aWebAddressOpensInTheAppAndALineChangeDoesNotOpenItAgain() throws Exception {
		login("jean.dupont@example.com", "Modulo2016");
		chooseLine("0612345678");
		push(message("Bons plans", "Nos offres du moment", "https://www.operator.example/bons-plans", "55"));
		// A later push does not change where the earlier one leads.
		push(message("Votre conso", "Vous avez utilisé 80 % de votre forfait.", "Accueil", "56"));
		ContainerActivity opened = tap(notifications().getNotification(55));
		assertTrue(content(opened) instanceof WebviewFragment);
		// The push URL is loaded in the app's WebView fragment, not handed to the browser.
		assertEquals("https://www.operator.example/bons-plans", shadowOf((WebView) opened.findViewById(R.id.webview_fragment)).getLastLoadedUrl());

		// Tapping the name-and-line header opens the line dialog again.
		click(opened, R.id.layout_navigation_drawer_menu_name_and_tel);
		chooseLine("0612345679");
		Intent relaunch = nextStarted(opened);
		// After a line change, the relaunch carries no screen title, so the push's web page is not
		// reopened and home is shown instead.
		assertNull(relaunch.getStringExtra(GcmIntentService.ARG_SCREEN_TITLE));
		assertTrue(content(open(ContainerActivity.class, relaunch).get()) instanceof AccueilFragment);
	}

	@Test
	public void aPushWithoutANumericIdIsShownUnderTheDefaultId() throws Exception {
		// A missing id falls back to id 1.
		push(message("Votre conso", "Vous avez utilisé 80 % de votre forfait.", "Accueil", null));
		assertEquals("Votre conso", shadowOf(notifications().getNotification(1)).getContentTitle());
		push(message("Bons plans", "Nos offres du moment", "Accueil", "bons-plans"));
		// A non-numeric id also uses id 1, so the second notification replaces the first.
		assertEquals("Bons plans", shadowOf(notifications().getNotification(1)).getContentTitle());
	}

	@Test
	public void pushesOfOtherTypesOrWithoutContentShowNothing() throws Exception {
		// Messages typed as send errors or deleted messages post no notification.
		push(message("Erreur", "Non remis", "Accueil", "60").putExtra("message_type", "send_error"));
		push(message("Supprimés", "Messages supprimés", "Accueil", "61").putExtra("message_type", "deleted_messages"));
		// The receiver always adds its wake-lock id, so only a direct start comes without content.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent().putExtras(new Bundle())).create().handleIntent();
		push(message("Votre conso", "Vous avez utilisé 80 % de votre forfait.", "Accueil", "62"));

		// Only the last one is shown and reported.
		waitUntil(() -> !server.received("statusNotification").isEmpty());
		// Exactly one notification is posted and one status report is sent, both for the final
		// push.
		assertEquals(1, notifications().getAllNotifications().size());
		List<Map<String, String>> status = server.received("statusNotification");
		assertEquals(1, status.size());
		assertEquals("62", status.get(0).get("notification_id"));
	}
}
