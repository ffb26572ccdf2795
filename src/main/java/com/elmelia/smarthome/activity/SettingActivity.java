/*
 * Settings screen offering logout, password change and image cache clearing. In LAN-host or
 * ISYANSHISTATE mode, logout calls showActivity(1, null) directly. Otherwise logoutTask calls the
 * web service off the UI thread. On success it releases the native data transporter, drops the
 * stored password and calls showActivity(1, null). Cache clearing first asks for confirmation
 * through a dialog; its positive-button callback empties the image loader's memory and disk
 * caches.
 */
package com.elmelia.smarthome.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ChangePSWActivity;
import com.elmelia.smarthome.activities.ExActivity;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.torvato.foundation.shdt.SHDataTransporterNative;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.json.JSONException;

public class SettingActivity extends ExActivity implements View.OnClickListener,ISimpleDialogListener {
    /**
     * Shown by logoutTask's constructor and cancelled and nulled in onPostExecute. A task started
     * while one is still running reuses the open dialog.
     */
    private ProgressDialog     progressDialog;
    /**
     * Created lazily inside the background task and kept for later logouts.
     */
    private WebServiceAPI server;
    private TextView      title;
    private SharedPreferences SP;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
        // The "Global" preferences file; a successful logout removes its "Password" entry.
        SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
        initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.base_title_text);
		title.setText("设置");
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
		findViewById(R.id.setting_change_pw).setOnClickListener(this);
		findViewById(R.id.setting_clear_cash).setOnClickListener(this);
    }

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.logout_btn:
            // No server call is made in these modes, and the stored password is not removed.
            if (Globals.ISLANHOSTSTATE || Globals.ISYANSHISTATE) {
                UiCommon.INSTANCE.showActivity(1, null);
            } else {
                new logoutTask().execute();
            }
            break;
        case R.id.setting_change_pw:
            Intent intent = new Intent(SettingActivity.this, ChangePSWActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_clear_cash:
            // Only shows the dialog. The caches are cleared in onPositiveButtonClicked(int), which
            // this activity implements as the dialog listener.
            SimpleDialogFragment.createBuilder(SettingActivity.this, getSupportFragmentManager())
            .setTitle("清理缓存").setMessage("确定清理缓存?")
            .setPositiveButtonText(getString(R.string.sure))
            .setNegativeButtonText(getString(R.string.cancel)).show();
			break;
			
		}
	}

	 protected class logoutTask extends AsyncTask<Void, Void, PCM_ErrorCode_e> {

        /**
         * The constructor runs where the task is created, here on the UI thread in onClick, so the
         * progress dialog appears before doInBackground starts.
         */
        public logoutTask() {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(SettingActivity.this, "",
                        getString(R.string.logouting), true, false);
            }
        }

        @Override
        protected PCM_ErrorCode_e doInBackground(Void... params) {
            PCM_ErrorCode_e PCM_Res = null;
            try {
                if (server == null) {
                    server = new WebServiceApiImpl();
                }
                // If the first logout does not return PCM_OK, the task logs in again with
                // Globals.USERNAME and Globals.PASSWORD and retries logout once. The retry result
                // replaces the first only when that login succeeds.
                if (!Globals.ISLANHOSTSTATE) {
                    PCM_Res = server.PCM_Logout();

                    if (PCM_Res != PCM_ErrorCode_e.PCM_OK) {
                        PCM_ErrorCode_e loginResult = server.PCM_UserLogin(
                                Globals.USERNAME, Globals.PASSWORD);
                        if (loginResult.equals(PCM_ErrorCode_e.PCM_OK)) {
                            PCM_Res = server.PCM_Logout();
                        }
                    }
                } else {
                    PCM_Res = PCM_ErrorCode_e.PCM_OK;
                }
            } catch (JSONException e) {
                Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
            }
            return PCM_Res;
        }

        @Override
        protected void onPostExecute(PCM_ErrorCode_e result) {

            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            // On success it sets ISREADLOGOUT, releases the native transporter and removes the
            // saved password with a synchronous commit. It then empties UiCommon.customContents
            // before calling showActivity(1, null).
            if (result == PCM_ErrorCode_e.PCM_OK) {
                Globals.ISREADLOGOUT = true;
				SHDataTransporterNative.release();
                SP.edit().remove("Password").commit();
				UiCommon.customContents.clear();
                UiCommon.INSTANCE.showActivity(1, null);
			} else if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
                UiCommon.INSTANCE.showTip(getString(R.string.logout_timeout));
            } else if (result == PCM_ErrorCode_e.PCM_FAILUR) {
                UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.logout_timeout));
            }
        }
    }

	@Override
	public void onPositiveButtonClicked(int requestCode) {
        // requestCode is not checked, so a positive click from any dialog reporting here clears
        // both caches.
        ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
	}

	/**
	 * Cancelling leaves the caches untouched.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
	}

    @Override
    public void onPositiveButtonClicked(int requestCode, String requestStr) {
    }

}
