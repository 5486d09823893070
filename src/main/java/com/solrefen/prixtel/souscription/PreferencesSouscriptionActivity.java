/*
 * Collects a customer's subscription choices: whether to port an existing number, when to activate
 * the line, a locked or classic plan, and a SIM type. onCreate wires the form, checks for stored
 * credentials, then fires three tagged GET requests whose results come back through
 * doOnPostExecuteWS. Those results fill the plan and SIM lists, the portability date lists, and a
 * shared Souscription object pre-filled from the account. The Next button validates the form,
 * completes that Souscription and passes it to CoordonneesSouscriptionActivity. The copy sent back
 * from there replaces the local one in onActivityResult.
 */
package com.solrefen.prixtel.souscription;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.adapter.SouscriptionForfaitAdapter;
import com.solrefen.prixtel.adapter.SouscriptionSimAdapter;
import com.solrefen.prixtel.model.Offre;
import com.solrefen.prixtel.model.OffreResponse;
import com.solrefen.prixtel.model.PrixtelCatalogueOffre;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelPortaDates;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.model.Souscription;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.utilis.DateUtilities;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnDateSelectedListener so that the CalendarViewDialog opened from the portability
 * date button can report the chosen date back through onDateSelected.
 */
public class PreferencesSouscriptionActivity extends SuperSouscription implements CalendarViewDialog.OnDateSelectedListener
{
	/**
	 * Parent offer id taken from the launching intent; the catalogue response is searched for it
	 * to find the label and the child plans.
	 */
	private String offer_parent_id;
	/**
	 * Selected plan, null until the user picks one or a single classic plan is preselected;
	 * validateInputs refuses to continue while it is null, and the Next handler reads its
	 * offer_id.
	 */
	private Offre offre;
	/**
	 * Delivery fee read from the catalogue and copied into souscription.ogone_amount when Next is
	 * pressed.
	 */
	private String frais_livraison;
	/**
	 * reference_sim of the chosen SIM; set to the first SIM once the catalogue arrives, and null
	 * if the catalogue lists none.
	 */
	private String sim_id;
	private String cid;

	private RadioButton radioButtonKeepPhoneNumberYes;
	private RadioButton radioButtonKeepPhoneNumberNo;
	
	private LinearLayout layoutKeepPhoneNumber;
	private EditText editTextCurrentPhone;
	private EditText editTextRioNumber;
	
	private RadioButton radioButtonActivateLineYes;
	private RadioButton radioButtonActivateLineNo; 

	private LinearLayout layoutActivateLineYes;
	private LinearLayout layoutActivateLineNo;
	private Button btnDatePortability;
	
	private LinearLayout layoutDatePortability;
	
	private TextView textViewOffreLabel;
	
	private RadioButton radioButtonForfaitBloqueYes;
	private RadioButton radioButtonForfaitBloqueNo; 
	
	private ListView listViewOffres;
	private ListView listViewSims;
	
	/**
	 * Both plan lists come from the catalogue response, filtered by the parent offer id, and stay
	 * null until it arrives.
	 */
	private List<Offre> listOffresClassiques;
	private List<Offre> listOffresBloquees;
	private SouscriptionForfaitAdapter mAdapter;
	
	/**
	 * Shared subscription record, created lazily by whichever comes first: the Next click, the
	 * catalogue response or the infoCompte response. onActivityResult may replace it with the copy
	 * returned by the next screen.
	 */
	private Souscription souscription;
	/**
	 * Allowed portability dates, filled by the PortaDates response and null before it; the
	 * activation choice decides which list the calendar dialog receives.
	 */
	public List<String> date_porta_execution_immediate;
	public List<String> date_porta_attente_execution;
	
	private String token;
	
	// false as soon as one of the web services returns an error code
	private Boolean noErrorWithWS=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_souscription);

		// Without a parent offer id nothing can be looked up, so the activity closes and the
		// return skips all further setup.
		offer_parent_id = getIntent().getStringExtra("offer_parent_id");
		if (offer_parent_id == null){
			finish();
			DisplayMessageUtilities.ShowMessage(this, getString(R.string.offer_no_exist));
			return;
		}
		
		// Get tracker.
		Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		// Set screen name.
		if (t != null) {
			t.setScreenName("PreferencesSouscription");

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		
		radioButtonKeepPhoneNumberYes = (RadioButton) findViewById(R.id.radio_preferences_souscription_keep_phone_number_yes);
		radioButtonKeepPhoneNumberNo = (RadioButton) findViewById(R.id.radio_preferences_souscription_keep_phone_number_no);
		
		layoutKeepPhoneNumber = (LinearLayout) findViewById(R.id.layout_preferences_souscription_keep_phone_number);
		editTextCurrentPhone = (EditText) findViewById(R.id.edittext_preferences_souscription_current_number);
		editTextRioNumber = (EditText) findViewById(R.id.edittext_preferences_souscription_rio_number);
		
		radioButtonActivateLineYes = (RadioButton) findViewById(R.id.radio_preferences_souscription_activate_line_yes);
		radioButtonActivateLineNo = (RadioButton) findViewById(R.id.radio_preferences_souscription_activate_line_no);
		
		layoutActivateLineYes = (LinearLayout) findViewById(R.id.layout_preferences_souscription_activate_line_yes);
		layoutActivateLineNo = (LinearLayout) findViewById(R.id.layout_preferences_souscription_activate_line_no);
		layoutDatePortability = (LinearLayout) findViewById(R.id.layout_preferences_souscription_date_portability);
		btnDatePortability = (Button) findViewById(R.id.btn_preferences_souscription_activate_line_date_portability);
		
		textViewOffreLabel = (TextView) findViewById(R.id.text_preferences_souscription_offre_label);
		
		radioButtonForfaitBloqueYes = (RadioButton) findViewById(R.id.radio_preferences_souscription_forfait_yes);
		radioButtonForfaitBloqueNo = (RadioButton) findViewById(R.id.radio_preferences_souscription_forfait_no);
		
		listViewOffres = (ListView) findViewById(R.id.list_preferences_souscription_forfait);
		listViewSims = (ListView) findViewById(R.id.list_preferences_souscription_sim);
		
		Button btnNext = (Button) findViewById(R.id.btn_preferences_souscription_next);
		
		// Choosing to keep the number shows both the number/RIO fields and the portability date
		// section; choosing not to hides both again.
		radioButtonKeepPhoneNumberYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutKeepPhoneNumber.setVisibility(View.VISIBLE);
				layoutDatePortability.setVisibility(View.VISIBLE);
			}
		});
		
		radioButtonKeepPhoneNumberNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutKeepPhoneNumber.setVisibility(View.GONE);
				layoutDatePortability.setVisibility(View.GONE);
				
			}
		});
		
		radioButtonActivateLineYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each activation choice clears the chosen date because the calendar offers a
				// different date list for each choice, so a date picked for one could be invalid
				// for the other.
				layoutActivateLineYes.setVisibility(View.VISIBLE);
				layoutActivateLineNo.setVisibility(View.GONE);
				btnDatePortability.setText("");
				
			}
		});
		
		radioButtonActivateLineNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layoutActivateLineYes.setVisibility(View.GONE);
				layoutActivateLineNo.setVisibility(View.VISIBLE);
				btnDatePortability.setText("");
				
			}
		});
		
		btnDatePortability.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The activation choice must be made first, because it decides which date list the
				// calendar is built from.
				if (!radioButtonActivateLineYes.isChecked() && !radioButtonActivateLineNo.isChecked()){
					Toast.makeText(PreferencesSouscriptionActivity.this,
							PreferencesSouscriptionActivity.this.getString(R.string.error_if_activate_line_is_required), Toast.LENGTH_LONG).show();
					return;
				}
				
				List<String> listStringDatePorta;
				// "Yes" uses the immediate-execution dates, "no" uses the waiting-execution dates.
				if (radioButtonActivateLineYes.isChecked()){
					listStringDatePorta = date_porta_execution_immediate;
				}
				else{
					listStringDatePorta = date_porta_attente_execution;
				}
				
				CalendarViewDialog calendarViewDialog = new CalendarViewDialog(PreferencesSouscriptionActivity.this, listStringDatePorta, PreferencesSouscriptionActivity.this);
				calendarViewDialog.show();
			}
		});
		
		radioButtonForfaitBloqueYes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listViewOffres.setVisibility(View.VISIBLE);
				// setDataToListViewForfait also resets offre, so switching between locked and
				// classic plans drops any earlier pick.
				setDataToListViewForfait(listOffresBloquees);
			}
		});
		
		radioButtonForfaitBloqueNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listViewOffres.setVisibility(View.GONE);
				
				// set activate already the offer
				if (listOffresClassiques!=null && listOffresClassiques.size()==1){
					offre = listOffresClassiques.get(0);
				}
				else{
					listViewOffres.setVisibility(View.VISIBLE);
					setDataToListViewForfait(listOffresClassiques);
				}
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// validateInputs shows its own error messages, so the handler just stops here.
				if (!validateInputs())
					return;
								
				if (souscription==null)
					souscription = new Souscription();
				
				// get offre data
				souscription.token = token;
				souscription.ogone_amount = frais_livraison;
				// cid and mail are read again from stored data at click time rather than taken
				// from the field loaded in onCreate.
				souscription.cid = CommonUtilities.getData(PreferencesSouscriptionActivity.this, "cid");
				souscription.mail = CommonUtilities.getData(PreferencesSouscriptionActivity.this, "mail");
				
				// get offres data
				OffreResponse offreResponse = new OffreResponse();
				// Portability fields are filled only when keeping the number; otherwise they
				// remain at whatever a new OffreResponse holds.
				if (radioButtonKeepPhoneNumberYes.isChecked()){
					offreResponse.porta_tel = editTextCurrentPhone.getText().toString();
					offreResponse.porta_rio = editTextRioNumber.getText().toString();
					offreResponse.porta_date = btnDatePortability.getText().toString();
				}
				// Activation delay is encoded as "0" for immediate activation and "1" otherwise.
				if (radioButtonActivateLineYes.isChecked())
					offreResponse.delai_activation = "0";
				else
					offreResponse.delai_activation = "1";
				
				souscription.offre = offre;
				
				offreResponse.type_sim = sim_id;
				// offre is non-null here because validateInputs rejects the click while no plan is
				// selected.
				offreResponse.gsm_offer = offre.offer_id;
				offreResponse.gsm_options = offre.getMandatoryAndDefaultMultiMandatoryOptions();
				
				souscription.offreResponse = offreResponse;
				
				// setOffres builds souscription.offres from the response object, and that value is
				// what gets logged.
				souscription.setOffres(offreResponse);
				Log.i(getClass().getName(), "offres json : " + souscription.offres);
				
				Intent i = new Intent(PreferencesSouscriptionActivity.this, CoordonneesSouscriptionActivity.class);
				i.putExtra("souscription", souscription);
				i.putExtra("title", getTitle());				
				// Waits for a result so the next screen can hand back its edited Souscription,
				// which onActivityResult picks up.
				startActivityForResult(i, MY_REQUEST_CODE);
			}
		});

		// The credential check runs after the listeners are registered but before any request is
		// sent; missing token or cid closes the screen.
		token = CommonUtilities.getData(this, "token");
		cid = CommonUtilities.getData(this, "cid");
		
		if (token == null || cid==null)
		{
			Toast.makeText(PreferencesSouscriptionActivity.this, getString(R.string.error_unauthenticated), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// Per-client flag key; for a cid of "42" it reads "ClientCid42HasSouscription". Any stored
		// value means a subscription is already in progress, so the activity closes.
		String cle = "ClientCid" + cid + "HasSouscription" ;
		String dialogCommand = CommonUtilities.getData(this, cle);
		if (dialogCommand != null){
			Toast.makeText(PreferencesSouscriptionActivity.this, getString(R.string.souscription_en_cours), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		
		// The same params map is sent with the catalogue and infoCompte requests; PortaDates is
		// called with no params.
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("type", "res");
		params.put("marque", "PXL");
		params.put("type_os", "android");
		params.put("distributeur", "APP");
		// The first argument is the tag that doOnPostExecuteWS matches, ignoring case, to route
		// each response.
		executeGetWS("CatalogueOffre",
				false,
				"https://www.operator.example/pws/OperatorCommon/Common/catalogue-offre",
				new TypeToken<PrixtelWSResponse<PrixtelCatalogueOffre>>() {}.getType(),
				params);
		
		// get PortaDates
		executeGetWS("PortaDates",
				false,
				"https://www.operator.example/pws/OperatorCommon/Common/get-porta-dates",
				new TypeToken<PrixtelWSResponse<PrixtelPortaDates>>() {}.getType(),
				null);
		
		// get infoCompte
		executeGetWS("infoCompte",
				false,
				"https://www.operator.example/pws/OperatorCommon/Common/infocompte",
				new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>() {}.getType(),
				params);
	}
	
    @Override
    protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // A null result intent keeps the current Souscription; otherwise it is replaced by the
        // saved copy, so data edited on the next screen survives going back. requestCode and
        // resultCode are not checked.
        if (data != null)
        	souscription = (Souscription) data.getSerializableExtra("souscription_saved");
    }
	
	/**
	 * Checks every rule rather than stopping at the first failure, so all faulty fields get marked
	 * in one pass; returns true only if none failed.
	 */
	private Boolean validateInputs()
	{
		Boolean noErrors = true;
		if (radioButtonKeepPhoneNumberYes.isChecked()){
			if (editTextCurrentPhone.getText().length() == 0){
				editTextCurrentPhone.setError(getString(R.string.error_current_phone_is_required));
				noErrors=false;
				editTextCurrentPhone.requestFocus();
			}
			if (editTextRioNumber.getText().length() == 0){
				editTextRioNumber.setError(getString(R.string.error_rio_number_is_required));
				// The RIO field takes focus only when the phone field passed, so focus lands on
				// the first empty text field.
				if (noErrors)
					editTextRioNumber.requestFocus();
				noErrors=false;
			}
			// An empty button text means no date has been picked, either never chosen or cleared
			// by an activation radio.
			if (btnDatePortability.getText().length() == 0){
				btnDatePortability.setError(getString(R.string.error_date_portability_is_required));
				noErrors=false;
				btnDatePortability.requestFocus();
			}
			else
				btnDatePortability.setError(null);
		}
		else if (!radioButtonKeepPhoneNumberNo.isChecked()){
			Toast.makeText(this, getString(R.string.error_if_keep_phone_number_is_required), Toast.LENGTH_SHORT).show();
			noErrors=false;
		}
		if (!radioButtonActivateLineYes.isChecked() && !radioButtonActivateLineNo.isChecked()){
			Toast.makeText(this, getString(R.string.error_if_activate_line_is_required), Toast.LENGTH_LONG).show();
			noErrors=false;
		}

		if (!radioButtonForfaitBloqueNo.isChecked() && !radioButtonForfaitBloqueYes.isChecked()){
			Toast.makeText(this, getString(R.string.error_forfait_is_required), Toast.LENGTH_LONG).show();
			noErrors=false;
		}
		else if (offre == null){
			Toast.makeText(this, getString(R.string.error_palier_is_required), Toast.LENGTH_SHORT).show();
			noErrors=false;
		}
		
		// sim_id stays null when the catalogue has not arrived yet or listed no SIM.
		if (sim_id == null){
			Toast.makeText(this, getString(R.string.error_sim_is_required), Toast.LENGTH_SHORT).show();
			noErrors=false;
		}
		
		return noErrors;
	}
	
	/**
	 * Resets offre before rebuilding the list so a plan from the other list cannot linger as the
	 * selection; a null list leaves the previous adapter in place with offre still cleared.
	 */
	public void setDataToListViewForfait(List<Offre> listOffres) {
		offre = null;
		if(listOffres!=null){
			mAdapter = new SouscriptionForfaitAdapter(this, listOffres);
			listViewOffres.setAdapter(mAdapter);
			listViewOffres.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Tapping a row makes that adapter item the selected plan.
					offre = (Offre) mAdapter.getItem(position);
				}
			});
		}
	}

	@Override
	public void onDateSelected(Date date) {
		// The formatted date becomes the button text, which validateInputs tests for emptiness and
		// the Next handler sends as porta_date.
		btnDatePortability.setText(DateUtilities.getStringFromYearMonthDay(date));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doOnPostExecuteWS(String tag, PrixtelWSResponse result) {
		// on recupere les offres
		if (tag.equalsIgnoreCase("CatalogueOffre")){
			final PrixtelWSResponse<PrixtelCatalogueOffre> response = result;
			if (response.returnCode==0){
				Offre offreParent = response.data.getOffre(offer_parent_id);
				// The parent offer is missing from the catalogue, so the activity closes with the
				// same message as a missing intent extra.
				if (offreParent==null){
					finish();
					DisplayMessageUtilities.ShowMessage(this, getString(R.string.offer_no_exist));
				}
				else{
					setTitle("Souscrire à " + offreParent.label);
					textViewOffreLabel.setText(offreParent.label);
					listOffresClassiques = response.data.getOffresClassiques(offreParent.offer_id);
					listOffresBloquees = response.data.getOffresBloquees(offreParent.offer_id);
					
					frais_livraison = response.data.getFraisLivraisonGSM();
					
					SouscriptionSimAdapter mSimAdapter = new SouscriptionSimAdapter(this, response.data.sims);
					listViewSims.setAdapter(mSimAdapter);
					
					// The first SIM is preselected so a default reaches validation; with an empty
					// list sim_id stays null and validateInputs reports it.
					if (response.data.sims.size()>0){
						listViewSims.setItemChecked(0, true);
						sim_id = response.data.sims.get(0).reference_sim;
						if (souscription==null)
							souscription = new Souscription();
						souscription.sim = response.data.sims.get(0);
					}
					
					listViewSims.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The listener captures this response, so positions map onto the same
							// SIM list the adapter shows; souscription exists because the
							// preselection above created it whenever the list has rows.
							sim_id = response.data.sims.get(position).reference_sim;
							souscription.sim = response.data.sims.get(position);
						}
					});
				}
			}
			else
				noErrorWithWS=false;
		}
		
		// on recupere les dates de gap portabilité
		else if (tag.equalsIgnoreCase("PortaDates")){
			PrixtelWSResponse<PrixtelPortaDates> response = (PrixtelWSResponse<PrixtelPortaDates>) result;
			if (response.returnCode==0){
				// These lists feed the calendar dialog; until this response arrives the dialog is
				// given null.
				date_porta_execution_immediate = response.data.date_porta_execution_immediate;
				date_porta_attente_execution = response.data.date_porta_attente_execution;
			}
			else
				noErrorWithWS=false;
		}
		
		// on recupere les informations utilise pour initialiser le formulaire de souscription
		else if (tag.equalsIgnoreCase("infoCompte")){
			final PrixtelWSResponse<PrixtelInfoCompte> response = result;
			if (response.returnCode==0){
				if (response.data.lignes!=null && response.data.lignes.size()>0){
					
					// get souscription data
					if (souscription==null)
						souscription = new Souscription();
				
					if (response.data.civ!=null){
						souscription.civilite = response.data.civ;
						souscription.isNonModifiable_civ=true;
					}
					
					if (response.data.nom!=null){
						souscription.nom = response.data.nom;
						souscription.isNonModifiable_nom=true;
					}
					
					if (response.data.pre!=null){
						souscription.prenom = response.data.pre;
						souscription.isNonModifiable_prenom=true;
					}
					
					// The birth date is copied only if DateUtilities accepts it, and the birth
					// department only if Souscription accepts it; otherwise those fields stay
					// editable.
					if (response.data.naissance_date!=null && DateUtilities.isDateValid(response.data.naissance_date)){
						souscription.naissance_date = response.data.naissance_date;
						souscription.isNonModifiable_naissance_date=true;
					}
					
					if (response.data.naissance_dept!=null && souscription.isValidNaissanceDept(response.data.naissance_dept)){
						souscription.naissance_dept = response.data.naissance_dept;
						souscription.isNonModifiable_naissance_dept=true;
					}
					
					
					if (response.data.ad1!=null){
						souscription.ad1 = response.data.ad1;
						souscription.isNonModifiable_ad1=true;
						souscription.isNonModifiable_ad2=true;
					}
					
					if (response.data.ad2!=null)
						souscription.ad2 = response.data.ad2;
					
					if (response.data.cpo!=null){
						souscription.cpo = response.data.cpo;
						souscription.isNonModifiable_cpo=true;
					}

					if (response.data.vil!=null){
						souscription.vil = response.data.vil;
						souscription.isNonModifiable_vil=true;
					}
					
					// delivery
					if (response.data.has_livraison!=0){
						souscription.has_livraison = response.data.has_livraison;
					
						if (response.data.liv_civ!=null)
							souscription.liv_civ = response.data.liv_civ;

						if (response.data.liv_pre!=null)
							souscription.liv_pre = response.data.liv_pre;
						
						if (response.data.liv_nom!=null)
							souscription.liv_nom = response.data.liv_nom;
						
						if (response.data.liv_soc!=null)
							souscription.liv_soc = response.data.liv_soc;

						if (response.data.liv_ad1!=null)
							souscription.liv_ad1 = response.data.liv_ad1;
						
						if (response.data.liv_ad2!=null)
							souscription.liv_ad2 = response.data.liv_ad2;
						
						if (response.data.liv_cpo!=null)
							souscription.liv_cpo = response.data.liv_cpo;
						
						if (response.data.liv_vil!=null)
							souscription.liv_vil = response.data.liv_vil;
					}
				}
				else{
					// get souscription data
					if (souscription==null)
						souscription = new Souscription();
				
					// Without lines, identity fields must also be non-empty to be copied and
					// locked.
					if (response.data.civ!=null && response.data.civ.length()>0){
						souscription.civilite = response.data.civ;
						souscription.isNonModifiable_civ=true;
					}
					
					if (response.data.nom!=null && response.data.nom.length()>0){
						souscription.nom = response.data.nom;
						souscription.isNonModifiable_nom=true;
					}
					
					if (response.data.pre!=null && response.data.pre.length()>0){
						souscription.prenom = response.data.pre;
						souscription.isNonModifiable_prenom=true;
					}
					
					if (response.data.naissance_date!=null && DateUtilities.isDateValid(response.data.naissance_date)){
						souscription.isNonModifiable_naissance_date=true;
						souscription.naissance_date = response.data.naissance_date;
					}
					
					if (response.data.naissance_dept!=null && souscription.isValidNaissanceDept(response.data.naissance_dept)){
						souscription.isNonModifiable_naissance_dept=true;
						souscription.naissance_dept = response.data.naissance_dept;
					}
					
					
					// In this branch the address is copied as a default but stays editable.
					if (response.data.ad1!=null)
						souscription.ad1 = response.data.ad1;
					
					if (response.data.ad2!=null)
						souscription.ad2 = response.data.ad2;
					
					if (response.data.cpo!=null)
						souscription.cpo = response.data.cpo;

					if (response.data.vil!=null)
						souscription.vil = response.data.vil;
					
					// delivery
					if (response.data.has_livraison!=0){
						souscription.has_livraison = response.data.has_livraison;
					
						if (response.data.liv_civ!=null)
							souscription.liv_civ = response.data.liv_civ;

						if (response.data.liv_pre!=null)
							souscription.liv_pre = response.data.liv_pre;
						
						if (response.data.liv_nom!=null)
							souscription.liv_nom = response.data.liv_nom;
						
						if (response.data.liv_soc!=null)
							souscription.liv_soc = response.data.liv_soc;

						if (response.data.liv_ad1!=null)
							souscription.liv_ad1 = response.data.liv_ad1;
						
						if (response.data.liv_ad2!=null)
							souscription.liv_ad2 = response.data.liv_ad2;
						
						if (response.data.liv_cpo!=null)
							souscription.liv_cpo = response.data.liv_cpo;
						
						if (response.data.liv_vil!=null)
							souscription.liv_vil = response.data.liv_vil;
					}
				}
			}
			else
				noErrorWithWS=false;
		}
	}

	@Override
	protected void doOnFinishAll() {
		// Closes the screen with a generic error if any response carried a non-zero return code.
		if (!noErrorWithWS){
			DisplayMessageUtilities.ShowWsErrorMessage(this);
			finish();
		}
	}

	@Override
	protected void doOnErrorWS(VolleyError error) {
		// A request-level failure shows the error and closes the activity at once, unlike
		// return-code errors, which wait for doOnFinishAll.
		Log.i("", "error " + error);
		DisplayMessageUtilities.ShowWsErrorMessage(this);
		finish();
	}
}
