package com.solrefen.prixtel.gcm;

import android.content.Context;
import android.util.Log;

import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.utilis.NetworkManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Back-office calls made outside Volley.
 */
public final class ServerUtilities {

	private static final String TAG = "ServerUtilities";

	/**
	 * Tells the back office that this device no longer takes pushes. Blocking: call it from a
	 * worker thread. A failure is only logged.
	 */
	public static void unregister(Context context, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", CommonUtilities.getData(context, "tel", CommonUtilities.DEFAULT_PHONE_NUMBER));
		params.put("customerId", CommonUtilities.getData(context, "cid"));
		params.put("platform", "android");
		params.put("active", "0");
		params.put("device_token", regId);
		String url = NetworkManager.rewriteUrl(NetworkManager.getUrlWithParams(CommonUtilities.WS_UNREGITER_STATUS, params));

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			Log.i(TAG, "unregister : " + connection.getResponseCode());
		} catch (IOException e) {
			Log.e(TAG, "unregister : " + e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
