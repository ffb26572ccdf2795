/*
 * Starts a password reset for a username. The Next button sends the trimmed name and the "result"
 * extra, or "0" when there are no extras, to the web service on a background task and shows a
 * blocking dialog meanwhile. On result code "0" it passes the returned Info and the username in a
 * bundle to showActivity(55); codes "-1", "-2" and any other code each show a different tip.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.ResultModel;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.UiCommon;

import org.json.JSONException;

public class ResetPWD1Activity extends ExActivity implements
		View.OnClickListener {

	private EditText edUser = null;
	private Button btnNextstep = null;
	private TextView tv_maintitle = null;
	private WebServiceAPI server;
	private String username = "";
	/**
	 * Comes from the "result" extra, or is "0" when the intent has no extras, and is sent along
	 * with the username in the reset request.
	 */
	private String resultStr = "NULL";
	private ResultModel resModel;
	private ProgressDialog progressDialog;
	/**
	 * Built only on a successful reset; it is a separate field from the local bundle in initView.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reset_pwd1);
		initView();
	}

	private void initView() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.resultStr = bundle.getString("result");
		} else {
			this.resultStr = "0";
		}
		edUser = (EditText) findViewById(R.id.edUsername);
		btnNextstep = (Button) findViewById(R.id.btnNext);
		btnNextstep.setOnClickListener(this);
		tv_maintitle = (TextView) findViewById(R.id.base_title_text);
		tv_maintitle.setText(this.getString(R.string.back_pwd));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			UiCommon.INSTANCE.showActivity(1, null);
			finish();
			break;
		case R.id.btnNext:
			username = edUser.getText().toString().trim();
			// A blank name shows a tip and starts no request.
			if (!"".equals(username)) {
				new restingPSWTask().execute(this);
			} else {
				UiCommon.INSTANCE.showTip(this.getString(R.string.regist_tip1));
				return;
			}

			break;
		}
	}

	protected class restingPSWTask extends
			AsyncTask<Context, Integer, ResultModel> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows a dialog that cannot be cancelled and stays up until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(ResetPWD1Activity.this,
					ResetPWD1Activity.this.getString(R.string.verif),
					ResetPWD1Activity.this
							.getString(R.string.username_verifing), true,
					false);

		}

		@Override
		protected ResultModel doInBackground(Context... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				// On JSONException resModel keeps its previous value, which is null on the first
				// request.
				resModel = server.PCM_ResttingPWD(username, resultStr);
			} catch (JSONException e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
			}
			return resModel;
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressDialog = null;
			try {
				// On success this activity is not finished, unlike when the back controls are
				// used.
				if ("0".equals(result.getResultCode())) {
					bundle = new Bundle();
					bundle.putString("ResetPassword", result.getInfo()
							.toString().trim());
					bundle.putString("UserName", username);
					UiCommon.INSTANCE.showActivity(55, bundle);

				} else if ("-1".equals(result.getResultCode())) {
					UiCommon.INSTANCE.showTip(ResetPWD1Activity.this
							.getString(R.string.verif_error));
				} else if ("-2".equals(result.getResultCode())) {
					UiCommon.INSTANCE.showTip(ResetPWD1Activity.this
							.getString(R.string.server_tip));

				} else {
					UiCommon.INSTANCE.showTip(ResetPWD1Activity.this
							.getString(R.string.request_out));
				}
			} catch (Exception e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
				e.printStackTrace();
			}
		}
	}

}
