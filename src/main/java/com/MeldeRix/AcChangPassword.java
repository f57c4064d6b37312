/*
 * Lets the logged-in user change the account password, then logs out. The save click checks the
 * old password against StreamData.Password, rejects an empty or whitespace-only new password, and
 * requires the confirmation to match. A background thread then calls ModifyUserPwd and posts
 * SAVE_OK or SAVE_ERROE to handler. On success handler stores the new password, opens AcLogin with
 * "isFromLogout", stops PushService and closes this screen along with the main and account
 * screens.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

public class AcChangPassword extends Activity implements OnClickListener, OnFocusChangeListener {

    public static final int SAVE_OK = 2;
    public static final int SAVE_ERROE = 3;
    AppMain appMain;
    private Button btnBack, btnEdit;
    private EditText oldPass, newPass, againPass;
    ShowProgress showProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = (AppMain) getApplicationContext();
        setContentView(R.layout.ac_change_password);

        btnBack = (Button) findViewById(R.id.back_btn);
        oldPass = (EditText) findViewById(R.id.old_password);
        newPass = (EditText) findViewById(R.id.new_password);
        againPass = (EditText) findViewById(R.id.again_password);

        btnBack.setOnClickListener(this);
        oldPass.setOnFocusChangeListener(this);
        newPass.setOnFocusChangeListener(this);
        againPass.setOnFocusChangeListener(this);
        btnEdit = (Button) findViewById(R.id.btnSave);
        btnEdit.setOnClickListener(this);
        showProgress = new ShowProgress(this);
        showProgress.setMessage(R.string.modify_pass);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.back_btn:
                finish();
                break;
            case R.id.btnSave:
                // The old password is compared exactly, with no trimming, against the stored
                // StreamData.Password.
                if (!oldPass.getText().toString().equals(StreamData.Password)) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.password_error), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    if (TextUtils.isEmpty(newPass.getText().toString())) {
                        Show.toast(this, R.string.password_error);
                        return;
                    }
                    // A password made only of spaces, such as "   ", is non-empty yet is rejected
                    // here after trimming.
                    if (TextUtils.isEmpty(newPass.getText().toString().trim())) {
                        Show.toast(this, R.string.password_error);
                        return;
                    }
                    // The new and confirmation fields must match exactly; the confirmation text is
                    // the value sent.
                    if (newPass.getText().toString()
                            .equals(againPass.getText().toString())) {
                        showProgress.show();
                        // 调用修改密码接口
                        new Thread() {
                            @Override
                            public void run() {
                                PlayerClient appPlayClient = appMain.getPlayerclient();
                                // The call blocks on the network, so it runs on its own thread;
                                // the result is reported only through handler.
                                int result = appPlayClient.ModifyUserPwd(
                                        StreamData.UserName,
                                        StreamData.Password,
                                        againPass.getText().toString());
                                // Only a positive result counts as success; zero or a negative
                                // value is reported with the server_fail message.
                                if (result > 0) {
                                    // 成功
                                    appMain.getPlayerclient().RealseClient();
                                    handler.sendEmptyMessage(SAVE_OK);
                                } else {
                                    // 发送失败的提示
                                    handler.sendEmptyMessage(SAVE_ERROE);
                                }
                            }
                        }.start();

                    } else {
                        Toast.makeText(
                                this,
                                getResources().getString(
                                        R.string.different_password),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress indicator is dismissed for both outcomes before either message is
            // shown.
            showProgress.dismiss();
            if (msg.what == SAVE_ERROE) {
                Toast.makeText(
                        AcChangPassword.this,
                        getResources().getString(R.string.server_fail),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(
                        AcChangPassword.this,
                        getResources().getString(R.string.modify_success),
                        Toast.LENGTH_SHORT).show();
                appMain = (AppMain) getApplicationContext();
                // The logout steps run only when user info exists; otherwise the success toast
                // shows and this screen stays open.
                if (appMain.getUserInfo() != null) {
                    appMain.getUserInfo().setPassword(
                            againPass.getText().toString());
                    // 注销
                    startActivity(new Intent(AcChangPassword.this, AcLogin.class).putExtra("isFromLogout", true));
                    stopService(new Intent(AcChangPassword.this, PushService.class));//服务
                    finish();
                    // Only AcMain.mContext is checked, but both it and AcAccountManage.context are
                    // cast to Activity and finished.
                    if (AcMain.mContext != null) {
                        ((Activity) AcAccountManage.context).finish();
                        ((Activity) AcMain.mContext).finish();
                    }
                }
            }
        }

        ;
    };
}
