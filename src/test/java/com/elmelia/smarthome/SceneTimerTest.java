/*
 * Drives the scene and timer screens reached from the main tabs' side menu, then checks what the
 * hub record for SH20140001 holds afterwards. Each test starts from a fresh cloud with the
 * logged-in main tabs and opens a screen with sideMenu. Screens are moved between by hand: leave
 * stops the current controller and returns the intent it fired, go starts the next screen, and
 * back destroys the finished child, hands its result to the parent and restarts it. The helpers
 * name, devices and time each wrap one sub-screen in that leave/go/back sequence, so the parent
 * must be resumed when they are called. Assertions read both the app's lists and the hub's JSON
 * lists through hub and value.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.go;
import static com.elmelia.smarthome.AppRun.idle;
import static com.elmelia.smarthome.AppRun.list;
import static com.elmelia.smarthome.AppRun.logInAsDemoUser;
import static com.elmelia.smarthome.AppRun.menuItem;
import static com.elmelia.smarthome.AppRun.nextScreen;
import static com.elmelia.smarthome.AppRun.tap;
import static com.elmelia.smarthome.AppRun.text;
import static com.elmelia.smarthome.AppRun.toastShown;
import static com.elmelia.smarthome.AppRun.type;
import static com.elmelia.smarthome.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elmelia.smarthome.util.Globals;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.Hubs;

/** Jobs 21-22: scenes and timers, from the side menu of the main tabs, connected to SH20140001. */
@RunWith(RobolectricTestRunner.class)
public class SceneTimerTest {

	/**
	 * The main tabs activity left by logging in. sideMenu looks its menu items up in its decor
	 * view, and the home-tab check casts it to TabActivity, so it must stay the logged-in main
	 * tabs.
	 */
	private Activity menu;

	@Before
	public void logIn() throws Exception {
		// Resets the cloud data before logging in, so every test starts from the same lists. The
		// counts below depend on that, such as two entries in the scene grid and three rows in the
		// timer list.
		AppRun.freshCloud();
		menu = go(logInAsDemoUser()).get();
		// Logging in is not enough on its own, because the side-menu screens read these Globals
		// lists. Setup therefore waits for the connection and for both the scene list and the
		// object list, and fails if they never arrive.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.CONNECTSTATE && Globals.SCENEOBJECTLIST != null && Globals.OBJECTARRAYLIST != null;
			}
		}));
	}

	/**
	 * A named JSON list of the hub record for SH20140001. Tests add to it directly, as the refresh
	 * check does, and read it back after a save.
	 */
	private static JsonArray hub(String list) {
		return Hubs.get("SH20140001").list(list);
	}

	/**
	 * The value property of one hub object, as a string, used to see what running a scene did on
	 * the hub.
	 */
	private static String value(String objectId) {
		return Hubs.get("SH20140001").object(objectId).get("value").getAsString();
	}

	/** Taps the side-menu item with this title and opens the screen it starts. */
	private ActivityController<? extends Activity> sideMenu(String title) throws Exception {
		// The click is followed at once by go on the next intent, so the caller gets the new
		// screen rather than the menu.
		menuItem(menu.getWindow().getDecorView(), title).performClick();
		return go(nextScreen());
	}

	/** Taps a view of a screen that starts another: the screen is stopped, the next one's intent returned. */
	private static Intent leave(ActivityController<? extends Activity> c, int id) throws Exception {
		// The started intent is read before pausing; the parent is then paused and stopped, as it
		// would be while another screen covers it, and back later restarts it.
		tap(c.get(), id);
		Intent next = nextScreen();
		c.pause().stop();
		return next;
	}

	/** Back on a stopped screen from the finished one it started: the result, if any, then restart. */
	private static void back(ActivityController<? extends Activity> c, Intent request,
			ActivityController<? extends Activity> from) {
		// The child must already be finishing, for example after its save button; otherwise the
		// parent would be resumed under a live screen.
		assertTrue(from.get().isFinishing());
		from.pause().stop().destroy();
		// A result is passed only when the child set a result intent; a child closed without one
		// just lets the parent restart. request may be null, as the timer tests pass it.
		if (shadowOf(from.get()).getResultIntent() != null)
			shadowOf(c.get()).receiveResult(request, shadowOf(from.get()).getResultCode(),
					shadowOf(from.get()).getResultIntent());
		// Restart then resume runs the parent's restart and resume callbacks, where it can reload
		// its lists; idle lets posted work finish before the test reads the screen.
		c.restart().resume();
		idle();
	}

	private static View row(Activity a, int id, int position) {
		// Only rows on screen are children, so the adapter position is shifted by the first
		// visible one: position 3 with first visible 1 is child 2. getChildAt gives null when the
		// row is off screen.
		AdapterView<?> list = list(a, id);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void item(Activity a, int id, int position) {
		AdapterView<?> list = list(a, id);
		// Clicks the row view with its adapter id, as a touch would; idle lets listeners run that
		// start a screen or change the list.
		list.performItemClick(row(a, id, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	/**
	 * True once the adapter's count, header and footer rows included, equals count.
	 */
	private static boolean rows(final Activity a, final int id, final int count) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list(a, id).getCount() == count;
			}
		});
	}

	/**
	 * Called after a save tap: the hub side is awaited first, then the screen must be finishing,
	 * so hub lists read next reflect the save.
	 */
	private static void finished(final Activity a) throws Exception {
		Hubs.await();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}));
	}

	/** Gives a name through EditTextActivity, started by tapping the name row. */
	private static void name(ActivityController<? extends Activity> c, int row, String name) throws Exception {
		// The name row starts the text editor, whose title button confirms; back then carries the
		// typed name to c as its result.
		Intent request = leave(c, row);
		ActivityController<? extends Activity> edit = go(request);
		type(edit.get(), R.id.edit_text_tv, name);
		tap(edit.get(), R.id.base_title_btn);
		back(c, request, edit);
	}

	/** Picks devices (list positions, 1 = first under the header) in DevManagerListActivity / DevManagerList2Activity. */
	private static void devices(ActivityController<? extends Activity> c, int row, int... positions) throws Exception {
		// Every picker must list 9 rows before anything is picked, so positions refer to a loaded
		// list. Each listed position is clicked once, so a repeated position would be clicked
		// twice.
		Intent request = leave(c, row);
		ActivityController<? extends Activity> pick = go(request);
		assertTrue(rows(pick.get(), R.id.dev_list, 9));
		for (int p : positions)
			item(pick.get(), R.id.dev_list, p);
		tap(pick.get(), R.id.base_title_btn);
		back(c, request, pick);
	}

	/** Sets hour and minute in DisarmingTimeActivity. */
	private static void time(ActivityController<? extends Activity> c, int hour, int minute) throws Exception {
		// The pickers are set directly instead of being scrolled. The confirm button returns hour
		// and minute, and the detail screen shows them as in the test: 22 and 5 give "22:05".
		Intent request = leave(c, R.id.disarming_details_time_layout);
		ActivityController<? extends Activity> time = go(request);
		((NumberPicker) time.get().findViewById(R.id.disarming_time_now_numberPicker2)).setValue(hour);
		((NumberPicker) time.get().findViewById(R.id.disarming_time_now_numberPicker3)).setValue(minute);
		tap(time.get(), R.id.disarming_time_confirm);
		back(c, request, time);
	}

	private static void saveRefused(Activity a, String message) throws Exception {
		// The toast record is cleared first, so only a toast from this save tap can match. The
		// message doubles as the assertion's failure text.
		ShadowToast.reset();
		tap(a, R.id.base_title_btn);
		assertTrue(message, toastShown(message));
	}

	/** Long-presses a row of the timer list and confirms the delete dialog. */
	private static void delete(Activity timers, int position) {
		// The list's long-click listener is called directly with the row view and position; idle
		// lets the confirmation dialog appear, and the latest dialog's positive button confirms
		// it.
		AdapterView<?> list = list(timers, R.id.disarming_list);
		list.getOnItemLongClickListener().onItemLongClick(list, row(timers, R.id.disarming_list, position), position, 0);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void addASceneWithTwoDevicesThenRunItFromTheHomeTab() throws Exception {
		// The grid holds the hub's one scene plus one more entry. Position 1, just after the
		// scene, opens the editor for a new scene.
		ActivityController<? extends Activity> scenes = sideMenu("场景配置");
		assertEquals(2, list(scenes.get(), R.id.base_gridview).getCount());
		item(scenes.get(), R.id.base_gridview, 1);
		// The tap was an item click rather than a view id, so the grid is stopped here by hand
		// instead of through leave.
		Intent request = nextScreen();
		scenes.pause().stop();
		ActivityController<? extends Activity> set = go(request);
		// Saving an empty scene is refused with the null-error text.
		saveRefused(set.get(), text(R.string.null_error));
		devices(set, R.id.footer_add_btn, 1, 2); // 卧室插座, 卧室台灯: "off" each
		// The editor's list has one row more than it has devices, so two picked devices give an
		// adapter count of 3.
		assertEquals(2, list(set.get(), R.id.scene_set_list).getCount() - 1);
		row(set.get(), R.id.scene_set_list, 1).findViewById(R.id.scene_set_item_enable).performClick(); // 台灯 on
		// Devices alone still fail the same check, because a name is required too.
		saveRefused(set.get(), text(R.string.null_error));
		name(set, R.id.scene_set_name_re, "回家");
		// Once a name is set, the missing icon is the next refusal.
		saveRefused(set.get(), "请选择图标");
		Intent logo = leave(set, R.id.scene_set_logo_re);
		ActivityController<? extends Activity> logos = go(logo);
		// Grid position 11 is the icon that the hub later records as cj_reading.png.
		item(logos.get(), R.id.select_logo_gridview, 11); // cj_reading.png
		tap(logos.get(), R.id.base_title_btn);
		back(set, logo, logos);
		// 回家 is refused as a name that already exists on the hub, so the scene is renamed before
		// the final save.
		saveRefused(set.get(), text(R.string.scenename_existed));
		name(set, R.id.scene_set_name_re, "看书");
		tap(set.get(), R.id.base_title_btn);
		finished(set.get());

		// The new scene is appended after the existing one, at index 1. Its actions keep the pick
		// order and carry the enable switch that was tapped on the second row.
		JsonObject scene = hub("scenelist").get(1).getAsJsonObject();
		assertEquals("看书", scene.get("name").getAsString());
		assertEquals("cj_reading.png", scene.get("image").getAsString());
		assertEquals(JsonParser.parseString("[{'objectId':'00158d0000a1b202','command':'set-value','commandValue':'off'},"
				+ "{'objectId':'00158d0000a1b203','command':'set-value','commandValue':'on'}]"), scene.get("actionlist"));
		// back hands the editor's result to the grid, which then holds three entries: two scenes
		// and the extra entry.
		back(scenes, request, set);
		assertEquals(3, list(scenes.get(), R.id.base_gridview).getCount());
		// The grid screen is destroyed before the home tab is built from the tab spec tagged
		// zhijia.
		scenes.pause().stop().destroy();

		// the home tab of the main frame shows it; a tap runs it on the hub
		Intent home = shadowOf(shadowOf(((TabActivity) menu).getTabHost()).getSpecByTag("zhijia")).getContentAsIntent();
		Activity zhijia = go(home).get();
		AdapterView<?> grid = list(zhijia, R.id.zhijia_gridview);
		assertEquals(3, grid.getCount());
		assertEquals("看书", ((TextView) row(zhijia, R.id.zhijia_gridview, 1).findViewById(R.id.area_name)).getText());
		// Running the scene changes the hub's values. The hub stores the lamp's "on" as 255, while
		// the socket's "off" stays "off".
		item(zhijia, R.id.zhijia_gridview, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return value("00158d0000a1b202").equals("off") && value("00158d0000a1b203").equals("255");
			}
		}));
	}

	@Test
	public void editASceneRefreshTheListThenDeleteIt() throws Exception {
		ActivityController<? extends Activity> scenes = sideMenu("场景配置");
		// Position 0 is the existing scene, so the editor opens in modify mode with its three
		// devices (the adapter count minus the extra row).
		item(scenes.get(), R.id.base_gridview, 0);
		Intent request = nextScreen();
		scenes.pause().stop();
		ActivityController<? extends Activity> set = go(request);
		assertEquals(text(R.string.modify_scene), ((TextView) set.get().findViewById(R.id.base_title_text)).getText());
		assertEquals(3, list(set.get(), R.id.scene_set_list).getCount() - 1);
		row(set.get(), R.id.scene_set_list, 0).findViewById(R.id.scene_set_item_enable).performClick(); // 吊灯 off
		name(set, R.id.scene_set_name_re, "到家");
		tap(set.get(), R.id.base_title_btn);
		finished(set.get());
		// The scene is changed in place: there is still only one scene, it keeps the id
		// scene_athome, and it has the new name and its first action switched off.
		assertEquals(1, hub("scenelist").size());
		JsonObject scene = hub("scenelist").get(0).getAsJsonObject();
		assertEquals("scene_athome", scene.get("sceneId").getAsString());
		assertEquals("到家", scene.get("name").getAsString());
		assertEquals("off", scene.getAsJsonArray("actionlist").get(0).getAsJsonObject().get("commandValue").getAsString());
		back(scenes, request, set);

		// pull to refresh reads the hub's list again
		JsonObject other = new JsonObject();
		// The second scene is added on the hub behind the app's back, so only a reload can show
		// it.
		other.addProperty("sceneId", "scene_away");
		other.addProperty("name", "离家");
		other.addProperty("image", "cj_leavehome.png");
		other.add("actionlist", new JsonArray());
		hub("scenelist").add(other);
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) scenes.get().findViewById(R.id.base_swipelayout);
		// The indicator is set as a pull would set it, and then the activity's listener is called
		// directly. The reload must read the hub again and clear the indicator.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) scenes.get()).onRefresh();
		// Three entries are expected: two scenes plus the extra entry.
		assertTrue(rows(scenes.get(), R.id.base_gridview, 3));
		assertFalse(swipe.isRefreshing());

		// In edit mode each cell shows a delete icon. Deleting the first one, scene_athome, leaves
		// two grid entries and only scene_away on the hub.
		tap(scenes.get(), R.id.base_title_btn); // edit
		row(scenes.get(), R.id.base_gridview, 0).findViewById(R.id.area_deleteicon).performClick();
		assertTrue(toastShown(text(R.string.del_success)));
		assertEquals(2, list(scenes.get(), R.id.base_gridview).getCount());
		assertEquals(1, hub("scenelist").size());
		assertEquals("scene_away", hub("scenelist").get(0).getAsJsonObject().get("sceneId").getAsString());
	}

	@Test
	public void addATimerTaskForTwoDevicesOnChosenDays() throws Exception {
		ActivityController<? extends Activity> timers = sideMenu("定时任务");
		assertTrue(rows(timers.get(), R.id.disarming_list, 3)); // header, the task and the guard
		// The title button opens a blank timer editor. Its request intent is not kept, and the
		// final back passes null for it.
		ActivityController<? extends Activity> set = go(leave(timers, R.id.base_title_btn));
		// Save refusals come in field order: first a missing device, then a missing name, then a
		// name already used by the hub's task 早上开窗帘.
		saveRefused(set.get(), text(R.string.select_device));
		devices(set, R.id.timing_set_footer_add_layout, 1, 5); // 卧室插座 "off", 客厅吊灯 "off"
		saveRefused(set.get(), text(R.string.please_input));
		name(set, R.id.disarming_details_name_layout, "早上开窗帘");
		saveRefused(set.get(), text(R.string.timing_existed));
		name(set, R.id.disarming_details_name_layout, "晚上关灯");
		// The repeat list is picked at positions 0, 2 and 4, which the hub records as wdays "135":
		// one digit per chosen day, each the position plus one.
		Intent repeat = leave(set, R.id.disarming_details_repeat_layout);
		ActivityController<? extends Activity> days = go(repeat);
		for (int p : new int[] { 0, 2, 4 })
			item(days.get(), R.id.diarming_repeat_list, p);
		tap(days.get(), R.id.base_title_btn);
		back(set, repeat, days);
		time(set, 22, 5);
		assertEquals("22:05", ((TextView) set.get().findViewById(R.id.disarming_details_time)).getText());
		tap(set.get(), R.id.base_title_btn);
		finished(set.get());

		// The new task follows the hub's existing one, at index 1, with a generated id that begins
		// with timertask_.
		JsonObject task = hub("timerTaskList").get(1).getAsJsonObject();
		assertTrue(task.get("id").getAsString().startsWith("timertask_"));
		assertEquals("晚上关灯", task.get("name").getAsString());
		assertEquals("135", task.get("wdays").getAsString());
		// Hour and minute are stored as unpadded strings, so the 22:05 shown on screen becomes
		// hour "22" and minute "5".
		assertEquals(JsonParser.parseString("{'hour':'22','minute':'5'}"), task.get("time"));
		// Actions follow the pick order: device position 1, then position 5.
		assertEquals(JsonParser.parseString("[{'objectId':'00158d0000a1b202','command':'set-value','commandValue':'off'},"
				+ "{'objectId':'00158d0000a1b201','command':'set-value','commandValue':'off'}]"), task.get("actionlist"));
		// Back on the list, the row count goes from 3 to 4: the header, both tasks and the guard.
		back(timers, null, set);
		assertTrue(rows(timers.get(), R.id.disarming_list, 4));
	}

	@Test
	public void addATimedGuardThatArmsAtATime() throws Exception {
		ActivityController<? extends Activity> timers = sideMenu("定时任务");
		assertTrue(rows(timers.get(), R.id.disarming_list, 3));
		ActivityController<? extends Activity> set = go(leave(timers, R.id.base_title_btn));
		// The guard row opens a list of states. Picking position 1 closes it without a save tap,
		// back hands the choice to the editor, and the label becomes the ZNJJ_HOME_BUFANG_CHA
		// text, which the hub stores as GUARDED.
		Intent state = leave(set, R.id.disarming_details_guard_layout);
		ActivityController<? extends Activity> states = go(state);
		item(states.get(), R.id.diarming_state_list, 1);
		back(set, state, states);
		assertEquals(text(R.string.ZNJJ_HOME_BUFANG_CHA),
				((TextView) set.get().findViewById(R.id.disarming_details_guard)).getText());
		// No device is picked for a guard; a name and a time are enough to save it.
		name(set, R.id.disarming_details_name_layout, "出门布防");
		time(set, 8, 30);
		tap(set.get(), R.id.base_title_btn);
		finished(set.get());

		// A guard goes into the guard list at index 1, with an id starting timerguard_ and its
		// name as the description, while the task list keeps its one task.
		JsonObject guard = hub("timerGuardList").get(1).getAsJsonObject();
		assertTrue(guard.get("id").getAsString().startsWith("timerguard_"));
		assertEquals("GUARDED", guard.get("guard").getAsString());
		assertEquals("出门布防", guard.get("description").getAsString());
		assertEquals(JsonParser.parseString("{'hour':'8','minute':'30'}"), guard.get("time"));
		assertEquals(1, hub("timerTaskList").size());
		back(timers, null, set);
		assertTrue(rows(timers.get(), R.id.disarming_list, 4));
	}

	@Test
	public void aReloadThatTheHubDoesNotAnswerSaysSoAndKeepsTheGuards() throws Exception {
		ActivityController<? extends Activity> timers = sideMenu("定时任务");
		assertTrue(rows(timers.get(), R.id.disarming_list, 3));
		// The editor is opened only to leave it again. The hub is taken offline first, so the
		// list's reload on return gets no answer.
		ActivityController<? extends Activity> set = go(leave(timers, R.id.base_title_btn));
		Hubs.get("SH20140001").s.addProperty("online", false); // the hub stops answering
		// The back image closes the editor without saving.
		tap(set.get(), R.id.base_img_back);
		back(timers, null, set);
		// The failed reload shows load_fail, and the guard cache keeps its one entry instead of
		// being emptied.
		assertTrue(toastShown(text(R.string.load_fail)));
		assertEquals(1, Globals.GUIDEOBJECTLIST.size());
	}

	@Test
	public void editATimerTaskThenDeleteTheTaskAndTheGuard() throws Exception {
		ActivityController<? extends Activity> timers = sideMenu("定时任务");
		assertTrue(rows(timers.get(), R.id.disarming_list, 3));
		// Position 1 is the existing task, just under the header.
		item(timers.get(), R.id.disarming_list, 1);
		Intent request = nextScreen();
		timers.pause().stop();
		ActivityController<? extends Activity> set = go(request);
		assertEquals("早上开窗帘", ((TextView) set.get().findViewById(R.id.disarming_details_name)).getText());
		// The enable switch turns the task off, which the hub stores as active "no".
		tap(set.get(), R.id.disarming_details_enable);
		name(set, R.id.disarming_details_name_layout, "早上开帘");
		tap(set.get(), R.id.base_title_btn);
		finished(set.get());
		assertEquals(1, hub("timerTaskList").size());
		JsonObject task = hub("timerTaskList").get(0).getAsJsonObject();
		assertEquals("task_morning", task.get("id").getAsString());
		assertEquals("早上开帘", task.get("name").getAsString());
		assertEquals("no", task.get("active").getAsString());
		// The current guard list object is kept, so the wait below can tell when the reload has
		// replaced it with a new one.
		final Object guards = Globals.GUIDEOBJECTLIST;
		back(timers, null, set);
		assertTrue(waitFor(new Callable<Boolean>() { // the reload of both lists has ended
			public Boolean call() {
				return Globals.GUIDEOBJECTLIST != guards;
			}
		}));
		assertTrue(rows(timers.get(), R.id.disarming_list, 3));
		assertEquals(1, Globals.TIMINGOBJECTLIST.size()); // the timer cache holds the task, not the guard
		timers.pause().stop().destroy();

		// opened again, the list still holds both; each is deleted on the hub
		timers = sideMenu("定时任务");
		// A new list screen again shows the header, the task and the guard.
		assertTrue(rows(timers.get(), R.id.disarming_list, 3));
		// The guard at position 2 is deleted first, so the task is still at position 1 for the
		// second delete.
		delete(timers.get(), 2);
		assertEquals(0, hub("timerGuardList").size());
		delete(timers.get(), 1);
		assertTrue(toastShown(text(R.string.del_success)));
		assertEquals(0, hub("timerTaskList").size());
		// Only the header row remains.
		assertEquals(1, list(timers.get(), R.id.disarming_list).getCount());
	}
}
