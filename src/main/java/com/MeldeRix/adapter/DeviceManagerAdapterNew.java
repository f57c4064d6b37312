/*
 * Binds PlayNode entries to rows showing a name, online state, arming state and a thumbnail.
 * Thumbnails are kept in a Bitmap array that runs parallel to row positions and keeps entries by
 * index when the list is replaced. DVR rows offer "Play all" and a clickable thumbnail, which pass
 * the DVR's children to an OnClickItemToAddListener. The settings button opens AcAddDir for a
 * directory. For a device it shows a progress dialog and starts GetDeviceinfoList, which queries
 * the device off the UI thread and messages hander; hander then opens AcModifyDevice or shows a
 * failure toast.
 */
package com.MeldeRix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.MeldeRix.AcAddDir;
import com.MeldeRix.AcModifyDevice;
import com.MeldeRix.AppMain;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Source.TDevNodeInfor;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapterNew extends BaseAdapter {

	/**
	 * One holder field is shared by all rows and is reassigned on every getView call, so it only
	 * means something during that call.
	 */
	private ViewHolder vh = new ViewHolder();
	private Context con;
	private LayoutInflater inflater;
	private List<PlayNode> nodeList;
	private SharedPreferences.Editor editor;
	public boolean parentIsDvr = false;
	int currentPosition;
	private boolean showSelecter = false;

	public final static int MODIFY_DIR_SUCCESS = 4;
	public final static int MODIFY_DIR_FIALED = 5;
	AppMain appMain;
	public TextView txtName, txtDelete, txtParameters;// 弹出框
	/**
	 * Loaded once in the constructor and shared by every row, rather than decoded per bind.
	 */
	private Drawable defaultImg, dirImg, onLineDvrImg, offLineDvrImg;
	private Drawable online, offline, alarm, disalarm;
	private Bitmap[] listMap;
	public static TDevNodeInfor info;
	/**
	 * Created on the first device click and then reused; hander dismisses it whether the query
	 * succeeds or fails.
	 */
	private ShowProgress pdLoading;
	OnClickItemToAddListener onClickItemToAddListener;

	public DeviceManagerAdapterNew(Context con) {
		super();
		this.con = con;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		defaultImg = con.getResources().getDrawable(R.drawable.default_img);
		dirImg = con.getResources().getDrawable(R.drawable.camera_group);
		offLineDvrImg = con.getResources().getDrawable(R.drawable.dvrnvr_img_off);
		onLineDvrImg = con.getResources().getDrawable(R.drawable.dvrnvr_img);
		appMain = (AppMain) con.getApplicationContext();
		editor = con.getSharedPreferences(FgFavorite.fileName, 0).edit();
		Resources re = con.getResources();

		online = re.getDrawable(R.drawable.camera_online);
		offline = re.getDrawable(R.drawable.camera_offline);
		alarm = re.getDrawable(R.drawable.list_defence_h);
		disalarm = re.getDrawable(R.drawable.list_defence);

		// setCompoundDrawables draws with the bounds already set on a drawable, so each one is
		// given its intrinsic size here.
		online.setBounds(0, 0, online.getIntrinsicWidth(),
				online.getIntrinsicHeight());
		offline.setBounds(0, 0, offline.getIntrinsicWidth(),
				offline.getIntrinsicHeight());
		disalarm.setBounds(0, 0, disalarm.getIntrinsicWidth(),
				disalarm.getIntrinsicHeight());
		alarm.setBounds(0, 0, alarm.getIntrinsicWidth(),
				alarm.getIntrinsicHeight());
	}

	public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener)
	{
		this.onClickItemToAddListener=onClickItemToAddListener;
	}

	public Bitmap[] getListMap() {
		return listMap;
	}

	/**
	 * listMap must be set before this is called; afterwards it is null, so the next addBitmap or
	 * setNodeList makes a new array.
	 */
	public void clearBmp() {
		for (int i = 0; i < this.listMap.length; i++) {
			if (listMap[i] != null) {
				listMap[i] = null;
			}
		}
		listMap = null;
	}

	/**
	 * The array is made on first use at the current list size, and positions past its end are
	 * dropped; with 4 nodes, location 5 is ignored.
	 */
	public void addBitmap(int location, Bitmap bitmap) {
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		if (listMap.length > location)
			listMap[location] = bitmap;
	}

	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/**
	 * Bitmaps are kept by index. An old array of 3 and a new list of 5 keep entries 0 to 2 and
	 * leave 3 and 4 null; an old array of 5 and a new list of 2 keep only entries 0 and 1.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		Bitmap[] listTemp = new Bitmap[nodeList.size()];
		for (int i = 0; i < listTemp.length; i++) {
			if (i == listMap.length)
				break;
			if (listMap[i] != null) {
				listTemp[i] = listMap[i];
			}
		}
		listMap = listTemp.clone();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PlayNode node = nodeList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_manage_item_new,
					null);
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvState = (TextView) convertView.findViewById(R.id.show_state);
			vh.tvAlarm = (TextView) convertView.findViewById(R.id.show_alarm);
			vh.btnSetting = (Button) convertView.findViewById(R.id.item_stting);
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.item_img);
			vh.imgState = (ImageView) convertView.findViewById(R.id.video_img);
			vh.playAll = (Button) convertView.findViewById(R.id.item_play_all);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Rebound on every bind, so a recycled row's button acts on the node now shown.
		vh.btnSetting.setOnClickListener(new OnClickListstener(node));
		if (node.IsDirectory()) {
			vh.tvName.setText(node.getName() + "(" + node.getChildrenCount()
					+ ")");
			// Directory rows hide what a recycled device or DVR row showed, and a disabled
			// thumbnail ignores clicks.
			vh.imgThumb.setImageDrawable(dirImg);
			// Directory rows hide what a recycled device or DVR row showed: the state image, the
			// online and alarm lines, "Play all", the thumbnail's click and the indent.
			vh.imgState.setVisibility(View.GONE);
			vh.tvState.setVisibility(View.GONE);
			vh.tvAlarm.setVisibility(View.GONE);
			vh.playAll.setVisibility(View.GONE);
			vh.imgThumb.setEnabled(false);
			convertView.setPadding(0, 0, 0, 0);
		} else {
			stateSetting(convertView, node, vh.tvName, vh.tvState, vh.tvAlarm,
					vh.imgThumb, vh.playAll, position);
			vh.imgState.setVisibility(View.VISIBLE);
			// The state image follows online status only and is shown again after a directory row
			// hid it.
			vh.imgState
					.setBackgroundResource(node.isOnline() ? R.drawable.img_state_online
							: R.drawable.img_state_offline);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvState, tvAlarm;
		ImageView imgThumb, imgState;
		Button btnSetting, playAll;
	}

	class GetDeviceinfoList extends Thread {
		PlayNode node;

		public GetDeviceinfoList(PlayNode node) {
			this.node = node;
		}

		@Override
		public void run() {
			Log.w("QueryDevNodeInfo", "QueryDevNodeInfo:" + node.node.sDevId);
			// Each query keeps its own result and hands the values the handler needs in the message,
			// so two queries at once cannot overwrite each other's.
			TDevNodeInfor info = appMain.getPlayerclient().QueryDevNodeInfo(node.node);
			if (info != null) {
				Log.w("info", "设备名：" + info.sNodeName + "厂商：" + info.dwVendorId
						+ ",设备类型：" + info.devicetype + "，用户名:" + info.pDevUser
						+ ",UmeyeID :" + info.pDevId
						+ "，地址：" + info.pAddress + "连接模式：" + info.iConnMode
						+ "码流：" + info.streamtype + "通道数：" + info.iChNo);
				// The full result goes through AcModifyDevice's static field before the message is
				// sent, so it is in place when hander opens the screen.
				AcModifyDevice.info = info;
				Message message = new Message();
				// The message carries the node for the "position" extra, arg1 the connection mode
				// and arg2 the channel count.
				message.what = GET_OK;
				message.obj = node;
				message.arg1 = info.iConnMode;
				message.arg2 = info.iChNo;
				hander.sendMessage(message);
			} else {
				// A failure sends no node, so hander can only dismiss the dialog and show a toast.
				hander.sendEmptyMessage(GET_FAIL);
			}
			super.run();
		}
	}

	private final int GET_FAIL = 3;
	private final int GET_OK = 2;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, so
	 * messages from the query thread are handled there.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				// pdLoading is never null here, because onClick creates and shows it before
				// starting the query thread.
				pdLoading.dismiss();
				PlayNode node = (PlayNode) msg.obj;
				Intent it = new Intent(con, AcModifyDevice.class);
				Log.w("modify", "modify:" + node.getName() + ";---->id:"
						+ node.getDeviceId());
				it.putExtra("iConnMode", msg.arg1);
				it.putExtra("iChNo", msg.arg2);
				// AcModifyDevice reads the node id under the key "position".
				it.putExtra("position", node.node.dwNodeId);
				con.startActivity(it);
				break;
			case GET_FAIL:
				pdLoading.dismiss();
				Show.toast(con, con.getString(R.string.get_parameters_failed));
				break;
			}
		}
	};

	public class CheckListener implements
			android.widget.CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Same routing as the favourite and selection listener in the older adapter: the
			// favourite checkbox toggles a preference key, and any other view toggles playback
			// selection.
			if (buttonView.getId() == R.id.ck_favorite) {
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				editor.commit();
			} else {
				PlayNode node = nodeList.get(position);
				if (node.IsDvr()) {
					// Children are matched by parent id in the application's full node list.
					setChildrenListToChoose(node, isChecked,
							appMain.getNodeList());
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
				if (child.node.dwParentNodeId == playNode.node.dwNodeId) {
					child.isSelectToPlay = isChecked;
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Sets name, state and arming text with their icons, then shows both lines, and for a DVR
	 * hides the arming line again, so the order of these steps matters.
	 */
	void stateSetting(View parentView, PlayNode node, TextView name,
			TextView state, TextView alarm, ImageView imgThumb, Button playAll,
			int position) {
		// 设置设备名称,在线，离线，布防，撤防，子节点缩进问题
		name.setText(node.getName() + "");
		// The 5 px padding separates each compound icon from its text.
		state.setCompoundDrawablePadding(5);
		alarm.setCompoundDrawablePadding(5);
		if (node.isOnline()) {
			state.setText(con.getString(R.string.device_online));
			state.setCompoundDrawables(online, null, null, null);
		} else {
			state.setText(con.getString(R.string.device_offline));
			state.setCompoundDrawables(offline, null, null, null);
		}
		// A value of 1 means armed, and any other value shows as disarmed.
		if (node.node.ucIfArming == 1) {
			alarm.setText(con.getString(R.string.device_arming));
			alarm.setCompoundDrawables(this.alarm, null, null, null);
		} else {
			alarm.setText(con.getString(R.string.device_disarming));
			alarm.setCompoundDrawables(disalarm, null, null, null);
		}
		alarm.setVisibility(View.VISIBLE);
		state.setVisibility(View.VISIBLE);
		if (node.IsDvr()) {
			imgThumb.setEnabled(true);
			playAll.setVisibility(View.VISIBLE);
			// Both views share the listener class, which checks the view id to start playing all
			// of the DVR's children.
			imgThumb.setOnClickListener(new OnClickListstener(node));
			playAll.setOnClickListener(new OnClickListstener(node));
			parentView.setPadding(0, 0, 0, 0);
			alarm.setVisibility(View.GONE);
			if (node.isOnline()) {
				imgThumb.setImageDrawable(onLineDvrImg);
			} else {
				imgThumb.setImageDrawable(offLineDvrImg);
			}
		} else {
			imgThumb.setEnabled(false);
			playAll.setVisibility(View.GONE);
			// Devices under a DVR are indented 50 px, and other devices get zero padding so a
			// recycled indented row is reset.
			if (node.parentIsDvr) {
				parentView.setPadding(50, 0, 0, 0);
			} else {
				parentView.setPadding(0, 0, 0, 0);
			}
			// The default image is set first, so a recycled row never keeps another device's
			// bitmap; it is replaced only if a bitmap is cached for this position.
			imgThumb.setImageDrawable(defaultImg);
			if (listMap != null && listMap[position] != null)
				imgThumb.setImageBitmap(listMap[position]);
		}
	}

	public class OnClickListstener implements View.OnClickListener {
		PlayNode node;

		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			// The thumbnail and "Play all" play all of the DVR's children; any other view opens the
			// edit screen.
			if(v.getId() == R.id.item_img || v.getId() == R.id.item_play_all){
				// With no listener registered, these clicks do nothing.
				if(onClickItemToAddListener!=null){
					List<PlayNode> childList = CommonData.GetDevChildrenList(node,appMain.getNodeList());
					onClickItemToAddListener.playAllItemNode(childList, node.node.dwNodeId);
				}
			}else{
				if (node.IsDirectory()) {
					// Directories open AcAddDir in modify mode for the node given by currentId.
					Intent it0 = new Intent(con, AcAddDir.class);
					it0.putExtra("currentId", node.node.dwNodeId);
					it0.putExtra("isModify", true);
					con.startActivity(it0);
				} else {
					// The dialog is shown before the query thread starts, so hander always has one
					// to dismiss.
					if (pdLoading == null)
						pdLoading = new ShowProgress(con);
					pdLoading.show();
					new GetDeviceinfoList(node).start();
				}
			}
		}
	}
}
