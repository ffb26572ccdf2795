/*
 * Handles JPush broadcasts. Registration ids and connection changes are only logged, while custom
 * messages are turned into a CustomContent and dispatched. The extras JSON can supply a localized
 * description: the value read into loc_key selects one of three string resources, and array
 * arguments are substituted into that text. The message JSON supplies ntype, per-type host,
 * camera, alarm, guard or user fields, and the sound. startCommand then branches on whether the
 * app is in front with the screen on: if so it queues the item and reacts in-app by type,
 * otherwise it posts a system notification that opens GotoMsgService.
 */
package com.elmelia.smarthome.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.CustomContent;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.enums.AlarmType_e;
import com.elmelia.smarthome.service.GotoMsgService;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	/**
	 * Kept so that the next sound can release the previous player before a new one is created.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			CustomContent obj = new CustomContent();
			
			String title = bundle.getString(JPushInterface.EXTRA_TITLE);
			
			obj.setTitle(title);
			
			// Only an extras value whose string form starts with "{" is parsed as JSON; any other
			// value becomes the description unchanged.
			Object reObj = bundle.get(JPushInterface.EXTRA_EXTRA);
			if(reObj != null){
				String description  = reObj.toString();
				if(description.startsWith("{")){
					try {
						JSONObject json = new JSONObject(description);
						String loc_key = "";
						String[] strs = null;
						if (json.has("")) {
							loc_key = json.getString("");
						}
						if (json.has("")) {
							JSONArray array = json.getJSONArray("");
							// Each argument slot is filled from the array in order, with null
							// entries turned into empty strings before substitution.
							strs = new String[array.length()];
							for(int i = 0; i < array.length(); i++){
								strs[i] = array.optString(i);
								if(strs[i] == null){
									strs[i] = "";
								}
							}
						}
						
						// An unrecognised key leaves text empty, so the description becomes "" and
						// the isEmpty check below skips setting it.
						String text = "";
						if(loc_key.equals("REQUEST_TO_ADD_YOUR_HOST")){
							text = context.getString(R.string.REQUEST_TO_ADD_YOUR_HOST);
						}else if(loc_key.equals("FORBIDDEN_TO_ACCESS_HOST")){
							text = context.getString(R.string.FORBIDDEN_TO_ACCESS_HOST);
						}else if(loc_key.equals("PERMISSION_TO_ACCESS_HOST")){
							text = context.getString(R.string.PERMISSION_TO_ACCESS_HOST);
						}
						
						// Substitution runs only when a resource text was found and at least one
						// argument exists.
						if(text != null && text.length() > 0 && strs != null && strs.length > 0){
							for(int i = 0; i < strs.length; i++){
								text = text.replaceFirst("", strs[i]);
							}
						}
						description = text;
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if(!TextUtils.isEmpty(description)){
					obj.setDescription(description);
				}
			}
			
			// The message JSON is the only path to startCommand, so a push without a message or
			// with unparsable JSON is never dispatched or notified.
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			if(!TextUtils.isEmpty(message)){
				JSONObject o;
				try {
					o = new JSONObject(message);
					if(o != null){
						if (o.has("ntype")) {
							// Failures inside the ntype block are caught here, so sound and time
							// are still set and the message is still dispatched with whatever
							// fields were read.
							try {
								obj.setNtype(o.getInt("ntype"));
								Log.i(TAG, "ntype:" + o.getInt("ntype"));
								// Type 0 reads host, camera and alarm_type, type 2 reads host and
								// guard_state, and type 130 reads subtype, host and username. Any
								// other type keeps only ntype.
								if (o.getInt("ntype") == 0) {
									if (o.has("info")) {
										JSONObject infoObj = o.getJSONObject("info");
										if (infoObj.has("host_id")) {
											obj.setHost_id(infoObj.getString("host_id"));
											Log.i(TAG, "host_id:" + infoObj.getString("host_id"));
										}
										if (infoObj.has("")) {
											obj.setCam_uuid(infoObj.getString(""));
											Log.i(TAG, "" + infoObj.getString(""));
										}
										if (infoObj.has("")) {
											obj.setCam_name(infoObj.getString(""));
											Log.i(TAG, "" + infoObj.getString(""));
										}
										if (infoObj.has("alarm_type")) {
											obj.setAlarm_type(infoObj.getInt("alarm_type"));
											Log.i(TAG, "alarm_type:" + infoObj.getInt("alarm_type"));
										}
									}
								}else if(o.getInt("ntype") == 2){
									if (o.has("info")) {
										JSONObject infoObj = o.getJSONObject("info");
										if (infoObj.has("host_id")) {
											obj.setHost_id(infoObj.getString("host_id"));
										}
										if (infoObj.has("guard_state")) {
											obj.setGuard_state(infoObj.getInt("guard_state"));
										}
									}
								}else if(o.getInt("ntype") == 130){
									if (o.has("info")) {
										JSONObject infoObj = o.getJSONObject("info");
										if (infoObj.has("subtype")) {
											obj.setSubtype(infoObj.getInt("subtype"));
										}
										if (infoObj.has("host_id")) {
											obj.setHost_id(infoObj.getString("host_id"));
										}
										if (infoObj.has("username")) {
											obj.setUsername(infoObj.getString("username"));
										}
									}
								}
							} catch (Exception e) {
								Log.i(TAG, "e.toString:"+e.toString());
							}
						}
						// The sound name is mapped through AlarmType_e.SoundType into the value
						// that startCommand later passes to MediaPlayer.create.
						if (o.has("sound")) {
							obj.setSound(AlarmType_e.SoundType(o.getString("sound")));
							Log.i(TAG, "sound:" + o.getString("sound"));
						}
						// The time is stamped on arrival, not taken from the payload.
						obj.setTime(System.currentTimeMillis());
						startCommand(context, obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// The notification id is read but not used; nothing else happens for received
			// notifications.
			bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())
				|| (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))) {
			// nothing to do for opened notifications or rich push callbacks

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Defaults to false when the extra is missing.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds a log dump of every extra. The notification id is read as an int and the connection
	 * flag as a boolean, because getString would return null for those non-string values.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * The in-app path requires the app in front and Globals.screen_state not equal to the literal
	 * marker "Intent.ACTION_SCREEN_OFF"; anything else falls through to a system notification.
	 */
	public void startCommand(Context context, CustomContent obj) {
		if (!UiCommon.INSTANCE.isApplicationBroughtToBackground(context.getApplicationContext()) 
				&& !Globals.screen_state.equals("Intent.ACTION_SCREEN_OFF")) {


			// Every in-app message is queued first, so doPush can refer to the newest one by index
			// size() - 1.
			UiCommon.customContents.add(obj);
			if(obj.getNtype() == 0){
				// 报警信息界面取新的报警
				context.sendBroadcast(new Intent("com.elmelia.smarthome.listener.baojingChange"));
				// When the current activity index is 11, a message missing its host id or camera
				// uuid goes to doPush with its queue index, while one that has both shows the
				// in-app push banner.
				if (UiCommon.INSTANCE.getCurrActiIdx() == 11) {
					if (TextUtils.isEmpty(obj.getHost_id()) || TextUtils.isEmpty(obj.getCam_uuid())) {
						UiCommon.INSTANCE.doPush(UiCommon.customContents.size() - 1);
					} else {
						UiCommon.INSTANCE.showPush(obj.getTitle(), obj.getDescription());
					}
	
				} else {
					UiCommon.INSTANCE.showPush(obj.getTitle(), obj.getDescription());
				}
			}else if(obj.getNtype() == 2){
				// The guard-state sound plays even in the foreground; the old player is released
				// first so only one is held.
				if(mediaPlayer!=null){
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(context, obj.getSound());
				mediaPlayer.start();
				UiCommon.INSTANCE.showPush(obj.getTitle(), obj.getDescription());
			}else if(obj.getNtype() == 130){
				// Subtype 0 only broadcasts vstatechanged. Subtypes 1 and 3 reconnect the data
				// channel of the first device in Globals.DEVICELIST whose number equals host_id,
				// then stop searching. Other subtypes do nothing.
				if(obj.getSubtype() == 0){
					Intent intent = new Intent("com.elmelia.smarthome.vstatechanged");
					context.sendBroadcast(intent);
				}else if(obj.getSubtype() == 3 || obj.getSubtype() == 1){
					if(Globals.DEVICELIST!=null&&Globals.DEVICELIST.size()>0){
						for(int i= 0;i<Globals.DEVICELIST.size();i++){
							Device device = Globals.DEVICELIST.get(i);
							if(obj.getHost_id().equals(device.getNo())){
								device.getDataChannel().connect(10000);
								break;
							}
						}
					}
				}
				
			}


		} else {
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Tapping the notification starts GotoMsgService with the whole CustomContent as a
			// serializable extra. Request code 0 with FLAG_UPDATE_CURRENT makes the newest
			// message's extras replace those of any pending intent.
			Intent it = new Intent(context.getApplicationContext(), GotoMsgService.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("obj", obj);
			it.putExtras(bundle);
			PendingIntent contentIntent = PendingIntent.getService(context.getApplicationContext(), 0, it,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			// For type 130, the title is the message title for subtypes 0, 1 and 3 and empty
			// otherwise, and it serves as both ticker and body text.
			if(obj.getNtype() == 130){
				String title = "";
				if(obj.getSubtype() == 0){
					title = obj.getTitle()+"";
				}else if(obj.getSubtype() == 3){
					title = obj.getTitle()+"";
				}else if(obj.getSubtype() == 1){
					title = obj.getTitle()+"";
				}
				Notification mNotification = new Notification(R.drawable.ic_launcher,title, System.currentTimeMillis());
				mNotification.setLatestEventInfo(context.getApplicationContext(),obj.getTitle(), title, contentIntent);
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				// The fixed id 677771 means each new notification replaces the previous one
				// instead of stacking.
				mNotificationManager.notify(677771, mNotification);
			}else{
				// Other types use the description as ticker and body and also play the mapped
				// sound; type 130 notifications stay silent.
				Notification mNotification = new Notification(R.drawable.ic_launcher,obj.getDescription(), System.currentTimeMillis());
				mNotification.setLatestEventInfo(context.getApplicationContext(),obj.getTitle(), obj.getDescription(), contentIntent);
				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(677771, mNotification);
				if(mediaPlayer!=null){
					mediaPlayer.release();
				}
				mediaPlayer = MediaPlayer.create(context, obj.getSound());
				mediaPlayer.start();
			}
		}

	}

}
