/*
 * Drives the app's device management screens under Robolectric the way a user would, by logging in
 * as the demo user and tapping through menus, then checks both the screens and the device records
 * Hubs holds for HOST. Each test starts from fresh cloud data and opens the device list through
 * openDeviceManagement, which also stores the list's ListView in rows. The row helpers use rows to
 * find devices by id. Screen changes go through nextScreen and follow, and back returns to the
 * earlier activity, so helpers must run in the order a user moves between screens.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.back;
import static com.elmelia.smarthome.AppRun.follow;
import static com.elmelia.smarthome.AppRun.idle;
import static com.elmelia.smarthome.AppRun.logInAsDemoUser;
import static com.elmelia.smarthome.AppRun.menuItem;
import static com.elmelia.smarthome.AppRun.nextScreen;
import static com.elmelia.smarthome.AppRun.open;
import static com.elmelia.smarthome.AppRun.tap;
import static com.elmelia.smarthome.AppRun.text;
import static com.elmelia.smarthome.AppRun.toastShown;
import static com.elmelia.smarthome.AppRun.type;
import static com.elmelia.smarthome.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelia.smarthome.activities.DevManagerListActivity;
import com.elmelia.smarthome.activities.DevManagerSetActivity;
import com.elmelia.smarthome.activities.KeySetActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.widget.PullToRefreshListView;
import com.google.gson.JsonObject;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.Hubs;

/** Jobs 17-20: device management of host SH20140001 (hub stand-in), reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * These are the ids of the host and its devices. The tests match list rows, view tags and hub
	 * records against these exact strings.
	 */
	private static final String HOST = "SH20140001", SENSOR = "00158d0000a1b20a", LIGHT = "00158d0000a1b201",
			OUTLET = "00158d0000a1b202", LAMP = "00158d0000a1b203", SHADE = "00158d0000a1b204", KEY = "00158d0000a1b209";
	/**
	 * The delay pickers, in the order addToKey fills them: the n-th delay value goes to the n-th
	 * picker.
	 */
	private static final int[] PICKERS = { R.id.alarm_state_numberPicker1, R.id.alarm_state_numberPicker2,
			R.id.alarm_state_numberPicker3 };
	/**
	 * Set by openDeviceManagement, so row, waitForRow and openRow only work after that call;
	 * deleteADeviceByLongPress points it at a second list.
	 */
	private ListView rows;

	@Before
	public void setUp() {
		// Globals fields are static and outlive a single test, so clearing the region lists makes
		// the wait in openDeviceManagement see data loaded for this test, not data the previous
		// test left behind.
		AppRun.freshCloud();
		Globals.REGIONNAMELIST = null;
		Globals.OR_REGIONLIST = null;
	}

	/**
	 * Returns the hub's record for a device; the delete test expects null once the device has been
	 * removed.
	 */
	private static JsonObject onHub(String id) {
		return Hubs.get(HOST).object(id);
	}

	/** Logs in, waits for the host's data and opens device management from the side menu. */
	private Activity openDeviceManagement() throws Exception {
		MenuTabActivity tabs = (MenuTabActivity) follow(logInAsDemoUser());
		// Login alone is not enough: the side menu is opened only after the connection is up and
		// both region lists have arrived.
		assertTrue("not connected", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.CONNECTSTATE && Globals.REGIONNAMELIST != null && Globals.OR_REGIONLIST != null;
			}
		}));
		menuItem(tabs.getResideMenu(), "设备管理").performClick();
		Activity list = follow(nextScreen());
		rows = ((PullToRefreshListView) list.findViewById(R.id.dev_list)).getRefreshableView();
		return list;
	}

	/** The list position of a device, -1 if it is not listed. */
	private int row(String id) {
		// Adapter items that are not Zigbee are skipped, and the first position whose id matches
		// is returned.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i) instanceof Zigbee && id.equals(((Zigbee) rows.getAdapter().getItem(i)).getId()))
				return i;
		return -1;
	}

	private void waitForRow(final String id) throws Exception {
		// The list fills asynchronously, so this polls row until the device appears; if waitFor
		// gives up, it fails naming the id.
		assertTrue(id + " not listed", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return row(id) >= 0;
			}
		}));
	}

	private Activity openRow(String id) throws Exception {
		waitForRow(id);
		// The position is looked up again at click time, so it is current even if the list
		// reloaded while waiting.
		rows.performItemClick(null, row(id), 0);
		return follow(nextScreen());
	}

	/** Waits for the screen's task: its loading dialog closes. */
	private static boolean taskDone() throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Done means the most recently shown dialog is hidden, so call this only after the
				// action that shows the loading dialog.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Edits a text of the device screen through ModifyActivity. */
	private static void modify(Activity set, int row, String text) throws Exception {
		// Here row is a layout id on the device screen, not a list position. The title button
		// saves the edit, and back leaves focus on set for the next tap.
		tap(set, row);
		Activity edit = follow(nextScreen());
		type(edit, R.id.modify_edit, text);
		tap(edit, R.id.base_title_btn);
		back(set, edit);
	}

	@Test
	public void aWaitingDeviceJoinsAndItsKeyOpensIt() throws Exception {
		final Activity list = openDeviceManagement();
		waitForRow(SENSOR);
		// At the start, the sensor is listed with hub type IASZone and no device is waiting to
		// join.
		assertEquals("IASZone", onHub(SENSOR).get("type").getAsString());
		assertEquals(0, Hubs.get(HOST).list("joining").size());

		Hubs.pressKey(HOST, LIGHT); // opens no screen
		// Await and idle let the light's key press be fully handled before the sensor's, so the
		// screen followed next belongs to the sensor.
		Hubs.await();
		idle();
		Hubs.pressKey(HOST, SENSOR);
		Activity screen = follow(nextScreen());
		assertTrue(screen instanceof DevManagerSetActivity);
		// The screen's static zigbee field carries the device it was opened for.
		assertEquals(SENSOR, DevManagerSetActivity.zigbee.getId());
		back(list, screen);
		list.onBackPressed();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.isFinishing();
			}
		}));
		// Leaving the list clears the composer global.
		assertEquals(null, Globals.mSHZigbeeComposer);
	}

	@Test
	public void aBlankNameIsRefusedAndAnUnreachableHostIsReported() throws Exception {
		openDeviceManagement();
		Activity set = openRow(SHADE);
		// The edited time shows on the device screen before any save.
		modify(set, R.id.dev_set_time_layout, "45");
		assertEquals("45", ((TextView) set.findViewById(R.id.dev_set_time)).getText().toString());
		// A single space counts as blank: saving shows null_error and the screen stays open.
		modify(set, R.id.dev_set_name_layout, " ");
		tap(set, R.id.base_title_btn);
		assertTrue(toastShown(text(R.string.null_error)));
		assertFalse(set.isFinishing());

		modify(set, R.id.dev_set_name_layout, "客厅纱帘");
		// With the host offline, saving reports a connection failure and the hub keeps the name
		// from the fresh data, not the edited one.
		Hubs.setOnline(HOST, false);
		tap(set, R.id.base_title_btn);
		assertTrue(toastShown(text(R.string.ZNJJ_HOME_HOSTCONNECT_FAILD)));
		assertEquals("客厅窗帘", onHub(SHADE).get("name").getAsString());
	}

	@Test
	public void editTheNewDeviceThenTestALight() throws Exception {
		openDeviceManagement();
		Activity set = openRow(SENSOR);
		tap(set, R.id.dev_set_region_layout);
		Activity areas = follow(nextScreen());
		AdapterView<?> grid = (AdapterView<?>) areas.findViewById(R.id.area_grid);
		// Grid position 1 is expected to save the region asserted below.
		grid.performItemClick(null, 1, 1);
		back(set, areas);
		tap(set, R.id.dev_set_img_layout);
		Activity icons = follow(nextScreen());
		((AdapterView<?>) icons.findViewById(R.id.dev_icon_grid)).performItemClick(null, 3, 3);
		tap(icons, R.id.base_title_btn);
		back(set, icons);
		tap(set, R.id.dev_set_anti_layout);
		Activity zones = follow(nextScreen());
		((ViewGroup) zones.findViewById(R.id.llList)).getChildAt(2).performClick();
		back(set, zones);
		tap(set, R.id.dev_set_always_layout);
		Activity open = follow(nextScreen());
		tap(open, R.id.dev_set_open_1);
		back(set, open);
		((CheckBox) set.findViewById(R.id.dev_set_enable2)).setChecked(false);
		modify(set, R.id.dev_set_name_layout, "厨房水浸");
		// All the edits go out in this one save; taskDone waits for its loading dialog before the
		// hub record is read.
		tap(set, R.id.base_title_btn);
		assertTrue(taskDone());
		JsonObject sensor = onHub(SENSOR);
		assertEquals("厨房水浸", sensor.get("name").getAsString());
		assertEquals("卧室", sensor.get("region").getAsString());
		// Icon, zone type and normal-open are the entries at the positions picked: icon 3, zone
		// child 2 and the first open option.
		assertEquals(Globals.icoName[3], sensor.get("icon").getAsString());
		assertEquals(Globals.antiKey[2], sensor.get("zonetype").getAsString());
		assertEquals(1, sensor.get("normalOpen").getAsInt());
		assertEquals("false", sensor.get("valid").getAsString());

		set = openRow(LIGHT);
		CheckBox test = (CheckBox) set.findViewById(R.id.dev_set_state);
		// Checking the state box sends a command at once, with no save, and each toggle waits for
		// its own loading dialog.
		test.setChecked(true);
		assertTrue(taskDone());
		assertEquals("on", onHub(LIGHT).get("value").getAsString());
		test.setChecked(false);
		assertTrue(taskDone());
		assertEquals("off", onHub(LIGHT).get("value").getAsString());
	}

	@Test
	public void deleteADeviceByLongPress() throws Exception {
		openDeviceManagement();
		waitForRow(OUTLET);
		// The listener is called directly with the outlet's position, and idle lets the confirm
		// dialog appear.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(OUTLET), 0);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastShown(text(R.string.dev_delete_success)));
		assertEquals(-1, row(OUTLET));
		assertEquals(null, onHub(OUTLET));

		// picking devices for a scene offers no delete
		rows = ((PullToRefreshListView) open(DevManagerListActivity.class, null).findViewById(R.id.dev_list))
				.getRefreshableView();
		// Returning false means the long press was not consumed, so no delete dialog opens.
		assertFalse(rows.getOnItemLongClickListener().onItemLongClick(rows, null, row(LAMP), 0));
	}

	/** Adds a device to the key's list through ControllerList and ControlSet with one action. */
	private void addToKey(Activity key, String device, int action, int... delay) throws Exception {
		// The device list finds the device by its view tag, and action is the id of the button to
		// tap on the set screen.
		tap(key, R.id.tvKeyAdd);
		Activity devices = follow(nextScreen());
		devices.findViewById(R.id.llList).findViewWithTag(device).performClick();
		Activity set = follow(nextScreen());
		tap(set, action);
		// Delay values fill the pickers in PICKERS order; zero values leave them untouched, and
		// more than three would run past the array.
		for (int i = 0; i < delay.length; i++)
			((NumberPicker) set.findViewById(PICKERS[i])).setValue(delay[i]);
		tap(set, R.id.tv_endtitle);
		back(devices, set);
		back(key, devices);
	}

	@Test
	public void configureAWirelessKey() throws Exception {
		openDeviceManagement();
		waitForRow(LIGHT);
		Hubs.pressKey(HOST, KEY);
		final Activity key = follow(nextScreen());
		assertTrue(key instanceof KeySetActivity);
		// The key starts with exactly one device listed, LIGHT, which is why it is edited by tag
		// below instead of added.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) key.findViewById(R.id.llList)).getChildCount() == 1;
			}
		}));
		addToKey(key, OUTLET, R.id.btntoggle);
		addToKey(key, LAMP, R.id.btnoff, 0, 1, 5);
		key.findViewById(R.id.llList).findViewWithTag(LIGHT).performClick();
		Activity set = follow(nextScreen());
		tap(set, R.id.btnon);
		tap(set, R.id.tv_endtitle);
		back(key, set);
		tap(key, R.id.base_title_btn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return key.isFinishing();
			}
		}));
		// LIGHT, already on the key, comes first, then OUTLET and LAMP in the order they were
		// added. LAMP's pickers were set to 0, 1 and 5 and are expected as 65.
		assertEquals("[{\"objectId\":\"" + LIGHT + "\",\"command\":\"set-value\",\"commandValue\":\"on\"},"
				+ "{\"objectId\":\"" + OUTLET + "\",\"command\":\"toggle-value\",\"commandValue\":\"\"},"
				+ "{\"objectId\":\"" + LAMP + "\",\"command\":\"delay-off\",\"commandValue\":\"65\"}]",
				Hubs.get(HOST).s.getAsJsonObject("keyControls").get(KEY).toString());
	}
}
