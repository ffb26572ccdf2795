/*
 * Static JNI bindings to the native player library, loaded when the class is first used. The
 * functions fall into groups that each revolve around a native handle kept as a long: players from
 * createPlayer, index engines from createEngine, index builders from createIndexBuilder and echo
 * cancellers from echoInit. Each handle is passed back to the matching input, playback, recording,
 * snapshot, listener and destroy calls. Surface calls take a separate surface handle, and
 * startup/cleanup act on the library as a whole. The integer constants are status, mode and type
 * codes whose values must match the native side.
 */
package com.mm.android.avplaysdk.nativeplayer;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.render.IRenderListener;

public class DHPlayer {
    public static final int SEND_DATA_NO_ERROR = 0;
    public static final int SEND_DATA_NO_MORE_DATA = 1;
    public static final int SEND_DATA_LIST_FULL = 2;
    public static final int INDEX_TYPE_PLAYBACK = 0;
    public static final int INDEX_TYPE_PLAYFILE = 1;
    public static final int PARSE_MODE_STREAM = 0;
    public static final int PARSE_MODE_FILE = 1;
    public static final int INIT_ERR_OK = 0;
    public static final int INIT_ERR_DECODER = -1;
    public static final int INIT_ERR_PLAYBACK = -2;

    static {
        // Runs once during class initialisation, before any native method here can be called. If
        // the library cannot be found, the class fails to initialise with UnsatisfiedLinkError.
        System.loadLibrary("SimplePlayer");
    }
    
    /**
     * Library-wide setup that takes resource and system paths. cleanup is its counterpart.
     */
    public static native int startup(String strResPath, String strSysPath);
    public static native boolean cleanup();

    public static native int resetPlayer(long nPlayerHandle);
    /**
     * Returns the player handle that every other player call takes. destroyPlayer releases it.
     */
    public static native long createPlayer(int nParseMode, int nFPS, boolean bMuteCurrentSurface);
    public static native boolean destroyPlayer(long nPlayerHandle);
    public static native int inputData(long nPlayerHandle, byte[] lpData, int nDataLen, int nDataSequence);
    public static native int inputFrame(long nPlayerHandle, AVFrameInfo pFrameInfo, byte[] lpData);
    public static native boolean inputStream(long nPlayerHandle, byte[] lpData, int nDataLen, int nPlayBackHandle);
    public static native int getFrameListSize(long nPlayerHandle);
    public static native int decodeOneVideoFrame(long nPlayerHandle, byte[] lpData, int[] nFrameSize, boolean bBackWard);
    public static native boolean getFileInfo(long nPlayerHandle, String strFilePath, int []pFileInfo);
    public static native boolean play(long nPlayerHandle, long nSurfaceHandle);
    public static native boolean stop(long nPlayerHandle);
    public static native boolean renderOneFrame(long nPlayerHandle, boolean bBackWard);
    public static native void startRecord(long nPlayerHandle);
    public static native void stopRecord(long nPlayerHandle);
    public static native boolean clearPlayList(long nPlayerHandle);
    public static native boolean snapPicture(long nPlayerHandle, String strFileName, int nPictureType);
    public static native boolean setRenderListener(long nPlayerHandle,  IRenderListener pDisplayCallback);
    public static native boolean setIndexListener(long nPlayerHandle, IIndexListener pIndexCallback);
    public static native boolean playSound(long nPlayerHandle);
    public static native boolean stopSound(long nPlayerHandle);
    public static native void surfaceCreated(long nSurfaceHandle);
    public static native void surfaceChanged(long nSurfaceHandle, int nWidth, int nHeight);
    public static native void setScaleImage(long nSurfaceHandle, boolean bScale);

    /**
     * An index engine is built from an existing player handle. destroyEngine, clearIndexList and
     * getIndexRemainTime take the engine handle rather than the player handle.
     */
    public static native long createEngine(long nPlayerHandle);
    public static native boolean destroyEngine(long nIndexEngine);
    public static native boolean clearIndexList(long nIndexEngine);
    public static native int getIndexRemainTime(long nIndexEngine);
    /**
     * The index type is one of the INDEX_TYPE_ constants. sendData feeds the resulting builder
     * handle.
     */
    public static native long createIndexBuilder(int nIndexType, String pFilePath);
    public static native boolean destroyIndexBuilder(long nIndexBuilderHandle);
    public static native int sendData(long nIndexBuilderHandle, long pData, long nDataLen, long bIFrame);
    
    /**
     * echoInit returns the handle used by echoCancel and echoDeInit. echoGetSignalBuffer takes no
     * handle.
     */
    public static native long echoInit(int nEchoSampleNum);
    public static native byte[] echoGetSignalBuffer();
    public static native int echoDeInit(long nEchoCancelHandle);
    public static native int echoCancel(long nEchoCancelHandle, byte[] lpFarSignalData, byte[] lpNearSignalData, byte[] lpOutSignalData, int nSampleNum, int nEchoSampleNum, int nSerNum, int nDelay);
}
