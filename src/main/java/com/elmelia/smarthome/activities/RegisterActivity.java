/*
 * Collects a username, a password typed twice and a captcha, checks them locally, then registers
 * the account through the web service using background tasks. When the screen opens it reads the
 * "result" extra into resultStr, sets up its listeners and triggers the captcha click so the first
 * captcha image loads at once. Leaving the username field starts a name check, and its outcome is
 * kept in isUserOk and isServerOk. The register button runs checkVaild and then a register task,
 * which repeats the name check unless an earlier check reached the server and found the name free.
 * All tasks share one server object, created on first use, and the PCM_Res field.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.ResultModel;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.UiCommon;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RegisterActivity extends ExActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/*** fields ***/
	private EditText edUser = null;
	private EditText edPassword = null;
	private EditText edRepassword = null;
	private EditText edVCode = null;
	private TextView tv_maintitle = null;
	private Button registerBtn = null;
	private ImageView btn_Captcha = null;
	private TextView yinsiText;
	private WebServiceAPI server;
	private PCM_ErrorCode_e PCM_Res;
	private ResultModel resModel;
	private Bitmap bm;
	/**
	 * Holds the "result" extra, or "0" when the intent has no extras, and is sent unchanged as an
	 * argument of the register call.
	 */
	private String resultStr = "NULL";
	private ProgressDialog progressDialog;
	private String username;
	private String password;
	/**
	 * MD5 of "SOFI" + password + "2014"; it is sent to the server and passed on in the bundle
	 * after a successful registration.
	 */
	private String mpassword;
	private String repassword;
	private String vcode;
	private Boolean isOk = false;
	/**
	 * isUserOk starts true so checkVaild does not block a name that was never checked, while
	 * isServerOk starts false so the first register attempt always checks the name on the server
	 * again.
	 */
	private Boolean isUserOk = true;
	private Boolean isServerOk = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register);
		initView();
	}

	private void initView() {
		// With extras but no "result" key, getString returns null and resultStr is null rather
		// than "0".
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.resultStr = bundle.getString("result");
			Log.i("test", "设备序列号：" + resultStr);
		} else {
			this.resultStr = "0";
		}
		tv_maintitle = (TextView) findViewById(R.id.base_title_text);
		tv_maintitle.setText("注册");
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		edUser = (EditText) findViewById(R.id.edUser);
		edPassword = (EditText) findViewById(R.id.edPassword);
		edRepassword = (EditText) findViewById(R.id.edRepassword);
		edVCode = (EditText) findViewById(R.id.edVcode);
		registerBtn = (Button) findViewById(R.id.register_btnRegister);
		btn_Captcha = (ImageView) findViewById(R.id.reg_imgCaptcha);
		yinsiText = (TextView) findViewById(R.id.reg_yinsi);
		// 为验证码按钮设置监听
		btn_Captcha.setOnClickListener(this);
		yinsiText.setOnClickListener(this);
		this.edUser.setOnFocusChangeListener(this);
		registerBtn.setOnClickListener(this);
		// Simulates a tap on the captcha image so onClick starts getPicTask and the first captcha
		// loads without user action; the click listener must be set before this call.
		btn_Captcha.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			UiCommon.INSTANCE.showActivity(1, null);
			finish();
			break;
		case R.id.reg_imgCaptcha:
			new getPicTask().execute(this);
			break;
		case R.id.register_btnRegister:
			// While the username field has focus, the first tap only moves focus to the captcha
			// field; losing focus fires onFocusChange, which starts the name check, and a second
			// tap is needed to register.
			if (this.edUser.isFocused()) {
				this.edUser.clearFocus();
				this.edVCode.requestFocus();
			} else {
				if (checkVaild()) {
					new userRegisterTask().execute(this);
				}

			}

			break;
		case R.id.reg_yinsi:
			Intent intent = new Intent(this, YinsiActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.edUser:
			// The server name check runs only on focus loss and only for a non-blank trimmed name;
			// a blank name is left for checkVaild to report.
			if (!v.hasFocus()) {
				if (!"".equals(this.edUser.getText().toString().trim())) {
					new checkUerNameTask().execute(this);
				}

			}

			break;
		default:
			break;
		}
	}

	protected class getPicTask extends
			AsyncTask<Context, Integer, ResultModel> {

		@Override
		protected ResultModel doInBackground(Context... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				// The captcha request sends an empty string; on JSONException resModel keeps
				// whatever it held before, which is null on the first request.
				resModel = server.PCM_ApplyCaptcha("");
			} catch (JSONException e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
			}
			return resModel;
		}

		@Override
		protected void onPostExecute(ResultModel result) {
			super.onPostExecute(result);

			try {
				// Info is decoded into the captcha bitmap only when the result code is "0"; any
				// other code leaves the previous image in place, and exceptions are only logged.
				if ("0".equals(resModel.getResultCode())) {
					bm = UiCommon.INSTANCE.stringtoBitmap((resModel.getInfo()
							.trim()));
					btn_Captcha.setImageBitmap(bm);
				}
			} catch (Exception e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
				e.printStackTrace();
			}
		}
	}

	protected class userRegisterTask extends
			AsyncTask<Context, Integer, PCM_ErrorCode_e> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows an indeterminate dialog that cannot be cancelled and blocks the screen until
			// onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(RegisterActivity.this,
					RegisterActivity.this.getString(R.string.verif),
					RegisterActivity.this.getString(R.string.regist_tip10),
					true, false);

		}

		@Override
		protected PCM_ErrorCode_e doInBackground(Context... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			// The name check is skipped only when an earlier check reached the server and found
			// the name free; otherwise PCM_Res is refreshed here, and a JSONException leaves the
			// old PCM_Res in place.
			if (!isServerOk || !isUserOk) {
				try {
					PCM_Res = server.PCM_CheckUserName(edUser.getText()
							.toString().trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			PCM_ErrorCode_e ret = null;
			// Registration is sent only when the name check result is PCM_OK; any other code is
			// returned unchanged so that onPostExecute reports it.
			if (PCM_ErrorCode_e.PCM_OK.equals(PCM_Res)) {
				try {
					try {
						// Example: the password "abc123" is hashed from the UTF-8 bytes of
						// "SOFIabc1232014"; if UTF-8 is unsupported, the platform default charset
						// is used instead.
						mpassword = UiCommon.INSTANCE.toMd5("SOFI".concat(
								password).concat("2014")
								.getBytes("utf-8")); // 密码md5加密

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						mpassword = UiCommon.INSTANCE.toMd5("SOFI".concat(
								password).concat("2014").getBytes());
					}

					// The last three arguments are sent as empty strings.
					ret = server.PCM_UserRegister(username, mpassword,
							resultStr, vcode, "", "", "");
				} catch (JSONException e) {
					Log.i("Test", "Exception:********"
							+ e.getMessage().toString().trim());
				}
			} else {
				ret = PCM_Res;
			}

			return ret;
		}

		@Override
		protected void onPostExecute(PCM_ErrorCode_e result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressDialog = null;
			try {
				// A null result comes from a register request that threw or from a name check that
				// produced no code; it clears isServerOk so the next attempt checks the name
				// again.
				if (result == null) {
					isServerOk = false;
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.regist_tip11));
				} else if (PCM_ErrorCode_e.PCM_OK.equals(result)) {
					// On success the username and the hashed password, not the plain one, are
					// handed on in the bundle, and this screen closes.
					PCM_Res = result;
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.regist_tip12));
					Bundle bundle = new Bundle();
					bundle.putString("username", username);
					bundle.putString("password", mpassword);
					UiCommon.INSTANCE.showActivity(9, bundle);
					finish();
				} else if (PCM_ErrorCode_e.PCM_ERR_CAPTCHA_ERROR.equals(result)) {
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.regist_tip13));
					// When the captcha is rejected, the captcha field is cleared and focused for a
					// new entry, but the image is not reloaded here.
					edVCode.setText("");
					edVCode.requestFocus();
				}

				else if (PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH
						.equals(result)) {
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.regist_tip14));
					UiCommon.INSTANCE.showActivity(9, null);
					finish();

				} else if (PCM_ErrorCode_e.PCM_ERR_USERID_EXIST.equals(result)) {
					// If the name is taken, isUserOk becomes false and checkVaild blocks
					// registration until a later focus-loss check returns PCM_OK.
					isUserOk = false;
					isServerOk = true;
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.regist_tip9));
				} else if (PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT
						.equals(result)
						|| PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME.equals(result)) {
					// Both timeout codes clear isServerOk so the next register attempt repeats the
					// name check.
					isServerOk = false;
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.request_out));

				} else {
					UiCommon.INSTANCE.showTip(RegisterActivity.this
							.getString(R.string.regist_tip15));
				}
			} catch (Exception e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
				e.printStackTrace();
			}

		}
	}

	protected class checkUerNameTask extends
			AsyncTask<Context, Integer, PCM_ErrorCode_e> {

		@Override
		protected PCM_ErrorCode_e doInBackground(Context... params) {
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				// On JSONException, PCM_Res keeps the code from the previous check and that code
				// is returned.
				PCM_Res = server.PCM_CheckUserName(edUser.getText().toString()
						.trim());
			} catch (JSONException e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
			}
			return PCM_Res;
		}

		@Override
		protected void onPostExecute(PCM_ErrorCode_e result) {
			super.onPostExecute(result);

			try {
				// The shared PCM_Res is read instead of the result parameter. Only PCM_OK marks
				// the name as usable, and PCM_ERR_USERID_EXIST marks it taken but the server as
				// reached. Every other code, including null, marks the server as unreachable and
				// leaves isUserOk unchanged.
				if (PCM_ErrorCode_e.PCM_OK.equals(PCM_Res)) {
					isUserOk = true;
					isServerOk = true;
				} else if (PCM_ErrorCode_e.PCM_ERR_USERID_EXIST.equals(PCM_Res)) {
					isUserOk = false;
					isServerOk = true;

				} else if (PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR
						.equals(PCM_Res)) {
					isServerOk = false;
				} else
					isServerOk = false;

			} catch (Exception e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads and trims all four fields into the fields that userRegisterTask uses, then tests them
	 * in order, shows the tip for the first failure and returns false. Example: username "bob",
	 * "secret1" entered twice, a captcha filled in and the name not flagged as taken passes the
	 * empty and match checks but fails the six-character name minimum.
	 */
	public boolean checkVaild() {
		this.username = edUser.getText().toString().trim();
		this.password = edPassword.getText().toString().trim();
		this.repassword = edRepassword.getText().toString().trim();
		this.vcode = edVCode.getText().toString().trim();
		if ("".equals(username)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip1));
			isOk = false;
		} else if ("".equals(this.password)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip2));
			edPassword.requestFocus();
			isOk = false;
		} else if ("".equals(this.repassword)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip3));
			edRepassword.requestFocus();
			isOk = false;
		} else if (!this.repassword.equals(this.password)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.pw_inconsistent));
			isOk = false;
		} else if ("".equals(this.vcode)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip5));
			isOk = false;
		} else if (!isUserOk && !"".equals(this.username)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip9));
			isOk = false;
		} else if (this.username.length() < 6) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip7));
			isOk = false;
		} else if (this.repassword.length() < 6) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.regist_tip8));
			isOk = false;
		} else if (!isInputCorrect(this.username)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.input_error));
			isOk = false;
		} else if (!isInputCorrect(this.password)) {
			UiCommon.INSTANCE.showTip(this
					.getString(R.string.input_error));
			isOk = false;
		} else {
			isOk = true;
		}
		return isOk;
	}
	
	 
   /**
    * Accepts only strings of one or more ASCII letters, digits, underscores or hyphens; "user_01"
    * passes, while "user 01" and "" fail.
    */
   private boolean isInputCorrect(String input)
    {
        //只能英文字母、数字、_和-（汉字不算）
    	String regex="^[a-zA-Z0-9_\\-]+$";
        Pattern p=Pattern.compile(regex);
        Matcher m=p.matcher(input); 
        return (m.matches());
    }
}
