/*
 * Places a side menu beneath the activity's content. attachToActivity moves the decor's first
 * child into this layout, above a scrollable column that holds the info header and the menu items.
 * Opening shrinks the content around its left edge and slides it right to reveal the menu; closing
 * reverses the animation and then hides the menu. dispatchTouchEvent follows a single gesture
 * through mDownX and mTracking: a drag from the left edge opens the menu, and a tap on the exposed
 * content closes it.
 */
package com.elmelia.smarthome.resideMenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elmelia.smarthome.R;

/**
 * 侧滑菜单。attachToActivity 把 Activity 原有的内容移进本布局，菜单 (信息头 + 菜单项) 垫在下面；
 * 打开时内容缩小并右移，露出左侧菜单；点击露出的内容区关闭，从左边缘向右滑打开。
 * Activity 的 dispatchTouchEvent 需交给本类处理。
 */
public class ResideMenu extends FrameLayout {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;
	/**
	 * Length of both the open and the close animation, in milliseconds.
	 */
	private static final int ANIMATION_DURATION = 250;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private final ScrollView mMenuScroll;
	private final LinearLayout mMenuLayout;
	private View mContent;
	private OnMenuListener mMenuListener;
	/**
	 * Scale of the content while the menu is open; the default of 0.75 leaves it at three quarters
	 * size.
	 */
	private float mScaleValue = 0.75f;
	private boolean mOpened;
	private boolean mSwipeDisabled;
	private final int mEdge;
	private float mDownX;
	private boolean mTracking;

	public ResideMenu(Context context) {
		super(context);
		setBackgroundResource(R.color.z_black);
		// 24 dp in pixels, for example 48 at density 2. It sets the left touch strip, the swipe
		// distance needed to open, and the menu padding.
		mEdge = (int) (24 * context.getResources().getDisplayMetrics().density);
		mMenuLayout = new LinearLayout(context);
		mMenuLayout.setOrientation(LinearLayout.VERTICAL);
		mMenuLayout.setPadding(mEdge, mEdge * 2, 0, mEdge);
		mMenuScroll = new ScrollView(context);
		mMenuScroll.addView(mMenuLayout);
		// Kept invisible while closed, so it cannot be seen or touched behind full-size content.
		mMenuScroll.setVisibility(View.INVISIBLE);
		// Added before the content, so the content is drawn above it.
		addView(mMenuScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 挂到 Activity 上：内容移入本布局，本布局放回 DecorView */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Takes the decor's first child as the content; the activity must already have set its
		// content view.
		mContent = decor.getChildAt(0);
		decor.removeViewAt(0);
		if (mContent.getBackground() == null) {
			// 菜单底色在内容后面，内容需要自己的窗口背景
			TypedArray a = activity.getTheme().obtainStyledAttributes(
					new int[] { android.R.attr.windowBackground });
			mContent.setBackground(a.getDrawable(0));
			a.recycle();
		}
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Inserted at index 0 so this layout takes the place the content had in the decor.
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener listener) {
		mMenuListener = listener;
	}

	/** 打开时内容的缩放比例 */
	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
	}

	/** 禁止从该方向滑动打开菜单 (菜单只在左侧) */
	public void setDirectionDisable(int direction) {
		// Only the left direction is recognised; any other value changes nothing.
		if (direction == DIRECTION_LEFT) {
			mSwipeDisabled = true;
		}
	}

	public void addMenuItem(ResideMenuItem item) {
		mMenuLayout.addView(item);
	}

	/** 信息头总在菜单最上面 */
	public void addMenuInfo(ResideMenuInfo info) {
		mMenuLayout.addView(info, 0);
	}

	public void openMenu(int direction) {
		if (direction != DIRECTION_LEFT || mContent == null) {
			return;
		}
		mOpened = true;
		mMenuScroll.setVisibility(View.VISIBLE);
		mContent.setPivotX(0);
		// A pivot on the left edge keeps the content's left side fixed while scaling. For example,
		// with width 1080 it shrinks to 810 wide and moves right by 648, so part of it runs off
		// screen.
		mContent.setPivotY(mContent.getHeight() / 2f);
		mContent.animate().scaleX(mScaleValue).scaleY(mScaleValue)
				.translationX(getWidth() * 0.6f).setDuration(ANIMATION_DURATION);
		if (mMenuListener != null) {
			mMenuListener.openMenu();
		}
	}

	public void closeMenu() {
		if (mContent == null) {
			return;
		}
		mOpened = false;
		mContent.animate().scaleX(1f).scaleY(1f).translationX(0).setDuration(ANIMATION_DURATION)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// Hides the menu only if it was not reopened while the close animation was
						// running.
						if (!mOpened) {
							mMenuScroll.setVisibility(View.INVISIBLE);
						}
					}
				});
		if (mMenuListener != null) {
			mMenuListener.closeMenu();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			// 打开时按在露出的内容上：整个手势都用来关闭菜单；关闭时从左边缘开始的手势可打开菜单
			mTracking = mOpened ? x >= mContent.getTranslationX() : (!mSwipeDisabled && x < mEdge);
			// Takes the whole gesture when open, so the shrunken content receives none of it.
			if (mOpened && mTracking) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && mOpened) {
				return true;
			}
			// Opens once the drag from the edge exceeds mEdge; for example, with mEdge 48, a press
			// at 10 and a move to 60 gives 50, which opens the menu.
			if (mTracking && x - mDownX > mEdge) {
				mTracking = false;
				// Sends a cancel to the children so they drop the gesture they had already started
				// receiving before the menu opens.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				openMenu(DIRECTION_LEFT);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling a gesture that began on the exposed content closes the menu.
			if (mTracking && mOpened) {
				mTracking = false;
				closeMenu();
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
