package com.solrefen.prixtel.utilis;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solrefen.prixtel.R;
import com.solrefen.utilis.NetworkManager;

/**
 * Fragment counterpart of MyAsyncActivity. It also skips the background work when internet is
 * required but unavailable.
 */
public abstract class MyAsyncFragment extends MyFragment {

	private Context context;
	private RelativeLayout rlNoInternetView;

	private RelativeLayout rlLoadingView;

	private View viewNoInternet;
	private View viewLoading;


	private Boolean internetConnectionRequired;

	public void init(final ViewGroup rootViewGroup, Boolean _internetConnectionRequired) {
		// Requires the fragment to be attached; getActivity() is null otherwise.
		this.context = getActivity();
		internetConnectionRequired = _internetConnectionRequired;
		if (internetConnectionRequired) // internet requis, on affiche la partie no internet view
		{
			// Creation du layout no-internet
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewNoInternet = inflater.inflate(R.layout.partial_no_internet, null);
			rlNoInternetView = (RelativeLayout) viewNoInternet.findViewById(R.id.rl_no_internet);

			// Ajout via un listener pour permettre le rechargement des données
			ImageButton imgvRefresh = (ImageButton) viewNoInternet.findViewById(R.id.imgv_no_internet_refresh);
			imgvRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					execute();
				}
			});
		}

		// creation du layout loading
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewLoading = li.inflate(R.layout.partial_loading_view, null);
		rlLoadingView = (RelativeLayout) viewLoading.findViewById(R.id.rl_loading);

		// Ajout differe pour connaitre la hauteur du conteneur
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

	}

	/**
	 * Lance l'execution de la requete en mode asynchrone
	 */
	protected void execute() {
		AsyncTaskOperation asyncTaskOperation = new AsyncTaskOperation();
		asyncTaskOperation.execute();
	}

	/**
	 * Appel qui peut être surchargé au pre-lancement
	 * 
	 * @return true si l'appel asynchrone doit être executé ou false si internet est requis et indisponible
	 */
	public boolean doOnPreExecute() {
		boolean executeOnBackground = true;
		if (internetConnectionRequired) {
			if (!NetworkManager.isOnline(context)) {
				showNoInternetView();
				// A false return makes the task skip doInBackground and doOnPostExecute, leaving
				// the no-internet overlay shown.
				executeOnBackground = false;
			}
			else {
				hideNoInternetView();
				showLoadingView();
			}
		}
		return executeOnBackground;
	}

	/**
	 * Pour afficher le layout information lorsque l'appli n'a pas accès à internet
	 */
	protected void showNoInternetView() {
		if (rlNoInternetView != null) {
			rlNoInternetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pour masquer le layout information lorsque l'appli n'a pas accès à internet
	 */
	protected void hideNoInternetView() {
		if (rlNoInternetView != null) {
			rlNoInternetView.setVisibility(View.GONE);
		}
	}

	/**
	 * Pour afficher le layout "chargement en cours" lorsque l'appli execute le thread de recupeation des données
	 */
	protected void showLoadingView() {
		if (rlLoadingView != null) {
			rlLoadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pour masquer le layout "Chargement en cours" lorsque l'appli execute le thread de recupeation des données
	 */
	protected void hideLoadingView() {
		if (rlLoadingView != null) {
			rlLoadingView.setVisibility(View.GONE);
		}
	}

	protected abstract Object doInBackground();

	protected abstract Void doOnPostExecute(Object result);

	// *C* Tache asynchrone
	private class AsyncTaskOperation extends AsyncTask<Void, Integer, Object> {
		/**
		 * Written in onPreExecute on the main thread and read in doInBackground on the worker;
		 * AsyncTask guarantees that onPreExecute completes before doInBackground starts.
		 */
		private boolean executeOnBackground = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			executeOnBackground = doOnPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Void... voids) {
			// Returns null without calling the subclass when the pre-check failed.
			return executeOnBackground ? MyAsyncFragment.this.doInBackground() : null;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (executeOnBackground) {
				doOnPostExecute(result);
			}
			// Runs whether or not the work executed, so the loading overlay never stays up after
			// the task.
			hideLoadingView();
		}

	}

}
