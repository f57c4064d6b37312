/*
 * Offers a single cyclic wheel numbered from 1 to size for choosing a PTZ value, titled by the
 * constructor's Title argument. The constructor inflates the layout, fills the wheel and
 * preselects the 1-based ptzLength as index ptzLength − 1. The view is attached and the window
 * moved to the bottom only later, in onCreate. A changing listener copies each new wheel value
 * into ptz; confirm passes ptz to the OnPTZSetListener, and any button click then dismisses the
 * dialog.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.MeldeRix.ui.wheelview.NumericWheelAdapter;
import com.MeldeRix.ui.wheelview.OnWheelChangedListener;
import com.MeldeRix.ui.wheelview.WheelView;
import com.LorraFen.R;

public class PtzPickerDialog extends Dialog implements android.view.View.OnClickListener {
	private final OnPTZSetListener mCallBack;
	
	public View view = null;
	/**上下文环境**/
	public Context context;
	/**Inflater布局渲染器**/
	public LayoutInflater layoutInflate;
	/**弹出对话框宽度**/
	public int width;
	/**弹出对话框高度**/
	public int height;
	
	int layout;
	
	/**
	 * Holds the newValue of the most recent wheel change event; it is 0 until one arrives.
	 */
	int ptz;
	private WheelView wv_ptz;

	/**
	 * @param context 上下文环境
	 * @param theme 主题
	 * @param Title 显示标题
	 */
	public PtzPickerDialog(Context context, int theme,String Title,int ptzLength,OnPTZSetListener calllBack,int size) {
		super(context, theme);
		this.context = context;
		this.mCallBack = calllBack;
		view = (LayoutInflater.from(context)).inflate(R.layout.ptz_choose_layout,null);
		                                                                                                                                                     
		wv_ptz = (WheelView) view.findViewById(R.id.ptz);
		wv_ptz.setAdapter(new NumericWheelAdapter(1, size));
		wv_ptz.setCyclic(true);
		// getDimension returns pixels as a float, and the cast drops the fraction before the value
		// becomes the wheel's text size.
		int textSize = (int) context.getResources().getDimension(R.dimen.wheel_text_size1);
		setShowTitle(Title);
		
		Button sure = (Button) view.findViewById(R.id.btn_sure);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				ptz = newValue;
			}
		};
		wv_ptz.addChangingListener(listener);
		wv_ptz.TEXT_SIZE = textSize;
		// The 1-based ptzLength becomes a 0-based index, so ptzLength 5 selects index 4, the fifth
		// item.
		wv_ptz.setCurrentItem(ptzLength - 1);
	}
	
	 /**
	 *  默认采用此标题进行编辑
	 *  
	 * @param sTitle 标题
	 */
	  public void setShowTitle(String sTitle) {
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(sTitle);
	  }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (view != null) {
            setContentView(view);
            Window qcDialogWindow = getWindow();
            WindowManager.LayoutParams lp = qcDialogWindow.getAttributes();
            lp.x = 0;  
            lp.y = -1000;  
            lp.gravity= Gravity.BOTTOM;
            this.onWindowAttributesChanged(lp);  
            this.setCanceledOnTouchOutside(true);  
        }
    }
	/**
	 * 初始云台值
	 * @param ptzLength 从1开始
	 */
	public void setPtz(int ptzLength){
		// Applies the same 1-based to 0-based shift as the constructor.
		wv_ptz.setCurrentItem(ptzLength-1);
	}
	
	public interface OnPTZSetListener {
		void onPtzSet(int ptzLength);
	}
	
	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.btn_sure:
			onClick();
			break;
		default:
			break;
		}
		// Runs after the switch, so confirm, cancel and any other clicked view all close the
		// dialog; only confirm reports a value first.
		dismiss();
	}
	
	public void onClick() {
		// The callback is optional; with none set, confirm just closes the dialog.
		if(mCallBack != null){
			mCallBack.onPtzSet(ptz);
		}
	};
	
}
