/*
 * Feeds an expandable list from a list of Apropos. Each group row shows an entry's title and
 * expands into one child row that renders the entry's text_html as HTML with clickable links. Row
 * views are reused when the list passes one back, so only the text is reset on each call.
 */
package com.solrefen.prixtel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrefen.prixtel.R;
import com.solrefen.prixtel.model.Apropos;

import java.util.List;

/**
 * One group per Apropos showing its title, with a single child showing its HTML text.
 */
public class AproposAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<Apropos> mData;

	public AproposAdapter(Context context, List<Apropos> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	@Override
	public int getGroupCount() {
		// A null list gives an empty list instead of failing; the other methods index mData
		// directly, so the list only asks for them when mData is non-null.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the entry's HTML text, so childPosition is always 0
		// in the methods below.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mData.get(groupPosition).text_html;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_apropos_group, parent, false);
		}
		((TextView) convertView).setText(mData.get(groupPosition).title);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The movement method is set only when the view is first inflated, because a recycled
			// view already has it; without it the links in the HTML could not be clicked.
			convertView = mInflater.inflate(R.layout.adapter_apropos_child, parent, false);
			((TextView) convertView).setMovementMethod(LinkMovementMethod.getInstance());
		}
		((TextView) convertView).setText(Html.fromHtml(mData.get(groupPosition).text_html));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
