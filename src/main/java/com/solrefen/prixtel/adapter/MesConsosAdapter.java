/*
 * Shows one card per DetailsConsos: its titre, then one line per Consomation from
 * getConsosOrdered, each with a mapped label and a formatted volume. The inner lines are rebuilt
 * on each bind.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Consomation;
import com.solrefen.prixtel.model.PrixtelConsos.DetailsConsos;
import com.solrefen.prixtel.utilis.MappingUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per DetailsConsos: its titre, then one line per Consomation in mapping order.
 */
public class MesConsosAdapter extends ArrayAdapter<DetailsConsos> {

	public MesConsosAdapter(Context context, List<DetailsConsos> data) {
		// A null list becomes an empty one, so the adapter shows nothing instead of failing.
		super(context, 0, data == null ? new ArrayList<DetailsConsos>() : data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_mes_consos, parent, false);
		}
		DetailsConsos details = getItem(position);
		((TextView) convertView.findViewById(R.id.text_conso_titre)).setText(details.titre);

		LinearLayout lines = (LinearLayout) convertView.findViewById(R.id.layout_conso_lines);
		// A recycled card still holds the previous item's lines; clearing them first stops lines
		// from piling up across binds.
		lines.removeAllViews();
		for (Consomation conso : details.getConsosOrdered()) {
			// Inflating against the container without attaching applies its layout params; addView
			// below does the attaching.
			View line = inflater.inflate(R.layout.adapter_mes_consos_line, lines, false);
			((TextView) line.findViewById(R.id.text_conso_label)).setText(MappingUtilities.getMappingValue(conso.libelle));
			((TextView) line.findViewById(R.id.text_conso_value)).setText(conso.getVolumeFormated(getContext()));
			lines.addView(line);
		}
		return convertView;
	}
}
