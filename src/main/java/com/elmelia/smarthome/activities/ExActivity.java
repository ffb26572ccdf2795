/*
 * Base activity for the app's screens. It registers each instance with UiCommon on create and
 * resume, reports its destruction, and sends the back key to UiCommon first. It also keeps
 * Globals.screen_state set to a text for the last screen-on, screen-off or user-present broadcast.
 * The receiver for these broadcasts is registered in onCreate and unregistered in onDestroy, so
 * subclasses must call super in both.
 */
package com.elmelia.smarthome.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

public class ExActivity extends FragmentActivity{

	public Handler iHandler;
	public TextView sName;
	public TextView sTel;
	public ImageView sLogo;
	private String action = null;
	private BroadcastReceiver myBroadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set again in onResume, so UiCommon's current activity follows whichever screen is in
		// front.
		UiCommon.INSTANCE.setCurrActivity(this);
		
		myBroadcastReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				action = intent.getAction();

				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					Globals.screen_state="Intent.ACTION_SCREEN_ON";
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					Globals.screen_state="Intent.ACTION_SCREEN_OFF";
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					Globals.screen_state="Intent.ACTION_USER_PRESENT";
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Each instance registers its own receiver, so several open screens all write the same
		// global.
		registerReceiver(myBroadcastReceiver, filter);
	}
	
	
	@Override
	protected void onResume()
	{
		UiCommon.INSTANCE.setCurrActivity(this);
		UiCommon.INSTANCE.isProcessKilled();
		super.onResume();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UiCommon.INSTANCE.doOnActivityDestroy(this);
		// Paired with the registration in onCreate; the receiver field is set there for every
		// instance.
		unregisterReceiver(myBroadcastReceiver);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.i("test", "ExActivity-->onKeyDown");
			// A true result from processBackKey consumes the key, so the default back handling
			// never runs for it.
			if (UiCommon.INSTANCE.processBackKey())
				return true;
			else
				return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}
}
