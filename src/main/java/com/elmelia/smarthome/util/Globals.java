/*
 * Holds the app's shared state as public static, non-final fields, so any class can read or
 * replace any value for as long as the process lives. It stores login data and the cookie, and
 * keeps JSON text received for regions, devices, cameras, ZigBee devices, scenes, timings, alarm
 * linkages, actions and guides next to object lists parsed from it. It also holds the current data
 * channel, home controller, ZigBee composer and host-management objects with their listeners. The
 * rest are fixed lookup tables of string resource ids and key names. The object lists start null
 * rather than empty, so callers must check before iterating.
 */
package com.elmelia.smarthome.util;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.bean.Region;
import com.elmelia.smarthome.bean.Scene;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.bean.Zigbee;
import com.torvato.foundation.shdt.IDataChannelListener;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.IZigbeeComposerListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHHostManagement;
import com.torvato.smarthomesdk.SHZigbeeComposer;

import java.util.ArrayList;
import java.util.LinkedList;

public class Globals {
	
	/**用户名*/
	public static String USERNAME = "";
	/**密码*/
	public static String PASSWORD = "";
	/**COOKIE*/
	public static String COOKIE = "";
	/**当前手机的设备identify码*/
	public static String DEVICEIDENTIFY = "";
	/**家类型*/
	public static String REGIONICON = "";
	/**家名称*/
	public static String REGIONNAME = "";
	
	/**摄像头是否打开语音的数据*/
	public static byte[] audiodata;
	/**摄像头是否打开语音的数据 链表*/
	public static LinkedList<byte[]> audiolink;
	
	/**本地端口号*/
	public static  int[] LOCALPORT = new int[1];
	/**本地设备端口号*/
	public static  int[] LOCALZIGBEEPORT = new int[1];
	/**本地主机端口号*/
	public static  int[] LOCALHOSTPORT = new int[1];
	/**服务器版本号*/
	public static int VERSION = 0;
	/**存放区域JSON string*/
	public static String[] REGIONLIST = new String[1];
	/**存放单个区域下所有设备数据包 string*/
	public static String[] OBJECTLIST = new String[1];
	/**摄像头设备列表*/
	public static String[] CAMERALIST = new String[1];
	/**zigbee设备列表*/
	public static String[] ZIGBEELIST = new String[1];
	/**场景列表*/
	public static String[] SCENESLIST = new String[1];
	/**计时列表*/
	public static String[] TIMINGSLIST = new String[1];
	/**场景对象列表*/
	public static ArrayList<Scene> SCENEOBJECTLIST = null;
	/**区域对象列表*/
	public static ArrayList<Region> OR_REGIONLIST = null;
	/**区域名称*/
	public static ArrayList<String> REGIONNAMELIST = null;
	/**zigbee设备*/
	public static ArrayList<Zigbee> ZIGBEEOBJECTLIST = null;
	/**设备列表*/
	public static ArrayList<Device> DEVICELIST = null;
	/** 所有配置设备列表*/
	public static ArrayList<ConfigObj> OBJECTARRAYLIST = null;
	/**摄像头对象列表*/
	public static ArrayList<Camera> CAMERAOBJECTLIST = null;
	/**局域网服务器列表*/
	public static ArrayList<Device> LANDEVICELIST = null;
	/**计时对象列表*/
	public static ArrayList<Timing> TIMINGOBJECTLIST = null;

	/**摄像头当前设备连接情况*/
	public static Device CURRENTDEVICE = null;


	/**音视频连接超时（秒）*/
	public static int TIMEOUTFORCAMERA = 12;

	/**if current host is connected to app，there is a dataChannel exists*/
	public static SHDataChannel mCurrentDataChannel = null;
	/**
	 * Listener for mCurrentDataChannel; it has no initializer, so it is null until some class
	 * assigns it, as are the other listener fields.
	 */
	public static IDataChannelListener DATACHANNELLISTENER ;
	/**if current selected device is connected , there is a HomeController exists and it will route command
	 * to the correspond device*/
	public static SHHomeController mCurrentHomeController = null;
	public static IHomeControllerListener HOMECONTROLLERLISTENER ;
	
	/**
	 * Null until assigned; it is paired by name with ZIGBEECOMPOSERLISTENER on the next line.
	 */
	public static SHZigbeeComposer mSHZigbeeComposer = null;
	public static IZigbeeComposerListener ZIGBEECOMPOSERLISTENER ;
	
	/**
	 * Null until assigned; unlike the channel, controller and composer above, it has no listener
	 * field of its own here.
	 */
	public static SHHostManagement mSHHostManagement = null;
	
	/**Alarmlinkage list in string json form */
	public static String[] ALARMLINKAGELIST = new String[1];
	/**
	 * Like ALARMLINKAGELIST, a one-element array whose text lives in element 0, which starts null,
	 * not empty, until something stores a string there.
	 */
	public static String[] ACTIONLIST = new String[1];
	public static String[] GUIDELIST = new String[1];
	
	/**Alarmlinkage list in object form */
	public static ArrayList<AlarmLinkage> ALARMLINKAGEOBJECTLIST = null;
	public static ArrayList<Action> ACTIONOBJECTLIST = null;
	/**
	 * Typed as a list of Timing, the same element type as TIMINGOBJECTLIST, and null until
	 * assigned.
	 */
	public static ArrayList<Timing> GUIDEOBJECTLIST = null;
	
	
	
	/**
	 * Starts as the literal text shown, so any comparison against it is a plain string comparison
	 * with that exact text.
	 */
	public static String screen_state = "Intent.ACTION_SCREEN_ON";

	
	public static String versionName = "";
	
	public static int DEFAULT_ZZKZITEM = 0;
	
	/**
	 * Starts as "nonet" until other code stores a different connection type string.
	 */
	public static String CONNTECTTYPE = "nonet";
	
	public static int host_password_update = 12345;
	/**
	 * Starts false, as do the other boolean flags below, and changes only when some class assigns
	 * it.
	 */
	public static  boolean CONNECTSTATE = false;
	
	public static boolean ISYANSHISTATE = false;
	

	/**是否阅读了注销说明提示*/
	public static boolean ISREADLOGOUT = false;
	/**极光推送ID*/
	public static String JPUSHID = null;
	
	public static boolean ISLANHOSTSTATE = false;
	public static boolean RegisterUser = false;
	public static boolean ForgetPW = false;
	
	/**布防时布防提醒人数*/
	public static int ALARMNUMNOTREAD = 0;
	
	public static int GUIDESTATE = 0;
	
	public static Device deviceInfo = null;//用于和子设备协调标识符
	
	/**
	 * Thirty-six ZigBee device type names, kept in a fixed order that ZigBee_Name mirrors by
	 * position.
	 */
	public static String[]  ZigBee_Type = { "OnOffSwitch", "LevelControlSwitch", "OnOffOutput", 
		"LevelControlableOutput", "SceneSelector", "ConfigurationTool", 
		"RemoteControl", "CombinedInterface", "RangeExtender", 
		"MainsPowerOutlet", "DoorLock", "DoorLockController", "simpleSensor", 
		"OnOffLight", "DimmableLight", "ColorDimmableLight", "OnOffLightSwitch", 
		"DimmerSwitch", "ColorDimmerSwitch", "LightSensor", "OccupancySensor", 
		"Shade", "ShadeController", "WindowCoveringDevice", "WindowCoveringController", 
		"HeatingCoolingUnit", "Thermostat", "TemperatureSensor", "Pump", "PumpController", 
		 "PressureSensor", "FlowSensor", "IASControlAndIndicatingEquipment", 
		"IASAncillaryControlEquipment", "IASZone", "IASWarningDevice" };
	
	/**
	 * Has the same 36 entries as ZigBee_Type, so index i here pairs with ZigBee_Type[i]: the first
	 * 13 types, indexes 0 to 12, all share str01, and index 13, "OnOffLight", pairs with str02.
	 */
	public static int[] ZigBee_Name = { R.string.str01, 
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str01,
			R.string.str02,
			R.string.str03,
			R.string.str04,
			R.string.str05,
			R.string.str06,
			R.string.str07,
			R.string.str08,
			R.string.str09,
			R.string.str10,
			R.string.str11,
			R.string.str12,
			R.string.str12,
			R.string.str13,
			R.string.str13,
			R.string.str13,
			R.string.str13,
			R.string.str13,
			R.string.str13,
			R.string.str13,
			R.string.str12,
			R.string.str12,
			R.string.str14,
			R.string.str15};
	
	/**
	 * Nineteen icon file names, each ending in ".png"; the length differs from ZigBee_Type's 36,
	 * so the two arrays are not index-aligned.
	 */
	public static String[] icoName = {"droplight_icon.png", "tablelight_icon.png", "onofflight_icon.png", "ribbonlight_icon.png",
			"tv_icon.png", "buzzer_icon.png", "remotecontrol_icon.png", "fan_icon.png", "outlet_icon.png", 
			"iasmovement_sensor_icon.png", "iasdido_icon.png", "iasemergency_icon.png", "iascontact_sensor_icon.png", 
			"iasmotion_sensor_icon.png", "iasfire_sensor_icon.png", "iaswater_sensor_icon.png", "iasgas_sensor_icon.png", "plug_icon.png", "shade_icon.png"};
	
	//选择布防的安全级别
	public static int[] antiVal = {R.string.select_anti1,R.string.select_anti2,R.string.select_anti3};
	/**
	 * Pairs by index with antiVal: antiKey[1], "OUT_DOOR_ZONE", goes with select_anti2; both
	 * arrays hold three entries.
	 */
	public static String[] antiKey = {"ALL_THE_TIME_ZONE","OUT_DOOR_ZONE","IN_DOOR_ZONE"};
	
	//状态
	public static int[] state = {
		R.string.ZNJJ_HOME_CEFANG_CHA,	//撤防
		R.string.ZNJJ_HOME_BUFANG_CHA,	//布防
		R.string.ZNJJ_HOME_BIANJIE_CHA,	//边界防区
		R.string.ZNJJ_HOME_OTHER_CHA//布防提醒
	};
	
		/**
		 * The first three entries of state, in the same order, without the fourth.
		 */
		public static int[] guard_state = {
			R.string.ZNJJ_HOME_CEFANG_CHA,	//撤防
			R.string.ZNJJ_HOME_BUFANG_CHA,	//布防
			R.string.ZNJJ_HOME_BIANJIE_CHA	//边界防区
		};
	
	//定时
	public static int[] day = {
		R.string.day1,
		R.string.day2,
		R.string.day3,
		R.string.day4,
		R.string.day5,
		R.string.day6,
		R.string.day7
    };
	
	/**
	 * Nine resource ids in a fixed order; code that picks an entry by position depends on this
	 * order.
	 */
	public static int[] system = {
			R.string.host_link,
			R.string.shebei_manage,
			R.string.host_validate,
			R.string.area_manager,
			R.string.alarmlinkage,
			R.string.timer_guard,
			R.string.history_record,
			R.string.change_password,
			R.string.about
	};


}
