/*
 * Wraps "code|label" strings for a spinner: visible rows and drop-down rows show the label in the
 * cached app font, while getItemId and getDepartmentIdToString read the code.
 */
package com.solrefen.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrefen.utilis.FontCache;

import java.util.List;

/**
 * Spinner of "code|label" entries (e.g. "75|75 - Paris") shown with the app font. Items are the
 * labels and item ids are the codes, so the "-1|" placeholder has id -1.
 */
public class SpinnerAdapterWithCustomFont extends ArrayAdapter<String> {

	public SpinnerAdapterWithCustomFont(Context context, List<String> entries) {
		super(context, android.R.layout.simple_spinner_item, entries);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public String getDepartmentIdToString(int position) {
		// Limit 2 splits only at the first bar, so a label may contain bars, and "75|75 - Paris"
		// yields "75".
		return super.getItem(position).split("\\|", 2)[0];
	}

	@Override
	public String getItem(int position) {
		// An entry with no bar has no element 1, so this throws ArrayIndexOutOfBoundsException.
		return super.getItem(position).split("\\|", 2)[1];
	}

	@Override
	public long getItemId(int position) {
		// A code that is not a whole number makes parseLong throw NumberFormatException.
		return Long.parseLong(getDepartmentIdToString(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setFont(super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setFont(super.getDropDownView(position, convertView, parent));
	}

	/**
	 * Both simple_spinner layouts must inflate a bare TextView, because the cast depends on it.
	 */
	private View setFont(View view) {
		((TextView) view).setTypeface(FontCache.get(0, getContext()));
		return view;
	}
}
