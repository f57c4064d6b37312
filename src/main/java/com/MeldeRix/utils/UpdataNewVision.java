/*
 * Checks a version server for a newer build and guides the user through downloading and installing
 * it. run queries on this thread, after an optional delay, and posts GET_INFO to handle. handle
 * then shows the prompt through onPostExecute. Accepting starts downFile, a second thread that
 * writes the package to external storage and posts UPDATA progress or FAILED. On completion, down
 * posts back to the handler, which launches the installer, releases the player client and finishes
 * the activity. isStop, percent and dialog are shared between the UI thread and the download
 * thread.
 */
package com.MeldeRix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TNewVerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 版本更新提示
 */
public class UpdataNewVision extends Thread {
	private String iAddress;
	private int iPort ;
	String sCurVerNo;
	private PlayerClient playCilent;
	/**
	 * Static, so each new instance replaces the context that every instance uses.
	 */
	public static Context con;
	private Dialog dialog;
	/**
	 * Message codes that handle switches on.
	 */
	public final int GET_INFO = 2;
	public final int UPDATA = 3;
	public final int FAILED = 4;
	/**
	 * Written by the download thread and read by handle on UPDATA.
	 */
	private int percent;
	boolean showToast,isAuto;
	TNewVerInfo verinfo;
	/**
	 * Set by the cancel paths and polled by the download loop after each read.
	 */
	public boolean isStop = false;
	private ProgressBar progressBar;
	private TextView tvPercent;
	/**
	 * Leaves isAuto false, so run checks without waiting.
	 */
	public UpdataNewVision(Context con, String iAddress, int iPort,
			String sCurVerNo, PlayerClient playCilent,boolean showToast) {
		this.showToast = showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		verinfo = new TNewVerInfo();
	}
	// isAuto 为 true 时延迟 4 秒后再检测
	public UpdataNewVision(Context con, String iAddress, int iPort,
			String sCurVerNo, PlayerClient playCilent,boolean showToast,boolean isAuto) {
		this.isAuto = isAuto;
		this.showToast = showToast;
		this.con = con;
		this.iAddress = iAddress;
		this.iPort = iPort;
		this.sCurVerNo = sCurVerNo;
		this.playCilent = playCilent;
		verinfo = new TNewVerInfo();
	}
	
	public void run() {
		if(isAuto){
			try {
				// If the sleep is interrupted, this only logs and the check still runs.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Log.w("版本更新", "版本更新标识" +iAddress+","+iPort+","+sCurVerNo+","+StreamData.CustomName);
		// An empty current version skips the query, so no message, dialog or toast follows.
		if (!TextUtils.isEmpty(sCurVerNo)) {
			
			verinfo = playCilent.QueryNewVerInfoEx(iAddress, iPort, 3,
					sCurVerNo,StreamData.CustomName);
			// A prompt needs a non-null result, a non-zero iUpRequire and a new version string
			// without "v2.3.2". arg2 carries iUpRequire to the handler.
			if (verinfo != null&& verinfo.iUpRequire!=0&& (!verinfo.sNewVerNo.contains("v2.3.2"))) {
				Log.w("版本更新", "版本更新标识:" + verinfo.iUpRequire);
					handle.sendMessage(Message.obtain(handle,GET_INFO,0,verinfo.iUpRequire));
		}
			else{
				Log.w("版本更新", "没有版本更新");
			}
		}
	}
	
	protected Boolean doInBackground(Void... params) {
		return true;
	}
	protected void onPostExecute(Boolean result) {
		if (result) {
			// Runs on the handler's thread. The prompt cannot be dismissed by back or outside
			// touch, so one of its buttons must be chosen.
			final AlertDialog d = new AlertDialog.Builder(con)
					.setTitle(con.getString(R.string.version_new))
					.setMessage(verinfo.sUpPromptMsg+"")
					.setPositiveButton(R.string.version_updata,
							new DialogInterface.OnClickListener() {
   							@Override
								public void onClick(DialogInterface updataDialog, int which) {
									
									// Cleared so that a cancel from an earlier attempt does not
									// stop this download at once.
									isStop = false;
									LayoutInflater inflater = LayoutInflater.from(con);
									dialog = new Dialog(con,R.style.progress_Dialog);
									dialog.setCancelable(false);
									View popView=inflater.inflate(R.layout.pop_progress_layout, null);
									progressBar = (ProgressBar) popView.findViewById(R.id.progressBar1);
									tvPercent = (TextView) popView.findViewById(R.id.tv_percent);
									progressBar.setMax(100);
									Button btnCancel = (Button) popView.findViewById(R.id.btn_cancel);
									btnCancel.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											isStop = true;
											// With iUpRequire 2, cancelling releases the client,
											// finishes the activity and kills the process.
											if(verinfo.iUpRequire==2){
												// con must be an Activity here, or this cast throws
												// ClassCastException.
												Activity activity =(Activity) con;
												playCilent.RealseClient();
												activity.finish();
												android.os.Process.killProcess(android.os.Process.myPid());
											}
										}
									});
									dialog.setContentView(popView);
									dialog.setCanceledOnTouchOutside(false);
									// An empty link toasts a failure and returns before downFile,
									// so the progress dialog is never shown.
									if("".equals(verinfo.sUpDownLinkAddr)){
										Log.d("url", verinfo.sUpDownLinkAddr);
										Show.toast(con, R.string.update_fail);
										return;
									}
									downFile(verinfo.sUpDownLinkAddr);
								}
							})
					.setNegativeButton(R.string.negative,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// For any other iUpRequire, the button just closes the prompt.
									if(verinfo.iUpRequire==2){
										isStop = true;
										dialog.dismiss();
										Activity activity =(Activity) con;
										playCilent.RealseClient();
										activity.finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}
							}).show();
				d.setCancelable(false);
				d.setCanceledOnTouchOutside(false);
		}else{
			if(showToast){
				Show.toast(con, R.string.version_noupdata);
			}
		}
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a thread with a Looper, and all UI work here runs there.
	 */
	private Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_INFO:
				// arg2 is the non-zero iUpRequire from run, so this passes true.
				onPostExecute(msg.arg2!=0);
				break;
			case UPDATA:
				progressBar.setProgress(percent);
				tvPercent.setText(percent+"%");
				break;
			case FAILED:
				dialog.dismiss();
				Show.toast(con, R.string.update_fail);
				break;
			}
		};
	};
	
	
	/**
	 * 
	 * @param url
	 *            下载地址
	 */
	public void downFile( final String url) {
		// Shown on the caller's thread before the worker starts writing.
		dialog.show();
		Thread thread = new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					if (is != null) {
						// This is the same path that update hands to the installer.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								verinfo.sFileName);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int count = 0;
						int ch = -1;
						while ((ch = is.read(buf)) != -1) {
							// A cancel takes effect within one 1 KB chunk.
							if(isStop){
								break;
							}
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// For example, 51200 bytes of 204800 gives 5120000 / 204800 = 25. The
							// long product avoids int overflow, and a size of zero or less reports
							// 0.
							percent = verinfo.iFileSize > 0 ? (int) (count * 100L / verinfo.iFileSize) : 0;
							Log.d("index", String.valueOf(percent));
							handle.sendEmptyMessage(UPDATA);
						}
						// A cancelled download deletes its partial file and returns without FAILED
						// or install. The finally block still aborts and closes.
						if(isStop){
							if(file.exists()){
								file.delete();
							}
							return;
						}
					}
					fileOutputStream.flush();

					
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Reached only after the whole stream has been written and closed.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(FAILED);
				} catch (IOException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(FAILED);
				} finally {
					// Runs on every exit path, including the cancel return and exceptions.
					get.abort();
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		};
		thread.start();
	}

	// 下载完成通知安装
	public void down() {
		// Posted to handle so that dialog and activity calls run on the handler's thread.
		handle.post(new Runnable() {
			public void run() {
				dialog.cancel();
				// The installer is started before the client is released and the activity
				// finishes.
				update();
				Activity activity =(Activity) con;
				playCilent.RealseClient();
				activity.finish();
			}
		});
	}
	
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(),
				verinfo.sFileName);
		// A file Uri with the Android package MIME type asks the system to open the downloaded
		// file as an app install.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		con.startActivity(intent);
	}
}
