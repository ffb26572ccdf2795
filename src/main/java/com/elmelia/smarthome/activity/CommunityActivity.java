/*
 * Displays the show_message layout and adds no behaviour of its own beyond ExActivity.
 */
package com.elmelia.smarthome.activity;

import android.os.Bundle;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ExActivity;

public class CommunityActivity extends ExActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_message);
	}
	
}
