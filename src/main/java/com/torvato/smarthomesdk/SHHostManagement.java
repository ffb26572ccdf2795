/*
 * Host management client built on SHHomeClient. It owns a native handle, created in the
 * constructor with a 3*1000 timeout, and plugs the native start and stop into the base class's
 * connect and disconnect hooks. The synchronous methods call native code directly and return -1
 * when the handle is 0. The async overloads queue a task by id, so their work runs only after the
 * data-channel connect step. They then report the result, or null or -1, to an SHResultListener.
 * After destroy, the wrappers return -1 or do nothing.
 */
package com.torvato.smarthomesdk;

import android.content.Context;

import com.torvato.foundation.shdt.SHDataChannel;

public class SHHostManagement extends SHHomeClient{
	
	/**
	 * Native handle, where 0 means none; each wrapper checks it before calling native code.
	 */
	private long mNativeHostController = 0;
			
	public SHHostManagement(Context context) {
    	
		super(context);

		_ipaddress = "127.0.0.1";
		// Remote port that the data channel forwards to when the base class connects.
		_port = 12341;
		createClient();
	}

	public void destroy() {
		
		destroyClient();
	}
		
	protected void createClient() {
		 
		mNativeHostController = SHHostManagementNative.createHostManagement();	
		// Applied once at creation; setTimeout can change it later.
		SHHostManagementNative.setTimeout(mNativeHostController, 3*1000);		
	}

	/**
	 * Removes the listener before destroying the handle, then zeroes it, so a repeated call does
	 * nothing and later wrappers return -1.
	 */
	protected void destroyClient() {

		if(mNativeHostController != 0) {
			
			SHHostManagementNative.removeListener(mNativeHostController);
			SHHostManagementNative.destroyHostManagement(mNativeHostController);
			mNativeHostController = 0;
		}		
	}
	
	/**
	 * Called by the base class once the forward is up. It connects native code to _ipaddress at
	 * _localPort, the local end of the forward, rather than at _port.
	 */
	@Override
	protected int connectClient() {
		
		int ret = -1;
		if(mNativeHostController != 0) {
			
			ret = SHHostManagementNative.start(mNativeHostController, _ipaddress, _localPort, this);
		}
		
		return ret;
	}
	@Override
	protected void disconnectClient() {
		
		// Only the native client is stopped here; the base class closes the forward.
		if(mNativeHostController != 0) {
			
			SHHostManagementNative.stop(mNativeHostController);
		}		
	}
	
	@Override
	protected void dataChannelStateDidChanged(int state) {

	}
	
    public void setListener(IHostManagementListener listener){
    	
    	if(mNativeHostController != 0) {
			
    		SHHostManagementNative.setListener(mNativeHostController, listener);
		}
    }

    public void removeListener() {
    	
    	if(mNativeHostController != 0) {
			
    		SHHostManagementNative.removeListener(mNativeHostController);
		}    	
    }
    
    /**
     * Starts the native client at an explicit address, bypassing the data channel, the task queue
     * and _connected.
     */
    public int start(String ipAddress, int port){
    
		int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.start(mNativeHostController, ipAddress, port, this);
		}
		
		return  ret;
    }
    @Override
    public void start(SHDataChannel dataChannel) {
    	
    	super.start(dataChannel);
    }
	@Override
	public void stop() {

		super.stop();
	}

    /**
     * Returns the native connection state, or -1 without a handle.
     */
    public int getConnectState(){
    	
    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.getConnectState(mNativeHostController);
		}
		
		return  ret;
    }
 
    public int setTimeout(long second){

    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.setTimeout(mNativeHostController, second);
		}
		
		return  ret;
    }
    
    /**
     * Discovered hosts are reported through IHostManagementListener.onHostDiscovered once a
     * listener is set.
     */
    public int startLanHostDiscovery(){
    	
    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.startLanHostDiscovery(mNativeHostController);
		}
		
		return  ret;    	
    }
    
    public int stopLanHostDiscovery(){
    	
    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.stopLanHostDiscovery(mNativeHostController);
		}
		
		return  ret;    	    	
    }
    
    /*
     * SoftWareVer: out param
     */
    
    public int queryHostVersion(String[] softWareVer){
    	
    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.queryHostVersion(mNativeHostController, softWareVer);
		}
		
		return  ret;    	    	    	    	
    }
    
    /**
     * Async form: once connected, reads the version from a one-element output array; otherwise
     * passes null. The native status is not checked, so a failed query yields whatever list[0]
     * holds, which is null if untouched.
     */
    public void queryHostVersion(final SHResultListener listener){
    	
    	executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean isConnected) {

				String result = null;
				if(isConnected) {
					
					String[] list = new String[1];
					queryHostVersion(list);
					result = list[0];
				}
	    		if(listener != null) {
	    			
	    			listener.onResult(result);
	    		}				
			}
		});
    }
    
    /**
     * Passes the key, checksum and download URL straight to native code and returns its status.
     */
    public int sysUpgradeFirmware(String Privatekey, String MD5Value, String downloadURL){
    	
    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.sysUpgradeFirmware(mNativeHostController, Privatekey, MD5Value, downloadURL);
		}
		
		return  ret;    	        	
    }
    
    /**
     * Reports the native status as an Integer, or -1 when the connect step failed or no handle
     * exists.
     */
    public void sysUpgradeFirmware(final String Privatekey, final String MD5Value, final String downloadURL, final SHResultListener listener){
    	
    	executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean isConnected) {

				int result = -1;
				if(isConnected) {
					
					result = sysUpgradeFirmware(Privatekey, MD5Value, downloadURL);
				}
	    		if(listener != null) {
	    			
	    			listener.onResult(new Integer(result));
	    		}				
			}
		});
    }
    
    /**
     * userList is an output slot; the async form passes a one-element array and reads element 0.
     */
    public int getUserList(String username, String[] userList){
    	
    	int ret = -1;
		if(mNativeHostController != 0) {

			ret = SHHostManagementNative.getUserList(mNativeHostController, username, userList);
		}
		
		return  ret;    	        	
    }
    
    /**
     * Same pattern as the async version query: null when the connect step fails.
     */
    public void getUserList(final String username, final SHResultListener listener){
    	
    	executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean isConnected) {

				String result = null;
				if(isConnected) {
					
					String[] list = new String[1];
					getUserList(username, list);
					result = list[0];
				}
	    		if(listener != null) {
	    			
	    			listener.onResult(result);
	    		}				
			}
		});
    }    
}
