// Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in pixels and a title.
 */
public class SwipeMenuItem {

	private Context mContext;
	private Drawable mBackground;
	private int mWidth;
	private String mTitle;
	private int mTitleSize = 14;
	private int mTitleColor = Color.WHITE;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/**
	 * The button for this item is built with this context.
	 */
	public Context getContext() {
		return mContext;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * In sp.
	 */
	public int getTitleSize() {
		return mTitleSize;
	}

	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}
}
