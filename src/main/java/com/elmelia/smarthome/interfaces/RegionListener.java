/*
 * Extends the SDK connection listener with int result callbacks for fetching the region list and
 * for setting it.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface RegionListener extends IHomeConntectListener {

	public void getRegionsList(int result);
	public void setRegionsListResult(int result);
	
}
