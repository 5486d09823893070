/*
 * Lists Sim items, each row showing a label, an HTML-formatted description and a remote image.
 * getView inflates adapter_souscription_sim for new rows. It stores a ViewHolder holding the views
 * plus a Volley ImageLoader built on the shared request queue. Recycled rows reuse that holder
 * from their tag. NetworkImageView then fetches the item's visuel URL through the row's loader.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Sim;
import com.solrefen.utilis.LruBitmapCache;
import com.solrefen.utilis.MySingletonRequestQueue;

import java.util.ArrayList;
import java.util.List;

public class SouscriptionSimAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Sim> mData = new ArrayList<Sim>();
    /**
     * Reset and reassigned on each getView call, so it only holds meaning during that call.
     */
    private ViewHolder holder;

    public SouscriptionSimAdapter(Context context, List<Sim> data) {
        this.mContext = context;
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
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_souscription_sim, null);
            holder.textViewSimLabel = (TextView) convertView.findViewById(R.id.text_sim_label);
            holder.textViewSimDescription = (TextView) convertView.findViewById(R.id.text_sim_description);
            holder.mNetworkImageView = (NetworkImageView) convertView.findViewById(R.id.img_sim_visuel);
            // Each new row gets its own ImageLoader and its own bitmap cache sized by
            // getCacheSize, so cached bitmaps are not shared between rows.
            holder.mImageLoader = new ImageLoader(MySingletonRequestQueue.getInstance(mContext).getRequestQueue(),
                    new LruBitmapCache(LruBitmapCache.getCacheSize(mContext)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.textViewSimLabel.setText(mData.get(position).label);
        // Html.fromHtml turns the description markup into styled text.
        holder.textViewSimDescription.setText(Html.fromHtml(mData.get(position).description));
        // Rebinding with this item's URL switches a recycled image view to the new image.
        holder.mNetworkImageView.setImageUrl(mData.get(position).visuel, holder.mImageLoader);
        return convertView;
    }

    public static class ViewHolder {
        // too much use of getById findViewById is not good, that's why use
        // ViewHodler
        public TextView textViewSimLabel;
        public TextView textViewSimDescription;
        public NetworkImageView mNetworkImageView;
        public ImageLoader mImageLoader;
    }
}
