/*
 * Forwards each call to a static native function, passing a native encoder handle held as a long.
 * The constructor creates the handle, createFile opens a path at a given timescale, writeH264Data
 * hands over a byte buffer, and closeFile closes the file. destroy frees the handle once.
 */
package com.torvato.foundation.media;

public class LPMP4Encoder {
	 /**
	  * Zero means there is no native object; destroy resets it to zero, so a second destroy does
	  * nothing.
	  */
	 private long mNativeMP4Encoder = 0;
		private String TAG ="SHMP4Encoder";
		public LPMP4Encoder()
		{
			mNativeMP4Encoder = createMP4Encoder();
		}
		
		public void destroy()
		{
			if (0 != mNativeMP4Encoder) {
				destroyMP4Encoder(mNativeMP4Encoder);
				mNativeMP4Encoder = 0;
			}
		}
		public boolean createFile(String filepath,int timescale)
		{
			return createFile(mNativeMP4Encoder,filepath, timescale);
		}
		
		public void closeFile()
		{
			closeFile(mNativeMP4Encoder);
		}
		
		public int writeH264Data(byte[] data,int datalen,int startcode,int framerate)
		{
			return writeH264Data(mNativeMP4Encoder,data,datalen,startcode, framerate);
		}
		
		private static native long createMP4Encoder();
		private static native void destroyMP4Encoder(long nativeMP4Encoder);

		private static native boolean createFile(long nativeMP4Encoder,String filepath,int timescale);		
		private static native void closeFile(long nativeMP4Encoder);
		private static native int writeH264Data(long nativeMP4Encoder,byte[] data,int datalen,int startcode,int framerate);
		
}
