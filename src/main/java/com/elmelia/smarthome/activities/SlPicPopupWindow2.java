/*
 * Reuses the parent popup with its own layout and gives only btn_scan and btn_fromlan to the
 * caller's listener.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.view.View;

import com.elmelia.smarthome.R;

/**
 * 从底部弹出的添加主机方式选择框：扫一扫、从局域网添加、取消。
 * 前两个按钮交给调用方的监听器 (按 id 区分)，取消只关闭弹框。
 */
public class SlPicPopupWindow2 extends SlPicPopupWindow {

	public SlPicPopupWindow2(Activity context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick, R.layout.pic_popup_window2, R.id.btn_scan, R.id.btn_fromlan);
	}
}
