/*
 * Shows AppMain's recorders and cameras and lets the user expand recorders, play online cameras
 * and open the add-device screens. Each resume starts GetList1, which reads the rows in the
 * background, installs them in nodeList and the adapter on the UI thread, then starts GetThumb to
 * attach saved thumbnails by device id. A tapped camera goes to the add-to-play listener when one
 * is set, and otherwise to AcLive. The host must be AcMain, whose isChooseToPlay flag sets the
 * menu button's icon and decides whether it goes back or opens the sliding menu.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.MeldeRix.AcAddDir;
import com.MeldeRix.AcAddDirectDevice;
import com.MeldeRix.AcAddP2PDevice;
import com.MeldeRix.AcLive;
import com.MeldeRix.AcMain;
import com.MeldeRix.AcSearchDevice;
import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.DeviceManagerAdapterNew;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.AddDeviceDialog;
import com.MeldeRix.utils.Utility;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSONObject;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgListManager extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/** 此页面的布局文件 */
	private View view;
	/** 添加按钮 */
	private Button btnAdd;
	/** 侧滑菜单按钮 */
	private Button btnMenu;
	public AppMain appMain;
	/** 此Fragment所依附的Activity */
	private Activity con;
	private ListView listView;
	public DeviceManagerAdapterNew deviceManagerAdapter;
	private SlidingMenu sm;
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	public int clickPosition = 0;
	public boolean isExanble = false;

	private List<PlayNode> addToPlayNodeList = new ArrayList<PlayNode>();

	OnClickItemToAddListener onClickItemToAddListener;

	AddDeviceDialog ad;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "liveFragment-onCreateView");
		// The activity and application are fetched on every view creation. Until this first runs,
		// appMain is null and RefreshListView does nothing.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		addToPlayNodeList.clear();
		if (view == null) {
			initeView(inflater, container);
		}
		// The icon is chosen each time the view is returned, because the mode can change between
		// visits while the view itself is cached.
		if (AcMain.isChooseToPlay) {
			btnMenu.setBackgroundResource(R.drawable.back_btn);
		} else {
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		Log.w("onResume", "onResume--------->FgListManagerNew");
		// Reloads on every resume, so devices added on the add screens show on return.
		RefreshListView();
		super.onResume();
	}

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public void initeView(LayoutInflater inflater, ViewGroup container) {

		view = inflater.inflate(R.layout.fragment_list_manager,
				container, false);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con);
		// The listener reaches the adapter only when the view is built, so
		// setOnClickItemToAddListener must be called before the first onCreateView for the adapter
		// to receive it.
		deviceManagerAdapter.setOnClickItemToAddListener(onClickItemToAddListener);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(deviceManagerAdapter);
		// If no sliding menu is set before the view is built, the button stays hidden; a later
		// setSm does not show it again.
		if (sm == null) {
			btnMenu.setVisibility(View.GONE);
		}
	}

	public void RefreshListView() {
		Log.d("RefreshListView", "RefreshListView---->");
		if (appMain != null) {
			// The default constructor leaves isRefresh false, so existing thumbnails are not
			// cleared.
			new GetList1().execute();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("onPause", "onPause---->FgListManagerNew");
	}

	@Override
	public void onStop() {
		addToPlayNodeList.clear();
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.menu_btn:
			back();
			break;
		case R.id.btn_add:
			ad = new AddDeviceDialog(con, new AddDialogListener());
			ad.show();
			break;
		}
	}
	public void back(){
		// The cast requires the host activity to be AcMain.
		AcMain acMain = (AcMain) con;
		if (AcMain.isChooseToPlay) {
			acMain.fragmentTransaction(0);
		} else {
			if (sm != null) {
				sm.showMenu();
			} 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击
		PlayNode node = nodeList.get(position);

		// A recorder row toggles its expanded flag and copies it to the node in AppMain's list
		// with the same dwNodeId, then reloads the rows; nothing is played.
		if (node.IsDvr()) {
			node.isExanble = !node.isExanble;
			for (int i = 0; i < appMain.getNodeList().size(); i++) {
				if (node.getNode().dwNodeId == appMain.getNodeList().get(i)
						.getNode().dwNodeId) {
					appMain.getNodeList().get(i).isExanble = node.isExanble;
					break;
				}
			}
			RefreshListView();
			return;
		}
		if (node.isCamera()) {
			// 如果是摄像头

			if (nodeList.get(position).isOnline()) {
				if (onClickItemToAddListener != null) {
					
					// While the adapter shows its selector, taps on cameras are ignored. Rows that
					// are neither recorder nor camera do nothing.
					if (!deviceManagerAdapter.isShowSelecter()) {
						onClickItemToAddListener.playItemNode(nodeList.get(position));
						
					}
				} else {
					// Without an add-to-play listener, the camera opens in AcLive and is passed as
					// the "node" extra.
					startActivity(new Intent(getActivity(), AcLive.class)
							.putExtra("node", nodeList.get(position)));
				}
			} else {
				Show.toast(con, R.string.camera_offline);
			}

			return;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final PlayNode node = nodeList.get(position);
		final PlayerClient pc = appMain.getPlayerclient();
		// Operation 2 with request type 0 is sent to custom function 0x10203 as JSON, off the UI
		// thread; the reply bytes are shown raw as a toast.
		int funcID = 2;
		int type = 0;
		final JSONObject jsonObject = new JSONObject();
		jsonObject.put("Operation", funcID);
		jsonObject.put("Request_Type", type);
		new Thread() {
			public void run() {
				final byte[] ret = pc
						.CallCustomFunc(node.getDeviceId(), 0x10203, jsonObject.toString().getBytes());
				con.runOnUiThread(new Runnable() {
					public void run() {
						if (ret != null) {
							Log.d("CallCustomFunc",
									"CallCustomFunc:"
											+ new String(ret));
							Show.toast(con,
									new String(ret));
						} else {
							Show.toast(con,
									"获取失败");
						}
					}
				});
			}
		}.start();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	class AddDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_dialog_cancle:
				ad.dismiss();
				break;
			case R.id.add_dialog_add_p2p:
				// 添加P2P设备
				Intent it2 = new Intent(con, AcAddP2PDevice.class);
				// Only the P2P screen is started for a result, with request code 0 delivered to
				// the activity. The direct-device and directory screens get parentId 0, and only
				// the cancel button dismisses the dialog.
				con.startActivityForResult(it2, 0);
				break;
			case R.id.add_dialog_add_dirctor:
				// 添加直连设备
				Intent it1 = new Intent(con, AcAddDirectDevice.class);
				it1.putExtra("parentId", 0);
				con.startActivity(it1);
				break;
			case R.id.add_dialog_add_dir:
				// 添加目录
				Intent it0 = new Intent(con, AcAddDir.class);
				it0.putExtra("parentId", 0);
				con.startActivity(it0);
				break;
			case R.id.add_search_local_device:

				con.startActivity(new Intent(con, AcSearchDevice.class));
				break;

			}

		}

	}

	/**
	 * 加载设备列表
	 */

	class GetList1 extends AsyncTask<Void, Void, Void> {
		/**
		 * The flag is only passed on to GetThumb, which clears old thumbnails when it is true.
		 */
		boolean isRefresh = false;
		List<PlayNode> list;

		public GetList1() {
		}

		public GetList1(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// nodeList is replaced only in onPostExecute, on the UI thread, together with the
			// adapter, so item clicks read the rows shown.
			list = appMain.getDvrAndCamera();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			nodeList = list;
			deviceManagerAdapter.setNodeList(nodeList);
			// Thumbnails load after the rows are installed, so GetThumb indexes the same nodeList
			// the adapter shows.
			new GetThumb(isRefresh).execute();
			super.onPostExecute(result);
		}

	}

	class GetThumb extends AsyncTask<Void, Void, Void> {
		boolean isRefresh = false;

		public GetThumb() {
		}

		public GetThumb(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Locking the fragment keeps two thumbnail loads from filling the adapter at the same
			// time.
			synchronized (FgListManager.this) {
				File dir = new File(Config.ThumbDir);
				// listFiles returns null when the directory is missing or cannot be read, and then
				// no thumbnails are added.
				File[] listFile = dir.listFiles();
				if (listFile == null || nodeList == null) {
					return null;
				} else {
					Log.d("isRefresh", "isRefresh:" + isRefresh);
					if (isRefresh) {
						deviceManagerAdapter.clearBmp();
					}
					for (int i = 0; i < nodeList.size(); i++) {
						for (int n = 0; n < listFile.length; n++) {

							// Files are matched by name. A node with device id abc at index 2 uses
							// abc.jpg, and its bitmap is stored at index 2. Each match is
							// published at once, so thumbnails appear one by one.
							String thumbName = nodeList.get(i).getDeviceId() + ".jpg";
							if (thumbName.equals(listFile[n].getName())) {
								deviceManagerAdapter.addBitmap(i, Utility.GetThumbImage(listFile[n].toString()));
								publishProgress();
								break;
							}
						}
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			// Runs on the UI thread once for each published thumbnail and redraws the list.
			deviceManagerAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		};

	}
}
