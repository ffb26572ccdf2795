/*
 * Opens the camera while the screen is resumed and runs ZXing's QR reader on every preview frame
 * until one decodes. It then opens the screen chosen by the ActivityCode extra with the text and
 * closes. The camera and the preview surface can become ready in either order, so onResume and
 * surfaceCreated both try to start the preview, and whichever runs second succeeds.
 */
package com.elmelia.smarthome.activities;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.UiCommon;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码（界面 8）：在相机预览里找二维码，找到后把内容作为 result 交给 ActivityCode 指定的界面
 * （5 注册，10 添加主机）。
 */
public class ScanActivity extends ExActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private int activityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan);
		activityCode = getIntent().getIntExtra("ActivityCode", 10);
		((SurfaceView) findViewById(R.id.scan_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		// A surface that survived the pause gets no new surfaceCreated call, so the preview is
		// started here by hand.
		if (holder != null) {
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause() {
		// The callback is cleared before release so that no frame is delivered to a released
		// camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.w("ScanActivity", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	/** 预览帧（NV21，前面是亮度）里有二维码就交出去，没有就等下一帧。 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// Only the first width×height bytes of the NV21 buffer are read, cropped at (0,0) to full
		// size and not mirrored; a 640×480 preview uses 307200 bytes.
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
			Bundle bundle = new Bundle();
			bundle.putString("result", text);
			UiCommon.INSTANCE.showActivity(activityCode, bundle);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码
		}
	}
}
