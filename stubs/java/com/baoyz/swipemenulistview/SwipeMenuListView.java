// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView of the SwipeMenuListView library (the app's variant,
// with setDisCount). A leftward swipe over a row opens that row's menu beside it; a tap on a menu button reaches
// the OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Opens a row's menu as a PopupWindow drawn over the right end of that row, all at once, as soon
 * as a leftward drag passes the touch slop. In the SwipeMenuListView library, the row's content
 * slides aside with the finger to reveal a menu built inside the row. Each button here shows only
 * its title and background. As in the library, a false return from OnMenuItemClickListener closes
 * the menu.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/**
		 * @param position the row's position in the list
		 * @param index the button within the menu
		 * @return true to keep the menu open
		 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private int mDisCount = 0;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchPosition = INVALID_POSITION;
	private boolean mSwiping = false;
	private PopupWindow mMenuWindow;

	public SwipeMenuListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	/**
	 * The first disCount rows (a leading section and its closing separator row) open no menu.
	 */
	public void setDisCount(int disCount) {
		mDisCount = disCount;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
				// Ends the list's own press or scroll handling of this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns true while the gesture belongs to a swipe that opened a menu.
	 */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSwiping && mMenuCreator != null && mTouchPosition != INVALID_POSITION && mTouchPosition >= mDisCount) {
				float dx = ev.getX() - mDownX;
				if (dx < -mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					if (mOnSwipeListener != null) {
						mOnSwipeListener.onSwipeStart(mTouchPosition);
					}
					showMenu(mTouchPosition);
				}
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean swiped = mSwiping;
			if (swiped && mOnSwipeListener != null) {
				mOnSwipeListener.onSwipeEnd(mTouchPosition);
			}
			mSwiping = false;
			return swiped;
		default:
			return mSwiping;
		}
	}

	private void showMenu(final int position) {
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		closeMenu();
		final SwipeMenu menu = new SwipeMenu();
		mMenuCreator.create(menu);
		LinearLayout layout = new LinearLayout(getContext());
		int menuWidth = 0;
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(item.getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			button.setTextColor(item.getTitleColor());
			button.setBackgroundDrawable(item.getBackground());
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						closeMenu();
					}
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
			menuWidth += item.getWidth();
		}
		mMenuWindow = new PopupWindow(layout, menuWidth, row.getHeight(), true);
		mMenuWindow.setBackgroundDrawable(new ColorDrawable(0));
		mMenuWindow.setOutsideTouchable(true);
		mMenuWindow.showAsDropDown(row, row.getWidth() - menuWidth, -row.getHeight());
	}

	private void closeMenu() {
		if (mMenuWindow != null) {
			mMenuWindow.dismiss();
			mMenuWindow = null;
		}
	}
}
