/*
 * A picker screen that lists either camera types or communication protocols, chosen by the "index"
 * extra (5 for types, 6 for protocols), and shows a check icon beside the entry equal to the
 * "value" extra. Tapping an entry writes it straight into a static camera object held by the add
 * screen (activity extra 37) or the edit screen (34), then closes. No result intent is set, so the
 * choice travels only through that static field. Picking a protocol also sets that camera's port
 * when the protocol has a known default.
 */
package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelia.smarthome.R;

import java.util.ArrayList;

public class ShiPinJKListActivity extends ExActivity implements View.OnClickListener {

	private String[] type = {"DVR", "IPC"};
	private String[] pro = {"DAHUA", "HAIKANG", "XINHAI", "EN"};
	private BaseAdapter adapter;
	private ListView listview;
	private ArrayList<String> arrayList = null;
	private int index = -1; // 5: camera type list, 6: protocol list
	private String current_choice;
	private int activity = -1;

	/**
	 * modifying views
	 */
	private TextView tvMaintitle = null;
	private ImageView btn_back = null;

	/** 
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipinjk_edit_list);

		// The index, value and activity extras are read without defaults; an index other than 5 or
		// 6 leaves the list empty and the title unset.
		Bundle bundle = getIntent().getExtras();
		index = bundle.getInt("index");
		current_choice = bundle.getString("value");
		activity = bundle.getInt("activity");

		arrayList = new ArrayList<String>();

		// The arrays are copied into one list that both the adapter and the tap handler index by
		// row position, so row N always maps to entry N.
		if(index == 5){
			for(int i=0; i<type.length; i++){
				arrayList.add(type[i]);
			}
		}else if(index == 6){
			for(int i=0; i<pro.length; i++){
				arrayList.add(pro[i]);
			}
		}
		initView();
	}

	private void initView(){
		// setting the Main Title
		tvMaintitle = (TextView) findViewById(R.id.base_title_text);

		if(index == 5){
			tvMaintitle.setText(getString(R.string.camera_type));
		}else if(index == 6){
			tvMaintitle.setText(getString(R.string.communication_protocol));
		}

		btn_back = (ImageView) findViewById(R.id.base_img_back);
		findViewById(R.id.base_img_back).setOnClickListener(this);

		listview = (ListView) findViewById(R.id.shipinjk_edit_listview);
		adapter = new InfoAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 37: opened from the add screen, 34: opened from the edit screen
				if(activity == 37){
					if(index == 5){
						// The selection goes directly into the add screen's static camera rather
						// than back through setResult.
						ShiPinJKAddActivity.camera.setType(arrayList.get(position));
					}else if(index == 6){
						ShiPinJKAddActivity.camera.setProtocol(arrayList.get(position));
						// Default ports per protocol: DAHUA gives 37777, HAIKANG gives 8000,
						// XINHAI gives 8181. "EN" matches none of these, so the camera keeps
						// whatever port it had.
						if(arrayList.get(position).equals("DAHUA")){
							ShiPinJKAddActivity.camera.setPort("37777");
						}else if(arrayList.get(position).equals("HAIKANG")){
							ShiPinJKAddActivity.camera.setPort("8000");
						}else if(arrayList.get(position).equals("XINHAI")){
							ShiPinJKAddActivity.camera.setPort("8181");
						}
					}
				}else if(activity == 34){
					if(index == 5){
						ShiPinJKEditActivity.cameraEdit.setType(arrayList.get(position));
					}else if(index == 6){
						ShiPinJKEditActivity.cameraEdit.setProtocol(arrayList.get(position));
						if(arrayList.get(position).equals("DAHUA")){
							ShiPinJKEditActivity.cameraEdit.setPort("37777");
						}else if(arrayList.get(position).equals("HAIKANG")){
							ShiPinJKEditActivity.cameraEdit.setPort("8000");
						}else if(arrayList.get(position).equals("XINHAI")){
							ShiPinJKEditActivity.cameraEdit.setPort("8181");
						}
					}
				}

				// The screen closes after any tap, even when activity is neither 37 nor 34, in
				// which case nothing is written.
				finish();
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
			finish();
			break;
		}

	}

	/**
	 * Caches a row's label and check icon so that a recycled row skips the findViewById lookups.
	 */
	private final class ViewHolder {
		public TextView tv;
		public ImageView iv;
	}

	class InfoAdapter extends BaseAdapter{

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
			ViewHolder viewHolder;
			// Rows are inflated only when the list has no recycled view to offer; otherwise the
			// holder stored in the tag is reused.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ShiPinJKListActivity.this).inflate(R.layout.shipinjk_edit_list_item, null);
				viewHolder.tv=(TextView) convertView.findViewById(R.id.shipinjk_edit_list_item_tv);
				viewHolder.iv= (ImageView) convertView.findViewById(R.id.shipinjk_edit_list_item_iv);
				convertView.setTag(viewHolder);
			}
			else{
				viewHolder=(ViewHolder) convertView.getTag();
			}

			viewHolder.tv.setText(arrayList.get(position));

			/* When the choice is equal to the selected one,
			   show green check  */
			if(current_choice != null){
				// Both branches set the visibility explicitly because a recycled row still carries
				// the previous row's icon state. INVISIBLE keeps the icon's space, so labels stay
				// aligned.
				if(current_choice.equals(arrayList.get(position))){
					viewHolder.iv.setVisibility(View.VISIBLE);
				}else{
					viewHolder.iv.setVisibility(View.INVISIBLE);
				}
			}else{
				viewHolder.iv.setVisibility(View.INVISIBLE);
			}

			return convertView;

		}

	}

}
