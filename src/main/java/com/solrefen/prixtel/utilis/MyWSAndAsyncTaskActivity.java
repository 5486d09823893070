/*
 * Runs web-service requests through Volley and background jobs through AsyncTask, showing a
 * loading overlay and, when required, a no-internet overlay, then calls doOnFinishAll once every
 * tracked job has reported back. init must run first: it stores the context and inflates the
 * overlays that the show and hide methods toggle. Each started request or task records its tag as
 * unfinished in listTags; a network response, a cache hit or a finished task marks it done through
 * updateWSAndTaskList. The last request's arguments are kept in fields so the refresh button can
 * replay it.
 */
package com.solrefen.prixtel.utilis;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.android.volley.Cache;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solrefen.prixtel.R;
import com.solrefen.utilis.GsonRequest;
import com.solrefen.utilis.MySingletonRequestQueue;
import com.solrefen.utilis.NetworkManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * T is the type Gson parses each response into, both from the network and from the cache.
 */
public abstract class MyWSAndAsyncTaskActivity<T> extends FragmentActivity {

	private Context context;
	private boolean useCache;
	private Boolean internetConnectionRequired;
	private String tag;
	private int method;
	private Type clazz;
	private String url;
	private Map<String, String> params;
	private Map<String, String> headers;
	private String asyncTaskTag;
	
	private RelativeLayout rlLoadingView;
	private RelativeLayout rlNoInternetView;
	
	private View viewNoInternet;
	private View viewLoading;
	
	
	/**
	 * Maps each tag to whether its job has finished; null until the first job starts and set back
	 * to null when a lone tracked job finishes.
	 */
	private Map<String,Boolean> listTags;

	/**
	 * _internetConnectionRequired must not be null because it is unboxed here and in
	 * doOnPreExecute; when false, the no-internet overlay is never inflated, so its show and hide
	 * calls do nothing.
	 */
	public void init(final Context mContext, final ViewGroup rootViewGroup, Boolean _internetConnectionRequired) {
		context = mContext;
		internetConnectionRequired = _internetConnectionRequired;
		
		if(internetConnectionRequired){
			viewNoInternet = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_no_internet, null);
			rlNoInternetView = (RelativeLayout) viewNoInternet.findViewById(R.id.rl_no_internet);

			ImageButton imgvRefresh = (ImageButton) viewNoInternet.findViewById(R.id.imgv_no_internet_refresh);
			imgvRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					executeWS();
				}
			});
		}

		viewLoading = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_loading_view, null);
		rlLoadingView = (RelativeLayout) viewLoading.findViewById(R.id.rl_loading);
		
		// Attaching is posted so it runs after layout, when rootViewGroup.getHeight() is known;
		// the minimum height lets each overlay cover the whole root.
		rootViewGroup.post(new Runnable() {

			@Override
			public void run() {
				if (viewNoInternet != null) {
					viewNoInternet.setMinimumHeight(rootViewGroup.getHeight());
					rootViewGroup.addView(viewNoInternet);
				}

				if (viewLoading != null) {
					viewLoading.setMinimumHeight(rootViewGroup.getHeight());
					rootViewGroup.addView(viewLoading);
				}
			}

		});

		// Hiding works at once because the inner layouts already exist, even though they join the
		// root only when the posted runnable runs.
		hideNoInternetView();
		hideLoadingView();
	}

	protected void executeAsyncTask(String tag) {

		// Kept so the no-argument executeWS can rerun this task when no URL has been requested.
		asyncTaskTag = tag;
		AsyncTaskOperation asyncTaskOperation = new AsyncTaskOperation(tag);
		asyncTaskOperation.execute();
		addElementTagsList(tag);
	}

	/**
	 * Replays the last request stored by the full executeWS, or the async task when no request was
	 * made; the refresh button relies on this.
	 */
	protected void executeWS() {
		if (url == null)
			executeAsyncTask(asyncTaskTag);
		else
			executeWS(tag, useCache, method, url, clazz, params, headers);
	}

	/**
	 * Params are folded into the URL and null body params and headers are passed, so the stored
	 * url is the full query URL and also the cache key.
	 */
	protected void executeGetWS(String tag, boolean useCache, String url, final Type clazz, Map<String, String> params) {
		Log.i("", "Full Url : " + NetworkManager.getUrlWithParams(url, params));

		executeWS(tag, useCache, Method.GET, NetworkManager.getUrlWithParams(url, params), clazz, null, null);
	}

	/**
	 * Every argument is stored first for replay. With useCache true and a cache entry for url, the
	 * bytes are decoded as UTF-8, parsed into T and delivered at once with no network call; if
	 * decoding fails, the network request is made instead. With useCache false the entry is
	 * removed first so a fresh response is fetched.
	 */
	protected void executeWS(final String _tag, boolean _useCache, int method, String url, final Type clazz, Map<String, String> params, Map<String, String> headers) {

		tag = _tag;
		useCache = _useCache;
		this.method = method;
		this.url = url;
		this.clazz = clazz;
		this.params = params;
		this.headers = headers;

		doOnPreExecute();

		Cache cache = MySingletonRequestQueue.getInstance(context).getRequestQueue().getCache();
		if (cache != null) {

			Cache.Entry entry = cache.get(url);
			if (useCache) {

				if (entry != null) {
					try {
						String data = new String(entry.data, "UTF-8");
						Log.i("MyWSAndAsyncTaskActivity", "**** data : " + data + " ****");

						// Registered before delivery so updateWSAndTaskList finds it; with only
						// this tag tracked, size is 1, so the map is cleared and doOnFinishAll
						// runs.
						addElementTagsList(_tag);

						Gson gson = new Gson();
						T response = gson.fromJson(data, clazz);


						doOnPostExecuteWS(_tag, response);
						updateWSAndTaskList(_tag);

						return;

					} catch (UnsupportedEncodingException e) {
						Log.i("MyWSAndAsyncTaskActivity", "*** UnsupportedEncodingException " + e.getMessage() + " ****");
					}
				} else {
					// Cached response doesn't exists. Make network call here
					Log.i("MyWSAndAsyncTaskActivity", "**** Cached response doesn't exists. Make network call here **** || url : " + url);
				}
			} else {
				Log.i("MyWSAndAsyncTaskActivity", "**** Remove cache **** || url : " + url);
				cache.remove(url);
			}
		}

		// The error path only hides the loader and calls doOnErrorWS; the tag stays marked
		// unfinished.
		GsonRequest<T> stringRequest = new GsonRequest<T>(method, url, clazz, params, headers, new Response.Listener<T>() {

			@Override
			public void onResponse(T response) {
				
				doOnPostExecuteWS(_tag, response);
				updateWSAndTaskList(_tag);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoadingView();
				doOnErrorWS(error);
			}
		});

		// Volley's cancelAll(this) on the queue can then cancel requests started from this
		// activity.
		stringRequest.setTag(this);
		MySingletonRequestQueue.getInstance(context).addToRequestQueue(stringRequest);

		addElementTagsList(tag);
	}

	protected abstract void doOnPostExecuteWS(String _tag,T result);

	protected abstract void doOnErrorWS(VolleyError error);

	protected abstract Object doInBackgroundAsyncTask();

	protected abstract void doOnPostExecuteAsyncTask(Object result);
	
	protected abstract void doOnFinishAll();
	

	/**
	 * When offline, only the no-internet overlay is shown and the caller still goes on to start
	 * its job; when no connection is required, neither overlay changes here.
	 */
	public void doOnPreExecute(){
		if (internetConnectionRequired) {
			if (!NetworkManager.isOnline(context)) {
				showNoInternetView();
			} else {
				hideNoInternetView();
				showLoadingView();
			}
		}
	}

	protected void showNoInternetView() {
		if (rlNoInternetView != null) {
			rlNoInternetView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideNoInternetView() {
		if (rlNoInternetView != null) {
			rlNoInternetView.setVisibility(View.GONE);
		}
	}

	protected void showLoadingView() {
		if (rlLoadingView != null) {
			rlLoadingView.setVisibility(View.VISIBLE);

		}
	}

	protected void hideLoadingView() {
		if (rlLoadingView != null) {
			rlLoadingView.setVisibility(View.GONE);

		}
	}

	/**
	 * put with false means a reused tag is reset to unfinished rather than added twice.
	 */
	public void addElementTagsList(String tag){
		if(listTags==null){
			listTags = new HashMap<String,Boolean>();
			}
		listTags.put(tag,false);
	}

	/**
	 * Example: tags A and B tracked; A finishing gives {A:true, B:false}, the loop meets false and
	 * stops; B finishing leaves all true, so the loader hides and doOnFinishAll runs. The map is
	 * not cleared on this branch.
	 */
	public void updateWSAndTaskList(String tag){
		
		//update the list.
		Log.i("", "updateWSAndTaskList tag : " + tag);
		if(listTags!=null){
			Log.i("", "listTags size : " + listTags.size());
			// A single tracked tag clears the map, hides the loader and ends the set.
			if (listTags.size() != 1) {
				//update the value
				listTags.put(tag,true);
				boolean isTheLastThread = true;
				
				Iterator<Entry<String, Boolean>> it = listTags.entrySet().iterator();
			    while (it.hasNext()) {
					Entry<String, Boolean> pairs = it.next();
					Log.i("", "entry.getValue() : " + String.valueOf(pairs.getValue()));
					if (!pairs.getValue()) {
						isTheLastThread = false;
						break;
					}
				}
			    
			    // If this is the last update Data UI.
				if (isTheLastThread) {
					hideLoadingView();
					doOnFinishAll();
				}
			} else {
				listTags=null;
				hideLoadingView();
				doOnFinishAll();
			}

		}

	}
	
	/**
	 * doInBackgroundAsyncTask runs on a worker thread; onPreExecute and onPostExecute run on the
	 * main thread, where the overlays and listTags are updated.
	 */
	private class AsyncTaskOperation extends AsyncTask<Void, Integer, Object> {

		/**
		 * Each task keeps its own tag, so it reports the right one even after asyncTaskTag is
		 * replaced by a later call.
		 */
		private String tag;

		public AsyncTaskOperation(String tag) {
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			doOnPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			return doInBackgroundAsyncTask();
		}

		@Override
		protected void onPostExecute(Object result) {
			doOnPostExecuteAsyncTask(result);
			
			updateWSAndTaskList(tag);
		}
	}
}
