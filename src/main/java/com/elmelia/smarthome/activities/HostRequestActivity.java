/*
 * Lets the user edit a request message and send it for the device whose number arrives in the
 * launching intent's "result" extra. Tapping send starts registerDeviceTask, which registers the
 * device through the web service off the UI thread. On PCM_OK it chains getDeviceInfoTask, which
 * fetches the device list, carries live state from Globals.DEVICELIST onto the fresh entries, and
 * replaces the global list. For the entry whose number matches, it saves the message to
 * preferences and hands the device's identify value and the message to HostValidateUtil. Both
 * tasks share progressDialog: the first creates it and whichever task ends the chain dismisses it.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.ArrayListResult;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.HostValidateUtil;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;

import org.json.JSONException;

public class HostRequestActivity extends ExActivity implements
		View.OnClickListener {
	private EditText edit;
	private Button send;
	private ImageView clear;
	private String content;
	private WebServiceAPI server;
	private ProgressDialog progressDialog;
	private PCM_ErrorCode_e PCM_Res;
	/**
	 * Starts as the device number from the intent; getDeviceInfoTask overwrites it with the
	 * matched device's identify value before registering the request.
	 */
	private String identify;
	private SharedPreferences SP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_request);
		identify = this.getIntent().getExtras().getString("result");
		initView();
	}

	private void initView() {
		SP = this.getSharedPreferences("Global", Context.MODE_PRIVATE);
		// Prefills the box with the last message sent, stored under "requesContent", or a greeting
		// built from Globals.USERNAME when none was saved.
		content = SP.getString("requesContent", "我是" + Globals.USERNAME);
		TextView tvTitle = (TextView) findViewById(R.id.base_title_text);
		send = (Button) findViewById(R.id.base_title_btn);
		tvTitle.setText("朋友验证");
		send.setText("发送");
		send.setVisibility(View.VISIBLE);
		send.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		edit = (EditText) findViewById(R.id.host_edit);
		clear = (ImageView) findViewById(R.id.host_cancel);
		edit.setText(content);
		// Puts the cursor after the prefilled text so typing appends to it.
		edit.setSelection(edit.getText().toString().length());
		clear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.host_cancel:
			edit.setText("");
			edit.requestFocus();
			break;
		case R.id.base_title_btn:
			// Only an exactly empty string is rejected, so whitespace-only text is sent.
			if (edit.getText().toString().equals("")){
				Toast.makeText(HostRequestActivity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
			}
			else{
				new registerDeviceTask().execute();
			}
			break;
		default:
			break;
		}
	}

	protected class registerDeviceTask extends
			AsyncTask<Void, Void, PCM_ErrorCode_e> {

		public registerDeviceTask() {
			// Runs on the UI thread when onClick creates the task; an existing dialog is reused
			// rather than stacked, and the final argument lets the user cancel it.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(HostRequestActivity.this,
						"", "加载中...", true, true);
			}
		}

		@Override
		protected PCM_ErrorCode_e doInBackground(Void... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				PCM_Res = server.PCM_RegisterDevice(identify);
			} catch (Exception e) {
				Log.i("registerDeviceTask", e.toString());
			}
			return PCM_Res;
		}

		@Override
		protected void onPostExecute(PCM_ErrorCode_e result) {
			super.onPostExecute(result);
			try {
				// On success the dialog stays up, because getDeviceInfoTask dismisses it when the
				// chain ends.
				if(result == PCM_ErrorCode_e.PCM_OK){new getDeviceInfoTask().execute();
				} else {
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog = null;
					}
					// Each known error code maps to its own tip; any other code, including a null
					// result, falls through to load_fail.
					if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
						UiCommon.INSTANCE.showTip(getString(R.string.request_out));
					} else if (result == PCM_ErrorCode_e.PCM_FAILUR) {
						UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
					}else if (result == PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH) {
						UiCommon.INSTANCE.showTip(getString(R.string.wait_authorization));
					}else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR) {
						UiCommon.INSTANCE.showTip(getString(R.string.internal_error));
					} else {
						UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
					}
				}
			} catch (Exception e) {
				Log.i("Test", "Exception:********" + e.getMessage().trim());
				e.printStackTrace();
			}
		}

	}

	private class getDeviceInfoTask extends
			AsyncTask<Void, Void, ArrayListResult<Device>> {
		private ArrayListResult<Device> arrayModel;

		@Override
		protected ArrayListResult<Device> doInBackground(Void... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				arrayModel = server.PCM_GetDeviceInfo("");
				// A result code of "-1" triggers a login with the stored credentials, but the list
				// fetched in this call is still the one returned.
				if ("-1".equals(arrayModel.getResultCode())) {
					server.PCM_UserLogin(Globals.USERNAME, Globals.PASSWORD);
				}
			} catch (JSONException e) {
				Log.i("Test", "Exception:*****" + e.getMessage().trim());
			}
			return arrayModel;
		}

		@Override
		protected void onPostExecute(ArrayListResult<Device> result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			try {
				// The result code is parsed as an integer, so a null result or a non-numeric code
				// throws into the catch below and the activity just finishes.
				if (Integer.parseInt(result.getResultCode()) >= 0
						&& result.getList() != null
						&& result.getList().size() > 0) {
					ArrayList<Device> dataList = result.getList();
					if (Globals.DEVICELIST != null) {
						// For every old device with an id, its state, state value, data channel
						// and home controller are copied onto the fetched device with the same id,
						// so an open channel on old device "A" survives on the new "A".
						for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
							Device device = Globals.DEVICELIST.get(i);
							if (device.getId() != null) {
								for (int j = 0; j < dataList.size(); j++) {
									if (device.getId().equals(
											dataList.get(j).getId())) {
										dataList.get(j).setState(
												device.isState());
										dataList.get(j).setStateValue(
												device.getStateValue());
										dataList.get(j).setDataChannel(
												device.getDataChannel());
										dataList.get(j).setHomeController(
												device.getHomeController());
									}
								}
							}
						}
						ArrayList<Integer> newDevices = new ArrayList<Integer>();
						Globals.DEVICELIST = dataList;
						if (newDevices != null && newDevices.size() != 0) {
							for (int i = 0; i < newDevices.size(); i++) {
								if (identify.equals(dataList.get(i)
										.getIdentify()))
									Globals.mCurrentDataChannel = dataList
											.get(i).getDataChannel();
								Globals.DEVICELIST.get(newDevices.get(i))
										.getDataChannel().connect(10000);
							}
						}
					} else {
						Globals.DEVICELIST = dataList;
					}
					// Matches the intent's number against getNo; only the first match is used
					// because of the break.
					for (int i = 0; i < result.getList().size(); i++) {
						if (identify.equals(result.getList().get(i).getNo())) {
							identify = result.getList().get(i).getIdentify();
							// commit writes synchronously, so the saved message is on disk before
							// the request is sent.
							SP.edit()
									.putString("requesContent",
											edit.getText().toString())
									.commit();
							HostValidateUtil.getInstance().requestRegister(identify, edit.getText().toString());
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.i("Test", e.toString() + "");
			}
			// Runs on every path, including failures caught above, so the screen closes after one
			// attempt.
			finish();
		}
	}
}
