/*
 * Lists devices that can be added as actuators to the alarm linkage being edited. Tapping one
 * opens screen 44 with the chosen ConfigObj. The list starts from Globals.OBJECTARRAYLIST and
 * leaves out clusters "1282" and "1280". It also drops any object already in
 * AlarmLinkageDetailsActivity.alarmLinkage and is then sorted by region. Both of these shared
 * values are read when the activity is created.
 */
package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.ObjChooseAdapter;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.ChooseListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlarmLinkageChooseActivity extends ExActivity implements View.OnClickListener {

	private ObjChooseAdapter adapter;
	private ChooseListView listView;
	private ArrayList<ConfigObj> arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_linkage_setup_actuator);
		initView();
	}
	private void initView() {
		TextView tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(R.string.ZNJJ_KEYSET_CONTROLLER);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		listView = (ChooseListView) findViewById(R.id.alarm_actuator_list);

		if (arrayList == null) {
			arrayList = new ArrayList<ConfigObj>();
		}
		adapter = new ObjChooseAdapter(AlarmLinkageChooseActivity.this, arrayList);
		listView.setTitle(LayoutInflater.from(AlarmLinkageChooseActivity.this).inflate(R.layout.alarm_linkage_setup_actuator_item, listView, false)
				.findViewById(R.id.alarm_actuator_item_title));
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				ConfigObj config = arrayList.get(position);
				Bundle b = new Bundle();
				b.putSerializable("config", config);
				UiCommon.INSTANCE.showActivity(44, b);

			}

		});
		// The list is filled after the adapter is created, and it is the same list object the
		// adapter was given.
		removeData();
	}

	private void removeData() {
		for (ConfigObj obj2 : Globals.OBJECTARRAYLIST) {
			// An object is kept only when its cluster is neither "1282" nor "1280".
			if (!obj2.getCluster().equals("1282") && !obj2.getCluster().equals("1280")) {
				arrayList.add(obj2);
			}
		}

		// Drop objects that are already part of the linkage
		if (AlarmLinkageDetailsActivity.alarmLinkage.getObjs() != null && AlarmLinkageDetailsActivity.alarmLinkage.getObjs().size() > 0) {
			for (int i = 0; i < AlarmLinkageDetailsActivity.alarmLinkage.getObjs().size(); i++) {
				ConfigObj obj = AlarmLinkageDetailsActivity.alarmLinkage.getObjs().get(i);
				for (int j = 0; j < arrayList.size(); j++) {
					ConfigObj obj2 = arrayList.get(j);
					// Ids are compared with equals, and the break removes at most one entry for
					// each object already linked.
					if (obj.getId().equals(obj2.getId())) {
						arrayList.remove(j);
						break;
					}
				}
			}
		}
		// Sorting happens last, so the list is shown ordered by region.
		Collections.sort(arrayList, new SortByRegion());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		}
	}

	/**
	 * Raw comparator that orders objects by the natural order of their region values.
	 */
	class SortByRegion implements Comparator {
		public int compare(Object o1, Object o2) {
			ConfigObj z1 = (ConfigObj) o1;
			ConfigObj z2 = (ConfigObj) o2;
			return z1.getRegion().compareTo(z2.getRegion());
		}
	}
}
