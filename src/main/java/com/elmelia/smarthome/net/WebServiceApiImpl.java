/*
 * Sends method-and-params JSON requests for a smart-home app to one backend and turns the replies
 * into result codes, device lists and alarm lists. Each request method fills a params object,
 * writes it with a method name into the shared request object, and calls DoJSONObj, which posts it
 * through WebServiceCall and parses the reply into the shared res and jsonArray fields. Most
 * methods then map res's result string onto a PCM_ErrorCode_e, and the alarm methods store only
 * unseen alarms in the local database. Because request, result and array are fields reused by
 * every call, calls are expected to run one at a time, and a returned ResultModel is overwritten
 * by the next request. A few methods only build JSON strings for timing, alarm-linkage and disarm
 * rules, and one fetches weather text over HTTPS.
 */
package com.elmelia.smarthome.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.bean.ArrayListResult;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.bean.Disarming;
import com.elmelia.smarthome.bean.HostUpdateTime;
import com.elmelia.smarthome.bean.Mobile;
import com.elmelia.smarthome.bean.ResultModel;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.JsonManager;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request methods share the fields below; none are reset between calls except arrs, which most
 * methods replace with a fresh object.
 */
public class WebServiceApiImpl implements WebServiceAPI {
	/**
	 * Body of the last WebServiceCall, or "" when the call failed or the status was not 200.
	 */
	private String json = "";
	/**
	 * HTTP status of the last response that arrived; left unchanged when execute throws.
	 */
	private int status_code;
	// 检查用户名是否存在
	private static final String CHECKUSERMETHOD = "CheckUserName";
	// 登陆接口.
	private static final String LOGIN = "Login";
	// 修改用户信息.
	private static final String MODIFYUSERINFO = "ModifyUserInfo";
	// 申请验证码.
	private static final String APPLYCAPTCHA = "ApplyCaptcha";
	// 重置密码.
	private static final String RESTTINGPWD = "ResttingPWD";
	// 登出.
	private static final String LOGOUT = "Logout";
	// 修改密码.
	private static final String CHANGPASSWORD = "ChangePassword";
	// 注册接口.
	private static final String USERREGISTER = "Register";
	// 检索设备是否在线.
	private static final String CHECKDEVICEID = "CheckDeviceID";
	// 主机信息.
	private static final String GETDEVICEINFO = "GetDeviceInfo";
	// 报警信息列表.
	private static final String GETALARMLIST = "GetAlarmList";
	// 报警信息接口.
	private static final String GETALARMINFO2 = "GetAlarmInfo2";
	// 修改主机.
	private static final String MODIFYDEVICEINFO = "ModifyDeviceInfo";
	// 注册主机.
	private static final String REGISTERDEVICE = "RegisterDevice";
	// 注销主机.
	private static final String UNREGISTERDEVICE = "UnregisterDevice";
	// 报警信息数量.
	private static final String GETALARMLISTNUMS = "GetAlarmListNums";
	// 上传手机信息.
	private static final String UPLOADPHONEINFO = "UploadTerminalInfo";
	// 增量获取报警消息列表
	private static final String GETUPDATEALARMLIST = "GetAlarmList2";
	// 获取可用固件版本
	private static final String GETFIRMWAREAVAILABLEVERSION = "GetFirmwareAvailableVersion";
	// 获取固件版本信息
	private static final String GETFIRMWAREVERSIONINFO = "GetFirmwareVersionInfo";
	
	/**
	 * Raw reply text as read by DoJSONObj or GetFirmwareInfo.
	 */
	private String jsonstr;
	private SharedPreferences.Editor editor;
	//要提交给后台的json格式
	private JSONObject senObject = new JSONObject();
	/**
	 * Params of the current request; replacing it per call keeps keys of an earlier request out of
	 * the next one.
	 */
	private JSONObject arrs = new JSONObject();
	/**
	 * Set by DoJSONObj to the reply's info array when info ends with ']', otherwise null; list
	 * methods read it right after DoJSONObj.
	 */
	private JSONArray jsonArray;
	private JSONObject resObject = new JSONObject();
	/**
	 * Single result holder returned by several methods; each DoJSONObj sets its result code, so
	 * callers must read it before starting another request.
	 */
	private ResultModel res = new ResultModel();
	/**
	 * Local alarm store used to drop alarms that were already saved.
	 */
	private Database DB = new DatabaseImpl();
	/**
	 * Scratch fields for the code string and its mapped enum; they hold only the last call's
	 * values.
	 */
	private PCM_ErrorCode_e PCM ;
	private String PCMStr ;
	
	@Override
	public PCM_ErrorCode_e PCM_CheckUserName(String user_name)
			throws JSONException {
		// The account name is sent with a fixed domain suffix; login, password reset and register
		// add the same suffix.
		arrs=new JSONObject();
		arrs.put("username", user_name+"@service.example");
		senObject.put("method", CHECKUSERMETHOD);
		senObject.put("params", arrs);
		DoJSONObj();		
		// The code "9999" that DoJSONObj sets on a failed or unparsable reply matches none of the
		// branches, so it ends in the timeout value.
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_USERID_EXIST;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT;
		}
		return PCM;
	}
	@Override
	public PCM_ErrorCode_e PCM_UserLogin(String user_name, String password)
			throws JSONException {
		arrs=new JSONObject();
		arrs.put("username", user_name+"@service.example");
		arrs.put("password", password);
		senObject.put("method", LOGIN);
		senObject.put("params", arrs);
		DoJSONObj();		
		// -1 means unknown user, -2 wrong password, -3 server failure; anything else, including
		// "9999", is reported as a request timeout.
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_USERID_NOT_EXIST;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_PWD_FAILUR;
		}
		else if ("-3".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT;
		}
		return PCM;
	}
	@Override
	public PCM_ErrorCode_e PCM_CheckDeviceID(String device_id)
			throws JSONException {
		arrs=new JSONObject();
		// trim drops surrounding spaces from the typed id; a null id throws NullPointerException
		// before any request is made.
		arrs.put("deviceid", device_id.trim());
		senObject.put("method", CHECKDEVICEID);
		senObject.put("params", arrs);
		DoJSONObj();		
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_DEVICE_OFFLINE;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_DEVICE_NO_EXIST;
		}
		else if ("-3".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT;
		}
		return PCM;
	}
	@Override
	public ResultModel PCM_ApplyCaptcha(String user_name) throws JSONException {
		arrs=new JSONObject();
		// Unlike the other account calls, the name goes out without the domain suffix.
		arrs.put("username", user_name);
		senObject.put("method", APPLYCAPTCHA);
		senObject.put("params", arrs);
		DoJSONObj();		
		// Returns the shared res as DoJSONObj left it, so its info holds the server message or, on
		// failure, the fixed timeout text.
		return res;
	}
	@Override
	public ResultModel PCM_ResttingPWD(String user_name, String device_id)
			throws JSONException {
		arrs=new JSONObject();
		arrs.put("username", user_name+"@service.example");
		arrs.put("deviceid", device_id);
		senObject.put("method", RESTTINGPWD);
		senObject.put("params", arrs);
		DoJSONObj();		
		return res;
	}
	@Override
	public PCM_ErrorCode_e PCM_ChangePassword(String strNewPass,
			String strOldPass) throws JSONException {
		arrs=new JSONObject();
		arrs.put("oldpassword", strOldPass);
		arrs.put("newpassword", strNewPass);
		senObject.put("method", CHANGPASSWORD);
		senObject.put("params", arrs);
		DoJSONObj();		
		// -1 maps to login expired so callers can re-authenticate; -3 marks a wrong old password.
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_LOGIN_EXPIRED;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR;
		}
		else if ("-3".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_OLDPSW_FAILUR;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_ERR_REQUEST_TIMEOUT;
		}
		return PCM;
	}
	@Override
	public PCM_ErrorCode_e PCM_UserRegister(String user_name, String password,
			String device_id, String captcha,String mtelephone,String nickname,String mail)
			throws JSONException {
		arrs=new JSONObject();
		arrs.put("username", user_name+"@service.example");
		arrs.put("password", password);
		arrs.put("deviceid", device_id);
		arrs.put("captcha", captcha);
		arrs.put("mtelephone", mtelephone);
		arrs.put("nickname", nickname);
		arrs.put("mail", mail);
		senObject.put("method", USERREGISTER);
		senObject.put("params", arrs);
		DoJSONObj();		
		// Unmatched codes, including the "9999" of a failed call, become the general failure value
		// rather than a timeout.
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_CAPTCHA_ERROR;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_FAILUR;
		}
		return PCM;
	}
	@Override
	public PCM_ErrorCode_e PCM_ModifyUserInfo(String nickname, String telephone,
			String mail) throws JSONException {
		arrs=new JSONObject();
		arrs.put("telephone", telephone);	
		arrs.put("nickname", nickname);
		// The mail address uses the key "email" here but "mail" in registration.
		arrs.put("email", mail);
		senObject.put("method", MODIFYUSERINFO);
		senObject.put("params", arrs);
		DoJSONObj();		
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_FAILUR;
		}
		return PCM;
	}
	@Override
	public ArrayListResult<Device>  PCM_GetDeviceInfo(String device_info)
			throws JSONException {
		ArrayListResult<Device> devices = new ArrayListResult<Device>();
		// The device_info argument is not sent; the request carries an empty params object.
		senObject.put("method", GETDEVICEINFO);
		senObject.put("params", new JSONObject());
		DoJSONObj();
		ArrayList<Device> dataList = new ArrayList<Device>();
		if ("0".equals(res.getResultCode())){
			// Devices are built only on code "0" with a non-empty array; otherwise the empty list
			// stays.
			if (jsonArray != null && jsonArray.length() != 0) {
				dataList = ObjBuildUtil.str2Dev(jsonArray.toString());
			}
		}
		// The code is copied before the re-login below, so the result still reports "-1" even
		// though PCM_UserLogin overwrites res.
		devices.setResultCode(res.getResultCode());
		// Code -1 is handled as an expired session: the list becomes null and the stored Globals
		// credentials are used to log in again, leaving any retry to the caller.
		if ("-1".equals(res.getResultCode())){
			dataList = null;
			PCM_UserLogin(Globals.USERNAME, Globals.PASSWORD);
		}
		devices.setList(dataList);
		return devices;
	}
	@Override
	public ResultModel PCM_GetAlarmListNums(String device_id,String type,String location,String startTime,String endTime)
			throws JSONException {
		arrs=new JSONObject();
		arrs.put("deviceid", device_id);
		arrs.put("type", type);
		arrs.put("location", location);
		arrs.put("startTime", startTime);
		arrs.put("endTime", endTime);
		senObject.put("method", GETALARMLISTNUMS);
		senObject.put("params", arrs);
		DoJSONObj();
		return res;
	}
	@Override
	public ArrayListResult<Alarm> PCM_GetAlarmsBackward(String alarmid,String count,String device_id,String type,String location,
			String startTime,String endTime)
			throws JSONException {		
		ArrayListResult<Alarm> alarmres = new ArrayListResult<Alarm>();
		arrs = new JSONObject();
		arrs.put("deviceid", device_id);
		arrs.put("type", type);
		arrs.put("location", location);
		// Both time bounds pass through UiCommon.formatGet before sending; the same helper formats
		// each returned createtime.
		arrs.put("beginTime", UiCommon.INSTANCE.formatGet(startTime));
		arrs.put("endTime", UiCommon.INSTANCE.formatGet(endTime));
		arrs.put("alarmid", alarmid);
		arrs.put("count", count);
		senObject.put("method", "GetAlarmsBackward");
		senObject.put("params", arrs);
		DoJSONObj();
		ArrayList<Alarm> dataList = new ArrayList<Alarm>();
		// Items are read only when DoJSONObj found an info array; a reply whose info is a plain
		// string yields an empty list.
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Alarm obj = new Alarm();
				obj.setIsClick(0);
				if (item.has("alarmid")) {
					obj.setAlarmid(item.getString("alarmid"));
				}
				if (item.has("type")) {
					// type arrives as a string and is parsed to int; a non-numeric value throws
					// NumberFormatException out of the method.
					obj.setType(Integer.parseInt(item.getString("type")));
				}
				if (item.has("location")) {
					obj.setLocation(item.getString("location"));
				}
				if (item.has("message")) {
					obj.setMessage(item.getString("message"));
				}
				if (item.has("createtime")) {
					obj.setTimestamp(UiCommon.INSTANCE.formatGet(item.getString("createtime")));
				}
				if (item.has("deviceno")) {
					obj.setHostid(item.getString("deviceno"));
				}
				// An alarm is saved and returned only if its id is not yet in the local database,
				// so repeated pages return just new entries; a page of 10 with 3 known ids yields
				// 7.
				if (!DB.hasAlarmInfo(obj.getAlarmid())) {
					DB.addAlarmInfo(obj);
					dataList.add(obj);
				}	
			}
			if ("".equals(type)) {

			}
		}	
		// The code comes from res even when no item was new, so "0" with an empty list means
		// nothing unseen arrived.
		alarmres.setResultCode(res.getResultCode());
		alarmres.setList(dataList);
		return alarmres;
	}
	@Override
	public ArrayListResult<Alarm> PCM_GetAlarmsForward(String deviceid, String type,String location,
			String startTime, String endTime,String alarmid,String count) throws JSONException {
		// Parameter order differs from the backward call: alarmid and count come last here.
		ArrayListResult<Alarm> alarmres = new ArrayListResult<Alarm>();
		ArrayList<Alarm> dataList = new ArrayList<Alarm>();
		// DB is re-created if null before the loop below uses it.
		if (DB == null) {
			DB = new DatabaseImpl();
		}
		arrs = new JSONObject();
		arrs.put("deviceid", deviceid);
		arrs.put("type", type);
		arrs.put("location", location);
		arrs.put("beginTime", UiCommon.INSTANCE.formatGet(startTime));
		arrs.put("endTime", UiCommon.INSTANCE.formatGet(endTime));
		arrs.put("alarmid", alarmid);
		arrs.put("count", count);
		senObject.put("method", "GetAlarmsForward");
		senObject.put("params", arrs);
		DoJSONObj();
		if (jsonArray != null && jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Alarm obj = new Alarm();
				obj.setIsClick(0);
				if (item.has("alarmid")) {
					obj.setAlarmid(item.getString("alarmid"));
				}
				if (item.has("type")) {
					obj.setType(Integer.parseInt(item.getString("type")));
				}
				if (item.has("location")) {
					obj.setLocation(item.getString("location"));
				}
				if (item.has("createtime")) {
					obj.setTimestamp(UiCommon.INSTANCE.formatGet(item.getString("createtime")));
				}
				if (item.has("deviceno")) {
					obj.setHostid(item.getString("deviceno"));
				}
				if (item.has("message")) {
					obj.setMessage(item.getString("message"));
				}
				if (!DB.hasAlarmInfo(obj.getAlarmid())) {
					DB.addAlarmInfo(obj);
					dataList.add(obj);
				}
			}
		}
		alarmres.setResultCode(res.getResultCode());
		alarmres.setList(dataList);
		return alarmres;
	}
	
	@Override
	public ArrayListResult<Alarm> PCM_GetHostUpdateAlarmList(
			ArrayList<HostUpdateTime> updateTime, String endTime,
			String type,String location) throws JSONException {
		
		ArrayListResult<Alarm> alarmres = new ArrayListResult<Alarm>();
		ArrayList<Alarm> dataList = new ArrayList<Alarm>();
		if (DB == null) {
			DB = new DatabaseImpl();
		}
		arrs = new JSONObject();
		JSONArray array = new JSONArray();
		// Each HostUpdateTime becomes one {deviceid, startTime} entry in the limit array; start
		// times go out as stored, while endTime is formatted.
		for (int i = 0; i < updateTime.size(); i++) {
			JSONObject object = new JSONObject();
			object.put("deviceid", updateTime.get(i).getDeviceId());
			object.put("startTime", updateTime.get(i).getStartTime());
			array.put(object);
		}
		arrs.put("limit", array);
		arrs.put("type", type);
		arrs.put("location", location);
		arrs.put("endTime", UiCommon.INSTANCE.formatGet(endTime));
		senObject.put("method", "GetAlarmList3");
		senObject.put("params", arrs);
		DoJSONObj();
		if (jsonArray != null && jsonArray.length() != 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Alarm obj = new Alarm();
				obj.setIsClick(0);
				if (item.has("alarmid")) {
					obj.setAlarmid(item.getString("alarmid"));
				}
				if (item.has("type")) {
					obj.setType(Integer.parseInt(item.getString("type")));
				}
				if (item.has("location")) {
					obj.setLocation(item.getString("location"));
				}
				// This reply is read with timestamp and deviceid keys where the other alarm calls
				// read createtime and deviceno.
				if (item.has("timestamp")) {
					obj.setTimestamp(UiCommon.INSTANCE.formatGet(item.getString("timestamp")));
				}
				if (item.has("deviceid")) {
					obj.setHostid(item.getString("deviceid"));
				}
				if (item.has("message")) {
					obj.setMessage(item.getString("message"));
				}
				if (!DB.hasAlarmInfo(obj.getAlarmid())) {
					DB.addAlarmInfo(obj);
					dataList.add(obj);
				}
			}
		}
		alarmres.setResultCode(res.getResultCode());
		alarmres.setList(dataList);
		return alarmres;
	}
	
	@Override
	public ResultModel PCM_GetAlarmInfo2(String alarm_id, String device_id)
			throws JSONException {
		arrs=new JSONObject();
		arrs.put("alarmid", alarm_id);
		arrs.put("deviceid", device_id);
		senObject.put("method", GETALARMINFO2);
		senObject.put("params", arrs);
		DoJSONObj();
		// With an array reply the info text is replaced by the array's JSON; with a string reply
		// DoJSONObj has already set info.
		if (jsonArray != null && jsonArray.length() != 0) {
			res.setInfo(jsonArray.toString());
		}
		return res;
	}
	@Override
	public PCM_ErrorCode_e PCM_ModifyDeviceInfo(String device_id,String lable)
			throws JSONException {
		arrs=new JSONObject();
		arrs.put("deviceid", device_id);
		arrs.put("lable", lable);
		senObject.put("method", MODIFYDEVICEINFO);
		senObject.put("params", arrs);
		DoJSONObj();		
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_FAILUR;
		}
		return PCM;
	}
	
	
	@Override
	public PCM_ErrorCode_e PCM_RegisterDevice(String deviceno) throws JSONException {
		arrs = new JSONObject();
		arrs.put("deviceno", deviceno);
		senObject.put("method", REGISTERDEVICE);
		senObject.put("params", arrs);
		DoJSONObj();
		// Here unmatched codes, including "9999", map to server failure, while -3 is the general
		// failure.
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH;
		}
		else if ("-3".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_FAILUR;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR;
		}
		return PCM;
	}
	@Override
	public PCM_ErrorCode_e PCM_UnregisterDevice(String device_id)
			throws JSONException {
		arrs = new JSONObject();
		arrs.put("deviceid", device_id);
		senObject.put("method", UNREGISTERDEVICE);
		senObject.put("params", arrs);
		DoJSONObj();
		// -2 is reported as waiting for authorization, as in device registration.
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME;
		}
		else if ("-2".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_WAITTING_FOR_AUTH;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_ERR_SERVER_FAILUR;
		}
		return PCM;
	}
	@Override
	public PCM_ErrorCode_e PCM_Logout() throws JSONException {
		// Sends empty params; the user is identified only by the session cookie that
		// WebServiceCall adds from Globals.
		senObject.put("method", LOGOUT);
		senObject.put("params",new JSONObject());
		DoJSONObj();		
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		}
		else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_NET_OVERTIME;
		}
		else {
			PCM = PCM_ErrorCode_e.PCM_FAILUR;
		}
		return PCM;
	}
	
	@Override
	public PCM_ErrorCode_e PCM_UploadTerminalInfo() throws JSONException {
		Mobile mobile = new Mobile();
		// Hardware name and OS release are serialized below into the other field.
		mobile.setHardware(Build.HARDWARE);
		mobile.setSoftware(Build.VERSION.RELEASE);
		arrs = new JSONObject();
		arrs.put("type", "02");
		// Sends zh-Hans when the default locale's display language is written in Chinese, as in
		// "中文", since the literal then ends with it; any other display language sends en.
		if ("中文".endsWith(Locale.getDefault().getDisplayLanguage())) {
			arrs.put("language", "zh-Hans");
		} else {
			arrs.put("language", "en");
		}
		arrs.put("devicetoken", Globals.JPUSHID);
		arrs.put("appid", "com.elmelia.smarthome");
		arrs.put("appversion", Globals.versionName);
		// If Jackson cannot serialize the Mobile bean, an empty other object is sent instead of
		// failing the upload.
		try {
			arrs.put("other", new JSONObject(JsonManager.writeEntity2Json(mobile)));
		} catch (JsonGenerationException e) {
			arrs.put("other", new JSONObject());
			e.printStackTrace();
		} catch (JsonMappingException e) {
			arrs.put("other", new JSONObject());
			e.printStackTrace();
		} catch (IOException e) {
			arrs.put("other", new JSONObject());
			e.printStackTrace();
		}
		senObject.put("method", UPLOADPHONEINFO);
		senObject.put("params", arrs);
		DoJSONObj();
		PCMStr = res.getResultCode();
		if ("0".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_OK;
		} else if ("-1".equals(PCMStr)) {
			PCM = PCM_ErrorCode_e.PCM_ERR_LOGIN_EXPIRED;
		} else if ("-3".equals(PCMStr)) {
			// -3 is reported as a bad parameter.
			PCM = PCM_ErrorCode_e.PCM_ERR_BAD_PARAM;
		} else {
			PCM = PCM_ErrorCode_e.PCM_FAILUR;
		}
		return PCM;
	}
	
	@Override
	public String PCM_UpdateTimingData(Context context, Timing timing) {
		// Only builds a JSON string; nothing is sent.
		JSONObject obj = new JSONObject();
		JSONObject timeObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		JSONArray actionArray = new JSONArray();
		try {
			obj.put("active", timing.getActive());
			// Time is read as HH:mm by position: "07:05" gives hour "7" and minute "5", since
			// parseInt drops leading zeros; a shorter or non-numeric string throws an unchecked
			// exception that the JSONException catch does not stop.
			if (timing.getTime() != null && timing.getTime().length() > 0) {
				timeObj.put("hour", String.valueOf(Integer.parseInt(timing.getTime().substring(0, 2))));
				timeObj.put("minute", String.valueOf(Integer.parseInt(timing.getTime().substring(3, 5))));
			} else {
				timeObj.put("hour", "");
				timeObj.put("minute", "");
			}
			obj.put("time", timeObj);
			// The date is read by position as year at 0-4, month at 5-7 and day at 8-10, with the
			// same zero-dropping; a missing date sends three empty strings.
			if (timing.getDate() != null && timing.getDate().length() > 0) {
				dataObj.put("year", String.valueOf(Integer.parseInt(timing.getDate().substring(0, 4))));
				dataObj.put("month", String.valueOf(Integer.parseInt(timing.getDate().substring(5, 7))));
				dataObj.put("day", String.valueOf(Integer.parseInt(timing.getDate().substring(8, 10))));
			} else {
				dataObj.put("year", "");
				dataObj.put("month", "");
				dataObj.put("day", "");
			}
			obj.put("date", dataObj);
			obj.put("wdays", timing.getWdays());
			obj.put("exception", timing.getException());
			// A guard equal to the task label, in either language, marks a scheduled action task
			// that sends id, name and, when there are any, its actions; any other guard is an arm
			// or disarm schedule. A null guard throws NullPointerException.
			if (timing.getGuard().equals("定时任务") || timing.getGuard().equals("Timing Task")) {
				obj.put("id", timing.getId());
				obj.put("name", timing.getName());
				if (timing.getActionlist() != null && timing.getActionlist().size() > 0) {
					for (int i = 0; i < timing.getActionlist().size(); i++) {
						Action task = timing.getActionlist().get(i);
						JSONObject json = new JSONObject();
						json.put("objectId", task.getObjectId());
						json.put("command", task.getCommand());
						json.put("commandValue", task.getCommandValue());
						actionArray.put(json);
					}
					obj.put("actionlist", actionArray);
				}
			} else {
				obj.put("description", timing.getName());
				// The guard text is compared with localized resource strings; if none matches, no
				// guard key is sent.
				if (timing.getGuard().equals(context.getString(R.string.ZNJJ_HOME_BUFANG_CHA))) {
					obj.put("guard", "GUARDED");// 布防
				} else if (timing.getGuard().equals(context.getString(R.string.ZNJJ_HOME_CEFANG_CHA))) {
					obj.put("guard", "UNGUARD");// 撤防
				} else if (timing.getGuard().equals(context.getString(R.string.ZNJJ_HOME_BIANJIE_CHA))) {
					obj.put("guard", "OUTER_GUARDED");// 边界布防
				}
			}
		} catch (JSONException e) {
			// On a JSONException the partly built object is still returned.
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	
	/**
	 * Web Service Invoke.
	 * 
	 * @param object
	 * @return the response body, or "" on failure
	 */
	public String WebServiceCall(JSONObject object) {

		// Connect and read both time out after 15000 ms, so an unreachable server fails the call
		// after about 15 s.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams
		.setConnectionTimeout(params, 15000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		HttpClient client = new DefaultHttpClient(params);
		HttpPost httppost = new HttpPost("http://u.service.example:8080/homehand_spring_6/ziga8/usss.do");

		httppost.setHeader("Content-Type", "application/json");
		httppost.setHeader("Accept", "application/json");

		httppost.setHeader("charset", "utf-8");
		// The session cookie from an earlier reply is sent back when one is stored.
		if (!"".equals(Globals.COOKIE)) {
			httppost.addHeader("Cookie", Globals.COOKIE);
		}
		try {
			// json转换为字符串,再转化为二进制
			StringEntity entity = new StringEntity(object.toString() + " ", "utf-8");

			// The body is the request JSON plus a trailing space, encoded as UTF-8.
			httppost.setEntity(entity);

			HttpResponse response = client.execute(httppost);
			// Only the first Set-Cookie header is kept, and only on status 200, where it replaces
			// Globals.COOKIE for later requests.
			Header header = response.getFirstHeader("Set-Cookie");
			status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				if (header != null) {
					Globals.COOKIE = header.getValue();
				}				
				InputStream inputStream = response.getEntity().getContent();
				byte[] data = readStream(inputStream);
				// The bytes are decoded with the platform default charset, not the UTF-8 used for
				// the request.
				json = new String(data);
			} else {
				json = "";
			}

		} catch (Exception e) {
			// Any failure, such as a timeout or unreachable host, becomes the empty string that
			// DoJSONObj reports as a timeout.
			json = "";	
		}
		return json;
	}
	/**
	 * 天气预报
	 */
	@Override
	public String PCM_GetWeatherInfo(String httpUrl) {
		// Returns null on any failure, including a URL that does not open an HTTPS connection,
		// since the cast error is caught too.
		String result = null;
		StringBuffer sbf = new StringBuffer();
		try {
			URL url = new URL(httpUrl);
			HttpsURLConnection connection = (HttpsURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			InputStream is = connection.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"));
			String strRead = null;
			// Each line gets \r\n appended, so the result always ends with a line break and line
			// endings are unified.
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
				sbf.append("\r\n");
			}
			reader.close();
			result = sbf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams, so
	 * the caller must not reuse inputStream.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}
	/**
	 * Posts senObject and fills res and jsonArray; every path sets a result code, so callers can
	 * read it right after.
	 */
	public void DoJSONObj(){
		jsonstr=WebServiceCall(senObject);
		if (!"".equals(jsonstr)){
		try {
			resObject= new JSONObject(jsonstr);
			res.setResultCode(resObject.getString("result"));//Result code.
			// An info value ending in ']' is taken as an array; any other value, such as a
			// message, is stored as text and jsonArray is cleared. In the array branch res keeps
			// the info text of an earlier call.
			if(!resObject.getString("info").endsWith("]"))
			{
				res.setInfo(resObject.getString("info"));//Result info.
				jsonArray = null;
			}
			else
			{
				try {
					jsonArray=resObject.getJSONArray("info");
				} catch (Exception e) {
					Log.e("WebServiceApiImpl", "DoJSONObj.error1::::"+e.toString());
					jsonArray=null;
				}
			}			
		} catch (Exception e) {
			// A reply that is not JSON or lacks result or info is reported as code "9999" with
			// jsonArray cleared.
			jsonArray=null;	
			res.setResultCode("9999");
			Log.e("WebServiceApiImpl", "DoJSONObj.error2::::"+e.toString());
		}
		}
		else
		{
			// An empty body from WebServiceCall means the request failed; the code becomes "9999"
			// with a fixed timeout message as info.
			jsonArray = null;
			res.setResultCode("9999");
			res.setInfo("请求超时");
		}
	}
	
	@Override
	public String PCM_UpdateAlarmData(AlarmLinkage alarmLinkage) {
		// Builds a linkage rule JSON string with one zone entry and one action list; nothing is
		// sent.
		JSONArray array = new JSONArray();
		JSONArray zoneArray = new JSONArray();
		JSONObject zoneObj = new JSONObject();
		JSONObject obj = new JSONObject();
		try {
			obj.put("description", alarmLinkage.getDescription());
			obj.put("active", alarmLinkage.getActive());
			obj.put("zoneDevList", alarmLinkage.getActive());
			zoneObj.put("zoneDevId", alarmLinkage.getZoneDevId());
			zoneArray.put(zoneObj);
			// zoneDevList is sent as a one-element array holding the zone device id.
			obj.put("zoneDevList", zoneArray);
			// Direct actions come first, then the action of each configured object, all in one
			// actionlist; 2 actions and 3 objects give 5 entries.
			for (Action action : alarmLinkage.getActions()) {
				JSONObject arrs = new JSONObject();
				arrs.put("objectId", action.getObjectId());
				arrs.put("command", action.getCommand());
				arrs.put("commandValue", action.getCommandValue());
				array.put(arrs);
			}
			// 联动动作
			for (ConfigObj confObj : alarmLinkage.getObjs()) {
				Action action = confObj.getAction();
				JSONObject arrs = new JSONObject();
				arrs.put("objectId", action.getObjectId());
				arrs.put("command", action.getCommand());
				arrs.put("commandValue", action.getCommandValue());
				array.put(arrs);
			}
			obj.put("actionlist", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
	
	@Override
	public String PCM_UpdateDisarmingData(Context context,Disarming disarming) {
		JSONObject obj = new JSONObject();
		JSONObject timeObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			obj.put("description", disarming.getDescription());
			obj.put("active", disarming.getActive());
			// getGuide is matched against the same localized arm, disarm and perimeter labels as
			// timing rules; no match sends no guard key.
			if (disarming.getGuide().equals(context.getString(R.string.ZNJJ_HOME_BUFANG_CHA))) {
				obj.put("guard", "GUARDED");// 布防
			} else if (disarming.getGuide().equals(context.getString(R.string.ZNJJ_HOME_CEFANG_CHA))) {
				obj.put("guard", "UNGUARD");// 撤防
			} else if (disarming.getGuide().equals(context.getString(R.string.ZNJJ_HOME_BIANJIE_CHA))) {
				obj.put("guard", "OUTER_GUARDED");// 边界布防
			}
			// With no time, an empty time object is sent rather than empty hour and minute
			// strings.
			if (disarming.getTime() != null && !disarming.getTime().equals("")) {
				timeObj.put("hour", String.valueOf(Integer.parseInt(disarming.getTime().substring(0,2))));
				timeObj.put("minute",String.valueOf(Integer.parseInt(disarming.getTime().substring(3,5))));
			}
			obj.put("time", timeObj);
			// The one-off date is sent only when no weekdays are set, so a weekly rule gets empty
			// year, month and day; a null wdays throws NullPointerException.
			if (disarming.getDate() != null && !disarming.getDate().equals("") && disarming.getWdays().equals("")) {
				dataObj.put("year", String.valueOf(Integer.parseInt(disarming.getDate().substring(0,4))));
				dataObj.put("month",String.valueOf(Integer.parseInt(disarming.getDate().substring(5,7))));
				dataObj.put("day", String.valueOf(Integer.parseInt(disarming.getDate().substring(8,10))));
			} else {
				dataObj.put("year", "");
				dataObj.put("month", "");
				dataObj.put("day", "");
			}
			obj.put("date", dataObj);
			obj.put("wdays", disarming.getWdays());
			obj.put("exception", disarming.getException());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	public ResultModel GetFirmware(String host_mode)
			throws JSONException {
		arrs = new JSONObject();
		arrs.put("host_mode", host_mode);
		senObject.put("method", GETFIRMWAREAVAILABLEVERSION);
		senObject.put("params", arrs);
		DoJSONObj();
		// Returns the shared res; an info array, if any, stays in jsonArray and is not copied into
		// it.
		return res;
	}

	@Override
	public String GetFirmwareInfo(String version) throws JSONException {
		arrs = new JSONObject();
		arrs.put("version", version);
		senObject.put("method", GETFIRMWAREVERSIONINFO);
		senObject.put("params", arrs);
		// Skips DoJSONObj and returns the raw reply text, or "" on failure, leaving res and
		// jsonArray unchanged.
		jsonstr = WebServiceCall(senObject);
		return jsonstr;
	}
	
}
