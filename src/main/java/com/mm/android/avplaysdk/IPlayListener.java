package com.mm.android.avplaysdk;

/**
 * 播放回调: the listener type AVPlaySDK.play takes; the stream player reports nothing through it, so callers pass
 * null.
 */
public interface IPlayListener {
}
