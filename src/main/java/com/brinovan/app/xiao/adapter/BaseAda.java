/*
 * Generic base for list adapters that keeps its rows in a group list, which may be null, and hands
 * row view creation to the subclass's bindItemView. setGroup stores the list and notifies
 * observers. getCount and getItem treat a null group as empty.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类
 */
public abstract class BaseAda<T> extends BaseAdapter {

	protected List<T> group;
	protected LayoutInflater mInflater;
	protected Context mContext;

	@Override
	public int getCount() {
		return group == null ? 0 : group.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindItemView(position, convertView, parent);
	}

	public BaseAda(Context mContext) {
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public T getItem(int position) {
		// Positions out of range, negative ones included, return null instead of throwing.
		if (group != null && position >= 0 && position < group.size()) {
			return group.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	public void setGroup(List<T> group) {
		this.group = group;
		// Notifying here makes the attached view query getCount again and redraw with the new
		// list.
		notifyDataSetChanged();
	}

	public List<T> getGroup() {
		return group;
	}

	/**
	 * 子类必须重写此方法
	 */
	public abstract View bindItemView(int position, View convertView,
			ViewGroup parent);
}
