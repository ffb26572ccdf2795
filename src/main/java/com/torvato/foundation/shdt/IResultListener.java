/*
 * Single callback carrying an integer result code; SHDataTransporterNative accepts it for
 * messaging.
 */
package com.torvato.foundation.shdt;

public interface IResultListener {

	public void onHandleResultCode(int resultCode);
}
