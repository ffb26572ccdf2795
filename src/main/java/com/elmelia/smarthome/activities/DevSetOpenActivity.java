/*
 * Offers two choices for the normal-open state and returns the chosen one to the caller under
 * "value" with result code 4. The first row gives 1 and the second gives 0. The incoming state
 * marks the matching row; any other value leaves both marks as the layout defines them. Back goes
 * through onBackPressed with no result intent, so the caller's data check skips it.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;

public class DevSetOpenActivity extends Activity implements View.OnClickListener{

	private RelativeLayout layout1, layout2;
	private ImageView img1, img2;
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_set_open);
		state = getIntent().getIntExtra("state", 0) ;
		initView();
	}

	private void initView() {

		TextView tv_maintitle = (TextView) findViewById(R.id.base_title_text);

		tv_maintitle.setText(getString(R.string.always_open));

		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		layout1 = (RelativeLayout) findViewById(R.id.dev_set_open_1);
		layout2 = (RelativeLayout) findViewById(R.id.dev_set_open_2);

		img1 = (ImageView) findViewById(R.id.dev_set_open_img1);
		img2 = (ImageView) findViewById(R.id.dev_set_open_img2);

		// Row one's mark stands for 1 and row two's for 0, the same mapping the click handlers
		// return.
		if(state == 1){
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.GONE);
		}else if(state == 0){
			img2.setVisibility(View.VISIBLE);
			img1.setVisibility(View.GONE);
		}
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			onBackPressed();
			break;
		case R.id.dev_set_open_1:
			// The mark is updated before the result is set, although finish closes the screen
			// right after.
			state  = 1;
			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.GONE);
			Intent intent1 = new Intent();
			intent1.putExtra("value", state);
			setResult(4, intent1);
			finish();
			break;
		case R.id.dev_set_open_2:
			state  = 0;
			img2.setVisibility(View.VISIBLE);
			img1.setVisibility(View.GONE);
			Intent intent2 = new Intent();
			intent2.putExtra("value", state);
			setResult(4, intent2);
			finish();
			break;
		default:
			break;
		}

	}
}
