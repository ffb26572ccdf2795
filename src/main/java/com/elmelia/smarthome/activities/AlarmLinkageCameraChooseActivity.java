/*
 * Lets the user pick cameras and writes the chosen UUIDs into the static
 * AlarmLinkageDetailsActivity.alarmLinkage. The "type" extra decides where they go: "record-video"
 * sets the local list and "upload-video" sets the remote list. The "uuidStr" extra lists UUIDs
 * handed to the adapter along with the camera list. That list is Globals.CAMERAOBJECTLIST, or
 * empty when that global is null. The adapter keeps the selection, which is read back when the
 * finish button is pressed.
 */
package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.CameraChooseAdapter;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.widget.ChooseListView;

import java.util.ArrayList;

public class AlarmLinkageCameraChooseActivity extends ExActivity implements View.OnClickListener {

	private CameraChooseAdapter adapter;
	private ChooseListView listView;
	private ArrayList<Camera> arrayList;
	private ArrayList<String> uuidStr = new ArrayList<String>();
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_linkage_setup_choose);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, type stays an empty string and the finish button saves nothing.
			type = bundle.getString("type");
			if (bundle.containsKey("uuidStr")) {
				this.uuidStr = bundle.getStringArrayList("uuidStr");
			}
		}
		// getStringArrayList can return null, so an empty list is substituted before the adapter
		// gets it.
		if (uuidStr == null) {
			uuidStr = new ArrayList<String>();
		}
		initView();
	}

	private void initView() {
		TextView tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		Button addBtn = (Button) findViewById(R.id.base_title_btn);
		tvMaintitle.setText(getString(R.string.choose_camera));
		addBtn.setText(getString(R.string.finish));
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		listView = (ChooseListView) findViewById(R.id.alarm_choose_list);

		if (arrayList == null) {
			arrayList = Globals.CAMERAOBJECTLIST;
		}
		if (arrayList == null) {
			arrayList = new ArrayList<Camera>();
		}
		adapter = new CameraChooseAdapter(AlarmLinkageCameraChooseActivity.this, arrayList, uuidStr);
		listView.setTitle(LayoutInflater.from(AlarmLinkageCameraChooseActivity.this).inflate(R.layout.alarm_linkage_setup_choose_item, listView, false)
				.findViewById(R.id.alarm_choose_item_title));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// Passes the clicked camera's UUID to the adapter's selection handling.
				adapter.notify(arrayList.get(position).getUuid());
				int start = listView.getFirstVisiblePosition();
				int last = listView.getLastVisiblePosition();
				// Redraw only the clicked row if it is on screen
				for (int i = start; i <= last; i++) {
					if (position == i) {
						View v = listView.getChildAt(i - start);
						adapter.getView(i, v, listView);
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.base_title_btn:
			// Any other type closes the screen without changing the linkage.
			if (type.equals("record-video")) {
				AlarmLinkageDetailsActivity.alarmLinkage.setLocal(adapter.getSelectUuids());
			} else if (type.equals("upload-video")) {
				AlarmLinkageDetailsActivity.alarmLinkage.setRemote(adapter.getSelectUuids());
			}
			finish();
			break;
		}
	}
}
