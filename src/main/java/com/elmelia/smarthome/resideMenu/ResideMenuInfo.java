/*
 * Builds the top header of the side menu by inflating a layout with two text views, the title and
 * the station, and filling them from the constructor arguments. The setters let the owner update
 * either text later.
 */
package com.elmelia.smarthome.resideMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;

/**
 * 侧滑菜单顶部的信息头：当前主机名和它的连接状态。
 */
public class ResideMenuInfo extends LinearLayout {

	private TextView tvTitle, tvStation;

	public ResideMenuInfo(Context context, String title, String station) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// Attaches the inflated views to this layout, so findViewById below can locate them.
		LayoutInflater.from(context).inflate(R.layout.residemenu_info, this, true);
		tvTitle = (TextView) findViewById(R.id.residemenu_info_title);
		tvStation = (TextView) findViewById(R.id.residemenu_info_station);
		// Runs only after both text views have been found, because the setters write to them.
		setTitle(title);
		setStation(station);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public void setStation(String station) {
		tvStation.setText(station);
	}
}
