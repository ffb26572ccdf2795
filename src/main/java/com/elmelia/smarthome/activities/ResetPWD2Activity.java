/*
 * Takes a new password typed twice, checks it locally and submits a hash of it, wrapped in fixed
 * text, to the web service together with the old password from the launching Intent. A submit tap
 * runs checkVaild, and only a passing result starts subPSWTask. The task shows a blocking progress
 * dialog, calls PCM_ChangePassword off the main thread, and then turns the returned code into a
 * tip or, on success, releases the native transporter and changes screen. PCM_Res and oldPSW are
 * shared between the activity and the task.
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
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.UiCommon;
import com.torvato.foundation.shdt.SHDataTransporterNative;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 重新设置密码
 */
public class ResetPWD2Activity extends ExActivity implements View.OnClickListener {
    private WebServiceAPI server;
    /**
     * Written in doInBackground and read in onPostExecute; stays null if the call throws before
     * assigning it.
     */
    private PCM_ErrorCode_e PCM_Res;
    private ProgressDialog progressDialog;
    private TextView tv_maintitle = null;
    private EditText edSetPWD = null;// 新密码
    private EditText edResetPWD = null;// 重复密码

    private Button btnSubPWD = null;// 提交密码
    private String password;
    private String rePassword;
    /**
     * Empty unless the launching Intent has extras; null if extras exist without the ResetPassword
     * key.
     */
    private String oldPSW = "";
    private boolean isOk = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pwd2);
        initView();
    }

    private void initView() {
        //获取原密码
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            oldPSW = bundle.getString("ResetPassword");
        }
        tv_maintitle = (TextView) findViewById(R.id.base_title_text);
        edSetPWD = (EditText) findViewById(R.id.edSetPWD);
        edResetPWD = (EditText) findViewById(R.id.edResetPWD);
        btnSubPWD = (Button) findViewById(R.id.btnSubPWD);
        tv_maintitle.setText(getString(R.string.change_password));

        btnSubPWD.setOnClickListener(this);
        findViewById(R.id.base_img_back).setOnClickListener(this);
        findViewById(R.id.base_img_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_img_layout:
            case R.id.base_img_back:
                finish();
                break;
            case R.id.btnSubPWD:
                // The task starts only after local validation passes, so the server never receives
                // an empty, mismatched, short or malformed password.
                if (checkVaild()) {
                    new subPSWTask().execute(this);
                }
                break;
        }
    }

    /**
     * Checks stop at the first failure, each with its own tip, in this order: empty new password,
     * empty repeat, mismatch, under 6 characters, disallowed characters. Both inputs are trimmed
     * first, so "abc12" typed twice fails on length.
     */
    public boolean checkVaild() {
        password = edSetPWD.getText().toString().trim();
        rePassword = edResetPWD.getText().toString().trim();
        if ("".equals(password)) {
            UiCommon.INSTANCE.showTip(getString(R.string.pw_null_new));
            edSetPWD.requestFocus();
            isOk = false;
        } else if ("".equals(rePassword)) {
            UiCommon.INSTANCE.showTip(getString(R.string.pw_null_new2));
            edResetPWD.requestFocus();
            isOk = false;
        } else if (!rePassword.equals(password)) {
            UiCommon.INSTANCE.showTip(getString(R.string.pw_inconsistent));
            isOk = false;
        } else if (rePassword.length() < 6) {
            UiCommon.INSTANCE.showTip(getString(R.string.pw_less));
            isOk = false;
        } else if (!isInputCorrect(password)||!isInputCorrect(rePassword)) {
            UiCommon.INSTANCE.showTip(getString(R.string.input_error));
            isOk = false;
        } else {
            isOk = true;
        }
        return isOk;
    }

    /**
     * True only if the whole string is one or more ASCII letters, digits, underscores or hyphens;
     * an inner space, as in "ab cd12", fails.
     */
    private boolean isInputCorrect(String password){
        //密码只能由英文字母、数字、下划线或连字符组成
        Pattern p = Pattern.compile("^[a-zA-Z0-9_\\-]+$");
        Matcher m = p.matcher(password);
        if (m.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 修改密码线程
     *
     */
    protected class subPSWTask extends AsyncTask<Context, Integer, PCM_ErrorCode_e> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(ResetPWD2Activity.this, getString(R.string.commit), getString(R.string.verification), true, false);
        }

        @Override
        protected PCM_ErrorCode_e doInBackground(Context... params) {
            password = edSetPWD.getText().toString().trim();
            if (server == null) {
                server = new WebServiceApiImpl();
            }
            try {
                String npassword;
                try {
                    // The password is wrapped in a fixed prefix and suffix and hashed from its
                    // UTF-8 bytes; only this digest and oldPSW go to the server.
                    npassword = UiCommon.INSTANCE.toMd5(("SOFI" + password + "2014").getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    npassword = UiCommon.INSTANCE.toMd5(("SOFI" + password + "2014").getBytes());
                }
                PCM_Res = server.PCM_ChangePassword(npassword, oldPSW);
            } catch (JSONException e) {
                Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
            }
            // After a JSONException this returns the earlier PCM_Res, which is null on the first
            // attempt and so ends in the request_out tip.
            return PCM_Res;
        }

        @Override
        protected void onPostExecute(PCM_ErrorCode_e result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            progressDialog = null;
            try {
                // Success releases the native data transporter before calling showActivity(1,
                // null); PCM_Res holds the same value as result here.
                if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {//修改密码成功，可以跳转到登录界面
                    SHDataTransporterNative.release();
                    UiCommon.INSTANCE.showActivity(1, null);
                } else if (result == PCM_ErrorCode_e.PCM_ERR_USERID_NOT_EXIST) {
                    // Unknown user id and expired login both show the timeout tip.
                    UiCommon.INSTANCE.showTip(getString(R.string.timeout));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_LOGIN_EXPIRED) {
                    UiCommon.INSTANCE.showTip(getString(R.string.timeout));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_OLDPSW_FAILUR) {
                    UiCommon.INSTANCE.showTip(getString(R.string.pw_old_fail));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR) {
                    UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
                } else {
                    UiCommon.INSTANCE.showTip(getString(R.string.request_out));
                }
            } catch (Exception e) {
                Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
                e.printStackTrace();
            }
        }
    }
}
