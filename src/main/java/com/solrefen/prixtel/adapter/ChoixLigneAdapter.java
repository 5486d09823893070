/*
 * Lists phone numbers as checkable rows, each labelled with the number and, when one is saved, the
 * description read through CommonUtilities on every bind.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.utilis.CommonUtilities;

import java.util.List;

/**
 * Phone lines to choose from; each checkable row shows the number and the line description
 * saved under "DescriptionTel" + number.
 */
public class ChoixLigneAdapter extends ArrayAdapter<String> {

	public ChoixLigneAdapter(Context context, List<String> data) {
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_choix_ligne, parent, false);
		}
		String tel = getItem(position);
		// A null description leaves the row as the bare number; otherwise the description goes on
		// a second line under the number.
		String description = CommonUtilities.getData(getContext(), "DescriptionTel" + tel);
		((CheckedTextView) convertView).setText(description != null ? tel + "\n" + description : tel);
		return convertView;
	}
}
