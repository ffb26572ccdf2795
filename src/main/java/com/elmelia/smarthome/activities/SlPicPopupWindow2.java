package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elmelia.smarthome.R;

/**
 * 从底部弹出的添加主机方式选择框：扫一扫、从局域网添加、取消。
 * 前两个按钮交给调用方的监听器 (按 id 区分)，取消只关闭弹框。
 */
public class SlPicPopupWindow2 extends PopupWindow {

	public SlPicPopupWindow2(Activity context, View.OnClickListener itemsOnClick) {
		super(LayoutInflater.from(context).inflate(R.layout.pic_popup_window2, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		view.findViewById(R.id.btn_scan).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_fromlan).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
