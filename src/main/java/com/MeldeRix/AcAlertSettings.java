/*
 * Loads one device's phone-push setting and its motion-detection settings, shows them, and on save
 * writes back only the values the user changed. In onCreate a background thread fetches alarmInfo
 * through CommonData.GetAlarm and alarmMotion through PlayerCore, then posts GET_* codes to
 * hander, which runs on the main thread and fills the toggles and sensitivity text. The
 * sensitivity is picked in AcAlarmMotionDetect and comes back through onActivityResult into
 * SenSor. Save compares each toggle with the loaded value and starts a push thread and/or
 * CameraSetAlarmMotionThread. Their result codes come back to hander, which finishes the screen on
 * success or restores the fields on failure.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.PtzPickerDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CancelAlarmPushThread;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SetAlarmPushThread;
import com.MeldeRix.utils.Utils;
import com.LorraFen.R;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;

public class AcAlertSettings extends Activity {

    AppMain appMain;
    boolean isNotifyToPhone = false;
    boolean isGetAlarmMotion = false;
    protected final static int GET_OK = 4;
    protected final static int GET_FAILED = 5;
    protected final static int GET_AlARM_OK = 6;
    protected final static int GET_AlARM_FAILED = 7;
    public final static int SENSOR_OK = 8;
    ToggleButton toggleNotify, toggleSwitch;
    String deviceId;

    public static final int NOTIFY_SAVE_OK = 0;
    public static final int NOTIFY_SAVE_ERROE = 1;
    public static final int ALARM_SAVE_OK = 2;
    public static final int ALARM_SAVE_ERROE = 3;
    private TAlarmSetInfor alarmInfo;
    PlayerCore pc;
    PlayNode modifyNode;
    TextView titleName, tv_sensor;
    private ShowProgress pd;
    PtzPickerDialog ppd;
    /**
     * SenSor is the sensitivity level currently chosen on screen, seeded from the loaded level;
     * savedLevel and savedEnable keep the camera's values from just before a save so a failed set
     * call can be undone.
     */
    int SenSor, savedLevel, savedEnable;
    TAlarmMotionDetect alarmMotion;
    private TextView tvName;
    String deviceName;
    /**
     * Display names for sensitivity levels; a level n is shown as sensor[n - 1], so level 1 maps
     * to the first entry.
     */
    String[] sensor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alert_settings);
        appMain = (AppMain) getApplicationContext();
        titleName = (TextView) findViewById(R.id.title_name);
        tv_sensor = (TextView) findViewById(R.id.tv_sensor);
        deviceName = getIntent().getStringExtra("deviceName");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(deviceName);
        deviceId = getIntent().getStringExtra("currentId");
        sensor = getResources().getStringArray(R.array.sensor_type);

        progressDialog = new ProgressDialog(this);
        findViewById(R.id.rl_sensor_level).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 110 is the one onActivityResult checks before reading the
                        // chosen level.
                        startActivityForResult(new Intent(AcAlertSettings.this, AcAlarmMotionDetect.class).putExtra("currentId", deviceId), 110);
                    }
                });
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AcAlertSettings.this.finish();
            }
        });
        findViewById(R.id.save_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean isModify = false;
                        // Every save step depends on alarmInfo; if the push settings failed to
                        // load, motion changes are not sent either.
                        if (alarmInfo != null) {
                            // A push thread starts only when the toggle differs from what
                            // Utils.showIfNotify reports for the loaded alarmInfo.
                            if (toggleNotify.isChecked() != Utils
                                    .showIfNotify(AcAlertSettings.this,
                                            alarmInfo)) {
                                isModify = true;
                                if (toggleNotify.isChecked()) {// 开启了推送
                                    // bIfSetAlarm is changed before the thread runs;
                                    // NOTIFY_SAVE_ERROE flips it back if the call fails.
                                    alarmInfo.bIfSetAlarm = 1;
                                    // hander is passed to SetAlarmPushThread and
                                    // CancelAlarmPushThread.
                                    new SetAlarmPushThread(AcAlertSettings.this,
                                            appMain.getPlayerclient(),
                                            deviceId,
                                            Utils.getImsi(AcAlertSettings.this),
                                            hander).start();
                                } else {
                                    alarmInfo.bIfSetAlarm = 0;
                                    new CancelAlarmPushThread(
                                            AcAlertSettings.this, appMain
                                            .getPlayerclient(), deviceId,
                                            Utils.getImsi(AcAlertSettings.this),
                                            hander).start();
                                }

                            }
                            if (alarmMotion != null) {
                                // What the camera has until a set call succeeds.
                                savedLevel = alarmMotion.iLevel;
                                savedEnable = alarmMotion.bIfEnable;
                                boolean ifDevAlarmChanged = false;
                                // Example: loaded level 2 and level 4 picked in the detail screen
                                // gives SenSor 4, so iLevel becomes 4 and the set thread sends it.
                                if (SenSor != alarmMotion.iLevel) {
                                    ifDevAlarmChanged = true;
                                    isModify = true;
                                    alarmMotion.iLevel = SenSor;
                                }
                                // The camera stores the switch as an int, so 1 counts as enabled
                                // and any other value as disabled.
                                if (toggleSwitch.isChecked() != (alarmMotion.bIfEnable == 1)) {
                                    isModify = true;
                                    ifDevAlarmChanged = true;
                                    if (toggleSwitch.isChecked())//启用警动检测
                                        alarmMotion.bIfEnable = 1;
                                    else
                                        alarmMotion.bIfEnable = 0;
                                }
                                // Level and switch go out together in one
                                // CameraSetAlarmMotionThread call, started at most once per save.
                                if (ifDevAlarmChanged) {
                                    new CameraSetAlarmMotionThread().start();
                                }
                            }
                            // The progress indicator is shown only when something was sent, since
                            // only a reply message dismisses it.
                            if (isModify) {
                                pd.show();
                            }
                        }
                    }
                });
        pd = new ShowProgress(this);
        pd.show();
        pc = new PlayerCore(this);
        new Thread() {
            public void run() {
                // Both loads run off the main thread, and results reach the UI only through hander
                // messages.
                alarmInfo = CommonData.GetAlarm(appMain.getPlayerclient(),
                        deviceId);
                alarmMotion = new TAlarmMotionDetect();
                // A return of 0 means success; on any other value alarmMotion is set to null so
                // save skips the motion part.
                if (pc.CameraGetAlarmMotion(deviceId, alarmMotion) == 0) {
                    Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:" + "灵敏度" + alarmMotion.iLevel + "开关 ：" + alarmMotion.bIfEnable);
                    // The motion result is posted before the push result, so GET_AlARM_* is
                    // handled before GET_OK or GET_FAILED.
                    hander.sendEmptyMessage(GET_AlARM_OK);

                } else {
                    alarmMotion = null;
                    hander.sendEmptyMessage(GET_AlARM_FAILED);
                }
                if (null != alarmInfo) {
                    hander.sendEmptyMessage(GET_OK);
                } else {
                    hander.sendEmptyMessage(GET_FAILED);
                }
                super.run();
            }

            ;
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110 && resultCode == RESULT_OK) {
            // If the result carries no "Sensor" extra, the level loaded from the camera is kept.
            SenSor = data.getIntExtra("Sensor", alarmMotion.iLevel);
            // The chosen level is only stored and shown here; it reaches the camera when save is
            // pressed.
            tv_sensor.setText(sensor[SenSor - 1]);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    private ProgressDialog progressDialog;
    /**
     * Runs on the main thread, so the view updates from the background loads and save threads
     * happen here.
     */
    public Handler hander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_OK:
                    pd.dismiss();
                    toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);
                    // With bIfSetAlarm other than 1 the toggle is shown off, whatever
                    // Utils.showIfNotify would return.
                    if (alarmInfo.bIfSetAlarm == 1) {
                        isNotifyToPhone = Utils.showIfNotify(
                                AcAlertSettings.this, alarmInfo);
                    } else {
                        isNotifyToPhone = false;
                        Log.e("AlarmInfo", "没有设置推送");
                    }
                    toggleNotify.setChecked(isNotifyToPhone);
                    break;
                case GET_AlARM_OK:
                    pd.dismiss();
                    toggleSwitch = (ToggleButton) findViewById(R.id.toggle_action_switch);
                    SenSor = alarmMotion.iLevel;
                    // Level 0 hides both the sensitivity row and the motion switch row instead of
                    // indexing sensor with -1.
                    if (alarmMotion.iLevel == 0) {
                        findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                        findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
                    } else {
                        tv_sensor.setText(sensor[alarmMotion.iLevel - 1]);
                    }
                    if (alarmMotion.bIfEnable == 1) {// 打开
                        toggleSwitch.setChecked(true);
                    } else {
                        toggleSwitch.setChecked(false);
                    }
                    break;
                case GET_AlARM_FAILED:
                    pd.dismiss();
                    findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
                    break;
                case NOTIFY_SAVE_OK:
                    pd.dismiss();
                    // 成功
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    finish();
                    break;
                case NOTIFY_SAVE_ERROE:
                    pd.dismiss();
                    // 失败，还原界面
                    toggleNotify.setChecked(!toggleNotify.isChecked());
                    alarmInfo.bIfSetAlarm = alarmInfo.bIfSetAlarm == 1 ? 0 : 1;
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case ALARM_SAVE_OK:
                    pd.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    // Records the switch state that was just written, so alarmMotion matches the
                    // camera.
                    alarmMotion.bIfEnable = toggleSwitch.isChecked() ? 1 : 0;
                    finish();
                    break;
                case ALARM_SAVE_ERROE:
                    pd.dismiss();
                    // Restores the switch, bIfEnable and the level to their values from before the
                    // failed set call; the level picked stays shown, so the next save sends it again.
                    toggleSwitch.setChecked(savedEnable == 1);
                    alarmMotion.bIfEnable = savedEnable;
                    alarmMotion.iLevel = savedLevel;
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;

            }
            progressDialog.dismiss();
        }

        ;
    };

    class CameraSetAlarmMotionThread extends Thread {
        @Override
        public void run() {
            if (pc.CameraSetAlarmMotion(deviceId, alarmMotion) == 0) {
                Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:" + "灵敏度" + alarmMotion.iLevel + "开关 ：" + alarmMotion.bIfEnable);
                // After a successful set, data is refreshed from the server through
                // CommonData.GetDataFromServer before success is reported.
                CommonData.GetDataFromServer(
                        appMain.getPlayerclient(),
                        appMain);
                hander.sendEmptyMessage(ALARM_SAVE_OK);

            } else {
                hander.sendEmptyMessage(ALARM_SAVE_ERROE);
            }
        }
    }
}
