/*
 * One media frame's metadata plus its payload. nFrameType holds one of the frame-type constants,
 * which says whether audioFrameInfo or videoFrameInfo applies. Decoder.decode reads the payload
 * from lpPrimalData.
 */
package com.mm.android.avplaysdk.param;

public class AVFrameInfo {
    //-1：  无效
    // 0：  半帧重构有效
    // 1：  半帧重构无效
    public int  eFrameStatus;
    //帧序列号
    public int      nSequence;
    //帧类型
    public int      nFrameType;
    //音频，视频特征指针
    public AVAudioFrameInfo audioFrameInfo;
    public AVVideoFrameInfo videoFrameInfo;
    //时间戳（毫秒）
    public long     nTimeStamp;
    //用于渲染时间（毫秒）
    public long     nRenderTime;
    //数据帧数据头长度
    public int      nHeadLength;
    //数据帧长度
    public int      nLength;
    public int      nDateTime;
    //帧数据指针
    public byte[]      lpFrameData;
    //原始帧数据指针
    public byte[]      lpPrimalData;
    public AVDateTime      dateTime;

    //半帧重构帧类型
    public static final int FSF_VALID = 0;
    /**
     * These are the values for eFrameStatus.
     */
    public static final int FSF_INVALID = -1;

    //不支持的视频帧类型
    public static final int NOT_SUPPORT_VIDEO_FRAME = 1;

    //帧类型
    public static final int UNKNOW_FRAME = 0;
    /**
     * Frame-type values skip 1, so a switch on nFrameType cannot assume contiguous codes.
     */
    public static final int VIDEO_FRAME = 2;
    public static final int AUDIO_FRAME = 3;
    public static final int DATA_FRAME = 4;
}
