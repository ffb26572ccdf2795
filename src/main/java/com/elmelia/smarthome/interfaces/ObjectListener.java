/*
 * Extends the SDK connection listener with int result callbacks for fetching the object list and
 * for checking object states.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface ObjectListener extends IHomeConntectListener {

	public void getObjectsList(int result);
	
	public void checkObjectsState(int result);
	
}
