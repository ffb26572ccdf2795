/*
 * Lists smart-home hosts found on the local network and lets the user pick one as the current host
 * or add one to the account. getLanDeviceInfoTask starts discovery through the shared
 * Globals.mSHHostManagement with hostManagementListener. Each new host is posted to handler as
 * message 7, which gives it a data channel and home controller, connects it and appends it to
 * dataList. Data-channel broadcasts become message 8, which updates that host's connected flag. A
 * tap either hands the host number to another screen, adds the host through addDeviceTask, or
 * makes it the global current host and connects it through getConnectStateTask.
 */
package com.elmelia.smarthome.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.CrashApplication;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ExActivity;
import com.elmelia.smarthome.activities.SlPicPopupWindow2;
import com.elmelia.smarthome.adapter.LanHostAdapter;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.HostValidateUtil;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.RefreshLoadLayout;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthomesdk.IHostManagementListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHHostManagement;

import java.util.ArrayList;

import org.json.JSONException;

public class LanHostListActivity extends ExActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ArrayList<Device> dataList;
    private LanHostAdapter mAdapter;
    private ListView listView;
    private RefreshLoadLayout swipeLayout;
    private Device device;
    private String identify;
    private TextView tvTitle;
    private SharedPreferences SP;
    private SharedPreferences.Editor editor;
    private SlPicPopupWindow2 menuWindow;
    private WebServiceAPI server;
    private String addDeviceNo;
    /**
     * Chooses the add-to-account branch in onItemClick instead of host selection; set once in
     * onCreate from the launching intent.
     */
    private Boolean isAddLanHost = false;
    private IHostManagementListener hostManagementListener;
    private ProgressDialog progressDialog;


    /**
     * Handles the two buttons of the popup opened from host_button; the popup is dismissed before
     * any navigation. The LAN choice passes isAddLanHost true, the same extra this activity reads
     * in onCreate.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            Bundle bundle = new Bundle();
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_scan:// 扫一扫
                    bundle.putInt("ActivityCode", 10);
                    UiCommon.INSTANCE.showActivity(8, bundle);
                    break;
                case R.id.btn_fromlan:// 从局域网
                    bundle.putBoolean("isAddLanHost", true);
                    UiCommon.INSTANCE.showActivity(3, bundle);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Turns each DCNotification broadcast into message 8 so the state change is applied on the
     * handler's thread. tokenId is matched against host identifies there. A missing state extra
     * reads as 0, which marks the host not connected.
     */
    private BroadcastReceiver _dataChannelStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            String tokenId = intent.getStringExtra("tokenId");
            int state = intent.getIntExtra("state", 0);
            Message msg = new Message();
            msg.what = 8;
            msg.arg1 = state;
            msg.obj = tokenId;
            handler.sendMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hostlist);
        // The launching intent must carry extras, since getExtras() is dereferenced directly; an
        // absent isAddLanHost key reads as false.
        isAddLanHost = getIntent().getExtras().getBoolean("isAddLanHost");
        Log.i("test", "添加局域网主机" + isAddLanHost);
        initView();
        initListener();

    }

    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torvato.foundation.shdt.DCNotification");
        registerReceiver(_dataChannelStateBroadcastReceiver, filter);
        // Discovery is started on every onStart and stopped in onStop, so the listener only
        // receives hosts while the screen is visible.
        new getLanDeviceInfoTask(false).execute();
    }

    protected void onRestart() {
        super.onRestart();
        onRefresh();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStop() {
        // Undoes onStart: the receiver is unregistered, and the listener is detached before
        // discovery stops, so no further hosts reach this activity.
        unregisterReceiver(_dataChannelStateBroadcastReceiver);
        if (null != Globals.mSHHostManagement) {
            Globals.mSHHostManagement.removeListener();
            Globals.mSHHostManagement.stopLanHostDiscovery();
        }
        super.onStop();
    }

    private void initView() {
        SP = getSharedPreferences("Global", MODE_PRIVATE);
        // identify holds the saved chosen host's identify under the Globals.USERNAME key, or ""
        // when none is saved. The adapter highlights it, and a discovered host with the same
        // identify becomes the global current host.
        identify = SP.getString(Globals.USERNAME, "");
        tvTitle = (TextView) findViewById(R.id.base_title_text);
        tvTitle.setText("局域网主机列表");
        dataList = new ArrayList<Device>();

        listView = (ListView) findViewById(R.id.base_listview);
        listView.setHeaderDividersEnabled(true);
        swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
        swipeLayout.setListView(listView);
        swipeLayout.setOnRefreshListener(this);
        mAdapter = new LanHostAdapter(this);
        mAdapter.setListView(listView);
        mAdapter.setIdentify(identify);
        mAdapter.setList(dataList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.base_img_back).setOnClickListener(this);
        findViewById(R.id.base_img_layout).setOnClickListener(this);
        findViewById(R.id.host_button).setOnClickListener(this);
    }

    public void initListener() {
        hostManagementListener = new IHostManagementListener() {
            @Override
            public void onHostDiscovered(SHHostManagement hostManagement, String deviceStr) {
                Log.i("test", "LanHostListActivity-->发现设备");
                // Hosts whose parsed identify is null are dropped, and hosts already in dataList
                // with the same identify are skipped, so each identify appears once. Only new
                // hosts are posted to the handler, which owns all changes to dataList and the
                // adapter.
                Device device = ObjBuildUtil.str2LanDev(deviceStr);
                boolean flag = false;
                if (device.getIdentify() != null) {
                    for (Device gDevice : dataList) {
                        if (gDevice.getIdentify().equals(device.getIdentify())) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        Message msg = new Message();
                        msg.what = 7;
                        msg.obj = device;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onConnectState(SHHostManagement hostManagement, int state) {
            }

            @Override
            public void onDownloadFirmwareProgress(SHHostManagement hostManagement, int arg1) {
            }
        };
    }

    /**
     * The handler binds to the thread that creates the activity, so dataList and the adapter are
     * changed only there, whatever thread the SDK listener and the receiver run on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    Device lan_device = (Device) msg.obj;
                    // An existing channel or controller on the parsed device is reused; otherwise
                    // a channel keyed by the identify is created. The controller is started on
                    // that channel before connect is called.
                    if (lan_device.getDataChannel() == null) {
                        SHDataChannel dataChannel = new SHDataChannel(LanHostListActivity.this, lan_device.getIdentify());
                        lan_device.setDataChannel(dataChannel);
                    }
                    if (lan_device.getHomeController() == null) {
                        SHHomeController homeController = new SHHomeController(CrashApplication.getInstance());
                        homeController.setTimeout(Globals.TIMEOUTFORCAMERA);
                        homeController.start(lan_device.getDataChannel());
                        lan_device.setHomeController(homeController);
                    }
                    // When the discovered host is the saved one, it becomes the global current
                    // host at once, without a tap.
                    if (identify.equals(lan_device.getIdentify())) {
                        Globals.mCurrentDataChannel = lan_device.getDataChannel();
                        Globals.mCurrentHomeController = lan_device.getHomeController();
                    }
                    // The connect result is not read here; state changes arrive later through the
                    // DCNotification broadcast and are applied under message 8.
                    lan_device.getDataChannel().connect(10000);
                    dataList.add(lan_device);
                    mAdapter.setList(dataList);
                    if (identify.equals(lan_device.getIdentify())) {
                        mAdapter.setIdentify(identify);
                    }
                    mAdapter.notifyDataSetChanged();

                    break;
                case 8:
                    String tokenId = (String) msg.obj;
                    // Only the first host whose identify equals tokenId is updated; a token that
                    // matches no listed host changes nothing.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getIdentify().equals(tokenId)) {
                            // state 2 means the data channel is connected
                            if (2 == msg.arg1) {
                                dataList.get(i).setState(true);
                            } else {
                                dataList.get(i).setState(false);
                            }
                            mAdapter.setList(dataList);
                            mAdapter.setIdentify(identify);
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped host is kept in the device field, which getConnectStateTask and the add
        // branch read.
        device = (Device) listView.getItemAtPosition(position);
        // The RegisterUser flag is checked first, then ForgetPW. Both save the current identify
        // unchanged and pass only the host number as "result" to the next screen.
        if (Globals.RegisterUser) {
            editor = SP.edit();
            editor.putString(Globals.USERNAME, identify);
            editor.commit();
            Bundle bundle = new Bundle();
            bundle.putString("result", device.getNo());
            UiCommon.INSTANCE.showActivity(5, bundle);
        } else if (Globals.ForgetPW) {
            editor = SP.edit();
            editor.putString(Globals.USERNAME, identify);
            editor.commit();
            Bundle bundle = new Bundle();
            bundle.putString("result", device.getNo());
            UiCommon.INSTANCE.showActivity(6, bundle);
        } else {
            // A host whose number already appears in Globals.DEVICELIST gets an "already added"
            // tip. Otherwise its number is stored in addDeviceNo for addDeviceTask to read, since
            // that task takes no parameters.
            if (isAddLanHost) {
                boolean isExist = false;
                if (Globals.DEVICELIST != null) {
                    for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
                        if (device.getNo().equals(Globals.DEVICELIST.get(i).getNo())) {
                            UiCommon.INSTANCE.showTip(getString(R.string.dv_already));
                            isExist = true;
                        }
                    }
                }
                if (!isExist) {
                    addDeviceNo = device.getNo();
                    new addDeviceTask(LanHostListActivity.this, R.string.loading, R.string.load_fail, false).execute();
                }
            } else {
                // A tapped host other than the chosen one (or the first one tapped when none is
                // chosen) becomes the chosen host and is saved to preferences.
                if (!device.getIdentify().equals(identify)) {
                    identify = device.getIdentify();
                    editor = SP.edit();
                    editor.putString(Globals.USERNAME, identify);
                    editor.commit();
                    mAdapter.setIdentify(identify);
                    mAdapter.notifyDataSetChanged();
                    Globals.mCurrentDataChannel = device.getDataChannel();
                    Globals.mCurrentHomeController = device.getHomeController();
                }
                // state value 11: host has not authorized this client yet
                if (device.getStateValue() == 11) {
                    Toast.makeText(this, "未通过验证", Toast.LENGTH_SHORT).show();
                    String content = SP.getString("requesContent", "我是" + Globals.USERNAME);

                    HostValidateUtil.getInstance().requestRegister(device.getIdentify(), content);
                } else {
                    // The connect task works on the global current channel, which is now the
                    // tapped host's channel.
                    new getConnectStateTask(LanHostListActivity.this, R.string.loading, R.string.load_fail, true).execute(device);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_img_layout:
            case R.id.base_img_back:
                finish();
                break;
            case R.id.host_button:
                Bundle bundle = new Bundle();
                if (Globals.RegisterUser) {
                    bundle.putInt("ActivityCode", 5);
                    UiCommon.INSTANCE.showActivity(8, bundle);
                } else {
                    menuWindow = new SlPicPopupWindow2(this, itemsOnClick);
                    menuWindow.showAtLocation((View) findViewById(R.id.host_list), Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        new getLanDeviceInfoTask(true).execute();
    }

    @Override
    protected void onDestroy() {
        // Hosts found here but not taken on as the current host are stopped and disconnected.
        for (Device lan_device : dataList) {
            // Channels are compared by reference, so the host whose channel is the global current
            // one keeps running for other screens, whether it was chosen by a tap or matched the
            // saved identify on discovery.
            if (lan_device.getDataChannel() != Globals.mCurrentDataChannel) {
                lan_device.getHomeController().stop();
                lan_device.getDataChannel().disconnect();
            }
        }
        super.onDestroy();
    }

    /**
     * Adds the host in addDeviceNo to the account. The server is asked to check the number first,
     * and the register call runs only when the check returns PCM_OK.
     */
    private class addDeviceTask extends LoadingDialog<Void, PCM_ErrorCode_e> {
        public addDeviceTask(Activity activity, int loadingMsg, int failMsg, boolean showDialog) {
            super(activity, loadingMsg, failMsg, showDialog);
        }

        @Override
        public PCM_ErrorCode_e doInBackground(Void... params) {
            // The web-service client is created lazily and kept in the activity field, so later
            // tasks reuse it.
            if (server == null) {
                server = new WebServiceApiImpl();
            }
            PCM_ErrorCode_e PCM_Res;
            try {

                PCM_Res = server.PCM_CheckDeviceID(addDeviceNo);
                if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
                    PCM_Res = server.PCM_RegisterDevice(addDeviceNo);
                }
            } catch (JSONException e) {
                PCM_Res = PCM_ErrorCode_e.PCM_FAILUR;
            }
            return PCM_Res;
        }

        @Override
        public void doStuffWithResult(PCM_ErrorCode_e result) {
            try {
                // On success the activity returns result code 7611 with isAdd true and closes.
                // Every other code maps to a tip, and codes not listed fall back to load_fail.
                if (result == PCM_ErrorCode_e.PCM_OK) {
                    UiCommon.INSTANCE.showTip(getString(R.string.add_success));
                    Intent intent = new Intent();
                    intent.putExtra("isAdd", true);
                    setResult(7611, intent);
                    finish();
                } else if (result == PCM_ErrorCode_e.PCM_ERR_DEVICE_NO_EXIST) {
                    UiCommon.INSTANCE.showTip(getString(R.string.invalid_code));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT) {
                    UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
                    UiCommon.INSTANCE.showTip(getString(R.string.request_out));
                } else if (result == PCM_ErrorCode_e.PCM_FAILUR) {
                    UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH) {
                    UiCommon.INSTANCE.showTip(getString(R.string.wait_authorization));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR) {
                    UiCommon.INSTANCE.showTip(getString(R.string.internal_error));
                } else {
                    UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the same check-then-register sequence as addDeviceTask for a number passed to execute,
     * but on PCM_OK it only returns without showing anything.
     */
    protected class checkDeviceIDTask extends AsyncTask<String, Integer, PCM_ErrorCode_e> {
        String deviceNo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected PCM_ErrorCode_e doInBackground(String... deviceNos) {
            deviceNo = deviceNos[0];
            if (server == null) {
                server = new WebServiceApiImpl();
            }
            PCM_ErrorCode_e PCM_Res;
            try {
                PCM_Res = server.PCM_CheckDeviceID(deviceNo);
                if (PCM_Res == PCM_ErrorCode_e.PCM_OK) {
                    PCM_Res = server.PCM_RegisterDevice(deviceNo);
                }
            } catch (JSONException e) {
                PCM_Res = PCM_ErrorCode_e.PCM_FAILUR;
            }
            return PCM_Res;
        }

        protected void onPostExecute(PCM_ErrorCode_e result) {
            super.onPostExecute(result);
            try {
                if (result == PCM_ErrorCode_e.PCM_OK) {

                } else if (result == PCM_ErrorCode_e.PCM_ERR_DEVICE_NO_EXIST) {
                    UiCommon.INSTANCE.showTip(getString(R.string.invalid_code));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT) {
                    UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME) {
                    UiCommon.INSTANCE.showTip(getString(R.string.request_out));
                } else if (result == PCM_ErrorCode_e.PCM_FAILUR) {
                    UiCommon.INSTANCE.showTip(getString(R.string.server_tip));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH) {
                    UiCommon.INSTANCE.showTip(getString(R.string.wait_authorization));
                } else if (result == PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR) {
                    UiCommon.INSTANCE.showTip(getString(R.string.internal_error));
                } else {
                    UiCommon.INSTANCE.showTip(getString(R.string.load_fail));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connects the host passed to execute through the global current channel and, on success,
     * makes it the only entry of Globals.DEVICELIST.
     */
    protected class getConnectStateTask extends LoadingDialog<Device, Integer> {
        Device device;

        public getConnectStateTask(Activity activity, int loadingMsg, int failMsg, boolean showDialog) {
            super(activity, loadingMsg, failMsg, showDialog, false);
        }

        @Override
        public Integer doInBackground(Device... params) {
            device = params[0];

            // Needs Globals.mCurrentDataChannel to be set already; onItemClick makes the tapped
            // host's channel the current one.
            int res = Globals.mCurrentDataChannel.getConnectState();
            // 2: connected
            if (2 != res) {
                // connect is called only when the channel is not already connected, and its return
                // value becomes the result. A connected channel therefore returns 2 without
                // reconnecting.
                res = Globals.mCurrentDataChannel.connect(10000);
            }
            return res;
        }

        @Override
        public void doStuffWithResult(Integer result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // 2: connected, 6: host not switched on
            if (2 == result) {
                // Globals.DEVICELIST is replaced by a new list holding just this host before
                // screen 2 opens and this activity closes.
                Globals.DEVICELIST = new ArrayList<Device>();
                Globals.DEVICELIST.add(device);
                UiCommon.INSTANCE.showActivity(2, null);
                finish();
            } else if (6 == result) {
                UiCommon.INSTANCE.showTip(getString(R.string.host_noton));
            } else {
                UiCommon.INSTANCE.showTip(getString(R.string.host_no_connect));
            }
            // This runs whatever the result: DEFAULT_ZZKZITEM is reset to 0, and the hostchange
            // broadcast carries the raw state, so listeners see failures as well as successes.
            Globals.DEFAULT_ZZKZITEM = 0;
            Intent intent = new Intent("com.elmelia.smarthome.listener.hostchange");
            intent.putExtra("state", result);
            sendBroadcast(intent);

        }
    }

    /**
     * 获取局域网设备信息
     */
    private class getLanDeviceInfoTask extends AsyncTask<Void, Void, Integer> {
        private boolean flag = false;

        public getLanDeviceInfoTask(boolean flag) {
            this.flag = flag;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // ret stays -1 when discovery is already running, and otherwise holds
            // startLanHostDiscovery's return value; it is only logged.
            int ret = -1;
            if (null == Globals.mSHHostManagement) {
                Globals.mSHHostManagement = new SHHostManagement(
                        LanHostListActivity.this);
            }
            // The listener is set on every run, before discovery starts, because onStop removes it
            // from the shared host manager.
            Globals.mSHHostManagement.setListener(hostManagementListener);
            // 1: discovery already started
            if (1 != Globals.mSHHostManagement
                    .getConnectState()) {
                ret = Globals.mSHHostManagement.startLanHostDiscovery();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer ret) {
            Log.i("test", "开启查询：" + ret);
            if (flag) {
                // Runs on the UI thread after the background work, so the refresh spinner stops
                // only once discovery has been requested.
                swipeLayout.setRefreshing(false);
            }
            super.onPostExecute(ret);
        }
    }

}
