/*
 * Plays one video whose url and title come from the launching intent. A Player object drives the
 * MediaPlayer on the SurfaceView and updates the seek bar and time labels, while the activity
 * switches the play and pause icons. Playback starts on the first onResume only. The seek bar maps
 * its position to milliseconds of the video and seeks when the drag ends. onConfigurationChanged
 * handles rotation: landscape hides the title bar and fills the screen, and portrait sizes the
 * surface to the screen width.
 */
package com.elmelia.smarthome.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.Player;

public class PlayVideoActivity extends ExActivity implements View.OnClickListener {

	private LinearLayout gallery;
	private SurfaceView mSurfaceView;
	private ImageView ivPlay, ivOperator, ivVideo;
	private LinearLayout llSeek;
	private RelativeLayout llTitle;
	private SeekBar seekbar;
	private TextView tvTime, tvAllTime;
	private Player player;
	/**
	 * Guards onResume so the video is loaded once, not on every return to the screen.
	 */
	private boolean isFirst = true;
	/**
	 * Left as empty strings when the intent has no extras or lacks the key.
	 */
	private String url = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playvideo);

		initData();
		setupView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// only the first resume loads the video; later ones keep playing where it is
		if (!isFirst) {
			return;
		}
		isFirst = false;
		//延迟执行 播放视频 
		iHandler = new Handler();
		// Playback is posted to run 10 ms later on the main thread instead of inside onResume
		// itself.
		iHandler.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				player.playUrl(url);
			}
		}, 10);
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("url")) {
				url = bundle.getString("url");
			}
			if (bundle.containsKey("title")) {
				title = bundle.getString("title");
			}
		}
	}
	
	private void setupView() {
		ImageView ivBack = (ImageView) findViewById(R.id.img_back);
		mSurfaceView = (SurfaceView) this.findViewById(R.id.surface);
		llSeek = (LinearLayout) this.findViewById(R.id.llSeek);
		ivOperator = (ImageView) this.findViewById(R.id.ivOperator);
		seekbar = (SeekBar) this.findViewById(R.id.seekbar);
		tvTime = (TextView) this.findViewById(R.id.tvTime);
		tvAllTime = (TextView) this.findViewById(R.id.tvAllTime);
		ivPlay = (ImageView) this.findViewById(R.id.ivPlay);
		ivVideo = (ImageView) this.findViewById(R.id.ivVideo);
		llTitle = (RelativeLayout) this.findViewById(R.id.llTitle);
		TextView tv_maintitle = (TextView) findViewById(R.id.tv_maintitle);
		TextView tv_endtitle = (TextView) findViewById(R.id.tv_endtitle);
		tv_endtitle.setVisibility(View.INVISIBLE);
		tv_maintitle.setText(title);
		
		// 设置进度条的监听事件
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Target position in milliseconds, refreshed on every progress change and used when
			// the drag ends.
			private int progress;

			/**
			 * 当进度条停止修改的时候触发
			 */
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 用户在拖动的进度。拖动进度时，显示正在拖动多少，抬起后，实际挑转到指定进度
				player.mediaPlayer.seekTo(progress);
				// The time label takes whole seconds, so the millisecond position is divided by
				// 1000.
				tvTime.setText(UiCommon.secondToMinute(player.mediaPlayer.getCurrentPosition()/ 1000));
			}

			/**
			 * 当进度条开始修改的时候触发
			 */
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			/**
			 * 进度条的进度发生改变时触发
			 */
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (player.mediaPlayer != null) {
					// Converts bar units to milliseconds: with max 100 and a 60000 ms video,
					// progress 25 gives 25*60000/100 = 15000 ms. Multiplying before dividing keeps
					// integer precision.
					this.progress = progress* player.mediaPlayer.getDuration()/ seekbar.getMax();
				}
			}
		});
		// Player receives 1 when it is created in landscape and 0 otherwise.
		if (this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
			player = new Player(this, mSurfaceView, seekbar, tvTime, tvAllTime, 1);
		} else {
			player = new Player(this, mSurfaceView, seekbar, tvTime, tvAllTime, 0);
		}
		mSurfaceView.setOnClickListener(this);
		
		ivBack.setOnClickListener(this);
		ivOperator.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
	}

	/**
	 * Rewinds to the start and resets the controls to their stopped look: play overlay shown,
	 * operator icon set to play, bar at 0.
	 */
	public void playCompleted() {
		player.mediaPlayer.seekTo(0);
		tvTime.setText(UiCommon.secondToMinute(player.mediaPlayer.getCurrentPosition() / 1000));
		ivPlay.setVisibility(View.VISIBLE);
		ivOperator.setImageResource(R.drawable.btn_play);
		seekbar.setProgress(0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.surface:
			// Tapping the video only pauses; resuming goes through the operator button or the play
			// overlay.
			if (player.mediaPlayer.isPlaying()) {
				ivOperator.setImageResource(R.drawable.btn_play);
				player.pause();
				ivPlay.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ivOperator: // 播放或停止
			if (player.mediaPlayer.isPlaying()) {
				ivOperator.setImageResource(R.drawable.btn_play);
				player.pause();
				ivPlay.setVisibility(View.VISIBLE);
			} else {
				ivOperator.setImageResource(R.drawable.btn_stop);
				player.play();
				ivPlay.setVisibility(View.GONE);
			}
			break;
		case R.id.ivPlay:
			player.play();
			ivOperator.setImageResource(R.drawable.btn_stop);
			ivPlay.setVisibility(View.GONE);
			break;
		case R.id.img_back:
			finish(); 
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		doChanged(newConfig);
	}

	private void doChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			llTitle.setVisibility(View.GONE);
			if (mSurfaceView != null) {
				// Landscape hides the title bar and lets the surface fill its parent.
				mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}
		} else {
			llTitle.setVisibility(View.VISIBLE);
			if (mSurfaceView != null) {
				// Portrait sizes the surface to the screen width and scales the height by the same
				// factor to keep the aspect ratio. A 640x360 video on a 1080-pixel-wide screen
				// gives scale 1.6875 and height 607.
				float scale = (float) UiCommon.widthPixels / (player.getVideoWidth() * 1.0F);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(UiCommon.widthPixels,(int) (player.getVideoHeight() * scale));
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				mSurfaceView.setLayoutParams(lp);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the player so playback does not continue after the screen is gone.
		player.stop();
	}

}
