package com.solrefen.prixtel.utilis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.gcm.ServerUtilities;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base activity for GCM registration. The registration ID is kept in its own SharedPreferences
 * file next to the app versionCode it was obtained under, so an app update makes a stored ID count
 * as absent.
 */
public class GcmActivity<T> extends MyWSAndAsyncTaskActivity<PrixtelWSResponse<T>>
{

	protected static final String TAG = "GcmActivity";

	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	protected String regid;
	protected Context context;
	protected GoogleCloudMessaging gcm;

	// *****************************************************************************************************************
	// GCM

	/**
	 * Check the device to make sure it has the Google Play Services APK.
	 */
	protected boolean checkPlayServices()
	{
		Log.i(TAG, "checkPlayServices.");
		// Any status other than SUCCESS returns false, including ones Play Services could resolve;
		// no resolution dialog is shown here.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		return resultCode == ConnectionResult.SUCCESS;
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *           application's context.
	 * @param regId
	 *           registration ID
	 */
	private void storeRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		// The version is stored with the ID so getRegistrationId can tell when the app has been
		// updated since.
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously; register() calls this from doInBackground, so the main
		// thread does not block on it.
		editor.commit();
	}

	/**
	 * delete the registration ID in the application's {@code SharedPreferences}
	 * .
	 *
	 * @param context
	 *           application's context.
	 */
	private void deleteRegistrationId(Context context)
	{
		final SharedPreferences prefs = getGcmPreferences(context);
		Log.i(TAG, "deleting regId");
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PROPERTY_REG_ID);
		// Both keys are removed together, so a later getRegistrationId returns an empty string.
		editor.remove(PROPERTY_APP_VERSION);
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if
	 * there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	protected String getRegistrationId(Context context)
	{
		Log.i(TAG, "getRegistrationId.");
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			registrationId = "";
		}
		else {
			// Check if app was updated; if so, it must clear the registration ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			// Example: ID saved under version 12, app now at 13, so "" is returned and the caller
			// must register again. The stale ID stays in the preferences until overwritten.
			if (registeredVersion != currentVersion) {
				Log.i(TAG, "App version changed.");
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	protected void registerInBackground()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				// gcm.register does network I/O, so it runs on the worker thread.
				return register();
			}

			@Override
			protected void onPostExecute(String msg)
			{
				Log.i(TAG, "registerInBackground onPostExecute...");
				// Runs on the main thread with the success or error text; doOnPostExecuteAsyncTask
				// is empty in this class.
				doOnPostExecuteAsyncTask(msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * Gets the version code of the application.
	 */
	private static int getAppVersion(Context context)
	{
		Log.i(TAG, "getAppVersion.");
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the device on the GCM servers and stores the registration ID.
	 */
	protected String register()
	{
		Log.i(TAG, "register...");
		String msg;
		try {
			if (gcm == null)
			{
				// Created on first use and reused by later register and unregister calls.
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			regid = gcm.register(CommonUtilities.SENDER_ID);
			msg = "Device registered, registration ID=" + regid;

			// Persist the regID - no need to register again.
			storeRegistrationId(context, regid);
		}
		catch (IOException ex) {
			// Failures come back as text rather than an exception; callers can tell them apart
			// only by the "Error :" prefix.
			msg = "Error :" + ex.getMessage();
		}

		return msg;
	}

	/**
	 * Désinscrit l'appareil en tâche de fond
	 */
	protected void unRegisterInBackground()
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... params)
			{
				return unregister();
			}

			@Override
			protected void onPostExecute(String msg)
			{
				CommonUtilities.displayMessage(context, msg + "\n");
			}
		}.execute(null, null, null);
	}

	/**
	 * unregister the device from GCM servers and the backend
	 */
	public String unregister()
	{
		String msg;
		try {
			if (gcm == null)
			{
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			gcm.unregister();

			msg = "Device unregistered";

			// Must run before regid is cleared, because sendUnRegistrationIdToBackend sends the
			// current regid.
			sendUnRegistrationIdToBackend();

			// delete the regID
			regid = null;

			// Skipped when gcm.unregister throws, so the local ID survives a failed
			// unregistration.
			deleteRegistrationId(context);

		}
		catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	/**
	 * Gets the shared preferences in which the registration ID is stored.
	 */
	protected SharedPreferences getGcmPreferences(Context context)
	{
		// The context argument is not used. The activity's own preferences file, named after
		// GcmActivity's simple name, is used, so every subclass shares one file.
		return getSharedPreferences(GcmActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Sends the registration ID to the backend.
	 */
	protected void sendRegistrationIdToBackend(Context context, String cid, String resId, String platform, String tel)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("device_token", resId);
		params.put("platform", platform);
		params.put("customerId", cid);
		params.put("phone", tel);
		// The backend receives "active" as the string "1".
		params.put("active", String.valueOf(1));
		// The tag routes the response to doOnPostExecuteWS. The body is parsed as
		// PrixtelWSResponse<PrixtelInfoCompte>.
		executeGetWS("RegistrationIdToBackend", false, "https://api.example//api/storeTokenDevice",
				new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>() {}.getType(), params);
	}

	/**
	 * Sends the unregistration of the registration ID to the backend.
	 */
	private void sendUnRegistrationIdToBackend()
	{
		ServerUtilities.unregister(context, regid);
	}

	// ***********************************************************************************************************************************
	// Retour webservice

	@Override
	protected void doOnPostExecuteWS(String tag, PrixtelWSResponse<T> result)
	{
		if (tag == "RegistrationIdToBackend" && result.returnCode == 0) {
			Log.i(TAG, "successfully registered");
		}
	}

	@Override
	protected void doOnErrorWS(VolleyError error)
	{
		Log.i(TAG, "erreur : " + error);
	}

	@Override
	protected void doOnFinishAll()
	{
	}

	@Override
	protected Object doInBackgroundAsyncTask()
	{
		return null;
	}

	@Override
	protected void doOnPostExecuteAsyncTask(Object result)
	{
	}

}
