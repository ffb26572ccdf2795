/*
 * JNI entry points for a native home controller. Each call other than createHomeController takes
 * the long handle that createHomeController returns. They cover connection, guard state, devices,
 * scenes, cameras, regions, timer tasks, timer guards, alarm associations and version queries.
 * Almost every call returns an int status. Array parameters are output slots that the native side
 * fills, following the same pattern SHHostManagement uses when it reads element 0 back.
 */
package com.torvato.smarthomesdk;

import com.torvato.foundation.SHContext;

public class SHHomeControllerNative {
	
	/**
	 * Returns the handle that the other calls take; destroyHomeController releases it.
	 */
	public static native long createHomeController();
	public static native void destroyHomeController(long nativeSHHomeController);

	/**
	 * Registers the connection, guard, value-change and alarm callbacks for this controller;
	 * removeListener clears them.
	 */
	public static native void setListener(long nativeSHHomeController, IHomeControllerListener listener);
	public static native void removeListener(long nativeSHHomeController);

	public static native int setTimeout(long nativeSHHomeController, long second);
	/**
	 * Connects to ipaddress:port. The SHContext argument matches the way SHHostManagement passes
	 * itself to its native start.
	 */
	public static native int start(long nativeSHHomeController, String ipaddress, int port, SHContext context);
	public static native int stop(long nativeSHHomeController);
	public static native int getConnectState(long nativeSHHomeController);
	
	public static native int searchLanHost(long nativeSHHomeController);
	
	public static native int getGuardState(long nativeSHHomeController);
	public static native int setGuardState(long nativeSHHomeController, int guardstate);
	
	/**
	 * objectsArray is filled by the native side, like the other String[] list parameters below.
	 */
	public static native int getObjectsList(long nativeSHHomeController, String[] objectsArray);
	public static native int turnOn(long nativeSHHomeController, String deviceID, boolean on);
	public static native int getScenesList(long nativeSHHomeController, String[] scenesArray);
	public static native int executeScene(long nativeSHHomeController, String sceneID);
	public static native int getLocation(long nativeSHHomeController, String[] locationArray);
	
	public static native int getCamerasList(long nativeSHHomeController, String[] camerasArray);
	public static native int setCamerasList(long nativeSHHomeController, String camerasArray);
	
	public static native int getScene(long nativeSHHomeController, String sceneID, String[] scene);
	public static native int addScene(long nativeSHHomeController, String sceneID, String scene);
	public static native int deleteScene(long nativeSHHomeController, String sceneID);
	
	public static native int getTimerTaskList(long nativeSHHomeController, String[] timerTaskListArray);
	/**
	 * The enable flag is passed as a String alongside the timer task data; the timer-guard and
	 * alarm-association adds take the same shape.
	 */
	public static native int addTimerTask(long nativeSHHomeController, String isEnable, String timerTaskList);
	public static native int deleteTimerTask(long nativeSHHomeController, String timerTaskListName);
	
	public static native int getTimerGuardList(long nativeSHHomeController, String[] timerGuardListArray);
	public static native int addTimerGuard(long nativeSHHomeController, String isEnable, String timerGuardList);
	public static native int deleteTimerGuard(long nativeSHHomeController, String timerGuardListName);
	
	public static native int getAlarmAssociationList(long nativeSHHomeController, String[] AlarmAssociationListArray);
	public static native int addAlarmAssociation(long nativeSHHomeController, String isEnable, String AlarmAssociationList);
	public static native int deleteAlarmAssociation(long nativeSHHomeController, String AlarmAssociationListName);	

	public static native int getSceneBasicInfoList(long nativeSHHomeController, String[] sceneBasicInfoListArray);	
	public static native int getRegionsList(long nativeSHHomeController, String[] regionsArray);	
	public static native int getCameraBasicInfoList(long nativeSHHomeController, String[] cameraBasicInfoListArray);	
	public static native int setRegionsList(long nativeSHHomeController, String regions);
	public static native int setWarning(long nativeSHHomeController, String cameraID,boolean enable);
	public static native int setLocation(long nativeSHHomeController, String location);
	public static native int setIASEnable(long nativeSHHomeController, String cameraId, boolean enable);
	
	public static native int checkObjectsState(long nativeSHHomeController);
	
	/**
	 * Level and toggle controls address a single device by its id.
	 */
	public static native int moveLevelObject(long nativeSHHomeController, String deviceId, int level);
	public static native int stopLevelObject(long nativeSHHomeController, String deviceId);
	public static native int toggleOnOff(long nativeSHHomeController, String deviceId);
	
	/**
	 * Reports the profile version through an int[] slot rather than a String[].
	 */
	public static native int getProfileVersion(long nativeSHHomeController, int[] vesion);
	
	public static native int getFirmwareVersion(long nativeSHHomeController, String[] firmwareVers);
	
	/**
	 * dutydays is an output slot; setExceptionDay takes the dates back as one String.
	 */
	public static native int getExceptionDay(long nativeSHHomeController, String[] dutydays);
	
	public static native int setExceptionDay(long nativeSHHomeController, String dates);

}
