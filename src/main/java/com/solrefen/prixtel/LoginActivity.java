/*
 * Drives the sign-in screen: it checks the email and password fields, sends the mail and a SHA-1
 * of the password to the account-info web service, and on success stores the account data in
 * preferences before opening ContainerActivity. doOnPostExecuteWS branches on the reply. A token
 * starts a background task that registers the device for push messages, a retour code either
 * reports a bad login or forwards to account activation, and anything else shows a generic error.
 * Saved EMAIL, PASSWORD, RemberMe and AutoConnect values let setDefaultData refill the form, and
 * AutoConnect makes onCreate submit at once.
 */
package com.solrefen.prixtel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.creercompte.ActivationCompteActivity;
import com.solrefen.prixtel.creercompte.CreerCompteActivity;
import com.solrefen.prixtel.model.Ligne;
import com.solrefen.prixtel.model.PrixtelInfoCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.GcmActivity;
import com.solrefen.utilis.SecurityUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bound to the account-info payload, so the doOnPostExecuteWS callback receives a reply already
 * parsed through the TypeToken that onSubmit passes to executeGetWS.
 */
public class LoginActivity extends GcmActivity<PrixtelInfoCompte> {

	private EditText editTextEmail;
	private EditText editTextPassword;
	/**
	 * Acts as a checkbox whose state lives in its view tag: "pressed" means checked, while
	 * "nonpressed" or a null tag means unchecked. saveEmailAndPassword and the analytics push both
	 * read that tag.
	 */
	private ImageButton btnRemberMe;
	private Button btnSubmit;
	private Button btnForgetPassword;

	/**
	 * Holds the latest reply handed to doOnPostExecuteWS, which reads every branch from it.
	 */
	private PrixtelWSResponse<PrixtelInfoCompte> prixtelWSResponse;
	/**
	 * Request code for ContainerActivity; onActivityResult matches it to hide the loading view
	 * when that screen returns.
	 */
	private int MY_HOME_SCREEN_CODE = 750;

	/**
	 * Tag of the login call; doOnPostExecuteWS acts only on replies carrying this tag, compared
	 * case-insensitively.
	 */
	private String tagWS = "TagWS";
	/**
	 * Tag passed to executeAsyncTask for the push-registration work in doInBackgroundAsyncTask.
	 */
	private String tagAsyncTask = "TagAsyncTask";

	@Override
	protected void doOnFinishAll() {
	}

	@Override
	protected void doOnErrorWS(VolleyError error) {
		Log.i("", "error " + error);

		// Timeouts and missing connectivity get a short no-internet toast; any other Volley error
		// shows the generic web-service message.
		if (error instanceof TimeoutError || error instanceof NoConnectionError) {
			Toast.makeText(getBaseContext(),
					getResources().getString(R.string.no_internet_text),
					Toast.LENGTH_SHORT).show();
		} else {
			DisplayMessageUtilities.ShowWsErrorMessage(this);
		}
	}

	@Override
	protected void doOnPostExecuteWS(String tag,
			PrixtelWSResponse<PrixtelInfoCompte> response) {

		Log.i("", "doOnPostExecuteWS");
		prixtelWSResponse = response;

		if (tag.equalsIgnoreCase(tagWS)) {

			// A non-null token means the credentials were accepted. The loading view shown here
			// stays until onActivityResult hides it when ContainerActivity returns.
			if (prixtelWSResponse.data.token != null) {
				showLoadingView();
				CommonUtilities.saveData(this, "token",
						prixtelWSResponse.data.token);
				CommonUtilities.saveData(this, "civilite",
						prixtelWSResponse.data.civ);
				CommonUtilities.saveData(this, "prenom",
						prixtelWSResponse.data.pre);
				CommonUtilities.saveData(this, "nom",
						 prixtelWSResponse.data.nom);

				/* save tels */
				if (prixtelWSResponse.data.lignes != null && prixtelWSResponse.data.lignes.size() > 0) {
					// With at least one line, the phone list goes under "tels" and each line's
					// offer goes under "forfaitLabelTel" plus its number. For example, tel T with
					// offer O is saved under forfaitLabelTelT, the key MesConsosFragment reads for
					// its label.
					CommonUtilities.saveListData(this, "tels",
							prixtelWSResponse.data.getListTels(this));

					List<Ligne> lignes = prixtelWSResponse.data.lignes;
					if (lignes != null && lignes.size() > 0) {
						for (int i = 0; i < lignes.size(); i++) {
							CommonUtilities
									.saveData(this, "forfaitLabelTel"
											+ lignes.get(i).tel,
											lignes.get(i).offre);
						}

					}
				} else {
					// With no lines, both "tels" and "tel" are overwritten with null so the values
					// of a previous account are not kept.
					CommonUtilities.saveData(this, "tels", null);
					CommonUtilities.saveData(this, "tel", null);
				}

				/* save cid */
				CommonUtilities.saveData(this, "cid", prixtelWSResponse.data.cid);
				// Must come after the cid save above, because doInBackgroundAsyncTask reads cid
				// back from preferences to send it with the registration id.
				executeAsyncTask(tagAsyncTask);
				
				/*Save mail*/
				CommonUtilities.saveData(this, "mail",  editTextEmail.getText().toString());
				
				/*Save has souscription*/
				String sous_info = prixtelWSResponse.data.sousc_info;
				// Only the two pending-subscription codes are kept, under a key built from the
				// cid; for example, cid 42 gives ClientCid42HasSouscription. Any other value,
				// including null, stores null under that key.
				if(sous_info != null && (sous_info.equalsIgnoreCase("KO_sousc_en_cours") || sous_info.equalsIgnoreCase("KO_sousc_en_cours_2"))){
					CommonUtilities.saveData(this, "ClientCid"+prixtelWSResponse.data.cid+"HasSouscription", sous_info);
				}else{
					CommonUtilities.saveData(this, "ClientCid"+prixtelWSResponse.data.cid+"HasSouscription", null);	
				}
				
				// Gets the raw field values; when remember-me is unchecked this call also empties
				// the password field, so nothing after it reads the password.
				saveEmailAndPassword(editTextEmail.getText().toString(),
						editTextPassword.getText().toString());
				/*Auto connect*/
				CommonUtilities.saveData(this, "AutoConnect", "yes");

				// Started for a result so that onActivityResult can remove the loading view once
				// the home screen returns.
				Intent intent = new Intent(this, ContainerActivity.class);
				startActivityForResult(intent, MY_HOME_SCREEN_CODE);

				DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("event", "btnLoginValider");
				options.put("screenName", "Login");
				options.put("loginStatus", "non");
				
				// The remember-me tag decides featureType: "pressed" gives "oui", anything else
				// gives "non".
				String tagBtnRemberMe = (String)btnRemberMe.getTag();
				if(tagBtnRemberMe != null && tagBtnRemberMe.equalsIgnoreCase("pressed")){
					options.put("featureType", "oui");
				}else{
					options.put("featureType", "non");
				}
				
				// userID and mobileNumber are read back from preferences, so cid here is the value
				// saved a few steps above.
				options.put("userID", CommonUtilities.getData(this, "cid"));
				options.put("mobileNumber", CommonUtilities.getData(this, "tel"));
				
				dataLayer.push(options);

			} else if (prixtelWSResponse.data.retour != null) {
				// A retour code means no token was issued, so the loading view is hidden before
				// the user is told why.
				hideLoadingView();
				String retour = prixtelWSResponse.data.retour;

				if (retour.equalsIgnoreCase("KO_compte_inexistant")) {
					Toast.makeText(getBaseContext(), getString(R.string.error_email_or_password_is_invalid), Toast.LENGTH_SHORT).show();
				} else if (retour.equalsIgnoreCase("KO_compte_non_actif")) {
					// Inactive account: ActivationCompteActivity gets the cid, the SHA-1 of the
					// password and the email, and this screen is finished behind it.
					Intent intent = new Intent(this,
							ActivationCompteActivity.class);
					intent.putExtra("fromLogin", editTextPassword.getText()
							.toString());
					intent.putExtra("cid", prixtelWSResponse.data.cid);
					intent.putExtra(
							"password",
							SecurityUtilities.sha1(editTextPassword
									.getText().toString()));
					intent.putExtra("email", editTextEmail.getText().toString());
					startActivity(intent);
					Toast.makeText(getBaseContext(),
							getString(R.string.error_inactive_account),
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Any other retour code is only logged and answered with the generic error.
					Log.i("LoginActivity",
							"Response is " + prixtelWSResponse.data.retour);
					DisplayMessageUtilities.ShowWsErrorMessage(this);
				}

			} else {
				// Neither token nor retour: the reply's returnLabel is logged and the generic
				// error shown.
				Log.i("LoginActivity",
						"Response is " + prixtelWSResponse.returnLabel);
				hideLoadingView();
				DisplayMessageUtilities.ShowWsErrorMessage(this);
			}
		}
	}

	/**
	 * Registers for push only when Play Services are present. It loads the stored registration id,
	 * calls register() when that id is empty, and sends the id to the backend with the saved cid
	 * and the saved tel, or DEFAULT_PHONE_NUMBER when no tel is saved. The result is always null.
	 */
	@Override
	protected Object doInBackgroundAsyncTask() {
		Log.i("", "doInBackgroundAsyncTask");
		CommonUtilities.hideKeyboard(this);

		/* Registration google */
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);

			if (regid.isEmpty()) {
				register();
			}
			// regid is tested again after register(), so an empty id is never sent to the backend.
			if (!regid.isEmpty()) {
				String telephone = CommonUtilities.getData(this, "tel", CommonUtilities.DEFAULT_PHONE_NUMBER);
				String cid = CommonUtilities.getData(this, "cid");
				sendRegistrationIdToBackend(this, cid, regid, "android", telephone);
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}

		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "On Start .....");
		// Pushes an openScreen event every time the screen becomes visible, with cid and tel read
		// from preferences.
		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("event", "openScreen");
		options.put("screenName", "Login");
		options.put("loginStatus", "non");
		
		options.put("userID", CommonUtilities.getData(this, "cid"));
		options.put("mobileNumber", CommonUtilities.getData(this, "tel"));
		
		dataLayer.push(options);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// context feeds getRegistrationId in doInBackgroundAsyncTask, so it must be set before any
		// submit, including the automatic ones at the end of onCreate.
		context = getApplicationContext();
		init(this, (ViewGroup) getWindow().getDecorView().getRootView(), true);

		editTextEmail = (EditText) findViewById(R.id.editText_login_email);
		editTextPassword = (EditText) findViewById(R.id.editText_login_password);
		btnRemberMe = (ImageButton) findViewById(R.id.btn_login_remember_me);
		btnSubmit = (Button) findViewById(R.id.btn_login_submit);
		btnForgetPassword = (Button) findViewById(R.id.btn_login_forget_password);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});

		btnRemberMe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tag that has never been set counts as unchecked, so the first tap checks the
				// box; later taps flip between "pressed" and "nonpressed" and swap the check
				// image.
				if (btnRemberMe.getTag() != null) {

					if (((String) btnRemberMe.getTag())
							.equalsIgnoreCase("pressed")) {
						btnRemberMe.setImageResource(android.R.color.transparent);
						btnRemberMe.setTag("nonpressed");

					} else {
						btnRemberMe.setImageResource(R.drawable.picto_check);
						btnRemberMe.setTag("pressed");
					}

				} else {
					btnRemberMe.setImageResource(R.drawable.picto_check);
					btnRemberMe.setTag("pressed");
				}
			}
		});

		btnForgetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Logs the help-link event first, then opens the assistance page in a browser.
				DataLayer dataLayer = TagManager.getInstance(LoginActivity.this).getDataLayer();
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("event", "lienLoginProbleme");
				options.put("screenName", "Login");
				options.put("loginStatus", "non");
				options.put("userID", CommonUtilities.getData(LoginActivity.this, "cid"));
				options.put("mobileNumber", CommonUtilities.getData(LoginActivity.this, "tel"));
				dataLayer.push(options);
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://assistance.operator.example"));
				startActivity(i);
			}
		});

		findViewById(R.id.btn_login_create_account).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Account creation opens a separate screen and leaves this one on the back stack.
				startActivity(new Intent(LoginActivity.this, CreerCompteActivity.class));
			}
		});

		// Must run before the auto-connect check, so that the fields are already filled when
		// onSubmit reads them.
		setDefaultData();
		
		/*Auto connect*/
		if(CommonUtilities.getData(this, "AutoConnect") != null){
			// AutoConnect is saved as "yes" after every accepted login, so any stored value
			// submits without user action.
			onSubmit();
		}
	}

	

	@Override
	public void updateWSAndTaskList(String key) {

	}

	@Override
	protected void showNoInternetView() {

	}

	/**
	 * Checks both fields so that both errors can show at once. Focus goes to the email field when
	 * it fails, otherwise to an empty password field. For example, an empty email and an empty
	 * password give two errors, focus on email, and false.
	 */
	private Boolean validateInputs() {
		Boolean result = true;
		if (editTextEmail.getText().length() == 0) {
			editTextEmail
					.setError(getString(R.string.error_mail_is_required));
			editTextEmail.requestFocus();
			result = false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(
				editTextEmail.getText()).matches()) {
			editTextEmail.setError(getString(R.string.error_email_is_invalid));
			editTextEmail.requestFocus();
			result = false;
		}

		if (editTextPassword.getText().length() == 0) {
			editTextPassword.setError(getString(R.string.error_password_is_required));
			if (result) {
				editTextPassword.requestFocus();
			}

			result = false;
		}

		return result;
	}

	private void onSubmit() {
		// Nothing is sent unless validation passes. The password travels only as its SHA-1 under
		// "motdepasse", and the cache flag is false.
		if (validateInputs()) {
			String passwordSha1 = SecurityUtilities
					.sha1(editTextPassword.getText().toString());

			Map<String, String> params = new HashMap<String ,String>();
			params.put("mail", editTextEmail.getText().toString());
			params.put("motdepasse", passwordSha1);

			executeGetWS(tagWS, false,
					"https://www.operator.example/pws/AppCommon/Common/infocompte",
					new TypeToken<PrixtelWSResponse<PrixtelInfoCompte>>() {}.getType(), params);
		}

	}

	private void saveEmailAndPassword(String email, String password) {
		
		// Email and password are stored as given, and only when both are non-null.
		if (email != null && password != null) {
			CommonUtilities.saveData(this, "EMAIL", email);
			CommonUtilities.saveData(this, "PASSWORD", password);
		}
			

		// RemberMe becomes "yes" only when the tag is "pressed". Otherwise it is set to null and
		// the password field is emptied, so a later visit shows only the email.
		String tag = (String) btnRemberMe.getTag();
		if (tag != null && tag.equalsIgnoreCase("pressed")) {
			if (email != null && password != null)
				CommonUtilities.saveData(this, "RemberMe", "yes");
		} else {
			CommonUtilities.saveData(this, "RemberMe", null);
			editTextPassword.setText("");
		}
	}

	private void setDefaultData() {
		
		// Intent extras take priority: when both email and password are present they fill the form
		// and the login is submitted at once.
		if(getIntent().getStringExtra("password") != null && getIntent().getStringExtra("email") != null){
			editTextEmail.setText(getIntent().getStringExtra("email"));
			editTextPassword.setText(getIntent().getStringExtra("password"));
			
			onSubmit();
		}else{
			String email = CommonUtilities.getData(this, "EMAIL");
			String password = CommonUtilities.getData(this, "PASSWORD");
			
			
			/*Remmber Me*/
			if (email != null && password != null) {
				editTextEmail.setText(email);
				// The saved password is shown only if RemberMe or AutoConnect is saved; the
				// checkbox state follows RemberMe alone.
				if(CommonUtilities.getData(this, "RemberMe") != null || CommonUtilities.getData(this, "AutoConnect") != null){
					editTextPassword.setText(password);
				}
				
				if(CommonUtilities.getData(this, "RemberMe") != null){
					btnRemberMe.setImageResource(R.drawable.picto_check);
					btnRemberMe.setTag("pressed");
				}else{
					btnRemberMe.setImageResource(android.R.color.transparent);
					btnRemberMe.setTag("nonpressed");
				}
			}
		}
		
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the return from ContainerActivity is handled here, and it ends the loading state
		// started on a successful login.
		if (requestCode == MY_HOME_SCREEN_CODE) {
			hideLoadingView();

		}
	}
}
