/*
 * Shows a grid of built-in scene icons, lets the user pick at most one, and returns the pick to
 * the caller. onCreate builds one SceneLogo per drawable, pairing each drawable id with the file
 * name at the same index, and preselects the entry whose name matches the "icon" extra. The grid's
 * click listener and the confirm button share select_value. The button sends the chosen drawable
 * id and name back with result code 21 and closes the screen.
 */
package com.elmelia.smarthome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ExActivity;
import com.elmelia.smarthome.adapter.SelectLogoAdapter;
import com.elmelia.smarthome.bean.SceneLogo;
import com.elmelia.smarthome.util.Globals;

import java.util.ArrayList;

public class SelectLogoActivity extends ExActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private GridView gridView;
	private SelectLogoAdapter adapter;
	private ArrayList<SceneLogo> arrayList = new ArrayList<SceneLogo>();
	private TextView tvTitle;

	private Button editBtn;
	/**
	 * logoList and logoName are parallel arrays: entry i of one must describe entry i of the
	 * other. onCreate indexes logoName using logoList's length, so logoName must be at least as
	 * long.
	 */
	private int[] logoList = new int[] { R.drawable.cj_athome,
			R.drawable.cj_leavehome, R.drawable.cj_movie, R.drawable.cj_rest,
			R.drawable.cj_romantic, R.drawable.cj_wakeup, R.drawable.cj_game,
			R.drawable.cj_light_alloff, R.drawable.cj_light_allon,
			R.drawable.cj_meeting, R.drawable.cj_waiting,
			R.drawable.cj_reading, R.drawable.cj_dining, R.drawable.cj_music,
			R.drawable.cj_cool, R.drawable.cj_default, R.drawable.cj_rain,
			R.drawable.cj_tv, R.drawable.cj_birthday, R.drawable.cj_shafa };
	private String[] logoName = new String[] { "cj_athome.png",
			"cj_leavehome.png", "cj_movie.png", "cj_rest.png",
			"cj_romantic.png", "cj_wakeup.png", "cj_game.png",
			"cj_light_alloff.png", "cj_light_allon.png", "cj_meeting.png",
			"cj_waiting.png", "cj_reading.png", "cj_dining.png",
			"cj_music.png", "cj_cool.png", "cj_default.png", "cj_rain.png",
			"cj_tv.png", "cj_birthday.png", "cj_shafa.png" };
	/**
	 * Index into arrayList of the single selected entry, or -1 when nothing is selected. It is
	 * kept in step with the select flags, so at most one flag is true.
	 */
	private int select_value = -1;
	private String iconName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_logo);
		iconName = getIntent().getStringExtra("icon");
		for (int i = 0; i < logoList.length; i++) {
			SceneLogo sceneLogo = new SceneLogo();
			sceneLogo.setDrawable(logoList[i]);
			sceneLogo.setSelect(false);
			sceneLogo.setName(logoName[i]);
			arrayList.add(sceneLogo);
		}
		// Preselects the first entry whose name equals the extra; for example "cj_movie.png" sets
		// index 2. An empty extra, or a name not in the list, leaves select_value at -1.
		if (!iconName.equals("")) {
			for (int i = 0; i < arrayList.size(); i++) {
				if (arrayList.get(i).getName().equals(iconName)) {
					arrayList.get(i).setSelect(true);
					select_value = i;
					break;
				}
			}
		}
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.base_title_text);
		tvTitle.setText("选择图标");
		editBtn = (Button) findViewById(R.id.base_title_btn);
		// The confirm button is only made visible and given this listener when
		// Globals.ISYANSHISTATE is false.
		if (!Globals.ISYANSHISTATE) {
			editBtn.setVisibility(View.VISIBLE);
			editBtn.setOnClickListener(this);
			editBtn.setText(getString(R.string.ok));
		}
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		// Each cell is a square a quarter of the display width; a 1080 px display gives 270 by
		// 270.
		int width = this.getWindowManager().getDefaultDisplay().getWidth() / 4;
		int height = width;
		gridView = (GridView) findViewById(R.id.select_logo_gridview);
		adapter = new SelectLogoAdapter(this, width, height);
		adapter.setList(arrayList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Nothing selected selects the tapped cell. Tapping the selected cell clears it
				// back to -1. Tapping another cell moves the flag from the old entry to the new
				// one.
				if (select_value < 0) {
					select_value = position;
					arrayList.get(select_value).setSelect(true);
				} else {
					if (select_value == position) {
						arrayList.get(select_value).setSelect(false);
						select_value = -1;
					} else {
						arrayList.get(select_value).setSelect(false);
						select_value = position;
						arrayList.get(select_value).setSelect(true);
					}
				}
				// notifyDataSetChanged makes the grid redraw the changed select flags.
				adapter.setList(arrayList);
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;

		case R.id.base_title_btn:
			// Confirming with no selection only shows a toast and keeps the screen open.
			if (select_value < 0) {
				Toast.makeText(SelectLogoActivity.this, "请选择图标",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("icon", arrayList.get(select_value)
						.getDrawable());
				intent.putExtra("iconName", arrayList.get(select_value)
						.getName());
				// The caller reads the drawable resource id under "icon" and the file name under
				// "iconName".
				setResult(21, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

}
