package com.solrefen.utilis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.op.android.net.OPPayment;
import com.op.android.net.OPServerResponse;

/**
 * Pays the "CardOP" extra through the gateway and returns RESULT_OK with the gateway's answer in
 * the "OPServerResponse" extra, whether it accepted the payment or not (the caller forwards its
 * STATUS). Backing out before the answer returns RESULT_CANCELED.
 */
public class OgonePaymentActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Paiement en cours…");
		setContentView(text);

		final CardOP card = (CardOP) getIntent().getSerializableExtra("CardOP");
		// Posted so the screen shows first and a back press can still cancel.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				OPServerResponse response = OPPayment.pay(card.orderId, card.amount, card.mCardNumber,
						card.mExpiryDate, card.mCVC, card.mCardType, card.mCardHolder, card.alias,
						card.newPaymentWithSaveAlias);
				setResult(RESULT_OK, new Intent().putExtra("OPServerResponse", response));
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
