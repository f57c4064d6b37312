/*
 * Shows the sensor_type string array as a single-choice list and returns the pick to the caller. A
 * tap sets RESULT_OK with the Sensor extra and closes the screen at once.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MeldeRix.adapter.RadioAdapter;
import com.LorraFen.R;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;

/**
 * 报警类型选择界面
 * 
 * 
 */
public class AcAlarmMotionDetect extends Activity {
	private RadioAdapter adapter;
	private ListView radioButtonList;
	private String[] sensorTypes;
	AppMain appMain;
	String deviceId;
	String deviceName;
	TAlarmMotionDetect alarmMotion;
	PlayerCore pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alarm_motiondetect);
		appMain = (AppMain) getApplicationContext();
		deviceId = getIntent().getStringExtra("currentId");
		deviceName = getIntent().getStringExtra("deviceName");
		radioButtonList = (ListView) findViewById(R.id.list);
		sensorTypes = getResources().getStringArray(R.array.sensor_type);
		// Row order follows the array, which is what makes the returned position meaningful.
		adapter = new RadioAdapter(this, sensorTypes);
		radioButtonList.setAdapter(adapter);
		radioButtonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
				String s = sensorTypes[position];
				// The extra is one-based: tapping the first row returns 1, the third returns 3.
				setResult(RESULT_OK, new Intent().putExtra("Sensor", position + 1));
				finish();
			}
		});
	}
}
