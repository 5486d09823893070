package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Consomation;
import com.solrefen.prixtel.model.PrixtelConsos.DetailsConsos;
import com.solrefen.prixtel.utilis.MappingUtilities;

import java.util.List;

/**
 * One row per DetailsConsos: its titre, then one line per Consomation in mapping order.
 */
public class MesConsosAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DetailsConsos> mData;

	public MesConsosAdapter(Context context, List<DetailsConsos> data) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
			convertView = mInflater.inflate(R.layout.adapter_mes_consos, parent, false);
		}
		DetailsConsos details = mData.get(position);
		((TextView) convertView.findViewById(R.id.text_conso_titre)).setText(details.titre);

		LinearLayout lines = (LinearLayout) convertView.findViewById(R.id.layout_conso_lines);
		lines.removeAllViews();
		for (Consomation conso : details.getConsosOrdred()) {
			View line = mInflater.inflate(R.layout.adapter_mes_consos_line, lines, false);
			((TextView) line.findViewById(R.id.text_conso_label)).setText(MappingUtilities.getMappingValue(conso.libelle));
			((TextView) line.findViewById(R.id.text_conso_value)).setText(conso.getVolumeFormated(mContext));
			lines.addView(line);
		}
		return convertView;
	}
}
