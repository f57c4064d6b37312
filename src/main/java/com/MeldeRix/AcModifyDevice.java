/*
 * Shows a settings menu for one device node, picked from the application's node list by the
 * "position" extra, where each row opens another screen with the node's id and name as extras.
 * Each resume looks the node up again and hides rows by node kind: directory, DVR or camera.
 * Deleting goes through a confirm dialog and then a background thread, which gathers child nodes,
 * deletes, reloads the node list and posts OK or ERROR to the handler. The handler shows the
 * result on the UI thread. The node field is shared by the click handler and that worker thread.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.UpdataNewVision;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AcModifyDevice extends Activity implements View.OnClickListener{
	/**
	 * OK and ERROR are the message codes that the worker thread in deleteDevice sends to hander,
	 * so their values must stay distinct.
	 */
	public final int OK = 0;
	public final int ERROR = 1;
	private int iChNo;
	
	public static TDevNodeInfor info;
	private ShowProgress progressDialog;
	/**
	 * Connection mode of the device, which decides which add screen edits the basic parameters.
	 */
	int iConnMode ;
	View mName,mWifi,mParameters,mCamera, mRemote; // 设备名,连接方式，基本参数,摄像机参数,远程配置
	View mDefence; //布防设置 
	View mAlarm;          //警报事件
	View mDeviceCode;
	private View mDeviceSetPassword;
	private View mDeviceInfo;
	private View mDeviceTime;
	View layoutView;
	PlayNode node;
	AppMain appMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this activity to UpdataNewVision through its static field.
		UpdataNewVision.con = this;
		setContentView(R.layout.ac_modify_device);
		appMain = (AppMain) getApplication();
		mName = findViewById(R.id.layout_m_name);
		
		mWifi = findViewById(R.id.layout_m_wifi);
		mParameters = findViewById(R.id.layout_m_parameters);
		mCamera = findViewById(R.id.layout_m_camera);
		mRemote = findViewById(R.id.layout_m_remote);
		mDefence = findViewById(R.id.layout_m_defence_settings);
		mAlarm = findViewById(R.id.layout_m_event);
		mDeviceCode = findViewById(R.id.layout_m_code);
		mDeviceSetPassword = findViewById(R.id.layout_m_set_password);
		mDeviceInfo = findViewById(R.id.layout_m_info);
		mDeviceTime = findViewById(R.id.layout_m_time);
		layoutView = findViewById(R.id.layout_view);
		titleName = (TextView) findViewById(R.id.title_name);
	
		mName.setOnClickListener(this);
		mParameters.setOnClickListener(this);
		mRemote.setOnClickListener(this);
		mDefence.setOnClickListener(this);
		mDeviceCode.setOnClickListener(this);
		mDeviceInfo.setOnClickListener(this);
		mAlarm.setOnClickListener(this);
		mWifi.setOnClickListener(this);
		mDeviceSetPassword.setOnClickListener(this);
		mDeviceTime.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		// Falls back to cloud mode when the extra is absent, so the parameters row then opens the
		// P2P screen.
		iConnMode = getIntent().getIntExtra("iConnMode", PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD);
		// Used only as an extra for the device code screen.
		iChNo = getIntent().getIntExtra("iChNo",0);
		progressDialog = new ShowProgress(this);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}) ;
		findViewById(R.id.device_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		}) ;
		// In local mode both the defence row and its surrounding section are hidden.
		if (appMain.getUserInfo() != null && appMain.getUserInfo().isLocalMode()) {
			mDefence.setVisibility(View.GONE);
			findViewById(R.id.ll_defence_settings).setVisibility(View.GONE);
		}
		
	}
	@Override
	protected void onResume() {
		// Looked up on every resume rather than once, so the title and row visibility follow the
		// node list as it stands each time the screen returns to the front.
		int position = this.getIntent().getIntExtra("position", 0);
		node = CommonData.getPlayNode(appMain.getNodeList(), position);
		// A null node leaves the title and rows untouched, and onClick then ignores every tap.
		if (node != null) {
			titleName.setText(node.getName() + "");
			if (node.IsDirectory()) {//目录的话 就隐藏
				layoutView.setVisibility(View.GONE);
			}
			// DVRs lose the wifi, defence, camera and code rows plus their dividers, while cameras
			// lose the code, password and info rows instead.
			if (node.IsDvr()) {
				findViewById(R.id.ll_devider1).setVisibility(View.GONE);
				findViewById(R.id.ll_devider4).setVisibility(View.GONE);
				findViewById(R.id.ll_defence_settings).setVisibility(View.GONE);
				mWifi.setVisibility(View.GONE);
				mDefence.setVisibility(View.GONE);
				mCamera.setVisibility(View.GONE);
				mDeviceCode.setVisibility(View.GONE);
			} else if(node.isCamera()){
				mDeviceCode.setVisibility(View.GONE);
				mDeviceSetPassword.setVisibility(View.GONE);
				findViewById(R.id.ll_devider6).setVisibility(View.GONE);
				findViewById(R.id.ll_devider3).setVisibility(View.GONE);
				mDeviceInfo.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}
	

	@Override
	public void onClick(View v) {
		// Stays null for any id not listed below, so no screen is started.
		Intent it = null;
		if(node != null){
			switch (v.getId()) {
			case R.id.layout_m_time:
				it = new Intent(this ,AcDevTime.class);  
				// "currentId" carries sDevId for the time, remote, password, info, alert and code
				// screens, dwNodeId for the name, wifi, parameters and event screens, and
				// getDeviceId() for the camera screen.
				it.putExtra("currentId", node.node.sDevId);
				it.putExtra("title", node.getName());
				break; 
			case R.id.layout_m_name:
				it  = new Intent(this, AcAddDir.class);
				it.putExtra("currentId", node.node.dwNodeId);
				it.putExtra("isModify",true);//修改信息
				break;
			case R.id.layout_m_wifi:
				it = new Intent(this ,AcWifiList.class);
				it.putExtra("currentId", node.node.dwNodeId);
				break;
			case R.id.layout_m_remote:
				it = new Intent(this ,AcRemoteSearch.class); 
				it.putExtra("currentId", node.node.sDevId);
				it.putExtra("title", node.getName());
				break; 
			case R.id.layout_m_parameters:
				// Direct mode opens the direct-device editor; every other mode, including the
				// cloud default, opens the P2P editor.
				it = new Intent(this, iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT
						? AcAddDirectDevice.class : AcAddP2PDevice.class);
				it.putExtra("currentId", node.node.dwNodeId);
				it.putExtra("isModify",true);//修改信息
				break;
			case R.id.layout_m_set_password:
        	  	it = new Intent(this,AcDevSetPassword.class);
        	  	it.putExtra("currentId", node.node.sDevId);//设备id
            	it.putExtra("deviceName",node.getName());
            	break;
			case R.id.layout_m_info:
				it = new Intent(this,AcDevInfo.class);
				it.putExtra("currentId", node.node.sDevId);//设备id
        		it.putExtra("deviceName",node.getName());
				break;
			case R.id.layout_m_defence_settings:
        		it = new Intent(this, AcAlertSettings.class);
         	  	it.putExtra("currentId", node.node.sDevId);
        		it.putExtra("deviceName",node.getName());
            	break;
			case R.id.layout_m_event: 
				it  = new Intent(this, FgAlertEvent.class);
				it.putExtra("currentId", node.node.dwNodeId);
				it.putExtra("isModify",true);//修改信息
				 
				break;
			case R.id.layout_m_code:
        		it = new Intent(this ,AcDevCode.class);
        		it.putExtra("currentId", node.node.sDevId);
        		it.putExtra("deviceName",node.getName());
        		it.putExtra("iChNo",iChNo);
        		break;
			case R.id.layout_m_camera:
				it = new Intent(this, AcCameraParameters.class);
				it.putExtra("currentId", node.getDeviceId());
				it.putExtra("isModify",true);//修改信息
				break;
			default:
				break;
			}
			if (it != null) {
				startActivity(it);
			}
		}
		
	}
	/**
	 * Runs the delete off the UI thread and reports back through hander, which also dismisses the
	 * progress dialog shown here.
	 */
	void deleteDevice(){
		progressDialog.show();
		new Thread(){
			public void run() {
				Log.w("delete", "delete:"+node.getName());
				List<TFileListNode> list = new ArrayList<TFileListNode>();
				// For node types 0 and 1, one pass collects the direct children, meaning nodes
				// whose parent id equals this node's dwNodeId, so they go to DeleteNode along with
				// the node itself.
				if(node.node.iNodeType == 1 || node.node.iNodeType == 0){
					for(int i=0,j=appMain.getNodeList().size(); i<j; i++){
						PlayNode pn = appMain.getNodeList().get(i);
						if(pn.getParentId() == node.node.dwNodeId)
							list.add(pn.node);
					}
				}
				boolean ret = CommonData.DeleteNode(appMain.getPlayerclient(), node.node,list);
				if(ret){
					// The node list is reloaded before OK is posted, so it is already current when
					// the screen finishes.
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);//更新节点list
					hander.sendEmptyMessage(OK);
				}
				else
					hander.sendEmptyMessage(ERROR);
			}; 
		}.start();
	}
	@SuppressLint("HandlerLeak")
	public Handler hander= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OK:
				Show.toast(AcModifyDevice.this, R.string.delete_success);
				finish();
				break;
			case ERROR:
				Show.toast(AcModifyDevice.this, R.string.delete_failed);
				break;
			}
			// Runs for both outcomes and for any other code, so the progress dialog is always
			// closed.
			progressDialog.dismiss();
		};
	};
	
	void showDeleteDialog(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.delete);
		ab.setMessage(getString(R.string.delete_tips));
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDevice();
			}
		});
		// A null listener just closes the dialog without deleting.
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
	/**
	 * Set in onCreate and filled with the node name in onResume.
	 */
	TextView titleName;
}
