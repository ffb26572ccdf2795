package com.mm.android.audiorecord;

/**
 * Receives each talk-back frame from VoiceIntercom: an 8-byte header followed by the (encoded) audio.
 */
public interface IVoiceIntercomListener {
	public void onVoiceData(byte[] data, int nOffset, int nLength);
}
