/*
 * Callbacks a home controller uses to report its connection state, its guard state, changes to
 * object values, and alarms. Each callback passes the controller that raised it. Object and alarm
 * details arrive as plain strings.
 */
package com.torvato.smarthomesdk;

public interface IHomeControllerListener {

	static public final int SHHC_CONNECT_STATE_DISCONNECTED = 0;
	static public final int SHHC_CONNECT_STATE_CONNECTED 	= 1;
	
	static public final int SHHC_GUARD_STATE_UNGUARDED	    	= 0;
	static public final int SHHC_GUARD_STATE_GUARDED 	    	= 1;
	static public final int SHHC_GUARD_STATE_OUTER_GUARDED 	= 2;
	
	/**
	 * state takes the SHHC_CONNECT_STATE values declared above.
	 */
	void onConnectState(SHHomeController homeController, int state);
	void onGuardState(SHHomeController homeController, int state);
	void onObjectValueChange(SHHomeController homeController, String objectInfo);
	void onAlarm(SHHomeController homeController, String alarmInfo);

}
