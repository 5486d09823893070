/*
 * Base fragment that stores a section number, and optionally one Serializable object, in its
 * arguments. When the fragment attaches to a ContainerActivity, it keeps that activity and reports
 * the section number. On creation it styles the action bar and hides a menu item.
 */
package com.solrefen.prixtel.utilis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.solrefen.prixtel.ContainerActivity;

import java.io.Serializable;

public class MyFragment extends Fragment {

	protected static final String ARG_SECTION_NUMBER = "section_number";
	protected static final String ARG_OBJECT = "object";
	protected static final String ARG_OBJECT_2 = "object2";
	protected static final String ARG_OBJECT_3 = "object3";

	public ContainerActivity parentActivity;

	/**
	 * The section number is read back in onAttach, which the framework calls before onCreate.
	 */
	public static MyFragment newInstance(int sectionNumber) {
		MyFragment fragment = new MyFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * The object is stored under ARG_OBJECT; nothing in this class reads it back.
	 */
	public static MyFragment newInstance(int sectionNumber, Serializable object) {
		MyFragment fragment = new MyFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		args.putSerializable(ARG_OBJECT, object);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		CommonUtilities.setCustomActionBar(this.getActivity());
		//Change home logo padding
		ImageView homeIcon = (ImageView) getActivity().findViewById(android.R.id.home);
		// The padding is in pixels, in the order left, top, right, bottom.
		homeIcon.setPadding(7, 10, 7, 10);

		// A host that is not a ContainerActivity is ignored, so the menu item is left as it is.
		try {
			((ContainerActivity) getActivity()).setShowMenuItem(false);
		}
		catch (ClassCastException e) {

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// parentActivity is set only when the cast succeeds; otherwise it stays as it was.
		try {
			parentActivity = (ContainerActivity) activity;
			if (getArguments() != null)
				parentActivity.onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
		}
		catch (ClassCastException e) {

		}
	}

	/**
	 * Shows the web-service error through the parent activity, then switches it to section 0.
	 */
	public void doOnError() {
		DisplayMessageUtilities.ShowWsErrorMessage(this.parentActivity);
		this.parentActivity.attachFragmentAndUpdateMenu(0);

	}

}
