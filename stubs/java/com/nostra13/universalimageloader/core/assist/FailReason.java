// Stand-in for com.nostra13.universalimageloader.core.assist.FailReason of Universal-Image-Loader (the pre-1.9
// enum form the app's variant uses).
package com.nostra13.universalimageloader.core.assist;

/**
 * Why an image could not be shown.
 */
public enum FailReason {
	/** The image could not be read (network or file). */
	IO_ERROR,
	/** The bytes are not an image BitmapFactory or the decoder listener can decode. */
	DECODING_ERROR,
	OUT_OF_MEMORY
}
