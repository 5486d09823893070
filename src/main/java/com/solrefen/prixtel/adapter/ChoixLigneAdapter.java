package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.utilis.CommonUtilities;

import java.util.List;

/**
 * Phone lines to choose from; each checkable row shows the number and the line description
 * saved under "DescriptionTel" + number.
 */
public class ChoixLigneAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mData;

	public ChoixLigneAdapter(Context context, List<String> data) {
		this.mContext = context;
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
			convertView = mInflater.inflate(R.layout.adapter_choix_ligne, parent, false);
		}
		String tel = mData.get(position);
		String description = CommonUtilities.getData(mContext, "DescriptionTel" + tel);
		((CheckedTextView) convertView).setText(description != null ? tel + "\n" + description : tel);
		return convertView;
	}
}
