package com.MeldeRix.ui.wheelview;

/**
 * Callbacks bracket a scroll gesture: started once, finished once when motion stops.
 */
public interface OnWheelScrollListener {
    /**
     * 滚轮刚开始滚动时回调
     * @param wheel 滚轮引用
     */
    void onScrollingStarted(WheelView wheel);
    /**
     * 滚轮刚停止滚动时回调
     * @param wheel 滚轮引用
     */
    void onScrollingFinished(WheelView wheel);
}
