/*
 * Shows a camera's picture-flip setting as a toggle and writes each change straight to the device.
 * GetCameraRotateThread loads a TCameraParam when the screen opens and fills the toggle; if it
 * fails the screen closes. Each toggle click flips iIfPictureFlip in that shared object and runs
 * SetCameraRotateThread, which closes the screen on success or puts the toggle back on failure.
 * The time row opens AcDevTime for the same device.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ToggleButton;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Source.TCameraParam;

public class AcCameraParameters extends Activity implements OnClickListener {
    AppMain appMain;
    View dev_time;
    String deviceId;
    ToggleButton tgButon;
    /**
     * Shared by both tasks: filled by the load, edited by the toggle click and sent by the save;
     * it is null after any failed call.
     */
    TCameraParam tCameraParam;
    /**
     * Created in GetCameraRotateThread.onPreExecute and reused by SetCameraRotateThread, which
     * checks for null before showing it.
     */
    ShowProgress showPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_camera_parameters);
        appMain = (AppMain) getApplication();
        tgButon = (ToggleButton) findViewById(R.id.camera_rotate);
        dev_time = findViewById(R.id.layout_m_time);
        deviceId = getIntent().getStringExtra("currentId");
        findViewById(R.id.layout_m_time).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcCameraParameters.this, AcDevTime.class);
                intent.putExtra("currentId", deviceId);
                startActivity(intent);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The load starts at once; the toggle stays without effect until tCameraParam is filled.
        new GetCameraRotateThread().execute();

        tgButon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while tCameraParam is null, which covers before the load
                // finishes and after a failed set.
                if (tCameraParam != null) {
                    // Example: flip value 0 becomes 1 and 1 becomes 0; any other value also
                    // becomes 0.
                    tCameraParam.iIfPictureFlip = tCameraParam.iIfPictureFlip == 0 ? 1 : 0;
                    new SetCameraRotateThread().execute();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取翻转参数
     */
    class GetCameraRotateThread extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showPro = new ShowProgress(AcCameraParameters.this);
            showPro.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            tCameraParam = new TCameraParam();
            boolean ret = false;
            // A return of 0 means the device filled tCameraParam; any other value clears it and
            // reports failure.
            if (appMain.getPlayerclient().CameraGetCameraParam(deviceId, tCameraParam) == 0) {
                // 获取到数据
                ret = true;
            } else {
                tCameraParam = null;
                ret = false;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showPro.dismiss();
            if (result) {
                tgButon.setChecked(tCameraParam.iIfPictureFlip == 1 ? true : false);
            } else {
                Show.toast(AcCameraParameters.this, getString(R.string.get_parameters_failed));
                // Without loaded parameters the screen cannot set anything, so it closes after the
                // toast.
                finish();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 设置翻转参数
     */
    class SetCameraRotateThread extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (showPro != null) {
                showPro.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean ret = false;
            // With no parameters nothing is sent and the task reports failure.
            if (tCameraParam != null) {
                if (appMain.getPlayerclient().CameraSetCameraParam(deviceId, tCameraParam) == 0) {
                    ret = true;
                } else {
                    tCameraParam = null;
                    ret = false;
                }
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showPro.dismiss();
            if (result) {
                Show.toast(AcCameraParameters.this, getString(R.string.modify_success));
                finish();
            } else {
                Show.toast(AcCameraParameters.this, getString(R.string.modify_failed));
                // The click already changed the toggle's checked state, so inverting it restores
                // the state shown before the click.
                tgButon.setChecked(!tgButon.isChecked());// 如果翻转参数设置失败，则还原ToggleButoon的状态
            }
            super.onPostExecute(result);
        }
    }
}
