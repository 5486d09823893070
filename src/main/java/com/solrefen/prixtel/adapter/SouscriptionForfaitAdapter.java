/*
 * Shows a list of Offre items, one row per offer with its label and a separator line. getView
 * inflates adapter_souscription_forfait only for new rows and caches the label and separator in a
 * ViewGroupHolder stored as the view's tag. It then rebinds both on every call. The separator is
 * hidden on the last row.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Offre;

import java.util.ArrayList;
import java.util.List;

public class SouscriptionForfaitAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Offre> mData = new ArrayList<Offre>();

    public SouscriptionForfaitAdapter(Context context, List<Offre> data) {
        this.mContext = context;
        // Kept by reference, replacing the empty list from the field initializer.
        this.mData = data;
        this.mInflater = LayoutInflater.from(mContext);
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
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroupHolder holder;

        if (convertView == null) {
            holder = new ViewGroupHolder();

            convertView = mInflater.inflate(R.layout.adapter_souscription_forfait, null);
            holder.textViewOffreName = (TextView) convertView.findViewById(R.id.text_offre_name);
            holder.separator = convertView.findViewById(R.id.layout_souscription_forfait_separator);

            convertView.setTag(holder);
        } else {
            holder = (ViewGroupHolder) convertView.getTag();
        }

        holder.textViewOffreName.setText(mData.get(position).label);
        // With three offers, positions 0 and 1 show the separator and position 2 hides it.
        // Visibility is set on every bind because recycled rows keep the previous state.
        holder.separator.setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public static class ViewGroupHolder {
        // too much use of getById findViewById is not good, that's why use
        // ViewHodler
        public TextView textViewOffreName;
        public View separator;
    }
}
