/*
 * Declares the web service calls the app makes: login, logout and registration, device
 * registration and info, alarm queries, firmware lookup, captcha and password handling, a weather
 * fetch, and uploads of timing, alarm linkage and disarming data. Results come back as a
 * PCM_ErrorCode_e, a ResultModel, an ArrayListResult of beans or a raw String. Most calls declare
 * JSONException, so implementations parse JSON replies and callers must handle parse failures.
 * Ids, counts and times are passed as strings throughout.
 */
package com.elmelia.smarthome.net;

import android.content.Context;

import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.bean.ArrayListResult;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.bean.Disarming;
import com.elmelia.smarthome.bean.HostUpdateTime;
import com.elmelia.smarthome.bean.ResultModel;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;

import java.util.ArrayList;

import org.json.JSONException;

public interface WebServiceAPI {
	
	/**
	 * Paging query keyed by an alarm id and a count. It takes the same filters as
	 * PCM_GetAlarmsForward, but alarmId and count come first here, so callers must follow each
	 * method's own parameter order.
	 */
	ArrayListResult<Alarm> PCM_GetAlarmsBackward(String alarmId,String count,String deviceId,String type,String location,String startTime,String endTime) throws JSONException;
	ResultModel PCM_GetAlarmInfo2(String alarmId,String deviceId) throws JSONException;

	ResultModel PCM_GetAlarmListNums(String deviceId,String type,String location,String startTime,String endTime) throws JSONException;
	/**
	 * Takes a list of per-host update times plus one end time instead of a single start and end
	 * window.
	 */
	ArrayListResult<Alarm> PCM_GetHostUpdateAlarmList(ArrayList<HostUpdateTime> list, String endTime,String type, String location) throws JSONException;
	PCM_ErrorCode_e PCM_UserLogin(String username, String userpwd) throws JSONException;
	PCM_ErrorCode_e PCM_Logout() throws JSONException;
	PCM_ErrorCode_e PCM_UploadTerminalInfo() throws JSONException;
	String PCM_GetWeatherInfo(String httpUrl);
	PCM_ErrorCode_e PCM_CheckUserName(String username) throws JSONException;
	PCM_ErrorCode_e PCM_UserRegister(String username, String userpwd,
			String deviceId, String captcha, String phone, String nickname,String email) throws JSONException;
	/**
	 * Parameter order differs from PCM_GetAlarmsBackward: the filters and time window come first,
	 * and alarmId and count come last.
	 */
	ArrayListResult<Alarm> PCM_GetAlarmsForward(String deviceId, String type,
			String location, String startTime, String endTime,
			String alarmId, String count) throws JSONException;
	/**
	 * The upload calls return a raw String and declare no JSONException, so the caller interprets
	 * the reply. The timing and disarming uploads also need a Context.
	 */
	String PCM_UpdateTimingData(Context context,Timing data);
	PCM_ErrorCode_e PCM_RegisterDevice(String deviceID) throws JSONException;
	PCM_ErrorCode_e PCM_ModifyDeviceInfo(String deviceID, String deviceName) throws JSONException;
	String PCM_UpdateAlarmData(AlarmLinkage data);
	PCM_ErrorCode_e PCM_UnregisterDevice(String deviceID) throws JSONException;
	PCM_ErrorCode_e PCM_ModifyUserInfo(String nickname, String telephone,
			String email) throws JSONException;
	String GetFirmwareInfo(String version) throws JSONException;
	ResultModel GetFirmware(String productCode) throws JSONException;
	String PCM_UpdateDisarmingData(Context context,Disarming disarming);
	PCM_ErrorCode_e PCM_CheckDeviceID(String udid) throws JSONException;
	ArrayListResult<Device> PCM_GetDeviceInfo(String deviceId) throws JSONException;
	ResultModel PCM_ApplyCaptcha(String phone) throws JSONException;
	PCM_ErrorCode_e PCM_ChangePassword(String newPassword, String oldPassword) throws JSONException;
	ResultModel PCM_ResttingPWD(String name, String deviceId) throws JSONException;
}
