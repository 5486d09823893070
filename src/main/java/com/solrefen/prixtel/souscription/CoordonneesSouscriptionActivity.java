/*
 * Collects a subscriber's contact details in a form: civility, names, birth date and birth
 * department, billing address, an optional separate delivery address, and the payment mode.
 * onCreate reads a Souscription from the launching intent, binds the views and listeners, and then
 * calls setDefaultData, which fills the widgets from that object and disables the fields it flags
 * as non-modifiable. The Next button runs validateInputs, copies the widget values back into the
 * same Souscription and opens the summary screen for a result. Back, Previous, or a cancelled
 * result from the summary return the held Souscription to the caller with RESULT_OK.
 */
package com.solrefen.prixtel.souscription;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Souscription;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.utilis.DateUtilities;
import com.solrefen.widget.SpinnerAdapterWithCustomFont;

import java.util.Calendar;
import java.util.List;

public class CoordonneesSouscriptionActivity extends SuperSouscription {

	private Button btnBirthday;
	/**
	 * Built lazily by showDatePicker on its first call and reused afterwards, so the date limits
	 * computed in setDateTimeField are fixed when the dialog is first opened.
	 */
	private DatePickerDialog datePickerDialog;

	/**
	 * Built over the same department list that getDepartmentPosition scans, so spinner positions
	 * and list indexes match. The Next handler also uses it to turn the selected position into the
	 * stored department id.
	 */
	private SpinnerAdapterWithCustomFont spinnerAdapter;
	private Spinner spinner;

	private RadioButton radioButtonMr, radioButtonMme;
	
	private EditText edittextLastName, edittextFirstName;
	
	/**
	 * Used only to show the "birth department required" error beside the spinner; the spinner
	 * listener clears that error on any selection.
	 */
	private EditText editTextDepartementError;
	
	private EditText edittextBillingaddress, edittextBillingAdditionalAddress, edittextBillingCity, edittextBillingZipCode;
	private RadioButton radioButtonDeliveryMr, radioButtonDeliveryMme;
	private EditText edittextDeliveryLastName, edittextDeliveryFirstName;

	private EditText edittextDeliveryCompany, edittextDeliveryAddress, edittextDeliveryAdditionalAddress, edittextDeliveryCity, edittextDeliveryZipCode;
	private RadioButton radioButtonHasLivraisonNo, radioButtonHasLivraisonYes;

	private LinearLayout layoutBlocDelivery;

	private RadioButton radioButtonPaymentByCard, radioButtonPaymentByIban;

	private LinearLayout layoutBlocPaymentByCard, layoutBlocPaymentByIban;

	private EditText edittextPaymentIban, edittextPaymentBic;

	/**
	 * Shared state for the whole screen: setDefaultData reads it, the Next handler writes into it,
	 * and onActivityResult may replace it. doOnBackPressed hands the current instance back to the
	 * caller.
	 */
	private Souscription souscription;
	
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coordonnees_souscription);
		
		// A screen-view hit is sent only when the application returns a tracker; a null tracker
		// skips analytics without affecting the form.
		Tracker t = ((MyApp) this.getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		if (t != null) {
			t.setScreenName("CoordonneesSouscription");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}
		
		// Get Souscription Object
		souscription = (Souscription) getIntent().getSerializableExtra("souscription");
		// Every later step dereferences souscription, so the screen closes at once when the
		// "souscription" extra is absent.
		if(souscription == null){
			Toast.makeText(this, "Souscription Null", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// The optional title is also forwarded to the summary screen as getTitle() in the Next
		// handler.
		String title = getIntent().getStringExtra("title");
		if(title != null){
			setTitle(title);
		}
		
		// Scroll view
		scrollView = (ScrollView) findViewById(R.id.scrollview_coordonnees_souscription);
		
		// Les coordonnées
		radioButtonMr = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_civility_mr);
		radioButtonMme = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_civility_mme);
		edittextLastName = (EditText) findViewById(R.id.edittext_coordonnees_souscription_last_name);
		edittextFirstName = (EditText) findViewById(R.id.edittext_coordonnees_souscription_first_name);
		btnBirthday = (Button) findViewById(R.id.btn_coordonnees_souscription_birth_day);
		// Spinner : Birth Department
		editTextDepartementError = (EditText) findViewById(R.id.editext_coordonnees_souscription_birth_department);
		spinner = (Spinner) findViewById(R.id.spinner_coordonnees_souscription_birth_department);
		
		// Address de facturation
		edittextBillingaddress = (EditText) findViewById(R.id.edittext_coordonnees_souscription_billing_address);
		edittextBillingAdditionalAddress = (EditText) findViewById(R.id.edittext_coordonnees_souscription_billing_additional_address);
		edittextBillingZipCode = (EditText) findViewById(R.id.edittext_coordonnees_souscription_billing_zip_code);
		edittextBillingCity = (EditText) findViewById(R.id.edittext_coordonnees_souscription_billing_city);
		
		// Delivery Bloc
		radioButtonDeliveryMr = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_bloc_delivery_civility_mr);
		radioButtonDeliveryMme = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_bloc_delivery_civility_mme);
		edittextDeliveryLastName = (EditText) findViewById(R.id.edittext_coordonnees_souscription_bloc_delivery_last_name);
		edittextDeliveryFirstName = (EditText) findViewById(R.id.edittext_coordonnees_souscription_bloc_delivery_first_name);
		edittextDeliveryCompany = (EditText) findViewById(R.id.edittext_coordonnees_souscription_delivery_company);
		edittextDeliveryAddress = (EditText) findViewById(R.id.edittext_coordonnees_souscription_delivery_address);
		edittextDeliveryAdditionalAddress = (EditText) findViewById(R.id.edittext_coordonnees_souscription_delivery_additional_address);
		edittextDeliveryZipCode = (EditText) findViewById(R.id.edittext_coordonnees_souscription_delivery_zip_code);
		edittextDeliveryCity = (EditText) findViewById(R.id.edittext_coordonnees_souscription_delivery_city);
		
		// Separate delivery address or not
		radioButtonHasLivraisonNo = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_has_livraison_no);
		radioButtonHasLivraisonYes = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_has_livraison_yes);
		
		// Delivery address bloc, shown only when a separate delivery address is chosen
		layoutBlocDelivery = (LinearLayout) findViewById(R.id.layout_coordonnees_souscription_bloc_delivery);
				
		// Bloc Mode de paiement
		radioButtonPaymentByCard = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_payment_by_credit_card);
		radioButtonPaymentByIban = (RadioButton) findViewById(R.id.radio_coordonnees_souscription_payment_by_iban);
		layoutBlocPaymentByCard = (LinearLayout) findViewById(R.id.layout_coordonnees_souscription_payment_by_credit_card);
		layoutBlocPaymentByIban = (LinearLayout) findViewById(R.id.layout_coordonnees_souscription_payment_by_iban);
		edittextPaymentIban = (EditText) findViewById(R.id.edittext_coordonnees_souscription_iban);
		edittextPaymentBic = (EditText) findViewById(R.id.edittext_coordonnees_souscription_bic);
		
		// Button Previous - Next
		Button btnPrevious = (Button) findViewById(R.id.btn_coordonnees_souscription_previous);
		// Previous and Back share doOnBackPressed, so both return RESULT_OK with the current
		// Souscription.
		Button btnNext = (Button) findViewById(R.id.btn_coordonnees_souscription_next);
		
		// Date of birth Day
		btnBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
		
		// Spinner : Birth Department
		spinnerAdapter = new SpinnerAdapterWithCustomFont(this, CommonUtilities.getDepartments());
		// Any selection clears the department error that validateInputs may have set on the hidden
		// error field.
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				editTextDepartementError.setError(null);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Delivery address or not
		radioButtonHasLivraisonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the delivery bloc keeps its typed values. They are neither validated nor
				// saved while "no" is checked, because both validateInputs and the Next handler
				// test radioButtonHasLivraisonYes.
				layoutBlocDelivery.setVisibility(View.GONE);
			}
		});
		radioButtonHasLivraisonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutBlocDelivery.setVisibility(View.VISIBLE);
			}
		});

		// Payment method
		radioButtonPaymentByCard.setOnClickListener(new View.OnClickListener() {
			// The card and IBAN click handlers always show exactly one of the two payment blocs;
			// setDefaultData sets the same pair from whether iban is null.
			@Override
			public void onClick(View v) {
				layoutBlocPaymentByCard.setVisibility(View.VISIBLE);
				layoutBlocPaymentByIban.setVisibility(View.GONE);
			}
		});
		radioButtonPaymentByIban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutBlocPaymentByCard.setVisibility(View.GONE);
				layoutBlocPaymentByIban.setVisibility(View.VISIBLE);
			}
		});
		
		// Previous button
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOnBackPressed();
			}
		});
		
		// Next button
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is written into the Souscription unless every check passes, so a
				// rejected form leaves the object as it was.
				if(validateInputs()){
					
					// Locked fields keep the values already in the Souscription. Here "Mme" is
					// stored whenever Mr is not checked, which relies on validateInputs having
					// required one of the two.
					if (souscription.isNonModifiable_civ == false) {
						// Set CiVilite
						if(radioButtonMr.isChecked()){
							souscription.civilite = "Mr";
						} else {
							souscription.civilite = "Mme";
						}
					}
					
					if (souscription.isNonModifiable_nom == false) {
						// Set Nom
						souscription.nom = edittextLastName.getText().toString();
					}
					
					if (souscription.isNonModifiable_prenom == false) {
						// Set Prenom
						souscription.prenom = edittextFirstName.getText().toString();
					}
					
					// Set DOB
					souscription.naissance_date = btnBirthday.getText().toString();
					// Set Departement
					souscription.naissance_dept = spinnerAdapter.getDepartmentIdToString(spinner.getSelectedItemPosition());
					// The department name is the selected adapter item cast to String, stored next
					// to the id from getDepartmentIdToString for the same position.
					souscription.naissance_dept_name = (String) spinner.getSelectedItem();
					
					// Set Billing address
					souscription.ad1 = edittextBillingaddress.getText().toString();
					// Optional fields are stored as null when empty rather than as "", so
					// setDefaultData skips them when it refills the form.
					if(edittextBillingAdditionalAddress.getText().length() > 0){
						souscription.ad2 = edittextBillingAdditionalAddress.getText().toString();
					} else {
						souscription.ad2 = null;
					}
					// Zip code Billing address
					souscription.cpo = edittextBillingZipCode.getText().toString();
					// City billing address
					souscription.vil = edittextBillingCity.getText().toString();
					
					// If Delivery address != Billing address
					if(radioButtonHasLivraisonYes.isChecked()){
						souscription.has_livraison = 1;
						
						if(radioButtonDeliveryMr.isChecked()){
							souscription.liv_civ = "Mr";
						} else {
							souscription.liv_civ = "Mme";
						}
						
						souscription.liv_nom = edittextDeliveryLastName.getText().toString();
						souscription.liv_pre = edittextDeliveryFirstName.getText().toString();
						
						if(edittextDeliveryCompany.getText().length() > 0){
							souscription.liv_soc = edittextDeliveryCompany.getText().toString();
						} else {
							souscription.liv_soc = null;
						}
						souscription.liv_ad1 = edittextDeliveryAddress.getText().toString();
						if(edittextDeliveryAdditionalAddress.getText().length() > 0){
							souscription.liv_ad2 = edittextDeliveryAdditionalAddress.getText().toString();
						} else {
							souscription.liv_ad2 = null;
						}
						
						souscription.liv_cpo = edittextDeliveryZipCode.getText().toString();
						souscription.liv_vil = edittextDeliveryCity.getText().toString();
						
					} else {
						souscription.has_livraison = 0;
					}
					
					// Payment by IBAN
					if(radioButtonPaymentByIban.isChecked()){
						souscription.iban = edittextPaymentIban.getText().toString();
						souscription.bic = edittextPaymentBic.getText().toString();
					} else {
						souscription.iban = null;
						souscription.bic = null;
					}
					
					Intent i = new Intent(CoordonneesSouscriptionActivity.this, RecapitulatifSouscriptionActivity.class);
					i.putExtra("souscription", souscription);
					i.putExtra("title", getTitle());
					// The summary screen receives this same Souscription and a title. Its result
					// comes back through onActivityResult under MY_REQUEST_CODE, though that
					// method does not check the request code.
					startActivityForResult(i, MY_REQUEST_CODE);
				}
			}
		});
		setDefaultData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The returned object replaces the held one, but the widgets are not refilled here. A
			// later Next therefore copies the current widget values over its editable fields.
			souscription = (Souscription) data.getSerializableExtra("souscription_saved");
			String view = data.getStringExtra("View");
			if (view != null) {
				// The "View" extra is matched case-insensitively against three section names, and
				// the page scrolls to the matching layout; any other value causes no scroll.
				if (view.equalsIgnoreCase("Coordonees")) {
					focusOnView(findViewById(R.id.layout_coordonnees_souscription_coordonnees));
				} else if (view.equalsIgnoreCase("Facturation")) {
					focusOnView(findViewById(R.id.layout_coordonnees_souscription_facturation));
				} else if (view.equalsIgnoreCase("Livraison")) {
					focusOnView(findViewById(R.id.layout_coordonnees_souscription_livraison));
				}
			}
		}
		// A cancelled summary also closes this screen, passing the Souscription back one more step
		// with RESULT_OK.
		if (resultCode == RESULT_CANCELED) {
			doOnBackPressed();
		}
	}
	
	@Override
  	public void onBackPressed(){
		doOnBackPressed();
	}
	
	/**
	 * Values typed since the last successful Next are not copied in, because only the Next handler
	 * writes widgets into the Souscription.
	 */
	private void doOnBackPressed(){
		Intent returnIntent = new Intent();
		returnIntent.putExtra("souscription_saved", souscription);
		setResult(RESULT_OK, returnIntent);        
		finish();
	}
	
	/**
	 * Adds each ancestor's getTop() recursively until the parent is the root view. For example, a
	 * view at top 40 inside a layout at top 300 whose parent is the root gives 340.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	private final void focusOnView(View view){
		final View currentView = view;
		// Posting defers the scroll to a later turn of the main looper, after the current work
		// such as layout has run, so getTop() values are set when the offset is computed.
		new Handler().post(new Runnable() {
		    @Override
		    public void run() {
		    	int[] viewCoords = new int[2];
		    	currentView.getLocationOnScreen(viewCoords);
		    	scrollView.scrollTo(0, getRelativeTop(currentView));
		    }
		});
	}
	
	@SuppressWarnings("deprecation")
	private void setDefaultData(){
		// The civility buttons are pre-checked only when civility is locked, and the delivery
		// civility then follows the main one.
		if(souscription.isNonModifiable_civ == true){
			radioButtonMr.setEnabled(false);
			radioButtonMme.setEnabled(false);

			if(souscription.civilite.equalsIgnoreCase("Mr")){
				radioButtonMr.setChecked(true);
				radioButtonDeliveryMr.setChecked(true);
			} else {
				radioButtonMme.setChecked(true);
				radioButtonDeliveryMme.setChecked(true);
			}
		}
		
		if (souscription.isNonModifiable_nom == true) {
			edittextLastName.setEnabled(false);
		}
		if (souscription.isNonModifiable_prenom == true) {
			edittextFirstName.setEnabled(false);
		}

		edittextLastName.setText(souscription.nom);
		edittextFirstName.setText(souscription.prenom);
		
		// The delivery names start as copies of the main names; when has_livraison is set, the
		// block below overwrites them with any stored liv_ values.
		edittextDeliveryLastName.setText(souscription.nom);
		edittextDeliveryFirstName.setText(souscription.prenom);
		
		if(souscription.naissance_date != null){
			btnBirthday.setText(souscription.naissance_date);
		}
		if(souscription.naissance_dept != null){
			int position = getDepartmentPosition(souscription.naissance_dept);
			Log.i("", "naissance_dept " + souscription.naissance_dept + " || position = " + position);
			// A missing id gives -1 and is skipped. Position 0 is also skipped, which leaves the
			// spinner on the entry it already shows by default.
			if(position > 0){
				spinner.setSelection(position);
			}
		} else {
			Log.i("", "naissance_dept est null");
		}
		
		if(souscription.ad1 != null){
			edittextBillingaddress.setText(souscription.ad1);
		}
		if(souscription.ad2 != null){
			edittextBillingAdditionalAddress.setText(souscription.ad2);
		}
		if(souscription.cpo != null){
			edittextBillingZipCode.setText(souscription.cpo);
		}
		if(souscription.vil != null){
			edittextBillingCity.setText(souscription.vil);
		}
		
		//  has_livraison  // 0 no || 1 yes
		if(souscription.has_livraison == 0){
			radioButtonHasLivraisonNo.setChecked(true);
			radioButtonHasLivraisonYes.setChecked(false);
			layoutBlocDelivery.setVisibility(View.GONE);
		} else {
			radioButtonHasLivraisonNo.setChecked(false);
			radioButtonHasLivraisonYes.setChecked(true);
			layoutBlocDelivery.setVisibility(View.VISIBLE);
			
			if(souscription.liv_civ != null){
				if(souscription.liv_civ.equalsIgnoreCase("Mme")){
					radioButtonDeliveryMme.setChecked(true);
					radioButtonDeliveryMr.setChecked(false);
				} else {
					radioButtonDeliveryMme.setChecked(false);
					radioButtonDeliveryMr.setChecked(true);
				}
			} else {
				// When no delivery civility was saved, it defaults to the main civility.
				if(souscription.civilite.equalsIgnoreCase("Mr")){
					radioButtonDeliveryMr.setChecked(true);
				} else {
					radioButtonDeliveryMme.setChecked(true);
				}
			}
			if(souscription.liv_pre != null){
				edittextDeliveryFirstName.setText(souscription.liv_pre);
			}
			if(souscription.liv_nom != null){
				edittextDeliveryLastName.setText(souscription.liv_nom);
			}
			if(souscription.liv_soc != null){
				edittextDeliveryCompany.setText(souscription.liv_soc);
			}
			if(souscription.liv_ad1 != null){
				edittextDeliveryAddress.setText(souscription.liv_ad1);
			}
			if(souscription.liv_ad2 != null){
				edittextDeliveryAdditionalAddress.setText(souscription.liv_ad2);
			}
			if(souscription.liv_cpo != null){
				edittextDeliveryZipCode.setText(souscription.liv_cpo);
			}
			if(souscription.liv_vil != null){
				edittextDeliveryCity.setText(souscription.liv_vil);
			}
		}
		
		// A non-null iban selects IBAN mode and fills both fields; otherwise card mode is shown
		// and the IBAN and BIC fields are emptied.
		if(souscription.iban != null){
			radioButtonPaymentByIban.setChecked(true);
			radioButtonPaymentByCard.setChecked(false);
			
			layoutBlocPaymentByCard.setVisibility(View.GONE);
			layoutBlocPaymentByIban.setVisibility(View.VISIBLE);
			
			edittextPaymentIban.setText(souscription.iban);
			edittextPaymentBic.setText(souscription.bic);
		} else {
			layoutBlocPaymentByCard.setVisibility(View.VISIBLE);
			layoutBlocPaymentByIban.setVisibility(View.GONE);
			
			radioButtonPaymentByIban.setChecked(false);
			radioButtonPaymentByCard.setChecked(true);
			edittextPaymentIban.setText("");
			edittextPaymentBic.setText("");
		}
		
		// naissance_date / naissance_dept / ad1 / ad2 / cpo / vil 
		if (souscription.isNonModifiable_naissance_date == true) {
			btnBirthday.setEnabled(false);
		}
		if (souscription.isNonModifiable_naissance_dept == true) {
			spinner.setEnabled(false);
		}
		if (souscription.isNonModifiable_ad1 == true) {
			edittextBillingaddress.setEnabled(false);
		}
		if (souscription.isNonModifiable_ad2 == true) {
			edittextBillingAdditionalAddress.setEnabled(false);
		}
		if (souscription.isNonModifiable_vil == true) {
			edittextBillingCity.setEnabled(false);
		}
		if (souscription.isNonModifiable_cpo == true) {
			edittextBillingZipCode.setEnabled(false);
		}
	}
	
	private void setDateTimeField() {
		Calendar newCalendar = Calendar.getInstance();
		Calendar maxDate = Calendar.getInstance();
		// The selectable birth dates run from 120 years ago to 18 years ago. If today is day D of
		// month M in year Y, the range is D/M/(Y-120) to D/M/(Y-18).
		maxDate.set(maxDate.get(Calendar.YEAR) - 18, maxDate.get(Calendar.MONTH), maxDate.get(Calendar.DAY_OF_MONTH));
		Calendar minDate = Calendar.getInstance();
		minDate.set(minDate.get(Calendar.YEAR) - 120, minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH));
		
		datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The chosen date is stored as button text in dd/MM/yyyy. validateInputs checks it
				// only for emptiness, and showDatePicker parses it back with the same pattern.
				btnBirthday.setText(DateUtilities.getStringFromYearMonthDay(year, monthOfYear, dayOfMonth, "dd/MM/yyyy"));
				btnBirthday.setError(null);
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
	}
	
	private Boolean validateInputs(){
		// Every check runs so that all failing fields get their error marks. Only the first
		// failure takes focus, because later checks test noErrors before calling requestFocus.
		Boolean noErrors = true;
		
		View globalView = (getWindow().getDecorView().findViewById(android.R.id.content));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// topOffset is the display height minus the content view's measured height, the space
		// above the content such as the status and action bars. It is subtracted from screen
		// coordinates before scrolling.
		int topOffset = dm.heightPixels - globalView.getMeasuredHeight();

		// Civility failures show a toast instead of a field error and scroll to the Mr button.
		// They still clear noErrors, so later fields do not take focus.
		if(!radioButtonMr.isChecked() && !radioButtonMme.isChecked()){
			Toast.makeText(this, getString(R.string.error_civility_is_required), Toast.LENGTH_SHORT).show();
			noErrors = false;
			View tempView = radioButtonMr;
			int[] loc = new int[2];
			tempView.getLocationOnScreen(loc);
			int x = loc[0] - topOffset; // we need X position without that top portion of the Activity
			int y = loc[1] - topOffset; // we need Y position without that top portion of the Activity
			scrollView.scrollTo(x, y);
		}
		
		if (edittextLastName.getText().length() == 0) {
			edittextLastName.setError(getString(R.string.error_last_name_is_required));
			if(noErrors == true){
				edittextLastName.requestFocus();
			}
			noErrors = false;
		}
		
		if (edittextFirstName.getText().length() == 0) {
			edittextFirstName.setError(getString(R.string.error_first_name_is_required));
			if(noErrors == true){
				edittextFirstName.requestFocus();
			}
			noErrors = false;
		}
		
		if (btnBirthday.getText().length() == 0) {
			btnBirthday.setError(getString(R.string.error_birthday_is_required));
			if(noErrors == true){
				btnBirthday.requestFocus();
				View tempView = btnBirthday;
				int[] loc = new int[2];
				tempView.getLocationOnScreen(loc);
				int x = loc[0] - topOffset; // we need X position without that top portion of the Activity
				int y = loc[1] - topOffset; // we need Y position without that top portion of the Activity
				scrollView.scrollTo(x, y);
			}
			noErrors = false;
		}
		// The department counts as missing only when the selected item id equals -1; that id comes
		// from the spinner and its adapter.
		if(spinner.getSelectedItemId() == -1){
			editTextDepartementError.setError(getString(R.string.error_birth_department_is_required));
			if(noErrors == true){
				editTextDepartementError.requestFocus();
			}
			noErrors = false;
		}
		
		if(edittextBillingaddress.getText().length() == 0){
			edittextBillingaddress.setError(getString(R.string.error_billing_address_is_required));
			if(noErrors == true){
				edittextBillingaddress.requestFocus();
			}
			noErrors = false;
		}
		
		if(edittextBillingZipCode.getText().length() == 0){
			edittextBillingZipCode.setError(getString(R.string.error_billing_cp_is_required));
			if(noErrors == true){
				edittextBillingZipCode.requestFocus();
			}
			noErrors = false;
		}
		if(edittextBillingCity.getText().length() == 0){
			edittextBillingCity.setError(getString(R.string.error_billing_city_is_required));
			if(noErrors == true){
				edittextBillingCity.requestFocus();
			}
			noErrors = false;
		}
		
		if(radioButtonHasLivraisonYes.isChecked()){
			
			// The delivery checks run only when a separate delivery address is chosen. The company
			// and additional-address fields are optional and never checked.
			if(!radioButtonDeliveryMr.isChecked() && !radioButtonDeliveryMme.isChecked()){
				Toast.makeText(this, getString(R.string.error_delivery_civility_is_required), Toast.LENGTH_SHORT).show();
				noErrors = false;
			}

			if(edittextDeliveryLastName.getText().length() == 0){
				edittextDeliveryLastName.setError(getString(R.string.error_delivery_last_name_is_required));
				if(noErrors == true){
					edittextDeliveryLastName.requestFocus();
				}
				noErrors = false;
			}
			
			if(edittextDeliveryFirstName.getText().length() == 0){
				edittextDeliveryFirstName.setError(getString(R.string.error_delivery_first_name_is_required));
				if(noErrors == true){
					edittextDeliveryFirstName.requestFocus();
				}
				noErrors = false;
			}
			
			if(edittextDeliveryAddress.getText().length() == 0){
				edittextDeliveryAddress.setError(getString(R.string.error_delivery_address_is_required));
				if(noErrors == true){
					edittextDeliveryAddress.requestFocus();
				}
				noErrors = false;
			}
			
			if(edittextDeliveryZipCode.getText().length() == 0){
				edittextDeliveryZipCode.setError(getString(R.string.error_delivery_cp_is_required));
				if(noErrors == true){
					edittextDeliveryZipCode.requestFocus();
				}
				noErrors = false;
			}
			
			if(edittextDeliveryCity.getText().length() == 0){
				edittextDeliveryCity.setError(getString(R.string.error_delivery_city_is_required));
				if(noErrors == true){
					edittextDeliveryCity.requestFocus();
				}
				noErrors = false;
			}
		}

		if(!radioButtonPaymentByCard.isChecked() && !radioButtonPaymentByIban.isChecked()){
			Toast.makeText(this, getString(R.string.error_payment_mode_is_required), Toast.LENGTH_SHORT).show();
			noErrors = false;
		} else {
			// IBAN and BIC errors are marked on their fields but never take focus, even when they
			// are the first failure.
			if(radioButtonPaymentByIban.isChecked()){
				if(edittextPaymentIban.getText().length() == 0){
					edittextPaymentIban.setError(getString(R.string.error_iban_is_required));
					noErrors = false;
				}
				if(edittextPaymentBic.getText().length() == 0){
					edittextPaymentBic.setError(getString(R.string.error_bic_is_required));
					noErrors = false;
				}
			}
		}
		
		return noErrors;
	}
	
	private void showDatePicker(){
		// The first call builds the dialog, which opens on today's date. Later calls move it to
		// the date shown on the button, or to today when the button text is empty.
		if(datePickerDialog == null){
			setDateTimeField();
		} else {
			String stringDate = btnBirthday.getText().toString();
			if(stringDate.equalsIgnoreCase("")){
				Calendar newCalendar = Calendar.getInstance();
				datePickerDialog.updateDate(newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
			} else {
				datePickerDialog.updateDate(DateUtilities.getYearFromStringDate(stringDate,"dd/MM/yyyy"),
											DateUtilities.getMonthFromStringDate(stringDate,"dd/MM/yyyy"),
											DateUtilities.getDayFromStringDate(stringDate,"dd/MM/yyyy"));
			}
		}
		datePickerDialog.show();
	}
	
	private int getDepartmentPosition(@SuppressWarnings("hiding") String id){
		int position = -1;
		List<String> listDepartments = CommonUtilities.getDepartments();
		for(int i = 0; i < listDepartments.size(); i++){
			// Each entry is split on its first '|' only, and the part before it is compared
			// case-insensitively with id. For example, an entry "ab|Name" matches id "AB". With no
			// match the method returns -1.
			if(listDepartments.get(i).split("\\|", 2)[0].equalsIgnoreCase(id)){
				position = i;
				break;
			}
		}
		return position;
	}
}
