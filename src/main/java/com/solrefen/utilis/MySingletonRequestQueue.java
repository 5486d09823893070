/*
 * Keeps one process-wide holder, created on the first getInstance, and builds its Volley
 * RequestQueue lazily on first use; adding requests and clearing the cache both go through that
 * queue.
 */
package com.solrefen.utilis;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application's single Volley queue. Every URL it fetches goes through NetworkManager.rewriteUrl.
 */
public class MySingletonRequestQueue {

	private static MySingletonRequestQueue mInstance;
	private final Context mCtx;
	private RequestQueue mRequestQueue;

	private MySingletonRequestQueue(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		mCtx = context.getApplicationContext();
	}

	public static synchronized MySingletonRequestQueue getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MySingletonRequestQueue(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// HurlStack's URL rewriter passes each request URL through NetworkManager.rewriteUrl
			// before connecting.
			mRequestQueue = Volley.newRequestQueue(mCtx, new HurlStack(NetworkManager::rewriteUrl));
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	/** Empties the disk cache of responses. */
	public static void clearCache(Context context) {
		getInstance(context).getRequestQueue().getCache().clear();
	}
}
