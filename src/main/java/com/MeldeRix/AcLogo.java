/*
 * Shows the splash screen, applies the saved theme to AppMain and starts the shared client's
 * connection on a background thread. After 2 seconds it opens the main screen if that client is
 * logged in and has a non-empty node list. Otherwise it opens the login screen, and then it
 * finishes.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.StreamData;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

import java.util.List;

public class AcLogo extends Activity  {
	AppMain appMain;
	ImageView anim;
	AnimationDrawable animDrawable;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_logo);
		anim = (ImageView) findViewById(R.id.loading_img);
		appMain = (AppMain) getApplicationContext();
		int theme = SharedPrefsUtil.getValue(this, "theme", 0);
		appMain.setThemeStyle(theme);
		new InitThread().start();
		
		

		// Created on the main thread, so the delayed callback runs there even though another
		// thread posts it.
		handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
               handler.postDelayed(new Runnable() {
                   public void run() {
                	   PlayerClient playclient=appMain.getPlayerclient();
                	   List<PlayNode> NodeL=appMain.getNodeList();
                	   // All four checks must pass to skip login; a null client or an empty node
                	   // list leads to AcLogin.
                	   if(playclient!=null&&playclient.IsLogin()&&NodeL!=null&&NodeL.size()>0){
                		   if (appMain.getThemeStyle() == 1) {
                		   		startActivity(new Intent(AcLogo.this,AcMainStyle.class));
                			}else {
                					startActivity(new Intent(AcLogo.this,AcMain.class));
                			}
                	   }else
                		   startActivity(new Intent(AcLogo.this,AcLogin.class));
                	   finish();
                   }
               }, 2000);
            }
        }).start();
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Splits StreamData.ServerAddress the same way as AcLogin. It does nothing when AppMain holds
	 * no client yet.
	 */
	private class InitThread extends Thread{
		public void run(){
			Log.e("StreamData.ServerAddress ", "StreamData.ServerAddress is " + StreamData.ServerAddress);
			String[] addressParts = StreamData.ServerAddress.split(":");
			String address = addressParts[0];
			int port = StreamData.port(addressParts);
			if(appMain.getPlayerclient() != null){
				appMain.getPlayerclient().CLTStartClient(address, port);
			}
			
		}
	}
	@Override
	protected void onResume() {
		// The loading animation is restarted each time the screen resumes.
		Animation operatingAnim=AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		operatingAnim.setInterpolator(new LinearInterpolator());
		anim.startAnimation(operatingAnim);
		
		super.onResume();
	}

}
