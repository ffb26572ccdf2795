/*
 * Holds the context, the list and an optional ListView for subclasses, and answers count, item and
 * id from the list; the count stays 0 until a list is set.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 以 ArrayList 为数据源的 Adapter 基类，子类只需实现 getView。
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	// 上下文
	protected Activity mContext;
	// 列表项数据源
	protected ArrayList<T> mList;
	// 列表控件
	protected ListView mListView;

	public ArrayListAdapter(Activity context) {
		mContext = context;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		// Unlike getCount, this throws if no list has been set.
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** 返回的就是 setList 传入的那个列表 */
	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		mList = list;
	}

	public void setList(T[] list) {
		// The array is copied into a new ArrayList, so later writes to the array do not reach the
		// adapter.
		mList = new ArrayList<T>(Arrays.asList(list));
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}
}
