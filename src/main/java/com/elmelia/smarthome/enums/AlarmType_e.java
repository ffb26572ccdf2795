/*
 * Turns alarm data into user-facing resources: AlarmType maps a numeric type code to a localized
 * title string, and SoundType maps a pushed sound name to a raw ringtone id.
 */
package com.elmelia.smarthome.enums;

import android.content.Context;

import com.elmelia.smarthome.R;

/**
 * 报警类型：类型码转报警标题（与 AlarmAdapter 的图标/文字对应一致），推送的声音名转铃声资源。
 */
public enum AlarmType_e {
	/**
	 * The enum has no constants, so it serves only as a holder for its static methods.
	 */
	;

	/**
	 * Matches the exact code and falls back to alarm_type16 for any code not listed. For example,
	 * 0x2A picks alarm_type3, while 0x2E picks alarm_type16.
	 */
	public static String AlarmType(Context context, int type) {
		int res;
		switch (type) {
		case 0x0D:
			res = R.string.alarm_type0;
			break;
		case 0x15:
			res = R.string.alarm_type1;
			break;
		case 0x28:
			res = R.string.alarm_type2;
			break;
		case 0x2A:
			res = R.string.alarm_type3;
			break;
		case 0x2B:
			res = R.string.alarm_type4;
			break;
		case 0x2C:
			res = R.string.alarm_type5;
			break;
		case 0x2D:
			res = R.string.alarm_type6;
			break;
		case 0x010F:
			res = R.string.alarm_type7;
			break;
		case 0x0115:
			res = R.string.alarm_type8;
			break;
		case 0x021D:
			res = R.string.alarm_type9;
			break;
		case 0x8001:
			res = R.string.alarm_type10;
			break;
		case 0xF1F1:
			res = R.string.alarm_type11;
			break;
		case 0xFFFF:
			res = R.string.alarm_type12;
			break;
		case 0x9001:
			res = R.string.alarm_type13;
			break;
		case 0x9002:
			res = R.string.alarm_type14;
			break;
		case 0x9003:
			res = R.string.alarm_type15;
			break;
		default:
			res = R.string.alarm_type16;
			break;
		}
		return context.getString(res);
	}

	/**
	 * 声音名（如 "alarm.caf"）去掉扩展名后对应 res/raw 下的同名铃声，没有时用默认报警音。
	 */
	public static int SoundType(String sound) {
		if (sound != null) {
			// Trims and lowercases the name first, because raw resource names are lowercase; for
			// example, " Alarm.CAF " becomes "alarm.caf".
			String name = sound.trim().toLowerCase();
			// Cuts at the first dot only when the dot is not the first character, so "alarm.caf"
			// becomes "alarm" while ".caf" stays ".caf".
			if (name.indexOf('.') > 0)
				name = name.substring(0, name.indexOf('.'));
			try {
				// Looks up the static field of that name on R.raw by reflection; getInt(null)
				// works because the field is static. A missing name throws and ends up at the
				// fallback.
				return R.raw.class.getField(name).getInt(null);
			} catch (Exception e) {
				// 没有这个铃声
			}
		}
		// Used when sound is null or no raw resource has that name.
		return R.raw.alarm;
	}
}
