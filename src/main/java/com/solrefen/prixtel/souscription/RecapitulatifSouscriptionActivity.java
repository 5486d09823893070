/*
 * Shows a read-only summary of the subscription passed in the intent, lets the user pick a payment
 * card and accept the general conditions, and submits the order to the web service. onCreate reads
 * the Souscription, fills the summary views and wires the buttons. The edit, previous and back
 * actions each finish with the Souscription in "souscription_saved" so the calling step can resume
 * it. The four card radios share onClick, which records the chosen button in
 * radioSelectedPaymentCard, and submit reads its tag once validateInputs passes. The inherited
 * executeGetWS call delivers its answer to doOnPostExecuteWS, which opens the payment screen or
 * reports the error.
 */
package com.solrefen.prixtel.souscription;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.LoginActivity;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelCommandeOffre;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.model.Souscription;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;

import java.util.Map;

/**
 * Typed on PrixtelCommandeOffre so the parent's web-service callback receives
 * PrixtelWSResponse<PrixtelCommandeOffre> results.
 */
public class RecapitulatifSouscriptionActivity  extends SuperSouscription<PrixtelCommandeOffre> implements View.OnClickListener {

	/**
	 * Card radio last clicked. It stays null until the user picks one, which validateInputs treats
	 * as a missing payment card, and its tag string is parsed into cardType on submit.
	 */
	private RadioButton radioSelectedPaymentCard=null;
	private RadioButton radioGeneralCondition;
	/**
	 * Data gathered by the earlier steps. It is set once in onCreate and handed back or forward in
	 * each result intent.
	 */
	private Souscription souscription;

	private TextView textFullName;
	private TextView textBirthday;
	private TextView textDepartment;
	private TextView textEmail;
	private TextView textTelContact;
	private TextView textBillingFullAddress;
	private TextView textDeliverySameAddress;
	private TextView textDeliveryFullAddress;
	private TextView textKeepNumber;
	private TextView textActivateLine;
	private TextView textOffreName;
	private TextView textForfaitName;
	private TextView textSimLabel;
	private TextView textGeneralCondition;

	private Button btnEditCoordonees;
	private Button btnEditAdresseFacturation;
	private Button btnEditAdresseLivraison;
	private Button btnEditForfait;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recapitulatif_souscription);

		// Get tracker.
		Tracker t = ((MyApp) this.getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		if (t!=null){
			// Set screen name.
			t.setScreenName("RecapitulatifSouscription");
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		}

		// Every summary line below dereferences the subscription, so a missing extra ends the
		// screen here before any view is touched.
		this.souscription = (Souscription)this.getIntent().getSerializableExtra("souscription");
		if (this.souscription==null) {
			Toast.makeText(this, "Souscription Null", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The title also feeds the offer name shown in textOffreName and is passed on to the
		// payment screen.
		String title =  this.getIntent().getStringExtra("title");
		if (title!=null) {
			this.setTitle(title);
		}

		final RadioButton radioPaymentCardCB = (RadioButton) findViewById(R.id.radio_recapitulatif_souscription_bloc_payment_card_cb);
		final RadioButton radioPaymentCardVisa = (RadioButton) findViewById(R.id.radio_recapitulatif_souscription_bloc_payment_card_visa);
		final RadioButton radioPaymentCardMasterCard = (RadioButton) findViewById(R.id.radio_recapitulatif_souscription_bloc_payment_card_mastercard);
		final RadioButton radioPaymentCardAmex = (RadioButton) findViewById(R.id.radio_recapitulatif_souscription_bloc_payment_card_amex);
		this.radioGeneralCondition = (RadioButton) findViewById(R.id.radio_recapitulatif_souscription_bloc_general_condition);
		final Button btnSubmit = (Button) findViewById(R.id.btn_recapitulatif_souscription_submit);
		final Button btnPrevious = (Button) findViewById(R.id.btn_recapitulatif_souscription_previous);


		this.textFullName = (TextView) findViewById(R.id.text_recapitulatif_souscription_full_name);
		this.textBirthday = (TextView) findViewById(R.id.text_recapitulatif_souscription_birthday);
		this.textDepartment = (TextView) findViewById(R.id.text_recapitulatif_souscription_department);
		this.textEmail = (TextView) findViewById(R.id.text_recapitulatif_souscription_email);
		this.textTelContact = (TextView) findViewById(R.id.text_recapitulatif_souscription_tel_contact);
		this.textBillingFullAddress = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_billing_full_address);
		this.textDeliverySameAddress = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_delivery_same_address);
		this.textDeliveryFullAddress = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_delivery_full_address);
		this.textKeepNumber = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_forfait_keep_number);
		this.textActivateLine = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_forfait_activate_line);
		this.textOffreName = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_forfait_offre_name);
		this.textForfaitName = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_forfait__forfait_name);
		this.textSimLabel = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_forfait_sim_name);
		this.textGeneralCondition = (TextView) findViewById(R.id.text_recapitulatif_souscription_bloc_general_condition);


		this.btnEditCoordonees = (Button) findViewById(R.id.btn_recapitulatif_souscription_edit_coordonnees);
		this.btnEditAdresseFacturation = (Button) findViewById(R.id.btn_recapitulatif_souscription_edit_adresse_facturation);
		this.btnEditAdresseLivraison = (Button) findViewById(R.id.btn_recapitulatif_souscription_edit_adresse_livraison);
		this.btnEditForfait = (Button) findViewById(R.id.btn_recapitulatif_souscription_edit_forfait);

		// Lets the links inside the general-condition text respond to taps.
		this.textGeneralCondition.setMovementMethod(LinkMovementMethod.getInstance());

		//Visa=2, MasterCard=1, AMEX=3
		// Payement par CB
		radioPaymentCardCB.setTag("2");
		radioPaymentCardVisa.setTag("2");
		radioPaymentCardMasterCard.setTag("1");
		radioPaymentCardAmex.setTag("3");

		// All four card buttons share this activity's onClick, which keeps only one of them
		// checked.
		radioPaymentCardCB.setOnClickListener(this);
		radioPaymentCardVisa.setOnClickListener(this);
		radioPaymentCardMasterCard.setOnClickListener(this);
		radioPaymentCardAmex.setOnClickListener(this);


		this.textFullName.setText(this.souscription.getFullName());
		// Gender-agreed label: "Mr" gets the masculine form and any other civility gets the
		// feminine one.
		if (this.souscription.civilite.equalsIgnoreCase("Mr")) {
			this.textBirthday.setText("Né le : "+this.souscription.naissance_date );
		}
		else {
			this.textBirthday.setText("Née le : "+this.souscription.naissance_date );
		}
		this.textDepartment.setText("Département : "+this.souscription.naissance_dept_name);
		this.textEmail.setText(this.souscription.mail);
		this.textTelContact.setText("");
		this.textBillingFullAddress.setText(this.souscription.getFullBillingAddress());
		// A has_livraison of 0 means delivery goes to the billing address, so only the
		// same-address notice shows; any other value hides it and shows the separate delivery
		// address.
		if (this.souscription.has_livraison==0){
			this.textDeliverySameAddress.setVisibility(View.VISIBLE);
			this.textDeliveryFullAddress.setVisibility(View.GONE);
		}
		else {
			this.textDeliverySameAddress.setVisibility(View.GONE);
			this.textDeliveryFullAddress.setVisibility(View.VISIBLE);
			this.textDeliveryFullAddress.setText(this.souscription.getFullDeliveryAddress());
		}

		// The presence of a portability date drives the yes/no text for keeping the number.
		if (this.souscription.offreResponse.porta_date==null) {
			this.textKeepNumber.setText("Conservation du numéro : non");
		}
		else{
			this.textKeepNumber.setText("Conservation du numéro : oui");
		}
		// An activation delay of "0" is shown as immediate activation; any other value is shown as
		// not immediate.
		if (this.souscription.offreResponse.delai_activation.equalsIgnoreCase("0")) {
			this.textActivateLine.setText("Activation immédiate : oui");
		}
		else{
			this.textActivateLine.setText("Activation immédiate : non");
		}
		// The offer name is the activity title with the "Souscrire à " prefix removed; a title
		// without that prefix is shown whole.
		this.textOffreName.setText(this.getTitle().toString().replace("Souscrire à ", ""));
		// Only the two known offer types get a label; any other type leaves the line empty.
		if (this.souscription.offre.type_offre.equalsIgnoreCase("classique")) {
			this.textForfaitName.setText("Forfait classique : "+this.souscription.offre.label);
		}
		else if (this.souscription.offre.type_offre.equalsIgnoreCase("bloque")) {
			this.textForfaitName.setText("Forfait bloqué : "+this.souscription.offre.label);
		}
		else {
			this.textForfaitName.setText("");
		}
		// A missing SIM or SIM label blanks the line instead of failing.
		if (this.souscription.sim==null || this.souscription.sim.label==null) {
			this.textSimLabel.setText("");
		}
		else {
			this.textSimLabel.setText(this.souscription.sim.label);		
		}

		// The three edit buttons return to the caller with a view name so it can reopen that step;
		// see doOnBackPressed.
		this.btnEditCoordonees.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				RecapitulatifSouscriptionActivity.this.doOnBackPressed("Coordonees");	        	    
			}
		});
		this.btnEditAdresseFacturation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				RecapitulatifSouscriptionActivity.this.doOnBackPressed("Facturation");	        	    
			}
		});
		this.btnEditAdresseLivraison.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				RecapitulatifSouscriptionActivity.this.doOnBackPressed("Livraison");	        	    
			}
		});
		// Unlike the other edit buttons, this one returns RESULT_CANCELED without a view name,
		// which lets the caller tell it apart from the other exits.
		this.btnEditForfait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("souscription_saved", RecapitulatifSouscriptionActivity.this.souscription);
				setResult(RESULT_CANCELED,returnIntent);
				finish();	        	    
			}
		});


		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Get tracker.
				final Tracker t = ((MyApp) RecapitulatifSouscriptionActivity.this.getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
				t.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Click")
				.setLabel("RecapitulatifSouscription btn VALIDER")
				.build());


				// Without a token the order is not sent: the user goes to login and this screen is
				// closed.
				if (RecapitulatifSouscriptionActivity.this.souscription.token==null) {
					final Intent i = new Intent(RecapitulatifSouscriptionActivity.this,LoginActivity.class);
					startActivity(i);
					finish();
				}
				else {
					// validateInputs has ensured radioSelectedPaymentCard is non-null, so reading
					// its tag below does not hit a null button.
					if (RecapitulatifSouscriptionActivity.this.validateInputs()){
						Map<String, String> params = RecapitulatifSouscriptionActivity.this.souscription.getParams("test");
						Log.i("","params "+params);
						// The tags hold decimal strings set in onCreate, so Integer.valueOf turns
						// for example "3" into 3.
						RecapitulatifSouscriptionActivity.this.souscription.cardType=Integer.valueOf((String)RecapitulatifSouscriptionActivity.this.radioSelectedPaymentCard.getTag());
						// The answer arrives asynchronously in doOnPostExecuteWS; network failures
						// go to the parent's doOnErrorWS instead.
						RecapitulatifSouscriptionActivity.this.executeGetWS("CatalogueOffre", false, "https://www.operator.example/pws/OperatorCommon/Common/commande-offre", new TypeToken<PrixtelWSResponse<PrixtelCommandeOffre>>(){}.getType(),params);
					}
				}
			}
		});

		// Previous returns RESULT_OK without a "View" extra, the same result as the back button.
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("souscription_saved", RecapitulatifSouscriptionActivity.this.souscription);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});

	}

	@Override
	public void onBackPressed() {
		this.doOnBackPressed(null);
	}

	/**
	 * Shared exit for back and the edit buttons: the subscription travels back in
	 * "souscription_saved", and a non-null viewName is added as "View"; for example, the billing
	 * edit button yields View = "Facturation".
	 */
	private void doOnBackPressed(final String viewName){
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("souscription_saved", this.souscription);
		if (viewName!=null) {
			returnIntent.putExtra("View", viewName);
		}
		setResult(RESULT_OK,returnIntent);
		finish();
	}

	/**
	 * Both checks always run, so a user missing both gets two toasts; the result is true only when
	 * a card is chosen and the conditions radio is checked.
	 */
	private Boolean validateInputs() {
		Boolean noErrors = true; // On suppose qu'il n'y a pas d'erreur

		if(this.radioSelectedPaymentCard==null){
			Toast.makeText(this, this.getString(R.string.error_payment_card_is_required), Toast.LENGTH_SHORT).show();
			noErrors = false;
		}
		if(!this.radioGeneralCondition.isChecked()){
			Toast.makeText(this, this.getString(R.string.error_accept_general_condition_is_required), Toast.LENGTH_SHORT).show();
			noErrors = false;
		}

		return noErrors;
	}

	@Override
	public void onClick(final View v) {
		// Le "if" fera que le onCheck ne sera pas appelé
		// S'il n'y a pas de sélection
		if (this.radioSelectedPaymentCard!=null && this.radioSelectedPaymentCard!=v)
			this.radioSelectedPaymentCard.setChecked(false);

		// On enregistre le nouveau bouton sélectionné
		this.radioSelectedPaymentCard = (RadioButton)v;
	}

	@Override
	protected void doOnPostExecuteWS(final String tag, final PrixtelWSResponse<PrixtelCommandeOffre> result) {
		if (result.returnCode==0){
			if(result.data.ogone_ref_marchand!=null){
				Intent i = new Intent(this,PaiementSouscriptionActivity.class );
				this.souscription.ogone_reference_marchand = result.data.ogone_ref_marchand;
				i.putExtra("souscription", this.souscription);
				i.putExtra("title",this.getTitle());
				startActivity(i);
			}else if (result.data.returnErrorFields!=null){
				Toast.makeText(this, this.getString(R.string.error_ws_data_invalid) + " \n" +result.data.returnErrorFieldsToString(), Toast.LENGTH_LONG).show();
			}else {
				DisplayMessageUtilities.ShowWsErrorMessage(this);
			}
		}
		else if (result.data.retour!=null && (result.data.retour.equalsIgnoreCase("KO_sousc_en_cours") || result.data.retour.equalsIgnoreCase("KO_sousc_en_cours_2"))) {
			Toast.makeText(this, this.getString(R.string.souscription_en_cours), Toast.LENGTH_LONG).show();
			final Intent i = new Intent(this,ContainerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("email", this.souscription.mail);
			this.startActivity(i);
		}
		else if (result.returnErrorFields!=null){
			Toast.makeText(this, this.getString(R.string.error_ws_data_invalid) + " \n" +result.returnErrorFieldsToString(), Toast.LENGTH_LONG).show();
		}
		else{
			DisplayMessageUtilities.ShowWsErrorMessage(this);
		}
	}
}
