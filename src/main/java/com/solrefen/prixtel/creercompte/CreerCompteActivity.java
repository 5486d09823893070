/*
 * Collects the account-creation form, checks it locally, and sends it to the account-creation web
 * service through executeGetWS, inherited from SuperCreerCompte. A submit click runs
 * validateInputs, which also sets civilite. It then hashes the password with SHA-1 and builds the
 * parameter map, leaving out optional fields that are empty. The reply arrives in
 * doOnPostExecuteWS. On return code 0 it saves the authentication code and opens
 * ActivationCompteActivity; otherwise it shows an error. passwordSha1 is shared between the click
 * and the reply handler, so the reply relies on the click having set it.
 */
package com.solrefen.prixtel.creercompte;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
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
import com.solrefen.utilis.SecurityUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class CreerCompteActivity extends SuperCreerCompte {

	private RadioGroup radioGroupCivility;
	private String civilite;
	private EditText editTextLastName;
	private EditText editTextFirstName;
	private EditText editTextEmail;
	private EditText editTextPassword;
	private EditText editTextPasswordConfirmation;
	private EditText editTextPhone;
	private Button btnSubmit;
	/**
	 * The lookahead requires the whole text to be at least 6 characters, and the group requires at
	 * least one ASCII letter somewhere: "abc123" passes, while "12345678" and "abc1" fail.
	 */
	private String regexPassword = "^(?=(^.{6,}$))(.*[a-zA-Z].*)$";
	/**
	 * Exactly 10 digits beginning with 06 or 07: "0612345678" passes, while "0512345678" and
	 * "061234567" fail.
	 */
	private String regexMsisdn = "^0[67][0-9][0-9][0-9][0-9][0-9][0-9][0-9][0-9]$";

	private PrixtelWSResponse<PrixtelCreationCompte> prixtelWSResponse;
	/**
	 * Set on each valid submit and read back when the reply arrives, so the activation screen gets
	 * the same hash that was sent.
	 */
	private String passwordSha1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creer_compte);
		//GA
		Tracker t = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
		if (t != null) {

			t.setScreenName("CreationCompte");
			t.send(new HitBuilders.ScreenViewBuilder().build());

		}
		
		radioGroupCivility = (RadioGroup) findViewById(R.id.radio_creer_compte_civility);
		editTextLastName = (EditText) findViewById(R.id.edittext_creer_compte_last_name);
		editTextFirstName = (EditText) findViewById(R.id.edittext_creer_compte_first_name);
		editTextEmail = (EditText) findViewById(R.id.edittext_creer_compte_email);
		editTextPassword = (EditText) findViewById(R.id.edittext_creer_compte_password);
		editTextPasswordConfirmation = (EditText) findViewById(R.id.edittext_creer_compte_password_confirmation);
		editTextPhone = (EditText) findViewById(R.id.edittext_creer_compte_phone);	
		
		btnSubmit = (Button) findViewById(R.id.btn_creer_compte_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// validateInputs must run before the map is built, because it is what assigns
				// civilite.
				if(validateInputs()) {
					passwordSha1 = SecurityUtilities.sha1(editTextPassword.getText().toString());
				
					Map<String, String> params = new HashMap<String, String>();
		           
					// civilite is empty when neither of the first two radio positions is checked,
					// and the key is then left out.
					if(civilite.length() != 0)
		            {
						params.put("civilite", civilite);
		            }
					
					if(editTextLastName.getText().length() != 0) {
						params.put("nom", editTextLastName.getText().toString());
					}
					
					if(editTextFirstName.getText().length() != 0) {
						params.put("prenom", editTextFirstName.getText().toString());
					}
					
					// Email and password are always sent because validation makes them mandatory;
					// the password is sent only as its SHA-1 hash.
					params.put("mail", editTextEmail.getText().toString());
					params.put("motdepasse", passwordSha1);

					if(editTextPhone.getText().length() != 0) {
						params.put("msisdn", editTextPhone.getText().toString());
					}
					
					// The result comes back later through doOnPostExecuteWS, or through
					// doOnErrorWS on a network failure.
					executeGetWS(
							tagWS,
							false,
							CommonUtilities.WS_CREATION_COMPTE_URL,
							new TypeToken<PrixtelWSResponse<PrixtelCreationCompte>>(){}.getType(),
							params);
				}
			}
		});
	}

	/**
	 * Runs every check and returns false if any fails. Each failure sets an error on its field,
	 * but focus goes only to the first failing field, because noErrors is still true only for that
	 * one. Empty names are accepted and the phone is optional.
	 */
	private Boolean validateInputs() {
		Boolean noErrors = true;
		
		// Maps the checked button to its child position: position 0 gives "Mr", position 1 gives
		// "Mme", and any other result gives an empty civilite.
		int radioButtonID = radioGroupCivility.getCheckedRadioButtonId();
		View radioButton = radioGroupCivility.findViewById(radioButtonID);
		int idx = radioGroupCivility.indexOfChild(radioButton);
		
		if(idx==0){
			civilite = "Mr";
		}else if(idx==1){
			civilite = "Mme";
			
		}else{
			civilite = "";
		}
		
		if(editTextEmail.getText().length() == 0) {
			editTextEmail.setError(getString(R.string.error_email_is_required));
			if(noErrors) {
				editTextEmail.requestFocus();
			}
			noErrors = false;
		} else {
			// The format check runs only on a non-empty email, so the field shows at most one
			// error.
			if (!Patterns.EMAIL_ADDRESS.matcher(editTextEmail.getText()).matches()) {
				editTextEmail.setError(getString(R.string.error_email_is_invalid));
				if(noErrors) {
					editTextEmail.requestFocus();
				}
				noErrors = false;
			}
		}
		
		if(editTextPassword.getText().length() == 0) {
			editTextPassword.setError(getString(R.string.error_password_is_required));
			if(noErrors) {
				editTextPassword.requestFocus();
			}
			noErrors = false;
		}else{
			if(!Pattern.matches(regexPassword, editTextPassword.getText().toString())) {
				editTextPassword.setError(getString(R.string.error_password_is_invalid));
				if(noErrors) {
					editTextPassword.requestFocus();
				}
				noErrors = false;
			}
		}
				
		if(editTextPasswordConfirmation.getText().length() == 0) {
			editTextPasswordConfirmation.setError(getString(R.string.error_password_confirmation_is_required));
			if(noErrors) {
				editTextPasswordConfirmation.requestFocus();
			}
			noErrors = false;
		} else {
			// Compares the raw texts; hashing happens only later, in the click handler.
			if(!editTextPasswordConfirmation.getText().toString().equals(editTextPassword.getText().toString())) {
				editTextPasswordConfirmation.setError(getString(R.string.error_password_confirmation_is_invalid));
				if(noErrors) {
					editTextPasswordConfirmation.requestFocus();
				}
				noErrors = false;
			}
		}
		
		
		// A non-empty phone must match regexMsisdn; an empty one is skipped.
		if (editTextPhone.getText().length() != 0) {
			
			if(!Pattern.matches(regexMsisdn, editTextPhone.getText().toString())) {
				editTextPhone.setError(getString(R.string.error_phone_is_invalid));
				if(noErrors) {
					editTextPhone.requestFocus();
				}
				noErrors = false;
			}
		} 
		
		return noErrors;
	}

	@Override
	protected void doOnPostExecuteWS(String tag, 
			PrixtelWSResponse<PrixtelCreationCompte> result) {
		prixtelWSResponse = result;
		// Return code 0 means success, and data.cid and data.code_authentification are passed to
		// the activation screen.
		if(prixtelWSResponse.returnCode == 0) {
			Intent i = new Intent(this, ActivationCompteActivity.class);
			i.putExtra("cid", prixtelWSResponse.data.cid);
			i.putExtra("password", passwordSha1);
			i.putExtra("email", editTextEmail.getText().toString());
			if(editTextPhone.getText().length() > 0) {
				i.putExtra("phone", editTextPhone.getText().toString());
			}
			i.putExtra("code", prixtelWSResponse.data.code_authentification);
            // Saves the code under "CodeActivationDe" followed by the email, the same key
            // RenvoiCodeActivity writes, so a later resend for that address replaces it.
            CommonUtilities.saveData(this, "CodeActivationDe" + editTextEmail.getText().toString(), prixtelWSResponse.data.code_authentification);
			startActivity(i);
			// Closing this screen keeps it off the back stack, so leaving the activation screen
			// does not return to the form.
			finish();

		} else {
			// When retour is set, a duplicate email gets its own message and field error. When it
			// is not set, the field errors from returnErrorFields are listed if present; otherwise
			// a generic service error is shown.
			if(prixtelWSResponse.data.retour != null) {
				if(prixtelWSResponse.data.retour.equalsIgnoreCase("KO_mail_deja_existant")) {
					Toast.makeText(getBaseContext(), getString(R.string.error_ws_email_already_exists), Toast.LENGTH_LONG).show();
					editTextEmail.setError(getString(R.string.error_ws_email_already_exists));
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.error_ws_unknown), Toast.LENGTH_LONG).show();
				}
			} else {
				if(result.returnErrorFields != null) {
					Toast.makeText(this, getString(R.string.error_ws_data_invalid) + " \n" + result.returnErrorFieldsToString(), Toast.LENGTH_LONG).show();
				} else {
					DisplayMessageUtilities.ShowWsErrorMessage(this);
				}
			}
		}
	}
}
