package com.elmelia.smarthome.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * 分组选择列表 (ChooseListView) 的 Adapter 基类，提供悬停分组标题的状态和文字。
 */
public abstract class ChooseAdapter extends BaseAdapter {

	/** 0: 不显示标题，1: 显示标题，2: 本组最后一行 (标题被下一组推上去) */
	public abstract int getTitleState(int position);

	/** 把 firstVisiblePosition 所在组的名称写到悬停标题 header 上 */
	public abstract void setTitleText(View header, int firstVisiblePosition);
}
