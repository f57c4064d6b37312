/*
 * Shows a bottom-anchored dialog whose three cyclic wheels offer stream resolution, frame-rate and
 * bitrate choices, all built and wired in the constructor. Pressing confirm reads the text at each
 * wheel's current index through that wheel's adapter. It passes the three strings, in that order,
 * to the registered PositiveListener. Pressing cancel dismisses the dialog, but confirm does not,
 * so the dialog stays open after a selection unless the listener closes it.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.MeldeRix.ui.wheelview.ArrayWheelAdapter;
import com.MeldeRix.ui.wheelview.WheelView;
import com.LorraFen.R;

public class ChooseDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Each array's length is given to its adapter as the item count, and index 0 of each (QCIF,
	 * 1/16, 32) is preselected below.
	 */
	String[] arryResolute = new String[]{"QCIF","CIF","VGA","4CIF","HD1","D1","720P","1080P"};
	String[] arryFrame = new String[]{"1/16","1/8","1/4","1/2","1~30"};
	String[] arryRate = new String[]{"32","48","64","80","96","128","160","192","224","320","384","448","512","640","768","896","1024","1280","1536","1792","2048","3072","4096","8192","16384"};
	
	WheelView wvResolution;
	WheelView wvFrame;
	WheelView wvRate;
	
	Button sure;
	Button cancel;
	
	Context con;
	/**
	 * Null until setOnPositiveListener is called; while it is null, confirm does nothing.
	 */
	PositiveListener onPositiveListener;
	
	public ChooseDialog(Context context ){
		super(context, R.style.MMTheme_DataSheet);
		this.con = context;
		
		Window qcDialogWindow = getWindow();
		View qcDialogContentView = LayoutInflater.from(context).inflate(R.layout.choose_stream_layout, null);
		// A minimum width far beyond any screen makes the content ask for the full width the
		// window allows.
		qcDialogContentView.setMinimumWidth(10000);
		wvResolution = (WheelView) qcDialogContentView.findViewById(R.id.wv_resolute);
		wvFrame = (WheelView) qcDialogContentView.findViewById(R.id.wv_frame);
		wvRate = (WheelView) qcDialogContentView.findViewById(R.id.wv_rate);
		
		wvResolution.setAdapter(new ArrayWheelAdapter<String>(arryResolute , arryResolute.length));
		wvResolution.setCyclic(true);
		wvResolution.setLabel(context.getString(R.string.resolut));
		wvResolution.TEXT_SIZE = 20;
		wvResolution.setCurrentItem(0);
		
		wvFrame.setAdapter(new ArrayWheelAdapter<String>(arryFrame,arryFrame.length));
		wvFrame.setCyclic(true);
		wvFrame.setLabel(context.getString(R.string.frame));
		wvFrame.TEXT_SIZE = 20;
		wvFrame.setCurrentItem(0);
		
		wvRate.setAdapter(new ArrayWheelAdapter<String>(arryRate,arryRate.length));
		wvRate.setCyclic(true);
		wvRate.setLabel(context.getString(R.string.rate));
		wvRate.TEXT_SIZE = 20;
		wvRate.setCurrentItem(0);
		
		sure = (Button) qcDialogContentView.findViewById(R.id.btn_sure);
		cancel = (Button) qcDialogContentView.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// The attributes are edited in place and applied through onWindowAttributesChanged. Bottom
		// gravity anchors the window to the bottom edge, the negative y offset pushes it toward
		// that edge rather than away, and touching outside the window cancels the dialog.
		WindowManager.LayoutParams lp = qcDialogWindow.getAttributes();
	    lp.x = 0;  
        lp.y = -1000;  
        lp.gravity= Gravity.BOTTOM;
        this.onWindowAttributesChanged(lp);  
        this.setCanceledOnTouchOutside(true);  
		
		this.setContentView(qcDialogContentView);
	}

	public PositiveListener getOnPositiveListener() {
		return onPositiveListener;
	}

	public void setOnPositiveListener(PositiveListener onPositiveListener) {
		this.onPositiveListener = onPositiveListener;
	}
	
	public interface PositiveListener{
		/**
		 * Arguments are, in order, the resolution, frame and rate wheel texts.
		 */
		public void getValue(String resolution,String frame,String bitrate);
	}
	
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_sure:
			if (onPositiveListener != null) {
				// Each wheel's current index is mapped back to its string through the adapter, so
				// a resolution index of 6 yields 720P.
				String resolution = wvResolution.getAdapter().getItem(wvResolution.getCurrentItem());
				String frame = wvFrame.getAdapter().getItem(wvFrame.getCurrentItem());
				String bitrate = wvRate.getAdapter().getItem(wvRate.getCurrentItem());
				onPositiveListener.getValue(resolution,frame,bitrate);
			}
			break;
		case R.id.btn_cancel:
			this.dismiss();
			break;
		}
	}
	
	
}
