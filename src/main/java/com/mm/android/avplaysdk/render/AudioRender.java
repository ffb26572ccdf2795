/*
 * Plays PCM audio through an Android AudioTrack in streaming mode, fed by a background thread.
 * playSound configures and starts the track and the thread. inputData gathers incoming bytes in a
 * staging buffer and, once at least 4096 bytes are pending, hands them over as one chunk to a
 * shared list. run drains that list and writes the chunks to the track in order. stopSound signals
 * the thread through m_bStop, waits for it to end, then stops and releases the track.
 */
package com.mm.android.avplaysdk.render;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AudioRender implements Runnable{
    private boolean m_bStop = false;
    /**
     * Staging buffer of 10240 bytes (MAX_SMOOTH_BUF_LEN 5120 times 2). stopSound drops it and
     * inputData allocates it again.
     */
    private byte[] m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN * 2];
    private int m_nCurAudioLen = 0;
    private int m_nBufSize =0;
    private AudioTrack m_audioTrack = null;
    private static final int MAX_SMOOTH_AUDIO_LEN = 4096;
    private static final int MAX_SMOOTH_BUF_LEN = MAX_SMOOTH_AUDIO_LEN * 5 /4;
    private Thread m_audioPlayThread;
    /**
     * Chunks shared between inputData's caller and the playback thread. clearBuffer, inputData and
     * run lock on this list itself.
     */
    private List<byte[]> m_lstAudioData = new ArrayList<byte[]>();
    
    //清空缓冲区
    public void clearBuffer(){
    	synchronized(m_lstAudioData){
    		 m_lstAudioData.clear();
    	}
    }
    //启动音频
    public boolean playSound(int nChannels, int nBitsPerSample, int nSamplesPerSecond){
    	
    	boolean bRet = true; 
    	int nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    	int nAudioFormat = 0;
    	//获得声道格式，其他声道数按单声道处理
    	if(nChannels == 1){
    		nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; 
    	}else if(nChannels == 2){
    		nChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
    	}
    	//获取采样点格式
    	if(nBitsPerSample == 8){
    		nAudioFormat = AudioFormat.ENCODING_PCM_8BIT;
    	}else if(nBitsPerSample == 16){
    		nAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    	}else{
    		return false;
    	}

    	//判断是否已经存在一个
    	stopSound();
    	//获取最小的bufffer
    	m_nBufSize = AudioTrack.getMinBufferSize(nSamplesPerSecond, nChannelConfig, nAudioFormat);
    	m_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, nSamplesPerSecond, nChannelConfig,
    						  nAudioFormat, m_nBufSize, AudioTrack.MODE_STREAM);
    	try{
    	m_audioTrack.play();
    	m_bStop = false;
    	m_lstAudioData.clear();
    	m_nCurAudioLen = 0;
    	
    	//创建播放线程
    	if(m_audioPlayThread ==null)
    		m_audioPlayThread = new Thread(this);
    	// stopSound has just set m_audioPlayThread to null, so a new Thread is started here.
    	m_audioPlayThread.start();
    	}
    	catch(Exception e){
    		e.printStackTrace();
    		bRet = false;
    	}
    	return bRet;
    	
    	
    }
    public boolean stopSound(){
    	boolean bRet = false;
    	
    	
    	if(m_audioTrack != null){
    		//等待播放线程退出
    		if(m_audioPlayThread != null){
    			try{
    				m_bStop =true;
    				// Waits up to 4 seconds. run checks m_bStop before each chunk write, so the
    				// thread can finish only after its current write returns.
    				m_audioPlayThread.join(4000);
    			}catch(InterruptedException e){
    				e.printStackTrace();
    			}
    		}
    		 if((m_audioPlayThread != null) && m_audioPlayThread.isAlive()){
    			m_audioPlayThread.interrupt();
    			Log.d("stop", "m_audioPlayThread join failed so interrupt:");
    		}
    		 m_audioPlayThread = null;
    		 
    		try{
    			m_audioTrack.stop();
    			m_audioTrack.release();
    			m_audioTrack = null;
    			m_lstAudioData.clear();
    			m_nCurAudioLen = 0;
    			
    			// inputData allocates the staging buffer again when it finds it null.
    			if(m_smoothBuf != null){
    				m_smoothBuf = null;
    				
    			}
    			System.gc();
    			bRet = true;
    		}catch(Exception e){
    			e.printStackTrace();
    			m_bStop = true;
    			m_audioTrack = null;
    			m_lstAudioData.clear();
    			bRet = false;
    		}
    		
    	}
    	return bRet;
    	
    	
    }
    
    public int inputData(byte[] lpData, int nOffset, int nSize){
    	
    	int nRet = 0;
    	if(m_audioTrack == null){
    		return -1;
    	}
    	if(m_smoothBuf == null)
    		m_smoothBuf = new byte[MAX_SMOOTH_BUF_LEN * 2];
    	// Requires nSize to fit after the pending bytes in the 10240-byte buffer. Pending data
    	// stays below 4096 between calls, so any single call of up to 6145 bytes fits.
    	System.arraycopy(lpData, nOffset, m_smoothBuf, m_nCurAudioLen, nSize);
    	m_nCurAudioLen += nSize;
    	// Example: calls of 3000 bytes leave 3000 pending, then reach 6000 and queue one 6000-byte
    	// chunk.
    	if(m_nCurAudioLen >= MAX_SMOOTH_AUDIO_LEN){
    		byte[] lpAudioData = new byte[m_nCurAudioLen];
    		System.arraycopy(m_smoothBuf, 0, lpAudioData, 0, m_nCurAudioLen);
    		synchronized(m_lstAudioData){
    			// Once six chunks are waiting, the backlog is discarded, so the list never holds
    			// more than six chunks.
    			if(m_lstAudioData.size() > 5)
    				m_lstAudioData.clear();
    			m_lstAudioData.add(lpAudioData);
    			m_nCurAudioLen = 0;
    		}
    	}
    	
    	return nRet;
    	
    }
    public short getVolume(){
    	return 0;
    }
    public boolean setVolume(short nVolume){
    	return true;
    }
    @Override
    public void run() {
    	// Chunks are moved to a local list so the AudioTrack writes happen outside the lock, and
    	// inputData can keep queuing while they run.
    	List<byte[]> lstCopyAudioData = new ArrayList<byte[]>();

    	
    	while(!m_bStop){
    		boolean bSleep = false;
    		
    		synchronized (m_lstAudioData) {
                if(m_lstAudioData.size() == 0){
                	bSleep = true;
				}
                lstCopyAudioData.clear();
	            for (byte[] lpAudioData : m_lstAudioData) {
	                lstCopyAudioData.add(lpAudioData);
	            }
	            m_lstAudioData.clear();
			}
    		// A 5 ms sleep when nothing was queued keeps the loop from spinning.
    		if(bSleep){
    			try { 
		            Thread.sleep(5); 
		        } catch (InterruptedException e) { 
		            e.printStackTrace(); 
		        } 
    		}
    		
    		while(!m_bStop && lstCopyAudioData.size() != 0){
    			byte[] lpAudioData = lstCopyAudioData.get(0);
    			lstCopyAudioData.remove(0);
    			if(m_bStop)
    				break;
    			m_audioTrack.write(lpAudioData, 0, lpAudioData.length);
    		}
    		}
    	
    }
    
}
