/*
 * Shows the current user's saved recordings in a list grouped by date, and lets the user mark
 * entries and delete them. showView loads the records from the database and splits them into date
 * groups. The dates go into times, which keeps their display order, and each group goes into
 * recoderMaps, keyed by date; the adapter gets both. The title button's tag holds the mode (0
 * normal, 1 editing). The listener from itemClick reads that tag to either open a record or toggle
 * its isDelete mark. Select-all, invert and delete all walk times and recoderMaps together, so the
 * two must stay in step.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.HistoryAdapter;
import com.elmelia.smarthome.bean.Recorder;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends ExActivity implements View.OnClickListener {
	private SharedPreferences SP;
	private HistoryAdapter adapter;
	private ListView listView;
	private Button tvEndTitle;
	private LinearLayout llChange, llEdit;
	/**
	 * Flat list as the database returns it; the groups hold the same Recorder objects, so a mark
	 * set through one is seen through the other.
	 */
	private ArrayList<Recorder> dataList = new ArrayList<Recorder>();
	private ArrayList<String> times = new ArrayList<String>();
	private HashMap<String, ArrayList<Recorder>> recoderMaps = new HashMap<String, ArrayList<Recorder>>();

	/** 图片显示时显示的宽高 */
	private int itemW = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		SP = this.getSharedPreferences("Global", 0);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.base_title_text)).setText(R.string.history_record);
		tvEndTitle = (Button) findViewById(R.id.base_title_btn);
		tvEndTitle.setVisibility(View.VISIBLE);
		// Tag 0 is normal mode and 1 is edit mode; itemClick's listener also branches on it.
		tvEndTitle.setTag(0);
		tvEndTitle.setText(R.string.edit);
		tvEndTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving edit mode clears every mark, so none carries over into the next edit
				// session, then redraws the rows to hide the selection icons.
				if (((Integer) tvEndTitle.getTag()) != 0) {
					tvEndTitle.setTag(0);
					tvEndTitle.setText(R.string.edit);
					llEdit.setVisibility(View.GONE);
					ArrayList<Recorder> recorders = null;
					for (String t : times) {
						recorders = recoderMaps.get(t);
						for (Recorder recorder : recorders) {
							if (recorder.getIsDelete() == 1) {
								recorder.setIsDelete(0);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					tvEndTitle.setTag(1);
					tvEndTitle.setText(R.string.ok);
					llEdit.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		llChange = (LinearLayout) findViewById(R.id.llChange);
		llChange.removeAllViews();
		llEdit = (LinearLayout) findViewById(R.id.llEdit);
		TextView btn_sAll = (TextView) findViewById(R.id.btn_sAll);
		TextView btn_sReverse = (TextView) findViewById(R.id.btn_sReverse);
		ImageView btnDel = (ImageView) findViewById(R.id.btnDel);
		btn_sAll.setOnClickListener(this);
		btn_sReverse.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		showView();
	}

	/**
	 * 显示历史记录
	 */
	private void showView() {
		Database database = new DatabaseImpl();
		String username = null;
		// Uses the logged-in name held in Globals, or else the saved "UserName" preference.
		if (Globals.USERNAME != null) {
			username = Globals.USERNAME;
		} else {
			username = SP.getString("UserName", "");
		}
		dataList = database.getRecorderList(username);
		// Only consecutive records with equal dates are grouped: dates A, A, B give times [A, B],
		// with A holding two records and B one.
		String oldTime = "";
		for (Recorder recorder : dataList) {
			if (oldTime.equals(recorder.getDate())) {
				ArrayList<Recorder> recorders = recoderMaps.get(oldTime);
				recorders.add(recorder);
			} else {
				times.add(recorder.getDate());
				oldTime = recorder.getDate();
				ArrayList<Recorder> recorders = new ArrayList<Recorder>();
				recorders.add(recorder);
				recoderMaps.put(oldTime, recorders);
			}
		}
		adapter = new HistoryAdapter(HistoryActivity.this,recoderMaps,times);
		listView.setAdapter(adapter);
	}

	/**
	 * The clicked view's tag must hold its Recorder, since both branches read it.
	 */
	public View.OnClickListener itemClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Recorder recorder = (Recorder) view.getTag();
				if (((Integer) tvEndTitle.getTag()) == 0) {
					// Type 2 opens in PlayVideoActivity; every other type is shown as an image
					// from its icon path.
					if (recorder.getType() == 2) {
						playVideo(recorder.getVideo(), recorder.getName());
					} else {
						playImage(recorder.getIcon());
					}
				} else {
					// Toggles the mark and that row's selection icon directly, without a full list
					// refresh.
					ImageView ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
					if (recorder.getIsDelete() == 0) {
						recorder.setIsDelete(1);
						ivSelect.setVisibility(View.VISIBLE);
					} else {
						recorder.setIsDelete(0);
						ivSelect.setVisibility(View.GONE);
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		ArrayList<Recorder> recorders = null;
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;

		case R.id.btn_sAll:
			for (String t : times) {
				recorders = recoderMaps.get(t);
				for (Recorder recorder : recorders) {
					if (recorder.getIsDelete() == 0) {
						recorder.setIsDelete(1);
					}
				}
			}

			adapter.notifyDataSetChanged();
			break;

		// Inverts the selection by flipping each record's mark.
		case R.id.btn_sReverse:
			for (String t : times) {
				recorders = recoderMaps.get(t);
				for (Recorder recorder : recorders) {
					if (recorder.getIsDelete() == 0) {
						recorder.setIsDelete(1);
					}
					else{
						recorder.setIsDelete(0);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;

		case R.id.btnDel:
			// 删除数据库
			ArrayList<Recorder> deleted = new ArrayList<Recorder>();
			for (String t : times) {
				recorders = recoderMaps.get(t);
				// Walks backwards so that removing an entry does not shift the indices still to be
				// visited.
				for (int i=recorders.size()-1;i>=0;i--) {
					if(recorders.get(i).getIsDelete() == 1){
						deleted.add(recorders.get(i));
						recorders.remove(recorders.get(i));
					}
				}
			}
			// After removal, drops the dates whose group is now empty, again backwards; the map
			// keeps the empty list under that date.
			for (int i=times.size()-1;i>=0;i--) {
				recorders = recoderMaps.get(times.get(i));
				if(recorders.size() == 0){
					times.remove(i);
				}
			}
			adapter.notifyDataSetChanged();
			// The records are deleted from the database only after the list is redrawn, using the
			// ones collected above.
			Database db = new DatabaseImpl();
			db.deleteRecoderList(deleted);
			break;
		}
	}

	private void playVideo(String videoPath, String title) {
		Intent it = new Intent(this, PlayVideoActivity.class);
		it.putExtra("url", videoPath);
		it.putExtra("title", title);
		startActivity(it);
	}

	private void playImage(String imagePath) {
		Bundle bundle = new Bundle();
		bundle.putString("url", imagePath);
		bundle.putInt("type", 0);
		UiCommon.INSTANCE.showActivity(28, bundle);
	}

	/**
	 * Loads a record's icon at width itemW through LoadingDialog's background step, and sets it on
	 * the ImageView only when a bitmap is returned.
	 */
	class loadImage extends LoadingDialog<Recorder, Bitmap> {
		private ImageView imageView;

		public loadImage(Activity activity, int loadingMsg, int failMsg, ImageView imageView) {
			super(activity, loadingMsg, failMsg, false);
			this.imageView = imageView;
		}

		@Override
		public Bitmap doInBackground(Recorder... params) {
			return UiCommon.INSTANCE.getPic(params[0].getIcon(), itemW);
		}

		@Override
		public void doStuffWithResult(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}
}
