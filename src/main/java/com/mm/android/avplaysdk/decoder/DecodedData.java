/*
 * Holds one decoded frame. nDataType takes a DATA_ constant to say whether lpData holds I420
 * video, 8-bit PCM or 16-bit PCM audio.
 */
package com.mm.android.avplaysdk.decoder;

import com.mm.android.avplaysdk.param.AVAudioFrameInfo;
import com.mm.android.avplaysdk.param.AVVideoFrameInfo;

public class DecodedData {
    public final static int DATA_UNKNOW = 0;
    public final static int DATA_I420 = 1;
    public final static int DATA_PCM8 = 2;
    public final static int DATA_PCM16 = 3;
    public AVVideoFrameInfo videoFrameInfo;
    public AVAudioFrameInfo audioFrameInfo;
    public int nDataType;
    public byte[]   lpData;
}
