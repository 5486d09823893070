/*
 * Requests a new account activation code for an existing cid, sent to an email, a phone number, or
 * both. onCreate reads cid, password, fromLogin and oldEmail from the launching intent. On a valid
 * submit it sends cid, the password value and any non-empty contact fields to the resend service.
 * If the reply carries an authentication code, the code is saved under a key built from an email
 * and ActivationCompteActivity is opened with the same values; otherwise an error is shown.
 */
package com.solrefen.prixtel.creercompte;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelCreationCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;

import java.util.HashMap;
import java.util.Map;

public class RenvoiCodeActivity extends SuperCreerCompte {

	private Button btnSubmit;
	private EditText editTextEmail;
	private EditText editTextPhone;
	private String cid;
	private String password;
	/**
	 * Only checked for null: when present, it changes the action bar title and is passed on to the
	 * activation screen.
	 */
	private String fromLogin;
	/**
	 * Stands in for the email only when the email field is left empty, both as an extra and in the
	 * saved-code key.
	 */
	private String oldEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renvoi_code);
		//GA
		Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		if (t != null) {

			t.setScreenName("RenvoiCodeActivation");
			t.send(new HitBuilders.ScreenViewBuilder().build());

		}
		fromLogin = getIntent().getStringExtra("fromLogin");
		oldEmail = getIntent().getStringExtra("oldEmail");
		cid = getIntent().getStringExtra("cid");
		// Sent to the service exactly as received; this screen does no hashing.
		password = getIntent().getStringExtra("password");
		if(fromLogin != null){
			getActionBar().setTitle("Renvoi du code");
		}
		editTextEmail = (EditText) findViewById(R.id.edittext_renvoi_code_email);
		editTextPhone = (EditText) findViewById(R.id.edittext_renvoi_code_phone);
		btnSubmit = (Button) findViewById(R.id.btn_renvoi_code_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(validateInputs()) {
					Map<String, String> params = new HashMap<String, String>();
		            // cid is always sent, while mail and msisdn are sent only when filled in.
		            params.put("cid", cid);
					if(editTextEmail.getText().length() > 0) {
						params.put("mail", editTextEmail.getText().toString());
					}

					if(editTextPhone.getText().length() > 0) {
						params.put("msisdn", editTextPhone.getText().toString());
					}
					params.put("motdepasse", password);

					executeGetWS(
							tagWS,
							false,
							CommonUtilities.WS_ENVOI_ACTIVATION_COMPTE_URL,
							new TypeToken<PrixtelWSResponse<PrixtelCreationCompte>>(){}.getType(),
							params);
				}
			}
		});
	}

	/**
	 * At least one of the two fields is required; when both are empty, both get the error. A
	 * non-empty email must also match the email pattern. The phone has no format check here,
	 * unlike the creation form.
	 */
	private Boolean validateInputs() {
		Boolean noErrors = true;
		
		if(editTextEmail.getText().length() == 0 && editTextPhone.getText().length() == 0) {
			editTextEmail.setError(getString(R.string.error_email_or_phone_are_required));
			editTextPhone.setError(getString(R.string.error_email_or_phone_are_required));
			editTextEmail.requestFocus();
			noErrors = false;
		} 
		
		if(editTextEmail.getText().length() > 0) {
			if (!Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText()).matches()) {
				editTextEmail.setError(getString(R.string.error_email_is_invalid));
				editTextEmail.requestFocus();
				noErrors = false;
			}
		} 
		
		return noErrors;
	}
	
	@Override
	protected void doOnPostExecuteWS(String tag,
			PrixtelWSResponse<PrixtelCreationCompte> result) {
		//If response data has an authentication code, the code was sent.
		if(result.data.code_authentification != null) {
			// The activation screen gets the cid and password from this screen's intent, not from
			// the reply.
			Intent i = new Intent(this, ActivationCompteActivity.class);
			i.putExtra("cid", cid);
			i.putExtra("password", password);
			if(editTextEmail.getText().length() > 0) {
				i.putExtra("email", editTextEmail.getText().toString());
	             // Uses the same "CodeActivationDe" plus email key as CreerCompteActivity, here
	             // with the newly typed address.
	             CommonUtilities.saveData(this, "CodeActivationDe" + editTextEmail.getText().toString(), result.data.code_authentification);
			} else {
				i.putExtra("oldEmail", oldEmail);
	             CommonUtilities.saveData(this, "CodeActivationDe" + oldEmail, result.data.code_authentification);

			}
			if(editTextPhone.getText().length() > 0) {
				i.putExtra("phone", editTextPhone.getText().toString());
			}
			if(fromLogin != null){
				i.putExtra("fromLogin", fromLogin);
			}
			i.putExtra("code", result.data.code_authentification);
			startActivity(i);
			finish();
		} else {
			// Unlike CreerCompteActivity, returnErrorFields is read only when retour is set and is
			// not the duplicate-email value.
			if(result.data.retour != null) {
				if(result.data.retour.equalsIgnoreCase("KO_mail_deja_existant")) {
					Toast.makeText(getBaseContext(), getString(R.string.error_ws_email_already_exists), Toast.LENGTH_SHORT).show();
					editTextEmail.setError(getString(R.string.error_ws_email_already_exists));
				} 
				else {
					if(result.returnErrorFields != null) {
						Toast.makeText(this, getString(R.string.error_ws_data_invalid) + " \n" + result.returnErrorFieldsToString(), Toast.LENGTH_LONG).show();
					} else {
						DisplayMessageUtilities.ShowWsErrorMessage(this);
					}
				}
			} else {
				DisplayMessageUtilities.ShowWsErrorMessage(this);
			}
		}
		
	}

}
