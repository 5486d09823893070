/*
 * Backs the drawer menu list with two row kinds, plain items and section headers. Both share the
 * static mData list in insertion order, and sectionHeader records which positions are headers so
 * getItemViewType and getView can pick the header or item layout.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * Drawer menu: items and section headers. mData is static and reassigned by the caller, so it is
 * read each time and never kept in an instance field.
 */
public class NavigationDrawerMenuAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	public static List<String> mData = new ArrayList<String>();
	/**
	 * Indexes into mData taken when each header was added; a TreeSet holds each position once.
	 */
	public Collection<Integer> sectionHeader = new TreeSet<Integer>();
	private LayoutInflater mInflater;

	public NavigationDrawerMenuAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addItem(final String item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item) {
		mData.add(item);
		// The header was just appended, so its index is size minus one; after two items a header
		// lands at 2.
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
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
			// The layout is chosen only on first inflation; with two view types, ListView passes
			// back only a view of the same type, so a reused view already has the right layout.
			int layout = getItemViewType(position) == TYPE_SEPARATOR ? R.layout.adapter_navigation_drawer_menu_header
					: R.layout.adapter_navigation_drawer_menu_item;
			convertView = mInflater.inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_menu_label)).setText(mData.get(position));
		return convertView;
	}
}
