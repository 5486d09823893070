package com.solrefen.prixtel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh stand-in server, which the ws.server setting points every request at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestCase {

	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start(0);
		System.setProperty("ws.server", server.address());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run the answers that Volley's threads post, until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timeout");
			}
			Thread.sleep(20);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The login screen with the form filled in, not yet submitted. */
	protected static LoginActivity loginForm(String mail, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText_login_email, mail);
		type(login, R.id.editText_login_password, password);
		return login;
	}

	/** Logs in through LoginActivity and opens the ContainerActivity that it starts. */
	protected ContainerActivity login(String mail, String password) throws Exception {
		LoginActivity login = loginForm(mail, password);
		click(login, R.id.btn_login_submit);
		Intent intent = nextStarted(login);
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		return open(ContainerActivity.class, intent).get();
	}

	/** Logs in, chooses that line and waits for home to show its usage. */
	protected ContainerActivity loginOnLine(String mail, String password, String tel) throws Exception {
		ContainerActivity home = login(mail, password);
		chooseLine(tel);
		waitUntil(() -> text(home, R.id.text_accueil_mesconsos_voix).length() > 0);
		return home;
	}

	protected static <A extends Activity> ActivityController<A> open(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return ((android.widget.TextView) view).getText().toString();
	}

	/** The error shown on that field, or null. */
	protected static String error(Activity activity, int id) {
		CharSequence error = ((android.widget.TextView) activity.findViewById(id)).getError();
		return error == null ? null : error.toString();
	}

	/** Taps that position of the left drawer's list. */
	protected static void menu(ContainerActivity activity, int position) {
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.list_navigation_drawer_menu);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** The screen shown in the content frame. */
	protected static android.support.v4.app.Fragment content(ContainerActivity activity) {
		idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** The value the app stored under that key (default SharedPreferences). */
	protected static String pref(String key) {
		return com.solrefen.prixtel.utilis.CommonUtilities.getData(org.robolectric.RuntimeEnvironment.getApplication(), key);
	}

	/** Checks that line in the line dialog on screen, then submits. */
	protected static void chooseLine(String tel) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView list = (android.widget.ListView) dialog.findViewById(R.id.list_choix_ligne);
		for (int i = 0; i < list.getCount(); i++) {
			if (tel.equals(list.getItemAtPosition(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		dialog.findViewById(R.id.btn_choix_ligne).performClick();
		idle();
	}
}
