/*
 * Implements the Database contract on the SQLite file that DatabaseHelper manages. Each method
 * gets a writable database, runs one statement or query, copies cursor columns into Alarm or
 * Recorder beans, closes the cursor and the database, and returns. Most methods catch every
 * exception, log it and fall back to a default result such as 0, false, null, an unfilled bean or
 * the current time, so callers often cannot tell a failure from an empty table. Alarm filters are
 * built as WHERE text with ? placeholders, and their arguments are collected in the same order.
 */
package com.elmelia.smarthome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.Recorder;
import com.elmelia.smarthome.util.UiCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseImpl implements Database{
    /**
     * Shared by every method; each call opens its own handle from it and closes that handle before
     * returning.
     */
    private DatabaseHelper dbmanger;
    private Context context;

    public DatabaseImpl() {
    	// The helper's Context is whatever activity UiCommon reports as current at construction
    	// time.
    	context = UiCommon.INSTANCE.getCurrActivity();
        dbmanger = new DatabaseHelper(context);
    }

    public void addAlarmInfo(Alarm alarm) {
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
            // Only the seven fields known when an alarm arrives are written; the host id goes into
            // DeviceId, and IsClick records whether it has been read.
            db.execSQL("INSERT INTO Alarm(AlarmId"
            		+ ",Type"
            		+ ",Location"
            		+ ",Message"
            		+ ",TimeStamp"
            		+ ",IsClick"
            		+ ",DeviceId"
            		+ ")values(?,?,?,?,?,?,?)",
            		       new Object[] { alarm.getAlarmid(), alarm.getType(), alarm.getLocation(), alarm.getMessage(), alarm.getTimestamp(),  alarm.getIsClick(), alarm.getHostid()});
            
            db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
    }

    public Alarm getLatestAlarm() {
    	// Returned unchanged when the table is empty or the query fails, so callers get a bean
    	// with unset fields rather than null.
    	Alarm alarm = new Alarm();
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "AlarmId,"
					+ "Type,"
					+ "Location,"
					+ "Message,"
					+ "TimeStamp,"
					+ "Imgh264,"
					+ "Info,"
					+ "UpdateTime,"
					+ "IsClick,"
					+ "DeviceId"
					+ " FROM Alarm ORDER BY "
					+ "TimeStamp DESC LIMIT 1",null);
			// With LIMIT 1 this loop runs at most once, filling the bean from the newest row.
			while(c.moveToNext()) 
			{ 
				alarm.setAlarmid(c.getString(0));
				// Type is read as text and parsed, so a null Type makes Integer.valueOf throw; the
				// catch then returns a partly filled bean.
				alarm.setType(Integer.valueOf(c.getString(1)));
				alarm.setLocation(c.getString(2));
				alarm.setMessage(c.getString(3));
				alarm.setTimestamp(c.getString(4));
				alarm.setImgh264(c.getString(5));
				alarm.setInfo(c.getString(6));
				alarm.setUpdatetime(c.getString(7));
				alarm.setIsClick(c.getInt(8));
				alarm.setHostid(c.getString(9));
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
			return alarm;
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return alarm;
	}

    public int getUnreadAlarmNums() {
    	int num = 0;
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			// Unread alarms are rows with IsClick 0; only the cursor's row count is used, so the
			// ORDER BY does not change the result.
			Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "ID"
					+ " FROM Alarm"
					+ " WHERE IsClick = ?"
					+ " ORDER BY TimeStamp" ,new String[]{"0"});
			num = c.getCount();
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", "getUnreadAlarmNums():" + e.getMessage());
			e.printStackTrace();
		}
		return num;
	}

	public int getAlarmNums(Integer type, String region, String beginTime, String endTime) {
		int num = 0;
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			List<String> args = new ArrayList<String>();
			StringBuffer sql = new StringBuffer();
			// Each filter appends a clause ending in " AND " and adds its argument, which keeps
			// placeholders and arguments in the same order.
			sql.append("WHERE ");
			// A type of 0 means no type filter; an empty region or time string likewise skips its
			// clause.
			if(type != 0){
				sql.append("Type = ? AND ");
				args.add(""+type);
			}
			if(!"".equals(region)){
				sql.append("Location  = ? AND ");
				args.add(String.valueOf(region));
			}
			// With a beginTime both bounds go into BETWEEN; with only an endTime, every alarm up
			// to it is counted.
			if(!"".equals(beginTime)){
				sql.append("TimeStamp BETWEEN ? AND ?");
				args.add(String.valueOf(beginTime));
				args.add(String.valueOf(endTime));
			}else if(!"".equals(endTime)){
				sql.append("TimeStamp <= ?");
				args.add(String.valueOf(endTime));
			}
			
			// With no filter the bare WHERE is dropped; otherwise a trailing " AND " is cut.
			// Example: only region "Hall" gives "WHERE Location  = ? AND ", and removing the last
			// 5 characters leaves "WHERE Location  = ?".
			if(sql.toString().trim().equals("WHERE"))
				sql = new StringBuffer("");
			if(sql.toString().length() > 5 
					&& sql.toString().substring(sql.toString().length()-5).equals(" AND "))
				sql = new StringBuffer(sql.toString().substring(0,sql.toString().length()-5));
			
			
			Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "ID"
					+ " FROM Alarm"
					+ " " + sql.toString()
					+ " ORDER BY TimeStamp",args.toArray(new String[args.size()]));
			// The result is the number of matching rows; DISTINCT on the unique ID merges nothing.
			num = c.getCount();
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return num;
	}

    /**
     * Builds its filters like getAlarmNums, but the time handling differs: beginTime alone selects
     * alarms strictly before it, while any non-empty endTime selects BETWEEN beginTime and
     * endTime.
     */
    public ArrayList<Alarm> getAlarmList(String offset, String maxResult, String device_id, Integer type, String region, String beginTime, String endTime) {
    	ArrayList<Alarm> list = new ArrayList<Alarm>();
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			List<String> args = new ArrayList<String>();
			StringBuffer sql = new StringBuffer();
			sql.append("WHERE ");
			if(type != 0){
				sql.append("Type = ? AND ");
				args.add(""+type);
			}
			if(!"".equals(region)){
				sql.append("Location  = ? AND ");
				args.add(String.valueOf(region));
			}
			if(!"".equals(beginTime) && "".equals(endTime)){
				sql.append("TimeStamp < ?");
				args.add(String.valueOf(beginTime));
			}else if(!"".equals(endTime) && !"".equals(endTime)){
				sql.append("TimeStamp BETWEEN ? AND ?");
				args.add(String.valueOf(beginTime));
				args.add(String.valueOf(endTime));
			}
			
			if(sql.toString().trim().equals("WHERE"))
				sql = new StringBuffer("");
			if(sql.toString().length() > 5 
					&& sql.toString().substring(sql.toString().length()-5).equals(" AND "))
				sql = new StringBuffer(sql.toString().substring(0,sql.toString().length()-5));
			
			
			// LIMIT ?,? takes the offset first and then the row count, and these come last in the
			// SQL, so appendLimitArgs adds them after the filter arguments. Example: offset "20"
			// and count "10" return rows 21 to 30 of the newest-first list.
			Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "AlarmId,"
					+ "Type,"
					+ "Location,"
					+ "Message,"
					+ "TimeStamp,"
					+ "Imgh264,"
					+ "Info,"
					+ "UpdateTime,"
					+ "IsClick,"
					+ "DeviceId"
					+ " FROM Alarm"
					+ " " + sql.toString()
					+ " ORDER BY "
					+ "TimeStamp DESC"
					+ " LIMIT ? , ?" ,appendLimitArgs(args, offset, maxResult));
			while(c.moveToNext()) 
			{ 
				Alarm obj = new Alarm();
				obj.setAlarmid(c.getString(0));
				// As in getLatestAlarm, a null Type throws here and sends the method to its catch.
				obj.setType(Integer.valueOf(c.getString(1)));
				obj.setLocation(c.getString(2));
				obj.setMessage(c.getString(3));
				obj.setTimestamp(c.getString(4));
				obj.setImgh264(c.getString(5));
				obj.setInfo(c.getString(6));
				obj.setUpdatetime(c.getString(7));
				obj.setIsClick(c.getInt(8));
				obj.setHostid(c.getString(9));
				list.add(obj);
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
			return list;
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			// On any failure the caller gets null, not a partial or empty list.
			list = null;
		}
		return list;
	}

    /**
     * Appends offset and maxResult to the caller's list itself, then returns every argument as an
     * array in placeholder order.
     */
    private static String[] appendLimitArgs(List<String> args, String offset, String maxResult) {
        args.add(String.valueOf(offset));
        args.add(String.valueOf(maxResult));
        return args.toArray(new String[args.size()]);
    }

    public void deleteAlarms() {
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
            // A null where clause deletes every alarm row; because ID is AUTOINCREMENT, later
            // inserts do not reuse old ID values.
            db.delete("Alarm", null, null);
            db.close();
        } catch (Exception e) {
            Log.e("DataBase Exception", e.getMessage());
            e.printStackTrace();
        }
    }
    
	public Date getLastestAlarm() {
		String date2Str = "";
		// The current time survives only if something throws before date is reassigned below.
		Date date = new Date(System.currentTimeMillis());
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "ID,"
					+ "TimeStamp"
					+ " FROM Alarm ORDER BY "
					+ "TimeStamp DESC"
					+ " LIMIT 1",null);
			// Only the newest row is read; if there is none, date2Str stays at its initial value
			// and is still passed to str2Date.
			if (c.moveToFirst()) {
				date2Str = c.getString(1);
			}
			date = UiCommon.INSTANCE.str2Date(date2Str);
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Narrows the newest-alarm lookup by optional type and region. The time window runs from a
	 * fixed start timestamp to the end of endTime's day, or to the end of today when endTime is
	 * empty.
	 */
	public Date getLastestAlarm(Integer type, String region, String endTime) {
		String date2Str = "";
		Date date = new Date(System.currentTimeMillis());
		List<String> strArr = new ArrayList<String>();
		
		StringBuffer sql = new StringBuffer();
		// The time clause is always appended last, so unlike getAlarmNums no trailing " AND " ever
		// needs trimming.
		sql.append(" WHERE ");
		if(type != 0){
			sql.append(" Type = ? AND ");
			strArr.add(""+type);
		}
		if(!"".equals(region)){
			sql.append(" Location  = ? AND ");
			strArr.add(region);
		}
		sql.append("TimeStamp BETWEEN ? AND ?");
		
		strArr.add(UiCommon.INSTANCE.formatGet("2013-01-01 00:00:00"));
		String end = "";
		if("".equals(endTime)){
			end = UiCommon.INSTANCE.Date2Str(new Date(System.currentTimeMillis())); 
		}else{
			end = endTime;
		}
		// Appending " 23:59:59" makes the upper bound cover the whole day, so end must be a bare
		// day string: a day D becomes "D 23:59:59" before formatGet.
		strArr.add(UiCommon.INSTANCE.formatGet(end+" 23:59:59"));
		String[] strA = new String[strArr.size()];
		strArr.toArray(strA);
		
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			String sqlString = "SELECT DISTINCT "
				+ "ID,"
				+ "TimeStamp"
				+ " FROM Alarm "
				+ sql.toString()
				+ " ORDER BY "
				+ "TimeStamp DESC"
				+ " LIMIT 1";
			Cursor c = db.rawQuery(sqlString,strA);
			if (c.moveToFirst()) {
				date2Str = c.getString(1);
			}
			date = UiCommon.INSTANCE.str2Date(date2Str);
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Uses the same window and optional filters as getLastestAlarm(type, region, endTime), but
	 * always restricts DeviceId to the given device and has no LIMIT; only the first, newest row
	 * is read.
	 */
	public Date getHostLastestAlarm(String deviceId,Integer type, String region, String endTime) {
		String date2Str = "";
		Date date = new Date(System.currentTimeMillis());
		List<String> strArr = new ArrayList<String>();
		
		StringBuffer sql = new StringBuffer();
		sql.append(" WHERE ");
		// The device clause comes first, so deviceId is the first bound argument.
		sql.append(" DeviceId = ? AND ");
		strArr.add(deviceId);
		if(type != 0){
			sql.append(" Type = ? AND ");
			strArr.add(""+type);
		}
		if(!"".equals(region)){
			sql.append(" Location  = ? AND ");
			strArr.add(region);
		}
		sql.append("TimeStamp BETWEEN ? AND ?");
		
		strArr.add(UiCommon.INSTANCE.formatGet("2013-01-01 00:00:00"));
		String end = "";
		if("".equals(endTime)){
			end = UiCommon.INSTANCE.Date2Str(new Date(System.currentTimeMillis())); 
		}else{
			end = endTime;
		}
		strArr.add(UiCommon.INSTANCE.formatGet(end+" 23:59:59"));
		String[] strA = new String[strArr.size()];
		strArr.toArray(strA);
		
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			String sqlString = "SELECT DISTINCT "
				+ "ID,"
				+ "TimeStamp"
				+ " FROM Alarm "
				+ sql.toString()
				+ " ORDER BY "
				+ "TimeStamp DESC";
			Cursor c = db.rawQuery(sqlString,strA);
			// Unlike the other date lookups, no matching row yields null rather than the current
			// time.
			if (!c.moveToFirst()) {
				date = null;
			}else{
				c.moveToFirst();
				date2Str = c.getString(1);
				date = UiCommon.INSTANCE.str2Date(date2Str);
			}
			
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return date;
	}
	/**
	 * Returns the ID of the earliest-timestamped row with this alarm id, or 0 when none matches or
	 * the query fails; AUTOINCREMENT IDs assigned by inserts start at 1, so 0 does not clash with
	 * them.
	 */
	public int getAlarmID(String alarmid){
		int id = 0;
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "ID"
					+ " FROM Alarm "
					+ " WHERE AlarmId = ?"
					+ " ORDER BY "
					+ "TimeStamp" ,new String[]{alarmid});
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Updates every row carrying this alarm id. The returned true only means no exception
	 * occurred, not that a row matched, because update's affected-row count is ignored.
	 */
	public boolean updateAlarmInfo(String alarmid, String imgh264, String info) {
		boolean updated = false;
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
        	ContentValues v = new ContentValues();
			v.put("Imgh264", imgh264);
			v.put("Info", info);
 
            db.update("Alarm", v, "AlarmId=?", new String[]{alarmid});
			db.close();
			updated = true;
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return updated;
	}

	/**
	 * Sets Info and UpdateTime and leaves Imgh264 untouched; the return value has the same meaning
	 * as in updateAlarmInfo.
	 */
	public boolean updateAlarmResource(String alarmid, String info,
			String updatetime) {
		boolean updated = false;
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
        	ContentValues v = new ContentValues();
			v.put("Info", info);
			v.put("UpdateTime", updatetime);
 
            db.update("Alarm", v, "AlarmId=?", new String[]{alarmid});
			db.close();
			updated = true;
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return updated;
	}

	public boolean hasAlarmInfo(String alarmid) {
		// Starts true, so a failed query reports the alarm as already stored.
		boolean isValue = true;
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
            Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "ID"
					+ " FROM Alarm "
					+ " WHERE AlarmId = ?"
					+ " ORDER BY "
					+ "TimeStamp" ,new String[]{alarmid});
            // The alarm counts as present when at least one row carries the id.
            if (c.moveToFirst()) {
            	isValue = true;
            }else{
            	isValue = false;
            }
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return isValue;
	}

	/**
	 * flag is stored as IsClick; getUnreadAlarmNums counts the rows whose IsClick is 0.
	 */
	public boolean updateAlarmClick(String alarmid, int flag) {
		boolean updated = false;
        try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
        	ContentValues v = new ContentValues();
			v.put("IsClick", flag);
 
            db.update("Alarm", v, "AlarmId=?", new String[]{alarmid});
			db.close();
			updated = true;
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
		return updated;
	}

	@Override
	public void addRecorder(Recorder recorder) {
		try {
            SQLiteDatabase db = dbmanger.getWritableDatabase(); // 获得可写的数据库
 
            db.execSQL(
            		"INSERT INTO History"
            			+ "(UserName"
            			+ ",Date"
            			+ ",Icon"
            			+ ",Video"
            			+ ",Type"
            			+ ",Name"
            			+ ",Timelong"
            			+")values(?,?,?,?,?,?,?)",
                new Object[] { recorder.getUsername(),
                		recorder.getDate(),
                		recorder.getIcon(),
                		recorder.getVideo(),
                		recorder.getType(),
                		recorder.getName(),
                		recorder.getTimelong()});
              
            db.close();
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<Recorder> getRecorderList(String username) {
		ArrayList<Recorder> list = new ArrayList<Recorder>();
		try {
			SQLiteDatabase db = dbmanger.getWritableDatabase();
			// ID is selected last so each bean can later be deleted by row; rows come newest Date
			// first.
			Cursor c = db.rawQuery("SELECT DISTINCT "
					+ "UserName,"
					+ "Date,"
					+ "Icon,"
					+ "Video,"
					+ "Type,"
					+ "Name,"
					+ "Timelong,"
					+ "ID"
					+ " FROM History"
					+ " WHERE UserName = ?"
					+ " ORDER BY Date DESC "
					,new String[]{username});
			while(c.moveToNext()) 
			{ 
				Recorder obj = new Recorder();
				obj.setUsername(c.getString(0));
				obj.setDate(c.getString(1));
				obj.setIcon(c.getString(2));
				obj.setVideo(c.getString(3));
				obj.setType(c.getInt(4));
				obj.setName(c.getString(5));
				obj.setTimelong(c.getInt(6));
				obj.setId(c.getInt(7));
				list.add(obj);
			}
			if (c != null && !c.isClosed()) {
				c.close();
			}
			db.close();
			return list;
		} catch (Exception e) {
			Log.e("DataBase Exception", e.getMessage());
			e.printStackTrace();
			// Failure returns null, while a user with no rows gets an empty list.
			return null;
		}
	}

	@Override
	public void deleteRecoderList(List<Recorder> recorders) {
		SQLiteDatabase db = dbmanger.getWritableDatabase();
		for(Recorder recorder:recorders){
			db.delete("History", "ID=?", new String[]{String.valueOf(recorder.getId())}); 
	            // Only a type 2 entry has its Video value treated as a file path and removed.
	            if(recorder.getType() == 2){
	            	File file = new File(recorder.getVideo());
	            	if(file.exists())
	            		file.delete();
	            }
	            // A non-empty icon path is deleted if the file exists, whatever the type.
	            if(recorder.getIcon() != null && recorder.getIcon().length() != 0){
	            	File file = new File(recorder.getIcon());
	            	if(file.exists())
	            		file.delete();
	            }
		}
		db.close();
	}

	@Override
	public void deleteRecoders() {
		try {
            SQLiteDatabase db = dbmanger.getWritableDatabase();
            db.delete("History", null, null);
            db.close();
            Log.i("Test:", "History Table Delete");
        } catch (Exception e) {
            Log.e("DataBase Exception", e.getMessage());
            e.printStackTrace();
        }
		
	}
}
