/*
 * Lists the day names from Globals.day and ticks a row when its one-based index appears as a digit
 * anywhere in wdays. notify swaps in the new string and redraws.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.Globals;

/**
 * 定时重复的星期列表，wdays 含数字 position+1 的那天打勾。
 */
public class DisamingRepeatAdapter extends BaseAdapter {
	private Activity mContext;
	private String wdays;

	public DisamingRepeatAdapter(Activity context, String wdays) {
		mContext = context;
		this.wdays = wdays;
	}

	/** 星期选择变化后刷新 */
	public void notify(String wdays) {
		this.wdays = wdays;
		notifyDataSetChanged();
	}

	public int getCount() {
		return Globals.day.length;
	}

	public Object getItem(int position) {
		return Globals.day[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dev_select_area_raw, null);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(Globals.day[position]);
		// This is a plain substring test. For example, "135" ticks rows 0, 2 and 4, and a null
		// wdays ticks none.
		boolean checked = wdays != null && wdays.contains(String.valueOf(position + 1));
		convertView.findViewById(R.id.ivSelected).setVisibility(checked ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
