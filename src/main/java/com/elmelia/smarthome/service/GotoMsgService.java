/*
 * Runs briefly when a notification is tapped: it starts either the welcome screen or the main tab
 * screen, copies over every extra of the incoming intent, then stops itself. Nothing binds to it.
 */
package com.elmelia.smarthome.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elmelia.smarthome.activities.WelcomeActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.util.Globals;

/**
 * 点击推送通知时启动 (PendingIntent 带 "obj" = CustomContent)：打开主界面并把 "obj" 交给它，
 * MenuTabActivity 在 onCreate 中读取并加入推送队列。尚未登录 (进程已被杀) 时先打开启动页登录。
 */
public class GotoMsgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent main;
		// An empty global username is taken to mean no login exists in this process, so the launch
		// goes through the welcome screen.
		if (Globals.USERNAME.length() == 0) {
			main = new Intent(this, WelcomeActivity.class);
		} else {
			main = new Intent(this, MenuTabActivity.class);
			// Clears any activities above an existing main screen so that screen is brought
			// forward.
			main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		// The intent can be null when the system restarts the service, so extras are copied only
		// when present.
		if (intent != null && intent.getExtras() != null) {
			main.putExtras(intent.getExtras());
		}
		// Starting an activity from a service context requires a new task.
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(main);
		// Stops only if no newer start request has arrived since this one.
		stopSelf(startId);
		// The service is not restarted after being killed, because each start already does its
		// whole job.
		return START_NOT_STICKY;
	}
}
