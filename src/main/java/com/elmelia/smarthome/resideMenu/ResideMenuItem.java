/*
 * Builds one side-menu row by inflating a layout with an icon, a title and a state text on the
 * right. setState changes that text after construction.
 */
package com.elmelia.smarthome.resideMenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;

/**
 * 侧滑菜单的一项：图标、标题和右侧的状态文字。
 */
public class ResideMenuItem extends LinearLayout {

	private TextView tvState;

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Inflates straight into this row, so the icon, title and state views become its children.
		LayoutInflater.from(context).inflate(R.layout.residemenu_item, this, true);
		((ImageView) findViewById(R.id.residemenu_item_icon)).setImageResource(icon);
		((TextView) findViewById(R.id.residemenu_item_title)).setText(title);
		tvState = (TextView) findViewById(R.id.residemenu_item_state);
	}

	/** 设置状态文字 (如布防状态)，空串时隐藏 */
	public void setState(String state) {
		tvState.setText(state);
		// Hides the state view when the text is null or empty, so rows without a state take no
		// space for it.
		tvState.setVisibility(TextUtils.isEmpty(state) ? View.GONE : View.VISIBLE);
	}
}
