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
 * Base activity that runs doInBackground on an AsyncTask while it shows loading and no-internet
 * overlays added to the given root view.
 */
public abstract class MyAsyncActivity extends MyActivity {

	private Context context;
	private RelativeLayout rlNoInternetView;

	private RelativeLayout rlLoadingView;

	private Boolean internetConnectionRequired;

	/**
	 * Must be called before execute(). doOnPreExecute unboxes internetConnectionRequired, so a
	 * null flag, here or never set, throws NullPointerException.
	 */
	public void init(ViewGroup rootViewGroup, Boolean _internetConnectionRequired) {
		this.context = getBaseContext();
		internetConnectionRequired = _internetConnectionRequired;
		if (internetConnectionRequired) // internet requis, on affiche la partie no internet view
		{
			// Creation du layout no-internet
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.partial_no_internet, null);
			rlNoInternetView = (RelativeLayout) view.findViewById(R.id.rl_no_internet);

			// Ajout via un listener pour permettre le rechargement des données
			ImageButton imgvRefresh = (ImageButton) view.findViewById(R.id.imgv_no_internet_refresh);
			imgvRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry starts a new task; an AsyncTask instance can be executed only once,
					// which is why execute() creates one each time.
					execute();
				}
			});
			rootViewGroup.addView(view);
		}

		// creation du layout loading
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view2 = li.inflate(R.layout.partial_loading_view, null);
		rlLoadingView = (RelativeLayout) view2.findViewById(R.id.rl_loading);
		rootViewGroup.addView(view2);

		// Both overlays start hidden; the no-internet view exists only when internet is required.
		hideNoInternetView();
		hideLoadingView();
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
	 */
	public void doOnPreExecute() {
		if (internetConnectionRequired) {
			if (!NetworkManager.isOnline(context)) {
				// Unlike MyAsyncFragment, the background work and doOnPostExecute still run when
				// offline.
				showNoInternetView();
			}
			else {
				hideNoInternetView();
				showLoadingView();
			}
		}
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
		protected Object doInBackground(Void... voids) {
			return MyAsyncActivity.this.doInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			doOnPostExecute(result);

			// Hidden after doOnPostExecute, so the subclass callback runs while the loading
			// overlay is still visible.
			hideLoadingView();
		}

	}

}
