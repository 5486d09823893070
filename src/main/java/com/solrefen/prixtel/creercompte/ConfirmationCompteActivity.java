/*
 * Confirmation screen after account activation: it logs a screen view and offers two buttons that
 * both open LoginActivity. The subscribe button adds FLAG_ACTIVITY_CLEAR_TOP, so an existing
 * LoginActivity in the task comes back with the screens above it closed. The later button starts
 * LoginActivity normally and then finishes this screen.
 */
package com.solrefen.prixtel.creercompte;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solrefen.prixtel.LoginActivity;
import com.solrefen.prixtel.MyApp;
import com.solrefen.prixtel.R;

public class ConfirmationCompteActivity extends SuperCreerCompte {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation_compte);
        // The tracker may be null, in which case no screen view is sent.
        Tracker tracker = ((MyApp) getApplication()).getTracker(MyApp.TrackerName.APP_TRACKER);
        if (tracker != null) {
            tracker.setScreenName("ConfirmationCreationCompte");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        Button btnSubscription = (Button) findViewById(R.id.btn_confirmation_compte_subscription);
        Button btnSubscribeLater = (Button) findViewById(R.id.btn_confirmation_compte_subscribe_later);


        btnSubscription.setOnClickListener(new View.OnClickListener() {
            // goto login activity, clearing the activities above it
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConfirmationCompteActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(i);

            }
        });
        btnSubscribeLater.setOnClickListener(new View.OnClickListener() {
            //goto login activity

            @Override
            public void onClick(View v) {
                // Without CLEAR_TOP a new LoginActivity is stacked on top; finish() then removes
                // this screen from the back stack.
                Intent i = new Intent(ConfirmationCompteActivity.this, LoginActivity.class);


                startActivity(i);
                finish();
            }
        });

    }

}
