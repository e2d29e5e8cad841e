package com.brinovan.app.xiao.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 设置每一项，以及表盘的适配器
 */
public interface WheelViewAdapter {
    
    /**
     * 返回Wheel的指定项
     * @param current 当前展示的item的位置
     * @param convertView 可重用的View
     * @param parent 父View
     * @return 返回当前项的View
     */
    View getItem(int current, View convertView, ViewGroup parent);
    
    /**
     * 获取项目数量
     * @return 项目数量
     */
    int getItemsCount();
    
    /**
     * 获取空item
     * @param convertView 可重用的View
     * @param parent 父View
     * @return 返回空item的View
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * 注册一个观察者
     * @param observer {@link DataSetObserver}
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 反注册已经注册的观察者
     * @param observer {@link DataSetObserver}
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
