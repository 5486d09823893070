/*
 * Reads account details from the launching intent and finds an activation code, either in the
 * intent or stored under "CodeActivationDe" plus the old email. It then shows the email and phone
 * the code went to. With no code, or when the no-code button is pressed, it forwards cid,
 * password, oldEmail and fromLogin to RenvoiCodeActivity. Submit compares the typed code with the
 * known one before calling the activation web service through executeGetWS, whose result arrives
 * in doOnPostExecuteWS. Success opens ConfirmationCompteActivity, or LoginActivity when fromLogin
 * was given.
 */
package com.solrefen.prixtel.creercompte;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.reflect.TypeToken;
import com.solrefen.prixtel.LoginActivity;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelCreationCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;

import java.util.HashMap;
import java.util.Map;

/**
 * ActivationCompteActivity
 * <p/>
 * Get ACTIVATION CODE (from the intent or stored locally) and display to the user the account email
 * or the phone to which the code was sent, The user will enter the code received and it will be checked
 * in local, if it matches the account activation is requested with the code, which the server checks too
 * if not validation message will be returned
 * or if the user do not have the code he will go to renvoyer code
 */
public class ActivationCompteActivity extends SuperCreerCompte {
    private String email;
    /**
     * Keys the stored code and is sent as mail; replaced by email whenever email is given.
     */
    private String oldEmail;
    private String phone;
    /**
     * Expected activation code, compared locally with what the user types.
     */
    private String code;
    private String password;
    private String cid;
    /**
     * When set, the user came from the login screen; on success its value is passed to
     * LoginActivity as the password extra.
     */
    private String fromLogin;
    private EditText editTextCode;
    private TextView textTitlePhone;
    private TextView textPhone;
    private TextView textTitleEmail;
    private TextView textEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_compte);
        Tracker tracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName("ActivationCompte");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        //retrieve parameters
        fromLogin = getIntent().getStringExtra("fromLogin");
        email = getIntent().getStringExtra("email");
        oldEmail = getIntent().getStringExtra("oldEmail");
        password = getIntent().getStringExtra("password");
        cid = getIntent().getStringExtra("cid");
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");

        // When both are given, email wins, so an oldEmail extra is used only when email is absent.
        if (email != null) {   //to let old email be the email
            oldEmail = email;
        }

        if (code == null) { //no code in the intent, look for a stored one
            code = CommonUtilities.getData(this, "CodeActivationDe" + oldEmail);
        }
        // finish() only schedules closing, so the rest of onCreate still runs after this redirect.
        if (code == null) { //no code available
            //so goto renvoyer code
            Intent i = new Intent(this, RenvoiCodeActivity.class);
            i.putExtra("cid", cid);
            i.putExtra("password", password);
            i.putExtra("oldEmail", oldEmail);
            if (fromLogin != null) {
                i.putExtra("fromLogin", fromLogin);
            }

            startActivity(i);
            finish();
        }


        // At least one of email or phone is needed to show where the code was sent.
        if (email == null && phone == null) {
            Toast.makeText(getBaseContext(), getString(R.string.error_email_or_phone_are_required), Toast.LENGTH_SHORT).show();
            finish();
        }
        if (fromLogin != null) {  //case when user already entered login and password
            getActionBar().setTitle("Activation du compte");
        }
        textTitleEmail = (TextView) findViewById(R.id.text_activation_compte_title_email);
        textEmail = (TextView) findViewById(R.id.text_activation_compte_email);
        textTitlePhone = (TextView) findViewById(R.id.text_activation_compte_title_phone);
        textPhone = (TextView) findViewById(R.id.text_activation_compte_phone);
        editTextCode = (EditText) findViewById(R.id.edittext_activation_compte_code);
        Button btnSubmit = (Button) findViewById(R.id.btn_activation_compte_submit);
        Button btnNoCode = (Button) findViewById(R.id.btn_activation_compte_no_code);

        // Each contact block is hidden when its value is absent, so a phone-only account shows
        // only the phone.
        if (email == null) {
            hideEmailBloc();
        } else {
            textEmail.setText(email);
        }
        if (phone == null) {
            hidePhoneBloc();
        } else {
            textPhone.setText(phone);
        }


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The typed code must match the known code before any request is sent; the server
                // checks it again.
                if (validateInputs(code)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("cid", cid);
                    // oldEmail equals email whenever email was given; msisdn is sent only when a
                    // phone is known.
                    params.put("mail", oldEmail);
                    if (phone != null) {
                        params.put("msisdn", phone);
                    }
                    params.put("motdepasse", password);
                    params.put("code_authentification", editTextCode.getText().toString());

                    // The reply is parsed as PrixtelWSResponse of PrixtelCreationCompte and
                    // delivered to doOnPostExecuteWS.
                    executeGetWS(
                            tagWS,
                            false,
                            CommonUtilities.WS_ACTIVATION_COMPTE_URL,
                            new TypeToken<PrixtelWSResponse<PrixtelCreationCompte>>() {
                            }.getType(),
                            params);

                }
            }
        });
        btnNoCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same extras as the redirect in onCreate, so RenvoiCodeActivity gets the same
                // input either way.
                Intent i = new Intent(ActivationCompteActivity.this, RenvoiCodeActivity.class);
                i.putExtra("cid", cid);
                i.putExtra("password", password);
                i.putExtra("oldEmail", oldEmail);
                if (fromLogin != null) {
                    i.putExtra("fromLogin", fromLogin);
                }

                startActivity(i);
                finish();

            }
        });


    }

    /**
     * Checks an empty field first, then a mismatch; each case sets an error, focuses the field and
     * returns false. The comparison ignores case, so "ab12" matches "AB12".
     */
    private Boolean validateInputs(String _code) {
        Boolean noErrors = true;
        if (editTextCode.getText().length() == 0) {
            editTextCode.setError(getString(R.string.error_code_is_required));
            noErrors = false;
            editTextCode.requestFocus();
        } else if (!editTextCode.getText().toString().equalsIgnoreCase(_code)) {
            editTextCode.setError(getString(R.string.error_code_is_invalid));
            noErrors = false;
            editTextCode.requestFocus();

        }


        return noErrors;
    }

    /**
     * Null checks let this run even when a view is absent from the layout.
     */
    private void hidePhoneBloc() {
        if (textTitlePhone != null) {
            textTitlePhone.setVisibility(View.GONE);
        }
        if (textPhone != null) {
            textPhone.setVisibility(View.GONE);
        }
    }

    private void hideEmailBloc() {
        if (textTitleEmail != null) {
            textTitleEmail.setVisibility(View.GONE);
        }
        if (textEmail != null) {
            textEmail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void doOnPostExecuteWS(String tag, PrixtelWSResponse<PrixtelCreationCompte> result) {
        // returnCode 0 means success; any other value is handled as an error.
        if (result.returnCode == 0) {  //SUCCESS
            if (fromLogin == null) {
                Intent i = new Intent(this, ConfirmationCompteActivity.class);
                i.putExtra("email", oldEmail);
                startActivity(i);
                finish();
            } else {  //case of user who already click seconnecter and entered login and password
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("email", oldEmail);
                // The fromLogin value travels as the password extra.
                i.putExtra("password", fromLogin);
                startActivity(i);
                finish();
            }

        } else {  //ERROR
            // Field-level errors are listed in a long toast; otherwise a generic web-service error
            // is shown.
            if (result.returnErrorFields != null) {
                Toast.makeText(this, getString(R.string.error_ws_data_invalid) + " \n" + result.returnErrorFieldsToString(), Toast.LENGTH_LONG).show();
            } else {
                DisplayMessageUtilities.ShowWsErrorMessage(this);
            }
        }
    }
}
