/*
 * A ListView that draws a pinned group title above its rows. Each time the list is laid out or the
 * adapter reports a scroll, titleLayout asks the ChooseAdapter for the title state of the first
 * visible row, fills and measures the title view, and places it at the top or pushed up.
 * dispatchDraw then draws the title after the rows so it sits on top. The title is not a child of
 * the list, so it is measured, laid out and drawn by hand here.
 */
package com.elmelia.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elmelia.smarthome.adapter.ChooseAdapter;

/**
 * 带悬停分组标题的列表。adapter 是 ChooseAdapter，它在 onScroll 中调 titleLayout(firstVisibleItem)；
 * 标题状态 0 不显示，1 显示在顶部，2 是本组最后一行，标题随该行底边被下一组推上去。
 */
public class ChooseListView extends ListView {

	/**
	 * Null unless the adapter set is a ChooseAdapter; while null, titleLayout does nothing.
	 */
	private ChooseAdapter mAdapter;
	private View mTitle;
	/**
	 * Set in titleLayout and read in dispatchDraw, so drawing follows the last placement.
	 */
	private boolean mTitleVisible;

	public ChooseListView(Context context) {
		super(context);
	}

	public ChooseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置悬停标题 (取自列表行布局里的标题 View) */
	public void setTitle(View title) {
		mTitle = title;
		if (mTitle != null) {
			setFadingEdgeLength(0);
		}
		// The layout pass calls onLayout, which places the new title at once.
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof ChooseAdapter ? (ChooseAdapter) adapter : null;
	}

	private void measureTitle() {
		// The width is the list's inner width; this needs the list to have been laid out, which
		// titleLayout checks through getWidth.
		int widthSpec = MeasureSpec.makeMeasureSpec(
				getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		ViewGroup.LayoutParams lp = mTitle.getLayoutParams();
		// A fixed positive height in the title's layout params is used exactly; otherwise the
		// title takes its natural height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mTitle.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Placing the title here keeps it right after layout changes as well as after scrolls.
		titleLayout(getFirstVisiblePosition());
	}

	/** 按第一可见行摆放悬停标题 */
	public void titleLayout(int firstVisibleItem) {
		if (mTitle == null || mAdapter == null || getWidth() == 0) {
			return;
		}
		int state = mAdapter.getTitleState(firstVisibleItem);
		mTitleVisible = state != 0;
		if (mTitleVisible) {
			// The title text is refreshed for the first visible row before measuring, since the
			// text can change the height.
			mAdapter.setTitleText(mTitle, firstVisibleItem);
			measureTitle();
			int height = mTitle.getMeasuredHeight();
			int y = 0;
			View first = getChildAt(0);
			// For state 2, the title moves up with the bottom of the last row of its group: a
			// 40-pixel title over a row whose bottom is at 25 gets y = −15.
			if (state == 2 && first != null && first.getBottom() < height) {
				y = first.getBottom() - height;
			}
			mTitle.layout(getPaddingLeft(), y, getPaddingLeft() + mTitle.getMeasuredWidth(), y + height);
		}
		// invalidate is called even when the title is hidden, so a title that was drawn before is
		// cleared.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The canvas is moved to the title's position because draw paints from the view's own
		// origin.
		if (mTitle != null && mTitleVisible) {
			canvas.save();
			canvas.translate(mTitle.getLeft(), mTitle.getTop());
			mTitle.draw(canvas);
			canvas.restore();
		}
	}
}
