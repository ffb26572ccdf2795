/*
 * Startup screen that decides where the app goes first. It reads the saved credentials from the
 * "Global" preferences. With no active network it offers network settings. With both name and
 * password stored it logs in on a background task, and otherwise it waits briefly and opens
 * MainActivity. A successful login copies the credentials into Globals and starts a thread that
 * sets up the SIP transporter; that thread posts message 0 to mHandler, which opens
 * MenuTabActivity and closes this screen, while a failed login or a non-zero transporter init goes
 * to UiCommon.showActivity(1, null) instead.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.torvato.foundation.shdt.ISipServerListener;
import com.torvato.foundation.shdt.SHDataTransporterNative;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import org.json.JSONException;

/**
 * Serves as the listener for the network dialog, so the dialog's button callbacks below decide
 * between opening settings and closing the screen.
 */
public class WelcomeActivity extends ExActivity implements ISimpleDialogListener {
    
    /**
     * Web service client, created on the first login attempt and then reused.
     */
    private WebServiceAPI server;
    private SharedPreferences SP;
    private String username, password;
    /**
     * Last login result, written on the background thread and read in onPostExecute.
     */
    private PCM_ErrorCode_e PCM_Res;
    private TextView tvHint;
    private boolean reConnect = false, SIPisOK = false;
    /**
     * Passed to SHDataTransporterNative.init; this instance only logs server state changes.
     */
    private ISipServerListener SIPSERVERLISTENER;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
        // onConnectionRequest answers 0 to every request, and incoming data and messages are
        // ignored.
        SIPSERVERLISTENER = new ISipServerListener() {
            @Override
            public void onServerState(int state) {
                Log.i("test", "ISipServerListener:" + state);
            }

            @Override
            public int onConnectionRequest(String guestAccount, int mediaInfoType) {
                return 0;
            }
            @Override
            public void onReceiveData(String from, byte[] data) {
                
            }
            @Override
            public void onReceiveMessage(String from, String message) {
                
            }
        };
        // Runs last because initView reads SP and can lead to the SIP thread, which needs the
        // listener.
        initView();
    }
    
    @Override
    protected void onResume() {
        JPushInterface.onResume(this.getApplicationContext());
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        JPushInterface.onPause(this.getApplicationContext());
        super.onPause();
    }
    
    private void initView() {
        username = SP.getString("UserName", "");
        password = SP.getString("Password", "");
        tvHint = (TextView) findViewById(R.id.tvHint);
        // The network check comes first, so no login is tried offline. Both fields must be
        // non-empty: a saved user name with an empty password takes the initTask path.
        if (!isNetworkConnected(getApplicationContext())) {
            openNetworkSettings(this);
        } else if (!"".equals(username) && !"".equals(password)) {
            new loginTask().execute();
        } else {
            new initTask(WelcomeActivity.this, R.string.loading, R.string.load_fail,
                    false).execute();
        }
    }
    
    /**
     * Returns true only when an active network exists and reports connected; a null NetworkInfo,
     * meaning no network, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
            return false;
        }
        return true;
    }
    
    private void openNetworkSettings(Context context) {
        // This activity is the listener, so Set goes to onPositiveButtonClicked(int) and Cancel
        // goes to onNegativeButtonClicked.
        SimpleDialogFragment
                .createBuilder(this, getSupportFragmentManager())
                .setTitle(getString(R.string.internet))
                .setMessage(getString(R.string.internet_tip))
                .setPositiveButtonText(getString(R.string.set))
                .setNegativeButtonText(getString(R.string.cancel)).show();
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        Intent intent = null;
        // Above GINGERBREAD_MR1 the wireless settings action is used; older releases name the
        // settings app's wireless screen directly.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 3.0以上打开无线设置界面
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
        // The welcome screen closes after opening settings, so the app must be started again once
        // the network is up.
        finish();
    }
    
    @Override
    public void onPositiveButtonClicked(int requestCode, String requestStr) {
        // The two-argument variant opens Wi-Fi settings and leaves this screen open.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }
    
    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // Declining network setup closes the start screen.
        finish();
    }
    
    /**
     * Runs the native SIP setup off the UI thread and reports back only through mHandler or
     * runOnUiThread.
     */
    private class initSipThread extends Thread {
        
        @Override
        public void run() {
            try {
                // Each native call returns 0 on success. If setServerAddress fails, setAccount is
                // skipped, but message 0 is still sent, so navigation goes ahead.
                if (SHDataTransporterNative.init(SIPSERVERLISTENER) == 0) {
                    if (SHDataTransporterNative.setServerAddress("stun.sip-gateway.example:4478",
                            "turn.sip-gateway.example:4478", "sip:sgw.sip-gateway.example:51234") == 0) {
                        if (Globals.ISLANHOSTSTATE) {
                            // In LAN host state the account is cleared with nulls; otherwise the
                            // account is the user name with the gateway domain appended, plus the
                            // stored password.
                            SHDataTransporterNative.setAccount(null, null);
                        } else {
                            SHDataTransporterNative.setAccount(Globals.USERNAME + "@sip-gateway.example",
                                    Globals.PASSWORD);
                        }
                    }
                    Message msg = new Message();
                    // 0 is the only what value that mHandler acts on.
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                } else {
                    // Toast 必须在UI线程中显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WelcomeActivity.this, "SIP登陆失败", Toast.LENGTH_SHORT).show();
                            // 同登录失败：转到登录界面
                            UiCommon.INSTANCE.showActivity(1, null);
                        }
                    });
                }
            } catch (Exception e) {
                // Exceptions are only printed, which leaves the user on this screen.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Path for users without saved credentials; EndDismiss is false, and doStuffWithResult runs
     * once the background step ends.
     */
    protected class initTask extends LoadingDialog<Context, Boolean> {
        public initTask(Activity activity, int LoadingID, int FailID,
                boolean EndDismiss) {
            super(activity, LoadingID, FailID, EndDismiss);
        }
        
        @Override
        public Boolean doInBackground(Context... params) {
            try {
                // An interruption is ignored, and the result is always true.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return true;
        }
        
        /**
         * ui线程
         */
        @Override
        public void doStuffWithResult(Boolean result) {
            tvHint.setText(R.string.init_success);
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    
    protected class loginTask extends AsyncTask<Void, Void, PCM_ErrorCode_e> {
        
        @Override
        public PCM_ErrorCode_e doInBackground(Void... arg0) {
            // The client is built on the first login only and reused afterwards.
            if (server == null)
                server = new WebServiceApiImpl();
            try {
                // A JSONException leaves PCM_Res unchanged. On a first attempt it stays null,
                // which is not PCM_OK, so onPostExecute takes the failure branch.
                PCM_Res = server.PCM_UserLogin(username, password);
            } catch (JSONException e) {
                Log.i("Test",
                        "Exception:********" + e.getMessage().toString().trim());
                
            }
            return PCM_Res;
        }
        
        @Override
        public void onPostExecute(PCM_ErrorCode_e arg0) {
            try {
                // The credentials go into Globals before the thread starts, because initSipThread
                // builds the SIP account from Globals.USERNAME and Globals.PASSWORD.
                if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
                    Globals.USERNAME = username;
                    Globals.PASSWORD = password;
                    new initSipThread().start();
                } else {
                    UiCommon.INSTANCE
                            .showActivity(1, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Created during construction on the main thread, so handleMessage runs there; this is why the
     * SIP thread posts here to start MenuTabActivity.
     */
    Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(WelcomeActivity.this,
                            MenuTabActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
}
