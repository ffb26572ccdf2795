/*
 * Renders one row per entry in dates, each holding a non-scrolling grid whose DayAdapter shows
 * that date's Recorder entries from recorderMaps. Thumbnails are loaded once per path at a third
 * of the screen width and kept for the adapter's lifetime, shared by all day grids. Every cell
 * uses the one click listener taken from the HistoryActivity that created the adapter.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.HistoryActivity;
import com.elmelia.smarthome.bean.Recorder;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 历史记录：每个日期一行，行内网格显示当天的截图和录像。
 * 每格以 Recorder 为 tag，点击交给 HistoryActivity.itemClick()。
 */
public class HistoryAdapter extends BaseAdapter {
	private Activity mContext;
	private HashMap<String, ArrayList<Recorder>> recorderMaps;
	private ArrayList<String> dates;
	private View.OnClickListener itemClick;
	// 缩略图缓存，键为图片路径
	private HashMap<String, Bitmap> thumbs = new HashMap<String, Bitmap>();

	public HistoryAdapter(Activity context, HashMap<String, ArrayList<Recorder>> recorderMaps,
			ArrayList<String> dates) {
		mContext = context;
		this.recorderMaps = recorderMaps;
		this.dates = dates;
		// The context must be a HistoryActivity; any other Activity fails this cast at
		// construction.
		itemClick = ((HistoryActivity) context).itemClick();
	}

	public int getCount() {
		return dates.size();
	}

	public Object getItem(int position) {
		return dates.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_item, null);
		}
		((TextView) convertView.findViewById(R.id.history_item_date)).setText(dates.get(position));
		NoScrollGridView grid = (NoScrollGridView) convertView.findViewById(R.id.history_item_grid);
		// A new DayAdapter is set on every bind. Each date needs an entry in recorderMaps, because
		// DayAdapter sizes its list without a null check.
		grid.setAdapter(new DayAdapter(recorderMaps.get(dates.get(position))));
		return convertView;
	}

	private Bitmap thumb(String path) {
		// Testing containsKey rather than null means a path whose load returned null is cached as
		// well and not loaded again.
		if (!thumbs.containsKey(path)) {
			thumbs.put(path, UiCommon.INSTANCE.getPic(path, UiCommon.widthPixels / 3));
		}
		return thumbs.get(path);
	}

	/** 一天的记录 */
	private class DayAdapter extends BaseAdapter {
		private ArrayList<Recorder> list;

		DayAdapter(ArrayList<Recorder> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.history_grid_item, null);
				// The listener is attached once, when the cell is created. The tag below is reset
				// on every bind, so the shared listener sees whichever Recorder a recycled cell
				// now shows.
				convertView.setOnClickListener(itemClick);
			}
			Recorder recorder = list.get(position);
			convertView.setTag(recorder);
			((ImageView) convertView.findViewById(R.id.history_grid_img)).setImageBitmap(thumb(recorder.getIcon()));
			// A type of 2 shows the video overlay, and an isDelete of 1 shows the selection mark.
			convertView.findViewById(R.id.history_grid_video).setVisibility(
					recorder.getType() == 2 ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.ivSelect).setVisibility(
					recorder.getIsDelete() == 1 ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.history_grid_name)).setText(recorder.getName());
			return convertView;
		}
	}
}
