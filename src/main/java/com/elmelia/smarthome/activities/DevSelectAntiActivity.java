/*
 * Lists each entry of Globals.antiVal as a row and returns the index of the tapped row. The
 * caller's current value arrives as antiVal and marks the matching rows; the default -1 is used
 * when the extra is absent. A tap sets result code 7604 with the index under "antiPos" and
 * finishes. Back finishes without data, which the manager screen ignores.
 */
package com.elmelia.smarthome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.Globals;

public class DevSelectAntiActivity extends ExActivity implements
		View.OnClickListener {

	private LinearLayout llList;
	int antiVal = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_select_area);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
		    if(b.containsKey("antiVal")){
		    	antiVal = b.getInt("antiVal");
		    }
		}
		initView();
	}

	private void initView() {

		llList = (LinearLayout) findViewById(R.id.llList);
		llList.removeAllViews();

		((TextView) findViewById(R.id.base_title_text)).setText(R.string.select_anti);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		showList();
	}

	private void showList() {
		LayoutInflater inflater = LayoutInflater.from(this);
		int len = Globals.antiVal.length;

			for (int i = 0; i < len; i++) {

				View v = inflater.inflate(R.layout.dev_select_area_raw, null);
				// The row's index is kept as its tag, so the shared click listener can return it.
				v.setTag(i);

				ImageView ivTab = (ImageView) v.findViewById(R.id.ivTab);
				ivTab.setVisibility(View.VISIBLE);

				TextView tvName = (TextView) v.findViewById(R.id.tvName);
				tvName.setText(Globals.antiVal[i]);
				ImageView ivSelected = (ImageView) v
						.findViewById(R.id.ivSelected);
				
				// Values are compared, not indices, so every row whose entry equals antiVal is
				// marked.
				if(antiVal == Globals.antiVal[i]){
            		ivSelected.setVisibility(View.VISIBLE);
            	}else{
            		ivSelected.setVisibility(View.GONE);
            	}
				
				View ivLineM = v.findViewById(R.id.ivLineM);
				// The last row hides its divider line.
				if (i == len - 1) {
					ivLineM.setVisibility(View.GONE);
				}

				v.setOnClickListener(itemClick());
				llList.addView(v);
			}
		
	}

	public View.OnClickListener itemClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag was set to the loop index in showList, so it unboxes to the position in
				// Globals.antiVal.
				int pos = (Integer)v.getTag();
		        Intent intent = new Intent();
		        intent.putExtra("antiPos", pos);
    		    setResult(7604, intent);
    		    finish();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		}
	}
}
