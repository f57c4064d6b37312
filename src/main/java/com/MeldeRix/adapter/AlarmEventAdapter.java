/*
 * Feeds a ListView with alarm records held as MessageInfo objects. setNodeList swaps in a snapshot
 * of the caller's list and notifies the view. getView inflates a row only when there is no view to
 * recycle, keeps its four child views in a ViewHolder tag, and refills all of them from the record
 * at that position on every bind.
 */
package com.MeldeRix.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.MeldeRix.entity.MessageInfo;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarm records: each row shows the device name, the alarm text, its time and a "new" badge while
 * the record is unread. The adapter keeps its own copy of the list given to setNodeList, so the
 * rows change only when the owner hands it a list again.
 */
public class AlarmEventAdapter extends BaseAdapter {

	private List<MessageInfo> nodeList = new ArrayList<MessageInfo>();
	private final LayoutInflater inflater;
	Activity context;

	public AlarmEventAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<MessageInfo> getNodeList() {
		return nodeList;
	}

	/**
	 * Copying means later changes to the caller's list do not reach the rows until the list is
	 * passed in again, and a null list gives an empty adapter. getNodeList hands out this internal
	 * copy, so changes made through it show only after the next notify.
	 */
	public void setNodeList(List<MessageInfo> list) {
		List<MessageInfo> copy = new ArrayList<MessageInfo>();
		if (list != null) {
			copy.addAll(list);
		}
		nodeList = copy;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_alarm_event_item, parent, false);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvContent = (TextView) convertView.findViewById(R.id.show_txt);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.badge = convertView.findViewById(R.id.item_new);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo node = nodeList.get(position);
		// Visibility is set both ways on every bind because a recycled row may still show the
		// previous record's badge.
		vh.badge.setVisibility(node.isNew() ? View.VISIBLE : View.GONE);
		String name = node.getName();
		// Falls back to getTitle when the name is null or empty. The null checks below keep a null
		// value from reaching setText.
		if (TextUtils.isEmpty(name)) {
			name = node.getTitle();
		}
		vh.tvName.setText(name == null ? "" : name);
		String message = node.getMessage();
		// The message is parsed as HTML, so tags in it are rendered as styling rather than shown
		// as text.
		vh.tvContent.setText(message == null ? "" : Html.fromHtml(message));
		String time = node.getTime();
		vh.tvTime.setText(time == null ? "" : time);
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvContent;
		TextView tvTime;
		View badge;
	}
}
