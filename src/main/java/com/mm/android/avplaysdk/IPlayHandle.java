package com.mm.android.avplaysdk;

/**
 * 播放句柄: an open stream returned by AVPlaySDK.openStream; callers keep it and hand it back to the other
 * AVPlaySDK calls.
 */
public interface IPlayHandle {
}
