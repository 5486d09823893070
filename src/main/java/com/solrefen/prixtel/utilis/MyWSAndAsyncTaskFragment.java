/*
 * Base fragment that runs tagged Volley web-service calls and background tasks, and shows loading
 * and no-internet overlays while they run. A subclass first calls one of the two init variants,
 * then executeWS, executeGetWS or executeAsyncTask. Each call stores its WSParams under its tag
 * and marks the tag pending in listTags. Results come back through the abstract doOnPostExecute
 * hooks, and updateWSAndTaskList calls doOnFinishAll once no pending tag is left. The global init
 * uses one shared overlay pair, while the tagged init gives each tag its own pair, kept in
 * mapViewLoading and mapViewNoInternet.
 */
package com.solrefen.prixtel.utilis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import java.util.Map;

/**
 * T is the type Gson builds from each web-service answer, so every web-service call made by one
 * fragment delivers a T to doOnPostExecuteWS.
 */
abstract public class MyWSAndAsyncTaskFragment<T> extends MyFragment {

	abstract protected void doOnFinishAll();
	abstract protected void onViewReady(String tag);
	abstract protected void doOnPostExecuteWS(String tag, T response);
	abstract protected void doOnErrorWS(String tag, VolleyError error);
	abstract protected void doOnPostExecuteAsyncTask(Object result);
	abstract protected Object doInBackgroundAsyncTask();

	/**
	 * Work by tag: false while running and true once finished. It is null when nothing is tracked,
	 * and it is set back to null when the only remaining entry completes.
	 */
	protected Map<String, Boolean> listTags;
	private View viewLoading;
	private View viewNoInternet;
	private RelativeLayout rlLoadingView;
	private RelativeLayout rlNoInternetView;
	private TextView textNoInternet;
	/**
	 * Holds the last request arguments for each tag, so the refresh button and executeWS(tag,
	 * useCache) can send the call again.
	 */
	private Map<String, WSParams> mapWSParams;
	private Map<String, View> mapViewNoInternet;
	private Map<String, View> mapViewLoading;
	private Context context;
	/**
	 * Decides whether a no-internet overlay is inflated and whether doOnPreExecute(boolean) checks
	 * NetworkManager.isOnline.
	 */
	private Boolean internetConnectionRequired;
	/**
	 * True after the shared-overlay init and false after the per-tag init. It picks which overlays
	 * and which completion path each callback uses.
	 */
	private boolean hasGlobalRootView;
	
	/**
	 * Shared-overlay setup. The views are inflated now but added to rootViewGroup only in a posted
	 * runnable, once getHeight returns the laid-out height. The hide calls at the end still work
	 * before that, because the rl_ fields are taken from the inflated views.
	 */
	public void init(Context mContext, final ViewGroup rootViewGroup, Boolean _internetConnectionRequired) {
		hasGlobalRootView = true;
		context = mContext;
		internetConnectionRequired = _internetConnectionRequired;
		if (internetConnectionRequired) {
			viewNoInternet = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_no_internet, null);
			rlNoInternetView = (RelativeLayout) viewNoInternet.findViewById(R.id.rl_no_internet);
			ImageButton imgvRefresh = (ImageButton) viewNoInternet.findViewById(R.id.imgv_no_internet_refresh);
			textNoInternet = (TextView) viewNoInternet.findViewById(R.id.text_no_internet);
			imgvRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends every stored call again without the cache, so each tag is fetched
					// fresh from the network.
					for (Map.Entry<String, WSParams> entry : mapWSParams.entrySet()) {
						String tag = entry.getKey();
						WSParams wsParams = entry.getValue();
						if (wsParams != null) {
							executeWS(tag, false, wsParams.method, wsParams.url, wsParams.clazz, wsParams.params, wsParams.headers);
						}
					}
				}
			});
		}
		viewLoading = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_loading_view, null);
		rlLoadingView = (RelativeLayout) viewLoading.findViewById(R.id.rl_loading);
		// Attach the overlays once the root view has been laid out and has a height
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
		hideNoInternetView();
		hideLoadingView();

	}

	/**
	 * Per-tag setup. The overlays are registered in the maps only inside the posted runnable, so
	 * show and hide calls for this tag do nothing until it has run. onViewReady(tag) marks that
	 * point, which makes it the place to start this tag's request.
	 */
	public void init(final String tag, Context mContext, final ViewGroup rootViewGroup, Boolean internetConnectionRequired) {
		hasGlobalRootView = false;
		context = mContext;
		this.internetConnectionRequired = internetConnectionRequired;
		View viewNoInternet = null;
		if (internetConnectionRequired) {
			viewNoInternet = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_no_internet, null);
			ImageButton imgvRefresh = (ImageButton) viewNoInternet.findViewById(R.id.imgv_no_internet_refresh);
			imgvRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sends this tag's stored call again, bypassing the cache.
					executeWS(tag, false);
					
				}
			});
		}
		final View viewLoading = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.partial_loading_view, null);
		// Final copy so the anonymous Runnable can capture the view.
		final View rowNoInternet = viewNoInternet;
		rootViewGroup.post(new Runnable() {

			@Override
			public void run() {
				
				if (rowNoInternet != null) {
					rowNoInternet.setMinimumHeight(rootViewGroup.getHeight());
					addViewNoInternet(tag, rowNoInternet);
					rootViewGroup.addView(rowNoInternet);
					hideNoInternetView(tag);
				}

				if (viewLoading != null) {
					viewLoading.setMinimumHeight(rootViewGroup.getHeight());
					addViewLoading(tag, viewLoading);
					rootViewGroup.addView(viewLoading);
					hideLoadingView(tag);
					
				}
				
				onViewReady(tag);
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Answers still on their way must not reach a screen that is gone
		MySingletonRequestQueue.getInstance(getActivity()).getRequestQueue().cancelAll(this);
	}

	@SuppressWarnings("unchecked")
	protected void executeAsyncTask(final String tag) {
		AsyncTaskOperation asyncTaskOperation = new AsyncTaskOperation(tag);
		asyncTaskOperation.execute();
		addElementTagsList(tag);
	}

	protected void executeWS(final String tag, boolean useCache) {
		// Does nothing if this tag has no stored call.
		WSParams wsParams = mapWSParams.get(tag);
		if (wsParams != null) {
			executeWS(tag, useCache, wsParams.method, wsParams.url, wsParams.clazz, wsParams.params, wsParams.headers);
		}
	}
	
	protected void executeGetWS(final String tag, boolean useCache, String url, Type clazz, Map<String, String> params) {
		// The query is built into the URL and no body params are sent, so the cache key used in
		// executeWS is the full URL with its query.
		Log.i("", "Full Url : " + NetworkManager.getUrlWithParams(url, params));
		executeWS(tag, useCache, Method.GET, NetworkManager.getUrlWithParams(url, params), clazz, null, null);
	}

	protected void executeGetWS(final String tag, boolean useCache, String url, Type clazz, Map<String, String> params, Map<String, String> headers) {
		Log.i("", "Full Url : " + NetworkManager.getUrlWithParams(url, params));
		executeWS(tag, useCache, Method.GET, NetworkManager.getUrlWithParams(url, params), clazz, null, headers);
	}

	/**
	 * Stores the call for later resends and updates the overlays. It then either answers from
	 * Volley's cache, keyed by url, or queues a GsonRequest tagged with this fragment. With
	 * useCache false, any cached entry for url is removed first to force a fresh fetch. With
	 * useCache true but no entry, the call falls through to the network.
	 */
	protected void executeWS(final String tag, boolean useCache, int method, String url, Type clazz, Map<String, String> params, Map<String, String> headers) {
		// Tell the user we're doing something here
		WSParams wsParams = new WSParams();
		wsParams.method = method;
		wsParams.url = url;
		wsParams.clazz = clazz;
		wsParams.params = params;
		wsParams.headers = headers;
		addWSParams(tag, wsParams);
		if (hasGlobalRootView) {
			doOnPreExecute(useCache);
		} else {
			doOnPreExecute(tag, useCache);
		}

		// Cache
		Cache cache = MySingletonRequestQueue.getInstance(context).getRequestQueue().getCache();
		if (cache != null) {
			Cache.Entry entry = cache.get(url);

			if (useCache) {
				if (entry != null) {
					try {
						String data = new String(entry.data, "UTF-8");
						Log.i("MyWSAndAsyncTaskFragm", "**** data : " + data + " ****");

						// Marks the tag pending before delivery, so that updateWSAndTaskList below
						// can mark it done.
						addElementTagsList(tag);

						Gson gson = new Gson();
						// Parses the cached bytes with a plain Gson instead of going through
						// GsonRequest.
						T response = gson.fromJson(data, clazz);

						doOnPostExecuteWS(tag, response);
						if (hasGlobalRootView) { 
						updateWSAndTaskList(tag);
						} else {
							hideLoadingView(tag);
						}

						// Skips the network request. If UTF-8 decoding throws, execution falls
						// through to the fetch below instead.
						return;
					} catch (UnsupportedEncodingException e) {
						Log.i("MyWSAndAsyncTaskFragm", "*** UnsupportedEncodingException " + e.getMessage() + " ****");
					}
				} else {

					Log.i("MyWSAndAsyncTaskFragm", "**** Cached response doesn't exists. Make network call here **** || url : " + url);

				}
			} else {
				Log.i("MyWSAndAsyncTaskFragm", "**** Remove cache **** || url : " + url);
				cache.remove(url);
			}
		}
		GsonRequest<T> gsonRequest = new GsonRequest<T>(method, url, clazz, params, headers, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				doOnPostExecuteWS(tag, response);
				// Global mode counts the tag as finished. Per-tag mode only hides that tag's
				// overlay and leaves listTags unchanged.
				if (hasGlobalRootView) {
					updateWSAndTaskList(tag);
				} else {
					hideLoadingView(tag);
				}
			}

		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// On failure the overlay is hidden directly and the tag is not marked done, so an
				// error by itself never triggers doOnFinishAll.
				if (hasGlobalRootView) {
					hideLoadingView();
				} else {
					hideLoadingView(tag);
				}
				doOnErrorWS(tag, error);
			}
		});
		// Set the tag on the request.
		gsonRequest.setTag(this);

		// Add the request to the queue
		MySingletonRequestQueue.getInstance(context).addToRequestQueue(gsonRequest);

		// Marks the tag pending once the request is in the queue.
		addElementTagsList(tag);
	}

	public void doOnPreExecute(boolean useCache) {
		// The loading overlay is shown unless a connection is required, the cache is not used and
		// the device is offline. In that case neither overlay is changed here.
		if (!internetConnectionRequired || useCache || NetworkManager.isOnline(context)) {
			hideNoInternetView();
			showLoadingView();
		}
	}
	
	public void doOnPreExecute(final String tag, boolean useCache) {
		// The no-internet overlay is shown only when the cache is not used, the tag has a
		// no-internet view and the device is offline. Otherwise it is swapped for the loading
		// overlay.
		if (!useCache && mapViewNoInternet != null && mapViewNoInternet.get(tag) != null && !NetworkManager.isOnline(context)) {
			showNoInternetView(tag);
		} else {
			hideNoInternetView(tag);
			showLoadingView(tag);
		}
	}

	protected void showAlertView(String alertText) {
		// Reuses the shared no-internet overlay with custom text. It does nothing unless the
		// global init ran with a connection required, because only that init sets
		// rlNoInternetView.
		if (rlNoInternetView != null) {
			textNoInternet.setText(alertText);
			rlNoInternetView.setVisibility(View.VISIBLE);
		}
	}

	protected void showNoInternetView() {
		if (rlNoInternetView != null) {
			textNoInternet.setText(getResources().getString(R.string.no_internet_text));
			rlNoInternetView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideNoInternetView() {
		if (rlNoInternetView != null) {
			rlNoInternetView.setVisibility(View.GONE);
		}
	}

	protected void showLoadingView() {
		Log.i("MyWSAndAsyncTaskFragmen", "showLoadingView()");
		if (rlLoadingView != null) {
			rlLoadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void hideLoadingView() {
		Log.i("MyWSAndAsyncTaskFragmen", "hideLoadingView()");
		if (rlLoadingView != null) {
			rlLoadingView.setVisibility(View.GONE);
		}
	}
	
	private void addWSParams(String tag, WSParams wsParams) {
		if (mapWSParams == null) {
			mapWSParams = new HashMap<String, WSParams>();
		}
		// A new call with the same tag replaces the earlier one.
		mapWSParams.put(tag, wsParams);
	}

	private void addViewLoading(String tag, View view) {
		if (mapViewLoading == null) {
			mapViewLoading = new HashMap<String, View>();
		}
		mapViewLoading.put(tag, view);
		Log.i("MyWSAndAsyncTaskFragmen", "addViewLoading()" + " tag : " + tag);
	}

	private void addViewNoInternet(String tag, View view) {
		if (mapViewNoInternet == null) {
			mapViewNoInternet = new HashMap<String, View>();
		}
		mapViewNoInternet.put(tag, view);
	}
	
	protected void showNoInternetView(final String tag) {
		if (mapViewNoInternet != null) {
			// Finds rl_no_internet inside the tag's inflated view on each call. Tags without a
			// registered view are ignored.
			View view = mapViewNoInternet.get(tag);
			if (view != null) {
				RelativeLayout rlNoInternetView = (RelativeLayout) view.findViewById(R.id.rl_no_internet);
				if (rlNoInternetView != null) {
					rlNoInternetView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void hideNoInternetView(final String tag) {
		if (mapViewNoInternet != null) {
			View view = mapViewNoInternet.get(tag);
			if (view != null) {
				RelativeLayout rlNoInternetView = (RelativeLayout) view.findViewById(R.id.rl_no_internet);
				if (rlNoInternetView != null) {
					rlNoInternetView.setVisibility(View.GONE);
				}
			}
		}
	}
	
	protected void showLoadingView(final String tag) {
		Log.i("MyWSAndAsyncTaskFragmen", "showLoadingView()" + tag);
		if (mapViewLoading != null) {
			View view = mapViewLoading.get(tag);
			if (view != null) {
				Log.i("MyWSAndAsyncTaskFragmen", "showLoadingView() viewLoading not null " + tag);
				RelativeLayout rlLoadingView = (RelativeLayout) view.findViewById(R.id.rl_loading);
				if (rlLoadingView != null) {
					rlLoadingView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected void hideLoadingView(final String tag) {
		if (mapViewLoading != null) {
			View view = mapViewLoading.get(tag);
			if (view != null) {
				RelativeLayout rlLoadingView = (RelativeLayout) view.findViewById(R.id.rl_loading);
				if (rlLoadingView != null) {
					rlLoadingView.setVisibility(View.GONE);
				}
			}
		}
	}

	// Runs doInBackgroundAsyncTask off the UI thread and reports the result
	private class AsyncTaskOperation extends AsyncTask<Void, Integer, Object> {
		private String tag;

		public AsyncTaskOperation(String tag) {
			super();
			this.tag = tag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Passes internetConnectionRequired as the useCache flag. The condition in
			// doOnPreExecute(boolean) is then true for either value, so the loading overlay is
			// always shown.
			doOnPreExecute(internetConnectionRequired);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Void... arg0) {
			// Runs on a worker thread, so doInBackgroundAsyncTask must not touch views.
			return doInBackgroundAsyncTask();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread: it hands the result over, then counts the tag as finished.
			doOnPostExecuteAsyncTask(result);
			updateWSAndTaskList(tag);
		}
	}

	public void addElementTagsList(String tag) {
		if (listTags == null) {
			listTags = new HashMap<String, Boolean>();
		}
		// Adding a tag again resets it to not done.
		listTags.put(tag, false);
	}
	
	/**
	 * Lets a subclass track its own work under a tag. Each call should be paired with
	 * onEndCustomTask(tag) so that doOnFinishAll can fire.
	 */
	public void onStartCustomTask(String tag) {
		addElementTagsList(tag);
		showLoadingView();
	}
	
	public void onEndCustomTask(String tag) {
		updateWSAndTaskList(tag);
	}

	public void updateWSAndTaskList(String tag) {
		// Null map: nothing happens. With one entry, the map is cleared without checking which tag
		// ended, the overlay is hidden and doOnFinishAll is called. Otherwise the tag is set to
		// true, and doOnFinishAll runs before the overlay hides once no false value remains.
		// Example: with a and b pending, a ends and the map becomes {a:true, b:false}, so nothing
		// fires. When b ends, all values are true and doOnFinishAll fires.
		if (listTags == null) {
		} else if (listTags.size() == 1) {
			listTags = null;
			hideLoadingView();
			doOnFinishAll();
		} else {
			listTags.put(tag, true);
			boolean isTheLastThread = true;
			for (Map.Entry<String, Boolean> entry : listTags.entrySet()) {
				if (!entry.getValue()) {
					isTheLastThread = false;
					break;
				}
			}
			if (isTheLastThread) {
				doOnFinishAll();
				hideLoadingView();
			}
		}
	}
}
