/*
 * Shows one image scaled to the screen width with a page counter, steps through the images with
 * wrap-around, and passes touches on the image to Imagedeal. Unless a static drawable has been
 * set, onCreate starts a thread that copies the non-video items of AcImageList.data into a new
 * list. The thread remaps the tapped position onto that list, decodes and scales the image, and
 * hands the list to the handler. lastPhoto and nextPhoto decode the neighbouring image on the UI
 * thread and post MESSAGE so the handler shows it; until the list has arrived they do nothing.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.entity.MediaListItem;
import com.MeldeRix.utils.Imagedeal;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.Utility;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 单元名称：AcImageViewer.java 
 * 模块名称：图片列表详情 
 * 模块功能：  图片详情Activity界面
 * 所属关系：无
 */
public class AcImageViewer extends Activity implements View.OnTouchListener,View.OnClickListener{
	/** 代表图片的ImageView */
	private	ImageView img;
	/** 页数，记录当前页数 */
	private TextView pageNumber;
	/** 代表上一张、下一张、后退按钮 */
	private Button last,next,back;
	/** 图片数据列表 */
	private List<MediaListItem>  data;
	/** 预先设置的显示图片 */
	private static Drawable drawable;
	/**
	 * Message code the handler acts on; messages with other codes are ignored.
	 */
	private static int MESSAGE = 0;
	/** 定义手势监听 */
	private Imagedeal deal;
	private int position;
	private Bitmap bitmap;
	private float screenWidth;
	private Toast toast;
	/**
	 * The image is decoded off the UI thread into bitmap, and this handler is what puts it on screen
	 * and updates the page counter. The loading thread's image list comes with its message and
	 * becomes data here, on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MESSAGE){
			// Only the loading thread's message carries an object; messages from lastPhoto,
			// nextPhoto and deletePhtos have none and keep the current list.
			if(msg.obj != null) data = (List<MediaListItem>) msg.obj;
			img.setImageBitmap(bitmap);
			deal = Imagedeal.getdeal(img);
		    // Shown one-based, e.g. position 0 in a list of 3 reads "1/3".
		    pageNumber.setText(position+1+"/"+data.size());
			}
			
		}
	};
	@Override
	    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.image_viewer);
	        // Index into AcImageList.data, which mixes images and videos; the loading thread
	        // converts it.
	        position = getIntent().getIntExtra("position", 0);
	        img =(ImageView)findViewById(R.id.img);
	        img.setOnTouchListener(this);
	        pageNumber = (TextView)findViewById(R.id.number_photos);
	        back = (Button)findViewById(R.id.back_btn);
	        last =(Button)findViewById(R.id.last_photo);
	        next = (Button)findViewById(R.id.next_photo);
	        
	        last.setOnClickListener(this);
	        next.setOnClickListener(this);
	        back.setOnClickListener(this);
	     
	        DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        screenWidth = (float) dm.widthPixels;
	        toast = Toast.makeText(AcImageViewer.this,getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);
	        // With a preset drawable no thread runs, so data stays null and the previous and next
	        // buttons do nothing.
	        if(drawable!=null){
	        img.setImageDrawable(drawable);
	        }else{
	        	toast.show();
		         new Thread(){
		        	 @Override
		        	public void run() {
		        		 List<MediaListItem> allItems = AcImageList.data;
		        		List<MediaListItem> images = new ArrayList<MediaListItem>();
		        		int index = 0;
		        		for( int i = 0;i<allItems.size();i++){
		        			if(allItems.get(i).isVideo == false){
		        				// Rewrites position from the mixed list to the image-only list.
		        				// Example: items video, image, image with position 2: the video is
		        				// skipped, the first image takes index 0, and at i = 2 position
		        				// becomes 1.
		        				if( i == position ) position = index;
		        				if(images.add(allItems.get(i)))
		        				{
		        					index++;
		        				}
		        			}
		        		}
		        		bitmap = Utility.getBitmap(images.get(position).fileName);
		        		// Scaled to the screen width while keeping the aspect ratio, e.g. a
		        		// 1440x960 image on a 720-pixel screen becomes 720x480; the ratio is
		        		// computed in float because screenWidth is a float.
		        		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
		        		Log.i("map", bitmap.getWidth()+";"+bitmap.getHeight());
		        		try {
							// Waits half a second before posting; if the sleep is interrupted,
							// nothing is posted.
							Thread.sleep(500);
							handler.obtainMessage(MESSAGE, images).sendToTarget();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		        		
		        	 }
		         }.start();
	        }     
		 }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//判断如果图片没有加载完成，是不应该操作的
		if(img.getDrawable() == null && event.getAction() == MotionEvent.ACTION_DOWN){
			if(toast != null){
				toast.cancel();
			}
			toast.show();
		}else{
			if (img.getDrawable()!=null&&v.getId() == R.id.img) {
				deal.set(v, event);
			}
		}
		// Consuming every event keeps the later move and up events of the same gesture coming to
		// this listener.
		return true;
	}

	public static Drawable getDrawable() {
		return drawable;
	}

	public static void setDrawable(Drawable drawable) {
		AcImageViewer.drawable = drawable;
	}
    
	/**=========================界面生命周期处理方法===================================*/
	
	@Override
	protected void onPause() {
		super.onPause();
	    
	}
	
	
	@Override
	protected void onDestroy() {
		// Cleared so that the next viewer opened runs the loading thread instead of reusing this
		// drawable.
		drawable = null;
		if (deal!=null) {
			deal.stop();
		}
		img.setImageDrawable(null);
		if(bitmap != null){
		   bitmap.recycle();
		}
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**===============点击按钮的处理事件==========*/
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.last_photo:
				Log.i("last_photo", "last_photo");
			    lastPhoto();
				break;
			case R.id.next_photo:
				nextPhoto();
				Log.i("next_photo", "next_photo");
				break;
			default:
				break;
		}

	}
	public void save(){
		
	}
	public void lastPhoto(){
		// Until the loading thread has handed over the list there is nothing to step through.
		if(data == null) return;
		// Steps back with wrap-around: from index 0 it goes to the last index.
		if(position!=0)
		{
			position--;
		}else{
			position = data.size()-1;
		}
		// Decoding happens on the UI thread here. The previous bitmap is replaced without being
		// recycled.
		bitmap = Utility.getBitmap(data.get(position).fileName);
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
		
	}
	public void nextPhoto(){
		if(data == null) return;
	    
		// Steps forward, wrapping from the last index to 0.
		if(position!=data.size()-1){
			position++;
		}else{
			position = 0;
		}
		bitmap = Utility.getBitmap(data.get(position).fileName);
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
		handler.sendEmptyMessage(MESSAGE);
	}
	
	
	public void deletePhtos(){
		// Nothing happens on an empty list; otherwise the deletion is confirmed in a dialog
		// showing the file name.
		if(data.size()>0){
			   //删除数据项后，弹出一个消息提示框
		    new AlertDialog.Builder(this)
		    .setTitle(getResources().getString(R.string.delete))
	        .setMessage(data.get(position).getFileName())
	        .setPositiveButton(getResources().getString(R.string.positive), new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {	
					
	            	
					if(LocalFile.deleteFile(data.get(position).getFileName())){
						// Removing the only item closes the viewer. Otherwise the viewer stays at
						// index 0 when the first image was deleted and moves back one otherwise:
						// with items A, B, C, deleting A shows B, and deleting C shows B.
						if(data.size()==1){
							Toast.makeText(AcImageViewer.this, R.string.none_files, Toast.LENGTH_SHORT).show();
			            	data.remove(position);
							bitmap = null;
							finish();
						}else{
						data.remove(position);
						if(position == 0){
							bitmap = Utility.getBitmap(data.get(position).fileName);
	                		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
						}else {
							position--;
							bitmap = Utility.getBitmap(data.get(position).fileName);
	                		bitmap = Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
						}
						
						}
						handler.sendEmptyMessage(MESSAGE);
	                }
					
				}
				
			}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
		}
	}
	
	
}
