package com.mm.android.avplaysdk.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mm.android.avplaysdk.IViewListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;

/**
 * 视频显示窗口: owns a native render surface (its handle goes to DHPlayer.play through AVPlaySDK.play) and hands
 * it this view's window while rendering is enabled. When the window goes away the IViewListener gets
 * VIEW_MSG_SURFACE_DESTROYED.
 */
public class BasicGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private long mSurfaceHandle = 0;
	private IViewListener mViewListener = null;
	private boolean mRenderEnabled = false;

	public BasicGLSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public BasicGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Creates the native render surface (once) and sets the listener for view messages.
	 */
	public void init(IViewListener viewListener) {
		mViewListener = viewListener;
		if (mSurfaceHandle == 0) {
			mSurfaceHandle = createSurface();
		}
	}

	public long getSurfaceHandle() {
		return mSurfaceHandle;
	}

	/**
	 * 是否渲染: frames reach the window only while enabled.
	 */
	public void enableRender(boolean bEnable) {
		mRenderEnabled = bEnable;
		Surface surface = getHolder().getSurface();
		attachWindow(bEnable && surface != null && surface.isValid() ? surface : null);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mSurfaceHandle != 0) {
			attachWindow(mRenderEnabled ? holder.getSurface() : null);
			DHPlayer.surfaceCreated(mSurfaceHandle);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mSurfaceHandle != 0) {
			DHPlayer.surfaceChanged(mSurfaceHandle, width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		attachWindow(null);
		if (mViewListener != null) {
			mViewListener.onViewMessage(IViewListener.VIEW_MSG_SURFACE_DESTROYED, this, 0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mSurfaceHandle != 0) {
			destroySurface(mSurfaceHandle);
			mSurfaceHandle = 0;
		}
	}

	private void attachWindow(Surface surface) {
		if (mSurfaceHandle != 0) {
			setWindow(mSurfaceHandle, surface);
		}
	}

	private static native long createSurface();
	private static native void destroySurface(long nSurfaceHandle);
	/**
	 * A null surface detaches the window; the player then decodes without drawing.
	 */
	private static native void setWindow(long nSurfaceHandle, Surface surface);
}
