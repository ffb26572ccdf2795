/*
 * Shows the About screen: fills in the title and a version line, then sends the back controls and
 * the privacy entry through the single onClick switch.
 */
package com.elmelia.smarthome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.Globals;

/**
 * 关于：应用名称、版本号和隐私政策入口。
 */
public class AboutActivity extends ExActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView title = (TextView) findViewById(R.id.base_title_text);
		title.setText(getString(R.string.about));
		// Uses the version cached in Globals first. Only when it is null or empty is the installed
		// package queried, and any lookup failure leaves an empty string so the formatted line
		// still renders.
		String versionName = Globals.versionName;
		if (versionName == null || versionName.length() == 0) {
			try {
				versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				versionName = "";
			}
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, versionName));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		findViewById(R.id.about_privacy).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		// The back arrow and its enclosing layout share one case, so tapping either one closes the
		// screen.
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.about_privacy:
			startActivity(new Intent(this, YinsiActivity.class));
			break;
		default:
			break;
		}
	}
}
