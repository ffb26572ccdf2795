package com.torvato.smarthomesdk;

import android.content.Context;
import android.util.Log;

import com.torvato.foundation.shdt.SHDataChannel;

/**
 * Wraps one native home-controller handle. Every public call checks the handle first and returns
 * -1 (or null for list results) when it is 0, so calls made before creation or after destroy()
 * never reach native code.
 */
public class SHHomeController extends SHHomeClient {

	/**
	 * The handle returned by createHomeController. 0 means there is no native instance;
	 * destroyClient resets it to 0 so later calls fall back to -1.
	 */
	private long mNativeHomeController = 0;
	
	public SHHomeController(Context context) {
		super(context);
		
		// These endpoint fields are set before createClient() so they already hold values when the
		// native instance exists.
		_ipaddress = "127.0.0.1";
		_port = 12341;
		// Creates the native instance during construction, so every method works without a
		// separate init call.
		createClient();
	}
	
	/**
	 * Releases the native instance. Calling it twice is harmless, because the second call sees a
	 * handle of 0.
	 */
	public void destroy()
	{
		destroyClient();
	}

	protected void createClient() {
		// A fresh handle gets a 3000 timeout at once. Use setTimeout to change it later.
		mNativeHomeController = SHHomeControllerNative.createHomeController();
		//set default timeout
		SHHomeControllerNative.setTimeout(mNativeHomeController, 3000);
	}
	
	protected void destroyClient() {
		// This guard makes a repeated destroy a no-op instead of passing a stale handle to native
		// code.
		if(mNativeHomeController != 0)
		{
			// The listener is detached before the handle is destroyed, so no callback can target a
			// controller that is being torn down.
			SHHomeControllerNative.removeListener(mNativeHomeController);
			SHHomeControllerNative.destroyHomeController(mNativeHomeController);
			// Zeroing the handle turns every later call into the -1 fallback path.
			mNativeHomeController = 0;
		}
	}

	@Override
	protected int connectClient() {
		// Stays -1 when no native instance exists, so callers can tell that case apart from a
		// native result.
		int success = -1;
		if(mNativeHomeController != 0)
		{
			// This passes _localPort and this object, not the _port set in the constructor.
			success = SHHomeControllerNative.start(mNativeHomeController, _ipaddress, _localPort, this);
		}
		
		return success;
	}

	@Override
	protected void disconnectClient() {
		// Stops the native side only when a handle exists. This method returns nothing, so callers
		// cannot observe whether stop succeeded.
		Log.i("SDK", "disconnectClient");
		if(mNativeHomeController != 0)
			SHHomeControllerNative.stop(mNativeHomeController);
	}

	@Override
	protected void dataChannelStateDidChanged(int state) {
		//do nothing
	}
	
	/**
	 * Starts the native controller directly with an explicit address and port, bypassing
	 * connectClient and the fields set in the constructor.
	 */
	public int start(String ipaddress, int port)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.start(mNativeHomeController, ipaddress, port, this);
		}
		
		return success;
	}
	
	/**
	 * Delegates to SHHomeClient to start over a given data channel.
	 */
	public void start(SHDataChannel dataChannel)
	{
		super.start(dataChannel);
	}
	
	public void stop()
	{
		super.stop();
	}
	
	/**
	 * This has no effect when the handle is 0, so a listener set after destroy() is silently
	 * dropped.
	 */
	public void setListener(IHomeControllerListener listener)
	{
		if(mNativeHomeController != 0)
			SHHomeControllerNative.setListener(mNativeHomeController, listener);
	}
	
	public void removeListener()
	{
		if(mNativeHomeController != 0)
			SHHomeControllerNative.removeListener(mNativeHomeController);
	}
	
	/**
	 * Get the connect state
	 * @return the current connect state
	 *         1, connected
	 *         -1, no native controller
	 */
	public int getConnectState()
	{	
		// Returns -1 without a native handle. Methods that require a live connection compare this
		// result against 1.
		int state = -1;
		if(mNativeHomeController != 0)
			state = SHHomeControllerNative.getConnectState(mNativeHomeController);
		
		return state;
	}
	
	/**
	 * Returns -1 without a native handle. Otherwise it returns whatever native setTimeout reports.
	 */
	public int setTimeout(long second)
	{
		int success = -1;
		if(mNativeHomeController != 0)
			success = SHHomeControllerNative.setTimeout(mNativeHomeController, second);
		
		return success;
	}

	/**
	 * Turn on/off an object
	 * @param objectId An id that selects a target object
	 * @param onoff    true is turn on, false is turn off
	 * @return         The state of execution
	 */
	public int turnOn(String objectId, boolean onoff)
	{
		// Unlike toggleOnOff, this does not check getConnectState first, so the native call runs
		// even when not connected.
		int success = -1;
		if(mNativeHomeController != 0)
			success = SHHomeControllerNative.turnOn(mNativeHomeController, objectId, onoff);
		
		return success;
	}
	
	/**
	 * Turn on/off an object
	 * @param objectId An id that selects a target object
	 * @param onoff    true is turn on, false is turn off
	 * @param listener receives the state of execution
	 */
	public void turnOn(final String objectId, final boolean onoff, final SHResultListener listener)
	{
		// The task name embeds objectId, so commands for different objects get distinct names.
		executeAsyncWithTaskName("task_turnOn_" + objectId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				// Stays -1 when the connect callback reports failure, so the listener still
				// receives exactly one result.
				int success = -1;
				if(connected)
				{
					success = turnOn(objectId, onoff);
				}
				
				// A null listener is allowed. The command still runs, but its result is discarded.
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Toggle an object is on->off, or off->on
	 * @param objectId An id that selects a target object
	 * @return         The state of execution
	 */
	public int toggleOnOff(String objectId)
	{
		int success = -1;
		// A connect state other than 1 returns -1 before any native call. The same gate appears in
		// the other commands that use it.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
			success = SHHomeControllerNative.toggleOnOff(mNativeHomeController, objectId);
		
		return success;
	}
	
	
	/**
	 * Toggle an object is on->off, or off->on
	 * @param objectId An id that selects a target object
	 * @param listener receives the state of execution
	 */
	public void toggleOnOff(final String objectId, final SHResultListener listener)
	{
		executeAsyncWithTaskName("task_toggleOnOff_" + objectId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = toggleOnOff(objectId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}

	/**
	 * Move the level value of an object
	 * @param objectId An id that selects a target object
	 * @param move     the level move to apply
	 * @return The state of execution
	 */
	public int moveLevelObject(String objectId, int move)
	{
		int success = -1;
		// The connection gate runs before the handle check, so a destroyed controller also returns
		// -1, through getConnectState.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
			success = SHHomeControllerNative.moveLevelObject(mNativeHomeController, objectId, move);
		
		return success;
	}
	
	/**
	 * Async form: the level move runs only after the connect callback reports success.
	 */
	public void moveLevelObject(final String objectId, final int move, final SHResultListener listener)
	{
		executeAsyncWithTaskName("task_moveLevelObject_" + objectId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = moveLevelObject(objectId, move);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Stop moving the level value of an object
	 * @param objectId An id that selects a target object
	 * @return The state of execution
	 */
	public int stopLevelObject(String objectId)
	{
		int success = -1;
		// The same connection gate as moveLevelObject. Without a connection it returns -1 and
		// sends nothing.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
			success = SHHomeControllerNative.stopLevelObject(mNativeHomeController, objectId);
		
		return success;
	}
	
	public void stopLevelObject(final String objectId, final SHResultListener listener)
	{
		executeAsyncWithTaskName("task_stopLevelObject_" + objectId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = stopLevelObject(objectId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}

	/*
	 * Check the states of all the objects
	 * @return The state of execution
	 */
	public int checkObjectsState()
	{
		// No connection gate here. The native call runs whenever a handle exists.
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.checkObjectsState(mNativeHomeController);
		}
		return success;
	}
	
	/**
	 * Enable/Disable IAS devices
	 * @param objectId An id that selects a target object
	 * @param enable     false, disable
	 *                   true, enable
	 * @return The state of execution
	 */
	public int setIASEnable(String objectId, boolean enable)
	{
		int success = -1;
		// A connect state other than 1 returns -1 before any native call.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setIASEnable(mNativeHomeController, objectId, enable);
		}
		return success;
	}
	
	public void setIASEnable(final String objectId, final boolean enable, final SHResultListener listener)
	{
		executeAsyncWithTaskName("task_setIASEnable_" + objectId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setIASEnable(objectId, enable);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get the guard state
	 */
	public int getGuardState()
	{
		// This read has no connection gate. Without a handle it returns -1, which callers must not
		// treat as a guard state.
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getGuardState(mNativeHomeController);
		}
		return success;
	}
	
	/**
	 * Set the guard state
	 * @return The state of execution
	 */
	public int setGuardState(int enable)
	{
		int success = -1;
		// A connect state other than 1 returns -1 before any native call.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setGuardState(mNativeHomeController, enable);
		}
		return success;
	}
	
	
	public void setGuardState(final int enable, final SHResultListener listener)
	{
		// The task name is fixed because no object id applies, so every guard-state request shares
		// one name.
		executeAsyncWithTaskName("task_setGuardState", new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setGuardState(enable);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Set the warning for an object
	 */
	public int setWarning(String objectId, boolean warn)
	{
		int success = -1;
		// A connect state other than 1 returns -1 before any native call.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setWarning(mNativeHomeController, objectId, warn);
		}
		return success;
	}
	
	public void setWarning(final String objectId, final boolean warn, final SHResultListener listener)
	{
		executeAsyncWithTaskName("task_setWarning_" + objectId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setWarning(objectId, warn);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get the list of all objects
	 * @param objectsList The result string is stored in objectsList[0]
	 * @return The state of execution
	 */
	
	public int getObjectsList(String[] objectsList)
	{
		// The native side writes its result into objectsList[0], so the caller must pass an array
		// of length at least 1.
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getObjectsList(mNativeHomeController, objectsList);
		}
		
		return success;
	}
	
	public void getObjectsList(final SHResultListener listener)
	{
		Log.i("SDK", "getObjectsList");
		// List fetches use executeAsyncWithTaskId rather than a named task.
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				// The listener receives null when not connected.
				String objectsList = null;
				if(connected)
				{
					// A one-slot array is the out parameter. If native code leaves it unfilled,
					// the listener receives null.
					String[] strings = new String[1];
					// The return code is ignored here. Only the filled string, or null, reaches
					// the listener.
					getObjectsList(strings);
					objectsList = strings[0];
				}
				
				if(listener != null)
					listener.onResult(objectsList);
			}
		});
	}
	
	/**
	 * Get the regions list
	 * @param regionList The result string is stored in regionList[0]
	 * @return The state of execution
	 */

	public int getRegionsList(String[] regionList)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getRegionsList(mNativeHomeController, regionList);
		}
		
		return success;
	}
	
	public void getRegionsList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String regionList = null;
				if(connected)
				{
					// The same out-parameter pattern: the status is dropped, and strings[0] stays
					// null unless native code fills it.
					String[] strings = new String[1];
					getRegionsList(strings);
					regionList = strings[0];
				}
				
				if(listener != null)
					listener.onResult(regionList);
			}
		});
	}

	public int setRegionsList(String regionsJson)
	{
		int success = -1;
		// Writing the region list requires connect state 1, while reading it does not.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setRegionsList(mNativeHomeController, regionsJson);
		}
		return success;
	}
	
	public void setRegionsList(final String regionsJson, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setRegionsList(regionsJson);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get camera's basic info list
	 * @param cameraList The result string is stored in cameraList[0]
	 * @return The state of execution
	 */
	public int getCameraBasicInfoList(String[] cameraList)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getCameraBasicInfoList(mNativeHomeController, cameraList);
		}
		
		return success;
	}
	
	public void getCameraBasicInfoList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String cameraList = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The listener gets null when not
					// connected or when nothing is written.
					String[] strings = new String[1];
					getCameraBasicInfoList(strings);
					cameraList = strings[0];
				}
				
				if(listener != null)
					listener.onResult(cameraList);
			}
		});
	}
	
	/**
	 * Get camera's list
	 * @param cameraList The result string is stored in cameraList[0]
	 * @return The state of execution
	 */
	public int getCamerasList(String[] cameraList)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getCamerasList(mNativeHomeController, cameraList);
		}
		
		return success;
	}
	
	public void getCamerasList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String cameraList = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The listener gets null when not
					// connected or when nothing is written.
					String[] strings = new String[1];
					getCamerasList(strings);
					cameraList = strings[0];
				}
				
				if(listener != null)
					listener.onResult(cameraList);
			}
		});
	}
	
	/**
	 * Unlike setRegionsList, this does not check the connection state before the native call.
	 */
	public int setCamerasList(String json)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setCamerasList(mNativeHomeController, json);
		}
		return success;
	}
	
	public void setCamerasList(final String json, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setCamerasList(json);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get the scene info
	 * @param sceneId An id that selects a target scene
	 * @param sceneInfo The result string is stored in sceneInfo[0]
	 * @return The state of execution
	 */
	public int getScene(String sceneId, String[] sceneInfo)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getScene(mNativeHomeController, sceneId, sceneInfo);
		}

		return success;
	}
	
	public void getScene(final String sceneId, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String sceneInfo = null;
				if(connected)
				{
					// sceneId selects the scene, and its info arrives in strings[0]. The listener
					// gets null when not connected.
					String[] strings = new String[1];
					getScene(sceneId, strings);
					sceneInfo = strings[0];
				}
				
				if(listener != null)
					listener.onResult(sceneInfo);
			}
		});
	}
	
	/**
	 * Add a scene
	 * @param sceneId An id that selects a target scene
	 * @param sceneInfo the scene info
	 * @return The state of execution
	 */
	public int addScene(String sceneId, String sceneInfo)
	{
		// No connection gate here. The native call runs whenever a handle exists.
		int success = -1;

		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.addScene(mNativeHomeController, sceneId, sceneInfo);
		}
		
		return success;
	}
	
	public void addScene(final String sceneId, final String sceneInfo, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = addScene(sceneId, sceneInfo);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get the scene's basic info list
	 * @param scenesList The result string is stored in scenesList[0]
	 * @return The state of execution
	 */
	public int getSceneBasicInfoList(String[] scenesList)
	{
		int success = -1;
		
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getSceneBasicInfoList(mNativeHomeController, scenesList);
		}
		
		return success;
	}
	
	public void getSceneBasicInfoList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String sceneInfo = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The status is ignored, and the
					// listener gets null unless a string is written.
					String[] strings = new String[1];
					getSceneBasicInfoList(strings);
					sceneInfo = strings[0];
				}
				
				if(listener != null)
					listener.onResult(sceneInfo);
			}
		});
	}
	
	/**
	 * Get all the scene list
	 * @param scenesList The result string is stored in scenesList[0]
	 * @return            The state of execution
	 */
	public int getScenesList(String[] scenesList)
	{
		int success = -1;
 
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getScenesList(mNativeHomeController, scenesList);
		}
		
		return success;
	}
	
	public void getScenesList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String sceneInfo = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The status is ignored, and the
					// listener gets null unless a string is written.
					String[] strings = new String[1];
					getScenesList(strings);
					sceneInfo = strings[0];
				}
				
				if(listener != null)
					listener.onResult(sceneInfo);
			}
		});
	}
	
	/**
	 * Delete a scene
	 * @param sceneId An id that selects a target scene
	 * @return The state of execution
	 */
	public int deleteScene(String sceneId)
	{
		int success = -1;
 
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.deleteScene(mNativeHomeController, sceneId);
		}
		
		return success;
	}
	
	public void deleteScene(final String sceneId, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = deleteScene(sceneId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Execute a scene
	 * @param sceneId An id that selects a target scene
	 * @return The state of execution
	 */
	public int executeScene(String sceneId)
	{
		int success = -1;
		// Executing a scene requires connect state 1, while adding or deleting a scene does not.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.executeScene(mNativeHomeController, sceneId);
		}

		return success;
	}
	
	public void executeScene(final String sceneId, final SHResultListener listener)
	{
		// The task name embeds sceneId, so runs of different scenes get distinct names.
		executeAsyncWithTaskName("task_executeScene_" + sceneId, new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = executeScene(sceneId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get alarm association list
	 */
	public int getAlarmAssociationList(String[] alarmAssociationList)
	{
		int success = -1;
		 
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getAlarmAssociationList(mNativeHomeController, alarmAssociationList);
		}
		
		return success;
	}
	
	public void getAlarmAssociationList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String alarmAssociationList = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The status is ignored, and the
					// listener gets null unless a string is written.
					String[] strings = new String[1];
					getAlarmAssociationList(strings);
					alarmAssociationList = strings[0];
				}
				
				if(listener != null)
					listener.onResult(alarmAssociationList);
			}
		});
	}
	
	/*
	 * Add an alarm association
	 */
	public int addAlarmAssociation(String alarmAssociationId, String alarmAssociationInfoJson)
	{
		int success = -1;
		// Adding an alarm association requires connect state 1, while reading the list does not.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.addAlarmAssociation(mNativeHomeController, alarmAssociationId, alarmAssociationInfoJson);
		}
		
		return success;
	}
	
	public void addAlarmAssociation(final String alarmAssociationId, final String alarmAssociationInfoJson, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = addAlarmAssociation(alarmAssociationId, alarmAssociationInfoJson);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Delete an alarm association
	 */
	public int deleteAlarmAssociation(String alarmAssociatedId)
	{
		int success = -1;
		// A connect state other than 1 returns -1 before any native call.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.deleteAlarmAssociation(mNativeHomeController, alarmAssociatedId);
		}
		
		return success;
	}
	
	public void deleteAlarmAssociation(final String alarmAssociatedId, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = deleteAlarmAssociation(alarmAssociatedId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get timer guard list
	 */
	public int getTimerGuardList(String[] list)
	{
		int success = -1;
		// This getter, unlike the others, requires connect state 1. When that check fails, list[0]
		// is left untouched.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getTimerGuardList(mNativeHomeController, list);
		}
		
		return success;
	}
	
	
	public void getTimerGuardList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String list = null;
				if(connected)
				{
					// If the connection gate in getTimerGuardList fails, strings[0] stays null and
					// the listener receives null.
					String[] strings = new String[1];
					getTimerGuardList(strings);
					list = strings[0];
				}
				
				if(listener != null)
					listener.onResult(list);
			}
		});
	}
	
	/**
	 * Add a timer guard
	 */
	public int addTimerGuardList(String timerGuardId, String timerGuardInfoJson)
	{
		int success = -1;
		// Calls native addTimerGuard despite the method name. It requires connect state 1.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.addTimerGuard(mNativeHomeController, timerGuardId, timerGuardInfoJson);
		}
		
		return success;
	}
	
	public void addTimerGuardList(final String timerGuardId, final String timerGuardInfoJson, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = addTimerGuardList(timerGuardId, timerGuardInfoJson);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Delete a timer guard
	 */
	public int deleteTimerGuard(String timerGuardId)
	{
		int success = -1;
		// A connect state other than 1 returns -1 before any native call.
		if(getConnectState() != IHomeControllerListener.SHHC_CONNECT_STATE_CONNECTED) return success;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.deleteTimerGuard(mNativeHomeController, timerGuardId);
		}
		
		return success;
	}
	
	public void deleteTimerGuard(final String timerGuardId, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = deleteTimerGuard(timerGuardId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	
	/**
	 * Get a list of timer task settings
	 * @param list The result string is stored in list[0]
	 * @return The state of execution
	 */
	public int getTimerTaskList(String[] list)
	{
		int success = -1;
 
		// No connection gate here. The native call runs whenever a handle exists.
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getTimerTaskList(mNativeHomeController, list);
		}
		
		return success;
	}
	
	public void getTimerTaskList(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String list = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The listener gets null unless a
					// string is written.
					String[] strings = new String[1];
					getTimerTaskList(strings);
					list = strings[0];
				}
				
				if(listener != null)
					listener.onResult(list);
			}
		});
	}
	
	/**
	 * Add a timer task
	 * @param taskId An id that selects a target timer task
	 * @param taskInfoJson  the timer task info
	 * @return The state of execution
	 */
	public int addTimerTask(String taskId, String taskInfoJson)
	{
		int success = -1;
 
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.addTimerTask(mNativeHomeController, taskId, taskInfoJson);
		}
		
		return success;
	}
	
	public void addTimerTask(final String taskId, final String taskInfoJson, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = addTimerTask(taskId, taskInfoJson);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Delete a timer task
	 * @param taskId An id that selects a target timer task
	 * @return The state of execution
	 */
	public int deleteTimerTask(String taskId)
	{
		int success = -1;
 
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.deleteTimerTask(mNativeHomeController, taskId);
		}
		
		return success;
	}
	
	public void deleteTimerTask(final String taskId, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = deleteTimerTask(taskId);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get exception day settings
	 * @param day The result string is stored in day[0]
	 * @return The state of execution
	 */
	public int getExceptionDay(String[] day)
	{
		int success = -1;
		
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getExceptionDay(mNativeHomeController, day);
		}
		
		return success;
	}
	
	public void getExceptionDay(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String day = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The listener gets null unless a
					// string is written.
					String[] strings = new String[1];
					getExceptionDay(strings);
					day = strings[0];
				}
				
				if(listener != null)
					listener.onResult(day);
			}
		});
	}
	
	
	/**
	 * Set exception day settings
	 * @param json string of exception day settings
	 * @return The state of execution
	 */
	public int setExceptionDay(String json)
	{
		int success = -1;
		
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setExceptionDay(mNativeHomeController, json);
		}
		
		return success;
	}
	
	public void setExceptionDay(final String json, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setExceptionDay(json);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * Get current location
	 * @param location The result string is stored in location[0]
	 * @return The state of execution
	 */
	public int getLocation(String[] location)
	{
		int success = -1;
		
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getLocation(mNativeHomeController, location);
		}
		
		return success;
	}
	
	public void getLocation(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String location = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The listener gets null unless a
					// string is written.
					String[] strings = new String[1];
					getLocation(strings);
					location = strings[0];
				}
				
				if(listener != null)
					listener.onResult(location);
			}
		});
	}
	
	/**
	 * Set current location
	 * @param json string of location info
	 * @return The state of execution
	 */
	public int setLocation(String json)
	{
		int success = -1;
		
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.setLocation(mNativeHomeController, json);
		}
		
		return success;
	}
	
	public void setLocation(final String json, final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				int success = -1;
				if(connected)
				{
					success = setLocation(json);
				}
				
				if(listener != null)
					listener.onResult(new Integer(success));
				
			}
		});
	}
	
	/**
	 * The native side writes the version into version[0], and the returned int is only the call
	 * status.
	 */
	public int getProfileVersion(int[] version)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getProfileVersion(mNativeHomeController, version);
		}
		return success;
	}
	
	public void getProfileVersion(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				// The listener gets -1 only when not connected. When connected but ints[0] is
				// never written, the listener gets 0, the default value of a new int array.
				int version = -1;
				if(connected)
				{
					int[] ints = new int[1];
					getProfileVersion(ints);
					version = ints[0];
				}
				
				if(listener != null)
					listener.onResult(new Integer(version));
			}
		});
	}
	
	public int getFirmwareVersion(String[] fwVersion)
	{
		int success = -1;
		if(mNativeHomeController != 0)
		{
			success = SHHomeControllerNative.getFirmwareVersion(mNativeHomeController, fwVersion);
		}
		return success;
	}
	
	public void getFirmwareVersion(final SHResultListener listener)
	{
		executeAsyncWithTaskId(new SHConnectListener() {
			
			@Override
			public void onResult(boolean connected) {
				String version = null;
				if(connected)
				{
					// The same one-slot out-parameter pattern. The listener gets null when not
					// connected or when nothing is written.
					String[] strings = new String[1];
					getFirmwareVersion(strings);
					version = strings[0];
				}
				
				if(listener != null)
					listener.onResult(version);
			}
		});
	}
}
