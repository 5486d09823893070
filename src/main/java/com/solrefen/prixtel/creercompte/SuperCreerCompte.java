/*
 * Base for the account-creation screens. onCreate sets up the custom action bar and passes the
 * window's root view to the inherited init. It adds a cancel menu item that closes the screen and
 * shows a generic message on network errors. Subclasses call executeGetWS with tagWS and override
 * doOnPostExecuteWS to handle the reply; the async-task hooks do nothing here.
 */
package com.solrefen.prixtel.creercompte;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.PrixtelCreationCompte;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.DisplayMessageUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskActivity;

public class SuperCreerCompte extends MyWSAndAsyncTaskActivity<PrixtelWSResponse<PrixtelCreationCompte>> {

	/**
	 * Tag that subclasses pass with each web-service call; it is handed back to doOnPostExecuteWS.
	 */
	protected String tagWS = "TagWS";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(false);
		CommonUtilities.setCustomActionBar(this);
		init(this, (ViewGroup) getWindow().getDecorView().getRootView(), true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_creer_compte, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Cancel closes the screen; any other item goes to the superclass, so standard handling
		// still applies.
		boolean handled = false;
		
		if(item.getItemId() == R.id.action_cancel) {
			finish();
			handled = true;
		}
		
		if(!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	

	/**
	 * These screens run no background task, so it returns null and its completion hook stays
	 * empty.
	 */
	@Override
	protected Object doInBackgroundAsyncTask() {
		return null;
	}

	@Override
	protected void doOnPostExecuteAsyncTask(Object result) {

	}

	@Override
	protected void doOnPostExecuteWS(String tag,
			PrixtelWSResponse<PrixtelCreationCompte> result) {

	}

	/**
	 * Network failures show the generic service error and log the Volley error with an empty tag.
	 */
	@Override
	protected void doOnErrorWS(VolleyError error) {
		DisplayMessageUtilities.ShowWsErrorMessage(this);
		Log.i("", "error " + error);


	}

	@Override
	protected void doOnFinishAll() {

	}	
		

}
