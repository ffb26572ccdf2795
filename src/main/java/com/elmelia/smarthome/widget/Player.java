/*
 * Wraps one MediaPlayer bound to a SurfaceView. playUrl resets it and prepares a source
 * asynchronously. onPrepared then sizes the view, starts playback and launches a one-second poller
 * that drives the seek bar and time label. stop ends polling and releases the player for good. The
 * display is attached at once if the surface already exists, or later in surfaceCreated, so the
 * two may happen in either order.
 */
package com.elmelia.smarthome.widget;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmelia.smarthome.activities.PlayVideoActivity;
import com.elmelia.smarthome.util.UiCommon;

/**
 * 视频播放器：MediaPlayer 在 SurfaceView 上播放 url，每秒刷新进度条和当前时间，
 * 播放结束时通知 PlayVideoActivity.playCompleted()。
 * orientationFlag 为 0 (竖屏) 时按视频宽高比调整 SurfaceView 的高度，1 (横屏) 时保持铺满。
 */
public class Player implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

	public MediaPlayer mediaPlayer;
	private Activity activity;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private SeekBar seekBar;
	private TextView curTime, totalTime;
	private int orientationFlag;
	private Handler handler = new Handler();

	/**
	 * Reposts itself every second until stop() removes it, also while paused, so updates resume
	 * without restarting it; it skips the update while the seek bar is pressed so the thumb stays
	 * under the finger.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// The long cast keeps max × position from overflowing int: with max 1000 and
					// 40 minutes (2,400,000 ms) the product is 2.4 billion. Example: max 100 at
					// 30,000 of 120,000 ms gives 25.
					seekBar.setProgress((int) ((long) seekBar.getMax()
							* mediaPlayer.getCurrentPosition() / duration));
				}
				curTime.setText(UiCommon.secondToMinute(mediaPlayer.getCurrentPosition() / 1000));
			}
			handler.postDelayed(this, 1000);
		}
	};

	public Player(Activity activity, SurfaceView surfaceView, SeekBar seekBar, TextView curTime,
			TextView totalTime, int orientationFlag) {
		this.activity = activity;
		this.surfaceView = surfaceView;
		this.seekBar = seekBar;
		this.curTime = curTime;
		this.totalTime = totalTime;
		this.orientationFlag = orientationFlag;
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	/** 加载并开始播放 url (准备好后自动播放) */
	public void playUrl(String url) {
		if (mediaPlayer == null) {
			return;
		}
		try {
			// reset returns the player to idle, which setDataSource needs when a source was
			// already loaded.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// 已创建的画面直接用 (Robolectric 的 SurfaceHolder 没有 Surface)，否则等 surfaceCreated
			if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a player not yet stopped, since stop() sets mediaPlayer to null.
	 */
	public void play() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		// After stop this Player cannot be reused: playUrl returns at once because mediaPlayer
		// stays null.
		handler.removeCallbacks(updateProgress);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		totalTime.setText(UiCommon.secondToMinute(mp.getDuration() / 1000));
		// Example: view width 1080 and a 1920×1080 video give height 1080 × 1080 / 1920 = 607. The
		// width checks avoid dividing by zero for media without video or a view not yet laid out.
		if (orientationFlag == 0 && mp.getVideoWidth() > 0 && surfaceView.getWidth() > 0) {
			ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
			lp.height = surfaceView.getWidth() * mp.getVideoHeight() / mp.getVideoWidth();
			surfaceView.setLayoutParams(lp);
		}
		mp.start();
		// Removing before posting keeps a single poller when a source is prepared again.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (activity instanceof PlayVideoActivity) {
			((PlayVideoActivity) activity).playCompleted();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}
}
