/*
 * Lists the options of the user's current mobile line and opens a detail screen for each one.
 * loadData asks for account info, doOnPostExecuteWS picks the line that matches the selected
 * number, and then it requests the offer catalogue for that line's offer id. When the catalogue
 * arrives, the offer is attached to the line and the option list is built. Options can be opened
 * for editing only when the offer was found; otherwise a tap just shows a toast. Choosing another
 * line in the line dialog, or swiping to refresh, runs the same chain again.
 */
package com.solrefen.prixtel;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.adapter.MesOptionsAdapter;
import com.solrefen.prixtel.model.Ligne;
import com.solrefen.prixtel.model.Option;
import com.solrefen.prixtel.model.PrixtelCatalogueOffre;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also listens for line choices: the shared line dialog calls onChoixLigneSelected and reads the
 * current number through getTel.
 */
public class MesOptionsFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse> implements CommonUtilities.OnChoixLigneSelectedListener {

	private View rootView;
	private String token;
	private String tel;

	private TextView textViewTel;
	private ImageView imgArrow;
	private Button btnChangeLigne;
	private TextView textViewActualOffre;
	private TextView textViewNoOptions;
	private ListView listViewMesOptions;
	private TextView textViewPUK1;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Line picked from the account-info reply; it is shared between the two replies and the list's
	 * click listener, which reads it at click time.
	 */
	private Ligne ligne;

	public static MesOptionsFragment newInstance(final int sectionNumber) {
		MesOptionsFragment fragment = new MesOptionsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public MesOptionsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No arguments are read besides the section number stored by newInstance.
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_mes_options, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.activity_main_swipe_refresh_layout);

		this.textViewTel = (TextView) this.rootView.findViewById(R.id.text_mes_options_tel);
		this.imgArrow = (ImageView) this.rootView.findViewById(R.id.img_mes_consos_arrow);
		this.btnChangeLigne = (Button) this.rootView.findViewById(R.id.btn_change_ligne);
		this.textViewActualOffre = (TextView) this.rootView.findViewById(R.id.text_mes_options_actual_offre);
		this.textViewNoOptions = (TextView) this.rootView.findViewById(R.id.text_mes_options_no_options);
		this.listViewMesOptions = (ListView) this.rootView.findViewById(R.id.list_mes_options);
		this.textViewPUK1 = (TextView) this.rootView.findViewById(R.id.text_mes_options_puk_1);

        this.mSwipeRefreshLayout.setColorSchemeResources(R.color.title_blue);
        // A pull starts a fresh, uncached account load.
        this.mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadData(false);

				// The spinner is cleared as soon as the request is started, not when the reply
				// arrives.
				mSwipeRefreshLayout.setRefreshing(false);
			}
		});

		// This fragment is passed as the listener, so a choice in the dialog comes back through
		// onChoixLigneSelected.
		CommonUtilities.setChoixLigneDialog(this.parentActivity, this.btnChangeLigne, this.imgArrow, this);

		this.token = CommonUtilities.getData(getActivity(), "token");
		this.tel = CommonUtilities.getData(getActivity(), "tel");
		// Missing session data closes the activity before any request is made.
		if ((this.token == null) || (this.tel == null)) {
			getActivity().finish();
		} else {
			init(getActivity(), (ViewGroup) this.rootView, true);

			this.textViewTel.setText(this.tel);

			loadData(false);
		}

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		DataLayer dataLayer = TagManager.getInstance(this.parentActivity).getDataLayer();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("event", "openScreen");
		map.put("screenName", "Mon compte / Ma ligne & options");
		map.put("loginStatus", "oui");
		map.put("userID", CommonUtilities.getData(this.parentActivity, "cid"));
		map.put("mobileNumber", CommonUtilities.getData(this.parentActivity, "tel"));

		dataLayer.push(map);
	}

	/**
	 * Always starts with account info; the catalogue request is chained only from its reply.
	 */
	private void loadData(final boolean useCache) {
		// URL parameters
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", this.token);

		executeGetWS("infoCompte", useCache, "https://www.telecom-operator.example/pws/PxlCommon/Common/infocompte",
				new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>() {
				}.getType(), params);
	}

	@Override
	protected Object doInBackgroundAsyncTask() {
		return null;
	}

	@Override
	protected void onViewReady(String tag) {
	}

	@Override
	protected void doOnPostExecuteAsyncTask(final Object result) {
	}

	/**
	 * A return code of 4 means an expired session for either tag. "infoCompte" leads to a
	 * "CatalogueOffre" request, and "CatalogueOffre" fills the list.
	 */
	@Override
	protected void doOnPostExecuteWS(final String tag, final PrixtelWSResponse result) {
		if ((result != null) && (result.returnCode == 4)) {
			DisplayMessageUtilities.ShowInvalideSessionMessage(this.parentActivity);
			this.parentActivity.finish();
		} else if (tag.equalsIgnoreCase("infoCompte")) {

			// The number is redrawn because onChoixLigneSelected may have changed tel since the
			// view was created.
			this.textViewTel.setText(this.tel);
			PrixtelWSResponse<PrixtelInfoCompte> responseInfoCompte = result;
			this.ligne = (responseInfoCompte == null || responseInfoCompte.data == null) ? null : responseInfoCompte.data.getLigne(this.tel);
			// A null response always leaves ligne null, so the short-circuit stops returnCode from
			// being read on a null response.
			if (this.ligne == null || responseInfoCompte.returnCode != 0) {
				doOnError();
			} else {
				// URL parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", this.token);
				params.put("type", "res");
				params.put("marque", "PXL");
				params.put("type_os", "android");
				params.put("id_offre", this.ligne.offre_id);
				params.put("distributeur", "APP");

				// Unlike the account info, the catalogue may come from the cache.
				executeGetWS("CatalogueOffre", true, "https://www.telecom-operator.example/pws/PxlCommon/Common/catalogue-offre",
						new TypeToken<PrixtelWSResponse<PrixtelCatalogueOffre>>() {
						}.getType(), params);

				// The offer name and PUK are shown while the catalogue request is still pending.
				this.textViewActualOffre.setText(ligne.offre);
				this.textViewPUK1.setText(ligne.puk1);
			}
		} else if (tag.equalsIgnoreCase("CatalogueOffre")) {
			PrixtelWSResponse<PrixtelCatalogueOffre> responseCatalogue = result;
			// The offer is attached before the return code is checked, so a partly valid reply can
			// still set objectOffre.
			if (this.ligne != null && responseCatalogue != null && responseCatalogue.data != null) {
				this.ligne.objectOffre = responseCatalogue.data.getOffre(this.ligne.offre_id);
			}
			if (responseCatalogue == null || responseCatalogue.returnCode != 0) {
				doOnError();
			} else {
				this.textViewNoOptions.setVisibility(View.GONE);
				this.listViewMesOptions.setVisibility(View.VISIBLE);

				// With a known offer, the full option list opens detail screens; without one, the
				// options stored on the line are listed read-only; if there are none, it falls
				// back to doOnError.
				if (this.ligne.objectOffre != null) {
					List<Option> optionList = this.ligne.getAllShownOptionsWithExtraInfo();
					if ((optionList != null) && (optionList.size() > 0)) {

						this.textViewNoOptions.setVisibility(View.GONE);
						this.listViewMesOptions.setVisibility(View.VISIBLE);

						MesOptionsAdapter adapter = new MesOptionsAdapter(this.parentActivity, optionList);
						this.listViewMesOptions.setAdapter(adapter);

						this.listViewMesOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
								// Opens the details as section 4, passing the tapped option with
								// the line's current multi-mandatory options and state code.
								MesOptionsDetailsFragment mesOptionsDetailsFragment = MesOptionsDetailsFragment.newInstance(4,
										(Option) parent.getItemAtPosition(position), ligne.getOptionMultiMandatoryActive(), ligne.getOptionMultiMandatoryInActive(),
										ligne.etat.etatCode);
								parentActivity.attachFragment(mesOptionsDetailsFragment);
							}
						});

					} else {
						this.textViewNoOptions.setVisibility(View.VISIBLE);
						this.listViewMesOptions.setVisibility(View.GONE);
					}
				} else if (this.ligne.getShownOptions() != null) {
					List<Option> optionList = this.ligne.getShownOptions();
					if ((optionList != null) && (optionList.size() > 0)) {

						this.textViewNoOptions.setVisibility(View.GONE);
						this.listViewMesOptions.setVisibility(View.VISIBLE);

						MesOptionsAdapter adapter = new MesOptionsAdapter(this.parentActivity, optionList);
						this.listViewMesOptions.setAdapter(adapter);

						this.listViewMesOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
								// Without the offer object, editing is refused with a toast.
								Toast.makeText(parentActivity, getString(R.string.mes_options_modification_not_authorized),
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						this.textViewNoOptions.setVisibility(View.VISIBLE);
						this.listViewMesOptions.setVisibility(View.GONE);
					}
				} else {
					doOnError();
				}
			}
		}
	}

	/**
	 * Network errors are logged and handed to the shared doOnError.
	 */
	@Override
	protected void doOnErrorWS(final String tag, final VolleyError error) {
		Log.i("", "error " + error);
		doOnError();
	}

	@Override
	protected void doOnFinishAll() {
		Log.i("", "doOnFinishAll error ");
	}

	/**
	 * Switches to the chosen number and reloads without the cache, so the list is rebuilt for that
	 * line.
	 */
	@Override
	public void onChoixLigneSelected(final String tel) {
		this.tel = tel;
		loadData(false);
	}

	/**
	 * Reports the number shown right now, which can differ from the one stored after a line
	 * switch.
	 */
	@Override
	public String getTel() {
		return this.tel;
	}

}
