/*
 * Extends the SDK connection listener with one callback that receives the int result of the camera
 * list request.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface CameraListener extends IHomeConntectListener {
	public void getCamerasList(int result);
}
