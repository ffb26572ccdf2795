package com.mm.android.audiorecord;

/**
 * Receives each block of PCM that SoundRecord reads from the microphone. The buffer is reused for the next
 * block, so the data must be used before returning.
 */
public interface IAudioRecordListener {
	public void onAudioRecord(byte[] audioBuf, int nOffset, int nLength);
}
