/*
 * Lists Timing entries as rows of time, repeat days and name; notify swaps the list and redraws
 * it. The repeat text is built from the weekday digits in getWdays and falls back to getDate when
 * there are none. Inactive timings are shaded.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.util.Globals;

import java.util.ArrayList;

public class TimingListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Timing> arrayList;

	public TimingListAdapter(Context context, ArrayList<Timing> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	public void notify(ArrayList<Timing> arrayList) {
		this.arrayList = arrayList;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.disarming_timing_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.disarming_item_time);
			holder.repeat = (TextView) convertView
					.findViewById(R.id.disarming_item_repeat);
			holder.state = (TextView) convertView
					.findViewById(R.id.disarming_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (arrayList != null && arrayList.size() > 0) {
			Timing t = arrayList.get(position);
			holder.time.setText(t.getTime());

			StringBuilder sb;
			if (t.getWdays() != null && !t.getWdays().equals("")) {
				sb = new StringBuilder();
				boolean every_day = true;
				// Checks each digit from 1 to 7 in the wdays string and appends Globals.day[i - 1]
				// for each digit present. For example, "135" gives the labels at indices 0, 2 and
				// 4, while all seven digits switch the text to everyday.
				for (int i = 1; i <= 7; ++ i) {
					if (t.getWdays().contains("" + i)) {
						sb.append(context.getString(Globals.day[i - 1]));
					} else {
						every_day = false;
					}
				}
				if (every_day) {
					holder.repeat.setText(context.getString(R.string.everyday));
				} else {
					holder.repeat.setText(sb.toString());
				}
			} else {
				// With no weekdays, the timing is shown by its date instead.
				holder.repeat.setText(t.getDate());
			}

			holder.state.setText(t.getName());

			// Both branches set the background so a recycled row never keeps another timing's
			// look; an inactive row gets the gray color with its drawable alpha set to 80 out of
			// 255.
			if (t.getActive().equals("yes")) {
				convertView.setBackgroundResource(R.drawable.alpha_bg);
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(
						R.color.gray));
				convertView.getBackground().setAlpha(80);
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		public TextView time;
		public TextView repeat;
		public TextView state;
	}
}
