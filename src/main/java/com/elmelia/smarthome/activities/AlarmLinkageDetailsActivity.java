/*
 * Edits one alarm linkage held in the static alarmLinkage field, which the chooser screens started
 * from here also change, and saves it to the host controller. onCreate takes the linkage from the
 * "link" extra when one is present, otherwise keeps the static one, and quits if neither exists.
 * onResume redraws the device rows and camera counts, so edits made on those screens show up.
 * Saving runs in saveTask off the UI thread: it turns the camera lists into actions, serializes
 * the linkage and passes it to the current home controller, closing the screen only on a zero
 * result.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.AlarmLinkageDetailsAdapter;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.torvato.smarthomesdk.SHHCDefine;

import java.util.ArrayList;

/**
 * 报警联动详情：编辑一个防区的联动 (启用、本地录像/远程上传的摄像头、联动设备的动作)，保存到主机。
 * 正在编辑的联动放在静态的 alarmLinkage 里，选设备、选动作、选摄像头的页面直接修改它；
 * 选完动作的页面用 FLAG_ACTIVITY_CLEAR_TOP 回到本页，此时 Intent 不带 "link"，沿用原来的 alarmLinkage。
 */
public class AlarmLinkageDetailsActivity extends ExActivity implements View.OnClickListener {

	/**
	 * Static, so it outlives this activity; whatever it holds when the screen opens without a
	 * "link" extra is what gets edited.
	 */
	public static AlarmLinkage alarmLinkage;

	private AlarmLinkageDetailsAdapter adapter;
	private TextView localNum, remoteNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("link")) {
			alarmLinkage = (AlarmLinkage) bundle.getSerializable("link");
		}
		// With no extra and nothing left from before, there is nothing to edit, so the screen
		// closes before any layout is set.
		if (alarmLinkage == null) {
			finish();
			return;
		}
		// Null camera lists are replaced with empty ones because refresh, chooseCamera and
		// saveTask all size, copy or iterate them without null checks.
		if (alarmLinkage.getLocal() == null) {
			alarmLinkage.setLocal(new ArrayList<String>());
		}
		if (alarmLinkage.getRemote() == null) {
			alarmLinkage.setRemote(new ArrayList<String>());
		}
		setContentView(R.layout.alarm_linkage_details);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.base_title_text)).setText(getZoneName());
		Button saveBtn = (Button) findViewById(R.id.base_title_btn);
		saveBtn.setText(getString(R.string.save));
		saveBtn.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		findViewById(R.id.alarm_details_local).setOnClickListener(this);
		findViewById(R.id.alarm_details_remote).setOnClickListener(this);
		findViewById(R.id.alarm_details_add).setOnClickListener(this);
		localNum = (TextView) findViewById(R.id.alarm_details_local_num);
		remoteNum = (TextView) findViewById(R.id.alarm_details_remote_num);

		CheckBox active = (CheckBox) findViewById(R.id.alarm_details_active);
		// Only the exact string "yes" counts as enabled, so null or any other value starts
		// unchecked; toggling writes back "yes" or "no".
		active.setChecked("yes".equals(alarmLinkage.getActive()));
		active.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				alarmLinkage.setActive(isChecked ? "yes" : "no");
			}
		});

		ListView listView = (ListView) findViewById(R.id.alarm_details_list);
		adapter = new AlarmLinkageDetailsAdapter(this, alarmLinkage.getObjs());
		listView.setAdapter(adapter);
		// 点击修改该设备的动作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// The device and its row index go to screen 44 through UiCommon. Nothing is read
				// back here, because onResume redraws from alarmLinkage.
				b.putSerializable("config", alarmLinkage.getObjs().get(position));
				b.putInt("item_position", position);
				UiCommon.INSTANCE.showActivity(44, b);
			}
		});
		// 长按从联动中移除该设备
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(AlarmLinkageDetailsActivity.this)
						.setTitle(alarmLinkage.getObjs().get(position).getName())
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removal only changes the linkage in memory; nothing reaches the
								// host until Save succeeds.
								alarmLinkage.getObjs().remove(position);
								refresh();
							}
						}).setNegativeButton(R.string.cancel, null).show();
				// Returning true consumes the long press, so the ordinary item click does not also
				// fire.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	private void refresh() {
		adapter.notify(alarmLinkage.getObjs());
		localNum.setText(getString(R.string.alarm_details_camera_num, alarmLinkage.getLocal().size()));
		remoteNum.setText(getString(R.string.alarm_details_camera_num, alarmLinkage.getRemote().size()));
	}

	/** 联动的名称，没有时用防区设备的名称 */
	private String getZoneName() {
		if (alarmLinkage.getName() != null && alarmLinkage.getName().length() > 0) {
			return alarmLinkage.getName();
		}
		// With no name set, the zone device is looked up by id in the global object list. The
		// first match wins, and a missing list or no match falls through to the generic label.
		if (Globals.OBJECTARRAYLIST != null) {
			for (ConfigObj obj : Globals.OBJECTARRAYLIST) {
				if (obj.getId().equals(alarmLinkage.getZoneDevId())) {
					return obj.getName();
				}
			}
		}
		return getString(R.string.alarmlinkage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.base_title_btn:
			new saveTask(this, R.string.loading, R.string.set_fail).execute();
			break;
		case R.id.alarm_details_local:
			chooseCamera("record-video", alarmLinkage.getLocal());
			break;
		case R.id.alarm_details_remote:
			chooseCamera("upload-video", alarmLinkage.getRemote());
			break;
		case R.id.alarm_details_add:
			startActivity(new Intent(this, AlarmLinkageChooseActivity.class));
			break;
		default:
			break;
		}
	}

	private void chooseCamera(String type, ArrayList<String> uuids) {
		Intent intent = new Intent(this, AlarmLinkageCameraChooseActivity.class);
		intent.putExtra("type", type);
		// Sends a new ArrayList holding the current selection under "uuidStr"; the type string
		// tells the chooser which of the two lists is being edited.
		intent.putStringArrayListExtra("uuidStr", new ArrayList<String>(uuids));
		startActivity(intent);
	}

	/**
	 * 摄像头写成 record-video / upload-video 动作，连同各设备的动作组成 JSON 交给主机；返回 0 为成功。
	 */
	private class saveTask extends LoadingDialog<Void, Integer> {

		public saveTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Integer doInBackground(Void... params) {
			// Actions are rebuilt on every save, replacing whatever the linkage held before. Local
			// uuids come first, then remote ones, each with an empty value. For example, local [a]
			// and remote [b, c] give a record-video, b upload-video and c upload-video.
			ArrayList<Action> actions = new ArrayList<Action>();
			for (String uuid : alarmLinkage.getLocal()) {
				actions.add(new Action(uuid, "record-video", ""));
			}
			for (String uuid : alarmLinkage.getRemote()) {
				actions.add(new Action(uuid, "upload-video", ""));
			}
			alarmLinkage.setActions(actions);
			if (alarmLinkage.getDescription() == null || alarmLinkage.getDescription().length() == 0) {
				alarmLinkage.setDescription(getZoneName());
			}
			try {
				String json = new WebServiceApiImpl().PCM_UpdateAlarmData(alarmLinkage);
				// The JSON is sent under the linkage id and the controller's integer code is
				// returned as is. Any exception, including one from a null current controller,
				// becomes -1.
				return Globals.mCurrentHomeController.addAlarmAssociation(alarmLinkage.getId(), json);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		public void doStuffWithResult(Integer result) {
			// Only 0 closes the screen. A response-timeout code shows the timeout message, and
			// every other code, including -1, shows the generic failure.
			if (result == 0) {
				finish();
			} else {
				Toast.makeText(AlarmLinkageDetailsActivity.this,
						getString(result == SHHCDefine.SHHC_RETURN_RESPTIMEOUT ? R.string.request_out : R.string.set_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
