/*
 * Supplies a ListView to PullToRefreshBase, places the header as its first, unselectable row, and
 * reports it ready to pull when the list is empty or scrolled fully to the top.
 */
package com.elmelia.smarthome.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。下拉头部是列表的第 0 行 (不可点击)，所以数据下标是 position - 1。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// 布局里的 id 留给外层的 PullToRefreshListView
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addHeaderToRefreshableView(View header) {
		mRefreshableView.addHeaderView(header, null, false);
	}

	@Override
	protected boolean isReadyForPull() {
		ListAdapter adapter = mRefreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = mRefreshableView.getChildAt(0);
		// Ready only when row 0 is shown and its top is not above the top padding; with no
		// laid-out child yet it counts as not ready.
		return first != null && first.getTop() >= mRefreshableView.getPaddingTop();
	}
}
