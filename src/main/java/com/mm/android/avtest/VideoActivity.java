/*
 * Test screen that reads length-prefixed H.264 frames from a fixed file and plays them through the
 * SDK on a GL surface view. onCreate opens the file, sets up the view and a reusable frame
 * descriptor, opens and plays a stream, and schedules a timer. From 200 ms on, the timer calls
 * inputData every 100 ms on its own thread, and each call reads one frame and passes it to
 * AVPlaySDK.inputFrame. onDestroy stops and closes the stream, cancels the timer, closes the file
 * and turns rendering off.
 */
package com.mm.android.avtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.avplaysdk.AVPlaySDK;
import com.mm.android.avplaysdk.IPlayHandle;
import com.mm.android.avplaysdk.IPlayListener;
import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.param.AVAudioFrameInfo;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.param.AVVideoFrameInfo;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity implements IViewListener
{
	private BasicGLSurfaceView mSurfaceView = null;
	private IPlayHandle mPlayHandle = null;
	/**
	 * True sends frames to the SDK. False sends them to decodeAndUpdate instead.
	 */
	private boolean PLAY_MODE_NORMAIL = true;
	private String H264_FILE_PATH = "/sdcard/640_480.h264";
	private IPlayListener mPlayListener = null;
	private String TAG = VideoActivity.class.getSimpleName();
	
	private Timer mTimer = null;
	FileInputStream mFin = null;
	/**
	 * One descriptor that inputData reuses and updates for every frame it reads.
	 */
	private AVFrameInfo mVideoInfo = null;
	private byte[] mRgbData = null; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		
		initH264File();
		initView();
		initVideo();
		
		if (PLAY_MODE_NORMAIL) {
			startVideoPlay();
		}
		
		mTimer = new Timer();
		//每隔0.1s调用一次
		mTimer.schedule(mTimerTask, 200, 100);
		
		File file = new File(H264_FILE_PATH);
		try {
			mFin = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mPlayHandle != null) {
			AVPlaySDK.stop(mPlayHandle);
			AVPlaySDK.closeStream(mPlayHandle);
			mPlayHandle = null;
		}
		// Cancelling the timer stops any further inputData calls on the timer thread.
		mTimer.cancel();
		try {
			if (mFin != null) {
				mFin.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mSurfaceView.enableRender(false);
		super.onDestroy();
	}

	@Override
	public void onViewMessage(int nMsgType, SurfaceView view, int nParam) {
		if (nMsgType == IViewListener.VIEW_MSG_SURFACE_DESTROYED) {
			final SurfaceView surfaceView = view;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}

	}
	
	private void initView() {
		mSurfaceView = (BasicGLSurfaceView)findViewById(R.id.mySurface);
		mSurfaceView.init(this);
		mSurfaceView.enableRender(true);
		mSurfaceView.setBackgroundResource(0);
		mSurfaceView.setTag(20);
		mSurfaceView.setVisibility(View.VISIBLE);
	}
	
	private void startVideoPlay() {
		// A null result leaves mPlayHandle null, and onDestroy then skips stop and closeStream.
		mPlayHandle = AVPlaySDK.openStream(null, 500, 0, false, null);
		if (mPlayHandle != null) {
			boolean flag = AVPlaySDK.play(mPlayHandle, mSurfaceView, mPlayListener);
			if (!flag) {
				AVPlaySDK.closeStream(mPlayHandle);
			}
			Log.i(TAG, "AVPlaySDK.play==" + flag);
		} else {
			mPlayHandle = null;
		}
	}
	
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			inputData();
		}
	};
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries a Bitmap to show in the testimage view. This handler is created
			// with the activity, on the main thread, so it runs there.
			Bitmap bitmap = (Bitmap) msg.obj;
			switch (msg.what) {
			case 0:
				ImageView imageView = (ImageView) findViewById(R.id.testimage);
				imageView.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
		}
	};
	
	private void initVideo() {
		mVideoInfo = new AVFrameInfo();
		mVideoInfo.nSequence = 0;
		mVideoInfo.videoFrameInfo = new AVVideoFrameInfo();
		mVideoInfo.audioFrameInfo = new AVAudioFrameInfo();
	}
	
	private void decodeAndUpdate(AVFrameInfo info) {

	}
	
	// 每帧数据前有4字节大端长度头
	private void inputData() {
		try {
			int len = 4;
			byte[] buf = new byte[len];
			int readlen = mFin.read(buf, 0, len);
			if (readlen != -1) {
				len = byteToInt(buf);
				// A length that is negative or larger than the bytes left in the file ends this
				// tick. The 4 header bytes are already consumed, so the next tick reads from just
				// after them.
				if (len < 0 || len > mFin.available()) {
					Log.i(TAG, "invalid frame length " + len);
					return;
				}
				buf = new byte[len];
				readlen = mFin.read(buf, 0, len);
				if (readlen != -1) {
					// Every frame is described the same way: an H.264 I-frame at 640x480 and 25
					// fps with timestamp 0. Only nSequence changes, counting up from 1.
					mVideoInfo.eFrameStatus = 0;
					mVideoInfo.nSequence ++;
					mVideoInfo.videoFrameInfo.nDeinterlace = 1;
					mVideoInfo.nFrameType = AVFrameInfo.VIDEO_FRAME;
					mVideoInfo.videoFrameInfo.nVideoEncodeType = AVVideoFrameInfo.H264;
					mVideoInfo.videoFrameInfo.nVideoFrameType = AVVideoFrameInfo.I_FRAME;
					mVideoInfo.videoFrameInfo.nFrameRate = 25;
					mVideoInfo.videoFrameInfo.nHeight = 480;
					mVideoInfo.videoFrameInfo.nWidth = 640;
					mVideoInfo.nTimeStamp = 0;
					// Each frame gets its own buffer, so the array handed to inputFrame is not
					// reused by the next read.
					mVideoInfo.lpPrimalData = buf;

					if (PLAY_MODE_NORMAIL) {
						Log.i(TAG, "AVPlaySDK.inputFrame buffer=" + buf + ", len=" + buf.length);
						boolean ret = AVPlaySDK.inputFrame(mPlayHandle, mVideoInfo);
						if (!ret) {
							Log.i(TAG,"inputFrame fail");
						}
					} else {
						decodeAndUpdate(mVideoInfo);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("SdCardPath")
	public void initH264File() {
		File file = new File(H264_FILE_PATH);
		try {
			mFin = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes 4 big-endian bytes, so the header 00 00 12 34 gives 4660. Masking each byte with
	 * 0xff stops sign extension, without which a byte such as 0x80 would fill the higher bits with
	 * ones. Arrays shorter than 4 give -1, which the caller rejects.
	 */
	private int byteToInt(byte[] res) {
		if (res.length < 4) {
			return -1;
		}
		return (res[0] & 0xff) << 24
				| (res[1] & 0xff) << 16
				| (res[2] & 0xff) << 8 | (res[3] & 0xff) << 0;
	}
}
