/*
 * Builds a full-width popup shown from the bottom out of any layout. The caller's listener goes on
 * each listed button id and a dismiss handler goes on btn_cancel; subclasses call the protected
 * constructor with their own layout and ids.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elmelia.smarthome.R;

/**
 * 从底部弹出的主机图标选择框：默认图片、拍照、从相册选择、取消。
 * 前三个按钮交给调用方的监听器 (按 id 区分)，取消只关闭弹框。
 */
public class SlPicPopupWindow extends PopupWindow {

	public SlPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		this(context, itemsOnClick, R.layout.pic_popup_window,
				R.id.btn_default_photo, R.id.btn_take_photo, R.id.btn_pick_photo);
	}

	protected SlPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, int layout, int... items) {
		super(LayoutInflater.from(context).inflate(layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		// Every listed id and btn_cancel must exist in the layout, or findViewById returns null
		// and setting the listener throws.
		for (int id : items)
			view.findViewById(id).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		// A background drawable, even a transparent one, lets touches outside the popup dismiss it
		// on older Android releases.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
