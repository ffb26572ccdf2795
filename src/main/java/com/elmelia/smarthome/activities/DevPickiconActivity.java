/*
 * Lets the user pick a device icon from the names in Globals.icoName, with the caller's current
 * icon preselected. Grid taps only move the selection. The title button writes the choice straight
 * into DevManagerSetActivity.zigbee and closes, while the back controls close without writing. No
 * result is returned; the caller redraws from zigbee when it restarts.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.IconGridAdapter;
import com.elmelia.smarthome.util.Globals;

public class DevPickiconActivity extends Activity implements View.OnClickListener {

	private GridView grid;
	private IconGridAdapter adapter;
	private String chooseIcon = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_icon_pick);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("iconbundle");
		// Without the bundle or its key, chooseIcon keeps its initial value, and that is what gets
		// written if nothing is tapped.
		if (bundle != null) {
			if (bundle.containsKey("iconname")) {
				chooseIcon = bundle.getString("iconname");
			}
		}
		initView();
	}

	private void initView() {
		TextView tv_maintitle = (TextView) findViewById(R.id.base_title_text);
		Button finishBtn = (Button) findViewById(R.id.base_title_btn);
		tv_maintitle.setText(R.string.choose_icon);
		finishBtn.setVisibility(View.VISIBLE);
		finishBtn.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		grid = (GridView) findViewById(R.id.dev_icon_grid);
		adapter = new IconGridAdapter(this);
		adapter.setList(Globals.icoName);
		adapter.setSelectItem(chooseIcon);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid position indexes Globals.icoName directly, which holds because the
				// adapter was given that same array.
				chooseIcon = Globals.icoName[position];
				adapter.setSelectItem(chooseIcon);
				adapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			// DevManagerSetActivity.zigbee must already be set by that screen's onCreate, or this
			// call fails.
			DevManagerSetActivity.zigbee.setIcon(chooseIcon);
			finish();
			break;
		}
	}
}
