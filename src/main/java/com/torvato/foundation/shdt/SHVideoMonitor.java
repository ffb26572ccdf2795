package com.torvato.foundation.shdt;

import com.torvato.foundation.SHContext;

/**
 * Java owner of one native video monitor (live view of one camera channel); call destroy to free it. Calls after
 * destroy return -1.
 */
public class SHVideoMonitor extends SHContext {
	private long _nativeVideoMonitor = 0;

	public SHVideoMonitor(String cameraUuid) {
		_nativeVideoMonitor = SHVideoMonitorNative.createVideoMonitor(cameraUuid);
	}

	public void destroy() {
		if (_nativeVideoMonitor != 0) {
			// The listener is removed first so no frame arrives for a freed monitor.
			SHVideoMonitorNative.removeListener(_nativeVideoMonitor);
			SHVideoMonitorNative.destroyVideoMonitor(_nativeVideoMonitor);
			_nativeVideoMonitor = 0;
		}
	}

	public void setListener(IMonitorListener listener) {
		if (_nativeVideoMonitor != 0) {
			SHVideoMonitorNative.setListener(_nativeVideoMonitor, listener);
		}
	}

	/**
	 * Starts the stream over a connected data channel.
	 * @param quality one of SHFrameInfo.SHDT_STREAM_QUALITY_*
	 * @param cameraInfo cameraInfo[0] receives the camera's audio description
	 * @return 0 on success, otherwise an SHDTDefine code (or -1 without a monitor or channel)
	 */
	public int startMonitor(SHDataChannel dataChannel, int quality, int timeout, SHCameraInfo[] cameraInfo) {
		if (_nativeVideoMonitor == 0 || dataChannel == null) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		// Passes this monitor as context so the listener is told which monitor a frame belongs to.
		return SHVideoMonitorNative.startMonitor(_nativeVideoMonitor, dataChannel.getNativeDataChannel(), quality,
				timeout, cameraInfo, this);
	}

	public int stopMonitor() {
		if (_nativeVideoMonitor == 0) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		return SHVideoMonitorNative.stopMonitor(_nativeVideoMonitor);
	}

	public int setMonitorQuality(int quality) {
		if (_nativeVideoMonitor == 0) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		return SHVideoMonitorNative.setMonitorQuality(_nativeVideoMonitor, quality);
	}

	/**
	 * Asks the camera for its audio; audio frames then reach IMonitorListener.onAudioFrame.
	 */
	public int openMonitorSound() {
		if (_nativeVideoMonitor == 0) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		return SHVideoMonitorNative.openMonitorSound(_nativeVideoMonitor);
	}

	public int closeMonitorSound() {
		if (_nativeVideoMonitor == 0) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		return SHVideoMonitorNative.closeMonitorSound(_nativeVideoMonitor);
	}

	public int sendPTZCommand(SHDataChannel dataChannel, SHPTZCommand command) {
		if (_nativeVideoMonitor == 0 || dataChannel == null || command == null) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		return SHVideoMonitorNative.sendPTZCommand(_nativeVideoMonitor, dataChannel.getNativeDataChannel(),
				command.command, command.speed);
	}

	/**
	 * Sends len bytes of data described by frameInfo (talk-back audio) to the camera.
	 */
	public int sendMonitorStream(SHFrameInfo frameInfo, byte[] data, int len) {
		if (_nativeVideoMonitor == 0) {
			return SHDTDefine.SHHC_ERROR_NULL;
		}
		return SHVideoMonitorNative.sendMonitorStream(_nativeVideoMonitor, frameInfo, data, len);
	}
}
