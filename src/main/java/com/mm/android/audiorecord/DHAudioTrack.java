/*
 * Wraps an Android AudioTrack for streamed playback: init builds the track, play starts it, write
 * feeds bytes only while initialised, and stop releases it.
 */
package com.mm.android.audiorecord;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

public class DHAudioTrack {
    private AudioTrack mAudioTrack;
    private boolean isInit = false;
    
    public void init(int sampleRateInHz,int config,int format,int audioSessionId)
    {
    	int playBufSize = AudioTrack.getMinBufferSize(sampleRateInHz, config, format);
    	// A session id of -1, as the three-argument init passes, or an API level below
    	// GINGERBREAD_MR1 selects the constructor without a session id.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 || audioSessionId == -1) {
    		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC , sampleRateInHz ,config,format,playBufSize,AudioTrack.MODE_STREAM);
    	} else {
    		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC , sampleRateInHz ,config,format,playBufSize,AudioTrack.MODE_STREAM,audioSessionId);
    	}
		isInit = true;
    }
    
    public void init(int sampleRateInHz,int config,int format)
    {
    	init(sampleRateInHz,config,format,-1);
    }
    
    public void stop()
    {
    	// Clearing the flag first turns later write calls into no-ops before the track is
    	// released.
    	isInit = false;
    	mAudioTrack.stop();
    	mAudioTrack.release();
    }
    
    public boolean isInit()
    {
        return isInit;
    }
    
    public void write(byte[] b ,int off,int len)
    {
    	if(isInit)
    	{
    		mAudioTrack.write(b, off, len);
    	}
    }
    public void play()
    {
    	if(mAudioTrack != null)
    	{
    		mAudioTrack.play();
    	}
    }
}
