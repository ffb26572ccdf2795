/*
 * Lets the user choose the days of the week for a timer or guard schedule, kept as a string of day
 * digits. Each row tap adds or removes the digit position+1 in weekDay and refreshes the adapter
 * with the new string. The finish button writes weekDay into the shared Timing:
 * DisarmingDetailsActivity.disarming when the intent has the "disarming" extra, and
 * TimingSetActivity.timing otherwise.
 */
package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.DisamingRepeatAdapter;

public class DisarmingRepeatActivity extends ExActivity implements View.OnClickListener{
	private ListView list;
	private DisamingRepeatAdapter adapter;
	/**
	 * Selected days as concatenated digits, where row 0 maps to "1". It is read from the optional
	 * "weekday" extra and is also passed to the adapter.
	 */
	private String weekDay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disarming_timing_repeat);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null && bundle.containsKey("weekday")){
			weekDay=bundle.getString("weekday");
		}
		initView();
	}
	private void initView(){
		TextView tvMaintitle=(TextView)findViewById(R.id.base_title_text);
		Button add=(Button)findViewById(R.id.base_title_btn);
		add.setText(getString(R.string.finish));
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(this);
		tvMaintitle.setText(getString(R.string.repeat));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		list=(ListView)findViewById(R.id.diarming_repeat_list);
		adapter=new DisamingRepeatAdapter(DisarmingRepeatActivity.this,weekDay);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// Example: weekDay "135" and a tap on row 2 finds "3" and removes it, giving "15".
				// A tap on row 1 then appends "2", giving "152", so digits follow tap order rather
				// than week order.
				String s="";
				s+=weekDay;
				if(s.contains((position+1) + "")){
					weekDay=s.replace((position+1) + "","");
				}else{
					weekDay=s.concat((position+1) + "");
				}
				adapter.notify(weekDay);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.base_title_btn:
			(getIntent().hasExtra("disarming")?DisarmingDetailsActivity.disarming:TimingSetActivity.timing).setWdays(weekDay);
			finish();
			break;
		}
	}

}
