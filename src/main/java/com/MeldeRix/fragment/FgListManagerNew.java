/*
 * Shows one level of a tree of PlayNode entries (directories, DVRs and devices) and lets the user
 * move down into and back out of it. Any change of level goes through RefreshListView. That call
 * records currentLevel and parentId and starts GetList1, which builds the child list off the UI
 * thread from appMain's node list. Its onPostExecute swaps nodeList and the adapter's list on the
 * UI thread, then starts GetThumb. GetThumb matches "<deviceId>.jpg" files in Config.ThumbDir to
 * rows and hands the bitmaps to the adapter by row index. Taps descend or play, the menu button
 * ascends, and the add button opens AddDeviceDialog.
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
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.Utility;
import com.LorraFen.R;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgListManagerNew extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity con;
	private View view;
	public AppMain appMain;
	private ListView listView;
	private Button btnMenu;
	private SlidingMenu sm;
	private Button btnAdd;

	public DeviceManagerAdapterNew deviceManagerAdapter;
	/**
	 * Rows currently shown. It is replaced as a whole in GetList1.onPostExecute, and both
	 * onItemClick and GetThumb index it by list position.
	 */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	public int clickPosition = 0;
	public boolean isExanble = false;

	/**
	 * Depth in the tree, where 0 is the top level. onItemClick raises it and backToLastLevel
	 * lowers it.
	 */
	public int currentLevel = 0;

	/**
	 * Id of the node whose children are listed. It is 0 at the top, and also when no parent is
	 * found. The add-directory and add-direct-device screens receive it as "parentId".
	 */
	int parentId = 0;

	AddDeviceDialog ad;
	OnClickItemToAddListener onClickItemToAddListener;

	private List<PlayNode> addToPlayNodeList = new ArrayList<PlayNode>();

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
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		addToPlayNodeList.clear();
		
		// The view is inflated only once and reused on every later onCreateView.
		if (view == null) {
			initeView(inflater, container);

		}

		if (AcMain.isChooseToPlay) {
			btnMenu.setBackgroundResource(R.drawable.back_btn);
		} else {
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
		}

		// A reused view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);

		}

		return view;
	}

	@Override
	public void onResume() {
		Log.w("onResume", "onResume--------->FgListManagerNew");
		// Reloads with the saved level and parent on each resume, so entries changed by other
		// activities appear.
		if (nodeList != null) {
			RefreshListView(currentLevel, parentId);
		}
		super.onResume();

	}

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	/**
	 * 初始化视图.
	 */
	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_list_manager,
				container, false);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con);
		// The listener reaches the adapter only here, so it must be set before the first
		// onCreateView; setOnClickItemToAddListener afterwards only updates the field.
		deviceManagerAdapter.setOnClickItemToAddListener(onClickItemToAddListener);
		listView.setOnItemClickListener(this);
		listView.setAdapter(deviceManagerAdapter);

		if (sm == null) {
			btnMenu.setVisibility(View.GONE);
		}

	}

	/**
	 * 进入设备管理列表.
	 * 
	 * @param currentLevel
	 */
	public void RefreshListView(int currentLevel, int parentId) {
        // The refresh flag is true only when the parent changes, for example from 5 to 12. It then
        // makes GetThumb clear the adapter's bitmaps, which are stored by row index. A resume with
        // the same parent 12 keeps them.
        boolean isRefresh=false;
        
        if(this.parentId!=parentId){
        	isRefresh=true;
        }else{
        	isRefresh=false;
        }
        
        
		// The fields are stored before the task runs, so back() and the add dialog use the new
		// parent even before the list arrives.
		this.parentId = parentId;
		this.currentLevel = currentLevel;

		new GetList1(currentLevel, parentId,isRefresh).execute();
	}

	/**
	 * 刷新列表.
	 */
	public void RefreshListView() {
		Log.d("RefreshListView", "RefreshListView---->currentLevel:"
				+ currentLevel + ",parentId" + parentId);
		// Uses the two-argument constructor, so the refresh flag stays false and existing bitmaps
		// are kept.
		new GetList1(currentLevel, parentId).execute();
	}

	/**
	 * 获取缩略图.
	 */
	class GetThumb extends AsyncTask<Void, Void, Void> {

		boolean isRefresh=false;
		public GetThumb(boolean isRefresh){
			this.isRefresh=isRefresh;
		}
		public GetThumb() {
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Holds the fragment's lock for the whole scan, so it cannot interleave with other
			// code locked on the fragment.
			synchronized (FgListManagerNew.this) {
				File dir = new File(Config.ThumbDir);
				File[] listFile = dir.listFiles();
				if (listFile != null && nodeList != null) {
					Log.d("isRefresh", "isRefresh:"+isRefresh);
					if(isRefresh){
						deviceManagerAdapter.clearBmp();
					}
					// For each row, the directory is scanned for that device's jpg. The first
					// match is decoded and stored at the same row index, and then one progress
					// update is published. The cost is rows × files comparisons.
					for (int i = 0; i < nodeList.size(); i++) {
						for (int n = 0; n < listFile.length; n++) {
							String thumbName = nodeList.get(i).getDeviceId() + ".jpg";
							if (thumbName.equals(listFile[n].getName())) {
								deviceManagerAdapter.addBitmap(i,
										Utility.GetThumbImage(listFile[n].toString()));
								publishProgress();
								break;
							}
						}
					}

				}
				return null;
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			// Runs on the UI thread, so the list repaints after each thumbnail is added.
			deviceManagerAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 获取列表数据.
	 */
	class GetList1 extends AsyncTask<Void, Void, Void> {
	     boolean isRefresh=false;
		int currentLevel;

		int parentId;
		List<PlayNode> list;

		public GetList1(int currentLevel, int parentId) {
			this.parentId = parentId;
			this.currentLevel = currentLevel;
		}
		
		public GetList1(int currentLevel, int parentId,boolean isRefresh) {
			this.currentLevel = currentLevel;
			this.parentId = parentId;
			this.isRefresh= isRefresh;
		}
   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// nodeList and the adapter only get the new list in onPostExecute, on the UI thread,
			// so a tap always reads the rows shown.
			list = CommonData.GetList(currentLevel, parentId,
					appMain.getNodeList());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			nodeList = list;
			deviceManagerAdapter.setNodeList(nodeList);
            // Thumbnails start only after nodeList holds the new rows, because GetThumb indexes
            // nodeList.
            new GetThumb(isRefresh).execute();
			super.onPostExecute(result);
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

	/**
	 * Without a sliding menu this only ascends, and does nothing at the top. With one, it ascends
	 * when below the top. At the top it returns to fragment 0 when choosing to play, and otherwise
	 * opens the menu.
	 */
	public void back() {
		if (sm == null) {
			if (currentLevel != 0) {
				backToLastLevel();
			}
		} else {
			AcMain acMain = (AcMain) con;
			if (currentLevel != 0) {
				backToLastLevel();
			} else if (AcMain.isChooseToPlay) {
				acMain.fragmentTransaction(0);
			} else {
				if (sm != null) {
					sm.showMenu();
				}
			}
		}
	}

	public int getCurrentLevel() {
		return currentLevel;
	}

	/**
	 * 返回到上一级.
	 */
	public void backToLastLevel() {
		// Example: at level 2 inside folder 7 whose parent is 3, this yields level 1 and parentId
		// 3. If GetParent finds nothing, the parent falls back to 0.
		currentLevel--;
		if (currentLevel == 0) {
			btnMenu.setBackgroundResource(R.drawable.playview_menu);
			if (sm == null) {
				btnMenu.setVisibility(View.GONE);
			}
		}
		PlayNode parentNode = CommonData.GetParent(this.parentId,
				appMain.getNodeList());

		if (parentNode == null) {
			parentId = 0;
		} else {
			parentId = parentNode.node.dwNodeId;
		}
		RefreshListView(currentLevel, parentId);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 当该item是目录或是DVR时再次刷新改变后的目录下面子菜单
		PlayNode node = nodeList.get(position);
		// Directories and DVRs open their children. Any other node is treated as a playable
		// device.
		if (node.IsDirectory() || node.IsDvr()) {
			currentLevel++;
			if (sm == null) {
				btnMenu.setVisibility(View.VISIBLE);
			}
			btnMenu.setBackgroundResource(R.drawable.back_btn);
			RefreshListView(currentLevel, node.getNode().dwNodeId);
		} else {
			// Device taps are ignored while FgPlay.playerState is 1. An offline device only shows
			// a toast.
			if (FgPlay.playerState != 1) {
				if (nodeList.get(position).isOnline()) {

					// With a listener set, the node goes to it unless the adapter is showing its
					// selector. Without one, AcLive opens with the node as the "node" extra.
					if (onClickItemToAddListener != null) {
						if (!deviceManagerAdapter.isShowSelecter()) {
							onClickItemToAddListener.playItemNode(nodeList
									.get(position));
						}
					} else {

						startActivity(new Intent(getActivity(), AcLive.class)
								.putExtra("node", nodeList.get(position)));

					}
				} else {
					Show.toast(con, R.string.camera_offline);
				}
			}

		}
	}

	class AddDialogListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_dialog_cancle:
				ad.dismiss();
				break;
			case R.id.add_dialog_add_p2p:
				Intent it2 = new Intent(con, AcAddP2PDevice.class);
				// Only the P2P screen is started for a result, with request code 0, on the
				// activity, so that activity's onActivityResult receives it.
				con.startActivityForResult(it2, 0);
				break;
			case R.id.add_dialog_add_dirctor:
				Intent it1 = new Intent(con, AcAddDirectDevice.class);
				it1.putExtra("parentId", parentId);
				con.startActivity(it1);
				break;
			case R.id.add_dialog_add_dir:
				Intent it0 = new Intent(con, AcAddDir.class);
				it0.putExtra("parentId", parentId);
				con.startActivity(it0);
				break;
			case R.id.add_search_local_device:
				con.startActivity(new Intent(con, AcSearchDevice.class));

				break;

			}

		}

	}
}
