package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Option;

import java.util.List;

public class MesOptionsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Option> mData;

	public MesOptionsAdapter(Context context, List<Option> data) {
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
			convertView = mInflater.inflate(R.layout.adapter_mes_options, parent, false);
		}
		Option option = mData.get(position);
		((TextView) convertView.findViewById(R.id.text_option_label)).setText(option.label);
		((TextView) convertView.findViewById(R.id.text_option_price)).setText(option.getPrice());
		// etat 1 means active, anything else inactive (as in MesOptionsDetailsFragment)
		((TextView) convertView.findViewById(R.id.text_option_etat)).setText(
				option.etat == 1 ? R.string.adapter_option_active : R.string.adapter_option_inactive);
		return convertView;
	}
}
