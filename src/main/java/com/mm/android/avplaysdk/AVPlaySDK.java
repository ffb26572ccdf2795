package com.mm.android.avplaysdk;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.render.BasicGLSurfaceView;
import com.mm.android.avplaysdk.render.IRenderListener;

/**
 * 播放库接口: real-time stream playing over the SimplePlayer player (DHPlayer). A stream opened with openStream
 * takes frames through inputFrame and shows them on the BasicGLSurfaceView given to play.
 */
public class AVPlaySDK {

	/** 音频编码类型 */
	public enum AUDIO_ENC_TYPE {
		AET_PCM8, AET_PCM16, AET_G711A, AET_G711U
	}

	/** 采样率 */
	public enum SAMPLE_PERSEC {
		SAMPLE_PERSEC_8000, SAMPLE_PERSEC_16000, SAMPLE_PERSEC_48000
	}

	/** 声道 */
	public enum CHANNEL {
		CHANNEL_MONO, CHANNEL_STEREO
	}

	/** 采样位数 */
	public enum BIT_PERSAMPLE {
		BIT_PERSAMPLE_8, BIT_PERSAMPLE_16
	}

	private static class PlayHandle implements IPlayHandle {
		/** 0 once the stream is closed */
		long nPlayer;
		int nBufferTime;
	}

	/**
	 * 初始化播放库, once per process; the package name locates the app's data directory.
	 */
	public static boolean startup(String strPackageName) {
		String strDataPath = "/data/data/" + strPackageName;
		return DHPlayer.startup(strDataPath + "/files", strDataPath + "/lib") == DHPlayer.INIT_ERR_OK;
	}

	/**
	 * 打开实时流
	 * @param renderListener told of displayed frames, may be null
	 * @param nBufferTime how long (ms) inputFrame waits for room when the player's frame list is full
	 * @param nFPS play rate, 0 to follow the frames' own rate
	 * @param bMute whether the stream starts without sound
	 * @param indexListener may be null
	 * @return null when the player cannot be created
	 */
	public static IPlayHandle openStream(IRenderListener renderListener, int nBufferTime, int nFPS, boolean bMute,
			IIndexListener indexListener) {
		long nPlayer = DHPlayer.createPlayer(DHPlayer.PARSE_MODE_STREAM, nFPS, bMute);
		if (nPlayer == 0) {
			return null;
		}
		if (renderListener != null) {
			DHPlayer.setRenderListener(nPlayer, renderListener);
		}
		if (indexListener != null) {
			DHPlayer.setIndexListener(nPlayer, indexListener);
		}
		PlayHandle handle = new PlayHandle();
		handle.nPlayer = nPlayer;
		handle.nBufferTime = nBufferTime;
		return handle;
	}

	/**
	 * 开始播放 on the view's render surface (call BasicGLSurfaceView.init first). The stream player reports
	 * nothing to playListener, which may be null.
	 */
	public static boolean play(IPlayHandle handle, BasicGLSurfaceView surfaceView, IPlayListener playListener) {
		PlayHandle playHandle = (PlayHandle) handle;
		if (playHandle == null || surfaceView == null) {
			return false;
		}
		synchronized (playHandle) {
			return playHandle.nPlayer != 0 && DHPlayer.play(playHandle.nPlayer, surfaceView.getSurfaceHandle());
		}
	}

	public static boolean stop(IPlayHandle handle) {
		PlayHandle playHandle = (PlayHandle) handle;
		if (playHandle == null) {
			return false;
		}
		synchronized (playHandle) {
			return playHandle.nPlayer != 0 && DHPlayer.stop(playHandle.nPlayer);
		}
	}

	/**
	 * 关闭流; the handle is dead afterwards, so a second close does nothing.
	 */
	public static boolean closeStream(IPlayHandle handle) {
		PlayHandle playHandle = (PlayHandle) handle;
		if (playHandle == null) {
			return false;
		}
		synchronized (playHandle) {
			if (playHandle.nPlayer == 0) {
				return false;
			}
			boolean bRet = DHPlayer.destroyPlayer(playHandle.nPlayer);
			playHandle.nPlayer = 0;
			return bRet;
		}
	}

	/**
	 * 输入一帧 (audio or video); the bytes are frameInfo.lpPrimalData. While the player's frame list is full the
	 * frame is offered again every 10 ms, for at most the stream's buffer time.
	 */
	public static boolean inputFrame(IPlayHandle handle, AVFrameInfo frameInfo) {
		PlayHandle playHandle = (PlayHandle) handle;
		if (playHandle == null || frameInfo == null || frameInfo.lpPrimalData == null) {
			return false;
		}
		// the waits are counted, not timed: a frozen clock (as under a test runner) would never end them
		for (int nWaited = 0; ; nWaited += 10) {
			int nRet;
			synchronized (playHandle) {
				if (playHandle.nPlayer == 0) {
					return false;
				}
				nRet = DHPlayer.inputFrame(playHandle.nPlayer, frameInfo, frameInfo.lpPrimalData);
			}
			if (nRet != DHPlayer.SEND_DATA_LIST_FULL || nWaited >= playHandle.nBufferTime) {
				return nRet == DHPlayer.SEND_DATA_NO_ERROR;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** 打开声音 */
	public static boolean openAudio(IPlayHandle handle) {
		PlayHandle playHandle = (PlayHandle) handle;
		if (playHandle == null) {
			return false;
		}
		synchronized (playHandle) {
			return playHandle.nPlayer != 0 && DHPlayer.playSound(playHandle.nPlayer);
		}
	}

	/** 关闭声音 */
	public static boolean closeAudio(IPlayHandle handle) {
		PlayHandle playHandle = (PlayHandle) handle;
		if (playHandle == null) {
			return false;
		}
		synchronized (playHandle) {
			return playHandle.nPlayer != 0 && DHPlayer.stopSound(playHandle.nPlayer);
		}
	}
}
