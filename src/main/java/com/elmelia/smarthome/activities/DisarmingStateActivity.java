package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.DisamingStateAdapter;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.util.Globals;

/**
 * Screen for picking the guard mode of the timer held in TimingSetActivity.timing, or of the guard
 * held in DisarmingDetailsActivity.disarming when that screen opens it (extra "disarming").
 */
public class DisarmingStateActivity extends ExActivity implements View.OnClickListener{
	private ListView list;
	private DisamingStateAdapter adapter;
	private Timing timing;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disarming_timing_state);
		// This is the same Timing object that the opening screen holds, so setGuard below changes
		// it directly and nothing needs to be returned.
		timing=getIntent().hasExtra("disarming")?DisarmingDetailsActivity.disarming:TimingSetActivity.timing;
		initView();
	}
	private void initView(){
		TextView tvMaintitle=(TextView)findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.guard));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		list=(ListView)findViewById(R.id.diarming_state_list);
		adapter=new DisamingStateAdapter(DisarmingStateActivity.this,timing);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The row position indexes Globals.state when creating a timer and
				// Globals.guard_state when updating one. The list rows must line up with the array
				// in use.
				if(!TimingSetActivity.update){
				timing.setGuard(getString(Globals.state[position]));

				}else{
				timing.setGuard(getString(Globals.guard_state[position]));
				}
				adapter.notify(timing);
				// One tap picks the mode and closes the screen.
				finish();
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
		}
	}

}
