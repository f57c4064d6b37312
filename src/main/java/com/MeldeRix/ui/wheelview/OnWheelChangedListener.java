package com.MeldeRix.ui.wheelview;

/**
 * 滑轮改变监听
 * 
 */
public interface OnWheelChangedListener {
    /**
     * 滑轮的值发生改变时回调
     * @param wheel 滑轮的引用
     * @param oldValue 原始值
     * @param newValue 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
