/*
 * Lists the devices marked as favourites and hands a tapped one to a listener for playback.
 * Favourites are the keys of the "favorite" SharedPreferences file, opened in onCreate. Each time
 * onCreateView runs, GetList matches those keys against AppMain's device list in the background,
 * flags the matches and swaps them into the adapter while a progress dialog is shown. The menu
 * button opens the sliding menu when one was set with setSm.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.MeldeRix.AppMain;
import com.MeldeRix.adapter.FavoriteAdapter;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FgFavorite extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 上下文 */
	private Activity con;
	private View view;
	private ListView list;
	private FavoriteAdapter adapter;
	/** 数据 */
	private List<PlayNode> nodeList;

	private SlidingMenu sm;

	private OnClickItemToAddListener onClickItemToAddListener;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	private ShowProgress progressDialog;
	public static String fileName = "favorite";
	SharedPreferences pref;
	public AppMain appMain;

	private Button btnMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		// Keys in this preferences file are compared with device ids; their values are not read
		// here.
		pref = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			initeView(inflater, container);
			
		}
		// This runs on every call, including when the cached view is reused, so the list is
		// reloaded each time the fragment is shown again.
		new GetList().execute();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater,
							   ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_favorite, container,
				false);
		list = (ListView) view.findViewById(R.id.lvLive);
		// The adapter starts on an empty list; GetList later replaces both nodeList and the
		// adapter's list.
		nodeList = new ArrayList<PlayNode>();
		adapter = new FavoriteAdapter(con, nodeList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);

	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}


	@Override
	public void onPause() {
		super.onPause();

		Log.i("slide", "JobFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			// Without a sliding menu set, the button does nothing.
			if (sm != null) {
				sm.showMenu();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(onClickItemToAddListener != null) {
			// position indexes nodeList directly. With no listener set, a tap does nothing.
			onClickItemToAddListener.playItemNode(nodeList.get(position));
		}
	}

	/**
	 * 加载收藏的设备列表
	 */
	class GetList extends AsyncTask<Void, Void, List<PlayNode> > {
		
		@Override
		protected List<PlayNode>  doInBackground(Void... params) {
			// Each stored key is compared against every node's device id, and the first matching
			// node is added and flagged as a favourite. Keys with no matching node are skipped, so
			// rows follow the key order of the preferences map, not the order of the device list.
			List<PlayNode> allNodes = appMain.getNodeList();
			List<PlayNode> playList = new ArrayList<PlayNode>();
	        Map<String, ?> map = pref.getAll();
	        Object[] keySet = map.keySet().toArray();
	        for (int i = 0; i < keySet.length; i++) {
	        	  for (int j = 0; j < allNodes.size(); j++) {
	      			String	id = allNodes.get(j).getDeviceId();
					if (keySet[i].equals(id)) {
						playList.add(allNodes.get(j));
						allNodes.get(j).isFavorite = true;
						Log.i("nodeName", "NodeList.get(j):\t"+allNodes.get(j).getName());
						break;
					}
				}
			}
	       return playList;
		}

		@Override
		protected void onPostExecute(List<PlayNode>  result) {
			// Runs on the UI thread. The dialog from onPreExecute is closed, and the result
			// becomes the list that item clicks read.
			progressDialog.dismiss();
			nodeList = result;
			adapter.setNodeList(result);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// A new dialog is built for each load. Touching outside it closes only the dialog, not
			// the load.
			progressDialog = new ShowProgress(con);
			progressDialog.setMessage(R.string.loadingText);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			super.onPreExecute();
		}

	}

}
