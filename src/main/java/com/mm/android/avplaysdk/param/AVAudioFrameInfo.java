/*
 * Describes an audio frame's channel layout, sample rate, sample width and codec. nAudioEncodeType
 * takes one of the codec constants below, whose values are not consecutive.
 */
package com.mm.android.avplaysdk.param;

public class AVAudioFrameInfo {
    //0 左声道, 1 右声道, 2 多声道
    public int      nChannelID;
    //值原码率的1， 1.5 或 2 倍
    public int      nChannels;
    //声道数
    public int      nChannelCount;
    //每声道每秒的样本数
    public int      nSamplesPerSecond;
    //每样本比特数
    public int      nBitsPerSample;
    //音频编码
    public int      nAudioEncodeType;

    // 编码类型
    public static final int PCM8 = 7;
    public static final int G729 = 8;
    public static final int ADPCM_IMA = 9;
    public static final int G711U = 10;
    public static final int G721 = 11;
    public static final int PCM8_VWIS = 12;
    public static final int G711A = 14;
    public static final int PCM16 = 16;
}
