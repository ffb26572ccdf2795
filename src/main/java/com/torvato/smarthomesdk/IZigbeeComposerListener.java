/*
 * Callbacks for a Zigbee composer: its connection state, key presses, objects that join, and
 * key-info update progress as an int.
 */
package com.torvato.smarthomesdk;

public interface IZigbeeComposerListener {

	static public final int SHHC_CONNECT_STATE_DISCONNECTED = 0;
	static public final int SHHC_CONNECT_STATE_CONNECTED 	= 1;
	
	void onConnectState(SHZigbeeComposer zigbeeComposer, int state);
	void onKeyPress(SHZigbeeComposer zigbeeComposer, String keyInfo);
	void onObjectJoin(SHZigbeeComposer zigbeeComposer, String objectInfo);
	void onUpdateKeyInfoProgress(SHZigbeeComposer zigbeeComposer, int progress);

}
