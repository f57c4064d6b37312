package com.MeldeRix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.LorraFen.R;

/**
 * Single-choice list of texts: each row shows its text and a radio button, and only the row set
 * with setSelected is checked. Clicks are left to the ListView's item listener.
 */
public class RadioAdapter extends BaseAdapter {

	private final String[] items;
	private final LayoutInflater inflater;
	/** Position of the checked row; -1 when none is. */
	private int selected = -1;

	public RadioAdapter(Context context, String[] items) {
		this.items = items == null ? new String[0] : items;
		inflater = LayoutInflater.from(context);
	}

	/** Checks the row at this position (any other value clears the choice). */
	public void setSelected(int position) {
		selected = position >= 0 && position < items.length ? position : -1;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selected;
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
			vh.rb = (RadioButton) convertView.findViewById(R.id.radio_button);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tv.setText(items[position]);
		vh.rb.setChecked(position == selected);
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
		RadioButton rb;
	}
}
