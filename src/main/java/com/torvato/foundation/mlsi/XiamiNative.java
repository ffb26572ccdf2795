/*
 * Declares static native entry points. Every one except createXiami, init and release takes the
 * handle returned by createXiami as its first argument.
 */
package com.torvato.foundation.mlsi;

public class XiamiNative {
	public native static long createXiami();
	public static native void destroyXiami(long nativeXiami);
	public static native int init(String appId, String appKey);

	public static native void release();

	public static native int httpRequest(long nativeXiami,String request, String[] fields,
			String[] boundries, String[] files);

	public static native int getSongDetail(long nativeXiami,long sid, String[] pRemote);
}
