/*
 * Shows the host's user list as one scrolling list: the rows under map key 1, then a blank
 * separator row, then the rows under key 0, each with a swipe delete button. getUserList opens a
 * port forward on Globals.mCurrentDataChannel, starts the shared Globals.mSHHostManagement against
 * the local port, and fetches the raw list into userList[0]. HostValidateUtil then parses that
 * string into the map. onPostExecute flattens key 0 into key 1 in place and keeps the map in
 * hashmap, which the delete handler indexes by row position. The list reloads on creation, after
 * each delete and on each status broadcast.
 */
package com.elmelia.smarthome.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.HostValidateAdapter;
import com.elmelia.smarthome.bean.HostUser;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.HostValidateUtil;
import com.torvato.smarthomesdk.SHHostManagement;

import java.util.ArrayList;
import java.util.HashMap;

public class HostValidateActivtiy extends ExActivity implements View.OnClickListener{
	private SwipeMenuListView listView;
	private HostValidateAdapter adapter;
	/**
	 * Read from preferences under the current username; it is the owner passed to deleteUser.
	 */
	private String identify;
	/**
	 * One-element output array that the SDK's getUserList fills with the raw list string.
	 */
	private String[] userList = new String[1];
	/**
	 * After flattening, the key 1 list lines up with the adapter's rows, which is why the delete
	 * handler looks positions up there.
	 */
	private HashMap<Integer, ArrayList> hashmap;
	private SharedPreferences SP;
	/**
	 * Any "com.elmelia.smarthome.vstatechanged" broadcast reloads the list. It is registered in
	 * onStart and unregistered in onDestroy.
	 */
	private final BroadcastReceiver mValidateStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			new getUserList().execute();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_validate);
		initView();
	}
	
	@Override
	public void onStart(){
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elmelia.smarthome.vstatechanged");
		this.registerReceiver(mValidateStatusReceiver, intentFilter);
	}
	
	private void initView(){
		SP = this.getSharedPreferences("Global", Context.MODE_PRIVATE);
		identify  = SP.getString(Globals.USERNAME,"");
		TextView tvTitle = (TextView) findViewById(R.id.base_title_text);
		tvTitle.setText("\ufffd\u00fb\ufffd\ufffd\u0431\ufffd");
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		listView = (SwipeMenuListView)findViewById(R.id.host_listview);
		adapter = new HostValidateAdapter(this);
		listView.setAdapter(adapter);
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// Converts 90dp to pixels for the screen's density.
				deleteItem.setWidth(dp2px(HostValidateActivtiy.this, 90));
				deleteItem.setTitle("\u027e\ufffd\ufffd");  
				deleteItem.setTitleSize(16);  
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem); 
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				if(index == 0){
					// Key 1 holds every row (requests, the separator, validated users).
					HostValidateUtil.getInstance().deleteUser(identify, ((HostUser) hashmap.get(1).get(position)).getUsername());
					new getUserList().execute();
				}
				return false;
			}
		});
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			
			@Override
			public void onSwipeStart(int position) {
			}
			
			@Override
			public void onSwipeEnd(int position) {
			}
		});
		new getUserList().execute();
	}

	private int dp2px(Context context, int dp) {
		// The cast truncates: 90dp at a density of 1.5 gives 135 px.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	private class getUserList extends AsyncTask<Void, Void, HashMap<Integer, ArrayList>>{

		@Override
		protected HashMap<Integer, ArrayList> doInBackground(Void... params) {
			HashMap<Integer, ArrayList> map = null;
			try {
				// Globals.LOCALHOSTPORT is passed as an array, and its first element is then used
				// as the local port to connect to.
				Globals.mCurrentDataChannel.startPortForward("127.0.0.1",12345,Globals.LOCALHOSTPORT);
				// Created lazily once and shared through Globals, so later reloads reuse it.
				if (Globals.mSHHostManagement == null) {
					Globals.mSHHostManagement = new SHHostManagement(
							HostValidateActivtiy.this);
				}
				int hostStatus = Globals.mSHHostManagement.start("127.0.0.1", Globals.LOCALHOSTPORT[0]);
				// Any nonzero status leaves map null, which makes onPostExecute show a toast and
				// finish.
				if (hostStatus == 0){
					Globals.mSHHostManagement.getUserList(Globals.USERNAME+"@99guard.com", userList);
					// An empty or whitespace-only list also leaves map null, with the same toast
					// and finish.
					if(!userList[0].trim().equals("")){
						map = HostValidateUtil.getInstance().getUserList(userList[0]);
					}
				}
			} catch (Exception e) {
				Log.i("getUserList", e.toString());
			}
			return map;
		}
		
		@Override
		protected void onPostExecute(HashMap<Integer, ArrayList> result) {
			super.onPostExecute(result);
			// Null covers every failure in doInBackground, since exceptions are only logged there.
			if(result == null){
				Toast.makeText(HostValidateActivtiy.this, "\u00fb\ufffd\ufffd\u0228\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				finish();
			}else if(result .size() >  0){
				hashmap = result;
				int requesCount = result.get(1).size();
				int validteCount = result.get(0).size();
				// The count includes the separator row. With 2 key 1 rows and 3 key 0 rows, rows 0
				// and 1 come from key 1, row 2 is a blank HostUser, rows 3 to 5 come from key 0,
				// and the count is 3.
				listView.setDisCount(requesCount + 1);
				if(validteCount != 0){
					// The separator is added only when key 0 has rows, so a list with no key 0
					// rows has no blank row.
					result.get(1).add(new HostUser());
					result.get(1).addAll(result.get(0));
				}
				adapter.notifyData(result.get(1),requesCount); 
			}
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		this.unregisterReceiver(mValidateStatusReceiver);
	}
}
