/*
 * Binds each Option to a row showing its label, the price text from getPrice and an active or
 * inactive state label.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Option;

import java.util.List;

public class MesOptionsAdapter extends ArrayAdapter<Option> {

	public MesOptionsAdapter(Context context, List<Option> data) {
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_mes_options, parent, false);
		}
		// Every field is set on each bind, so a recycled row never keeps the previous option's
		// text.
		Option option = getItem(position);
		((TextView) convertView.findViewById(R.id.text_option_label)).setText(option.label);
		((TextView) convertView.findViewById(R.id.text_option_price)).setText(option.getPrice());
		// etat 1 means active, anything else inactive (as in MesOptionsDetailsFragment)
		((TextView) convertView.findViewById(R.id.text_option_etat)).setText(
				option.etat == 1 ? R.string.adapter_option_active : R.string.adapter_option_inactive);
		return convertView;
	}
}
