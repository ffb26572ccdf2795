/*
 * Login screen for the smart-home app: it resets the shared Globals state, fills the user box from
 * the saved name, and offers account login, demo login, LAN host mode, and register or
 * forgot-password, which also run in LAN mode. Account and demo logins run loginTask, which hashes
 * the password and calls PCM_UserLogin. On success it copies the credentials into Globals and
 * SharedPreferences and starts initSipThread. The LAN paths skip the web login and start
 * initSipThread directly with a fixed LAN user name. initSipThread sets up the native SIP
 * transporter and posts message 0 to mHandler, which picks the next screen from
 * Globals.ISLANHOSTSTATE, so that flag must be set before the thread starts.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.torvato.foundation.shdt.ISipServerListener;
import com.torvato.foundation.shdt.SHDataTransporterNative;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * 开启页
 */
public class MainActivity extends ExActivity implements
		View.OnClickListener, TextWatcher {

	private EditText edUser;
	private EditText edPassword;
	/**
	 * Set by the first Back press and cleared by mExitHandler two seconds later; a second Back
	 * press while it is true quits the app.
	 */
	private boolean isExit = false;
	/**
	 * Becomes true once initSipThread has initialised the native transporter, so onRestart knows
	 * there is something to release.
	 */
	private boolean isSIPConnect = false;
	private String username;
	private String password;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private WebServiceAPI server;
	/**
	 * Holds the latest login result: doInBackground returns it and doStuffWithResult reads it. If
	 * PCM_UserLogin throws JSONException it keeps its earlier value, which is null before any call
	 * has returned.
	 */
	private PCM_ErrorCode_e PCM_Res;
	/**
	 * User name saved by the last successful non-demo login, read once in initView; a typed name
	 * that differs from it makes loginTask wipe the per-user caches.
	 */
	private String local_userName;
	/**
	 * Listener handed to SHDataTransporterNative.init; all its callbacks are empty and
	 * onConnectionRequest returns 0.
	 */
	private ISipServerListener SIPSERVERLISTENER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// clean runs before initView, so every path started from this screen begins from default
		// Globals rather than from a previous session's values.
		clean();
		initView();
	
		/**
		 * SIP connection listener
		 */
		SIPSERVERLISTENER = new ISipServerListener() {
			@Override
			public void onServerState(int arg0) {
			}

			@Override
			public int onConnectionRequest(String arg0, int arg1) {
				return 0;
			}

			@Override
			public void onReceiveMessage(String arg0, String arg1) {
			}

			@Override
			public void onReceiveData(String arg0, byte[] arg1) {
			}

		};
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Mode flags are cleared on every return to this screen, so a button press must set them
		// again before its path starts.
		Globals.ISLANHOSTSTATE = false;
		Globals.ISYANSHISTATE = false;	
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// Coming back to the login screen tears down the native transporter if an earlier
		// initSipThread brought it up.
		if(isSIPConnect)
		{
			SHDataTransporterNative.release();
		}
		Globals.ISLANHOSTSTATE = false;
		Globals.RegisterUser = false;
		Globals.ForgetPW = false;
	}

	/*
	获取数据
	*/
	private void initView() {
		// The "Global" preferences file holds the saved UserName and Password, plus the cached
		// lists that loginTask clears when the user changes.
		SP = getSharedPreferences("Global", MODE_PRIVATE);
		local_userName = SP.getString("UserName", "");

		edUser = (EditText) findViewById(R.id.edUser);
		edUser.setText(local_userName);
		edPassword = (EditText) findViewById(R.id.edPassword);
		findViewById(R.id.login_user).setOnClickListener(this);
		findViewById(R.id.login_password).setOnClickListener(this);
		findViewById(R.id.btnRegisterUser).setOnClickListener(this);
		findViewById(R.id.btnForgetPW).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnYanshi).setOnClickListener(this);
		findViewById(R.id.btnLanhost).setOnClickListener(this);
		edUser.addTextChangedListener(this);
		edPassword.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_user: {
			edUser.setFocusable(true);
			edUser.requestFocus();
			// Moves the cursor to the end of any existing text; empty text needs no selection.
			if (!edUser.getText().toString().equals("")) {
				edUser.setSelection(edUser.getText().toString().length());
			}
			showInput();
		}
			break;
		case R.id.login_password: {
			edPassword.setFocusable(true);
			edPassword.requestFocus();
			if (!edPassword.getText().toString().equals("")) {
				edPassword.setSelection(edPassword.getText().toString().length());
			}
			showInput();
		}
			break;
		case R.id.btnRegisterUser: {
			// Register runs in LAN mode with no web login: it uses a fixed LAN user and an empty
			// password, then starts the SIP thread, whose success opens screen 3 through UiCommon.
			Globals.ISLANHOSTSTATE = true;
			Globals.RegisterUser = true;
			Globals.USERNAME = "adminLan";
			Globals.PASSWORD = "";
			// Stores an empty string under the key named by Globals.USERNAME, which here is
			// "adminLan".
			SP.edit().putString(Globals.USERNAME,"").commit();
			new initSipThread().start();
		}
			break;
		case R.id.btnForgetPW: {
			Globals.ISLANHOSTSTATE = true;
			Globals.ForgetPW = true;
			Globals.USERNAME = "adminLan";
			Globals.PASSWORD = "";
			SP.edit().putString(Globals.USERNAME,"").commit();
			new initSipThread().start();
		}
			break;
		case R.id.btnLogin: {
			// Both the Login button and the Enter key in the password box start loginTask, with
			// this activity as the context parameter.
			new loginTask(this, R.string.logining, R.string.load_fail)
					.execute(this);
		}
			break;
		case R.id.btnYanshi: { // 启动体验页面
			// With this flag set, loginTask uses built-in demo credentials and leaves the saved
			// credentials and caches untouched.
			Globals.ISYANSHISTATE = true;
			new loginTask(this, R.string.logining, R.string.load_fail)
					.execute(this);
		}
			break;
		case R.id.btnLanhost: { // 启动局域网
			Globals.ISLANHOSTSTATE = true;
			Globals.USERNAME = "adminLan";
			Globals.PASSWORD = "";
			SP.edit().putString(Globals.USERNAME,"").commit();
			new initSipThread().start();
		}
			break;
		}
	}

	/**
	 * Runs the blocking native setup off the UI thread. When init returns 0, it sets a null
	 * account in LAN mode and otherwise USERNAME at the gateway domain with the hashed PASSWORD.
	 * isSIPConnect and message 0 follow a zero init whatever setServerAddress returns. A nonzero
	 * init only shows a toast, posted through runOnUiThread because Toast needs the UI thread.
	 */
	private class initSipThread extends Thread {
		public void run() {
			try {
				if ((SHDataTransporterNative.init(SIPSERVERLISTENER)) == 0) {
					if (0 == SHDataTransporterNative.setServerAddress("stun.sip-gateway.example:4478","turn.sip-gateway.example:4478", "sip:sgw.sip-gateway.example:51234")) {
						if (Globals.ISLANHOSTSTATE) {
							SHDataTransporterNative.setAccount(null, null);
						} else {
							SHDataTransporterNative.setAccount(Globals.USERNAME	+ "@sip-gateway.example", Globals.PASSWORD);
						}
					}
					isSIPConnect = true;
					Message msg = new Message();
					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this, "SIP登陆失败",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				// Any exception from the native calls is only printed, so neither a toast nor the
				// next screen appears.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may start activities;
	 * message 0 means the SIP setup finished.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int arg = msg.arg1;
			switch (msg.what) {
			case 0: {
				// LAN paths open screen 3 with isAddLanHost false and keep this activity. An
				// account or demo login opens MenuTabActivity and finishes this one, so Back does
				// not return here.
				if (Globals.ISLANHOSTSTATE) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isAddLanHost", false);
					UiCommon.INSTANCE.showActivity(3, bundle);
				} else {
					Intent intent = new Intent(MainActivity.this,
							MenuTabActivity.class);
					startActivity(intent);
					MainActivity.this.finish();
				}
			}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// android.view.inputmethod.InputMethodManager.toggleSoftInput()方法
	private void showInput() {
		InputMethodManager imm = (InputMethodManager) getApplication()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput shows the keyboard when it is hidden and hides it when it is already
		// shown.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * doInBackground performs the web login, and doStuffWithResult then either saves state and
	 * starts SIP or shows an error tip.
	 */
	protected class loginTask extends LoadingDialog<Context, PCM_ErrorCode_e> {

		public loginTask(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public PCM_ErrorCode_e doInBackground(Context... params) {
			if (Globals.ISYANSHISTATE) { // 启动体验页面
				username = "demo_user";
				password = "123456";
			} else {
				// Both fields are trimmed, so leading or trailing spaces never reach the server.
				username = edUser.getText().toString().trim();
				password = edPassword.getText().toString().trim();
			}
			try {
				// The trimmed password is wrapped in a fixed prefix and suffix, encoded as UTF-8
				// and passed to toMd5. From here on, password holds that hash, which is what gets
				// sent, saved and given to SIP.
				String mpassword = "SOFI" + password + "2014";
				password = UiCommon.INSTANCE.toMd5(mpassword.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				// Uses the platform default charset only if UTF-8 encoding throws.
				String mpassword = "SOFI" + password + "2014";
				password = UiCommon.INSTANCE.toMd5(mpassword.getBytes());
			}

			// The web service client is created once and reused for later attempts.
			if (server == null)
				server = new WebServiceApiImpl();
			try {
				if (!Globals.ISYANSHISTATE) {
					// A different user name wipes the cached region, camera and version entries
					// and the stored alarms. This happens before the login result is known, so it
					// also happens when the login then fails.
					if (!local_userName.equals(username)) {
						editor = SP.edit();
						editor.remove("RegionList");
						editor.remove("CameraList");
						editor.remove("CameraListRecombine");
						editor.remove("Version");
						editor.commit();
						Database DB = new DatabaseImpl();
						DB.deleteAlarms();
					}
				}
				
				PCM_Res = server.PCM_UserLogin(username, password);
			} catch (JSONException e) {
				Log.i("Test", "Exception:********" + e.getMessage().toString().trim());
			}
			return PCM_Res;
		}

		@Override
		public void doStuffWithResult(PCM_ErrorCode_e result) {
			try {
				// On PCM_OK a non-demo login saves the name and the hash; customContents is
				// cleared only when the name changed.
				if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
					if (!Globals.ISYANSHISTATE) {

						if (!local_userName.equals(username)) {
							UiCommon.customContents.clear();// 记录客户定义的信息
						}
						SP.edit().putString("UserName", username).commit();
						SP.edit().putString("Password", password).commit();
					}
					// Globals must hold the credentials before initSipThread starts, because the
					// thread builds the SIP account from them.
					Globals.USERNAME = username;
					Globals.PASSWORD = password;
					new initSipThread().start();
				} else if (result == PCM_ErrorCode_e.PCM_ERR_USERID_NOT_EXIST) {
					// Each failure clears the demo flag, so the next attempt uses the typed
					// fields, and shows a tip chosen by error code. Any other code, including
					// null, gets the request-out tip.
					Globals.ISYANSHISTATE = false;
					UiCommon.INSTANCE.showTip(getString(R.string.ws_info9));
				} else if (result == PCM_ErrorCode_e.PCM_ERR_PWD_FAILUR) {
					Globals.ISYANSHISTATE = false;
					UiCommon.INSTANCE.showTip(getString(R.string.ws_info10));
				} else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR) {
					Globals.ISYANSHISTATE = false;
					UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
				} else {
					Globals.ISYANSHISTATE = false;
					UiCommon.INSTANCE.showTip(getString(R.string.request_out));
				}
			} catch (Exception e) {
				Log.i("test",
						"Exception:********" + e.getMessage().toString().trim());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Its only job is to clear isExit when the delayed message from exit arrives.
	 */
	Handler mExitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Back must be pressed twice within 2000 ms to quit. The first press shows a tip and arms the
	 * timer; the second releases the native transporter and ends the app.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),
					getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
			mExitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			SHDataTransporterNative.release();
			UiCommon.INSTANCE.finishAppNow();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		}
		return true;
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int arg1, int arg2,
			int arg3) {
		// Treats a trailing newline as the Enter key. For "alice\n" in the user box, the text
		// becomes "alice" and focus moves to the password box; in the password box the newline is
		// removed and loginTask starts. setText fires this method again, but the new text no
		// longer ends in a newline, so it does not loop.
		if (charSequence.length() != 0) {
			if (charSequence.toString().substring(charSequence.length() - 1)
					.equals("\n")) {
				if (edUser.isFocused()) {
					edUser.setText(
					charSequence.subSequence(0, charSequence.length() - 1));

					edPassword.setFocusable(true);
					edPassword.requestFocus();
					if (!edPassword.getText().toString().equals("")) {
						edPassword.setSelection(edPassword.getText().toString()
								.length());
					}
				} else if (edPassword.isFocused()) {
					edPassword.setText(
					charSequence.subSequence(0, charSequence.length() - 1));
					new loginTask(this, R.string.logining, R.string.load_fail)
							.execute(this);
				}
			}
		}
	}

	/**
	 * Resets the shared session values in Globals: strings become empty, port and list arrays
	 * become fresh one-element arrays, object lists and channel references become null, and the
	 * mode flags become false.
	 */
	public void clean() {
		Globals.USERNAME = "";
		Globals.PASSWORD = "";
		Globals.COOKIE = "";
		Globals.DEVICEIDENTIFY = "";
		Globals.REGIONICON = "";
		Globals.REGIONNAME = "";
		Globals.LOCALPORT = new int[1];
		Globals.LOCALZIGBEEPORT = new int[1];
		Globals.LOCALHOSTPORT = new int[1];
		Globals.VERSION = 0;
		Globals.REGIONLIST = new String[1];
		Globals.OBJECTLIST = new String[1];
		Globals.CAMERALIST = new String[1];
		Globals.ZIGBEELIST = new String[1];
		Globals.SCENESLIST = new String[1];
		Globals.TIMINGSLIST = new String[1];
		Globals.SCENEOBJECTLIST = null;
		Globals.OR_REGIONLIST = null;
		Globals.REGIONNAMELIST = null;
		Globals.ZIGBEEOBJECTLIST = null;
		Globals.DEVICELIST = null;
		Globals.OBJECTARRAYLIST = null;
		Globals.CAMERAOBJECTLIST = null;
		Globals.LANDEVICELIST = null;
		Globals.TIMINGOBJECTLIST = null;
		Globals.CURRENTDEVICE = null;
		Globals.TIMEOUTFORCAMERA = 12;
		Globals.mCurrentDataChannel = null;
		Globals.mCurrentHomeController = null;
		Globals.mSHZigbeeComposer = null;
		Globals.mSHHostManagement = null;
		Globals.ALARMLINKAGELIST = new String[1];
		Globals.ACTIONLIST = new String[1];
		Globals.GUIDELIST = new String[1];
		Globals.ALARMLINKAGEOBJECTLIST = null;
		Globals.ACTIONOBJECTLIST = null;
		Globals.GUIDEOBJECTLIST = null;
		Globals.screen_state = "Intent.ACTION_SCREEN_ON";
		Globals.versionName = ""; // 版本号
		Globals.DEFAULT_ZZKZITEM = 0;
		Globals.CONNTECTTYPE = "nonet"; // 网络连接状态
		Globals.host_password_update = 12345;// 修改网关设备的密码
		Globals.CONNECTSTATE = false;
		Globals.ISYANSHISTATE = false;
		Globals.ISREADLOGOUT = false;
		Globals.JPUSHID = null;
		Globals.ISLANHOSTSTATE = false;
		Globals.RegisterUser = false;
		Globals.ForgetPW = false;
		Globals.ALARMNUMNOTREAD = 0;
		Globals.GUIDESTATE = 0;
		Globals.DATACHANNELLISTENER = null;
		Globals.HOMECONTROLLERLISTENER = null;
		Globals.ZIGBEECOMPOSERLISTENER = null;
		Globals.deviceInfo = null;
	}

}
