/*
 * Shows an expandable list of entries parsed from the bundled asset apropos.json. onCreateView
 * inflates the layout, passes the root view to init, then calls executeAsyncTask.
 * doInBackgroundAsyncTask reads and parses the JSON, and doOnPostExecuteAsyncTask casts the result
 * to a list of Apropos and binds it through AproposAdapter. It also installs listeners that
 * collapse every other group when one expands and that rerun the CommonUtilities height helper
 * after each expand or collapse. The web-service callbacks have empty bodies.
 */
package com.solrefen.prixtel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.VolleyError;
import com.solrefen.prixtel.adapter.AproposAdapter;
import com.solrefen.prixtel.model.Apropos;
import com.solrefen.prixtel.model.PrixtelWSResponse;
import com.solrefen.prixtel.utilis.CommonUtilities;
import com.solrefen.prixtel.utilis.MyWSAndAsyncTaskFragment;
import com.solrefen.utilis.FileUtilities;

import java.util.List;

public class AproposFragment extends MyWSAndAsyncTaskFragment<PrixtelWSResponse> {

	private View rootView;
	private ExpandableListView firstexpListView;
	private AproposAdapter mAdapter;
	
	public AproposFragment() {
		
	}

	/**
	 * Stores the section number in the arguments under the ARG_SECTION_NUMBER key.
	 */
	public static AproposFragment newInstance(int sectionNumber) {
		AproposFragment fragment = new AproposFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_apropos, container,
				false);
		firstexpListView = (ExpandableListView) rootView.findViewById(R.id.list_apropos);
		init(getActivity(), (ViewGroup) rootView, true);
		executeAsyncTask("Apropos");
		return rootView;
	}

	@Override
	protected void onViewReady(String tag)
	{
		
	}
	
	@Override
	protected Object doInBackgroundAsyncTask() {
		// Reads the asset through parentActivity as the context; the parsed list it returns is
		// what doOnPostExecuteAsyncTask casts.
		String json = FileUtilities.loadFileFromAsset(parentActivity, "apropos.json");
		return Apropos.getFromJson(json);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doOnPostExecuteAsyncTask(Object result) {
		
		// The unchecked cast holds only while doInBackgroundAsyncTask returns the result of
		// Apropos.getFromJson; any other return type throws ClassCastException here.
		List<Apropos> data = (List<Apropos>) result;
		mAdapter = new AproposAdapter(parentActivity, data);
		firstexpListView.setAdapter(mAdapter);
		
		// Posted to the view's message queue so the height helper runs on a later UI pass, after
		// setAdapter, rather than inside this call.
		firstexpListView.post(new Runnable() {
            @Override
            public void run() {
            	CommonUtilities.setListViewHeightBasedOnChildren(firstexpListView);
            }
        });
		
		firstexpListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	        @Override
	        public void onGroupExpand(int groupPosition) {

	            // Keeps a single group open: with three groups, expanding group 1 collapses groups
	            // 0 and 2, and each collapse fires the collapse listener below, which unchecks
	            // that group.
	            int len = mAdapter.getGroupCount();
	            for (int i = 0; i < len; i++) {
	                if (i != groupPosition) {
	                    firstexpListView.collapseGroup(i);
	                }
	            }
	            firstexpListView.setItemChecked(groupPosition, true);
	            firstexpListView.post(new Runnable() {
	                @Override
	                public void run() {
	                	CommonUtilities.setListViewHeightBasedOnChildren(firstexpListView);
	                }
	            });
	        }
	    });
		
		 firstexpListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener(){
		        @Override
		        public void onGroupCollapse(final int groupPosition) {
		        	// The uncheck and the resize run together in one posted Runnable, so the
		        	// height is recomputed after the collapse; groupPosition is final so the
		        	// Runnable can capture it.
		        	firstexpListView.post(new Runnable() {
		                @Override
		                public void run() {
		                	firstexpListView.setItemChecked(groupPosition, false);
		                	CommonUtilities.setListViewHeightBasedOnChildren(firstexpListView);
		                }
		            });
		        }

		    });
	}

	@Override
	protected void doOnPostExecuteWS(String tag, PrixtelWSResponse result) {
		
	}

	@Override
	protected void doOnErrorWS(String tag, VolleyError error) {
		
	}

	@Override
	protected void doOnFinishAll() {
		
	}

	
	}
