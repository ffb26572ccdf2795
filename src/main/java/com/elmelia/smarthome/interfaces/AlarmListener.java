/*
 * Callback interface that extends the SDK connection listener and receives int results for
 * fetching and updating the alarm association list.
 */
package com.elmelia.smarthome.interfaces;

import com.torvato.smarthomesdk.IHomeConntectListener;

public interface AlarmListener extends IHomeConntectListener {
	public void getAlarmAssociationListResult(int result);
	public void updateAlarmAssociationResult(int result);

}
