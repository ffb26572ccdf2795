// Stand-in for com.nostra13.universalimageloader.core.DecoderListener of the app's variant of
// Universal-Image-Loader: decodes images that BitmapFactory cannot (H.264 clips).
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

public interface DecoderListener {

	/**
	 * Runs on a loader thread; fetches the clip at videoUrl (with the given credentials) and returns its first
	 * picture, or null.
	 */
	Bitmap decodeData(String videoUrl, String deviceSerial, String deviceVerifyCode);
}
