/*
 * Wraps one native decoder handle. The constructor creates the handle and destroy releases it.
 * decode passes a frame's lpPrimalData bytes to the native decoder, which fills a new DecodedData.
 */
package com.mm.android.avplaysdk.decoder;

import com.mm.android.avplaysdk.param.AVFrameInfo;

public class Decoder {
    private long mNativeDecoder = 0;

    public Decoder() {
        mNativeDecoder = createDecoder();
    }

    /**
     * The handle is reset to 0 afterwards, so a second call does nothing.
     */
    public void destroy() {
        if (mNativeDecoder != 0) {
            destroyDecoder(mNativeDecoder);
            mNativeDecoder = 0;
        }
    }

    /**
     * Returns null after destroy or when the native decode reports failure. A fresh DecodedData
     * per call means earlier results are never overwritten.
     */
    public DecodedData decode(AVFrameInfo pFrameInfo) {
        if (mNativeDecoder == 0) {
            return null;
        }

        DecodedData decodedData = new DecodedData();
        boolean bRet = decode(mNativeDecoder, pFrameInfo, pFrameInfo.lpPrimalData, decodedData);
        if (!bRet) {
            decodedData = null;
        }
        return decodedData;
    }

    public native long createDecoder();

    public native void destroyDecoder(long dec);

    public native boolean decode(long dec, AVFrameInfo pFrameInfo, byte[] lpSrc, DecodedData pDst);
}
