/*
 * Base activity for the subscription screens: onCreate hides the home icon, installs the custom
 * action bar and calls the parent's init on the window's root view, and the menu's cancel item
 * finishes the screen. The async-task and completion hooks do nothing, doOnPostExecuteWS is left
 * for subclasses to override, and web-service failures show the generic error message.
 */
package com.solrefen.prixtel.souscription;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskActivity;

public class SuperSouscription<T> extends MyWSAndAsyncTaskActivity<PrixtelWSResponse<T>>{

	protected int MY_REQUEST_CODE = 100;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setDisplayShowHomeEnabled(false);
		CommonUtilities.setCustomActionBar(this);
		this.init(this, (ViewGroup) this.getWindow().getDecorView().getRootView(), true);
	}


	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_creer_compte, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean returnBoolean;
		// Cancel finishes without setting a result, so the caller receives the default
		// RESULT_CANCELED.
		if (item.getItemId() == R.id.action_cancel){
			// Ok, cancel
			this.finish();
			returnBoolean = true;
		}
		else{
			returnBoolean = super.onOptionsItemSelected(item);
		}
		return returnBoolean;
	}


	@Override
	protected Object doInBackgroundAsyncTask() {
		// No background work is done by default.
		return null;
	}


	@Override
	protected void doOnPostExecuteAsyncTask(final Object result) {
	}

	@Override
	protected void doOnPostExecuteWS(final String tag, final PrixtelWSResponse<T> result) {

	}

	@Override
	protected void doOnErrorWS(final VolleyError error) {
		// Every network error gets the same generic message; the error itself is only logged.
		DisplayMessageUtilities.ShowWsErrorMessage(this);
		Log.i("", "error "+error);
	}

	@Override
	protected void doOnFinishAll() {
	}
}
