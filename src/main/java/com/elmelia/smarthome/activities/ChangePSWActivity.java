/*
 * Lets the user change the account password. onClick runs checkVaild on the three fields and, only
 * if it passes, starts subPSWTask. The task shows a cancelable progress dialog, hashes the new and
 * old passwords with MD5 after wrapping each in a fixed prefix and suffix, and calls
 * PCM_ChangePassword. On PCM_OK the new hash becomes Globals.PASSWORD and is saved under
 * "Password" in the "Global" preferences before the screen closes; every other outcome shows a
 * tip.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 功能: 修改密码
 */
public class ChangePSWActivity extends ExActivity implements View.OnClickListener {
	private EditText mCurrentPSW;
	private EditText mNewPSW;
	private EditText mReNewPSW;
	private TextView tvTitle;
	private ProgressDialog progressDialog;
	/**
	 * Last outcome of checkVaild, which also returns it.
	 */
	private boolean isOk = false;
	private WebServiceAPI server;
	private String password;
	private String oldpassword;
	/**
	 * Written by doInBackground and read in onPostExecute; if the call throws, it keeps its
	 * previous value, which is null on the first run.
	 */
	private PCM_ErrorCode_e PCM_Res;
	private SharedPreferences.Editor editor;
	private SharedPreferences SP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chang_psw);
		SP = getSharedPreferences("Global", MODE_PRIVATE);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.base_title_text);
		tvTitle.setText(R.string.change_password);
		mCurrentPSW = (EditText) findViewById(R.id.edCurrentPSW);
		mNewPSW = (EditText) findViewById(R.id.edNewPSW);
		mReNewPSW = (EditText) findViewById(R.id.edReNewPSW);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;

		case R.id.btnSubmit:
			if (checkVaild()) {
				new subPSWTask().execute(this);
			}
			break;
		}
	}

	/**
	 * Fields are trimmed, then checked in order. The first failure shows its tip, moves focus to
	 * that field (except in the mismatch case) and returns false; for example "old", "abc", "abd"
	 * fails only the match check.
	 */
	public boolean checkVaild() {
		String currentPSW = mCurrentPSW.getText().toString().trim();
		String newPSW = mNewPSW.getText().toString().trim();
		String reNewPSW = mReNewPSW.getText().toString().trim();
		if ("".equals(currentPSW)) {
			UiCommon.INSTANCE.showTip(getString(R.string.pw_null));
			mCurrentPSW.requestFocus();
			isOk = false;
		} else if ("".equals(newPSW)) {
			UiCommon.INSTANCE.showTip(getString(R.string.pw_null_new));
			mNewPSW.requestFocus();
			isOk = false;
		} else if ("".equals(reNewPSW)) {
			UiCommon.INSTANCE.showTip(getString(R.string.pw_null_new2));
			mReNewPSW.requestFocus();
			isOk = false;
		} else if (!newPSW.equals(reNewPSW)) {
			UiCommon.INSTANCE.showTip(getString(R.string.pw_inconsistent));
			isOk = false;
		} else {
			isOk = true;
		}
		return isOk;
	}

	protected class subPSWTask extends
			AsyncTask<Context, Integer, PCM_ErrorCode_e> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and cancelable, so the user can dismiss it while the request runs.
			progressDialog = ProgressDialog.show(ChangePSWActivity.this,
					getString(R.string.commit),
					getString(R.string.verification), true, true);
		}

		protected PCM_ErrorCode_e doInBackground(Context... params) {
			String psw = mNewPSW.getText().toString().trim();
			String oldpsw = mCurrentPSW.getText().toString().trim();
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				// If UTF-8 is unavailable, the same strings are hashed from the platform default
				// encoding.
				try {
					password = UiCommon.INSTANCE.toMd5(("SOFI" + psw + "2014")
							.getBytes("utf-8"));
					oldpassword = UiCommon.INSTANCE.toMd5(("SOFI" + oldpsw
							+ "2014").getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					password = UiCommon.INSTANCE.toMd5(("SOFI" + psw + "2014")
							.getBytes());
					oldpassword = UiCommon.INSTANCE.toMd5(("SOFI" + oldpsw
							+ "2014").getBytes());
				}
				// A JSONException here is only logged, and PCM_Res keeps its earlier value.
				PCM_Res = server.PCM_ChangePassword(password, oldpassword);
			} catch (JSONException e) {
				Log.i("Test",
						"Exception:********"
								+ e.getMessage().toString()
										.trim());
			}
			return PCM_Res;
		}

		@Override
		protected void onPostExecute(PCM_ErrorCode_e result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressDialog = null;
			try {
				// PCM_Res holds the same value as result. Null or any code not listed falls to the
				// request_out tip, and both user-not-found and expired login show the timeout tip.
				if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
					UiCommon.INSTANCE
							.showTip(getString(R.string.update_ok));
					// The stored value is the hash, not the typed password.
					Globals.PASSWORD = password;
					editor = SP.edit();
					editor.putString("Password", password);
					editor.commit();
					finish();
				} else if (result == PCM_ErrorCode_e.PCM_ERR_USERID_NOT_EXIST) {
					UiCommon.INSTANCE.showTip(getString(R.string.timeout));
				}  else if (result == PCM_ErrorCode_e.PCM_ERR_LOGIN_EXPIRED) {
					UiCommon.INSTANCE.showTip(getString(R.string.timeout));
				} else if (result == PCM_ErrorCode_e.PCM_ERR_OLDPSW_FAILUR) {
					UiCommon.INSTANCE
							.showTip(getString(R.string.pw_old_fail));
				} else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR) {
					UiCommon.INSTANCE
							.showTip(getString(R.string.update_fail));
				} else {
					UiCommon.INSTANCE
							.showTip(getString(R.string.request_out));
				}
			} catch (Exception e) {
				Log.i("Test",
						"Exception:********"
								+ e.getMessage().toString()
										.trim());
				e.printStackTrace();
			}
		}

	}

}
