/*
 * Static native bindings for a data channel; every method except createDataChannel takes the
 * handle that createDataChannel returned. SHDataChannel wraps these and, apart from setListener in
 * its constructor, calls them only with a nonzero handle.
 */
package com.torvato.foundation.shdt;

import com.torvato.foundation.SHContext;

public class SHDataChannelNative {
	public native static long createDataChannel(String username);
	
	public native static void destroyDataChannel(long channel);	
	
	public native static void setListener(long channel,IDataChannelListener listener);
	public native static void removeListener(long channel);	
	public native static int connect(long channel,int timeout,SHContext context);
	public native static void disconnect(long channel);
	public native static int getConnectState(long channel);
	public native static int startPortForward(long channel,String ip,int port,int[] recvPort);
	public native static void stopPortForward(long channel,int port);
	public native static int startPortForwardUdp(long channel,String ip,int port,int[] recvPort);
	public native static void stopPortForwardUdp(long channel,int recvPort);
	public native static int sendData(long channel,int id,byte[] data) ;
}
