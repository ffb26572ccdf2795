package com.mm.android.avplaysdk;

import android.view.SurfaceView;

/**
 * 视图消息回调, set through BasicGLSurfaceView.init.
 */
public interface IViewListener {
	/**
	 * nMsgType for a view whose surface was destroyed; the stream playing on it should be closed.
	 */
	public static final int VIEW_MSG_SURFACE_DESTROYED = 1;

	public void onViewMessage(int nMsgType, SurfaceView view, int nParam);
}
