/*
 * Shows and edits the settings of one Zigbee device held in the static field zigbee, which other
 * screens also write into. onCreate takes the device from the extras and setValue draws it. The
 * name, region, icon, travel time, zone and open-state rows open child screens, whose results are
 * written into zigbee and redrawn on return. The title button checks name and region, then
 * saveTask turns a copy into JSON and sends it through the shared channel and composer in Globals.
 * For devices shown with the state checkbox, turnTask switches the device and keeps confirmedOn in
 * step.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.JsonManager;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class DevManagerSetActivity extends ExActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ImageView icon;
	private CheckBox stateCheck, enableCheck;
	/**
	 * Static so that DevPickiconActivity can set the icon directly; it stays null until onCreate
	 * finds a "zigbee" extra, and initView and setValue read it without a null check.
	 */
	public static Zigbee zigbee = null;
	private TextView region, nameEdit, anti, always,time;
	private Button btnFinish;
	private String chooseIcon = "";
	private LinearLayout antiLayout,openLayout;
	private RelativeLayout stateLayout;
	private LinearLayout timeLayout;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Index into Globals.antiKey and Globals.antiVal for the current zone type, or -1 while none
	 * has matched or been picked.
	 */
	private int antiPos = -1;
	/**
	 * Normal-open value taken from zigbee; it is sent to DevSetOpenActivity and replaced by that
	 * screen's result.
	 */
	private int state = 0;
	/**
	 * confirmedOn holds the last on/off state the device confirmed. The state checkbox is reset to
	 * it, and a toggle sends a command only when it differs.
	 */
	private boolean confirmedOn = false, isEnabled = true;
	/**
	 * Set from the extras; when true, a successful save also replaces the matching entry in
	 * Globals.ZIGBEEOBJECTLIST.
	 */
	private boolean isFromKeySet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_manager_set);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			if (b.containsKey("zigbee")) {
				zigbee = (Zigbee) b.getSerializable("zigbee");
				// isFromKeySet is only read when a zigbee extra is also present.
				if (b.containsKey("isFromKeySet")) {
					isFromKeySet = b.getBoolean("isFromKeySet");
				}
			}
		}
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The icon picker writes into zigbee and returns no result, so the screen is redrawn from
		// zigbee on restart.
		setValue();
	}

	private void initView() {

		((TextView) findViewById(R.id.base_title_text))
				.setText(R.string.dev_set);

		stateLayout = (RelativeLayout) findViewById(R.id.dev_set_state_layout);
		antiLayout = (LinearLayout) findViewById(R.id.dev_set_anti_layout);
		openLayout = (LinearLayout) findViewById(R.id.dev_set_always_layout);
		timeLayout = (LinearLayout) findViewById(R.id.dev_set_time_layout);

		stateCheck = (CheckBox) findViewById(R.id.dev_set_state);
		enableCheck = (CheckBox) findViewById(R.id.dev_set_enable2);

		region = (TextView) findViewById(R.id.dev_set_region);
		nameEdit = (TextView) findViewById(R.id.dev_set_name);
		icon = (ImageView) findViewById(R.id.dev_set_img);
		anti = (TextView) findViewById(R.id.dev_set_anti);
		always = (TextView) findViewById(R.id.dev_set_always);
		time = (TextView) findViewById(R.id.dev_set_time);

		btnFinish = (Button) findViewById(R.id.base_title_btn);
		btnFinish.setVisibility(View.VISIBLE);
		btnFinish.setText(R.string.ok);

		// Any valid string other than "true" leaves the box unchecked, and isEnabled starts equal
		// to the box because the change listener flips it rather than reading isChecked.
		enableCheck.setChecked(zigbee.getValid().equals("true") ? true : false);
		isEnabled = enableCheck.isChecked();
		// 常闭 0 常开 1
		state = zigbee.getNormalOpen();

		// Attached after setChecked, so the initial value does not flip isEnabled.
		enableCheck.setOnCheckedChangeListener(this);

		btnFinish.setOnClickListener(this);

		findViewById(R.id.dev_set_name_layout).setOnClickListener(this);
		findViewById(R.id.dev_set_region_layout).setOnClickListener(this);
		findViewById(R.id.dev_set_img_layout).setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		antiLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);

		setValue();
	}

	private void setValue() {

		// Devices in cluster 1280 show the zone row in place of the on/off row, and every other
		// cluster gets the state checkbox.
		if (zigbee.getCluster() == 1280) {
			antiLayout.setVisibility(View.VISIBLE);
			stateLayout.setVisibility(View.GONE);

			// Linear search for the zone type in Globals.antiKey: if it equals antiKey[2], antiPos
			// becomes 2 and antiVal[2] is shown. With no match antiPos keeps the value it already
			// had.
			for (int i = 0; i < Globals.antiKey.length; i++) {
				if (Globals.antiKey[i].equals(zigbee.getZonetype())) {
					antiPos = i;
					break;
				}
			}
			if (antiPos == -1) {
				anti.setText("");
			} else {
				anti.setText(Globals.antiVal[antiPos]);
			}

			// Only subtype 32769 shows the open-state row; a state other than 0 or 1 leaves its
			// text unchanged.
			if(zigbee.getSubtype() == 32769){
        		openLayout.setVisibility(View.VISIBLE);
        		if(state == 0){
        			always.setText(getString(R.string.close_always));
        		}else if(state == 1){
        			always.setText(getString(R.string.open_always));
        		}
        	}
			
		} else {
			antiLayout.setVisibility(View.GONE);
			stateCheck.setChecked(confirmedOn);
			// The listener is attached after setChecked, so restoring confirmedOn does not start a
			// turn task.
			stateCheck.setOnCheckedChangeListener(this);
		}
        // Cluster 8 shows the travel time; this method never hides the row again.
        if(zigbee.getCluster() == 8){
        	timeLayout.setVisibility(View.VISIBLE);
        	time.setText(""+zigbee.getTravelTime());
        }
		// The unclassified region is shown as empty, so the save check in onClick rejects it until
		// a region is chosen.
		if (zigbee.getRegion().equals(getString(R.string.unclassified))) {
			region.setText("");
		} else {
			region.setText(zigbee.getRegion());
		}
		nameEdit.setText(zigbee.getName());

		chooseIcon = zigbee.getIcon();
		int id = UiCommon.INSTANCE.getBigIconResourceId(chooseIcon, "_", "icon");
		// -1 means no large icon resource was found for the name, so a fixed drawable is shown.
		if (id == -1) {
			icon.setImageResource(R.drawable.onofflight_icon);
		} else {
			icon.setImageResource(id);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			// Both name and region must be non-blank after trimming; otherwise only a tip is shown
			// and nothing is sent.
			if (nameEdit.getText().toString().trim().equals("")
					|| region.getText().toString().trim().equals("")) {
				UiCommon.INSTANCE.showTip(getString(R.string.null_error));
			} else {
				new saveTask(this, R.string.loading, R.string.load_fail)
						.execute();
			}
			break;
		case R.id.dev_set_name_layout:
			intent = new Intent(this, ModifyActivity.class);
			intent.putExtra("title", getString(R.string.dev_name));
			intent.putExtra("value", nameEdit.getText().toString());
			intent.putExtra("requestCode", 3);
			startActivityForResult(intent, 3);
			break;
		case R.id.dev_set_region_layout:
			bundle = new Bundle();
			bundle.putString("region", zigbee.getRegion());
			bundle.putInt("value", 22);
			UiCommon.INSTANCE.showActivity(18, bundle);
			break;
		case R.id.dev_set_img_layout:
			intent = new Intent(this, DevPickiconActivity.class);
			bundle = new Bundle();
			bundle.putString("iconname", zigbee.getIcon());
			intent.putExtra("iconbundle", bundle);
			this.startActivity(intent);
			break;
		case R.id.dev_set_anti_layout:
			Bundle b = new Bundle();
			// Passes the zone value rather than the index so the list can mark the current entry;
			// the pick comes back under request code 7604 with the index as antiPos.
			if (antiPos == -1) {
				b.putInt("antiVal", -1);
			} else {
				b.putInt("antiVal", Globals.antiVal[antiPos]);
			}
			UiCommon.INSTANCE.showActivityForResult(32, b,7604);
			break;
		case R.id.dev_set_always_layout:
			intent = new Intent(this, DevSetOpenActivity.class);
			intent.putExtra("state", state);
			startActivityForResult(intent, 4);
			break;
		case R.id.dev_set_time_layout:
			intent = new Intent(this, ModifyActivity.class);
			intent.putExtra("title", getString(R.string.travel_time));
			intent.putExtra("value", time.getText().toString());
			intent.putExtra("requestCode", 5);
			startActivityForResult(intent, 5);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new Zigbee from the device and the current screen fields, sends it, and on success
	 * copies the edited fields back into zigbee. doInBackground returns -1 for a JSON error, a
	 * missing channel or a failed composer start, and -2 when connectChannel fails. Otherwise it
	 * returns whatever setObjectInfo gave.
	 */
	private class saveTask extends LoadingDialog<Void, Integer> {

		Zigbee obj = new Zigbee();

		public saveTask(Activity activity, int loadingmsg, int errormsg) {
			super(activity, loadingmsg, errormsg);
		}

		@Override
		public Integer doInBackground(Void... params) {
			int res = -1;
			obj.setId(zigbee.getId());
			obj.setLogicaltype(zigbee.getLogicaltype());
			obj.setNwkaddr(zigbee.getNwkaddr());
			obj.setEndpoint(zigbee.getEndpoint());
			obj.setCluster(zigbee.getCluster());
			obj.setType(zigbee.getType());
			obj.setSubtype(zigbee.getSubtype());
			// Stored as the string "true" or "false", the same form initView compares against.
			obj.setValid("" + enableCheck.isChecked());
			obj.setRegion(region.getText().toString());
			obj.setName(nameEdit.getText().toString());
			obj.setIcon(zigbee.getIcon());
			obj.setTravelTime(zigbee.getTravelTime());

			// Zone type and normal-open are copied only for cluster 1280; other devices leave
			// these fields of obj as a new Zigbee has them.
			if (zigbee.getCluster() == 1280) {
				obj.setZonetype(zigbee.getZonetype());
				obj.setNormalOpen(zigbee.getNormalOpen());
			}

			String info = "";
			try {
				info = JsonManager.writeEntity2Json(obj);
			} catch (JsonGenerationException e1) {
				e1.printStackTrace();
				return -1;
			} catch (JsonMappingException e1) {
				e1.printStackTrace();
				return -1;
			} catch (IOException e1) {
				e1.printStackTrace();
				return -1;
			}

			if (!UiCommon.INSTANCE.connectChannel()) {
				return -2;
			} else {
				if (Globals.mCurrentDataChannel == null) {
					return -1;
				} else {
					// The channel is forwarded before the composer starts on LOCALZIGBEEPORT[0];
					// if start does not return 0, res stays -1.
					Globals.mCurrentDataChannel.startPortForward("127.0.0.1",
							12343, Globals.LOCALZIGBEEPORT);
					// 首先，连接到资源复合对象
					if (0 == Globals.mSHZigbeeComposer.start("127.0.0.1",
							Globals.LOCALZIGBEEPORT[0])) {
						// 连接成功，则提交对象信息
						res = Globals.mSHZigbeeComposer.setObjectInfo(
								zigbee.getId(), info);
					}
					return res;
				}
			}
		}
		
		@Override
		public void doStuffWithResult(Integer result) {
			// For clusters other than 1280 the zone type and normal-open copied back are the unset
			// values of obj.
			if (result == 0) {
				zigbee.setValid(obj.getValid());
				zigbee.setRegion(obj.getRegion());
				zigbee.setName(obj.getName());
				zigbee.setIcon(obj.getIcon());
				zigbee.setZonetype(obj.getZonetype());
				zigbee.setNormalOpen(obj.getNormalOpen());
				// Replaces the first non-null list entry with the same id by the zigbee object
				// itself.
				if(isFromKeySet){
					int len = Globals.ZIGBEEOBJECTLIST.size();
					for (int i = 0; i < len; i++) {
						if (Globals.ZIGBEEOBJECTLIST.get(i) == null) {
							continue;
						}
						if (zigbee.getId().equals(
								Globals.ZIGBEEOBJECTLIST.get(i).getId())) {
							Globals.ZIGBEEOBJECTLIST.set(i, zigbee);
							break;
						}
					}
				}
			} else if (result == -1) {
				UiCommon.INSTANCE.showTip(getString(R.string.set_fail));
			} else {
				UiCommon.INSTANCE
						.showTip(getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			}
			// Runs for every result, so a failed save also closes the screen after its tip.
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every case writes into zigbee at once and does not wait for save; the screen is then
		// redrawn from zigbee (the result comes after onRestart).
		if (data != null) {
			switch (requestCode) {
			case 3:
				zigbee.setName(data.getStringExtra("value"));
				break;
			case 4:
				state = data.getIntExtra("value", 0);
				zigbee.setNormalOpen(state);
				break;
			case 5:
				// A value that is not an integer makes parseInt throw NumberFormatException here.
				zigbee.setTravelTime(Integer.parseInt(data.getStringExtra("value")));
				break;
			case 7604:
				antiPos = data.getIntExtra("antiPos",-1);
				if(antiPos == -1){
					anti.setText("");
				}else{
					anti.setText(Globals.antiVal[antiPos]);
					// Without a returned position the zone type stays as it was.
					zigbee.setZonetype(Globals.antiKey[antiPos]);
				}
				break;
			default:
				break;
			}
			// Only runs when the child returned data; closing a child with back gives null data
			// and leaves the screen as it was.
			setValue();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.dev_set_state:
			// A task starts only when the box differs from confirmedOn. This skips the restore in
			// setValue and the rollback after a failed turn.
			if (confirmedOn != isChecked) {
				new turnTask(this, R.string.loading, R.string.load_fail)
						.execute(isChecked);
			}
			break;
		case R.id.dev_set_enable2:
			// Flips rather than reads isChecked, which relies on isEnabled starting equal to the
			// box.
			isEnabled = !isEnabled;
			zigbee.setValid("" + isEnabled);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends on or off for the state checkbox: cluster 1282 goes through setWarning and every other
	 * cluster through turnOn. Any nonzero reply becomes -1, and -2 means connectChannel failed.
	 */
	private class turnTask extends LoadingDialog<Boolean, Integer> {

		boolean checked = false;
		public turnTask(Activity activity, int loadingmsg, int errormsg) {
			super(activity, loadingmsg, errormsg);
		}

		@Override
		public Integer doInBackground(Boolean... params) {
			checked = params[0];

			if (!UiCommon.INSTANCE.connectChannel()) {
				return -2;
			} else {
				int res = -1;
				if(zigbee.getCluster() == 1282){
					res = Globals.mSHZigbeeComposer.setWarning(zigbee.getId(), checked);
				}else{
					res = Globals.mSHZigbeeComposer.turnOn(zigbee.getId(),checked);
				}

				return res == 0 ? 0 : -1;
			}
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (result == 0) {
				confirmedOn = checked;
				stateCheck.setChecked(checked);
			} else if (result == -1) { // 失败
				// On failure the checkbox is set back, which fires onCheckedChanged again.
				// confirmedOn now matches, so no second task starts.
				stateCheck.setChecked(!checked);
				UiCommon.INSTANCE
						.showTip(getString(R.string.set_turn_fail));
			} else {
				// On -2 only a tip is shown; the box keeps the user's toggle while confirmedOn
				// keeps the old state.
				UiCommon.INSTANCE
						.showTip(getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			}
		}

	}

}
