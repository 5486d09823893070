/*
 * Shows usage for one phone line. Once a saved token and tel are confirmed, it calls the
 * consumption service with the token, mode "full" and the line number. It fills the header, the
 * tier image, the last-usage date and a MesConsosAdapter list from the reply. The first load
 * passes the cache flag as true, while pull-to-refresh and picking another line reload with it
 * false. Return code 4 ends the session, and other non-zero codes or Volley errors go to
 * doOnError.
 */
package com.solrefen.prixtel;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.adapter.MesConsosAdapter;
import com.solrefen.prixtel.model.PrixtelConsos;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;
import com.solrefen.utilis.DateUtilities;
import com.solrefen.utilis.LruBitmapCache;
import com.solrefen.utilis.MySingletonRequestQueue;
import com.solrefen.widget.MyNetworkImageView;
import com.solrefen.widget.NotScrollableListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Typed on the raw response class, so doOnPostExecuteWS casts it to the consumption payload
 * itself.
 */
public class MesConsosFragment extends
		MyWSAndAsyncTaskFragment<PrixtelWSResponse> implements
		CommonUtilities.OnChoixLigneSelectedListener {

	private View rootView;
	private TextView textTel;
	private Button btnChangeLigne;
	private ImageView imgArrow;
	private MyNetworkImageView mNetworkImageView; 
	private ImageLoader mImageLoader;
	private Button btnHelp;
	private TextView textMesConsosDate;
	private NotScrollableListView listViewMesConsos;
	/**
	 * Line currently shown. It starts from the saved tel and is replaced by onChoixLigneSelected;
	 * getTel exposes it to the line-choice dialog.
	 */
	private String tel;
	private TextView textForfaitLabel;
	

	private String token;
	private SwipeRefreshLayout mSwipeRefreshLayout;

	/**
	 * Only the section number goes into the arguments; onCreate reads nothing back from them.
	 */
	public static MesConsosFragment newInstance(int sectionNumber) {
		MesConsosFragment fragment = new MesConsosFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public MesConsosFragment() {
	}

	@Override
	public String getTel(){
		return tel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mes_consos, container,
				false);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.activity_main_swipe_refresh_layout);
		
		textTel = (TextView)rootView.findViewById(R.id.text_mes_consos_tel);
		imgArrow = (ImageView)rootView.findViewById(R.id.img_mes_consos_arrow);
		btnChangeLigne = (Button) rootView.findViewById(R.id.btn_change_ligne);
		 mNetworkImageView = (MyNetworkImageView) rootView.findViewById(R.id.img_mes_consos);
		 mImageLoader = new ImageLoader(MySingletonRequestQueue.getInstance(getActivity()).getRequestQueue(),
				                new LruBitmapCache(LruBitmapCache.getCacheSize(getActivity())));
		textForfaitLabel = (TextView) rootView.findViewById(R.id.text_mes_consos_forfait_label);
		
		
		
		textMesConsosDate = (TextView) rootView.findViewById(R.id.text_mes_consos_date_last_conso);
		listViewMesConsos = (NotScrollableListView)rootView.findViewById(R.id.list_mes_consos);
		btnHelp = (Button) rootView.findViewById(R.id.btn_mes_consos_help);
		
		mSwipeRefreshLayout.setColorSchemeResources(R.color.title_blue);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Refresh skips the cache, and the spinner is stopped straight away
						// instead of when the reply arrives.
						loadData(false);
						mSwipeRefreshLayout.setRefreshing(false);
						
					}
				});
		
		// Registers this fragment as the listener, so a line picked in the dialog comes back
		// through onChoixLigneSelected.
		CommonUtilities.setChoixLigneDialog(parentActivity, btnChangeLigne,imgArrow, this);
		
		listViewMesConsos.setFocusable(false);

		// Help switches ContainerActivity to menu entry 9 and pushes a btnAide event to the data
		// layer.
		btnHelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ContainerActivity)getActivity()).attachFragmentAndUpdateMenu(9);
				
				DataLayer dataLayer = TagManager.getInstance(parentActivity)
						.getDataLayer();
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("event", "btnAide");
				options.put("screenName", "Ma consommation");
				options.put("loginStatus", "oui");
				options.put("userID", CommonUtilities.getData(parentActivity, "cid"));
				options.put("mobileNumber", CommonUtilities.getData(parentActivity, "tel"));
				
				 
				dataLayer.push(options);
				
				
				
			}
		});
		
		
		token = CommonUtilities.getData(getActivity(), "token");
		tel = CommonUtilities.getData(getActivity(), "tel");
		// Without both a saved token and a saved tel there is nothing to query, so the host
		// activity is finished and no request is made.
		if(token != null && tel != null){
			init(getActivity(), (ViewGroup)rootView,true);
			loadData(true);
		}else{
			getActivity().finish();
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		DataLayer dataLayer = TagManager.getInstance(parentActivity).getDataLayer();
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("event", "openScreen");
		options.put("screenName", "Mon compte / Ma consommation");
		options.put("loginStatus", "oui");
		options.put("userID", CommonUtilities.getData(parentActivity, "cid"));
		options.put("mobileNumber", CommonUtilities.getData(parentActivity, "tel"));
		
		dataLayer.push(options);
	}
	
	/**
	 * The cache flag is true only for the first load from onCreateView. The "maConso" tag is sent,
	 * but doOnPostExecuteWS does not check it.
	 */
	private void loadData(boolean useCache){
		Map<String ,String> params = new HashMap<String ,String>();
		params.put("token", token);
		params.put("mode", "full");
		params.put("msisdn", tel);
		
		executeGetWS("maConso", useCache, "https://www.operator.example/pws/AppCommon/Common/suivi-conso",
				new TypeToken<PrixtelWSResponse<PrixtelConsos>>() {}.getType(), params);
	}
	
	@Override
	protected Object doInBackgroundAsyncTask() {
		return null;
	}

	@Override
	protected void doOnPostExecuteAsyncTask(Object result) {

	}

	@Override
	protected void doOnPostExecuteWS(String tag, PrixtelWSResponse response) {
		// Return code 4 is handled as an invalid session: a message is shown, then the host
		// activity is finished.
		if(response != null && response.returnCode == 4){
			DisplayMessageUtilities.ShowInvalideSessionMessage(parentActivity);
			parentActivity.finish();
		}else{
			// Unchecked cast; the real payload type comes from the TypeToken given in loadData.
			PrixtelWSResponse<PrixtelConsos> responseWS = (PrixtelWSResponse<PrixtelConsos>)response;
			// The header shows the current line and its offer label even when the reply then
			// reports an error.
			textTel.setText(tel);
			setTextForfaitLabel();
			
			if(responseWS.returnCode == 0){
				mNetworkImageView.setImageUrl(responseWS.data.image_palier, mImageLoader);
				if(responseWS.data.date_last_conso != null){
					 // Converts a yyyy-MM-dd HH:mm:ss timestamp into the form 'au' dd/MM 'à'
					 // HH'h'mm; a missing date leaves the field empty.
					 textMesConsosDate.setText(DateUtilities.getStringDateOnNewFormat(responseWS.data.date_last_conso, "yyyy-MM-dd HH:mm:ss", "'au' dd/MM 'à' HH'h'mm"));
					}else{
						textMesConsosDate.setText("");
					}
				MesConsosAdapter adapter = new MesConsosAdapter(getActivity(),responseWS.data.details);
				listViewMesConsos.setAdapter(adapter);
				
			}else{
				doOnError();
			}
		}

	}

	@Override
	protected void doOnErrorWS(String tag, VolleyError error) {
		doOnError();
	}

	@Override
	protected void onViewReady(String tag) {

	}

	@Override
	protected void doOnFinishAll() {
		
	}

	@Override
	public void onChoixLigneSelected(String tel) {
		// Stores the new line before loading, so the request and the header both use it.
		this.tel = tel;
		loadData(false);
	}
	
	/**
	 * The label comes from the forfaitLabelTel key saved at login for this tel; when no tel or no
	 * saved label exists, "Modulo" is shown.
	 */
	private void setTextForfaitLabel(){
		if(tel != null){
			String forfaitLabel = CommonUtilities.getData(parentActivity, "forfaitLabelTel"+tel);
			if(forfaitLabel != null)
				textForfaitLabel.setText(forfaitLabel);
			else
				textForfaitLabel.setText("Modulo");
		}else{
			textForfaitLabel.setText("Modulo");
		}
	}
	
}
