/*
 * Runs a single voice-intercom session: start opens a SoundRecord that calls back onAudioRecord on
 * the recording thread for each chunk. Each chunk is encoded with G.711 or copied raw for PCM into
 * m_audioData after an 8-byte header, and the whole frame goes to the IVoiceIntercomListener.
 * Far-end audio and its format are forwarded to the SoundRecord only while a session is open, and
 * stop clears the session state once the recorder stops cleanly.
 */
package com.mm.android.audiorecord;

import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avplaysdk.render.AudioRender;

public class VoiceIntercom implements IAudioRecordListener {
	
	/**码流头长度，8个字节*/
	private static final int AUDIO_HEAD_LEN = 8;

	/**
	 * Lazily created single instance; instance() checks the field twice around the class lock so
	 * only one object is built.
	 */
	private static VoiceIntercom			m_voiceIntercom = null;
	private static byte[]					m_voiceIntercomLock = new byte[0];
	
	private IVoiceIntercomListener m_voiceIntercomListner = null;
	/**
	 * Null for PCM types, which are sent without encoding.
	 */
	private AudioEncode      m_audioEncoder       = null;
	private SoundRecord      m_soundRecorder       = null;
	/**
	 * Output frame: 8 header bytes followed by the payload; reused for every chunk.
	 */
	private byte[]           m_audioData           = null;
	private AUDIO_ENC_TYPE   m_eAudioEncType       = AUDIO_ENC_TYPE.AET_PCM16;   //编码类型
	private SAMPLE_PERSEC    m_audioSamplePerSec   = SAMPLE_PERSEC.SAMPLE_PERSEC_8000;       //音频采样
	
	private VoiceIntercom(){
		
	}
	
	public static VoiceIntercom instance(){
		if(m_voiceIntercom == null){
			synchronized (m_voiceIntercomLock) {
				if(m_voiceIntercom == null){
					m_voiceIntercom = new VoiceIntercom();
				}
			}
		}
		return m_voiceIntercom;
	}

	/**
	 * 开始语音对讲
	 * @return 是否成功开始录音
	 */
	public boolean start(IVoiceIntercomListener voiceIntercomListner,
			SAMPLE_PERSEC eSamplePerSec, BIT_PERSAMPLE eBitPerSample, CHANNEL eChannel,
			AUDIO_ENC_TYPE eAudioEncType) {
		// Returns true only when recording started; an encoding with no encoder that is not PCM
		// fails before any recorder is made.
		boolean bResult = false;

		this.m_voiceIntercomListner = voiceIntercomListner;
    	this.m_audioEncoder = getAudioEncoder(eAudioEncType);
    	
        if (null == this.m_audioEncoder) {
        	if (AUDIO_ENC_TYPE.AET_PCM16 != eAudioEncType &&
            	AUDIO_ENC_TYPE.AET_PCM8 != eAudioEncType) {
        		return bResult;
        	}
        }
        
        m_eAudioEncType = eAudioEncType;
        m_audioSamplePerSec = eSamplePerSec;
        this.m_soundRecorder =new SoundRecord(this);
        
        if (null == this.m_soundRecorder) {
            this.m_audioEncoder =null;
        } else {

        	// The frame buffer is sized as the platform minimum plus the 8-byte header.
        	int nBufLen = m_soundRecorder.getMinBufferSize(eSamplePerSec, eBitPerSample, eChannel);
        	this.m_audioData = new byte[nBufLen + AUDIO_HEAD_LEN];
        	
            //开始录制
            int nRetValue =this.m_soundRecorder.startAudioRecord(
            		eSamplePerSec, eBitPerSample, eChannel, nBufLen);

            // On failure the encoder and recorder are dropped, so isRecord stays false.
            if (SoundRecord.ERR_NOERROR != nRetValue) {
                this.m_audioEncoder =null;
                this.m_soundRecorder =null;
            } else {
                bResult = true;
            }
        }

		return bResult;
	}
	
	/**
	 * Clears state only when stopAudioRecord reports success; otherwise the session is kept and
	 * false is returned.
	 */
	public boolean stop() {
		boolean bResult = false;
		
        if (null != this.m_soundRecorder && 
        	   SoundRecord.ERR_NOERROR == this.m_soundRecorder.stopAudioRecord()) {
        	this.m_audioEncoder =null;
            this.m_soundRecorder=null;
            this.m_audioData    =null;
            bResult =true;
        }

        return bResult;
	}
	
	/**
	 * True from a successful start until a successful stop.
	 */
	public boolean isRecord(){
		return null != this.m_soundRecorder;
	}

	public void backAudioData(byte[] audioBuf, int nOffset, int nDataLen) {
		if (null != this.m_soundRecorder) {
			this.m_soundRecorder.backAudioData(audioBuf, nOffset, nDataLen);
		}
	}

	/**
	 * Must follow a successful start, since the recorder needs its session id to build the far-end
	 * track.
	 */
	public void backAudioParam(int nChannels, int nBitsPerSample, int nSamplesPerSecond, AudioRender audioRender) {
		if (null != this.m_soundRecorder) {
			this.m_soundRecorder.backAudioParam(nChannels, nBitsPerSample, nSamplesPerSecond, audioRender);
		}
	}

	/**
	 * Called on the recording thread; the payload starts at index 8, and nOffset is 0 from
	 * SoundRecord.run, so the frame sent starts at index 0.
	 */
	@Override
	public void onAudioRecord(byte[] audioBuf, int nOffset, int nLength) {
		if (null != this.m_voiceIntercomListner) {
            int nDataLen = 0;
            if(this.m_audioEncoder !=null)
            {
            	//音频录制数据编码成G711
            	nDataLen = this.m_audioEncoder.encode(audioBuf, nOffset, nLength, m_audioData, AUDIO_HEAD_LEN);
            }
            else if(AUDIO_ENC_TYPE.AET_PCM16 ==this.m_eAudioEncType || AUDIO_ENC_TYPE.AET_PCM8 ==this.m_eAudioEncType)
            {
            	 // PCM is copied unchanged behind the header, so its length is the recorded
            	 // length.
            	 System.arraycopy(audioBuf, nOffset, this.m_audioData, AUDIO_HEAD_LEN, nLength);
                 nDataLen = nLength;
            }
            //填充数据头
            nDataLen += this.packetAudioHead(nDataLen);

            this.m_voiceIntercomListner.onVoiceData(m_audioData, nOffset, nDataLen);
        }
	}
	
	/**
	 * G.711 A-law and mu-law get encoders; PCM16, PCM8 and any other type get null.
	 */
	private AudioEncode getAudioEncoder(AUDIO_ENC_TYPE eAudioEncType) {
        AudioEncode audioEncoder=null;

        switch (eAudioEncType) {
            case AET_G711A:
                audioEncoder =new G711AEncode();
                break;
            case AET_G711U:
                audioEncoder =new G711UEncode();
                break;
            case AET_PCM16:
            case AET_PCM8:
        }
        
        return audioEncoder;
    }
    
    /**
     * Fills the 8 header bytes in place and returns their count, which the caller adds to the
     * payload length.
     */
    private int packetAudioHead(int nDataLen) {
    	//帧标志位
        this.m_audioData[0] = 0x00;
        // Bytes 0 to 3 are a fixed frame marker; byte 4 codes the encoding and byte 5 the sample
        // rate.
        this.m_audioData[1] = 0x00;
        this.m_audioData[2] = 0x01;
        this.m_audioData[3] = (byte) 0xF0;
        //音频编码类型
        switch (m_eAudioEncType) {
            case AET_PCM8:
                this.m_audioData[4] =0x07;
                break;
            case AET_PCM16:
                this.m_audioData[4] =0x0c;
                break;
            case AET_G711A:  //G.711 alaw
                this.m_audioData[4] =0x0e;
                break;
            case AET_G711U:  //G.711 ulaw
                this.m_audioData[4] =0x0a;
                break;
            default:
                this.m_audioData[4] =0x0c;
                break;
        }
        
        //音频采样类型
        switch (this.m_audioSamplePerSec) {
            case SAMPLE_PERSEC_8000:
                this.m_audioData[5]= 0x02;
                break;
            case SAMPLE_PERSEC_16000:
                this.m_audioData[5]= 0x04;
                break;
            case SAMPLE_PERSEC_48000:
                this.m_audioData[5]= 0x09;
                break;
            default:
                this.m_audioData[5]= 0x02;
                break;
        }
		
        //数据长度，2个字节，低字节在前
        this.m_audioData[6] = (byte)(nDataLen &0xff);
        // The length is little-endian: 320 bytes gives 0x40 then 0x01, and the frame is 328 bytes.
        this.m_audioData[7] = (byte)((nDataLen >>8) &0xff);

        return AUDIO_HEAD_LEN;
    }

}
