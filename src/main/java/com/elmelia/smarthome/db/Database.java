/*
 * Declares how alarm records and per-user recording history are stored and queried. Alarms are
 * inserted, updated by alarm id, counted or paged under optional type, region and time filters,
 * and searched for the newest timestamp. History entries are added, listed by user name, and
 * deleted either selectively or all at once.
 */
package com.elmelia.smarthome.db;

import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.Recorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface Database{
    public void addAlarmInfo(Alarm alarm);
    public boolean updateAlarmInfo(String alarmid, String imgh264, String info);
    public boolean updateAlarmResource(String alarmid, String info, String updatetime);
    public boolean updateAlarmClick(String alarmid, int flag);
    public boolean hasAlarmInfo(String alarmid);
    public Alarm getLatestAlarm();
    public int getUnreadAlarmNums();
    public int getAlarmNums(Integer type, String region, String beginTime, String endTime);
    /**
     * DatabaseImpl binds offset and count as the two LIMIT arguments, in that order, after the
     * filter arguments.
     */
    public ArrayList<Alarm> getAlarmList(String offset, String count, String deviceId, Integer alarmType, String region, String beginTime, String endTime);
    public void deleteAlarms();
    public Date getLastestAlarm();
    public Date getLastestAlarm(Integer alarmType, String region, String endTime);
    public Date getHostLastestAlarm(String hostid, Integer alarmType, String region, String endTime);
    /**
     * DatabaseImpl returns the table row ID, or 0 when no row carries the alarm id.
     */
    public int getAlarmID(String alarmid);
    public void addRecorder(Recorder recorder);
    public ArrayList<Recorder> getRecorderList(String username);
    public void deleteRecoderList(List<Recorder> recorders);
    public void deleteRecoders();
}
