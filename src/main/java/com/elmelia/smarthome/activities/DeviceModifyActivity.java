/*
 * Shows a device number as a QR code and, in one of two modes, lets the user register that device
 * with the web service. onCreate reads the intent extras to pick the mode. A non-empty "result"
 * extra means the number came in directly: this is mode 1, the save button is shown and the title
 * is that number. Otherwise the number, id and label come from "NO", "ID" and "LABEL", which is
 * mode 0 with a fixed title. initView then draws the QR image from device_no, and tapping save
 * runs registerDeviceTask, whose background step stores the service reply in PCM_Res and whose
 * result step either returns to the caller or shows a tip matching the error code.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;

import org.json.JSONException;

public class DeviceModifyActivity extends ExActivity implements View.OnClickListener {
	private View view;
	private TextView tvTitle;
	private Button btn;
	private ImageView imgCaptcha;
	private String device_id, device_no;
	private WebServiceAPI server;
	/**
	 * Written by the background step and read back in doStuffWithResult; it keeps its previous
	 * value when the call throws.
	 */
	private PCM_ErrorCode_e PCM_Res;
	private String res = "";
	/**
	 * 0 when the device came in through the ID/NO/LABEL extras, 1 when it came in through
	 * "result"; initView picks the title and the save button from it.
	 */
	private int branch = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_modify);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			res = bundle.getString("result");
			// Null and empty "result" are treated alike, so either falls back to the separate
			// extras; with no extras at all, branch stays 0 and device_no stays null.
			if ("".equals(res) || res == null) {
				device_id = bundle.getString("ID");
				device_no = bundle.getString("NO");
				res = bundle.getString("LABEL");
			} else {
				device_no = res;
				branch = 1;
			}
		}
		initView();
	}

	private void initView() {
		view = findViewById(R.id.dev_modify_top);
		tvTitle = (TextView) view.findViewById(R.id.base_title_text);
		btn = (Button) view.findViewById(R.id.base_title_btn);
		imgCaptcha = (ImageView) findViewById(R.id.imgCaptcha);

		if (branch == 0) {
			tvTitle.setText(R.string.host_qr);
		} else {
			tvTitle.setText(res);
			btn.setText(R.string.save);
			btn.setVisibility(View.VISIBLE);
		}

		btn.setOnClickListener(this);
		view.findViewById(R.id.base_img_back).setOnClickListener(this);
		view.findViewById(R.id.base_img_layout).setOnClickListener(this);
		// An encoding failure from ZXing is only printed, and the image view is left unset.
		try {
			imgCaptcha.setImageBitmap(UiCommon.INSTANCE
					.Create2DCode(device_no));
		} catch (WriterException e) {
			e.printStackTrace();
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
			new registerDeviceTask(DeviceModifyActivity.this,
					R.string.loading, R.string.load_fail)
					.execute(DeviceModifyActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the registration off the UI thread inside LoadingDialog, which is given the loading and
	 * load_fail message ids.
	 */
	protected class registerDeviceTask extends
			LoadingDialog<Context, PCM_ErrorCode_e> {

		public registerDeviceTask(final Activity activity, int key_msgid,
				int key_errid) {
			super(activity, key_msgid, key_errid);
		}

		@Override
		public PCM_ErrorCode_e doInBackground(Context... params) {
			// The client is created on first use and kept in the field, so later saves reuse it.
			if (server == null)
				server = new WebServiceApiImpl();
			try {
				PCM_Res = server.PCM_RegisterDevice(device_no);
			} catch (JSONException e) {
				Log.i("Test", "Exception:********"
						+ e.getMessage().toString().trim());
			}
			return PCM_Res;
		}

		@Override
		public void doStuffWithResult(PCM_ErrorCode_e result) {
			try {
				// Success sends result code 7611 with isAdd=true back to the launching activity
				// and closes this screen; every other code maps to one tip, and anything unlisted,
				// null included, falls to load_fail.
				if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
					Intent intent = new Intent();
					intent.putExtra("isAdd", true);
					setResult(7611, intent);
					finish();
				} else if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME)// 请求超时
					UiCommon.INSTANCE.showTip(getString(R.string.request_out));
				else if (result == PCM_ErrorCode_e.PCM_FAILUR)
					UiCommon.INSTANCE
							.showTip(getString(R.string.server_tip));
				else if (result == PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH)// 正在进行设备认证，请稍等
					UiCommon.INSTANCE.showTip(getString(R.string.wait_authorization));
				else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR)
					UiCommon.INSTANCE.showTip(getString(R.string.internal_error));
				else
					UiCommon.INSTANCE
							.showTip(getString(R.string.load_fail));
			} catch (Exception e) {
				Log.i("Test", "Exception:********"
						+ e.getMessage().toString().trim());
				e.printStackTrace();
			}
		}
	}

}
