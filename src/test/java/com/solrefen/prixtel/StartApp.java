/*
 * Starts the local StandInServer, publishes its address as the ws.server system property, then
 * runs the nested Host class as a one-test JUnit run so that Robolectric builds the Android
 * environment. Host launches the manifest's launcher activity and prints its title and the visible
 * texts of its view tree. The exit status is 0 only when that run succeeded.
 */
package com.solrefen.prixtel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the stand-in server, then the manifest's launcher activity under Robolectric (the host),
 * and the texts its screen shows.
 */
public class StartApp {

	public static void main(String[] args) {
		// Set before JUnitCore creates the Robolectric runner below, which is when the property is
		// read.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		StandInServer server = StandInServer.start(0);
		System.setProperty("ws.server", server.address());
		System.out.println("Serveur de remplacement : " + server.address());
		Result result = JUnitCore.runClasses(Host.class);
		server.stop();
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void launch() throws Exception {
			String pkg = RuntimeEnvironment.getApplication().getPackageName();
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
			Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
			// Runs the tasks still queued on the main looper, so texts set by posted work appear
			// before printing.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + activity.getTitle());
			print(activity.getWindow().getDecorView());
		}

		private static void print(View view) {
			// GONE and INVISIBLE both end the walk here, so a hidden view's whole subtree is left
			// out.
			if (view.getVisibility() != View.VISIBLE) {
				return;
			}
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				// A blank EditText prints its hint in brackets, e.g. "[Email]"; any other
				// TextView, buttons included, prints its text, and empty results are skipped.
				String shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
				if (shown.length() > 0) {
					System.out.println(shown);
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			}
		}
	}
}
