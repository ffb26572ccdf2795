package com.mm.android.avplaysdk.indexer;

/**
 * 索引回调: given to the native player (DHPlayer.setIndexListener), which reports index building of a file
 * through it.
 */
public interface IIndexListener {
}
