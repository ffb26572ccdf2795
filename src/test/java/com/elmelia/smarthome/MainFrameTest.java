/*
 * Exercises the main tabs after a demo_user login under Robolectric, including the side menu and
 * the screens it opens. It also covers push registration, the boot broadcast, reconnecting after a
 * network change, the control tab's weather, alarms and scenes, device control by region, and
 * region management. A Geocoder shadow makes any location resolve to the city a test sets. setUp
 * clears the Globals lists, so each test's waits start from null rather than from a previous
 * test's data. Tests build each screen from the intent a tap started, then poll with waitFor until
 * the hub's values, read through Hubs, and the views agree.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.idle;
import static com.elmelia.smarthome.AppRun.logInAsDemoUser;
import static com.elmelia.smarthome.AppRun.menuItem;
import static com.elmelia.smarthome.AppRun.nextScreen;
import static com.elmelia.smarthome.AppRun.tap;
import static com.elmelia.smarthome.AppRun.text;
import static com.elmelia.smarthome.AppRun.toastShown;
import static com.elmelia.smarthome.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.elmelia.smarthome.activities.AlarmLinkageActivity;
import com.elmelia.smarthome.activities.AreaManagerActivity;
import com.elmelia.smarthome.activities.BaoJingXXActivity;
import com.elmelia.smarthome.activities.DevManagerListActivity;
import com.elmelia.smarthome.activities.DisarmingActivity;
import com.elmelia.smarthome.activities.GuardSystemActivity;
import com.elmelia.smarthome.activities.HistoryActivity;
import com.elmelia.smarthome.activities.HostListActivity;
import com.elmelia.smarthome.activities.HostValidateActivtiy;
import com.elmelia.smarthome.activities.SceneDevListActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.activity.ZNKZActivity;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.util.Globals;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.Hubs;
import standin.WeatherServer;

/** Jobs 13-16: the main tabs, the home dashboard, devices by region and regions, connected to SH20140001. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainFrameTest.ShadowCityGeocoder.class)
public class MainFrameTest {

	/**
	 * Ids of the hub objects the region tests switch and then read back with onHub(id).
	 */
	private static final String HOST = "SH20140001", LIGHT = "00158d0000a1b201", LAMP = "00158d0000a1b203",
			SHADE = "00158d0000a1b204", SIREN = "00158d0000a1b208";
	/**
	 * The main tabs screen reached by signIn; later steps read its side menu and tab host.
	 */
	private MenuTabActivity tabs;

	/** The address the phone's geocoder gives for any place: the city set by the test. */
	@Implements(Geocoder.class)
	public static class ShadowCityGeocoder {
		/**
		 * Set by a test before it simulates a location fix. It is static, so it keeps its value
		 * for tests that run afterwards.
		 */
		static String city;

		/**
		 * Makes Geocoder.isPresent() return true under Robolectric, so the reverse geocoding is
		 * available to the app.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and the limit, returning one Address in the China locale whose
		 * locality is the set city.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Collections.singletonList(a);
		}
	}

	@Before
	public void setUp() {
		// The lists are nulled so each login's wait depends on data fetched in this test, and
		// WeatherServer is started for the control tab's weather.
		AppRun.freshCloud();
		WeatherServer.start();
		Globals.OBJECTARRAYLIST = null;
		Globals.SCENEOBJECTLIST = null;
		Globals.OR_REGIONLIST = null;
		Globals.CAMERAOBJECTLIST = null;
		Globals.mCurrentHomeController = null;
	}

	/** Logs in and lands on the main tabs, which then find the account's host. */
	private void signIn() throws Exception {
		tabs = (MenuTabActivity) AppRun.follow(logInAsDemoUser());
	}

	/** Logs in and waits for the host's scenes, regions, devices and cameras. */
	private void logIn() throws Exception {
		signIn();
		// The connect flag and all four lists must be set before the test goes on.
		assertTrue("not connected", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.CONNECTSTATE && Globals.SCENEOBJECTLIST != null && Globals.OR_REGIONLIST != null
						&& Globals.OBJECTARRAYLIST != null && Globals.CAMERAOBJECTLIST != null;
			}
		}));
	}

	/**
	 * The hub's current "value" of the object as a string, for example "on" or "255".
	 */
	private static String onHub(String id) {
		return Hubs.get(HOST).object(id).get("value").getAsString();
	}

	private static String shown(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void mainTabsShowTheHostAndTheSideMenuOpensEachScreen() throws Exception {
		Hubs.get(HOST).object("00158d0000a1b205").addProperty("LQI", ""); // the sensor has reported no link quality yet
		logIn();
		// The host holds 8 objects, and the guard-state menu item must come to show
		// ZNJJ_HOME_CEFANG_CHA once the host answers.
		assertEquals(8, Globals.OBJECTARRAYLIST.size());
		final View menu = tabs.getResideMenu();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(R.string.ZNJJ_HOME_CEFANG_CHA).equals(shown(menuItem(menu, "布防状态"), R.id.residemenu_item_state));
			}
		}));
		assertEquals("已连接", shown(menu, R.id.residemenu_info_station));
		assertTrue(waitFor(new Callable<Boolean>() { // the push id is uploaded with the phone's terminal
			public Boolean call() {
				return CloudServer.terminal("demo_user") != null;
			}
		}));
		// The uploaded terminal's devicetoken must equal the JPush registration id the app holds.
		assertEquals(JPushInterface.getRegistrationID(tabs), CloudServer.terminal("demo_user").get("devicetoken").getAsString());
		String[] items = { "布防状态", "我的好友", "场景配置", "设备管理", "报警联动", "定时任务", "区域管理", "历史记录" };
		Class<?>[] screens = { GuardSystemActivity.class, HostValidateActivtiy.class, SceneDevListActivity.class,
				DevManagerListActivity.class, AlarmLinkageActivity.class, DisarmingActivity.class,
				AreaManagerActivity.class, HistoryActivity.class };
		// Each item is clicked in turn, and the started intent must name the screen at the same
		// index, so items and screens must stay equal in length and order.
		for (int i = 0; i < items.length; i++) {
			menuItem(menu, items[i]).performClick();
			assertEquals(items[i], screens[i].getName(), nextScreen().getComponent().getClassName());
		}
		((View) menu.findViewById(R.id.residemenu_info_title).getParent()).performClick();
		assertEquals(HostListActivity.class.getName(), nextScreen().getComponent().getClassName());

		((RadioButton) tabs.findViewById(R.id.main_tab_wd_radio)).setChecked(true);
		assertEquals("wode", tabs.getTabHost().getCurrentTabTag());
		((RadioButton) tabs.findViewById(R.id.main_tab_zj_radio)).setChecked(true);
		assertEquals("zhijia", tabs.getTabHost().getCurrentTabTag());
	}

	/** Job 33: a phone that started the app at boot is not asked to allow that on the first run. */
	@Test
	public void afterABootThePushServiceRunsAndTheFirstRunAsksNothing() throws Exception {
		// The boot broadcast must start the push service. After the login, no jpush_init toast is
		// shown and boot_broadcast reads 0; the -1 default would only come back if the key had
		// never been written.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertEquals("cn.jpush.android.service.PushService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
		signIn();
		assertFalse(ShadowToast.showedToast(text(R.string.jpush_init)));
		assertEquals(0, tabs.getSharedPreferences("Global", Context.MODE_PRIVATE).getInt("boot_broadcast", -1));
	}

	@Test
	public void aNetworkChangeReconnectsTheHost() throws Exception {
		logIn();
		// The offline hub is waited on until the app drops its connection. The CONNECTIVITY_ACTION
		// broadcast then has to bring it back, with the side menu showing 已连接 again.
		Hubs.setOnline(HOST, false);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Globals.CONNECTSTATE;
			}
		}));
		Hubs.setOnline(HOST, true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.CONNECTSTATE && "已连接".equals(shown(tabs.getResideMenu(), R.id.residemenu_info_station));
			}
		}));
	}

	/** The control tab of the main tabs (TabHost starts no tab activity here): the screen its intent names. */
	private ActivityController<ZNKZActivity> home() {
		// setup runs the activity through create, start and resume, and idle then lets the work it
		// posted finish.
		ActivityController<ZNKZActivity> c = Robolectric.buildActivity(ZNKZActivity.class,
				new Intent(tabs, ZNKZActivity.class)).setup();
		idle();
		return c;
	}

	@Test
	public void homeShowsUnreadAlarmsTheCitysWeatherAndRunsAScene() throws Exception {
		logIn();
		// The city is set before the fix so the geocoder shadow answers with it. The fix is
		// stamped with the current wall-clock and elapsed time.
		ShadowCityGeocoder.city = "杭州市";
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.25);
		fix.setLongitude(120.17);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		ActivityController<ZNKZActivity> c = home();
		final View home = c.get().getWindow().getDecorView();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "17\u2103".equals(shown(home, R.id.zhijia_tmp));
			}
		}));
		assertEquals("杭州", shown(home, R.id.zhijia_city_location));
		assertEquals("74", shown(home, R.id.zhijia_hum));
		assertEquals("57", shown(home, R.id.zhijia_pm25));
		assertEquals("良", shown(home, R.id.zhijia_jhq_level));

		// no alarm read yet; the alarm list fetches the host's three, unread
		assertEquals(View.INVISIBLE, home.findViewById(R.id.zhijia_num_tv).getVisibility());
		home.findViewById(R.id.zhijia_alarm_re).performClick();
		Intent alarms = nextScreen();
		assertEquals(BaoJingXXActivity.class.getName(), alarms.getComponent().getClassName());
		// The alarm list is built from the intent the tap started, and the wait ends when the
		// database counts 3 unread alarms.
		final ActivityController<? extends Activity> list = Robolectric.buildActivity(BaoJingXXActivity.class, alarms).setup();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new DatabaseImpl().getUnreadAlarmNums() == 3;
			}
		}));
		// Home is stopped and restarted after the list is gone, so its resume shows the badge 3
		// and the area line built from the region and alarm_type0.
		c.pause().stop();
		list.pause().stop().destroy();
		c.restart().resume();
		idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.zhijia_num_tv).getVisibility());
		assertEquals("3", shown(home, R.id.zhijia_num_tv));
		assertEquals("客厅" + text(R.string.alarm_type0), shown(home, R.id.zhijia_area_tv));

		GridView scenes = (GridView) home.findViewById(R.id.zhijia_gridview);
		assertEquals(2, scenes.getAdapter().getCount()); // the scene and the add entry
		// The first cell is the scene. It is done once the hub shows LIGHT on, LAMP at 200 and
		// SHADE at 255.
		scenes.performItemClick(null, 0, 0);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "on".equals(onHub(LIGHT)) && "200".equals(onHub(LAMP)) && "255".equals(onHub(SHADE));
			}
		}));
	}

	/** Home is left while a pull to refresh is still on its way: the host's answers still land. */
	/** A finger pulls the view down from its top at x, far enough to start a refresh. */
	private static void pullDown(View pull, float x) {
		// The finger goes down at y 5 and moves to 100, then 900, before lifting, an 895 px drag
		// over 60 ms at one x.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, 100, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, x, 900, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, x, 900, 0));
	}

	@Test
	public void leavingHomeBeforeARefreshAnswers() throws Exception {
		logIn();
		ActivityController<ZNKZActivity> c = home();
		View pull = c.get().findViewById(R.id.zhijia_refreshable);
		float x = pull.getWidth() / 2f;
		// The refresh is started, the scene list cleared and home destroyed at once. The wait
		// passes only if the refresh's answer still sets SCENEOBJECTLIST after the screen is gone.
		pullDown(pull, x);
		Globals.SCENEOBJECTLIST = null;
		c.pause().stop().destroy();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.SCENEOBJECTLIST != null;
			}
		}));
	}

	/** Taps the region's tab of the control screen and answers that tab's device list. */
	private static ListView region(ZNKZActivity home, String name) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// Finds the page whose title equals name; with no such title the loop runs past the
		// adapter's pages.
		int i = 0;
		while (!name.equals(pager.getAdapter().getPageTitle(i)))
			i++;
		((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(i).performClick();
		idle();
		// The indicator's first child holds one tab per page. The page's fragment is found by the
		// "android:switcher:<pager id>:<index>" tag FragmentPagerAdapter gives it.
		return (ListView) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i)
				.getView().findViewById(R.id.tab_content_shade_list).findViewById(android.R.id.list);
	}

	/** The row (or light cell) of the region's list showing this device name. */
	private static View device(ListView list, String name) {
		// The list's rows are laid out first. A row with a light grid is searched cell by cell,
		// any other row as a whole, against the three name views; null means no shown name
		// matches, which pullToRefreshShowsTheHubsNewList waits for.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			GridView grid = (GridView) row.findViewById(R.id.tab_content_light_grid);
			if (grid != null)
				shadowOf(grid).populateItems();
			for (View cell : grid != null ? children(grid) : new View[] { row })
				for (int id : new int[] { R.id.light_name, R.id.dlight_name, R.id.shade_name })
					if (cell.findViewById(id) != null && name.equals(shown(cell, id)))
						return cell;
		}
		return null;
	}

	private static View[] children(ViewGroup g) {
		View[] v = new View[g.getChildCount()];
		for (int i = 0; i < v.length; i++)
			v[i] = g.getChildAt(i);
		return v;
	}

	private static int picture(View cell, int id) {
		// Robolectric records the resource id each drawable was created from, and this returns it
		// for the image in the cell.
		return shadowOf(((ImageView) cell.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Waits for the hub's value of a device and for the list to show it with this picture. */
	private static void changes(final String id, final String value, final ListView list, final String name,
			final int img, final int picture) throws Exception {
		assertTrue(name, waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = device(list, name);
				// A picture of 0 skips the image check, as for the shade, which is checked by hub
				// value only.
				return value.equals(onHub(id)) && (picture == 0 || picture(v, img) == picture);
			}
		}));
	}

	@Test
	public void switchDimMoveAShadeAndSoundTheSirenByRegion() throws Exception {
		logIn();
		ZNKZActivity home = home().get();
		ListView room = region(home, "客厅");
		// Each tap is followed by a wait on both the hub value and the row's picture. The shade's
		// stop tap is not checked, and its close must end at 0.
		device(room, "客厅吊灯").performClick();
		changes(LIGHT, "on", room, "客厅吊灯", R.id.light_img, R.drawable.light_on);
		device(room, "客厅警笛").performClick();
		changes(SIREN, "on", room, "客厅警笛", R.id.light_img, R.drawable.light_on);
		device(room, "客厅窗帘").findViewById(R.id.shade_open).performClick();
		changes(SHADE, "255", room, "客厅窗帘", 0, 0);
		device(room, "客厅窗帘").findViewById(R.id.shade_stop).performClick();
		device(room, "客厅窗帘").findViewById(R.id.shade_close).performClick();
		changes(SHADE, "0", room, "客厅窗帘", 0, 0);

		ListView bedroom = region(home, "卧室");
		// One add step takes the lamp to 160, showing dimmablelight_5, and the centre tap takes it
		// back to 0, showing dimmablelight_0.
		device(bedroom, "卧室台灯").findViewById(R.id.dlight_add).performClick();
		changes(LAMP, "160", bedroom, "卧室台灯", R.id.dlight_img, R.drawable.dimmablelight_5);
		device(bedroom, "卧室台灯").findViewById(R.id.dlight_center).performClick();
		changes(LAMP, "0", bedroom, "卧室台灯", R.id.dlight_img, R.drawable.dimmablelight_0);
	}

	@Test
	public void aControllerStoppedAndStartedAgainStillSwitches() throws Exception {
		logIn();
		// The controller is stopped and started again on the current data channel before any
		// control is sent.
		Globals.mCurrentHomeController.stop();
		Globals.mCurrentHomeController.start(Globals.mCurrentDataChannel);
		ListView room = region(home().get(), "客厅");
		device(room, "客厅吊灯").performClick();
		changes(LIGHT, "on", room, "客厅吊灯", R.id.light_img, R.drawable.light_on);
	}

	@Test
	public void pullToRefreshShowsTheHubsNewList() throws Exception {
		logIn();
		ZNKZActivity home = home().get();
		final ListView room = region(home, "客厅");
		// Rows minus headers and footers: two devices before the shade is moved.
		assertEquals(2, room.getAdapter().getCount() - room.getHeaderViewsCount() - room.getFooterViewsCount());
		Hubs.get(HOST).object(SHADE).addProperty("region", "卧室"); // moved by another phone
		// The pull goes to the list's parent, the layout that takes the refresh gesture.
		View pull = (View) room.getParent();
		float x = room.getWidth() / 2f;
		pullDown(pull, x);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return device(room, "客厅窗帘") == null;
			}
		}));
		assertEquals(1, room.getAdapter().getCount() - room.getHeaderViewsCount() - room.getFooterViewsCount());
	}

	/** Opens region management from the side menu. */
	private ActivityController<AreaManagerActivity> regions() throws Exception {
		// The region screen is built from the intent the side menu started, then set up and idled.
		menuItem(tabs.getResideMenu(), "区域管理").performClick();
		ActivityController<AreaManagerActivity> c = Robolectric.buildActivity(AreaManagerActivity.class, nextScreen())
				.setup();
		idle();
		return c;
	}

	/** The names the region grid shows, the add cell as "+". */
	private static String grid(Activity a) {
		// Each cell adds "+" when its add image shows, otherwise its name, plus "*" when its
		// choose icon shows. The trimmed result is, for example, "客厅 卧室 +".
		GridView grid = (GridView) a.findViewById(R.id.area_grid);
		shadowOf(grid).populateItems();
		String names = "";
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			names += (cell.findViewById(R.id.area_addimg).getVisibility() == View.VISIBLE ? "+" : shown(cell, R.id.area_name))
					+ (cell.findViewById(R.id.area_chooseicon).getVisibility() == View.VISIBLE ? "*" : "") + " ";
		}
		return names.trim();
	}

	/**
	 * Region names from the hub with "+" appended, so the text compares with grid() once "*" marks
	 * are removed.
	 */
	private static String onHub() {
		String names = "";
		for (JsonElement e : Hubs.get(HOST).list("regionlist"))
			names += e.getAsJsonObject().get("name").getAsString() + " ";
		return names + "+";
	}

	/** Taps a cell of the region grid; adding or renaming asks for the name, which is typed and confirmed. */
	private static void cell(Activity a, int position, String name) {
		// A null name means a plain tap, used to pick a region. Otherwise the dialog's EditText,
		// found through AppRun.find, gets the name and the positive button confirms it.
		GridView grid = (GridView) a.findViewById(R.id.area_grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
		if (name == null)
			return;
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) AppRun.find(dialog.getWindow().getDecorView(), EditText.class::isInstance)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void shows(final Activity a, final String names) throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid and the hub's regionlist must agree before the wait ends.
				return names.equals(grid(a)) && names.replace("*", "").equals(onHub());
			}
		}));
	}

	@Test
	public void addRenameDeleteAndPickRegions() throws Exception {
		logIn();
		Activity a = regions().get();
		assertEquals("客厅 卧室 +", grid(a));
		// Position 2 is the add cell, so this adds 书房; after the edit tap, the same position
		// renames it.
		cell(a, 2, "书房");
		shows(a, "客厅 卧室 书房 +");
		tap(a, R.id.base_title_btn); // edit
		cell(a, 2, "儿童房");
		shows(a, "客厅 卧室 儿童房 +");
		((GridView) a.findViewById(R.id.area_grid)).getChildAt(0).findViewById(R.id.area_deleteicon).performClick();
		shows(a, "卧室 儿童房 +");
		tap(a, R.id.base_title_btn); // done
		// After done, tapping cell 1 picks 儿童房, which the grid marks with "*".
		cell(a, 1, null);
		shows(a, "卧室 儿童房* +");
	}

	@Test
	public void aRegionNeedsANewNameAndAFailedDeleteKeepsIt() throws Exception {
		logIn();
		Activity a = regions().get();
		// An empty name toasts area_not and an existing name toasts area_existed; neither reaches
		// the hub.
		cell(a, 2, "");
		assertTrue(toastShown(text(R.string.area_not)));
		cell(a, 2, "卧室");
		assertTrue(toastShown(text(R.string.area_existed)));
		shows(a, "客厅 卧室 +");

		Hubs.get(HOST).s.addProperty("online", false); // the hub stops answering; its channel still looks up
		tap(a, R.id.base_title_btn);
		((GridView) a.findViewById(R.id.area_grid)).getChildAt(0).findViewById(R.id.area_deleteicon).performClick();
		// The delete fails with -1 appended to area_update_error, and the grid keeps both regions.
		assertTrue(toastShown(text(R.string.area_update_error) + ",-1"));
		assertEquals("客厅 卧室 +", grid(a));
	}

	@Test
	public void aRefreshAfterComingBackShowsEachRegionOnce() throws Exception {
		logIn();
		ActivityController<AreaManagerActivity> c = regions();
		// The screen is stopped and resumed before the refresh, and the region added on the hub
		// must then appear just once.
		c.pause().stop();
		c.restart().resume();
		Hubs.get(HOST).list("regionlist").add(JsonParser.parseString("{'name':'书房','image':''}"));
		((SwipeRefreshLayout.OnRefreshListener) c.get()).onRefresh();
		shows(c.get(), "客厅 卧室 书房 +");
	}

	@Test
	public void regionsAddedSinceAnEmptyListShowWhenTheScreenOpens() throws Exception {
		Hubs.get(HOST).s.add("regionlist", new JsonArray()); // the host has no region yet
		logIn();
		Hubs.get(HOST).list("regionlist").add(JsonParser.parseString("{'name':'书房','image':''}"));
		shows(regions().get(), "书房 +");
	}

	@Test
	public void regionsOpenBeforeTheHostAnswers() throws Exception {
		// With the hub offline, the test waits only for the controller to exist. The region screen
		// then shows an empty grid and is destroyed without waiting for the host.
		Hubs.setOnline(HOST, false);
		signIn();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.mCurrentHomeController != null;
			}
		}));
		ActivityController<AreaManagerActivity> c = regions();
		assertEquals("", grid(c.get()));
		c.pause().stop().destroy();
	}
}
