// Stand-in for com.nostra13.universalimageloader.core.assist.ImageLoadingListener of Universal-Image-Loader
// (the pre-1.9 package the app's variant uses).
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Hears one displayImage call; every method runs on the main thread.
 */
public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * The view was given another image before this one was ready.
	 */
	void onLoadingCancelled(String imageUri, View view);
}
