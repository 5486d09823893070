/*
 * Confirms a finished subscription. It reports the screen view to the analytics tracker when one
 * exists, reads the subscription from the launching intent, shows its e-mail and an optional
 * title, and offers a button back home. That button records in saved data that this client's
 * subscription is in progress, then returns to the container activity with the e-mail.
 */
package com.solrefen.prixtel.souscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrefen.prixtel.ContainerActivity;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Souscription;
import com.solrefen.prixtel.utilis.CommonUtilities;

public class ConfirmationSouscriptionActivity extends SuperSouscription {

    private Souscription souscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_souscription);

        Tracker tracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);

        if (tracker != null) {
            tracker.setScreenName("ConfirmationSouscription");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Without the subscription extra the screen cannot fill in its e-mail or build its
        // saved-data key, so it closes, and the return skips the rest of the setup.
        souscription = (Souscription) this.getIntent().getSerializableExtra("souscription");
        if (souscription == null) {
            Toast.makeText(this, "Souscription Null", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        String title = this.getIntent().getStringExtra("title");
        if (title != null)
            setTitle(title);

        TextView textEmail = (TextView) findViewById(R.id.text_confirmation_souscription_email);
        Button btnToHome = (Button) findViewById(R.id.btn_confirmation_souscription_to_home);

        textEmail.setText(souscription.mail);

        btnToHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // For a cid of 42 the key is ClientCid42HasSouscription, set to KO_sousc_en_cours.
                CommonUtilities.saveData(ConfirmationSouscriptionActivity.this, "ClientCid" + souscription.cid + "HasSouscription", "KO_sousc_en_cours");

                Intent i = new Intent(ConfirmationSouscriptionActivity.this, ContainerActivity.class);
                // If ContainerActivity is already in the task, the activities above it, this one
                // included, are cleared.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("email", souscription.mail);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cancel) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
