package com.solrefen.utilis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class NetworkManager {

	/**
	 * url + "?k1=v1&k2=v2", values URL-encoded in UTF-8. Null values are left out; no params gives
	 * the url unchanged.
	 */
	public static String getUrlWithParams(String url, Map<String, String> params) {
		if (params == null || params.isEmpty())
			return url;
		StringBuilder sb = new StringBuilder(url);
		char separator = '?';
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					sb.append(separator).append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
					separator = '&';
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * When the system property "ws.server" is set (e.g. "http://127.0.0.1:8089"), it replaces the
	 * scheme and host (and port) of url; path and query are kept. Unset: url unchanged.
	 */
	public static String rewriteUrl(String url) {
		String server = System.getProperty("ws.server");
		if (server == null)
			return url;
		int host = url.indexOf("://") + 3;
		int path = url.indexOf('/', host);
		return server + (path < 0 ? "" : url.substring(path));
	}
}
