/*
 * Shows the app's about screen with its name and version, and checks for updates through the Umeng
 * update agent on request. The title joins the about text and the app name, and StreamData.Version
 * is appended to the version label's layout text. The check-version row registers a listener, then
 * starts the check; the help row opens AcHelpAbout.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.utils.StreamData;
import com.LorraFen.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 关于界面，检查版本更新
 */
public class AcCheckUpdate extends Activity implements OnClickListener {

    AppMain appMain;
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_check_update);
        appMain = (AppMain) getApplicationContext();

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.check_version).setOnClickListener(this);
        TextView about = (TextView) findViewById(R.id.tv_title);
        // Example: an about text "About" and app name "Cam" give the title "About Cam".
        about.setText(getString(R.string.abouttitle) + " " + getString(R.string.app_name));
        version = (TextView) findViewById(R.id.version);
        // append adds to whatever text the layout already gives the version label, so the version
        // follows that label.
        version.append(StreamData.Version);
        findViewById(R.id.rl_help_about).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.check_version:
                // The listener is set before update is called so the result of this check reaches
                // it.
                UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                    @Override
                    public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                        switch (updateStatus) {
                            case 0: // has update
                                UmengUpdateAgent.showUpdateDialog(AcCheckUpdate.this, updateInfo);
                                break;
                            case 1: // has no update
                                Toast.makeText(AcCheckUpdate.this, R.string.no_need_update, Toast.LENGTH_SHORT).show();
                                break;
                            case 2: // none wifi
                                // With no wifi the same no-update message is shown as when no
                                // update exists.
                                Toast.makeText(AcCheckUpdate.this, R.string.no_need_update, Toast.LENGTH_SHORT).show();
                                break;
                            case 3: // time out
                                // A timeout shows the connect_fail message; status codes other
                                // than 0 to 3 show nothing.
                                Toast.makeText(AcCheckUpdate.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                });
                // The check runs through the Umeng agent, and its result arrives later in
                // onUpdateReturned.
                UmengUpdateAgent.update(AcCheckUpdate.this);
                break;
            case R.id.rl_help_about:
                startActivity(new Intent(this, AcHelpAbout.class));
                break;
            default:
                break;
        }
    }
}
