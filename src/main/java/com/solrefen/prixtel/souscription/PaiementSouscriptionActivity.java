/*
 * Collects card details for a subscription payment, typed in or scanned with card.io, and checks
 * them in validateInputs. It hands them to OgonePaymentActivity, then sends the payment server's
 * answer to the order web service and opens a confirmation screen or an error dialog. The
 * subscription comes from the launching intent and cid comes from CommonUtilities.getData. The
 * request map built from the payment answer is kept in params, so each retry resends the same
 * payload. The flow runs from the Pay click to onActivityResult to executeGetWS, then to
 * doOnPostExecuteWS or doOnErrorWS, which retries until MAX_RETRY and then shows a dialog with its
 * own retry button.
 */
package com.solrefen.prixtel.souscription;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelCommandeOffre;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.model.Souscription;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.utilis.CardOP;
import com.solrefen.utilis.OgonePaymentActivity;
import com.op.android.net.OPServerResponse;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Its type argument matches the PrixtelWSResponse<PrixtelCommandeOffre> received in
 * doOnPostExecuteWS.
 */
public class PaiementSouscriptionActivity extends SuperSouscription<PrixtelCommandeOffre>{

	private EditText textCardNumber;

	/**
	 * Request codes let onActivityResult tell a card.io scan result from a payment result.
	 */
	private int MY_SCAN_REQUEST_CODE = 100;
	private int MY_PAIEMENT_REQUEST_CODE = 50;
	private EditText textCardExpirationMonth;
	private EditText textCardExpirationYear;
	/**
	 * Requires a four-digit year starting with 20: "2027" matches, while "27" and "1999" fail. The
	 * Pay handler relies on this when it keeps only the last two digits.
	 */
	private String regexYear = "^(20)\\d{2}$"; 
	private CheckBox radioAuthorize;
	private EditText textCardSecurityNumber;
	private EditText textCardFullName;
	private Souscription souscription;
	private String cid;
	/**
	 * Set to 0 in onCreate and to 1 when the first order call is sent, then raised by one for each
	 * retry.
	 */
	private int numberOfRetry;
	/**
	 * Filled once when the payment result arrives and resent unchanged by every retry.
	 */
	private Map<String, String> params;
	/**
	 * The first call runs at count 1, and failures at counts 1, 2 and 3 each retry. The failure at
	 * count 4 shows the technical dialog, so up to four calls happen before the user is asked.
	 */
	private final int MAX_RETRY = 4;
	/**
	 * Payment reference from the server answer, shown in both error dialogs so the user can finish
	 * the order on the web.
	 */
	private String payId;


	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paiement_souscription); 
		Tracker t = ((MyApp) getApplication()).getTracker(
		    MyApp.TrackerName.APP_TRACKER);
		if (t != null) {
			t.setScreenName("PaiementSouscription");
			t.send(new HitBuilders.ScreenViewBuilder().build()); 
		}
		souscription = (Souscription) getIntent().getSerializableExtra("souscription");
		// A missing subscription closes the activity and returns at once, because every later step
		// reads its fields.
		if (souscription==null){	
			Toast.makeText(this,"Souscription Null",Toast.LENGTH_SHORT).show();
			finish();
			return;
		}else{
			// These branches call finish without returning, so the rest of onCreate still runs
			// before the activity closes.
			if (souscription.ogone_reference_marchand==null){	
				Toast.makeText(this,"ogone_reference_marchand Null",Toast.LENGTH_SHORT).show();
				finish();
			}else if (souscription.cardType==0){
				Toast.makeText(this,"cardType Null",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		String title = getIntent().getStringExtra("title");
		if (title!=null){
			setTitle(title);
		}
		numberOfRetry = 0;
		ImageButton btnScan = (ImageButton)findViewById(R.id.btn_paiement_souscription_scan);

		textCardNumber = (EditText)findViewById(R.id.editText_paiement_souscription_card_number);
		textCardExpirationMonth = (EditText)findViewById(R.id.editText_paiement_souscription_card_expiration_month);
		textCardExpirationYear = (EditText)findViewById(R.id.editText_paiement_souscription_card_expiration_year);
		textCardSecurityNumber = (EditText)findViewById(R.id.editText_paiement_souscription_card_security_number);
		textCardFullName = (EditText)findViewById(R.id.editText_paiement_souscription_card_full_name);

		LinearLayout layoutBlocAuthorize = (LinearLayout)findViewById(R.id.layout_paiement_souscription_bloc_authorize);
		radioAuthorize = (CheckBox)findViewById(R.id.radio_paiement_souscription_bloc_authorize);

		Button btnPrevious = (Button)findViewById(R.id.btn_paiement_souscription_previous);
		Button btnPay = (Button)findViewById(R.id.btn_paiement_souscription_pay);

		// The authorisation checkbox is shown only when the subscription carries an IBAN; the Pay
		// handler reads it only in that case.
		if (souscription.iban!=null){
			layoutBlocAuthorize.setVisibility(View.VISIBLE);
		}else{
			layoutBlocAuthorize.setVisibility(View.GONE);
		}
		
		btnScan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onScanPress(v);

			}
		});

		btnPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
		// Read once here; it gates the Pay button and is sent as the card alias.
		cid = CommonUtilities.getData(this,"cid");

		btnPay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// With no cid the payment screen is never started and a session-invalid message is
				// shown instead.
				if(cid!=null){
					// validateInputs also zero-pads a one-digit month, so it must run before the
					// expiry string is built below.
					if(validateInputs()){
						Tracker t = ((MyApp) getApplication()).getTracker(
						    MyApp.TrackerName.APP_TRACKER);
						t.send(new HitBuilders.EventBuilder()
				      .setCategory("Button")
				      .setAction("Click")
				      .setLabel("Payer")
				      .build());
						Intent i = new Intent(PaiementSouscriptionActivity.this, OgonePaymentActivity.class);
						CardOP mCardOP = new CardOP();
						mCardOP.mCardHolder = textCardFullName.getText().toString();
						mCardOP.mCardNumber = textCardNumber.getText().toString();
						// Builds MMYY from the fields: month "03" and year "2027" give "0327".
						mCardOP.mExpiryDate = textCardExpirationMonth.getText().toString()+textCardExpirationYear.getText().toString().substring(2);
						mCardOP.mCVC = textCardSecurityNumber.getText().toString();
						mCardOP.orderId =  souscription.ogone_reference_marchand;
						mCardOP.amount = souscription.ogone_amount;
						mCardOP.mCardType = souscription.cardType;
						mCardOP.alias = cid;
						// Without an IBAN the alias is always saved. With one it is saved only
						// when the user ticks the authorisation box.
						if (souscription.iban==null){
							mCardOP.newPaymentWithSaveAlias=true;
						}else if (radioAuthorize!=null && radioAuthorize.isChecked()==true){
							mCardOP.newPaymentWithSaveAlias=true;
						}else{
							mCardOP.newPaymentWithSaveAlias=false;
						}
						i.putExtra("CardOP", mCardOP);
						// The outcome arrives in onActivityResult under MY_PAIEMENT_REQUEST_CODE.
						startActivityForResult(i, MY_PAIEMENT_REQUEST_CODE);
					}
				}else{
					DisplayMessageUtilities.ShowInvalideSessionMessage(PaiementSouscriptionActivity.this);
				}

			}
		});
	}

	/**
	 * Checks fields in screen order and sets or clears each error. The noErrors flag stops later
	 * fields from stealing focus, so focus stays on the first invalid field. Returns true only if
	 * every check passes.
	 */
	private Boolean validateInputs() { 
		Boolean noErrors= true;
		if(textCardNumber.getText().length()==0){
			textCardNumber.setError(getString(R.string.error_card_number_is_required));
			noErrors=false;
			textCardNumber.requestFocus();
		}else{
			textCardNumber.setError(null);
		}

		if(textCardExpirationMonth.getText().length()==0){
			textCardExpirationMonth.setError(getString(R.string.error_card_month_is_required));
			if (noErrors)
				textCardExpirationMonth.requestFocus();
			noErrors=false;
		}else if(!(Integer.valueOf(textCardExpirationMonth.getText().toString())>=1 && Integer.valueOf(textCardExpirationMonth.getText().toString())<=12))
		{
			textCardExpirationMonth.setError(getString(R.string.error_card_month_is_invalid));
			if (noErrors)
				textCardExpirationMonth.requestFocus();
			noErrors=false;
		}
		else if(textCardExpirationMonth.getText().length()==1)
		{
			textCardExpirationMonth.setText("0"+textCardExpirationMonth.getText().toString());
		}
		else {
			textCardExpirationMonth.setError(null);
		}

		if(textCardExpirationYear.getText().length()==0){
			textCardExpirationYear.setError(getString(R.string.error_card_year_is_required));
			if (noErrors)
				textCardExpirationYear.requestFocus();
			noErrors=false;
		}else if(!Pattern.matches(regexYear,textCardExpirationYear.getText().toString())){
			textCardExpirationYear.setError(getString(R.string.error_card_year_is_invalid));
			if (noErrors)
				textCardExpirationYear.requestFocus();
			noErrors=false;
		}else{
			textCardExpirationYear.setError(null);
		}

		// The security code is only checked for presence, not for length.
		if(textCardSecurityNumber.getText().length()==0){
			textCardSecurityNumber.setError(getString(R.string.error_card_code_is_required));
			if (noErrors)
				textCardSecurityNumber.requestFocus();
			noErrors=false;
		}else{
			textCardSecurityNumber.setError(null);
		}

		if(textCardFullName.getText().length()==0){
			textCardFullName.setError(getString(R.string.error_card_holder_is_required));
			if (noErrors)
				textCardFullName.requestFocus();
			noErrors=false;
		}else{
			textCardFullName.setError(null);
		}
		return noErrors;
	}

	/**
	 * Opens the card.io scanner, which requires an expiry but not a CVV or postal code. The result
	 * comes back under MY_SCAN_REQUEST_CODE.
	 */
	public void onScanPress(View v){
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		// customize these values to suit your needs.
		scanIntent.putExtra("io.card.payment.requireExpiry", true); 
		scanIntent.putExtra("io.card.payment.requireCVV", false);
		scanIntent.putExtra("io.card.payment.requirePostalCode", false);
		scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

		// These card.io flags skip its confirmation screen and its manual-entry fallback.
		scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
		scanIntent.putExtra("io.card.payment.suppressManual", true);
		scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	/**
	 * Handles two kinds of result: a payment result, which triggers the order call, and a scan
	 * result, which fills the form fields.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String resultDisplayStr;
		if (requestCode == MY_PAIEMENT_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// An error flag only shows a toast. If a server answer is also present, the order
				// call below still runs.
				if (data!=null && data.hasExtra("OPErrorAction"))
					Toast.makeText(this, getString(R.string.error_ogone_data_is_invalid),Toast.LENGTH_SHORT).show();
				if (data!=null && data.hasExtra("OPServerResponse")){
					OPServerResponse opServerResponse = data.getParcelableExtra("OPServerResponse");
					Log.i("", "opServerResponse : "+opServerResponse.toString());
					// Starts from the subscription's own parameters for "run" and adds the payment
					// fields. ED, CARDNO, CN and ALIAS are added only when non-empty.
					params = souscription.getParams("run");
					params.put("ogone_reference_marchand", souscription.ogone_reference_marchand);
					params.put("BRAND", String.valueOf(opServerResponse.getBrand()));
					params.put("STATUS", String.valueOf(opServerResponse.getStatusId()));
					params.put("AMOUNT", opServerResponse.getAmount());
					params.put("CURRENCY", opServerResponse.getCurrency());
					params.put("HTML_ANSWER", opServerResponse.getHtmlAnswer());
					params.put("NCERROR", String.valueOf(opServerResponse.getNcErrorCardNo()));
					params.put("ORDERID", opServerResponse.getOrderId());
					params.put("ACCEPTANCE", opServerResponse.getAcceptance());
					params.put("PM", opServerResponse.getPm());
					payId = opServerResponse.getPayId();
					params.put("PAYID", payId);
					params.put("NCSTATUS", String.valueOf(opServerResponse.getNcStatusId()));
					if (opServerResponse.getExpireDate()!= null && opServerResponse.getExpireDate().length()>0){
						params.put("ED", opServerResponse.getExpireDate());
					}
					if (opServerResponse.getMaskedCard()!=null && opServerResponse.getMaskedCard().length()>0){
						params.put("CARDNO", opServerResponse.getMaskedCard());
					}
					if (opServerResponse.getCardHolder()!=null && opServerResponse.getCardHolder().length()>0){
						params.put("CN", opServerResponse.getCardHolder());
					}
					if (opServerResponse.getAlias()!= null && opServerResponse.getAlias().length()>0){
						params.put("ALIAS", opServerResponse.getAlias());
					}
					// Marks this as the first call, so doOnErrorWS counts retries from here.
					numberOfRetry = 1;
					executeGetWS("CatalogueOffre",false,"https://www.telecom.example/pws/PxlCommon/Common/commande-offre",new TypeToken<PrixtelWSResponse<PrixtelCommandeOffre>>(){}.getType(),params);
				}
			}
			else if(resultCode == RESULT_CANCELED)
				Toast.makeText(this, getString(R.string.error_payment_cancled_by_user),Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this,"Error", Toast.LENGTH_SHORT).show();	
		}
		else if (requestCode == MY_SCAN_REQUEST_CODE){
			// Only fills the form. Nothing is sent until the user presses Pay.
			if (data != null && data.hasExtra("io.card.payment.scanResult")) {
				CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
				textCardNumber.setText(scanResult.getFormattedCardNumber());
				// Never log a raw card number. Avoid displaying it, but if necessary use getFormattedCardNumber()
				resultDisplayStr = "Card Number: " + scanResult.getFormattedCardNumber() + "\n";
				if (scanResult.isExpiryValid()) {
					// The scanned month is not padded here. validateInputs pads it on Pay, so 5
					// becomes "05".
					textCardExpirationMonth.setText(String.valueOf(scanResult.expiryMonth));
					textCardExpirationYear.setText(String.valueOf(scanResult.expiryYear));
					resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
				}

				if (scanResult.cvv != null) {
					textCardSecurityNumber.setText(scanResult.cvv);
					// Never log or display a CVV
					resultDisplayStr += "CVV has " + scanResult.cvv.length() + " digits.\n";
				}

				if (scanResult.postalCode != null) {
					resultDisplayStr += "Postal Code: " + scanResult.postalCode + "\n";
				}
			}
		}
	}

	/**
	 * A returnCode of 0 opens the confirmation screen with the subscription and the current title.
	 * Any other code shows the functional dialog, whether or not error fields are returned.
	 */
	@Override
	protected void doOnPostExecuteWS(String tag,
			PrixtelWSResponse<PrixtelCommandeOffre> result) { 
		if(result.returnCode==0){
			//SUCCES
			Intent i = new Intent(PaiementSouscriptionActivity.this, ConfirmationSouscriptionActivity.class);
			i.putExtra("souscription", souscription);
			i.putExtra("title", getTitle());
			startActivity(i);
		}else if (result.returnErrorFields!= null){ 

			showErrorFonctionnelDialog();

		}else{
			//ERROR FONCTIONNEL

			showErrorFonctionnelDialog();
		}
	}

	/**
	 * Each failure below MAX_RETRY resends params straight away. Once the count reaches MAX_RETRY,
	 * the user chooses between retrying and quitting.
	 */
	@Override
	protected void doOnErrorWS(VolleyError error) {
		Log.i("","error "+error);
		if (numberOfRetry>=MAX_RETRY){
			showErrorTechniqueDialog();
		}else{
			// The toast appears only for timeouts and lost connections, but the retry happens for
			// every error type.
			if (error instanceof TimeoutError || 
					error instanceof NoConnectionError){
				Toast.makeText(getBaseContext(),getResources().getString(R.string.no_internet_text), Toast.LENGTH_SHORT).show();
			}
			numberOfRetry++;
			executeGetWS("CatalogueOffre",false,"https://www.telecom.example/pws/PxlCommon/Common/commande-offre",new TypeToken<PrixtelWSResponse<PrixtelCommandeOffre>>(){}.getType(),params);
		}
	}

	/**
	 * Tells the user the payment went through and gives payId for finishing the order on the web.
	 * Its only button leads back to ContainerActivity.
	 */
	private void showErrorFonctionnelDialog(){ 
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Telecom"); 
		alertDialog.setMessage(Html.fromHtml("Votre paiement a été effectué avec succès.<br><br>IMPORTANT : Afin de finaliser votre commande, veuillez vous rendre sur votre Espace Client Web. Depuis la rubrique \"Mes informations\", cliquez sur le bouton \"Finalisation commande\" et saisissez la référence de paiement <b>"+payId+"."));
		alertDialog.setIcon(R.drawable.ic_action_warning);
		alertDialog.setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(PaiementSouscriptionActivity.this, ContainerActivity.class);
				// CLEAR_TOP closes activities stacked above an existing ContainerActivity, so the
				// subscription screens are left behind.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("email",souscription.mail);
				startActivity(i); 
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Shown once automatic retries are used up, and offers a manual retry or a way out.
	 */
	private void showErrorTechniqueDialog(){ 
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Telecom");
		alertDialog.setMessage(Html.fromHtml("Votre paiement a été effectué avec succès. Cependant une erreur de connexion nous empêche de récupérer vos informations pour finaliser votre commande. Merci de réessayer ultérieurement.<br><br>IMPORTANT : En cas d'échecs répétés, afin de finaliser votre commande, veuillez vous rendre sur votre Espace Client Web. Depuis la rubrique \"Mes informations\", cliquez sur le bouton \"Finalisation commande\" et saisissez la référence de paiement <b>"+payId+"."));
		alertDialog.setIcon(R.drawable.ic_action_warning);
		alertDialog.setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The count is already at or above MAX_RETRY here, so a failed manual retry brings
				// this dialog back at once instead of retrying automatically.
				numberOfRetry++;
				executeGetWS("CatalogueOffre",false,"https://www.telecom.example/pws/PxlCommon/Common/commande-offre",new TypeToken<PrixtelWSResponse<PrixtelCommandeOffre>>(){}.getType(),params); 
			}
		});
		alertDialog.setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Quitting passes the subscriber's mail to ContainerActivity, as the functional
				// dialog does.
				Intent i = new Intent(PaiementSouscriptionActivity.this, ContainerActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("email",souscription.mail);
				startActivity(i);
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
