/*
 * Upgrades the firmware of a host whose address and versions arrive in the intent. On create,
 * getFirmwareInfoTask fetches the info for new_version, which sets md5 and url and shows the size.
 * The update button opens a password dialog. A non-empty entry is stored, the progress listener is
 * built, and getUpgradeFirmwareTask starts the shared Globals.mSHHostManagement and asks it to
 * upgrade. Progress callbacks go through myHandler to the progress bar. Code 101 starts a timed
 * second phase, which a worker thread counts through mHandler; code 102 shows the retry layout.
 * While isupdating is set, neither back control closes the screen.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.DialogForEditText;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.torvato.smarthomesdk.IHostManagementListener;
import com.torvato.smarthomesdk.SHHCDefine;
import com.torvato.smarthomesdk.SHHostManagement;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class HostFWUpdateActivity extends ExActivity implements View.OnClickListener, ISimpleDialogListener {
	private LinearLayout update_ll, downloading_ll, success_ll, failed_ll;
	private Button experience_btn, again_btn;
	private TextView title, download_update, progress;
	private TextView new_version_tv, old_version_tv, new_size_tv, old_size_tv;
	private Button update_btn;

	private ProgressBar progressBar;
	// 传递过来的数据
	private String new_version, old_version, ipaddress;
	private WebServiceAPI server;
	// 升级用到的数据
	private String hostPassword = "", md5, url;
	/**
	 * Set once the download reports 101; returned to the caller in the result intent.
	 */
	private boolean update_success = false;

	/**
	 * True from the start of an upgrade request until it fails, errors or finishes the timed
	 * phase.
	 */
	private boolean isupdating = false;
	private IHostManagementListener hostManagementListener;

	private DecimalFormat decimalformat;
	private String size, release_time, author, notes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_firmware_update);

		new_version = this.getIntent().getStringExtra("new_version");
		old_version = this.getIntent().getStringExtra("old_version");
		ipaddress = this.getIntent().getStringExtra("ipaddress");

		server = new WebServiceApiImpl();
		decimalformat = new DecimalFormat("0.0");

		initView();
		// Fetches the firmware info at once, so md5 and url are ready before the update button is
		// used.
		new getFirmwareInfoTask(this, R.string.loading, R.string.load_fail).execute(new Context[0]);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		update_ll = (LinearLayout) this.findViewById(R.id.host_firmware_update_layout1);
		downloading_ll = (LinearLayout) this.findViewById(R.id.host_firmware_update_layout2);
		download_update = (TextView) this.findViewById(R.id.host_firmware_update_layout2_tv1);
		progress = (TextView) this.findViewById(R.id.host_firmware_update_layout2_progress);
		progressBar = (ProgressBar) this.findViewById(R.id.host_firmware_update_layout2_pbar);
		success_ll = (LinearLayout) this.findViewById(R.id.host_firmware_update_layout3);
		experience_btn = (Button) this.findViewById(R.id.host_firmware_experience_button);
		failed_ll = (LinearLayout) this.findViewById(R.id.host_firmware_update_layout4);
		again_btn = (Button) this.findViewById(R.id.host_firmware_again_button);
		experience_btn.setOnClickListener(this);
		again_btn.setOnClickListener(this);

		title = (TextView) findViewById(R.id.base_title_text);
		title.setText(getString(R.string.host_update_title));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		new_version_tv = (TextView) this.findViewById(R.id.host_firmware_update_new_tv3);
		old_version_tv = (TextView) this.findViewById(R.id.host_firmware_update_old_tv3);

		new_size_tv = (TextView) this.findViewById(R.id.host_firmware_update_new_tv4);
		old_size_tv = (TextView) this.findViewById(R.id.host_firmware_update_old_tv4);

		update_btn = (Button) this.findViewById(R.id.host_firmware_update_button);
		update_btn.setOnClickListener(this);

		new_version_tv.setText(new_version);
		old_version_tv.setText(old_version);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			// Closes only when no upgrade is running. The result code is 20 here and 10 from the
			// back key, so the caller can tell which was used.
			if (!isupdating) {
				Globals.mSHHostManagement.stop();
				Intent intent = new Intent();
				intent.putExtra("update_success", update_success);
				HostFWUpdateActivity.this.setResult(20, intent);
				this.finish();
			}

			break;
		// 升级
		case R.id.host_firmware_update_button:
			// Shows the password dialog with request code 39; the upgrade itself starts from
			// onPositiveButtonClicked with the entered text.
			DialogForEditText.show(HostFWUpdateActivity.this, 39);
			break;
		// A retry reuses the password and listener kept from the first attempt.
		case R.id.host_firmware_again_button:
			/**
			 * 重试
			 */
			new getUpgradeFirmwareTask().execute();
			break;
		}
	}

	// 捕获返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isupdating) {
				Globals.mSHHostManagement.stop();
				Intent intent = new Intent();
				Log.i("hostTest", "intent:" + update_success);
				intent.putExtra("update_success", update_success);
				HostFWUpdateActivity.this.setResult(10, intent);
				this.finish();
			} else {
				// While an upgrade is running the back key is consumed, so the default handling
				// does not close the screen either.
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run before getUpgradeFirmwareTask, which passes hostManagementListener to the manager.
	 */
	public void initListener() {
		hostManagementListener = new IHostManagementListener() {

			@Override
			public void onDownloadFirmwareProgress(SHHostManagement hostmanager, int arg1) {

				Log.i("hostTest", "arg1:" + arg1);
				// Ignores callbacks from any other manager instance. Values go to myHandler so
				// that the views are touched on the main thread.
				if (Globals.mSHHostManagement == hostmanager) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("arg1", arg1);
					msg.setData(bundle);
					myHandler.sendMessage(msg);

				}
			}

			@Override
			public void onConnectState(SHHostManagement arg0, int arg1) {

			}

			@Override
			public void onHostDiscovered(SHHostManagement arg0, String arg1) {

			}
		};
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int arg1 = msg.getData().getInt("arg1");
				// Values up to 100 are download percentages; 101 and 102 are handled as outcomes
				// below.
				if (arg1 <= 100) {
					progress.setText(arg1 + "%");
					progressBar.setProgress(arg1);
				} else if (arg1 == 101) {
					// 下载升级文件成功
					update_success = true;
					progress.setText("100%");
					progressBar.setProgress(100);
					Globals.mSHHostManagement.stop();
					// 模拟升级
					download_update.setText(getString(R.string.host_upgrading));
					// A worker thread calls doWork, which adds one to index and sleeps 3 seconds,
					// and posts each step to mHandler. Going from 0 to 100 takes 100 steps, about
					// 300 seconds.
					new Thread() {
						@Override
						public void run() {
							super.run();
							while (index < 100) {
								doWork();
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}
					}.start();
				} else if (arg1 == 102) {
					// Code 102 stops the manager, re-enables leaving the screen and shows the
					// layout with the retry button.
					Globals.mSHHostManagement.stop();
					isupdating = false;
					Log.i("imageTest", "\ufffd\u033c\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd");
					downloading_ll.setVisibility(View.GONE);
					failed_ll.setVisibility(View.VISIBLE);
				} else {
					// Any other code stops the manager and re-enables leaving the screen, with no
					// layout change.
					Globals.mSHHostManagement.stop();
					isupdating = false;
					Log.i("imageTest", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u28fa" + arg1);
					// 其它
				}
			default:
				break;
			}
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// mProgressStatus mirrors index; at 100 the success layout replaces the progress
				// layout and the screen can be closed.
				mProgressStatus = index;
				if (mProgressStatus <= 100) {
					progress.setText(mProgressStatus + "%");
					progressBar.setProgress(mProgressStatus);
				}
				if (mProgressStatus == 100) {
					isupdating = false;
					downloading_ll.setVisibility(View.GONE);
					success_ll.setVisibility(View.VISIBLE);
				}
				break;

			}

		}
	};
	private int index = 0;
	private int mProgressStatus = 0;

	/**
	 * Runs on the worker thread; the sleep sets the pace of the timed phase.
	 */
	private int doWork() {
		index++;
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
		return index;
	}

	protected class getFirmwareInfoTask extends LoadingDialog<Context, String> {

		public getFirmwareInfoTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public String doInBackground(Context... params) {
			String result = null;
			try {
				result = server.GetFirmwareInfo(new_version);
				Log.i("sean", "result----" + result);

			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void doStuffWithResult(String result) {
			if (result != null) {
				try {
					JSONObject o = new JSONObject(result);
					// Only result "0" fills the fields. Other results are only logged and leave
					// md5 and url null, so a later upgrade request returns -1.
					if (o.getString("result").equals("0")) {
						JSONObject jsonObj = o.getJSONObject("info");
						if (jsonObj != null) {
							if (jsonObj.has("size")) {
								size = jsonObj.getString("size");
								Log.i("hostTest", "size:" + size);
							}
							if (jsonObj.has("md5")) {
								md5 = jsonObj.getString("md5");
								Log.i("hostTest", "md5:" + md5);
							}
							if (jsonObj.has("url")) {
								url = jsonObj.getString("url");
								Log.i("hostTest", "url:" + url);
							}
							if (jsonObj.has("release_time")) {
								release_time = jsonObj.getString("release_time");
								Log.i("hostTest", "release_time:" + release_time);
							}
							if (jsonObj.has("author")) {
								author = jsonObj.getString("author");
								Log.i("hostTest", "author:" + author);
							}
							if (jsonObj.has("notes")) {
								notes = jsonObj.getString("notes");
								Log.i("hostTest", "notes:" + notes);
							}
							// size is read as bytes and shown in megabytes with one decimal:
							// 3145728 / 1024 / 1024 = 3.0, displayed as "3.0M".
							float f = Float.parseFloat(size);

							new_size_tv.setText(decimalformat.format(f / 1024 / 1024) + "M");
						}
					} else if (o.getString("result").equals("-1")) {
						Log.i("hostTest", "-1:\ufffd\ufffd\u00bd\ufffd\ufffd\ufffd\ufffd");
					} else if (o.getString("result").equals("-2")) {
						Log.i("hostTest", "-2:\u00fb\ufffd\u0436\ufffd\u04e6\ufffd\u6c7e\ufffd\ufffd\u03e2");
					} else if (o.getString("result").equals("-1024")) {
						Log.i("hostTest", "-1024:\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06b2\ufffd\ufffd\ufffd\ufffd\ufffd");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected class getUpgradeFirmwareTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Set at the start of the background work, so both back controls are blocked from here
			// on.
			isupdating = true;

			// Stays -1 when md5 or url is missing, or when start does not return 0.
			int result_code = -1;
			if (Globals.mSHHostManagement == null) {
				Globals.mSHHostManagement = new SHHostManagement(HostFWUpdateActivity.this);
			}
			Globals.mSHHostManagement.setListener(hostManagementListener);
			if (md5 != null && url != null) {

				// The manager is started with Globals.host_password_update, while the password the
				// user typed goes to sysUpgradeFirmware.
				int password = Globals.host_password_update;
				// 启动

				int result = Globals.mSHHostManagement.start(ipaddress, password);
				if (result == 0) {
					result_code = Globals.mSHHostManagement.sysUpgradeFirmware(hostPassword, md5, url);
				}
			}

			return result_code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result != null) {
				Log.i("hostTest", "result:" + result);
				// Any non-success result makes the screen closable again and shows a tip. On
				// success the progress layout replaces the update and retry layouts.
				if (result != SHHCDefine.SHHC_RETURN_SUCCESS) {
					// The upgrade did not start: the screen can be closed again and says so.
					isupdating = false;
					UiCommon.INSTANCE.showTip(getString(R.string.la_upgrade_fail));
				}
				if (result == SHHCDefine.SHHC_RETURN_SUCCESS) {
					update_ll.setVisibility(View.GONE);
					failed_ll.setVisibility(View.GONE);
					downloading_ll.setVisibility(View.VISIBLE);
					// 更新进度条
					Log.i("hostTest", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\u03ff\ufffd\u02bc\ufffd\ufffd");
				} else if (result == SHHCDefine.SHHC_RETURN_FAILED) {
					Log.i("hostTest", "\u03b4\u05aa\ufffd\ufffd\ufffd\ufffd");
				} else if (result == SHHCDefine.SHHC_RETURN_EPARAM) {
					Log.i("hostTest", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				} else if (result == SHHCDefine.SH_UP_FIRMWARE_SPACE_FULL) {
					Log.i("hostTest", "\ufffd\u06b4\ufffd\u057c\u4cbb\ufffd\ufffd");
				} else if (result == SHHCDefine.SH_UP_FIRMWARE_REENTER) {
					Log.i("hostTest", "\ufffd\ufffd\ufffd\ufffd\ufffd\u047e\ufffd\ufffd\u06bd\ufffd\ufffd\u0439\u033c\ufffd\ufffd\ufffd");
				} else if (result == SHHCDefine.SHHC_RETURN_UNKNOWN) {
					Log.i("hostTest", "\ufffd\ufffd\u05a4\u02a7\ufffd\ufffd");
				} else {
					Log.i("hostTest", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String requestStr) {
		// Empty input only shows a tip and starts nothing.
		if (requestStr != null && requestStr.length() > 0) {
			hostPassword = requestStr;
			initListener();
			new getUpgradeFirmwareTask().execute();
		} else {
			UiCommon.INSTANCE.showTip(HostFWUpdateActivity.this.getString(R.string.host_password_null));
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

}
