/*
 * Lists guard states as string resource ids and picks between two global arrays by
 * TimingSetActivity.update on every call. It ticks the row whose resolved text equals the timing's
 * guard value.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.TimingSetActivity;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.util.Globals;

/**
 * 定时的布防状态列表：新建时用 Globals.state，修改时用 Globals.guard_state，当前状态打勾。
 */
public class DisamingStateAdapter extends BaseAdapter {
	private Activity mContext;
	private Timing timing;

	public DisamingStateAdapter(Activity context, Timing timing) {
		mContext = context;
		this.timing = timing;
	}

	/** 状态选择变化后刷新 */
	public void notify(Timing timing) {
		this.timing = timing;
		notifyDataSetChanged();
	}

	private int[] states() {
		// Read on every call rather than cached, so getCount, getItem and getView always use the
		// array the flag currently selects.
		return TimingSetActivity.update ? Globals.guard_state : Globals.state;
	}

	public int getCount() {
		return states().length;
	}

	public Object getItem(int position) {
		return states()[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dev_select_area_raw, null);
		}
		String state = mContext.getString(states()[position]);
		((TextView) convertView.findViewById(R.id.tvName)).setText(state);
		// Compares display text, not ids, so the timing's guard must hold the same localized
		// string; a null timing ticks nothing.
		boolean checked = timing != null && state.equals(timing.getGuard());
		convertView.findViewById(R.id.ivSelected).setVisibility(checked ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
