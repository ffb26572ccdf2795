/*
 * Owns one native data channel created from a token id and exposes connect, send, state query, and
 * TCP or UDP port-forward calls on it. The constructor creates the handle and registers an inner
 * listener that turns each native state callback into a broadcast Intent carrying the state and
 * the token id. Each operation checks the handle first, so after destroy the int-returning ones
 * give SHHC_ERROR_NULL and the void ones do nothing.
 */
package com.torvato.foundation.shdt;

import android.content.Context;
import android.content.Intent;

import com.torvato.foundation.SHContext;

import java.io.Serializable;

import junit.framework.Assert;

public class SHDataChannel extends SHContext implements Serializable{

	public static final String SHDataChannelStateChangedNotification = "com.torvato.foundation.shdt.DCNotification";
	public static final String kNotificationUserinfoState= "state";
	public static final String kNotificationUserinfoTokenId= "tokenId";
	private static final long serialVersionUID = 1L;
	private long _nativeDataChannel = 0;
	private String _tokenId;
	private Context _context = null;

	/**
	 * The no-argument constructor always fails its assertion, so a channel must be built with a
	 * context and a token id.
	 */
	public SHDataChannel() {
		Assert.assertTrue("create with username",false);
	}

	public SHDataChannel(Context context,String tokenId) {
		Assert.assertTrue("context can't be null", (context != null));
		this._context = context;
		this._tokenId = tokenId;
		_nativeDataChannel = SHDataChannelNative.createDataChannel(tokenId);
		// mDataChannelListener is a field initializer, which Java runs before this body, so it is
		// already set when passed here.
		SHDataChannelNative.setListener(_nativeDataChannel, mDataChannelListener);
	}
	public String getTokenId()
	{
		return _tokenId;
	}
	public void destroy()
	{
		if (0 != _nativeDataChannel) {
			// The listener is detached before the native object is destroyed, and zeroing the
			// handle makes a second destroy a no-op.
			SHDataChannelNative.removeListener(_nativeDataChannel);
			SHDataChannelNative.destroyDataChannel(_nativeDataChannel);
			_nativeDataChannel = 0;
		}
	}
	
	public long getNativeDataChannel()
	{
		return _nativeDataChannel;
	}
	
	public int sendData(int dataType,byte[] data)
	{
		if(_nativeDataChannel!=0)
		{
			return SHDataChannelNative.sendData(_nativeDataChannel, dataType, data);
		}
		else
		{
			return SHDTDefine.SHHC_ERROR_NULL;
		}
	}

	public int connect(int timeout)
	{
		if(_nativeDataChannel!=0)
		{
			// Passes this channel itself as the SHContext argument.
			return SHDataChannelNative.connect(_nativeDataChannel, timeout,this);
		}
		else
		{
			return SHDTDefine.SHHC_ERROR_NULL;
		}
	}

	public void disconnect()
	{
		if(_nativeDataChannel!=0)
		{
			SHDataChannelNative.disconnect(_nativeDataChannel);
		}
	}

	public int getConnectState()
	{
		if(_nativeDataChannel!=0)
		{
			return SHDataChannelNative.getConnectState(_nativeDataChannel);
		}
		else
			return SHDTDefine.SHHC_ERROR_NULL;
	}

	public int startPortForward(String remoteAddr,int remotePort,int[] localPort)
	{
		if(_nativeDataChannel!=0)
		{
			return SHDataChannelNative.startPortForward(_nativeDataChannel, remoteAddr, remotePort,localPort);
		}
		else
			return SHDTDefine.SHHC_ERROR_NULL;
	}

	public void stopPortForward(int localPort)
	{
		if(_nativeDataChannel!=0)
		{
			SHDataChannelNative.stopPortForward(_nativeDataChannel, localPort);
		}
	}

	public int startPortForward_udp(String remoteAddr,int remotePort,int[] localPort)
	{
		if(_nativeDataChannel!=0)
		{
			return SHDataChannelNative.startPortForwardUdp(_nativeDataChannel,remoteAddr,remotePort,localPort);
				
		}
		else
			return SHDTDefine.SHHC_ERROR_NULL;
	}

	public void stopPortForward_udp(int localPort)
	{
		if(_nativeDataChannel!=0)
		{
			SHDataChannelNative.stopPortForwardUdp(_nativeDataChannel, localPort);
		}
	}
	
	// Broadcasts connection state changes of this channel
	private IDataChannelListener mDataChannelListener = new IDataChannelListener() {
		@Override
		public void onConnectState(SHDataChannel dataChannel,
				int state) {
			// The Intent action is SHDataChannelStateChangedNotification; receivers read the state
			// under "state" and tell channels apart by the token id extra.
			Intent i = new Intent(SHDataChannelStateChangedNotification);
			i.putExtra(kNotificationUserinfoState, state);
			i.putExtra(kNotificationUserinfoTokenId, _tokenId);
			// Depends on _context being non-null, which the constructor asserts.
			_context.sendBroadcast(i);
			
		}
	};
}
