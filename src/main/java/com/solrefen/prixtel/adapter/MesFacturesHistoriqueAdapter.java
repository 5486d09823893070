package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Facture;
import com.solrefen.utilis.DateUtilities;
import com.solrefen.utilis.StringUtilities;

import java.util.List;

public class MesFacturesHistoriqueAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Facture> mData;

	public MesFacturesHistoriqueAdapter(Context context, List<Facture> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_mes_factures_historique, parent, false);
		}
		Facture facture = mData.get(position);
		((TextView) convertView.findViewById(R.id.text_facture_month)).setText(
				StringUtilities.capitalize(DateUtilities.getStringDateOnNewFormat(facture.periode, "yyyyMM", "MMMM yyyy")));
		((TextView) convertView.findViewById(R.id.text_facture_montant)).setText(facture.montant_ttc + " €");
		return convertView;
	}
}
