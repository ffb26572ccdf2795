/*
 * Plays one camera's live stream and adds recording, snapshots, talk-back and camera controls
 * around it. onResume connects the host device first when needed, then videoPlay builds an
 * SHVideoMonitor for the camera uuid, opens an AVPlaySDK play handle on the GL surface and starts
 * the monitor in a background task. The monitor's video and audio callbacks hand frames to the
 * play handle through one shared AVFrameInfo, post statistics to mHandler, grab key frames for
 * thumbnails, photos and recording covers, and write frames to an MP4 file under a lock shared
 * with stopRecord. Holding the record layout captures microphone audio, encodes it in the camera's
 * audio format and sends it back through the monitor. Stop tasks tear down the monitor and play
 * handle on pause, or before restarting on a camera named by a broadcast.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.bean.Recorder;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.net.NetConnect;
import com.elmelia.smarthome.util.DipToPx;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.AddNumberDialogFragment;
import com.elmelia.smarthome.widget.CustomDigitalClock;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.torvato.foundation.media.LPMP4Encoder;
import com.torvato.foundation.shdt.IMonitorListener;
import com.torvato.foundation.shdt.SHAudioFrameInfo;
import com.torvato.foundation.shdt.SHCameraInfo;
import com.torvato.foundation.shdt.SHFrameInfo;
import com.torvato.foundation.shdt.SHPTZCommand;
import com.torvato.foundation.shdt.SHVideoFrameInfo;
import com.torvato.foundation.shdt.SHVideoMonitor;
import com.mm.android.audiorecord.ADPCMEncode;
import com.mm.android.audiorecord.G711AEncode;
import com.mm.android.audiorecord.IAudioRecordListener;
import com.mm.android.audiorecord.SoundRecord;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.decoder.Decoder;
import com.mm.android.avplaysdk.param.AVAudioFrameInfo;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.param.AVVideoFrameInfo;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The activity is its own click listener for the buttons and popup items, and it is passed to
 * mSurfaceView.init, AddNumberDialogFragment.show and the SoundRecord constructor, which match the
 * listener interfaces it implements.
 */
public class ShiPinPlayActivity extends ExActivity implements
		OnClickListener, IViewListener ,ISimpleDialogListener, IAudioRecordListener{
	private static final long LONG_PRESS_TIME=500;
	private long mCurrentClickTime;
	
	private TextView tvTitle, resolution_ratio, frame_rate, speed, flow, high,
			normal, low;
	private ImageButton muteBnt;
	private ImageView btn_sharpness, btn_capture, btn_video, btn_tel, btn_more,btn_alarm;

	/**
	 * current_flow adds the byte length of every video frame in message 2. before_3second is its
	 * value at the previous 3-second sample, and second3 is the bytes received between the last
	 * two samples. The speed thread writes those two while the UI thread updates current_flow.
	 */
	private int current_flow = 0, before_3second = 0, second3 = 0; // 当前流量
	/**
	 * Set true by videoPlay just before it starts the sampling thread, so a resume after a pause
	 * samples again.
	 */
	private boolean measuringSpeed = true; // 当前速度
	private Camera mCamera = null;
	private SHVideoMonitor mVideoMonitor = null;
	private IMonitorListener mMonitorListener = null;
	private  BasicGLSurfaceView mSurfaceView;
	private Decoder mDecoder;
	private IPlayHandle mPlayHandle;
	private IPlayListener mPlayListener = null;
	private AVFrameInfo mVideoInfo = null;
	/**
	 * Only ever goes from true to false; a camera switch through stopMonitorTask3 does not reset
	 * it.
	 */
	private boolean firstKeyFrame = true;

	/**
	 * The popups are built on first show and reused afterwards.
	 */
	private PopupWindow choose_a_number;
	private PopupWindow sharpness_pop;
	private PopupWindow more_popup = null;
	
	private PopupWindow yuntai_control_popup=null;
	
	/**
	 * Numbers for the dial button. Each dial click refills the list from the comma-separated
	 * "dial_number" preference, and onPositiveButtonClicked appends to it.
	 */
	private ArrayList<String> number_list = null;
	/**
	 * True while no MP4 recording is open. The record button sets it false before creating the
	 * encoder, and stopRecord sets it back.
	 */
	private boolean notRecording = true;
	/**
	 * True while both the monitor sound and the player audio are closed; btn_shiping2 toggles it.
	 */
	private boolean soundOff = true;
	private boolean photo = false;

	/**
	 * Blink state for ivYuan: message 3001 shows or hides the circle from its value and then
	 * inverts it.
	 */
	private boolean flag = false;
	/**
	 * Created with the activity on the main thread, it carries every UI change that the monitor
	 * callbacks and the speed thread request. Codes: 1 lays out for the current orientation, 2
	 * shows frame size and rate and adds to the traffic count, 3 shows total traffic and speed, 4
	 * starts the recording clock, 5 enables the buttons, 3001 toggles the circle.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Sent once, after the first key frame, so the portrait branch of doChanged can
				// show the stat rows now that mVideoInfo holds a non-zero frame size.
				Configuration config = getResources().getConfiguration();
				doChanged(config);
				break;
			case 2:
				int dataLength = msg.arg1;
				SHVideoFrameInfo videoFrameInfo = (SHVideoFrameInfo) msg.obj;
				
				//设置分辨率
				resolution_ratio.setText(videoFrameInfo.width+"x"+videoFrameInfo.height);
				//设置帧速率
				frame_rate.setText(videoFrameInfo.rate+"fps");
				//累计流量
				current_flow += dataLength;
				break;
			case 3:
				// Worked example: a current_flow of 3,145,728 bytes gives 3145728 / 1024 / 1024 =
				// 3.00, shown as 3.00M. A second3 of 307,200 bytes over the 3-second window gives
				// 307200 / 1024 / 3 = 100.00KB/s. decimalFormat rounds both to two decimals.
				float flowfloat = (float) (current_flow / 1024.0 / 1024.0);
				String flowstr = decimalFormat.format(flowfloat);
				flow.setText(flowstr + "M");
				// 设置网速
				float speedfloat = (float) (((double) second3) / 1024.0 / 3.0);
				String speedstr = decimalFormat.format(speedfloat);
				speed.setText(speedstr + "KB/s");
				break;
			case 4:
				digitalClock.beginTime();
				llDigtal.setVisibility(View.VISIBLE);
				break;
			case 5:
				// Message 5 is posted for every frame that has a size, so this check limits
				// enableButton to one call after the buttons were last disabled.
				if(!buttonsEnabled){
					buttonsEnabled = true;
					enableButton(buttonsEnabled);
				}
				break;
			case 3001:
				showShiPingCircle(flag);
				flag = !flag?true:false;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Stream quality index: the high item picks 0, normal picks 1 and low picks 2.
	 * startMonitorTask2 may lower the number when the device refuses a level.
	 */
	private int quality = 2;
	private String uuid;
	private String cameraStr;
	private SharedPreferences SP;
	private DecimalFormat decimalFormat;

	/**
	 * Folder and file name of the open recording. They are set when recording starts and read by
	 * stopRecord for the saved Recorder, which is why the snapshot methods use local names
	 * instead.
	 */
	private String fileName = "", baseName = "";
	/**
	 * Launch mode from the intent extras: 1 brings a serialized Camera, 2 brings uuid and host_id.
	 * It also decides how onResume finds the device.
	 */
	private int id = 1;
	private boolean show_gridview = false;
	private GridView gridView;
	private ArrayList<ConfigObj> baseList;
	private ArrayList<ConfigObj> objectList;
	private LinearLayout grid_ll_show;
	private String host_id;
	private SharedPreferences.Editor editor;
	private String baseImageName="";//图片文件夹
	private BroadcastReceiver deviceBroadcastReceiver;// 连接接收广播
	private BroadcastReceiver uiCommonBroadcastReceiver;// 其他activity发送广播
	private String identify;
	private RelativeLayout shipin_play_layout, shipin_play_relative; // 播放窗口最外框，上下左右调节界面
	private LPMP4Encoder MP4encoder;
	/**
	 * Read on the monitor callback thread in onVideoFrame and written on the UI thread; volatile
	 * lets the callback see the change without delay.
	 */
	private volatile boolean recording;
	private SoundRecord soundRecord;
	/**
	 * MD5-based name used both for the recording's cover image in baseImageName and for the icon
	 * path that stopRecord stores.
	 */
	private String imageVideoName = "";
	private boolean isFirstRecode = true;
	
	/**
	 * Single Timer that runs ExitTimerTask for the PTZ throttle.
	 */
	private Timer timer = null;

	private ExitTimerTask exitTimerTask = null;

	/**
	 * Fires on the Timer thread 500 ms after a PTZ command is sent, and reopens turn_order so the
	 * next direction click is accepted.
	 */
	private class ExitTimerTask extends TimerTask {
		@Override
		public void run() {
			turn_order = true;
			if (exitTimerTask != null) {
				exitTimerTask.cancel();
			}
		}
	}
	
	/**
	 * Gate for PTZ commands: onClick sends only while it is true, beginToTimer clears it, and
	 * ExitTimerTask sets it again.
	 */
	private boolean turn_order = true;
	/**
	 * Guards MP4encoder so that writeH264Data on the callback thread and closeFile in stopRecord
	 * never run at the same time.
	 */
	private Lock lock;

	/**
	 * The one progress dialog shown by the start and stop tasks; each task dismisses the previous
	 * dialog before creating its own.
	 */
	private ProgressDialog pdDialog = null;

	private Handler mBaseHandler = new Handler();

	private LongPressedThread mLongPressedThread;
	private LinearLayout ll1,ll2;
	/**
	 * False until a frame with a size arrives (message 5), and set false again when the connection
	 * broadcast reports a state other than 2.
	 */
	private boolean buttonsEnabled=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.shiping_play);
		SP = getSharedPreferences("Global", Activity.MODE_PRIVATE);
		// identify is the device identity that getConnectStateTask saved under the current
		// user-name key, and onResume compares it with the chosen device. cameraStr is the cached
		// camera list JSON that getCapture and stopMonitorTask3 parse.
		identify = SP.getString(Globals.USERNAME, "");
		cameraStr = SP.getString("CameraListRecombine", "");
		number_list = new ArrayList<String>();
		decimalFormat = new DecimalFormat("0.00");
		shptz_command = new SHPTZCommand();
		// Every PTZ command reuses this object with speed 99; YuntaiTask changes only its command
		// field.
		shptz_command.speed = 99;
		timer=new Timer();
		lock = new ReentrantLock();
		Bundle bundle = this.getIntent().getExtras();
		// 从别的页面跳转的Activity带来camera对象
		mCamera = new Camera();
		if (null != bundle) {
			id = bundle.getInt("id");
			if (id == 1) {
				mCamera = (Camera) bundle.getSerializable("camera");
				uuid = mCamera.getUuid();
			} else if (id == 2) {
				uuid = bundle.getString("uuid");
				host_id = bundle.getString("host_id");
			}
		}
		// initView runs after mCamera is set because it uses the camera description for the title.
		// It also creates the broadcast receivers that onStart registers.
		initView();
	}
	
	public String getUuid() {
		return uuid;
	}

	@Override
	protected void onStart() {

		// 注册监听数据连接广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elmelia.smarthome.listener.onConnectState");
		// Both receivers are created in initView during onCreate, so they exist here. onStop
		// unregisters both, pairing each registration with one removal.
		this.registerReceiver(deviceBroadcastReceiver, filter);

		IntentFilter filter_uicommon = new IntentFilter();
		filter_uicommon.addAction("SendBroadcastToShiPingPlayActivity");
		this.registerReceiver(uiCommonBroadcastReceiver, filter_uicommon);

		super.onStart();
	}

	@Override
	protected void onResume() {
		// 判断硬件是否链接，如果没有链接，先链接硬件，再开始视频
		boolean needConnect = false;
		
		// cammera_device is looked up once per instance: mode 1 takes Globals.CURRENTDEVICE, and
		// mode 2 takes the device in Globals.DEVICELIST whose id matches host_id.
		if(cammera_device == null){
			if(id == 1){
				cammera_device = Globals.CURRENTDEVICE;
			}else if(id == 2){
				if (null != Globals.DEVICELIST && Globals.DEVICELIST.size() > 0) {
					for(int i = 0;i < Globals.DEVICELIST.size(); i++){
						if(host_id.equals(Globals.DEVICELIST.get(i).getId())){
							cammera_device = Globals.DEVICELIST.get(i);
							break;
						}
					}
					// If the identity saved by the last successful connection differs from this
					// device's, a connection is made before playing.
					if(!identify.equals(cammera_device.getIdentify())){
						needConnect = true;
					}
				}
			}
		}
		
		// With no connection at all, getConnectStateTask also runs, and its success result 2 calls
		// videoPlay; otherwise videoPlay runs at once.
		if (!Globals.CONNECTSTATE) {
			needConnect = true;
		}
		if (needConnect) {
			new getConnectStateTask(
					ShiPinPlayActivity.this, R.string.loading,
					R.string.load_fail, true).execute(cammera_device);
		} else {
			videoPlay();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// notRecording is false while recording, so a recording in progress is closed and saved before
		// the activity pauses.
		if(!notRecording){
			stopRecord();
		}
		measuringSpeed = false;
		if(uuid != null && uuid.length() > 0){
			if (NetConnect
					.hasInternet(ShiPinPlayActivity.this)) {
				// With false, the task stops the monitor and releases the play handle but keeps
				// the activity, so the next onResume can start a new stream.
				new stopMonitorTask2().execute(false);
			}
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(deviceBroadcastReceiver);
		unregisterReceiver(uiCommonBroadcastReceiver);
		// The monitor and play handle are released here too, because the pause task runs only with
		// internet. Nulling mPlayHandle stops a second release.
		if (mVideoMonitor != null) {
			mVideoMonitor.destroy();
		}
		if (mPlayHandle != null) {
			AVPlaySDK.stop(mPlayHandle);
			AVPlaySDK.closeStream(mPlayHandle);
			mPlayHandle = null;
		}
		mSurfaceView.enableRender(false);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private String baojing_uuid;

	private void videoPlay() {
		 /* 
		 * 启动视屏 
		 */

		if (uuid != null && uuid.length() > 0) {
			// mVideoInfo is one AVFrameInfo reused for every audio and video frame handed to the
			// player; nSequence restarts at 0 for each stream.
			mVideoInfo = new AVFrameInfo();
			mVideoInfo.nSequence = 0;
			mVideoInfo.videoFrameInfo = new AVVideoFrameInfo();
			mVideoInfo.audioFrameInfo = new AVAudioFrameInfo();
			if (NetConnect
					.hasInternet(ShiPinPlayActivity.this)) {
				// Order matters: initVideo creates the monitor and its listener, startVideoPlay
				// opens the play handle the listener feeds, and only then does startMonitorTask2
				// start the stream off the UI thread.
				initVideo(uuid);
				startVideoPlay();
				new startMonitorTask2().execute();
			} else {
				Toast.makeText(ShiPinPlayActivity.this,
						getString(R.string.no_available_network), Toast.LENGTH_SHORT)
						.show();
			}

			measuringSpeed = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Samples the traffic counter every 3 seconds. second3 holds the bytes
					// received in the last interval, and message 3 turns it into KB/s. The loop
					// ends when onPause clears measuringSpeed.
					while (measuringSpeed) {
						second3 = current_flow - before_3second;
						before_3second = current_flow;
						// 再设发送handler.
						Message refresh = mHandler.obtainMessage();
						refresh.what = 3;
						mHandler.sendMessage(refresh);
						try {
							// The 3-second sleep matches the divide by 3 in message 3.
							Thread.sleep(3 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();

		} else {
			Toast.makeText(ShiPinPlayActivity.this,
					getString(R.string.no_camera_available), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.base_title_text);
		tvTitle.setText(R.string.video);
		// The description replaces the default title only when the camera has one.
		if(mCamera.getDescription() != null){
			tvTitle.setText(mCamera.getDescription().toString());
		}
		resolution_ratio = (TextView) this
				.findViewById(R.id.shipin_play_resolution_ratio);
		frame_rate = (TextView) this.findViewById(R.id.shipin_play_frame_rate);
		flow = (TextView) this.findViewById(R.id.shipin_play_flow);
		speed = (TextView) this.findViewById(R.id.shipin_play_speed);
		muteBnt = (ImageButton) this.findViewById(R.id.shipin_play_mutebtn);
		ll1 = (LinearLayout) this.findViewById(R.id.shipin_play_linear1);
		ll2 = (LinearLayout) this.findViewById(R.id.shipin_play_linear2);
		grid_ll_show = (LinearLayout) this
				.findViewById(R.id.shiping_play_grid_ll);
		
		shipin_play_layout = (RelativeLayout) this
				.findViewById(R.id.shiping_play_layout);
		recordLayout = (RelativeLayout) findViewById(R.id.shipin_play_recordlayout);
		findViewById(R.id.base_img_back).setOnClickListener(this);

		findViewById(R.id.base_img_layout).setOnClickListener(this);

		shipin_play_relative = (RelativeLayout) findViewById(R.id.shipin_play_fram);
		shipin_play_relative.setOnClickListener(this);

		btn_capture = (ImageView) this.findViewById(R.id.btn_shiping3);
		btn_capture.setOnClickListener(this);

		btn_tel = (ImageView) this.findViewById(R.id.btn_shiping4);
		btn_tel.setOnClickListener(this);

		btn_video = (ImageView) this.findViewById(R.id.btn_shiping2);
		llDigtal = (LinearLayout)findViewById(R.id.llDigtal);
		digitalClock = (CustomDigitalClock)findViewById(R.id.digitalClock);
		ivYuan = (ImageView)findViewById(R.id.ivYuan);
		btn_video.setOnClickListener(this);

		btn_more = (ImageView) this.findViewById(R.id.btn_shipin5);
		btn_more.setOnClickListener(this);
		
		btn_alarm = (ImageView) this.findViewById(R.id.shiping_play_control_alarm);
		btn_alarm.setOnClickListener(this);

		btn_sharpness = (ImageView) this.findViewById(R.id.btn_shiping1);
		btn_sharpness.setOnClickListener(this);

		muteBnt.setOnClickListener(this);

		include2 = (RelativeLayout) this.findViewById(R.id.include2);

		llBottom = (LinearLayout) findViewById(R.id.llBottom);

		// 设置GLSURFACEVIEW启用
		mSurfaceView = (BasicGLSurfaceView) findViewById(R.id.vvPlay);
		// Rendering is switched on only by startMonitorTask2 when the start succeeds.
		mSurfaceView.init(this);
		mSurfaceView.setBackgroundResource(0);
		
		// The buttons start disabled; message 5 enables them once frames with a size arrive.
		enableButton(buttonsEnabled);
		
		// 监听数据连接广播
		deviceBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int connectState = intent.getIntExtra("state", -1);
				// State 2 rebuilds the whole pipeline: monitor, play handle and start task. Any
				// other state only disables the buttons and leaves the current monitor in place.
				if (connectState == 2) {
					initVideo(uuid);
					startVideoPlay();
					new startMonitorTask2().execute();
				}else{
					buttonsEnabled = false;
					enableButton(buttonsEnabled);
				}
			}
		};

		// 其他activity发送广播
		uiCommonBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast naming another camera stops the current stream with finishAfter = true.
				baojing_uuid = intent.getStringExtra("uuid");
				if (uuid != null && uuid.length() > 0
						&& !baojing_uuid.equals(uuid)
						&& NetConnect.hasInternet(ShiPinPlayActivity.this)) {
					new stopMonitorTask3().execute(true);
				} else {
					Toast.makeText(ShiPinPlayActivity.this,
							getString(R.string.no_available_network),
							Toast.LENGTH_SHORT).show();
				}
			}

		};
		
		//录音
		recordLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press and hold to talk: ACTION_DOWN starts the microphone, and while longClicked
				// is set, onAudioFrame stops playing incoming audio. It first asks for 8 kHz
				// 16-bit stereo. A non-zero return falls back to 8-bit mono and clears isSTEREO,
				// so onAudioRecord skips the channel split.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (soundRecord == null) {
						soundRecord = new SoundRecord(ShiPinPlayActivity.this);
					}
				    longClicked = true;
				    isSTEREO = true;
				    mCurrentClickTime = Calendar.getInstance().getTimeInMillis();;
				    int ret = soundRecord.startAudioRecord(AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000,
							AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_16, AVPlaySDK.CHANNEL.CHANNEL_STEREO, 0);
					if(ret != 0){
						isSTEREO = false;
						soundRecord.startAudioRecord(AVPlaySDK.SAMPLE_PERSEC.SAMPLE_PERSEC_8000,
								AVPlaySDK.BIT_PERSAMPLE.BIT_PERSAMPLE_8, AVPlaySDK.CHANNEL.CHANNEL_MONO, 0);
					}
					recordLayout.setBackgroundResource(R.color.lightblue);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					longClicked = false;
					soundRecord.stopAudioRecord();
					recordLayout.setBackgroundResource(R.color.blue);
				}
				// Returning true consumes ACTION_DOWN, so the view also receives the matching
				// ACTION_UP that stops recording.
				return true;
			}
		});
	}

	/**
	 * The parameter shadows the flag field; the method sets the enabled state of the five bottom
	 * buttons together.
	 */
	private void enableButton(boolean flag){
		findViewById(R.id.btn_shiping1).setEnabled(flag);
		findViewById(R.id.btn_shiping2).setEnabled(flag);
		findViewById(R.id.btn_shiping3).setEnabled(flag);
		findViewById(R.id.btn_shiping4).setEnabled(flag);
		findViewById(R.id.btn_shipin5).setEnabled(flag);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.popup_shipin_control_middle:
			closePopupWindowYunTai();
			break;
		// PTZ command codes sent by YuntaiTask: up 0, down 1, left 2, right 3, add 4, minus 5. A
		// code is sent only while turn_order is open. For example, clicks at 0 ms and 200 ms send
		// one command, and a click at 600 ms sends the next.
		case R.id.popup_shipin_control_up:// 向上
			Log.i("shipintest", "up");
			if(turn_order){
				beginToTimer();
				new YuntaiTask().execute(0);
			}
			break;
		case R.id.popup_shipin_control_left:
			Log.i("shipintest", "left");
			if(turn_order){
				beginToTimer();
				new YuntaiTask().execute(2);
			}
			break;
		case R.id.popup_shipin_control_right:
			Log.i("shipintest", "right");
			if(turn_order){
				beginToTimer();
				new YuntaiTask().execute(3);
			}
			break;
		case R.id.popup_shipin_control_down:
			Log.i("shipintest", "down");
			if(turn_order){
				beginToTimer();
				new YuntaiTask().execute(1);
			}
			break;
		case R.id.popup_shipin_control_minus://缩小
			Log.i("shipintest", "minus");
			if(turn_order){
				beginToTimer();
				new YuntaiTask().execute(5);
			}
			break;
		case R.id.popup_shipin_control_add://放大
			Log.i("shipintest", "add");
			if(turn_order){
				beginToTimer();
				new YuntaiTask().execute(4);
			}
			break;
		case R.id.popup_shipin_more_printscreen:
			photo = true;
			closePopupWindowMore();
			break;
		case R.id.popup_shipin_more_addnumber:
			UiCommon.INSTANCE.showActivity(33, null);
			closePopupWindowMore();
			break;
		case R.id.popup_shipin_sharpness_high:
			// The new level goes to the running monitor at once, and the text colours mark the
			// chosen item. These items exist only in the sharpness popup, so high, normal and low
			// are already set when they are clicked.
			quality = 0;
			high.setTextColor(getResources().getColor(R.color.lightgreen));
			normal.setTextColor(getResources().getColor(R.color.white));
			low.setTextColor(getResources().getColor(R.color.white));
			mVideoMonitor.setMonitorQuality(quality);
			Toast.makeText(ShiPinPlayActivity.this, getString(R.string.switch_to_hd),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.popup_shipin_sharpness_normal:
			quality = 1;
			high.setTextColor(getResources().getColor(R.color.white));
			normal.setTextColor(getResources().getColor(R.color.lightgreen));
			low.setTextColor(getResources().getColor(R.color.white));
			mVideoMonitor.setMonitorQuality(quality);
			Toast.makeText(ShiPinPlayActivity.this, getString(R.string.switch_to_standard),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.popup_shipin_sharpness_low:
			quality = 2;
			high.setTextColor(getResources().getColor(R.color.white));
			normal.setTextColor(getResources().getColor(R.color.white));
			low.setTextColor(getResources().getColor(R.color.lightgreen));
			mVideoMonitor.setMonitorQuality(quality);
			Toast.makeText(ShiPinPlayActivity.this, getString(R.string.switch_to_smooth),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_shiping1:
			showPopupWindowSharpness();
			break;
		case R.id.btn_shiping2:
			// Sound on opens the monitor's sound first and then the player's audio; sound off
			// closes them in the reverse order.
			if (soundOff) {
				btn_video.setImageDrawable(getResources().getDrawable(
						R.drawable.shiping_bottom_btn62));
				soundOff = false;
				mVideoMonitor.openMonitorSound();
				AVPlaySDK.openAudio(mPlayHandle);
			} else {
				btn_video.setImageDrawable(getResources().getDrawable(
						R.drawable.shiping_bottom_btn61));

				soundOff = true;
				AVPlaySDK.closeAudio(mPlayHandle);
				mVideoMonitor.closeMonitorSound();
			}
			break;
		case R.id.btn_shiping3:// 录像
			if(notRecording){
				notRecording = false;
				// The folders fall back to the UserName preference when Globals.USERNAME is empty.
				// VIDEO holds the mp4 file and IMAGE holds the cover.
				if(Globals.USERNAME != null && Globals.USERNAME.length() != 0){
					baseName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
							+ Globals.USERNAME
							+ File.separator + "VIDEO";
					baseImageName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
							+ Globals.USERNAME
							+ File.separator + "IMAGE";
				}else{
					baseName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
							+ SP.getString("UserName", "")
							+ File.separator + "VIDEO";
					baseImageName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
							+ SP.getString("UserName", "")
							+ File.separator + "IMAGE";
				}
				
				File file = new File(baseName);
				if (!file.exists()) {
					file.mkdirs();
				}
				File file1 = new File(baseImageName);
				if (!file1.exists()) {
					file1.mkdirs();
				}
				// fileName and imageVideoName are each hashed from uuid plus the clock in two
				// separate calls, so their hashes can differ.
				fileName = UiCommon.INSTANCE.toMd5((uuid
						+ System.currentTimeMillis()).getBytes())
						+ ".mp4";
				imageVideoName = UiCommon.INSTANCE
						.toMd5((uuid
								+ System.currentTimeMillis()).getBytes());
				btn_capture.setImageDrawable(getResources().getDrawable(
						R.drawable.shiping_bottom_btn32));
				isFirstRecode =true;
				MP4encoder=new LPMP4Encoder();
				MP4encoder.createFile(baseName + File.separator + fileName, 90000);
				// Setting recording starts the frame writes in onVideoFrame, once the file is created.
				// isFirstRecode makes the next key frame start the clock and save the cover image.
				recording =true;
			}else{
				stopRecord();
			}
			break;
		case R.id.btn_shiping4:
			// dial_number is stored with a trailing comma, for example "111,222,". String.split
			// drops the trailing empty part, which gives two numbers. No number opens the add
			// dialog, one number dials directly, and several open the chooser.
			String str = SP.getString("dial_number", "");
			number_list.clear();
			if (str != null && str.length() > 0) {
				String[] splitStr = str.split(",");
				for (int i = 0; i < splitStr.length; i++) {
					number_list.add(splitStr[i]);
				}
			}
			if (number_list.size() == 0) {
				AddNumberDialogFragment.show(this, 0);
			} else if (number_list.size() == 1) {
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + number_list.get(0)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (number_list.size() > 1) {
				showPopupWindowDial();
			}
			break;
		case R.id.btn_shipin5:
			showPopupWindowMore();
			break;
		case R.id.shipin_play_mutebtn:
			// Mute only stops onAudioFrame from passing audio to the player; the audio opened by
			// btn_shiping2 stays open.
			if(isMute){
				isMute =false;
				muteBnt.setImageResource(R.drawable.mute_normal);
			}else{
				isMute = true;
				muteBnt.setImageResource(R.drawable.mute_on);
			}
			break;
		case R.id.shipin_play_fram:
			showPopupWindowYuntai();
			break;
		case R.id.shiping_play_control_alarm:
			
			if (show_gridview) {
				show_gridview = false;
				grid_ll_show.setVisibility(View.GONE);
			} else {
				show_gridview = true;
				grid_ll_show.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}

	}
	
	private void stopRecord(){
		// This runs only after a recording was started (notRecording false), so MP4encoder exists.
		// After closing the file it stops the clock and stores a type 2 Recorder with the video
		// path, the cover icon path and the clock's total time.
		notRecording = true;
		recording = false;
		// closeFile runs under the lock so no writeH264Data call overlaps it. recording is cleared
		// first so no new writes begin.
		lock.lock();
		MP4encoder.closeFile();
		lock.unlock();
		btn_capture.setImageDrawable(getResources().getDrawable(
				R.drawable.shiping_bottom_btn31));
		digitalClock.endTime();
		llDigtal.setVisibility(View.GONE);
		DatabaseImpl impl = new DatabaseImpl();
		Recorder recorder = new Recorder();
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
		recorder.setDate(sdf.format(new Date()));
		recorder.setVideo(baseName + File.separator + fileName);
		
		recorder.setIcon(baseImageName + File.separator + imageVideoName);
		recorder.setName(mCamera.getDescription());
		recorder.setUsername(Globals.USERNAME!=null?Globals.USERNAME:SP.getString("UserName", ""));
		recorder.setType(2);
		// The duration is read after endTime has been called.
		recorder.setTimelong(digitalClock.getTotalTime());
		impl.addRecorder(recorder);
	}

	/**
	 * 选择拨号号码对话框
	 */
	private void showPopupWindowDial() {

		// The popup is built once and reused; its adapter reads number_list directly.
		if (choose_a_number == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dial_number_choose, null);
			ListView list = (ListView) view
					.findViewById(R.id.dial_number_choose_list);
			DialNumberAdapter adapter = new DialNumberAdapter();
			list.setAdapter(adapter);
			RelativeLayout re = (RelativeLayout) view
					.findViewById(R.id.dial_number_choose_button);
			re.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					closePopupWindowDial();
				}
			});

			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + number_list.get(position)));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					closePopupWindowDial();
				}
			});
			choose_a_number = new PopupWindow(view,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a background drawable, so a touch outside the
			// popup dismisses it; the other popups use the same setup.
			choose_a_number.setFocusable(true);
			choose_a_number.setOutsideTouchable(true);
			choose_a_number.setBackgroundDrawable(new BitmapDrawable());
		}
		choose_a_number.update();
		choose_a_number.showAtLocation(shipin_play_relative, Gravity.BOTTOM, 0,
				0);

	}

	private void closePopupWindowDial() {
		if (choose_a_number != null) {
			choose_a_number.dismiss();
		}

	}

	/**
	 * 清晰度等级
	 */
	private void showPopupWindowSharpness() {

		if (sharpness_pop == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_shipin_sharpness, null);
			high = (TextView) view.findViewById(R.id.popup_shipin_sharpness_high);
			high.setOnClickListener(this);
			normal = (TextView) view
					.findViewById(R.id.popup_shipin_sharpness_normal);
			normal.setOnClickListener(this);
			low = (TextView) view.findViewById(R.id.popup_shipin_sharpness_low);
			low.setOnClickListener(this);
			// The current quality is highlighted only when the popup is first built; onClick
			// colours later changes.
			if (quality == 0) {
				high.setTextColor(getResources().getColor(R.color.lightgreen));
			} else if (quality == 1) {
				normal.setTextColor(getResources().getColor(R.color.lightgreen));
			} else {
				low.setTextColor(getResources().getColor(R.color.lightgreen));
			}
			sharpness_pop = new PopupWindow(view,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			sharpness_pop.setFocusable(true);
			sharpness_pop.setOutsideTouchable(true);
			sharpness_pop.setBackgroundDrawable(new BitmapDrawable());
		}
		sharpness_pop.update();
		sharpness_pop
				.showAtLocation(shipin_play_layout, Gravity.CENTER, 0, 0);

	}

	private void closePopupWindowSharpness() {
		if (sharpness_pop != null) {
			sharpness_pop.dismiss();
		}

	}

	/**
	 * 点击菜单弹出更多项
	 */
	private void showPopupWindowMore() {
		if (more_popup == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_shipin_more, null);
			TextView addnumber = (TextView) view
					.findViewById(R.id.popup_shipin_more_addnumber);
			addnumber.setOnClickListener(this);
			TextView takephoto = (TextView) view
					.findViewById(R.id.popup_shipin_more_printscreen);
			takephoto.setOnClickListener(this);
			more_popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			more_popup.setFocusable(true);
			more_popup.setOutsideTouchable(true);
			more_popup.setBackgroundDrawable(new BitmapDrawable());
		}
		more_popup.update();
		int[] location = new int[2];
        llBottom.getLocationOnScreen(location);
		// Opens above the bottom bar: x is llBottom's screen x, and y is its screen top minus
		// DipToPx.dip2px for 40.
		more_popup.showAtLocation(llBottom, Gravity.NO_GRAVITY, location[0], location[1]-DipToPx.dip2px(getApplicationContext(), 40));
	}

	private void closePopupWindowMore() {
		if (more_popup != null) {
			more_popup.dismiss();
		}

	}
	
	private void showPopupWindowYuntai(){
		if(yuntai_control_popup == null){
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_shipin_control, null);
			ImageView up = (ImageView) view.findViewById(R.id.popup_shipin_control_up);
			ImageView down = (ImageView) view.findViewById(R.id.popup_shipin_control_down);
			ImageView left = (ImageView) view.findViewById(R.id.popup_shipin_control_left);
			ImageView right = (ImageView) view.findViewById(R.id.popup_shipin_control_right);
			ImageView middle = (ImageView) view.findViewById(R.id.popup_shipin_control_middle);
			ImageView minus = (ImageView) view.findViewById(R.id.popup_shipin_control_minus);
			ImageView add = (ImageView) view.findViewById(R.id.popup_shipin_control_add);
			up.setOnClickListener(this);
			down.setOnClickListener(this);
			left.setOnClickListener(this);
			right.setOnClickListener(this);
			middle.setOnClickListener(this);
			minus.setOnClickListener(this);
			add.setOnClickListener(this);
			yuntai_control_popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			yuntai_control_popup.setFocusable(true);
			yuntai_control_popup.setOutsideTouchable(true);
			yuntai_control_popup.setBackgroundDrawable(new BitmapDrawable());
		}
		yuntai_control_popup.update();
		int[] location = new int[2];
        llBottom.getLocationOnScreen(location);
		// Same placement as the more menu, but raised by the dip2px value for 180.
		yuntai_control_popup.showAtLocation(llBottom, Gravity.NO_GRAVITY, location[0], location[1]-DipToPx.dip2px(getApplicationContext(), 180));
	}
	
	private void closePopupWindowYunTai(){
		if (yuntai_control_popup != null) {
			yuntai_control_popup.dismiss();
		}
	}
	
	private void initVideo(String cameraUuid) {
		// Each call replaces mVideoMonitor with a new monitor for cameraUuid and attaches a new
		// listener to it.
		mVideoMonitor = new SHVideoMonitor(cameraUuid);
		
		mMonitorListener = new IMonitorListener() {

			@Override
			public void onAudioFrame(SHVideoMonitor videoMonitor,
					SHAudioFrameInfo frameInfo, byte[] data) {
				// Incoming audio is dropped while muted or while the talk-back layout is held.
				if(!isMute && !longClicked){
					playSound(frameInfo, data);
				}
			}

			@Override
			public void onVideoFrame(SHVideoMonitor videoMonitor,
					SHVideoFrameInfo frameInfo, byte[] data) {
				// Every frame counts toward the traffic statistics, even one without a size.
				Message zhenlv = mHandler.obtainMessage();
				zhenlv.what = 2;
				zhenlv.arg1 = data.length;
				zhenlv.obj = frameInfo;
				mHandler.sendMessage(zhenlv);
				// Only frames with a positive width and height are played, snapshotted and
				// recorded.
				if(frameInfo.height > 0 && frameInfo.width >0){
					Message msg5 = mHandler.obtainMessage();
					msg5.what =5;
					mHandler.sendMessage(msg5);
					// playVideo runs before any decoding because decodeToBitmap reads mVideoInfo,
					// which playVideo has just filled with this frame.
					playVideo(frameInfo, data);
					if (firstKeyFrame || photo
							|| (recording && isFirstRecode)) {
						if (frameInfo.type == 'I') {
							Bitmap bitmap = decodeToBitmap(mVideoInfo);
							// firstKeyFrame is cleared after the first key frame, so the orientation layout
							// (message 1) and the camera thumbnail happen once per activity
							// instance.
							if (firstKeyFrame) {
								firstKeyFrame = false;
								Message msg = mHandler.obtainMessage();
								msg.arg1 =frameInfo.height;
								msg.arg2 = frameInfo.width;
								msg.what = 1;
								mHandler.sendMessage(msg);
								getCapture(bitmap);
							}
							if (photo) {
								photo = false;
								takePhoto(bitmap);
							}
							if (recording && isFirstRecode) {
								Message msg = mHandler.obtainMessage();
								msg.what = 4;
								mHandler.sendMessage(msg);
								getCapture2(bitmap);
								isFirstRecode = false;
							}
						}
					}
					if (recording) {
						lock.lock();
						// Annex-B frames: each NAL unit starts with a 4-byte start code
						MP4encoder.writeH264Data(data, data.length, 4, frameInfo.rate);
						lock.unlock();
					}
				}
			}
		};
		mVideoMonitor.setListener(mMonitorListener);

	}
	private boolean playSound(SHAudioFrameInfo frameInfo, byte[] data) {
		// The frame's format is also kept as mAudioFrameInfo, so onAudioRecord encodes talk-back
		// in the format of the latest incoming audio. Frame type 3 marks audio for the player; the
		// encode type is 14 when frameInfo.type is 2 and 16 otherwise.
		mAudioFrameInfo = frameInfo;
		mVideoInfo.eFrameStatus = 0;
		mVideoInfo.nFrameType = 3;
		if (frameInfo.type == 2) {
			mVideoInfo.audioFrameInfo.nAudioEncodeType = 14;
		} else {
			mVideoInfo.audioFrameInfo.nAudioEncodeType = 16;
		}
		mVideoInfo.audioFrameInfo.nBitsPerSample = frameInfo.depth;
		mVideoInfo.audioFrameInfo.nChannels = frameInfo.channelNum;
		mVideoInfo.audioFrameInfo.nSamplesPerSecond = frameInfo.sampleRate;

		// Math.abs keeps the timestamp non-negative; for example, -1200 becomes 1200.
		mVideoInfo.nTimeStamp = Math.abs(frameInfo.timestamp);
		mVideoInfo.lpPrimalData = data;
		return AVPlaySDK.inputFrame(mPlayHandle, mVideoInfo);
	}

	
	
	private boolean playVideo(SHVideoFrameInfo frameInfo, byte[] data) {

		// nSequence counts video frames only, from the 0 set in videoPlay; audio frames leave it
		// unchanged.
		mVideoInfo.nSequence++;
		mVideoInfo.eFrameStatus = 0;
		mVideoInfo.videoFrameInfo.nDeinterlace = 1;

		mVideoInfo.nFrameType = 2;

		mVideoInfo.videoFrameInfo.nVideoEncodeType = 2;
		// Render time is the frame interval in ms by integer division: rate 25 gives 40, rate 30
		// gives 33, and a rate of 0 or less keeps the default of 40.
		int nRenderTime = 40;
		if (frameInfo.rate > 0) {
			nRenderTime = 1000 / frameInfo.rate;
		}
		mVideoInfo.nRenderTime = nRenderTime;
		if (frameInfo.type == 'P') {
			mVideoInfo.videoFrameInfo.nVideoFrameType = 1;
		} else if (frameInfo.type == 'B') {
			mVideoInfo.videoFrameInfo.nVideoFrameType = 1;
		} else {
			mVideoInfo.videoFrameInfo.nVideoFrameType = 0;
		}

		mVideoInfo.videoFrameInfo.nFrameRate = frameInfo.rate;
		mVideoInfo.videoFrameInfo.nHeight = frameInfo.height;
		mVideoInfo.videoFrameInfo.nWidth = frameInfo.width;
		mVideoInfo.nTimeStamp = Math.abs(frameInfo.timestamp);
		mVideoInfo.lpPrimalData = data;

		return AVPlaySDK.inputFrame(mPlayHandle, mVideoInfo);

	}

	

	private SHPTZCommand shptz_command;

	private Bitmap decodeToBitmap(AVFrameInfo pFrameInfo) {
		// The decoder is created on the first snapshot and reused for later ones.
		if (mDecoder == null) {
			mDecoder = new Decoder();
		}
		return UiCommon.decodeToBitmap(mDecoder, pFrameInfo);
	}
	
	private void getCapture(Bitmap bitmap){
		if (bitmap != null) {
			// its own names: a recording's baseName and fileName stay for stopRecord
			String baseName, fileName;
			if(Globals.USERNAME != null && Globals.USERNAME.length() != 0){
				baseName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
						+ Globals.USERNAME
						+ File.separator + "IMAGE";
			}else{
				baseName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
						+ SP.getString("UserName", "")
						+ File.separator + "IMAGE";
			}
			
			File file = new File(baseName);
			if (!file.exists()) {
				file.mkdirs();
			}
			// The thumbnail name depends only on uuid, so each new first key frame overwrites that
			// camera's previous thumbnail.
			fileName =	UiCommon.INSTANCE.toMd5(uuid.getBytes());
			UiCommon.INSTANCE.savePic(fileName, bitmap, baseName);
			// cameraStr (CameraListRecombine read at start) is parsed as a JSON camera list. Any matching
			// entries get the new icon path, and the list is saved under CameraListRecombine.
			if(!"".equals(cameraStr)){
				ArrayList<Camera> dataList = new Gson().fromJson(cameraStr,
						new TypeToken<List<Camera>>() {
				}.getType());
				if(dataList!=null){
					for(int i=0;i<dataList.size();i++){
						if(uuid.equals(dataList.get(i).getUuid())){
							dataList.get(i).setMicon(baseName+File.separator+fileName);
							editor = SP.edit();
							editor.putString("CameraListRecombine", new Gson().toJson(dataList));
							Log.i("test", "ShiPinPlayActivity-->dataList:"+new Gson().toJson(dataList));
							editor.commit();
						}
					}
				}
			}
		}

	}
	
	private void getCapture2(Bitmap bitmap){
		if (bitmap != null) {
			// Saves the recording cover under imageVideoName in baseImageName, the same path that
			// stopRecord stores as the Recorder icon.
			UiCommon.INSTANCE.savePic(imageVideoName, bitmap, baseImageName);
		}
	}

	/**
	 * 拍照
	 * 
	 * @param bitmap
	 */
	private void takePhoto(Bitmap bitmap) {
		if (bitmap != null) {
			// its own names: a recording's baseName and fileName stay for stopRecord
			String baseName, fileName;
			// Stores a type 3 Recorder whose icon is the photo path; the row is added before the
			// image file is written.
			Recorder recorder = new Recorder();
			recorder.setName(mCamera.getDescription());
			recorder.setType(3);
			recorder.setUsername(Globals.USERNAME!=null?Globals.USERNAME:SP.getString("UserName", ""));
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
			recorder.setDate(sdf.format(new Date()));
			//创建文件夹
			if(Globals.USERNAME != null && Globals.USERNAME.length() != 0){
				baseName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
						+ Globals.USERNAME
						+ File.separator + "IMAGE";
			}else{
				baseName = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH
						+ SP.getString("UserName", "")
						+ File.separator + "IMAGE";
			}
			
			File file = new File(baseName);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Each photo gets a new name from uuid plus the current time, unlike the per-camera
			// thumbnail name in getCapture.
			fileName = UiCommon.INSTANCE.toMd5((uuid
					+ System.currentTimeMillis()).getBytes());
			recorder.setIcon(baseName + File.separator + fileName);
			new DatabaseImpl().addRecorder(recorder);
			UiCommon.INSTANCE.savePic(fileName, bitmap, baseName);

		}

	}

	
	private void startVideoPlay() {
		// mPlayHandle ends up null when opening or playing fails, and the stop paths check for
		// that before releasing it.
		mPlayHandle = AVPlaySDK.openStream(null, 500, 0, false, null);
		if (mPlayHandle != null) {
			boolean flag = AVPlaySDK.play(mPlayHandle, mSurfaceView,mPlayListener);
			if (!flag) {
				mSurfaceView.enableRender(false);
				AVPlaySDK.closeStream(mPlayHandle);
				mPlayHandle = null;
			}
		} else {
			mPlayHandle = null;
		}

	}

	/**
	 * 云台命令限流：500毫秒内只发送一次
	 */

	private void beginToTimer() {
		// Only one reopen task stays pending; any earlier one is replaced.
		if (exitTimerTask != null) {
			exitTimerTask.cancel();
		}
		exitTimerTask = new ExitTimerTask();
		timer.schedule(exitTimerTask, 500);
		turn_order = false;
	}

	private class YuntaiTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread. It writes the code into the shared shptz_command and sends
			// it on Globals.mCurrentDataChannel.
			shptz_command.command = params[0];
			mVideoMonitor.sendPTZCommand(Globals.mCurrentDataChannel,
					shptz_command);
			return null;
		}
	}

	private RelativeLayout include2; // 播放窗口尾部
	private LinearLayout llBottom;// 播放窗口底部

	private boolean isMute = false,longClicked=false,isSTEREO=false;
	private RelativeLayout recordLayout;
	private SHAudioFrameInfo mAudioFrameInfo = null;
	private CustomDigitalClock digitalClock;
	private LinearLayout llDigtal;
	private ImageView ivYuan;


	@Override
	public void onViewMessage(int nMsgType, SurfaceView view, int nParam) {
		// When this activity's GL surface is destroyed, the play handle and monitor are released
		// on the UI thread; other surfaces are ignored.
		if (nMsgType == IViewListener.VIEW_MSG_SURFACE_DESTROYED) {
			final SurfaceView nSurfaceView = view;

			runOnUiThread(new Runnable() {

				public void run() {
					if (nSurfaceView == mSurfaceView) {
						
						if (null != mPlayHandle) {
							AVPlaySDK.closeStream(mPlayHandle);
							mPlayHandle = null;
						}
						mSurfaceView.enableRender(false);
						mVideoMonitor.stopMonitor();
						mVideoMonitor.destroy();

					}
				}
			});
		}
	}
	
	
	protected class getConnectStateTask extends LoadingDialog<Device, Integer> {

		public getConnectStateTask(Activity activity, int loadingMsg,
				int failMsg, boolean showDialog) {
			super(activity, loadingMsg, failMsg, showDialog,false);
		}

		@Override
		public Integer doInBackground(Device... params) {
			// The result is 2 unless a step throws, in which case it is -1. The task also
			// broadcasts the host state: 2 when the device's isState is true, 0 otherwise.
			int res = 2;
			try {
				Globals.mCurrentDataChannel = params[0].getDataChannel();
				Globals.mCurrentHomeController = params[0].getHomeController();
				Globals.mCurrentHomeController.getConnectState();// 主机监测方法
				Intent intent = new Intent("com.elmelia.smarthome.listener.hostchange");
				intent.putExtra("state", params[0].isState() ? 2 : 0);
				sendBroadcast(intent);
			} catch (Exception e) {
				Log.i("Test", e.toString());
				res = -1;
			}
			return res;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			// On 2, the device identity is saved under the current user-name key, which onCreate
			// reads into identify for the next onResume comparison, and playback starts.
			if (2 == result) {
				editor = SP.edit();
				editor.putString(Globals.USERNAME,cammera_device.getIdentify());//是哪个用户使用过此apks
				editor.commit();
				videoPlay();
			} else if (6 == result) {
				UiCommon.INSTANCE
						.showTip(ShiPinPlayActivity.this
								.getString(R.string.host_noton));
			} else {
				UiCommon.INSTANCE
				.showTip(ShiPinPlayActivity.this
								.getString(R.string.host_no_connect));
			}
		}
	}

	protected class stopMonitorTask2 extends AsyncTask<Boolean, Void, Integer> {
		boolean finishAfter = true;

		@Override
		protected void onPreExecute() {
			// Any progress dialog still showing is replaced by a closing dialog, unless the
			// activity is finishing.
			if (!isFinishing()) {
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
					pdDialog = null;
				}
			}
			if (!isFinishing()) {
				progressDialog(null, getString(R.string.closing));
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Boolean... params) {
			// finishAfter decides whether onPostExecute also finishes the activity.
			if (params[0]) {
				finishAfter = true;
			} else {
				finishAfter = false;
			}
			int ret;
			try {

				mVideoMonitor.stopMonitor();
				ret = 1;
			} catch (Exception e) {
				Log.i("Test", "\ufffd\u0631\ufffd\u02a7\ufffd\u0723\ufffd" + e.toString());
				ret = -1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (!isFinishing()) {
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
					pdDialog = null;
				}
			}

			// Teardown runs for either result: the monitor is destroyed, the play handle is
			// stopped and closed, and rendering is turned off, all before the optional finish.
			if (mVideoMonitor != null) {
				mVideoMonitor.destroy();
			}
			if (mPlayHandle != null) {
				AVPlaySDK.stop(mPlayHandle);
				AVPlaySDK.closeStream(mPlayHandle);
				mPlayHandle = null;
			}
			mSurfaceView.enableRender(false);
			if(finishAfter){
				finish();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Used by uiCommonBroadcastReceiver to switch cameras. baojing_uuid is set before execute, the
	 * stop runs as in stopMonitorTask2, and onPostExecute starts the next stream.
	 */
	protected class stopMonitorTask3 extends AsyncTask<Boolean, Void, Integer> {
		boolean finishAfter = true;

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
					pdDialog = null;
				}
			}
			if (!isFinishing()) {
				progressDialog(null, getString(R.string.closing));
			}

			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Boolean... params) {

			if (params[0]) {
				finishAfter = true;
			} else {
				finishAfter = false;
			}
			int ret;
			try {
				mVideoMonitor.stopMonitor();
				ret = 1;
			} catch (Exception e) {
				Log.i("Test", e.toString());
				ret = -1;
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (!isFinishing()) {
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
					pdDialog = null;
				}
			}

			if (mVideoMonitor != null) {
				mVideoMonitor.destroy();
			}
			if (mPlayHandle != null) {
				AVPlaySDK.stop(mPlayHandle);
				AVPlaySDK.closeStream(mPlayHandle);
				mPlayHandle = null;
			}
			mSurfaceView.enableRender(false);
			// Looks up the camera named by the broadcast in the cached camera list; the stream is
			// restarted with that camera, or with the current one when the list does not hold it.
			Camera current = mCamera;
			mCamera = null;
			ArrayList<Camera> dataList = new Gson().fromJson(cameraStr,
					new TypeToken<List<Camera>>() {
					}.getType());
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					if (baojing_uuid.equals(dataList.get(i).getUuid())) {
						mCamera = dataList.get(i);
						uuid = baojing_uuid;
						break;
					}
				}
			}
			if (mCamera == null) {
				mCamera = current;
			}

			// The restart follows the same sequence as videoPlay: initVideo, startVideoPlay, then
			// startMonitorTask2.
			if (uuid != null && uuid.length() > 0) {
				if(mCamera.getDescription() != null){
					tvTitle.setText(mCamera.getDescription().toString());
				}
				initVideo(uuid);
				startVideoPlay();
				new startMonitorTask2().execute();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The device chosen in onResume; it is passed to getConnectStateTask, and its identity is read
	 * after a successful connection.
	 */
	private Device cammera_device = null;

	protected class startMonitorTask2 extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
					pdDialog = null;
				}
			}
			if (!isFinishing()) {
				progressDialog(null, getString(R.string.loading));
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret = -1;
			// Returns -1 without trying when there is no monitor or Globals.CONNECTSTATE is false,
			// and -2 when connectChannel fails.
			if (mVideoMonitor != null && Globals.CONNECTSTATE) {
				if (!UiCommon.INSTANCE.connectChannel()) {
					return -2;
				}
				int startQuality = quality;
				try {
					// Falls back through quality levels: it tries the current quality, and if the
					// device rejects it, retries one step lower (for example 2, then 1, then 0).
					// It stops on success (0) or on -2. Because quality is a field, the level that
					// finally worked stays selected for the sharpness popup.
					while (quality >= 0) {
						// Each attempt uses a fresh one-element array, which is read back after
						// the call.
						SHCameraInfo[] cameraInfo = new SHCameraInfo[1];
						ret = mVideoMonitor.startMonitor(
								Globals.mCurrentDataChannel, quality, 3000,
								cameraInfo);
						if (ret == 0 || ret == -2) {
							// talk-back uses the audio format the camera plays, known before any audio frame arrives
							if (ret == 0 && cameraInfo[0] != null && cameraInfo[0].bPlayAudio) {
								mAudioFrameInfo = cameraInfo[0].playAudioFmt;
							}
							break;
						}
						quality--;
					}
					// every level failed: the next start tries again from the level it started with
					if (quality < 0) {
						quality = startQuality;
					}

				} catch (Exception e) {
					ret = -1;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (!isFinishing()) {
				if (pdDialog != null && pdDialog.isShowing()) {
					pdDialog.dismiss();
					pdDialog = null;
				}
			}
			// 0 turns rendering on, -2 reports a host connection failure, and any other value
			// reports a video open error; nothing is shown once the activity is finishing.
			if (result == 0 && !isFinishing()) {
				mSurfaceView.enableRender(true);
			} else  if(result == -2 && !isFinishing()){
				mSurfaceView.enableRender(false);
			    UiCommon.INSTANCE
		          .showTip(ShiPinPlayActivity.this
		          .getResources().getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			} else if(!isFinishing()){
				mSurfaceView.enableRender(false);
				UiCommon.INSTANCE.showTip(getString(R.string.video_open_error));
			}
			super.onPostExecute(result);
		}

	}

	public void setWarning(String type, String objectId, boolean state) {
		// Runs HomeState without a dialog, passing type, objectId and state in that order.
		new HomeState(this, R.string.loading, R.string.load_fail,
				false).execute(type, objectId, state);
	}
	
	class HomeState extends LoadingDialog<Object, Integer> {

		private String type = "";

		private String objectId = "";

		private int level = 0;

		private boolean state = true;

		public HomeState(Activity activity, int loadingMsg,
				int failMsg, boolean showDialog) {
			super(activity, loadingMsg, failMsg, showDialog);

		}

		@Override
		public Integer doInBackground(Object... params) {
			if (!UiCommon.INSTANCE
					.connectChannel()) {
				return -2;
			}
			type = (String) params[0];
			objectId = (String) params[1];
			// Only type "1282" sends setWarning to the current home controller; other types return
			// 1 after the channel check.
			if ("1282".equals(type)) {
				state = (Boolean) params[2];
				Globals.mCurrentHomeController.setWarning(objectId,
						state);
			}
			return 1;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (result == -2) {
				UiCommon.INSTANCE.showTip(ShiPinPlayActivity.this
						.getString(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD));
			}

		}
	}

	private void showShiPingCircle(boolean flag) {
		// True shows ivYuan; false hides it while keeping its layout space.
		if(flag){
			ivYuan.setVisibility(View.VISIBLE);
		}else{
			ivYuan.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 监听选择横向／纵向屏幕
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rotation is handled here without recreating the activity, and message 1 applies the same
		// layout after the first key frame.
		super.onConfigurationChanged(newConfig);
		this.doChanged(newConfig);

	}

	private void doChanged(Configuration newConfig) {

		// Landscape goes full screen, closes every popup, hides both stat rows, include2 and the
		// bottom bar, and stretches the surface over the whole window.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			full(true);
			closePopupWindowDial();
			closePopupWindowSharpness();
			closePopupWindowMore();
			closePopupWindowYunTai();
			ll1.setVisibility(View.GONE);
			ll2.setVisibility(View.GONE);
			include2.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			if (mSurfaceView != null) {
				mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		} else {
			full(false);
			// Portrait restores the bars, but it shows the stat rows only once mVideoInfo holds a
			// frame size. It sizes the surface to the display width by the dip2px value for 295.
			if(mVideoInfo.videoFrameInfo.nWidth > 0 && mVideoInfo.videoFrameInfo.nHeight >0){
				ll1.setVisibility(View.VISIBLE);
				ll2.setVisibility(View.VISIBLE);
			}
			include2.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			if (mSurfaceView != null) {
				mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(width, DipToPx.dip2px(ShiPinPlayActivity.this, 295)));
			}
		}

	}

	private void full(boolean enable) {
		// Sets or clears only FLAG_FULLSCREEN, leaving the other window flags untouched, such as
		// keep-screen-on from onCreate.
		if (enable) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		} else {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attr);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String requestStr) {
		// The dial click has just refilled number_list from the preference, so the new number is
		// appended to the saved ones. The list is joined with a trailing comma, for example
		// ["111", "222"] becomes "111,222,", which btn_shiping4 splits back.
		number_list.add(requestStr);
		String str = "";
		for (int i = 0; i < number_list.size(); i++) {
			str += number_list.get(i) + ",";
		}
		editor = SP.edit();
		editor.remove("dial_number");
		editor.putString("dial_number", str);
		editor.commit();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}
	
	private void progressDialog(String title, String message) {
		// Always creates a new dialog and overwrites pdDialog; the callers dismiss the old one
		// first.
		pdDialog = new ProgressDialog(this);
		pdDialog.setTitle(title);
		pdDialog.setMessage(message);
		pdDialog.show();

	}
	
	
	/**
	 * Reads number_list directly, so it shows whatever the last dial click loaded.
	 */
	class DialNumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return number_list.size();
		}

		@Override
		public Object getItem(int position) {
			return number_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: the TextView is found once per inflated row and kept in the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ShiPinPlayActivity.this).inflate(
						R.layout.dial_number_choose_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.dial_number_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(number_list.get(position));
			return convertView;
		}

	}

	private final class ViewHolder {
		public TextView tv;
	}
	
	@Override
	public void onAudioRecord(byte[] audioBuf, int nOffset, int nLength) {
		int length = nLength;
		byte[] leftAudioBuf;
		// In stereo, only the left channel of the interleaved 16-bit samples is kept. For i = 0,
		// 2, 4 and so on, bytes 2i and 2i+1 go to i and i+1; with nLength 8, bytes L0 L1 R0 R1 L2
		// L3 R2 R3 become L0 L1 L2 L3 and length is 4. In mono the whole buffer is copied.
		if(isSTEREO){
			length =nLength/2;
			leftAudioBuf = new byte[nLength/2];
			for(int i=0;i<(nLength/2);i+=2){
				leftAudioBuf[i]=audioBuf[2*i];
				leftAudioBuf[i+1]=audioBuf[2*i+1];
			}
		}else{
			leftAudioBuf = audioBuf.clone();
		}
		byte[] dstBuf = new byte[nLength];
		
		int dstLength = 0;
		// no audio format known (the camera did not start or plays no audio): nothing to send
		if (mAudioFrameInfo == null) {
			return;
		}
		// The uplink codec follows the camera's audio format: the one startMonitor reported, then the type of
		// the last received audio frame.
		if(mAudioFrameInfo.type == 1)
		{
			// Type 1 is encoded with ADPCMEncode and type 2 with G711AEncode; for any other type,
			// dstLength stays 0.
			ADPCMEncode encod = new ADPCMEncode();
			dstLength = encod.encode(leftAudioBuf, 0, length, dstBuf, 0);
		}
		else if(mAudioFrameInfo.type == 2)
		{
			G711AEncode encode = new G711AEncode();
			dstLength = encode.encode(leftAudioBuf, 0, length, dstBuf, 0);
		}
		else
		{
			Log.i("onAudioRecord", "===================unknown encode type=" + mAudioFrameInfo.type);
		}
		if(mVideoMonitor != null) {
			// The header carries mAudioFrameInfo, the same format the encoder choice followed.
			SHFrameInfo fh = new SHFrameInfo();
		    fh.frameType = 0;
		    fh.audioFrameInfo = mAudioFrameInfo;
		    
		    mVideoMonitor.sendMonitorStream(fh, dstBuf, dstLength);
		}
	}
	public class LongPressedThread implements Runnable{

		@Override
		public void run() {
			while(longClicked){
				
			}
			
		}
		
	}
	
}
