/*
 * Backs a single-choice list with a fixed array of strings. Each row is inflated once, its text
 * view is kept in a ViewHolder tag, and the text is refilled from the array on every bind.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.LorraFen.R;

/**
 * Single-choice list of texts: each row shows its text beside a radio button. Clicks are left to
 * the ListView's item listener.
 */
public class RadioAdapter extends BaseAdapter {

	private final String[] items;
	private final LayoutInflater inflater;

	public RadioAdapter(Context context, String[] items) {
		// A null array becomes an empty one, so getCount returns 0 and no row is built.
		this.items = items == null ? new String[0] : items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_radio_item, parent, false);
			vh = new ViewHolder();
			vh.tv = (TextView) convertView.findViewById(R.id.radio_text);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Only the text is set on bind; this adapter never touches the radio button's checked
		// state.
		vh.tv.setText(items[position]);
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
	}
}
