package com.MeldeRix.ui.wheelview;

/**
 * Supplies wheel items by index from 0 to getItemsCount() - 1; getMaximumLength sizes the wheel
 * width.
 */
public interface WheelAdapter {
    /**
     * 获取项目数量
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取项目标题
     *
     * @param index 项目索引
     */
    public String getItem(int index);
    
    /**
     * 得到项目的最大长度.
     * 
     * @return the maximum length of wheel item
     */
    public int getMaximumLength();
}
