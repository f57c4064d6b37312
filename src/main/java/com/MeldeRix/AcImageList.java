/*
 * Shows the pictures and videos found in the user media directory as a grid with thumbnails, and
 * lets the user open or delete them. onCreate shows a busy dialog and starts LoadDataThread. That
 * thread fills the static data list with file paths and posts INIT_LIST. MyHandler then builds the
 * adapter, dismisses the dialog and starts ImageLoadTask, which fills in thumbnails one item at a
 * time. Taps open AcImageViewer or the video player by list position, and deleting the selected
 * files reloads the whole list through the same INIT_LIST path.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.MeldeRix.adapter.ImageAdapter;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;
import com.LorraFen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 单元名称：AcImageList.java 
 * 模块名称：内置功能 
 * 模块功能：图片列表
 * 所属关系：无
 */

public class AcImageList extends Activity {
	/**
	 * ImageBeans的集合
	 */
	public static List<MediaListItem> data = null;
	/**
	 * listVIew
	 */
	private GridView list;
	/**
	 * adapter
	 */
	private ImageAdapter adapter;
	/**
	 * 返回键
	 */
	private Button btnBack;
	/**
	 * 编辑键
	 */
	private Button btnEdit;
	/**
	 * 线程初始化数据完成
	 */
	private final int INIT_LIST = 8888;
	
	/**
	 * 无法创建访问目录
	 */
	private final int CREATE_FAILE = 8889;

	/**
	 * 消息处理器
	 */
	private Handler handler;

	/**
	 * 加载等待窗口
	 */
	private ProgressDialog dlgBusy;

	/**
	 * 是否首次进入该界面
	 */
	private boolean isEdit = false;

	/**
	 * 屏幕的宽和高
	 */
	private int wigth = 0;
	private int height = 0;
	/**
	 * 删除时的进度框
	 */
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);
		//获取屏幕的宽和高
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wigth = dm.widthPixels;
		height = dm.heightPixels;
		// Recreated on every onCreate; AcImageViewer reads this same static list and indexes it
		// with the position passed from a tap.
		data = new ArrayList<MediaListItem>();
		// Created here on the UI thread, so messages posted by LoadDataThread are handled on the
		// UI thread, where the views can be touched.
		handler = new MyHandler();
		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(new OnClick());

		btnEdit = (Button) findViewById(R.id.menu_btn1);
		btnEdit.setOnClickListener(new OnClick());

		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(this);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.loading_list));
			dlgBusy.setMessage(getString(R.string.wait_list));
		}
		// The dialog cannot be cancelled by the user; only MyHandler dismisses it, for either
		// INIT_LIST or CREATE_FAILE.
		dlgBusy.show();

		new LoadDataThread().start();
	}

	/**
	 * 在onResume方法当中判断是否是首次首次进入
	 */
	protected void onResume() {
		super.onResume();
		// adapter exists only after INIT_LIST has been handled, so a resume during the first load
		// does nothing; after that every resume switches the adapter into edit mode and redraws
		// the grid.
		if (adapter != null) {
			adapter.isEdit = true;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击图片切换到视频的播放
	 */
	public void OpenMp4(String fileName) {
		Intent live = new Intent(AcImageList.this, AcVideoPlayback.class);
		live.putExtra("fileName", fileName);
		System.out.println("发过去的的：：~~~！~" + fileName);
		startActivity(live);
	}
	
	/**
	 * 播放图片
	 */
	public void OpenImage(String fileName){
		System.out.println("文件名："+fileName);
		Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(fileName));
		it.setDataAndType(uri,"image/*");
		startActivity(it);
		
	}

	/**
	 * 添加一张图片
	 */
	public void AddPicture(Bitmap bmp, String fileName, String des,boolean isVideo) {
		// Items are appended in call order, so list positions follow the order in which
		// GetMatchExtFiles returns the files.
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		item.isVideo = isVideo;
		data.add(item);
	}

	/**
	 * 读取目录中的图片和视频文件并加入列表
	 **/
	public void LoadMediaData() {

		// The directory must be created or already exist before listing; otherwise CREATE_FAILE is
		// posted and data is left as it was.
		if (LocalFile.CreateDirectory(Config.UserImageDir)) {
			List<String> files = LocalFile
					.GetMatchExtFiles(Config.UserImageDir);
			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i);
				// The description is the part after the last slash, e.g. "media/a.jpg" gives
				// "a.jpg"; a path with no slash is kept whole because lastIndexOf returns -1.
				String name = fileName
						.substring(fileName.lastIndexOf("/") + 1);
				// The bitmap is left null here; ImageLoadTask fills it in after the grid is shown.
				Bitmap bmp = null;
				boolean isVideo = false; 
				// A path is treated as video when it ends with the video extension.
				if(fileName.endsWith("." + Config.VIDEO_EX)){
					isVideo = true;
				}
				AddPicture(bmp, fileName, name,isVideo);

			}
			// Posted only after the loop, so the handler always sees the complete list.
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	/**
	 * 根据名称来获取ImageBeans对象
	 */
	public MediaListItem GetItemByName(String fileName) {
		// Linear scan comparing paths case-insensitively; returns the first match, or null when no
		// item has that path.
		for (int i = 0; i < data.size(); i++) {
			MediaListItem item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName)) {
				return item;
			}
		}
		return null;

	}

	/**
	 * 按钮点击事件的监听
	 */
	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:// 返回按钮点击事件的处理方法
				finish();
				break;
			case R.id.menu_btn1:
				// Copies the adapter's per-row selection flags onto the items by index, then
				// starts ImageDeleteTask only if at least one row is selected.
				boolean isselected = false;
				//选中删除处理
				for(int i = 0;i<adapter.isSelected.length;i++){
					Log.w("isSelected", i+"isSelected:"+adapter.isSelected[i]);
					data.get(i).isSelected = adapter.isSelected[i];
					if(adapter.isSelected[i]){
						isselected = true;
					}
				}
				if(isselected){
					new ImageDeleteTask().execute();
				}else{
					Toast.makeText(AcImageList.this,R.string.tips_select,Toast.LENGTH_SHORT).show();
				}
			default:
				break;
			}
		}
	}

	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		Bitmap placeholderBitmap ;
		protected Void doInBackground(Void... params) {
			// Runs in the background and writes each item's bmp in place, calling publishProgress
			// after every item so the grid redraws as thumbnails arrive.
			for (int i = 0; i < data.size(); i++) {
				MediaListItem item = data.get(i);
				if(item.isVideo){
					File file = new File(item.fileName);
					// A video whose file no longer exists keeps a null bitmap.
					if(file.exists()){
						Bitmap getThumbBmp = ThumbnailUtils.createVideoThumbnail(item.fileName,MediaStore.Video.Thumbnails.MICRO_KIND);
						if(getThumbBmp == null){
							// The placeholder is decoded at most once per task and shared by every
							// video that has no thumbnail.
							if(placeholderBitmap == null){
							   placeholderBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.main_category_record);
							}
							item.bmp = placeholderBitmap;
						}else{
							item.bmp = getThumbBmp;
						}	
					}
				}else{
					item.bmp = Utility.GetThumbImage(item.fileName);
				}
				
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}
	}

	class LoadDataThread extends Thread {
		@Override
		public void run() {
			LoadMediaData();
		}
	}

	/**
	 * 处理器
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==INIT_LIST){
				// Built even when data is empty, so the grid still gets an adapter and later
				// reloads go through the same path.
				adapter = new ImageAdapter(AcImageList.this, data, wigth, height);
				if (data.size() == 0) {
					Toast.makeText(AcImageList.this, R.string.none_files,
							Toast.LENGTH_SHORT).show();
				}
				list = (GridView) findViewById(R.id.menu_gridView);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				// isEdit is false here, so the first display starts outside edit mode; onResume
				// switches the adapter later.
				adapter.setEdit(isEdit);
				dlgBusy.dismiss();
				// Started only after the adapter is attached, because onProgressUpdate calls
				// adapter.notifyDataSetChanged.
				new ImageLoadTask().execute();
			}else if(msg.what==CREATE_FAILE){
				Toast.makeText(AcImageList.this, "无法创建访问SD卡内容",Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * 列表点击事件
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position indexes the full list of images and videos; AcImageViewer maps it onto its
			// image-only list.
			if (!data.get(position).isVideo) {
				Intent it = new Intent(AcImageList.this,
						AcImageViewer.class);
				it.putExtra("position", position);
				startActivity(it);
			} else {
				OpenMp4(data.get(position).getFileName());
			}
		}

	}
	/**
	 * 删除本地图片 文件的处理
	 */
	public boolean delete(int position){
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		// Deletes only the file; the list entry stays until the list is reloaded. Returns the
		// result of File.delete.
		return new File(data.get(position).fileName).delete();
	}
	
	public class ImageDeleteTask extends AsyncTask<Void,Void,Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts true and is ANDed with each deletion, so one failure reports failure; with
			// nothing selected the result stays true.
			boolean deleted = true;
			for(int i = 0;i<data.size();i++){
				if(data.get(i).isSelected){
					deleted &= delete(i);
				}				
			}
			return deleted;
		}

		@Override
		protected void onPreExecute() {
			if(showProgress == null){
				showProgress = new ShowProgress(AcImageList.this);
			}
			showProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			Toast.makeText(AcImageList.this,getString(result ? R.string.delete_success : R.string.delete_failed),Toast.LENGTH_SHORT).show();
			// Runs on the UI thread, unlike the first load. The list the grid shows is emptied
			// here and rebuilt, and INIT_LIST then builds a fresh adapter.
			data.clear();
			LoadMediaData();
			super.onPostExecute(result);
		}		
	}
	

}
