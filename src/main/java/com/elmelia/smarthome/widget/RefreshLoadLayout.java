/*
 * Extends SwipeRefreshLayout so that a list registered through setListView or setGridView, the
 * latest call winning, decides whether the pull gesture may start.
 */
package com.elmelia.smarthome.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

/**
 * 下拉刷新布局。SwipeRefreshLayout 只会看它的第一个子 View 能否上滚，列表常被包在别的布局里，
 * 所以由调用方告诉它真正滚动的 ListView / GridView，列表没到顶部时不触发刷新。
 */
public class RefreshLoadLayout extends SwipeRefreshLayout {

	private AbsListView mScrollView;

	public RefreshLoadLayout(Context context) {
		this(context, null);
	}

	public RefreshLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		mScrollView = listView;
	}

	public void setGridView(GridView gridView) {
		mScrollView = gridView;
	}

	@Override
	public boolean canChildScrollUp() {
		if (mScrollView == null) {
			return super.canChildScrollUp();
		}
		// Returns true, blocking refresh, when the first visible item is past 0 or row 0 is partly
		// scrolled above the padding; an empty list returns false, so refresh is allowed.
		return mScrollView.getChildCount() > 0
				&& (mScrollView.getFirstVisiblePosition() > 0
				|| mScrollView.getChildAt(0).getTop() < mScrollView.getPaddingTop());
	}
}
