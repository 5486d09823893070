/*
 * Reads a stored web-service answer back out of the shared Volley cache and turns it into an
 * object with Gson.
 */
package com.solrefen.prixtel.utilis;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.google.gson.Gson;
import com.solrefen.utilis.MySingletonRequestQueue;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ServiceCache {
	
	/**
	 * Maps each tag to the URL that serves as its cache key. It starts empty.
	 */
	private Map<String, String> mapUrls;

	public ServiceCache() {
		mapUrls = new HashMap<String, String>();
	}
	
	/**
	 * Returns null when there is no cache entry for the tag's URL or the bytes cannot be decoded
	 * as UTF-8. Otherwise it returns the Gson result, which the caller must cast.
	 */
	public Object getCachedData(Context context, String tag, Type clazz) {
		Object response = null;
		// Cache
		Cache cache = MySingletonRequestQueue.getInstance(context).getRequestQueue().getCache();
		Cache.Entry entry = cache.get(mapUrls.get(tag));
		if (entry != null) {
			try {
				String data = new String(entry.data, "UTF-8");
				Log.i("MyWSAndAsyncTaskFragm", "**** data : " + data + " ****");
				
				Gson gson = new Gson();
				response = gson.fromJson(data, clazz);

			} catch (UnsupportedEncodingException e) {
				Log.i("MyWSAndAsyncTaskFragm", "*** UnsupportedEncodingException " + e.getMessage() + " ****");
			}

		} else {
			Log.i("MyWSAndAsyncTaskFragm", "**** Cached response doesn't exists. Make network call here **** || url : ");
		}
		
		return response;
	}
}
