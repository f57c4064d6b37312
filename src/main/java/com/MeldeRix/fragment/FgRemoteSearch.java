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
import com.MeldeRix.adapter.RemoteDevSelection;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.LorraFen.R;
import com.Player.Source.TDateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Remote-recording search: choose one camera and a start and end time, then AcRemotePlay plays
 * the recordings of that range. The range is handed over in the static startTime and endTime,
 * which AcRemotePlay reads when it opens.
 */
public class FgRemoteSearch extends Fragment implements View.OnClickListener {

	/** Range of the last search started from this screen; read by AcRemotePlay. */
	public static TDateTime startTime, endTime;

	private Activity con;
	private View view;
	private AppMain appMain;
	ListView listView;
	RemoteDevAdapter adapter;
	TextView tvStart, tvEnd, tvNoCamera;
	/** The times chosen on this screen; copied into startTime/endTime by a search. */
	TDateTime chosenStart, chosenEnd;
	/** Device id to preselect (the "currentId" of the host). */
	String currentId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		Bundle args = getArguments();
		if (args != null) {
			currentId = args.getString("currentId");
		}
		if (currentId == null && con.getIntent() != null) {
			currentId = con.getIntent().getStringExtra("currentId");
		}
		Calendar now = Calendar.getInstance();
		chosenEnd = fromCalendar(now);
		Calendar dayStart = (Calendar) now.clone();
		dayStart.set(Calendar.HOUR_OF_DAY, 0);
		dayStart.set(Calendar.MINUTE, 0);
		dayStart.set(Calendar.SECOND, 0);
		dayStart.set(Calendar.MILLISECOND, 0);
		chosenStart = fromCalendar(dayStart);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_remote_search, container, false);
		listView = (ListView) view.findViewById(R.id.lv_remote_device);
		tvStart = (TextView) view.findViewById(R.id.tv_start_time);
		tvEnd = (TextView) view.findViewById(R.id.tv_end_time);
		tvNoCamera = (TextView) view.findViewById(R.id.tv_no_camera);
		view.findViewById(R.id.layout_start_time).setOnClickListener(this);
		view.findViewById(R.id.layout_end_time).setOnClickListener(this);
		view.findViewById(R.id.btn_search).setOnClickListener(this);

		adapter = new RemoteDevAdapter(con);
		listView.setAdapter(adapter);
		listView.setEmptyView(tvNoCamera);
		// A tap anywhere on the row chooses it, as the row's check box does.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				PlayNode node = adapter.getNodeList().get(position);
				RemoteDevSelection.select(adapter, node.getDeviceId());
			}
		});
		adapter.setNodeList(getCameraList());
		RemoteDevSelection.select(adapter, currentId);
		showTimes();
	}

	/** The camera nodes (single cameras and DVR channels) of the device tree. */
	List<PlayNode> getCameraList() {
		List<PlayNode> cameras = new ArrayList<PlayNode>();
		List<PlayNode> all = appMain.getNodeList();
		if (all != null) {
			for (PlayNode node : all) {
				if (node != null && node.isCamera()) {
					cameras.add(node);
				}
			}
		}
		return cameras;
	}

	void showTimes() {
		tvStart.setText(format(chosenStart));
		tvEnd.setText(format(chosenEnd));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_start_time:
				new MyTimePickerDialog(con, chosenStart, new MyTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(TDateTime time) {
						chosenStart = copy(time);
						showTimes();
					}
				}).show();
				break;
			case R.id.layout_end_time:
				new MyTimePickerDialog(con, chosenEnd, new MyTimePickerDialog.OnDateTimeSetListener() {
					@Override
					public void onDateTimeSet(TDateTime time) {
						chosenEnd = copy(time);
						showTimes();
					}
				}).show();
				break;
			case R.id.btn_search:
				search();
				break;
		}
	}

	/** Checks the range and the device, then opens AcRemotePlay for them. */
	void search() {
		if (compare(chosenEnd, chosenStart) < 0) {
			Show.toast(con, R.string.sb_end_before_start);
			return;
		}
		String deviceId = adapter.getSelectedID();
		if (TextUtils.isEmpty(deviceId)) {
			Show.toast(con, R.string.sb_select_device);
			return;
		}
		startTime = copy(chosenStart);
		endTime = copy(chosenEnd);
		Intent intent = new Intent(con, AcRemotePlay.class);
		intent.putExtra("currentId", deviceId);
		startActivity(intent);
	}

	static TDateTime fromCalendar(Calendar c) {
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		t.iSecond = c.get(Calendar.SECOND);
		return t;
	}

	static TDateTime copy(TDateTime s) {
		TDateTime t = new TDateTime();
		t.iYear = s.iYear;
		t.iMonth = s.iMonth;
		t.iDay = s.iDay;
		t.iHour = s.iHour;
		t.iMinute = s.iMinute;
		t.iSecond = s.iSecond;
		return t;
	}

	/** Negative when a is earlier than b, 0 when equal, positive when later. */
	static int compare(TDateTime a, TDateTime b) {
		int[] x = { a.iYear, a.iMonth, a.iDay, a.iHour, a.iMinute, a.iSecond };
		int[] y = { b.iYear, b.iMonth, b.iDay, b.iHour, b.iMinute, b.iSecond };
		for (int i = 0; i < x.length; i++) {
			if (x[i] != y[i]) {
				return x[i] < y[i] ? -1 : 1;
			}
		}
		return 0;
	}

	static String format(TDateTime t) {
		return String.format("%04d-%02d-%02d %02d:%02d", t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute);
	}
}
