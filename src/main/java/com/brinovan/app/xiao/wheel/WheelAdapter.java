package com.brinovan.app.xiao.wheel;

/**
 * 设置Wheel的适配器
 */
public interface WheelAdapter {
	/**
	 * Text-based counterpart of WheelViewAdapter, returning strings instead of Views.
	 */
	String getItem(int index);// 获取指定位置的文本
	int getItemsCount();// 获取列表项数目
	int getMaximumLength();// 获取最大长度
}
