/*
 * Lets the user pick one camera from the app's node list and a start and end time, then opens
 * AcRemotePlay for that camera. onCreateView builds the camera list and seeds the range from the
 * start of today up to now. The two time rows open MyTimePickerDialog, whose result replaces the
 * chosen time and redraws both labels. The search button checks the range and the selection, then
 * copies the chosen range into the static startTime and endTime just before starting the activity,
 * so those fields hold the range of the last accepted search only.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.AcRemotePlay;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.RemoteDevAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.LorraFen.R;
import com.MeldeRix.utils.Utility;
import com.Player.Source.TDateTime;

import java.util.ArrayList;
import java.util.List;

/** Remote-recording search: a camera and a time range (today at first) for AcRemotePlay. */
public class FgRemoteSearch extends Fragment implements View.OnClickListener {

	/** Range of the last search; read by AcRemotePlay. */
	public static TDateTime startTime, endTime;

	private Activity con;
	private View view;
	ListView listView;
	RemoteDevAdapter adapter;
	TextView tvStart, tvEnd;
	TDateTime chosenStart, chosenEnd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier call is reused, but it is first taken out of its old parent,
		// because a view that already has a parent cannot be added to another container.
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}
		con = getActivity();
		// Both times come from the current time in seconds; the start then has its hour, minute
		// and second zeroed, so the default range covers today up to now.
		chosenEnd = Utility.toDateTime(System.currentTimeMillis() / 1000);
		chosenStart = Utility.toDateTime(System.currentTimeMillis() / 1000);
		chosenStart.iHour = chosenStart.iMinute = chosenStart.iSecond = 0;
		view = inflater.inflate(R.layout.fg_remote_search, container, false);
		listView = (ListView) view.findViewById(R.id.lv_remote_device);
		tvStart = (TextView) view.findViewById(R.id.tv_start_time);
		tvEnd = (TextView) view.findViewById(R.id.tv_end_time);
		view.findViewById(R.id.layout_start_time).setOnClickListener(this);
		view.findViewById(R.id.layout_end_time).setOnClickListener(this);
		view.findViewById(R.id.btn_search).setOnClickListener(this);
		adapter = new RemoteDevAdapter(con);
		listView.setAdapter(adapter);
		listView.setEmptyView(view.findViewById(R.id.tv_no_camera));
		// a tap on the row chooses it as the row's check box does
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				v.findViewById(R.id.ck_select).performClick();
			}
		});
		// Only nodes that are cameras are offered in the list.
		List<PlayNode> cameras = new ArrayList<PlayNode>();
		for (PlayNode node : ((AppMain) con.getApplication()).getNodeList()) {
			if (node.isCamera()) {
				cameras.add(node);
			}
		}
		adapter.setNodeList(cameras);
		// The camera to preselect comes from the fragment arguments, or from the hosting
		// activity's intent when the arguments give none.
		String currentId = getArguments() != null ? getArguments().getString("currentId") : null;
		if (currentId == null) {
			currentId = con.getIntent().getStringExtra("currentId");
		}
		// For each camera whose device id equals currentId, a row is built and its check box
		// clicked, just as a tap on that row would.
		for (int i = 0; i < cameras.size(); i++) {
			if (currentId != null && currentId.equals(cameras.get(i).getDeviceId())) {
				adapter.getView(i, null, listView).findViewById(R.id.ck_select).performClick();
			}
		}
		showTimes();
		return view;
	}

	void showTimes() {
		tvStart.setText(format(chosenStart));
		tvEnd.setText(format(chosenEnd));
	}

	@Override
	public void onClick(View v) {
		// One handler serves the two time rows and the search button; start tells the picker
		// callback which of the two times to replace.
		final boolean start = v.getId() == R.id.layout_start_time;
		if (start || v.getId() == R.id.layout_end_time) {
			new MyTimePickerDialog(con, start ? chosenStart : chosenEnd, new MyTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(TDateTime time) {
					if (start) {
						chosenStart = time;
					} else {
						chosenEnd = time;
					}
					showTimes();
				}
			}).show();
		} else if (Utility.toMillis(chosenEnd) < Utility.toMillis(chosenStart)) {
			// An end earlier than the start is refused, while equal times pass.
			Show.toast(con, R.string.sb_end_before_start);
		} else if (TextUtils.isEmpty(adapter.getSelectedID())) {
			Show.toast(con, R.string.sb_select_device);
		} else {
			// The static range is set only here, after both checks have passed.
			startTime = chosenStart;
			endTime = chosenEnd;
			startActivity(new Intent(con, AcRemotePlay.class).putExtra("currentId", adapter.getSelectedID()));
		}
	}

	/**
	 * Gives a zero-padded year-month-day hour:minute string; seconds are not shown.
	 */
	static String format(TDateTime t) {
		return String.format("%04d-%02d-%02d %02d:%02d", t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute);
	}
}
