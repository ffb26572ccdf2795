/*
 * Captures microphone PCM on a worker thread and passes each chunk to an IAudioRecordListener, and
 * plays far-end audio through a DHAudioTrack that shares the recorder's audio session.
 * startAudioRecord maps the SDK enums to platform constants, opens the AudioRecord with the
 * platform effects where available, starts run() on a new thread and creates a native echo handle.
 * stopAudioRecord joins that thread and then releases the track, the effects, the recorder, the
 * echo handle and the buffers. backAudioParam reads the recorder's session id, so it needs a
 * successful start first, and it creates the track that backAudioData writes to. Below Honeycomb,
 * incoming audio is queued instead in a growable ByteBuffer guarded by m_playByfferLock.
 */
package com.mm.android.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.render.AudioRender;

import java.nio.ByteBuffer;

public class SoundRecord implements Runnable{
	
	/**最大录音缓冲区长度*/
	private static final int MAX_AUDIO_RECORD_LEN = 1024;
	
	/**无错误*/
	public static final int ERR_NOERROR = 0;
	/**不支持的采样格式*/
	public static final int ERR_NOT_SURRPORT = -1;
	/**保留缓冲区溢出时，才有效*/
	public static final int ERR_BUF_TOO_SMALL = -2;
	/**必须先开始录音才能停止录音*/
	public static final int ERR_ORDER = -3;

	/**
	 * Starting capacity of m_audioPlayByffer; putEnchData may later replace that buffer with a
	 * larger one.
	 */
	private int RECORD_BUFFER_LEN = 2048;
	
    private AudioRecord m_audioRecord        = null;
    private IAudioRecordListener m_audioListener = null;
    private byte[] m_audioBuffer          = null;   //录音数据缓冲
    
    private ByteBuffer m_audioBufferStack = null;		//数据堆栈缓冲区.

    private ByteBuffer m_audioPlayByffer    = null;   //外部播放数据缓冲
    /**
     * Fixed lock object, needed because putEnchData replaces the m_audioPlayByffer reference, so
     * locking on the buffer itself could leave two threads holding different monitors.
     */
    private byte[] m_playByfferLock = new byte[1];
    
    /**
     * Far-end sample rate and bit depth recorded by backAudioParam; the rate stays -1 until that
     * call.
     */
    private int m_SamplesPerSecondRef = -1;
    private DHAudioTrack mDHAudioTrack;
    
    /**
     * Set as side effects of getSampleRate and getAudioFormat, not by their callers.
     */
    private int m_SamplesPerSecond = 0;
    private int m_BitsPerSample = 0;
    private int m_BitsPerSampleRef = 0;
    
    private Thread m_threadRecord        = null;
    /**
     * Loop flag read by run() on the record thread; stopAudioRecord sets it before joining that
     * thread.
     */
    private boolean m_bStop                = false;

    private int m_nMinBufSize = 0;

	/**
	 * Native echo handle from DHPlayer.echoInit; -1 means no handle is held.
	 */
	private long m_echo_cancel = -1;
	
	private AudioRender mAudioRender = null;
    
	/**
	 * Reference signal from the native echo module, with each sample doubled when the far end runs
	 * at 16 kHz.
	 */
	private byte[] mSignalBuffer = null;

	/**
	 * Platform effects bound to the recorder's session id; stopAudioRecord releases them.
	 */
	private AcousticEchoCanceler aec;  
	private AutomaticGainControl agc;  
	private NoiseSuppressor ns;  


    public SoundRecord(IAudioRecordListener audioListener) {
        this.m_audioListener =audioListener;
    }

    /**
     * Returns ERR_NOERROR once the recorder is running and its thread started, otherwise
     * ERR_NOT_SURRPORT.
     */
    public int startAudioRecord(SAMPLE_PERSEC eSamplePerSec,
    		BIT_PERSAMPLE eBitPerSample, CHANNEL eChannel, int nBufLen) {

        int nRetVal = ERR_NOT_SURRPORT;
        // Cleared before the thread starts, so a flag left set by an earlier stop cannot end the
        // new loop at once.
        this.m_bStop = false;

        int    nSampleRate = getSampleRate(eSamplePerSec);
        int    nchannel    = getChannel(eChannel);
        int    nAudioFormat= getAudioFormat(eBitPerSample);
        if (-1 == nSampleRate || -1 == nchannel || -1 == nAudioFormat) {
            return nRetVal;
        }
        this.m_nMinBufSize = AudioRecord.getMinBufferSize(nSampleRate, nchannel, nAudioFormat);
        Log.i("SoundRecord", "m_nMinBufSize=" + m_nMinBufSize);
        // A format the platform cannot record gives an error code here, not a size.
        if (this.m_nMinBufSize <= 0) {
            return nRetVal;
        }
        this.m_audioBuffer = new byte[this.m_nMinBufSize];

        nRetVal = ERR_NOERROR;

        try {

        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	{
        		this.m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, nSampleRate, nchannel, nAudioFormat, this.m_nMinBufSize);
        		
        		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)  
        		{
        			// Echo cancellation and noise suppression are switched on, while gain control
        			// is created and then explicitly switched off.
        			if(AcousticEchoCanceler.isAvailable()){  
        				aec = AcousticEchoCanceler.create(m_audioRecord.getAudioSessionId());  
        				if(aec != null)
        					aec.setEnabled(true);  
        			}  

        			if(AutomaticGainControl.isAvailable()){  
        				agc = AutomaticGainControl.create(m_audioRecord.getAudioSessionId());  
        				if(agc != null)
        					agc.setEnabled(false);  
        			}  

        			if(NoiseSuppressor.isAvailable()){  
        				ns = NoiseSuppressor.create(m_audioRecord.getAudioSessionId());  
        				if(ns != null)
        					ns.setEnabled(true);  
        			}  
        		}
        	}
        	else
        	{
        	    this.m_audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, nSampleRate, nchannel, nAudioFormat, this.m_nMinBufSize);
        	}

            // A bad configuration can leave the recorder uninitialised without throwing, so the
            // state is checked before recording and the object is released on failure.
            if (AudioRecord.STATE_INITIALIZED == this.m_audioRecord.getState()) {
                this.m_audioRecord.startRecording();
                this.m_threadRecord =new Thread(this);
                this.m_threadRecord.start();
                nRetVal = ERR_NOERROR;
            } else {
            	Log.i("SoundRecord", "m_audioRecord.getState()=" + m_audioRecord.getState());
                this.m_audioRecord.release();
                this.m_audioRecord = null;
                nRetVal =ERR_NOT_SURRPORT;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            nRetVal = ERR_NOT_SURRPORT;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			nRetVal = ERR_NOT_SURRPORT;
		}

		// The handle is kept in m_echo_cancel; stopAudioRecord frees it and resets the field to
		// -1.
		m_echo_cancel = DHPlayer.echoInit(5000);

		this.m_audioPlayByffer = ByteBuffer.allocate(RECORD_BUFFER_LEN);
		
        return nRetVal;
    }

    /**
     * Returns ERR_ORDER when no recorder is open.
     */
    public int stopAudioRecord() {

        int nRetVal = ERR_NOERROR;

        if (null == this.m_audioRecord) {
            nRetVal = ERR_ORDER;
        } else {
        	
            // The flag is set and the thread joined before the recorder is stopped, so run() never
            // reads from a released AudioRecord.
            this.m_bStop = true;

            try {
                this.m_threadRecord.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            if (mDHAudioTrack != null)
            	mDHAudioTrack.stop();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  
    		{	
    			if(aec != null)
    				aec.release();  

    			if(agc != null)
    				agc.release();  

    			if(ns != null)
    				ns.release();  
    		}  
            
            this.m_audioRecord.stop();
            this.m_audioRecord.release();
            this.m_audioRecord = null;
            this.m_audioBuffer =null;
            
            
            if(m_echo_cancel != -1){
        		DHPlayer.echoDeInit(m_echo_cancel);
        		m_echo_cancel = -1;
        	}

    		if(this.m_audioPlayByffer != null)
            {
            	// Cleared under the same lock that getEnchData and putEnchData take, so a writer
            	// on another thread cannot see the buffer half torn down.
            	synchronized (this.m_playByfferLock)
    			{
            		this.m_audioPlayByffer.clear();
            		this.m_audioPlayByffer = null;
    			}
            }
    		
    		if(this.m_audioBufferStack != null)
            {
            	synchronized (this.m_audioBufferStack) {
            		this.m_audioBufferStack.clear();
            		this.m_audioBufferStack = null;
				}
            }
        }

        return nRetVal;
    }
    
    /**
     * From Honeycomb on, far-end audio goes straight to the track; below that it is queued with
     * putEnchData.
     */
    public void backAudioData(byte []audioBuf, int nOffset, int nDataLen) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
		{
			if(mDHAudioTrack != null)
				mDHAudioTrack.write(audioBuf, nOffset, nDataLen);
		}
		else
		{
			putEnchData(audioBuf, nOffset, nDataLen);
		}
	}
    
    /**
     * Output channels map 1 to mono and 2 to stereo; bit depths map 8 and 16 to PCM encodings; any
     * other value falls back to the platform default.
     */
    public void backAudioParam(int nChannels, int nBitsPerSample, int nSamplesPerSecond, AudioRender audioRender) {
		
		mDHAudioTrack = new DHAudioTrack();
		// From Jelly Bean on, the track joins the recorder's session so the bound effects see its
		// output; this dereferences m_audioRecord.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mDHAudioTrack.init(nSamplesPerSecond,
								nChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : nChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_DEFAULT,
								nBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : nBitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_DEFAULT, m_audioRecord.getAudioSessionId());
		else
			mDHAudioTrack.init(nSamplesPerSecond,
								nChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : nChannels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_DEFAULT,
								nBitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : nBitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_DEFAULT);
								
		mDHAudioTrack.play();
		
		m_BitsPerSampleRef = nBitsPerSample;
		m_SamplesPerSecondRef = nSamplesPerSecond;
		
		mSignalBuffer = DHPlayer.echoGetSignalBuffer();
		
		// At 16 kHz each 2-byte sample is written twice: samples A,B in 4 bytes become A,A,B,B in
		// 8 bytes.
		if (m_SamplesPerSecondRef == 16000)
		{
			byte buf[] = new byte[mSignalBuffer.length * 2];
			for(int i = 0; i < mSignalBuffer.length; i += 2)
			{
				System.arraycopy(mSignalBuffer, i, buf, i * 2, 2);
				System.arraycopy(mSignalBuffer, i, buf, i * 2 + 2, 2);
			}
			
			mSignalBuffer = buf;
		}
		
		mAudioRender = audioRender;
	}

    /**
     * A value with no matching case returns 0 and leaves m_SamplesPerSecond unchanged.
     */
    private int getSampleRate(SAMPLE_PERSEC eSamplePerSec) {
        int    nSampleRate=0;
        switch (eSamplePerSec) {
            case SAMPLE_PERSEC_8000:
                nSampleRate=8000;
                m_SamplesPerSecond = 8000;
                break;
            case SAMPLE_PERSEC_16000:
                nSampleRate=16000;
                m_SamplesPerSecond = 16000;
                break;
            case SAMPLE_PERSEC_48000:
                nSampleRate=48000;
                m_SamplesPerSecond = 48000;
                break;
        }
        return nSampleRate;
    }

    private int getChannel(CHANNEL eChannel) {
        int nChannel=-1;
        switch (eChannel) {
            case CHANNEL_MONO:
                nChannel=AudioFormat.CHANNEL_IN_MONO;
                break;
            case CHANNEL_STEREO:
                nChannel=AudioFormat.CHANNEL_IN_STEREO;
                break;
        }
        return nChannel;
    }

    private int getAudioFormat(BIT_PERSAMPLE eBitPerSample) {
        int nAudioFormat=-1;
        switch (eBitPerSample) {
            case BIT_PERSAMPLE_8:
                nAudioFormat= AudioFormat.ENCODING_PCM_8BIT;
                m_BitsPerSample = 8;
                break;
            case BIT_PERSAMPLE_16:
                nAudioFormat= AudioFormat.ENCODING_PCM_16BIT;
                m_BitsPerSample = 16;
                break;
        }
        return nAudioFormat;
    }

    public void run() {
        int nReadLen = 0;

        // Runs on the thread started in startAudioRecord until stopAudioRecord sets m_bStop.
        while (!this.m_bStop) {
            nReadLen = this.m_audioRecord.read(this.m_audioBuffer, 0, Math.min(MAX_AUDIO_RECORD_LEN, this.m_audioBuffer.length));

            // These two error codes wait 5 ms and retry; any other result goes to the listener as
            // the length.
            if (nReadLen == AudioRecord.ERROR_INVALID_OPERATION || nReadLen == AudioRecord.ERROR_BAD_VALUE) {
                try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            } else {
            	this.m_audioListener.onAudioRecord(this.m_audioBuffer, 0, nReadLen);
            }
        }
    }
    
    /**
     * Writes to the far-end track only when backAudioParam has already created it.
     */
    private void audioTrackDate(byte [] data, int offset, int length)
    {
    	if(mDHAudioTrack != null)
    		mDHAudioTrack.write(data, offset, length);
    }
    
	/**
	 * Returns the oldest size bytes and moves any remainder to the front, or returns null when
	 * fewer than size bytes are queued.
	 */
	private byte[] getEnchData(int size)
	{
		byte[] bt = null;
		
		if(m_audioPlayByffer != null)
		{
			synchronized (m_playByfferLock) {

				m_audioPlayByffer.flip();
				
				// With 300 bytes queued and size 256, this returns 256 bytes and leaves 44 at the
				// front in write mode.
				if(m_audioPlayByffer.limit() >= size)
				{
					bt = new byte[size];
					
					m_audioPlayByffer.get(bt);
					
					if(m_audioPlayByffer.remaining() > 0)
					{
						byte []tmp = new byte[m_audioPlayByffer.remaining()];
						m_audioPlayByffer.get(tmp);
						m_audioPlayByffer.clear();
						m_audioPlayByffer.put(tmp);
					}
				}
				else 
				{
					// Too little data: everything read is written back, which returns the buffer
					// to write mode with its contents kept.
					byte []tmp = new byte[m_audioPlayByffer.limit()];
					m_audioPlayByffer.get(tmp);
					m_audioPlayByffer.clear();
					m_audioPlayByffer.put(tmp);
				}
			}
		}
		
		return bt;
	}
	
	/**
	 * Appends under the lock and grows the buffer when the new data will not fit.
	 */
	private void putEnchData(byte []b, int offset, int size)
	{
		if(m_audioPlayByffer != null)
		{
			synchronized (m_playByfferLock) {
				int remnt = m_audioPlayByffer.remaining();
				// With capacity 2048, 2000 bytes queued and 100 incoming, remaining is 48, so a
				// 2100-byte buffer is made holding the 2000 old bytes and then the 100 new ones.
				if(remnt < size)
				{
					m_audioPlayByffer.flip();
					byte [] bt = new byte[m_audioPlayByffer.limit()];
					m_audioPlayByffer.get(bt);
					
					m_audioPlayByffer = ByteBuffer.allocate(bt.length + size);
					m_audioPlayByffer.clear();
					m_audioPlayByffer.put(bt);
				}
				
				m_audioPlayByffer.put(b, offset, size);
			}
		}
	}
    
    /**
     * Also updates m_nMinBufSize and, through the helpers, m_SamplesPerSecond and m_BitsPerSample.
     */
    public int getMinBufferSize(SAMPLE_PERSEC eSamplePerSec,
    		BIT_PERSAMPLE eBitPerSample, CHANNEL eChannel)
    {
    	m_nMinBufSize = AudioRecord.getMinBufferSize(getSampleRate(eSamplePerSec), getChannel(eChannel), getAudioFormat(eBitPerSample));
    	return m_nMinBufSize;
    }
}
