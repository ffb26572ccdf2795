/*
 * Extends the SDK connection listener with one generic callback that receives an int result.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface ControlListener extends IHomeConntectListener {
	public void getResult(int result);
	
}
