/*
 * Describes one video frame. nVideoEncodeType takes a codec constant and nVideoFrameType takes
 * I_FRAME or P_FRAME, alongside the deinterlace flag, frame rate and picture size.
 */
package com.mm.android.avplaysdk.param;

public class AVVideoFrameInfo {
    //1: 隔行，0:正常
    public int          nDeinterlace;
    //视频编码类型
    public int          nVideoEncodeType;
    //视频帧类型，I帧或P帧
    public int          nVideoFrameType;
    //每秒帧率
    public int          nFrameRate;
    //视频图像帧宽度
    public int          nWidth;
    //视频图像帧高度
    public int          nHeight;

    //视频帧I帧或P帧
    public static final int I_FRAME = 0;
    public static final int P_FRAME = 1;

    //视频编码类型
    public static final int H264_DH = 0;
    public static final int MPEG4 = 1;
    public static final int H264_HI = 2;
    public static final int MJPEG = 5;
    public static final int MJPEG_2000 = 6;
    public static final int H264 = 8;
}
