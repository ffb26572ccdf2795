package com.mm.android.avplaysdk.render;

/**
 * 渲染回调: given to the native player (DHPlayer.setRenderListener), which reports displayed frames through it.
 */
public interface IRenderListener {
}
