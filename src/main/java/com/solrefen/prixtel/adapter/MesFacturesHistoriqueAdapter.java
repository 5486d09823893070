/*
 * Shows one row per Facture with its billing month and its montant_ttc.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Facture;
import com.solrefen.utilis.DateUtilities;
import com.solrefen.utilis.StringUtilities;

import java.util.List;

public class MesFacturesHistoriqueAdapter extends ArrayAdapter<Facture> {

	public MesFacturesHistoriqueAdapter(Context context, List<Facture> data) {
		super(context, 0, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_mes_factures_historique, parent, false);
		}
		// periode is read as yyyyMM and written as the French month name and year, so "201603"
		// gives "mars 2016" before StringUtilities.capitalize; a periode that does not parse is
		// shown as it is.
		Facture facture = getItem(position);
		((TextView) convertView.findViewById(R.id.text_facture_month)).setText(
				StringUtilities.capitalize(DateUtilities.getStringDateOnNewFormat(facture.periode, "yyyyMM", "MMMM yyyy")));
		((TextView) convertView.findViewById(R.id.text_facture_montant)).setText(facture.montant_ttc + " €");
		// montant_ttc is shown as its raw string with " €" appended, with no number formatting.
		return convertView;
	}
}
