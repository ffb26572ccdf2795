package com.mm.android.avplaysdk.render;

/**
 * Native conversion of an I420 frame of the given size into ARGB bytes.
 */
public class YUV2RGB {
    public static native int yuv2ARGB(byte[] pSrcI420, int nWidth, int nHeight, boolean bFlip, byte[] pDstARGB);
}
