/*
 * Extends the SDK connection listener with callbacks for the int results of reading and of setting
 * the guard state.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface GuardListener extends IHomeConntectListener {

	public void getGuardStateResult(int result);
	
	public void setGuardStateResult(int result);
	
}
