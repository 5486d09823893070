/*
 * Home screen fragment that shows a stack of draggable cards: consumption, invoices with a chart,
 * client area, plan offer and subscription. In onCreateView it reads the stored session values,
 * settles which mobile line to show, orders the cards from saved positions, then registers each
 * card with the base class through init(tag, ...). The base class hands each tag back to
 * onViewReady, which starts either a web service call, answered in doOnPostExecuteWS or
 * doOnErrorWS under the same tag, or an image URL lookup. Card positions are stored under keys
 * built from mail, line and card tag; onSwap writes them and reorderViews reads them.
 */
package com.solrefen.prixtel;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.gcm.GcmBroadcastReceiver;
import com.solrefen.prixtel.model.Consomation;
import com.solrefen.prixtel.model.PrixtelConsos;
import com.solrefen.prixtel.model.PrixtelListFactures;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.souscription.PreferencesSouscriptionActivity;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;
import com.solrefen.utilis.ConversationUtilities;
import com.solrefen.utilis.DateUtilities;
import com.solrefen.utilis.FontCache;
import com.solrefen.utilis.LruBitmapCache;
import com.solrefen.utilis.MySingletonRequestQueue;
import com.solrefen.utilis.StringUtilities;
import com.solrefen.widget.DragLinearLayout;
import com.solrefen.widget.LockableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Web service results reach this fragment through the base class hooks, typed as
 * PrixtelWSResponse; drag and swap events come from DragLinearLayout through the two listener
 * interfaces.
 */
public class AccueilFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse> implements
		DragLinearLayout.OnDragListener, DragLinearLayout.OnViewSwapListener {

	// Layout components
	private SwipeRefreshLayout mSwipeRefreshLayout ;
	/**
	 * Holds the cards as direct children; reorderViews empties it and adds them back in the saved
	 * order, so a card left out of that list disappears from the screen.
	 */
	private DragLinearLayout dragLinearLayout ;

	private NetworkImageView mNetworkImageViewThumbEspaceClient;
	private NetworkImageView mNetworkImageViewThumbForfait;

	private LineChart mChart;
	private Button btnMesConsos ;
	private Button btnMesFactures ;
	private RelativeLayout layoutEspaceClient;
	private Button btnEspaceClient;
	private RelativeLayout layoutForfait;
	private Button btnForfait;
	private Button btnAide ;
	private Button btnAPropos ;
	private Button btnSouscription ;

	private TextView textMesConsosTel ;
	private TextView textMesConsosDate ;
	private TextView textMesConsosVoix ;
	private TextView textMesConsosSMSMMS ;
	private TextView textMesConsosInternet ;

	private TextView textMesFacturesDerniereFacturePrice ;
	private TextView textMesFacturesDerniereFactureMonth ;

	// Volley imageLoader
	private ImageLoader mImageLoaderEspaceClient;
	/**
	 * Each of the two image cards gets its own ImageLoader and its own LruBitmapCache, but both
	 * loaders share the request queue from MySingletonRequestQueue.
	 */
	private ImageLoader mImageLoaderForfait;

	/**
	 * Session values loaded from storage in onCreateView; a null tel means no line has been chosen
	 * yet, and tels holds every line of the account.
	 */
	private String token ;
	private String mail ;
	private String tel ;
	private Set<String> tels ;
	
	/**
	 * Kept as a field so the dialog's own submit callback can cancel it once a line is picked.
	 */
	private ChoixLigneDialog choixLigneDialog ;

	/**
	 * ARG_SECTION_NUMBER is not declared in this class, so the base class supplies it.
	 */
	public static AccueilFragment newInstance(int sectionNumber) {
		AccueilFragment fragment = new AccueilFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public AccueilFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((ContainerActivity) getActivity()).setShowMenuItem(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("", "onCreateView  AccueilFragment");
		token = CommonUtilities.getData(getActivity(), "token");
		mail = CommonUtilities.getData(getActivity(), "mail");
		tel = CommonUtilities.getData(getActivity(), "tel");
		tels = CommonUtilities.getListData(getActivity(), "tels");

		// Without a token there is no session to query with, so the host activity is closed.
		if (token == null)
			getActivity().finish();

		final View rootView = inflater.inflate(R.layout.fragment_accueil,
				container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.activity_main_swipe_refresh_layout);
		final LockableScrollView scrollView = (LockableScrollView) rootView
				.findViewById(R.id.scrollview_accueil);
		dragLinearLayout = (DragLinearLayout) rootView.findViewById(R.id.container);

		mNetworkImageViewThumbEspaceClient = (NetworkImageView) rootView
				.findViewById(R.id.img_accueil_espace_client);
		// The cache size comes from LruBitmapCache.getCacheSize for the activity, and the second
		// loader below repeats the same setup.
		mImageLoaderEspaceClient = new ImageLoader(MySingletonRequestQueue
				.getInstance(parentActivity).getRequestQueue(),
				new LruBitmapCache(LruBitmapCache.getCacheSize(parentActivity)));

		mNetworkImageViewThumbForfait = (NetworkImageView) rootView
				.findViewById(R.id.img_accueil_forfait);

		mImageLoaderForfait = new ImageLoader(MySingletonRequestQueue
				.getInstance(parentActivity).getRequestQueue(),
				new LruBitmapCache(LruBitmapCache.getCacheSize(parentActivity)));

		// Conso
		btnMesConsos = (Button) rootView.findViewById(R.id.btn_accueil_mesconsos) ;
		textMesConsosTel = (TextView) rootView.findViewById(R.id.text_accueil_mesconsos_tel) ;
		textMesConsosDate = (TextView) rootView.findViewById(R.id.text_accueil_mesconsos_date) ;
		textMesConsosVoix = (TextView) rootView.findViewById(R.id.text_accueil_mesconsos_voix) ;
		textMesConsosSMSMMS = (TextView) rootView.findViewById(R.id.text_accueil_mesconsos_sms_mms) ;
		textMesConsosInternet = (TextView) rootView.findViewById(R.id.text_accueil_mesconsos_internet) ;

		// Facture
		textMesFacturesDerniereFacturePrice = (TextView) rootView.findViewById(R.id.text_accueil_mesfactures_derniere_facture_price) ;
		textMesFacturesDerniereFactureMonth = (TextView) rootView.findViewById(R.id.text_accueil_mesfactures_derniere_facture_month) ;

		btnMesFactures = (Button) rootView.findViewById(R.id.btn_accueil_mesfactures) ;
		mChart = (LineChart) rootView.findViewById(R.id.chart1);

		layoutEspaceClient = (RelativeLayout) rootView.findViewById(R.id.layout_accueil_espace_client) ;
		btnEspaceClient = (Button) rootView.findViewById(R.id.btn_accueil_espace_client) ;

		layoutForfait = (RelativeLayout) rootView.findViewById(R.id.layout_accueil_forfait) ;
		btnForfait = (Button) rootView.findViewById(R.id.btn_accueil_forfait) ;
		btnAide = (Button) rootView.findViewById(R.id.btn_accueil_aide) ;
		btnAPropos = (Button) rootView.findViewById(R.id.btn_accueil_apropos) ;
		btnSouscription = (Button) rootView.findViewById(R.id.btn_accueil_souscription) ;

		// Scheme colors for animation
		mSwipeRefreshLayout.setColorSchemeResources(R.color.coral);

		// Listener for swip down
		mSwipeRefreshLayout
		.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			/*
			 * This method performs the actual data-refresh operation.
			 * The method calls setRefreshing(false) when it's finished.
			 */
			@Override
			public void onRefresh() {
				Log.i("", "onRefresh  AccueilFragment");
				// Both loads pass false for useCache, while the first load through onViewReady
				// passes true. The spinner is stopped as soon as the requests are queued, not when
				// their answers arrive.
				if (tel != null) {
					loadMaConso(false);
					loadListFactures(false);
				}
				// Disable refresh animation
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});

		dragLinearLayout.setOnDragListener(this);
		dragLinearLayout.setOnViewSwapListener(this);
		// The drag layout is given the enclosing LockableScrollView so that dragging can work
		// together with the scrolling container.
		dragLinearLayout.setContainerScrollView(scrollView);

		((View) btnMesConsos.getParent().getParent()).setTag("MaConso") ;
		((View) btnMesFactures.getParent().getParent()).setTag("MesFactures") ;
		// These tags, together with the two set on the button grandparents and the one on the
		// subscription button's parent, identify the cards. onSwap appends getTag() to the storage
		// key, so they must match the suffixes reorderViews reads.
		layoutEspaceClient.setTag("EspaceClient") ;
		layoutForfait.setTag("Forfait") ;
		((View) btnSouscription.getParent()).setTag("Souscription") ;

		// Get the parent and set button width equals to parent width
		btnEspaceClient.post(new Runnable() {
			@Override
			public void run() {
				// Posted so it runs after layout; before layout the parent's getWidth() returns 0
				// and the button would collapse.
				View parent = (View) btnEspaceClient.getParent();
				btnEspaceClient.setWidth(parent.getWidth());
			}
		});

		// Button Forfait width 100%
		btnForfait.post(new Runnable() {
			@Override
			public void run() {
				View parent = (View) btnForfait.getParent();
				btnForfait.setWidth(parent.getWidth());
			}
		});

		textMesFacturesDerniereFacturePrice.setTypeface(FontCache.get("InfoTextBold-CapsIta.otf", getActivity()));

		// This text stays in the chart until doOnPostExecuteWS passes data to setGrapheData.
		mChart.setNoDataText("Données non disponibles");
		btnMesConsos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ContainerActivity) getActivity()).attachFragmentAndUpdateMenu(2);

				//Push touch on "Ma conso" to the tag manager data layer
				DataLayer dataLayer = TagManager.getInstance(parentActivity)
						.getDataLayer();
				// Same event shape as the other clicks: event name, screen, a fixed logged-in
				// flag, and cid and tel read fresh from storage at click time rather than from the
				// fields.
				Map<String, Object> tagMap = new HashMap<String, Object>();
				tagMap.put("event", "btnHomeMaConso");
				tagMap.put("screenName", "Home");
				tagMap.put("loginStatus", "oui");
				String cid = CommonUtilities.getData(parentActivity, "cid");
				tagMap.put("userID", cid);
				String tel = CommonUtilities.getData(parentActivity, "tel");
				tagMap.put("mobileNumber", tel);
				dataLayer.push(tagMap);
			}
		});

		// Opens section 3 of the container activity, where the consumption button opens section 2.
		btnMesFactures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ContainerActivity) getActivity()).attachFragmentAndUpdateMenu(3);

				//Push touch on "Mes Factures" to the tag manager data layer
				DataLayer dataLayer = TagManager.getInstance(parentActivity)
						.getDataLayer();
				Map<String, Object> tagMap = new HashMap<String, Object>();
				tagMap.put("event", "btnHomeMesFactures");
				tagMap.put("screenName", "Home");
				tagMap.put("loginStatus", "oui");
				String cid = CommonUtilities.getData(parentActivity, "cid");
				tagMap.put("userID", cid);
				String tel = CommonUtilities.getData(parentActivity, "tel");
				tagMap.put("mobileNumber", tel);
				dataLayer.push(tagMap);
			}
		});

		btnEspaceClient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the client area URL in an external viewer; unlike the other buttons it
				// pushes no Tag Manager event.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(CommonUtilities.getEspaceClientURL(getActivity()))));
			}
		});

		btnForfait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a fixed web page in a browser, then records the click in the Tag Manager
				// data layer.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.prixtel.com/forfait-mobile")));

				//Push touch on "Forfait" to the tag manager data layer
				DataLayer dataLayer = TagManager.getInstance(parentActivity)
						.getDataLayer();	
				Map<String, Object> tagMap = new HashMap<String, Object>();
				tagMap.put("event", "btnHomeEncartForfaitModulo");
				tagMap.put("screenName", "Home");
				tagMap.put("loginStatus", "oui");
				String cid = CommonUtilities.getData(parentActivity, "cid");
				tagMap.put("userID", cid);
				String tel = CommonUtilities.getData(parentActivity, "tel");
				tagMap.put("mobileNumber", tel);
				dataLayer.push(tagMap);
			}
		});

	
		btnAide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The help URL comes from CommonUtilities.getDimeloURL for the current activity.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse(CommonUtilities.getDimeloURL(getActivity()))));

				//Push touch on "Aide" to the tag manager data layer
				DataLayer dataLayer = TagManager.getInstance(parentActivity)
						.getDataLayer();	
				Map<String, Object> tagMap = new HashMap<String, Object>();
				tagMap.put("event", "btnAide");
				tagMap.put("screenName", "Home");
				tagMap.put("loginStatus", "oui");
				String cid = CommonUtilities.getData(parentActivity, "cid");
				tagMap.put("userID", cid);
				String tel = CommonUtilities.getData(parentActivity, "tel");
				tagMap.put("mobileNumber", tel);
				dataLayer.push(tagMap);
			}
		});

		
		btnAPropos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ContainerActivity) getActivity()).attachFragmentAndUpdateMenu(10);
			}
		});

		btnSouscription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The offer parent id comes from a string resource and is passed to the
				// subscription screen as an extra.
				startActivity(new Intent(getActivity(), PreferencesSouscriptionActivity.class)
						.putExtra("offer_parent_id", getString(R.string.souscription_offer_parent_id)));
			}
		});

		// If tel is defined, fetch factures and conso
		if (tel != null) {
			// Line selection has four cases: a stored line is used directly; several lines open a
			// choice dialog; exactly one line is picked and saved; with no line at all only the
			// image cards load and the subscription layout is used.
			textMesConsosTel.setText(tel);
			reorderViews();
			loadData();
		} else {
			if(tels != null && tels.size() > 0){
				// The set is copied into a list so the position returned by the dialog indexes a
				// fixed order.
				final List<String> listLinesMobiles = new ArrayList<String>(tels);
				if (tels.size() > 1) {
					choixLigneDialog = new ChoixLigneDialog(getActivity(),
						android.R.style.Theme_Holo_Dialog, false, listLinesMobiles, null,
						new ChoixLigneDialog.OnSubmitClickListener() {

							@Override
							public void onClick(int position) {
								tel = listLinesMobiles.get(position);
								// Saving the choice under "tel" means the next onCreateView takes
								// the stored-line branch and skips the dialog.
								CommonUtilities.saveData(parentActivity, "tel", tel);
								textMesConsosTel.setText(tel);
								reorderViews();
								loadData();
								choixLigneDialog.cancel();
							}
						});
					choixLigneDialog.show();
					
					//Push screen open event to the tag manager data layer
					DataLayer dataLayer = TagManager.getInstance(parentActivity)
							.getDataLayer();
					Map<String, Object> tagMap = new HashMap<String, Object>();
					tagMap.put("event", "openScreen");
					tagMap.put("screenName", "Choix de la ligne mobile");
					tagMap.put("loginStatus", "oui");

					String cid = CommonUtilities.getData(parentActivity, "cid");
					tagMap.put("userID", cid);

					// This local tel shadows the field for the rest of the block. It is read from
					// storage, where no line has been saved yet at this point.
					String tel = CommonUtilities.getData(parentActivity, "tel");
					tagMap.put("mobileNumber", tel);
					dataLayer.push(tagMap);
					
					
				} else {
					// A single line needs no choice, so it is taken and saved the same way the
					// dialog callback does.
					tel = listLinesMobiles.get(0);
					textMesConsosTel.setText(tel);
					CommonUtilities.saveData(parentActivity, "tel", tel);
					reorderViews();
					loadData();
				}
			}else{
				// With no line there is nothing to load for consumption or invoices. Only the two
				// image cards are registered, and reorderViews falls back to the no-line card set.
				init("espaceClient", getActivity(),
						(ViewGroup) mNetworkImageViewThumbEspaceClient.getParent()
								.getParent(), true);
				init("forfait", getActivity(),
						(ViewGroup) mNetworkImageViewThumbForfait.getParent()
								.getParent(), true);
				textMesConsosTel.setText(null);
				reorderViews();
			}
			
		}

		return rootView;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();

		//Push screen open event to the tag manager data layer
		DataLayer dataLayer = TagManager.getInstance(parentActivity)
				.getDataLayer();
		Map<String, Object> tagMap = new HashMap<String, Object>();
		tagMap.put("event", "openScreen");
		tagMap.put("screenName", "Home");
		tagMap.put("loginStatus", "oui");

		String cid = CommonUtilities.getData(parentActivity, "cid");
		tagMap.put("userID", cid);

		String tel = CommonUtilities.getData(parentActivity, "tel");
		tagMap.put("mobileNumber", tel);
		dataLayer.push(tagMap);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i("", "onStop Accueil");

	}

	/**
	 * Each tag given to init comes back through onViewReady, which picks the matching loader. The
	 * ViewGroup passed is the card that belongs to that tag.
	 */
	private void loadData(){
		init("listFactures", getActivity(),
				(ViewGroup) btnMesFactures.getParent().getParent(), true);
		init("maConso", getActivity(),
				(ViewGroup) btnMesConsos.getParent().getParent(), true);
		init("forfait", getActivity(),
				(ViewGroup) mNetworkImageViewThumbForfait.getParent()
						.getParent(), true);
		init("espaceClient", getActivity(),
				(ViewGroup) mNetworkImageViewThumbEspaceClient.getParent()
						.getParent(), true);
	}

	/*
	 * Load image 'Forfait' by doing fetch URL
	 */
	private void loadForfaitImage(boolean useCache) {
		// getFinalURL resolves the redirect address to the real image URL. The callback moves to
		// the UI thread before touching the NetworkImageView, and the null check protects against
		// a view field that has not been set.
		Log.i("", "loadForfaitImage  AccueilFragment");
		CommonUtilities.getFinalURL(
				"https://www.prixtel.com/redirect/images/?cle=footer2",
				new CommonUtilities.OnFetchFinalURLListener() {

					@Override
					public void onFetch(final String newURL) {
						if (mNetworkImageViewThumbForfait != null)
							parentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mNetworkImageViewThumbForfait.setImageUrl(
											newURL, mImageLoaderForfait);
								}
							});

					}
				});
	}

	/*
	 * Load image 'EspaceClient' by doing fetch URL
	 */
	private void loadEspaceClientImage() {
		// Works the same way as loadForfaitImage, using a different redirect key and the
		// client-area loader.
		Log.i("AccueilFragment", "loadEspaceClientImage  AccueilFragment");
		CommonUtilities.getFinalURL(
				"https://www.prixtel.com/redirect/images/?cle=footer1",
				new CommonUtilities.OnFetchFinalURLListener() {

					@Override
					public void onFetch(final String newURL) {
						if (mNetworkImageViewThumbEspaceClient != null)
							parentActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mNetworkImageViewThumbEspaceClient
											.setImageUrl(newURL,
													mImageLoaderEspaceClient);
								}
							});
					}
				});
	}

	/*
	 * Load PrixtelConsos
	 */
	private void loadMaConso(boolean useCache) {
		// msisdn is the selected line, so a null tel sends no line. The TypeToken gives the
		// generic type PrixtelWSResponse<PrixtelConsos> for parsing, and the answer comes back in
		// doOnPostExecuteWS under "maConso".
		Log.i("", "loadMaConso  AccueilFragment");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("mode", "light");
		params.put("msisdn", tel);

		executeGetWS(
				"maConso",
				useCache,
				"https://www.prixtel.com/pws/PxlCommon/Common/suivi-conso",
				new TypeToken<PrixtelWSResponse<PrixtelConsos>>() {
				}.getType(), params);
	}

	/*
	 * Load getListFatures
	 */
	private void loadListFactures(boolean useCache) {
		Log.i("", "loadListFactures  AccueilFragment");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// nb is sent as 6. The handler draws however many items the service returns.
		params.put("nb", "6");

		executeGetWS(
				"listFactures",
				useCache,
				"https://www.prixtel.com/pws/PxlCommon/Common/get-factures",
				new TypeToken<PrixtelWSResponse<PrixtelListFactures>>() {
				}.getType(), params);
	}

	@Override
	protected void onViewReady(String tag) {
		Log.i("", "onViewReady  AccueilFragment" + " tag : " + tag);

		// Tags are matched without regard to case. Both web service loads ask for cached data
		// here, and a tag not listed is ignored.
		if (tag.equalsIgnoreCase("maConso"))
			loadMaConso(true);
		else if (tag.equalsIgnoreCase("listFactures"))
			loadListFactures(true);
		else if (tag.equalsIgnoreCase("forfait"))
			loadForfaitImage(true);
		else if (tag.equalsIgnoreCase("espaceClient"))
			loadEspaceClientImage();
	}

	@Override
	protected Object doInBackgroundAsyncTask() {
		// Do nothing
		return null;
	}

	@Override
	protected void doOnPostExecuteAsyncTask(Object result) {
		// Do nothing
	}

	@Override
	protected void doOnPostExecuteWS(String tag, PrixtelWSResponse result) {
		Log.i("", "doOnPostExecuteWS tag:" + tag + " || result:"
				+ result.toString());
		// A returnCode of 4 is treated as an expired session for every tag: a message is shown and
		// the activity is closed.
		if (result != null && result.returnCode == 4) {
			DisplayMessageUtilities.ShowInvalideSessionMessage(parentActivity);
			parentActivity.finish();
		} else {
			if (tag.equalsIgnoreCase("listFactures")) {
				PrixtelWSResponse<PrixtelListFactures> response = result;
				// The invoice card needs returnCode 0 and at least one item. Otherwise only a
				// short toast is shown and the previous values stay.
				if (response.returnCode == 0 && response.data != null
						&& response.data.items != null
						&& response.data.items.size() > 0) {

					// Item 0 fills the header. The last three characters of the amount are drawn
					// at 58% size, so "29.99" shows ".99" smaller. The amount must be at least
					// three characters long for the span range to be valid.
					SpannableString price = new SpannableString(
							response.data.items.get(0).montant_ttc);
					price.setSpan(new RelativeSizeSpan(0.58f),
							price.length() - 3, price.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					textMesFacturesDerniereFacturePrice.setText(price,
							TextView.BufferType.SPANNABLE);
					// periode arrives as yyyyMM and is reformatted to the full month name, then
					// capitalized.
					textMesFacturesDerniereFactureMonth.setText(StringUtilities
							.capitalize(DateUtilities
									.getStringDateOnNewFormat(
											response.data.items.get(0).periode,
											"yyyyMM", "MMMM")));

					// Show on graphe
					float[] consoLigne1 = new float[response.data.items.size()];
					String[] mMonth = new String[response.data.items.size()];
					for (int i = 0; i < response.data.items.size(); i++) {
						// j reverses the order: with 6 items, i=0 goes to j=5. Item 0, shown in
						// the header, therefore ends up as the rightmost chart point.
						int j = response.data.items.size() - 1 - i;
						// Float.valueOf needs a plain decimal string with a dot; any other format
						// throws NumberFormatException.
						consoLigne1[j] = Float
								.valueOf(response.data.items.get(i).montant_ttc);
						mMonth[j] = StringUtilities
								.capitalize(DateUtilities
										.getStringDateOnNewFormat(
												response.data.items.get(i).periode,
												"yyyyMM", "MMM"));
					}

					// The label and value arrays are index-aligned and have the same length, one
					// entry per invoice.
					CommonUtilities.setGrapheData(mChart, mMonth, consoLigne1,
							getActivity());
				} else {
					Toast.makeText(parentActivity,
							getString(R.string.error_no_factures),
							Toast.LENGTH_SHORT).show();
				}
			} else if (tag.equalsIgnoreCase("maConso")) {
				PrixtelWSResponse<PrixtelConsos> response = result;
				// data is read without a null check, so returnCode 0 is expected to come with a
				// body.
				if (response.returnCode == 0) {

					// The server timestamp becomes a short "au dd/MM à HHhmm" label. A missing
					// date clears the text so a value from an earlier load does not remain.
					if (response.data.date_last_conso != null)
						textMesConsosDate
						.setText(DateUtilities.getStringDateOnNewFormat(
								response.data.date_last_conso,
								"yyyy-MM-dd HH:mm:ss",
								"'au' dd/MM 'à' HH'h'mm"));
					else
						textMesConsosDate.setText("");

					// Seconds are cut to whole minutes. For 3725 s: heure = 1, minutes = (3725 -
					// 3600) / 60 = 2, padded to "02", which gives "1h02".
					int consoEnSec = (int) response.data.getConsoVoixNat();
					int heure = consoEnSec / 3600;
					String sMinute = String.valueOf((consoEnSec - heure * 3600) / 60);
					if (sMinute.length() == 1)
						sMinute = "0" + sMinute;

					SpannableString consoVoix = new SpannableString(
							String.valueOf(heure) + "h" + sMinute);
					// Only the "h" is shrunk: the span starts at the length of the hour digits, so
					// for "1h02" it covers index 1 to 2.
					consoVoix.setSpan(
							new RelativeSizeSpan(0.58f),
							String.valueOf(heure).length(),
							String.valueOf(heure).length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					textMesConsosVoix.setText(consoVoix, TextView.BufferType.SPANNABLE);
					textMesConsosSMSMMS.setText(String.valueOf(response.data
							.getConsoSMSNat()));

					SpannableString consoInternet;
					Consomation consomation = response.data
							.getConsomationDataNat();

					// Data use is formatted only when both volume and unit are present; otherwise
					// "0 Mo" is shown.
					if (consomation != null && consomation.volume != null
							&& consomation.unite != null) {

						consoInternet = new SpannableString(
								ConversationUtilities.HumanReadableByteCount(
										consomation.getVolume().longValue(),
										consomation.unite));

					} else
						consoInternet = new SpannableString("0 Mo");

					// When the text splits into exactly a number and a unit, the unit is drawn at
					// 38% size; for "0 Mo" the span covers index 2 to 4. Any other shape of text
					// stays unstyled.
					String separated[] = consoInternet.toString().split(" ");
					if (separated != null && separated.length == 2) {
						String unity = separated[1];
						consoInternet
						.setSpan(
								new RelativeSizeSpan(0.38f),
								consoInternet.length()
								- unity.length(),
								consoInternet.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					}
					textMesConsosInternet.setText(consoInternet,
							TextView.BufferType.SPANNABLE);
				} else if (response.returnCode == 4) {
					DisplayMessageUtilities
					.ShowInvalideSessionMessage(parentActivity);
					parentActivity.finish();
				} else {
					// Any other return code swaps the card for the base class's no-internet view,
					// chosen by tag.
					showNoInternetView(tag);
				}
			}
		}
	}

	@Override
	protected void doOnErrorWS(String tag, VolleyError error) {
		// Timeouts and missing connectivity show a short toast; every other Volley error uses the
		// generic web service error message.
		if (error instanceof TimeoutError || error instanceof NoConnectionError){
			Toast.makeText(parentActivity,
					getResources().getString(R.string.no_internet_text),
					Toast.LENGTH_SHORT).show();
		} else {
			DisplayMessageUtilities.ShowWsErrorMessage(parentActivity);
		}
	}

	@Override
	protected void doOnFinishAll() {
	}

	@Override
	public void onDragStart() {
		// Pull-to-refresh is turned off while a card is being dragged, so a vertical drag is not
		// taken as a refresh; onDragStop turns it back on.
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setEnabled(false);
	}

	@Override
	public void onDragStop() {
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setEnabled(true);
	}

	/*
	 * Reorder views on the screen
	 */
	private void reorderViews() {
		// Saved order applies only when mail is known; otherwise the container keeps its layout
		// order.
		parentActivity.setTel(tel) ;
		if (mail != null) {

			String mTel = "" ;
			if(tel != null)
				mTel = tel ;

			// Keys are mail + line (or "" when there is no line) + card tag, holding 1-based
			// positions. The defaults with a line are MaConso 1, MesFactures 2, EspaceClient 3,
			// Forfait 4; with no line they are Souscription 1, Forfait 2, EspaceClient 5.
			String posMaConso = CommonUtilities.getData(getActivity(),mail + mTel + "MaConso", tel == null ? "3" : "1"); 
			String posSouscription = CommonUtilities.getData(getActivity(),mail + mTel + "Souscription",tel == null ? "1" : "5");
			String posMesFactures = CommonUtilities.getData(getActivity(),mail + mTel + "MesFactures", tel == null ? "4" : "2");
			String posForfait = CommonUtilities.getData(getActivity(),mail + mTel + "Forfait", tel == null ? "2" : "4");
			String posEspaceClient = CommonUtilities.getData(getActivity(),mail + mTel + "EspaceClient", tel == null ? "5" : "3");

			List<DragView> dragViewList = new ArrayList<DragView>();
			// Integer.valueOf throws NumberFormatException if a stored position is not numeric.
			dragViewList.add(new DragView(Integer.valueOf(posEspaceClient), "EspaceClient"));
			// The card set depends on the line: no line gives Souscription instead of the
			// consumption and invoice cards.
			if (tel == null)
				dragViewList.add(new DragView(Integer.valueOf(posSouscription), "Souscription"));
			else {
				dragViewList.add(new DragView(Integer.valueOf(posMaConso), "MaConso"));
				dragViewList.add(new DragView(Integer.valueOf(posMesFactures), "MesFactures"));
			}

			dragViewList.add(new DragView(Integer.valueOf(posForfait), "Forfait"));

			reorderViews(dragViewList);
		}
	}

	private void reorderViews(List<DragView> listViews) {
		dragLinearLayout.removeAllViews() ;

		// Collections.sort is stable, so cards that share a saved position keep the order in which
		// they were added to the list.
		Collections.sort(listViews);
		for (int i = 0; i < listViews.size(); i++) {
			if (listViews.get(i).tag.equalsIgnoreCase("MaConso")) {
				dragLinearLayout.addView(((View) btnMesConsos.getParent().getParent()));
				dragLinearLayout.setViewDraggableOnLongClick((View) btnMesConsos.getParent().getParent(), btnMesConsos);		
			} else if (listViews.get(i).tag.equalsIgnoreCase("MesFactures")) {
				dragLinearLayout.addView(((View) btnMesFactures.getParent().getParent()));
				dragLinearLayout.setViewDraggableOnLongClick((View) btnMesFactures.getParent().getParent(), btnMesFactures);
			} else if (listViews.get(i).tag.equalsIgnoreCase("Forfait")) {
				// The Forfait card has three buttons, and a long click on any of them starts
				// dragging the same card.
				dragLinearLayout.addView(layoutForfait);
				dragLinearLayout.setViewDraggableOnLongClick(layoutForfait, btnForfait);
				dragLinearLayout.setViewDraggableOnLongClick(layoutForfait, btnAide);
				dragLinearLayout.setViewDraggableOnLongClick(layoutForfait, btnAPropos);
			} else if (listViews.get(i).tag.equalsIgnoreCase("EspaceClient")) {
				dragLinearLayout.addView(layoutEspaceClient);
				dragLinearLayout.setViewDraggableOnLongClick(layoutEspaceClient, btnEspaceClient);
			} else if (listViews.get(i).tag.equalsIgnoreCase("Souscription")) {
				dragLinearLayout.addView((View) btnSouscription.getParent());
				dragLinearLayout.setViewDraggableOnLongClick((View) btnSouscription.getParent(), btnSouscription);
			}
		}
	}

	/**
	 * Pairs a card tag with its saved position; compareTo sorts in ascending position, and
	 * subtraction is enough for these small values.
	 */
	private class DragView implements Comparable<DragView> {
		public int position;
		public String tag;

		public DragView(int position, String tag) {
			this.position = position;
			this.tag = tag;
		}

		@Override
		public int compareTo(DragView another) {
			return this.position - another.position;
		}
	}

	
	@Override
	public void onSwap(View firstView, int firstPosition,
			View secondView, int secondPosition) {
		Log.i("", "onSwap firstView : " + firstView.getTag() + " - firstPosition : " + firstPosition + " || secondPosition : " + secondPosition);
		if (mail != null) {
			
			// Builds the same key prefix as reorderViews, using "" when there is no line, so the
			// positions written here are the ones read back.
			String tel = "" ;
			if(this.tel != null)
				tel = this.tel ;
			
			// Positions are stored 1-based and crosswise: moving the first card from index 0 to 1
			// saves "2" for it and "1" for the card it passed. Every swap event during a long drag
			// writes its own pair.
			CommonUtilities.saveData(getActivity(), mail + tel
					+ firstView.getTag(), String.valueOf(secondPosition + 1));
			CommonUtilities.saveData(getActivity(), mail + tel
					+ secondView.getTag(), String.valueOf(firstPosition + 1));
		}
	}
	
	
	private void launchNotification() {
		AlarmManager alarmMgr = (AlarmManager)(getActivity().getSystemService(Context.ALARM_SERVICE));
		Intent intent = new Intent(getActivity().getApplication(), GcmBroadcastReceiver.class);
		intent.putExtra("title", "title camille");
		intent.putExtra("message", "message camille");
		intent.putExtra("url", "Accueil");
		intent.putExtra("notification_id", "54");
		PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity().getApplication(), 0, intent, 0);
		 alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +1000, alarmIntent);
	}
}
