/*
 * Background thread that fetches one alarm's resource info from the web service. On a success
 * reply it stores the info and the current time on the alarm and in the database. In every case it
 * then posts message 2 to the handler with the list position and the alarm. The static isRun flag
 * is read once at the start of run, so clearing it skips the network call but not the message.
 */
package com.elmelia.smarthome.util;

import android.os.Handler;
import android.os.Message;

import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.ResultModel;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 获取一条报警的图片/录像资源信息，保存到报警和数据库后发 what=2（obj 为该报警，arg1 为位置），
 * 获取失败也发，界面靠它启动下一个线程。
 */
public class DownLoadThread extends Thread {

	/** 为 false 时（界面已关闭）不再访问网络 */
	public static boolean isRun = true;

	/**
	 * The alarm object is changed in place, so the receiver of the message sees the new info and
	 * update time on the same object.
	 */
	private Alarm alarm;

	private Handler handler;

	private int position;

	/**
	 * Only read and written through isStarted and setStarted; run itself does not change it.
	 */
	private boolean started = false;

	public DownLoadThread(Alarm alarm, Handler handler, int position) {
		this.alarm = alarm;
		this.handler = handler;
		this.position = position;
	}

	@Override
	public void run() {
		if (isRun) {
			try {
				WebServiceAPI server = new WebServiceApiImpl();
				ResultModel res = server.PCM_GetAlarmInfo2(alarm.getAlarmid(), alarm.getHostid());
				// 成功时 info 为资源的 JSON 数组
				if ("0".equals(res.getResultCode()) && res.getInfo() != null
						&& res.getInfo().startsWith("[")) {
					// The time uses the same yyyy-MM-dd HH:mm:ss format that
					// FormatTime.timeInterval parses to decide whether the resource info is older
					// than ten minutes.
					String updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
							.format(new Date());
					alarm.setInfo(res.getInfo());
					alarm.setUpdatetime(updatetime);
					Database db = new DatabaseImpl();
					// The database row is updated with the same info and time just set on the
					// alarm, so memory and storage match.
					db.updateAlarmResource(alarm.getAlarmid(), res.getInfo(), updatetime);
				}
			} catch (Exception e) {
				// Any failure, including a network error, is only logged, so the code still
				// reaches the message below.
				e.printStackTrace();
			}
		}
		// Sent after success, failure or a skipped fetch alike; arg1 carries the position and arg2
		// is always 0.
		Message msg = handler.obtainMessage(2, position, 0, alarm);
		handler.sendMessage(msg);
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}
}
