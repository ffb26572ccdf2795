/*
 * Drives the app's security screens: the guard-state tabs, alarm linkages, the alarm message list
 * with its filters and pictures, push messages in the background and foreground, a hub alarm over
 * the LAN, and the recording history. Each test resets the cloud and the shared statics in setUp;
 * most then log in through logIn and open screens from the side menu or the home tab. Tests both
 * change the hub record for host SH20140001 (names, the online flag, the guard, alarms) and read
 * it back to check what the app sent. column, item and alarms read adapter views, so assertions
 * compare joined texts and row counts.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.back;
import static com.elmelia.smarthome.AppRun.follow;
import static com.elmelia.smarthome.AppRun.go;
import static com.elmelia.smarthome.AppRun.idle;
import static com.elmelia.smarthome.AppRun.list;
import static com.elmelia.smarthome.AppRun.logInAsDemoUser;
import static com.elmelia.smarthome.AppRun.menuItem;
import static com.elmelia.smarthome.AppRun.nextScreen;
import static com.elmelia.smarthome.AppRun.open;
import static com.elmelia.smarthome.AppRun.tap;
import static com.elmelia.smarthome.AppRun.text;
import static com.elmelia.smarthome.AppRun.type;
import static com.elmelia.smarthome.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.app.TabActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmelia.smarthome.activities.MainActivity;
import com.elmelia.smarthome.activities.PlayVideoActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.bean.AlarmResource;
import com.elmelia.smarthome.bean.CustomContent;
import com.elmelia.smarthome.bean.Recorder;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.image.ImagePagerActivity;
import com.elmelia.smarthome.service.GotoMsgService;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.wt.calendarcard.CardGridItem;

import cn.jpush.android.api.JPushInterface;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.CloudServer;
import standin.Hubs;

/** Jobs 23-27: guard, alarm linkages, alarm messages, push messages and alarms, recording history. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	private static final String HOST = "SH20140001";
	/**
	 * The main tabs activity, set by logIn or by the LAN test; sideMenu and home read it, so one
	 * of those must run first.
	 */
	private Activity tabs;

	@Before
	public void setUp() {
		AppRun.freshCloud();
		Globals.ALARMLINKAGEOBJECTLIST = null;
		// The linkage cache and the push-content queue are static and outlive a test, so they are
		// cleared to keep one test's linkages and pushes out of the next.
		UiCommon.customContents.clear();
		// the alarm sound plays as on a phone (Robolectric's player knows no media by itself)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Logs in as the demo user and waits on the main tabs until the hub's lists are loaded. */
	private void logIn() throws Exception {
		// The wait covers the connection and the object list that the guard and linkage screens
		// list from.
		tabs = follow(logInAsDemoUser());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.CONNECTSTATE && Globals.OBJECTARRAYLIST != null;
			}
		}));
	}

	/** Taps an item of the main tabs' side menu and opens the screen it starts. */
	private ActivityController<? extends Activity> sideMenu(String item) throws Exception {
		// Shows the left menu before its item is looked up and clicked.
		MenuTabActivity.showLeftMenuM();
		menuItem(tabs.getWindow().getDecorView(), item).performClick();
		return go(nextScreen());
	}

	/** The texts of a view (by id) in each row of a list that has one. */
	private static String column(Activity a, int listId, int viewId) {
		// Joins the text of viewId from each child row, each followed by ";", skipping rows
		// without that view such as headers. Only laid-out children count, so three named rows
		// give "A;B;C;" and an empty list gives "".
		AdapterView<?> list = list(a, listId);
		String s = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View t = list.getChildAt(i).findViewById(viewId);
			if (t != null)
				s += ((TextView) t).getText() + ";";
		}
		return s;
	}

	/**
	 * The hub's current guard state as a number; the arming test maps tabs 1, 2 and 3 to the
	 * states 1, 2 and 0.
	 */
	private static int guard() {
		return Hubs.get(HOST).guard();
	}

	private static boolean checked(Activity a, int id) {
		return ((RadioButton) a.findViewById(id)).isChecked();
	}

	@Test
	public void armArmThePerimeterAndDisarmFollowingTheHub() throws Exception {
		logIn();
		final Activity guard = sideMenu("布防状态").get();
		// The third tab is checked at the start, which is the disarmed state 0.
		assertTrue(checked(guard, R.id.guide_tab3));
		assertEquals("客厅红外;卧室门磁;卧室烟感;", column(guard, R.id.base_listview, R.id.guard_item_name));
		// A rename made on the hub shows only after a refresh, which is triggered by calling the
		// screen's listener directly.
		Hubs.get(HOST).object("00158d0000a1b205").addProperty("name", "客厅人体"); // renamed by another phone
		((SwipeRefreshLayout.OnRefreshListener) guard).onRefresh();
		assertTrue(waitFor(() -> "客厅人体;卧室门磁;卧室烟感;".equals(column(guard, R.id.base_listview, R.id.guard_item_name))));
		int[] tabs = { R.id.guide_tab1, R.id.guide_tab2, R.id.guide_tab3 };
		int[] states = { 1, 2, 0 };
		// Each tab tap must reach both the hub and the app's GUIDESTATE, and the tapped tab must
		// stay checked: tab1 gives 1, tab2 gives 2 and tab3 gives 0.
		for (int i = 0; i < tabs.length; i++) {
			final int tab = tabs[i];
			tap(guard, tab);
			final int state = states[i];
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return guard() == state && Globals.GUIDESTATE == state && checked(guard, tab);
				}
			}));
		}
		// armed on the hub by another phone
		Hubs.setGuard(HOST, 1);
		// A change made only on the hub must reach the screen, with the first tab checked and
		// showing the armed text.
		final RadioButton armed = (RadioButton) guard.findViewById(R.id.guide_tab1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return armed.isChecked() && armed.getText().toString().equals(text(R.string.ZNJJ_HOME_BUFANG_CHA));
			}
		}));
		tap(guard, R.id.guide_tab3); // disarmed from here again
		assertTrue(waitFor(() -> guard() == 0 && Globals.GUIDESTATE == 0 && checked(guard, R.id.guide_tab3)));
		// arming fails while the hub does not answer; a second tap, once it answers, arms
		Hubs.get(HOST).s.addProperty("online", false);
		tap(guard, R.id.guide_tab1);
		// While the hub is offline, the tap leaves the hub unchanged and the tab shows the failure
		// text.
		assertTrue(waitFor(() -> armed.getText().toString().equals(text(R.string.ZNJJ_HOME_BUFANG_FAILD_CHA))));
		Hubs.get(HOST).s.addProperty("online", true);
		tap(guard, R.id.guide_tab1);
		// Once the hub is back online, the same tab arms it.
		assertTrue(waitFor(() -> guard() == 1));
	}

	/** The home tab of the main tabs, started as its tab starts it. */
	private Activity home() throws Exception {
		// The content intent of the tab spec tagged zhijia, which is what the TabHost would start.
		Intent home = shadowOf(shadowOf(((TabActivity) tabs).getTabHost()).getSpecByTag("zhijia")).getContentAsIntent();
		return follow(home);
	}

	/** The alarm messages shown (header and footer rows left out), waiting for this many. */
	private static boolean alarms(final Activity list, final int count) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer rows are subtracted, so 22 adapter items mean 20 alarms.
				return list(list, R.id.ptrAlarm).getCount() - 2 == count;
			}
		});
	}

	/** Taps a filter and returns the content of the popup it shows. */
	private static View filter(Activity list, int id) {
		// The application's latest popup window must be showing after the tap; its content holds
		// the filter grid or the calendar.
		tap(list, id);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void pick(View popup, int position) {
		GridView grid = (GridView) popup.findViewById(R.id.alarm_grid);
		// The item is clicked with a null view and the position as its id; idle lets the list
		// reload under the filter.
		grid.performItemClick(null, position, position);
		idle();
	}

	/** The calendar's cell of this day of the shown month. */
	private static View day(View v, int day) {
		// Looks for a calendar cell tagged with a CardGridItem on that day of the month; the match
		// is unique only within the one month shown.
		return AppRun.find(v, cell -> cell.getTag() instanceof CardGridItem
				&& ((CardGridItem) cell.getTag()).getDate().get(Calendar.DAY_OF_MONTH) == day);
	}

	@Test
	public void alarmMessagesFilteredByTypePlaceAndDayPagedAndMarkedRead() throws Exception {
		logIn();
		// One hub alarm, twenty cloud alarms and the three that a fresh cloud holds make the 24
		// alarms of the account's host.
		assertTrue(Hubs.raiseAlarm(HOST, "00158d0000a1b205")); // 客厅红外, type 13, today
		Hubs.await();
		for (int i = 0; i < 20; i++)
			CloudServer.addAlarm(HOST, 21, "卧室", "门磁打开");
		Activity home = home();
		tap(home, R.id.zhijia_alarm_re);
		Activity list = follow(nextScreen());
		assertTrue(alarms(list, 20)); // a page of the 24 of the account's host
		assertEquals(text(R.string.load_more), ((TextView) list.findViewById(R.id.loadMore_text)).getText().toString());
		AdapterView<?> rows = list(list, R.id.ptrAlarm);
		// The header is at 0 and the twenty loaded alarms at 1 to 20, so position 21 is the
		// footer; clicking it loads the remaining four.
		rows.performItemClick(null, 21, 0); // the footer
		assertTrue(alarms(list, 24));
		assertEquals(text(R.string.no_more), ((TextView) list.findViewById(R.id.loadMore_text)).getText().toString());

		// the oldest has a picture (GetAlarmInfo2): a tap on its thumbnail shows it, loaded from the cloud
		final Activity shown = list;
		// Child 24 is the last of alarm rows 1 to 24; the wait ends when its thumbnail grid
		// becomes visible.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AdapterView<?> r = list(shown, R.id.ptrAlarm);
				return r.getChildAt(24).findViewById(R.id.alarm_gridView).getVisibility() == View.VISIBLE;
			}
		}));
		GridView thumbs = (GridView) list(list, R.id.ptrAlarm).getChildAt(24).findViewById(R.id.alarm_gridView);
		thumbs.performItemClick(null, 0, 0);
		// The pager counts as showing the picture once its image view holds a bitmap drawable; it
		// is then finished so the list is on top again.
		Activity pager = follow(nextScreen());
		final ImageView picture = (ImageView) pager.findViewById(R.id.image_item);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return picture.getDrawable() instanceof BitmapDrawable;
			}
		}));
		pager.finish();

		// Filters narrow step by step: 3 alarms by type, then 2 by place, then 1 by day.
		pick(filter(list, R.id.tvType), 0); // 有人移动 (13)
		assertTrue(alarms(list, 3));
		// Closing the date popup without a pick must keep the type filter's 3 alarms, which is
		// checked right after it is opened again.
		filter(list, R.id.tvDate);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a tap outside closes it
		filter(list, R.id.tvDate); // opened again, it keeps the list
		assertEquals(3, list(list, R.id.ptrAlarm).getCount() - 2);
		pick(filter(list, R.id.tvPos), 0); // 客厅
		assertTrue(alarms(list, 2));
		View calendar = filter(list, R.id.tvDate).findViewById(R.id.alarm_date_calendarCard);
		// Today's day of the month is picked from the calendar, leaving one alarm.
		day(calendar, Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).performClick();
		idle();
		assertTrue(alarms(list, 1));
		assertEquals("客厅;", column(list, R.id.ptrAlarm, R.id.alarm_tvPosition));
		// The all button drops every filter and shows the first page of twenty again.
		tap(list, R.id.tvall);
		assertTrue(alarms(list, 20));

		// Opening an alarm row marks it read in the local database, so the unread count must fall
		// by exactly one.
		int unread = new DatabaseImpl().getUnreadAlarmNums();
		rows = list(list, R.id.ptrAlarm);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		assertEquals(unread - 1, new DatabaseImpl().getUnreadAlarmNums());
	}

	/**
	 * Same position-to-child shift as for the other lists, except that the position is also passed
	 * as the item id.
	 */
	private static void item(Activity a, int id, int position) {
		AdapterView<?> list = list(a, id);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	/**
	 * A linear search of the hub's linkage list by id; it returns null when no entry matches, and
	 * the delete check relies on that.
	 */
	private static JsonObject linkage(String id) {
		for (int i = 0; i < Hubs.get(HOST).list("alarmAssociatedList").size(); i++) {
			JsonObject o = Hubs.get(HOST).list("alarmAssociatedList").get(i).getAsJsonObject();
			if (o.get("id").getAsString().equals(id))
				return o;
		}
		return null;
	}

	/**
	 * On the linkage screen: picks a device (its row in the picker) and its state (a tab of the action screen),
	 * which brings the linkage screen back to the front.
	 */
	private static void addDevice(ActivityController<? extends Activity> details, int row, int state, int delayMinutes)
			throws Exception {
		// The sequence is add, pick a device row, pick a state tab and delay, then confirm. The
		// confirm must start the linkage screen's class again, after which the picker and action
		// screens are torn down and the linkage screen is resumed.
		tap(details.get(), R.id.alarm_details_add);
		details.pause().stop();
		ActivityController<? extends Activity> choose = go(nextScreen());
		item(choose.get(), R.id.alarm_actuator_list, row);
		ActivityController<? extends Activity> action = go(nextScreen());
		// The delay is set in minutes and saved in seconds, so 2 minutes becomes a delay-off
		// action with 120.
		tap(action.get(), state);
		((NumberPicker) action.get().findViewById(R.id.alarm_state_numberPicker2)).setValue(delayMinutes);
		tap(action.get(), R.id.base_title_btn);
		assertEquals(details.get().getClass().getName(), nextScreen().getComponent().getClassName());
		choose.pause().stop().destroy();
		action.pause().stop().destroy();
		details.restart().resume();
		idle();
	}

	/** Back on the linkage screen, taps save and waits for it to close. */
	private static void saveLinkage(ActivityController<? extends Activity> details) throws Exception {
		// The linkage screen may have been stopped while a chooser ran, so it is restarted before
		// the save tap; the wait ends once it is finishing.
		details.restart().resume();
		tap(details.get(), R.id.base_title_btn);
		assertTrue(waitFor(() -> details.get().isFinishing()));
	}

	@Test
	public void addEditAndDeleteAnAlarmLinkage() throws Exception {
		logIn();
		final ActivityController<? extends Activity> links = sideMenu("报警联动");
		// Stored linkages are listed first, then zones without a linkage: 卧室门磁 has one, while 客厅红外
		// and 卧室烟感 do not.
		final String stored = "卧室门磁;", zones = "客厅红外;卧室烟感;";
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return column(links.get(), R.id.alarm_list, R.id.alarm_item_name).equals(stored + zones);
			}
		}));
		// With the header at position 0, list position 2 is cache index 1, which is why the id is
		// read from index 1.
		item(links.get(), R.id.alarm_list, 2); // 客厅红外, no linkage yet
		String id = Globals.ALARMLINKAGEOBJECTLIST.get(1).getId();
		links.pause().stop();
		ActivityController<? extends Activity> details = go(nextScreen());
		addDevice(details, 0, R.id.main_tab2, 2); // 卧室插座 off in 2 minutes
		addDevice(details, 0, R.id.main_tab1, 0); // 卧室台灯 on
		assertEquals(2, list(details.get(), R.id.alarm_details_list).getCount());
		// The local button opens the camera chooser; row 1 is picked and confirmed, which adds a
		// record-video action for that camera.
		tap(details.get(), R.id.alarm_details_local);
		details.pause().stop();
		ActivityController<? extends Activity> cameras = go(nextScreen());
		item(cameras.get(), R.id.alarm_choose_list, 1); // 卧室摄像头
		tap(cameras.get(), R.id.base_title_btn);
		cameras.pause().stop().destroy();
		saveLinkage(details);
		JsonObject link = linkage(id);
		assertEquals("客厅红外", link.get("name").getAsString());
		assertEquals("yes", link.get("active").getAsString());
		assertEquals(JsonParser.parseString("[{'zoneDevId':'00158d0000a1b205'}]"), link.get("zoneDevList"));
		// The camera's action comes first, then the devices in the order they were added; the
		// lamp's "on" is saved as set-value 255.
		assertEquals(JsonParser.parseString("[{'objectId':'6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0A02','command':'record-video','commandValue':''},"
				+ "{'objectId':'00158d0000a1b202','command':'delay-off','commandValue':'120'},"
				+ "{'objectId':'00158d0000a1b203','command':'set-value','commandValue':'255'}]"), link.get("actionlist"));
		details.pause().stop().destroy();
		links.restart().resume();
		// The linkage column must not start with ";", which would mean the first row's linkage
		// text is empty.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return column(links.get(), R.id.alarm_list, R.id.alarm_item_name).equals("卧室门磁;客厅红外;卧室烟感;")
						&& !column(links.get(), R.id.alarm_list, R.id.alarm_item_linkage).startsWith(";");
			}
		}));

		// edited: switched off, under the same id
		item(links.get(), R.id.alarm_list, 2);
		links.pause().stop();
		details = go(nextScreen());
		assertEquals(2, list(details.get(), R.id.alarm_details_list).getCount());
		// The active switch turns the linkage off; the hub keeps the same id and all three
		// actions.
		tap(details.get(), R.id.alarm_details_active);
		tap(details.get(), R.id.base_title_btn);
		final Activity edited = details.get();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edited.isFinishing();
			}
		}));
		assertEquals("no", linkage(id).get("active").getAsString());
		assertEquals(3, linkage(id).getAsJsonArray("actionlist").size());
		details.pause().stop().destroy();
		links.restart().resume();
		Hubs.await();
		idle();

		// deleted after a long press
		AdapterView<?> list = list(links.get(), R.id.alarm_list);
		// Long press on child 2, with position and id both 2, then the dialog's positive button
		// confirms. Only the other stored linkage remains on the hub.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(ShadowToast.showedToast(text(R.string.del_success)));
		assertEquals(null, linkage(id));
		assertEquals(1, Hubs.get(HOST).list("alarmAssociatedList").size());
	}

	@Test
	public void eachLinkageShowsItsOwnActionOnADeviceTheyShare() throws Exception {
		// Adds before login a second linkage that turns 00158d0000a1b201 off, a device that the
		// door linkage switches on; the door's rows must still show "on" for both of its devices.
		Hubs.get(HOST).list("alarmAssociatedList").add(JsonParser.parseString("{'id':'alarm_smoke','name':'卧室烟感',"
				+ "'active':'yes','zoneDevList':[{'zoneDevId':'00158d0000a1b207'}],'actionlist':["
				+ "{'objectId':'00158d0000a1b201','command':'set-value','commandValue':'off'}]}"));
		logIn();
		final ActivityController<? extends Activity> links = sideMenu("报警联动");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return column(links.get(), R.id.alarm_list, R.id.alarm_item_name).equals("卧室门磁;卧室烟感;客厅红外;");
			}
		}));
		item(links.get(), R.id.alarm_list, 1); // 卧室门磁: 客厅警笛 and 客厅吊灯 on
		links.pause().stop();
		Activity door = go(nextScreen()).get();
		String on = text(R.string.switch_on);
		assertEquals(on + ";" + on + ";", column(door, R.id.alarm_details_list, R.id.alarm_linkage_setup_item_state));
	}

	@Test
	public void switchTheSirenOfAStoredLinkageOff() throws Exception {
		logIn();
		final ActivityController<? extends Activity> links = sideMenu("报警联动");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return column(links.get(), R.id.alarm_list, R.id.alarm_item_name).startsWith("卧室门磁;");
			}
		}));
		item(links.get(), R.id.alarm_list, 1); // 卧室门磁: siren and ceiling light on, a camera records
		links.pause().stop();
		ActivityController<? extends Activity> details = go(nextScreen());
		// Row 0 of the detail list opens the action screen for that device; tab2 and confirm
		// return to the linkage screen.
		item(details.get(), R.id.alarm_details_list, 0); // 客厅警笛, a warning device
		ActivityController<? extends Activity> action = go(nextScreen());
		tap(action.get(), R.id.main_tab2);
		tap(action.get(), R.id.base_title_btn);
		assertEquals(details.get().getClass().getName(), nextScreen().getComponent().getClassName());
		action.pause().stop().destroy();
		saveLinkage(details);
		// Only that device's action changes to off, and the actions keep their stored order.
		assertEquals(JsonParser.parseString("[{'objectId':'6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0A01','command':'record-video','commandValue':''},"
				+ "{'objectId':'00158d0000a1b208','command':'set-value','commandValue':'off'},"
				+ "{'objectId':'00158d0000a1b201','command':'set-value','commandValue':'on'}]"), linkage("alarm_door").get("actionlist"));
	}

	@Test
	public void theLinkagesOpenBeforeTheDevicesHaveCome() throws Exception {
		logIn();
		// The device list is cleared after login and the hub's one stored linkage is removed.
		Globals.OBJECTARRAYLIST = null; // the host's device list not (yet) loaded
		Hubs.get(HOST).list("alarmAssociatedList").remove(0); // a host with no linkages
		ActivityController<? extends Activity> links = sideMenu("报警联动");
		// An empty task queued on AsyncTask's serial executor completes only after the tasks
		// queued before it, so getting its result within five seconds shows that the screen's load
		// has run. The list must then be empty rather than failing on the missing device list.
		FutureTask<Void> loaded = new FutureTask<Void>(new Callable<Void>() {
			public Void call() {
				return null;
			}
		});
		AsyncTask.SERIAL_EXECUTOR.execute(loaded); // runs after the screen's load
		loaded.get(5, TimeUnit.SECONDS);
		idle();
		assertEquals("", column(links.get(), R.id.alarm_list, R.id.alarm_item_name));
	}

	/** A message of the push SDK reaching the app, as the SDK broadcasts it. */
	private static void push(String title, String text, String message) {
		// The broadcast the push SDK sends for a custom message, addressed to the app's package
		// and category; idle lets the receiver run.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory("com.elmelia.smarthome");
		push.setPackage("com.elmelia.smarthome");
		push.putExtra(JPushInterface.EXTRA_TITLE, title);
		push.putExtra(JPushInterface.EXTRA_EXTRA, text);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		idle();
	}

	private static AlertDialog popUp(final String title) throws Exception {
		// Waits for the latest dialog to be an AlertDialog with this title, then returns it.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null
						&& title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
			}
		}));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Message body sent as the EXTRA_MESSAGE extra in both push tests.
	 */
	private static final String DOOR_ALARM = "{'ntype':0,'info':{'host_id':'SH20140001','alarm_type':21},'sound':'alarm.caf'}";

	@Test
	public void aPushMessageInTheBackgroundBecomesANotificationThatOpensTheApp() throws Exception {
		logIn();
		Context app = RuntimeEnvironment.getApplication();
		// The only running task is a launcher, so the app counts as in the background and a push
		// must become a notification.
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(launcher));
		push("门磁报警", "客厅主机 卧室 卧室门磁", DOOR_ALARM);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("门磁报警", shadowOf(n).getContentTitle().toString());
		assertEquals("客厅主机 卧室 卧室门磁", shadowOf(n).getContentText().toString());
		// After a second push, the notification at index 0 is sent, and the main screen it leads
		// to carries the second message as its "obj" extra.
		push("烟感报警", "客厅主机 客厅 客厅烟感", DOOR_ALARM); // a second one before the first is tapped
		n = shadowOf(nm).getAllNotifications().get(0);
		n.contentIntent.send();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GotoMsgService.class.getName(), service.getComponent().getClassName());
		// A started service is not run on its own under Robolectric, so GotoMsgService is built
		// and given a start command with the started intent.
		Robolectric.buildService(GotoMsgService.class, service).create().startCommand(0, 1);
		Intent main = nextScreen();
		assertEquals(MenuTabActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("烟感报警", ((CustomContent) main.getSerializableExtra("obj")).getTitle());
		follow(main);
		assertEquals("客厅主机 客厅 客厅烟感", UiCommon.customContents.get(0).getDescription()); // queued for doPush
	}

	@Test
	public void aPushAlarmInTheForegroundPopsUpAndTheOpenAlarmListFetchesIt() throws Exception {
		logIn();
		Activity home = home();
		tap(home, R.id.zhijia_alarm_re);
		ActivityController<? extends Activity> shown = go(nextScreen());
		Activity list = shown.get();
		// A fresh cloud holds three alarms.
		assertTrue(alarms(list, 3));
		// The push arrives while the app is in the foreground, so it pops up an alert; the open
		// list must fetch the new alarm, which is listed first under 卧室.
		assertTrue(Hubs.raiseAlarm(HOST, "00158d0000a1b206")); // 卧室门磁: the cloud records it and pushes
		push("门磁报警", "客厅主机 卧室 卧室门磁", DOOR_ALARM);
		popUp("门磁报警");
		assertTrue(alarms(list, 4));
		assertTrue(column(list, R.id.ptrAlarm, R.id.alarm_tvPosition).startsWith("卧室;"));
		list.finish();
		shown.pause().stop().destroy(); // its window goes: a load still on its way lays nothing out
		back(home, list);
		assertEquals("4", ((TextView) home.findViewById(R.id.zhijia_num_tv)).getText().toString());
	}

	@Test
	public void anAlarmOfTheHubOnTheLanPopsUp() throws Exception {
		// Starts from the login screen's LAN button instead of the cloud login, so tabs is set
		// here rather than in logIn.
		tap(open(MainActivity.class, null), R.id.btnLanhost);
		final Activity lan = follow(nextScreen());
		// The LAN search must show the one hub with the connected text.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return column(lan, R.id.base_listview, R.id.host_connect_state).equals(text(R.string.conntected) + ";");
			}
		}));
		item(lan, R.id.base_listview, 0);
		tabs = follow(nextScreen());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.CONNECTSTATE && Globals.OBJECTARRAYLIST != null;
			}
		}));
		// A hub alarm reaches the app over the LAN, pops up an alert titled alarm_type1, and
		// queues a content with the camera that the stored door linkage records with.
		assertTrue(Hubs.raiseAlarm(HOST, "00158d0000a1b206")); // 卧室门磁
		AlertDialog alarm = popUp(text(R.string.alarm_type1));
		assertTrue(shadowOf(alarm).getMessage().toString().endsWith(" 卧室 卧室门磁"));
		assertEquals("6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0A01", UiCommon.customContents.get(0).getCam_uuid());
	}

	/** A record of the user as the camera screen saves it (snapshot type 3, video type 2), with its files. */
	private static File record(String date, int type, String name) throws Exception {
		// A one-byte icon file is always written, and a one-byte video file only for type 2. The
		// returned file is the one the history should open: the video for type 2, otherwise the
		// icon.
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File icon = new File(dir, name + ".jpg");
		Files.write(icon.toPath(), new byte[] { 1 });
		Recorder r = new Recorder();
		r.setUsername(Globals.USERNAME);
		r.setDate(date);
		r.setIcon(icon.getPath());
		r.setVideo(new File(dir, name + ".mp4").getPath());
		if (type == 2)
			Files.write(new File(r.getVideo()).toPath(), new byte[] { 1 });
		r.setType(type);
		r.setName(name);
		new DatabaseImpl().addRecorder(r);
		return type == 2 ? new File(r.getVideo()) : icon;
	}

	/** The record cells of the history, by name. */
	private static View cell(Activity history, String name) {
		// Each day row's grid is populated first so that its cells exist to be searched; returns
		// null when no cell's record has that name.
		AdapterView<?> days = list(history, R.id.listView);
		for (int i = 0; i < days.getChildCount(); i++) {
			AdapterView<?> grid = (AdapterView<?>) days.getChildAt(i).findViewById(R.id.history_item_grid);
			shadowOf(grid).populateItems();
			for (int j = 0; j < grid.getChildCount(); j++)
				if (((Recorder) grid.getChildAt(j).getTag()).getName().equals(name))
					return grid.getChildAt(j);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theHistoryListsRecordsByDayAndDeletesTheChosenOnes() throws Exception {
		logIn();
		File photo = record("2026年12月17日", 3, "客厅摄像头1");
		File video = record("2026年12月17日", 2, "客厅摄像头2");
		File kept = record("2026年12月18日", 3, "卧室摄像头");
		Activity history = sideMenu("历史记录").get();
		// Days are listed newest first.
		assertEquals("2026年12月18日;2026年12月17日;", column(history, R.id.listView, R.id.history_item_date));
		cell(history, "客厅摄像头1").performClick();
		Intent picture = nextScreen();
		assertEquals(ImagePagerActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(photo.getPath(), ((ArrayList<AlarmResource>) picture.getSerializableExtra("image_urls")).get(0).getPicUrl());
		cell(history, "客厅摄像头2").performClick();
		Intent clip = nextScreen();
		assertEquals(PlayVideoActivity.class.getName(), clip.getComponent().getClassName());
		assertEquals(video.getPath(), clip.getStringExtra("url"));
		assertEquals("客厅摄像头2", clip.getStringExtra("title"));

		// In edit mode, taps select cells instead of opening them; deleting both records of the
		// 17th removes that day's row.
		tap(history, R.id.base_title_btn); // edit
		cell(history, "客厅摄像头1").performClick();
		cell(history, "客厅摄像头2").performClick();
		tap(history, R.id.btnDel);
		assertEquals("2026年12月18日;", column(history, R.id.listView, R.id.history_item_date));
		ArrayList<Recorder> left = new DatabaseImpl().getRecorderList(Globals.USERNAME);
		assertEquals(1, left.size());
		assertEquals("卧室摄像头", left.get(0).getName());
		// The deleted records' files are removed as well, while the kept record's file remains.
		assertTrue(!photo.exists() && !video.exists() && kept.exists());
	}
}
