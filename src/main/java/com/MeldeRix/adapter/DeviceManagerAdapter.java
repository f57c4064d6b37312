/*
 * Binds a list of PlayNode entries to rows of a device tree, indenting each row by its level and
 * showing directories with their child count and devices with online, defence and PTZ icons. The
 * favourite checkbox writes the device id into shared preferences through the editor. Any other
 * checkbox marks a node for playback, and on a DVR that mark also spreads to its children in the
 * application's full node list. The arrow opens AcModifyDevice: directories open it at once, and
 * devices open it after a background query whose result is posted back through a Handler made on
 * the click's thread.
 */
package com.MeldeRix.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.AcModifyDevice;
import com.MeldeRix.AppMain;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Source.TDevNodeInfor;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapter extends BaseAdapter {

	private Context con;
	private LayoutInflater inflater;
	private List<PlayNode> nodeList;
	/**
	 * Opened once on the favourites preferences file; a key equal to a device id marks that device
	 * as a favourite.
	 */
	private SharedPreferences.Editor editor;
	public boolean parentIsDvr = false;
	int currentPosition;
	private boolean showSelecter = false;
	public final static int MODIFY_DIR_SUCCESS = 4;
	public final static int MODIFY_DIR_FIALED = 5;
	public ProgressDialog progressDialog;
	AppMain appMain;
	public TextView txtName, txtDelete, txtParameters;//弹出框
	
	public DeviceManagerAdapter(Context con) 
	{
		super();
		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		appMain = (AppMain) con.getApplicationContext();
		// Mode 0 opens the preferences file as private to the app.
		editor = con.getSharedPreferences(FgFavorite.fileName, 0).edit();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show up in the rows
	 * after the next notify.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public boolean isShowSelecter() {
		return showSelecter;
	}

	public void setShowSelecter(boolean showSelecter) {
		this.showSelecter = showSelecter;
		notifyDataSetChanged();
	}

	/*
	 * 设置显示parent是否为DVR
	 */
	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids change when the list is reordered.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position must be below getCount, since the node is read straight from the list.
		final PlayNode node = nodeList.get(position);
		ViewHolder viewHolder;
		// Recycled rows reuse the holder stored in their tag, so the views are looked up only once
		// per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item, null);
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tvCaption);
			viewHolder.imgType = (ImageView) convertView
					.findViewById(R.id.imgCamera);
			viewHolder.imgIsDefence = (ImageView) convertView.findViewById(R.id.img_is_ptz);
			viewHolder.imgIsPtz = (ImageView) convertView.findViewById(R.id.img_is_defence);	
			viewHolder.imgaArrow = (ImageView) convertView.findViewById(R.id.imgArrow);	
			viewHolder.ck = (CheckBox) convertView.findViewById(R.id.ck_favorite);
			viewHolder.ckSelect = (CheckBox) convertView.findViewById(R.id.ck_choose);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Indents by tree depth, for example level 2 gives a left padding of 60 px.
		convertView.setPadding(node.getLevel() * 30, 0, 0, 0);
		// A directory shows as "Name(3)" for three children and hides both badges, which a
		// recycled device row may have left visible.
		if (node.IsDirectory()) {
			viewHolder.tv.setText(node.getName() + "(" + node.getChildrenCount() + ")");
			viewHolder.imgType.setBackgroundResource(R.drawable.camera_group);
			viewHolder.imgIsDefence.setVisibility(View.GONE);
			viewHolder.imgIsPtz.setVisibility(View.GONE);
		} else {
			stateSetting(node, viewHolder.imgType, viewHolder.imgIsPtz, viewHolder.imgIsDefence);
			viewHolder.tv.setText(node.getName());
		}
		// The old listener is removed before setChecked, or binding a recycled row would fire the
		// previous row's listener and write its favourite state.
		viewHolder.ck.setOnCheckedChangeListener(null);
		viewHolder.ck.setChecked(node.isFavorite);
		viewHolder.ck.setOnCheckedChangeListener(new CheckListener(position));
		// Only devices can be favourites, so directories hide the checkbox.
		viewHolder.ck.setVisibility(node.IsDirectory() ? View.GONE : View.VISIBLE);
		viewHolder.imgaArrow.setOnClickListener(new OnClickListstener(node));
		return convertView;
	}

	class ViewHolder {
		AbsListView.LayoutParams lp;
		TextView tv;
		ImageView imgType;
		ImageView imgIsDefence,imgIsPtz,imgaArrow;
		CheckBox ck;
		CheckBox ckSelect;
	}

	/**
	 * Serves both checkboxes and tells them apart by view id: ck_favorite changes the favourite
	 * state, and any other id is taken as a playback selection.
	 */
	public class CheckListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (buttonView.getId() == R.id.ck_favorite) {
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					// The empty value is never read; only whether the key is present counts, and
					// unchecking removes it.
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				// commit writes synchronously on the calling thread before returning.
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				// Children are looked up in the application's full node list, not in this
				// adapter's list, so children that are not shown are selected too.
				if (node.IsDvr()) {
					setChildrenListToChoose(node, isChecked,appMain.getNodeList());
				}
				if (isChecked) {
					nodeList.get(position).isSelectToPlay = true;
				} else {
					nodeList.get(position).isSelectToPlay = false;
				}
			}
		}

		/* 设置勾选的dvr下的子节点 */
		private void setChildrenListToChoose(PlayNode playNode,
				boolean isChecked, List<PlayNode> NodeList) {
			for (int i = 0; i < NodeList.size(); i++) {
				PlayNode child = NodeList.get(i);
				// A child is any node whose parent id equals the DVR's node id; only one level
				// below the DVR is reached.
				if (child.node.dwParentNodeId == playNode.node.dwNodeId) {
					child.isSelectToPlay = isChecked;
				}
			}
			// Refreshes the rows so the children's new selection shows.
			notifyDataSetChanged();
		}
	}
	/**
	 * Online nodes get the DVR or camera online icon and both badges, each in its highlighted form
	 * when defence or PTZ is on; offline nodes get the offline icon and both badges hidden.
	 */
	void stateSetting(PlayNode node,ImageView imgType, ImageView imgIsPtz, ImageView imgIsDefence){
		//设置是否在线
		if (node.isOnline()) {
			if (node.IsDvr()){
				imgType.setBackgroundResource(R.drawable.dvr_online);
			}else {
				imgType.setBackgroundResource(R.drawable.camera_online);
			}
			imgIsDefence.setVisibility(View.VISIBLE);
			imgIsPtz.setVisibility(View.VISIBLE);
			 //设置是否布防
			if (node.isDefence()){
				imgIsDefence.setBackgroundResource(R.drawable.list_defence_h);
			}else {
				imgIsDefence.setBackgroundResource(R.drawable.list_defence);
			}		
			//设置是否开启云台
			if (node.isPtz()){
				imgIsPtz.setBackgroundResource(R.drawable.list_ptz_h);
			}else {
				imgIsPtz.setBackgroundResource(R.drawable.list_ptz);
			}
		}else {
			if (node.IsDvr()){
				imgType.setBackgroundResource(R.drawable.dvr_offline);
			}else {
				imgType.setBackgroundResource(R.drawable.camera_offline);
			}			
			imgIsDefence.setVisibility(View.GONE);
			imgIsPtz.setVisibility(View.GONE);
		}
	}
	public class OnClickListstener implements View.OnClickListener{
		PlayNode node;
		
		public OnClickListstener(PlayNode node) {
			this.node = node;
		}
		
		@Override
		public void onClick(View v) {
			final Intent it = new Intent(con, AcModifyDevice.class);
			Log.w("delete", "delete:" + node.getName() + ";---->id:" + node.getDeviceId());

			// The node id goes on the intent on both paths, and AcModifyDevice reads it under the
			// key "position".
			it.putExtra("position", node.node.dwNodeId);
			if (node.IsDirectory()) {
				// Directories need no device query, so the screen opens right away.
				con.startActivity(it);
				return;
			}
			// A device is queried off the UI thread first, so the screen opens with its own data
			// and connection mode.
			final ShowProgress pdLoading = new ShowProgress(con);
			final Handler ui = new Handler();
			pdLoading.show();
			new Thread() {
				@Override
				public void run() {
					// A blocking query, so it runs on the worker thread while the progress dialog
					// shows.
					final TDevNodeInfor info = appMain.getPlayerclient().QueryDevNodeInfo(node.node);
					ui.post(new Runnable() {
						@Override
						public void run() {
							pdLoading.dismiss();
							// On a failed query the dialog closes, a toast explains, and the
							// screen is not opened.
							if (info == null) {
								Show.toast(con, R.string.get_parameters_failed);
								return;
							}
							// The full result is handed over through AcModifyDevice's static
							// field, and only the connection mode and channel count travel as
							// extras.
							AcModifyDevice.info = info;
							it.putExtra("iConnMode", info.iConnMode);
							it.putExtra("iChNo", info.iChNo);
							con.startActivity(it);
						}
					});
				}
			}.start();
		}
	}
}
