/*
 * Drives the app's host screens under Robolectric, working against the CloudServer and Hubs
 * classes. It covers the host list, switching hosts, deleting hosts, host users, access requests,
 * QR codes, LAN connections, renaming, icons and firmware upgrades. Each test starts from
 * AppRun.freshCloud() and either logs in through the real login screen or opens a screen directly
 * with a bundle. It then moves from screen to screen by following the intent each tap started,
 * using nextScreen, follow and back. Helpers such as shows and waitFor poll until background work
 * has reached the views or the hub, and only then does a test assert.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.back;
import static com.elmelia.smarthome.AppRun.follow;
import static com.elmelia.smarthome.AppRun.go;
import static com.elmelia.smarthome.AppRun.idle;
import static com.elmelia.smarthome.AppRun.nextScreen;
import static com.elmelia.smarthome.AppRun.open;
import static com.elmelia.smarthome.AppRun.tap;
import static com.elmelia.smarthome.AppRun.text;
import static com.elmelia.smarthome.AppRun.toastShown;
import static com.elmelia.smarthome.AppRun.type;
import static com.elmelia.smarthome.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelia.smarthome.activities.DeviceModifyActivity;
import com.elmelia.smarthome.activities.HostListActivity;
import com.elmelia.smarthome.activities.HostRequestActivity;
import com.elmelia.smarthome.activities.MainActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.Hubs;
import standin.Hubs.Hub;

/** Jobs 7-12: the host screens against the cloud and hub stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HostTest {

	/**
	 * The main tabs screen reached by the last login or LAN connection. sideMenu and the switching
	 * assertions read it, so logIn or a LAN connect must have set it first.
	 */
	private Activity tabs;

	/**
	 * Runs before every test, so each one starts from the accounts and hubs AppRun.freshCloud sets
	 * up rather than from what an earlier test bound or deleted.
	 */
	@Before
	public void setUp() {
		AppRun.freshCloud();
	}

	/**
	 * Reads the name the app saved under Globals.USERNAME in the "Global" preferences, or "" when
	 * none was saved. After a host switch or LAN connect, the assertions expect it to hold the
	 * host's SIP address rather than the login name.
	 */
	private static String current() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Global", Context.MODE_PRIVATE)
				.getString(Globals.USERNAME, "");
	}

	/** Logs in and lands on the main tabs connected to the account's host. */
	private void logIn(String user, String password) throws Exception {
		// The login screen is opened with no extras, and the tabs are whatever screen the login
		// button starts.
		Activity login = open(MainActivity.class, null);
		type(login, R.id.edUser, user);
		type(login, R.id.edPassword, password);
		tap(login, R.id.btnLogin);
		tabs = follow(nextScreen());
		// The wait ends once the device list is loaded and either the account has no host (an
		// empty list, as for alice_01) or the host's channel is connected with its objects
		// fetched.
		assertTrue("not connected", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.DEVICELIST != null
						&& (Globals.DEVICELIST.isEmpty() || Globals.CONNECTSTATE && Globals.OBJECTARRAYLIST != null);
			}
		}));
	}

	/** A new account with no host, as the register screen makes it. */
	private static void newAccount(String user) throws Exception {
		// A captcha is applied for first so CloudServer.lastCaptcha() has one to send. The
		// password goes up as the MD5 of "SOFI" + password + "2014", the same form demo_user's
		// login uses with "SOFI1234562014".
		WebServiceApiImpl ws = new WebServiceApiImpl();
		ws.PCM_ApplyCaptcha("");
		ws.PCM_UserRegister(user, UiCommon.INSTANCE.toMd5(("SOFI" + "secret1" + "2014").getBytes()), "0",
				CloudServer.lastCaptcha(), "", "", "");
	}

	/** Taps a button of the popup window shown last. */
	private static void popup(int button) {
		// Takes the popup shown last from the application's shadow, so the preceding tap must have
		// opened one. idle then runs whatever the click posted.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		idle();
	}

	/** Taps an item of the main tabs' side menu, and opens the screen it starts. */
	private Activity sideMenu(String item) throws Exception {
		// The menu is opened first so its items are in the window. The first view whose text
		// matches is taken, and the click goes to its parent, the row.
		MenuTabActivity.showLeftMenuM();
		ArrayList<View> found = new ArrayList<View>();
		tabs.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		return follow(nextScreen());
	}

	/** Logs in and opens the host list from the side menu's header. */
	private HostListActivity hostList(String user, String password) throws Exception {
		logIn(user, password);
		// The header title itself is not clicked: its parent row is what opens the host list.
		MenuTabActivity.showLeftMenuM();
		((View) tabs.findViewById(R.id.residemenu_info_title).getParent()).performClick();
		return (HostListActivity) follow(nextScreen());
	}

	/** Waits until the host list shows these rows ("name state;" each). */
	private static void shows(Activity list, final String expected) throws Exception {
		// The rows are read afresh on every poll. requestLayout lets the list catch up with
		// adapter changes, and only children holding a host_name view count.
		final ListView rows = (ListView) list.findViewById(R.id.base_listview);
		// A one-element array is used because the anonymous Callable can only capture final
		// locals. It keeps the last text, so the assertEquals after a timeout shows what the list
		// really held.
		final String[] s = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				rows.requestLayout();
				s[0] = "";
				for (int i = 0; i < rows.getChildCount(); i++) {
					View row = rows.getChildAt(i);
					if (row.findViewById(R.id.host_name) != null)
						s[0] += ((TextView) row.findViewById(R.id.host_name)).getText() + " "
								+ ((TextView) row.findViewById(R.id.host_connect_state)).getText() + ";";
				}
				// For example, two connected hosts give "客厅主机 <conntected>;办公室主机 <conntected>;",
				// each row ending in ";".
				return s[0].equals(expected);
			}
		});
		assertEquals(expected, s[0]);
	}

	/** The host list after the account also bound SH20140002 and the user pulled to refresh. */
	private HostListActivity twoHosts() throws Exception {
		HostListActivity list = hostList("demo_user", "123456");
		String on = text(R.string.conntected);
		shows(list, "客厅主机 " + on + ";");
		// Binds the second host through the web API using the session the login left behind, so
		// only the app's pull to refresh can bring it into the list.
		new WebServiceApiImpl().PCM_RegisterDevice("SH20140002");
		list.onRefresh();
		shows(list, "客厅主机 " + on + ";办公室主机 " + on + ";");
		return list;
	}

	private static void longPressThenConfirm(HostListActivity list, int row) {
		ListView rows = (ListView) list.findViewById(R.id.base_listview);
		// A long press opens a confirm dialog, and its positive button deletes that row's host.
		// Both steps are followed by idle so the dialog and its result are in place.
		rows.getChildAt(row).performLongClick();
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Swipes a row of the users list to the left and taps its menu's delete button. */
	private static void swipeThenDelete(ListView rows, int row) {
		View v = rows.getChildAt(row);
		// The swipe starts 10 px inside the list's right edge at the row's vertical centre, then
		// moves 200 px left over down, move and up events 0, 50 and 99 ms apart. The row's popup
		// menu that this opens has the delete button as its first child.
		float y = v.getTop() + v.getHeight() / 2f, x = rows.getWidth() - 10;
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(0, 99, MotionEvent.ACTION_UP, x - 200, y, 0));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
		idle();
	}

	/**
	 * Collects each entry's "username" in order. ArrayList.toString gives the "[a, b]" form the
	 * assertions compare, and an empty array gives "[]".
	 */
	private static String names(JsonArray users) {
		ArrayList<String> names = new ArrayList<String>();
		for (JsonElement u : users)
			names.add(u.getAsJsonObject().get("username").getAsString());
		return names.toString();
	}

	@Test
	public void listTheHostsAndSwitchToAnother() throws Exception {
		HostListActivity list = twoHosts();
		// With SH20140002 offline its row must read unconntected, and a tap on it only shows
		// host_noton without switching.
		Hubs.setOnline("SH20140002", false);
		shows(list, "客厅主机 " + text(R.string.conntected) + ";办公室主机 " + text(R.string.unconntected) + ";");
		ListView rows = (ListView) list.findViewById(R.id.base_listview);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(toastShown(text(R.string.host_noton)));
		// Back online, the same tap switches hosts. The wait ends when the object list holds that
		// host's two objects; the saved name is then the host's SIP address and the side menu
		// title is its name.
		Hubs.setOnline("SH20140002", true);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.OBJECTARRAYLIST != null && Globals.OBJECTARRAYLIST.size() == 2;
			}
		}));
		assertEquals("SH20140002@sip-gateway.example", current());
		assertEquals("办公室灯", Globals.OBJECTARRAYLIST.get(0).getName());
		assertEquals("办公室主机", ((TextView) tabs.findViewById(R.id.residemenu_info_title)).getText().toString());
	}

	@Test
	public void aRefreshAfterTheServiceForgotTheLoginAsksForARetryThenListsAgain() throws Exception {
		HostListActivity list = hostList("demo_user", "123456");
		shows(list, "客厅主机 " + text(R.string.conntected) + ";");
		CloudServer.reset(); // the service restarted: the app's session is gone
		list.onRefresh();
		// The first refresh after the reset ends in the retry toast. The second refresh must bring
		// the same connected row back.
		assertTrue(toastShown(text(R.string.retry)));
		// the row is still there, so the second pull is waited for until its spinner stops
		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.base_swipelayout);
		swipe.setRefreshing(true);
		list.onRefresh();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !swipe.isRefreshing();
			}
		}));
		shows(list, "客厅主机 " + text(R.string.conntected) + ";");
	}

	@Test
	public void deleteAHostButNotTheCurrentOne() throws Exception {
		HostListActivity list = twoHosts();
		// Row 0 is the host in use, so confirming its delete only toasts delete_error. Row 1 is
		// then removed from both the list and the account's hosts.
		longPressThenConfirm(list, 0);
		assertTrue(toastShown(text(R.string.delete_error)));
		longPressThenConfirm(list, 1);
		shows(list, "客厅主机 " + text(R.string.conntected) + ";");
		assertEquals(Arrays.asList("SH20140001"), CloudServer.hostsOf("demo_user"));
	}

	@Test
	public void approveAndDeleteHostUsers() throws Exception {
		logIn("demo_user", "123456");
		Activity users = sideMenu("我的好友");
		final ListView rows = (ListView) users.findViewById(R.id.host_listview);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 4; // guest01, separator, demo_user, family01
			}
		}));
		// Row 3 is family01 in the order the wait above counts. Deleting it leaves only demo_user
		// active on the hub.
		swipeThenDelete(rows, 3);
		Hub hub = Hubs.get("SH20140001");
		assertEquals("[demo_user@sip-gateway.example]", names(hub.list("active_users")));
		// The first button of row 0, guest01's row, approves the request: guest01 moves from
		// pending to active, and the list drops to three entries.
		rows.getChildAt(0).findViewById(R.id.host_item_btn1).performClick();
		assertEquals("[demo_user@sip-gateway.example, guest01@sip-gateway.example]", names(hub.list("active_users")));
		assertEquals("[]", names(hub.list("pending_users")));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == 3; // separator, demo_user, guest01
			}
		}));
	}

	@Test
	public void askTheOwnerForAccess() throws Exception {
		newAccount("alice_01");
		logIn("alice_01", "secret1");
		Bundle scanned = new Bundle();
		scanned.putString("result", "SH20140001");
		// The host id is handed over under "result", the key a scan result is read from.
		Activity request = open(HostRequestActivity.class, scanned);
		type(request, R.id.host_edit, "我是爱丽丝");
		tap(request, R.id.base_title_btn);
		// The pending array is fetched once and then polled, so the wait counts on the hub growing
		// this same array from guest01 alone to two entries.
		final JsonArray pending = Hubs.get("SH20140001").list("pending_users");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pending.size() == 2;
			}
		}));
		assertEquals("[guest01@sip-gateway.example, alice_01@sip-gateway.example]", names(pending));
		assertEquals("我是爱丽丝", pending.get(1).getAsJsonObject().get("comment").getAsString());
		// Sending the request also closes the request screen.
		assertTrue(request.isFinishing());
	}

	@Test
	public void showAHostsQrCodeThenRegisterAScannedHost() throws Exception {
		HostListActivity list = hostList("demo_user", "123456");
		shows(list, "客厅主机 " + text(R.string.conntected) + ";");
		((ListView) list.findViewById(R.id.base_listview)).getChildAt(0).findViewById(R.id.host_more).performClick();
		Activity info = follow(nextScreen());
		tap(info, R.id.host_info_xulie_layout);
		Activity qr = follow(nextScreen());
		// The QR code is read back from the ImageView's bitmap as ARGB pixels in row order, which
		// is what RGBLuminanceSource takes, and ZXing must decode it to the host id.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imgCaptcha)).getDrawable()).getBitmap();
		int[] px = new int[code.getWidth() * code.getHeight()];
		code.getPixels(px, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals("SH20140001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), px)))).getText());

		back(list, info);
		tap(list, R.id.host_button);
		popup(R.id.btn_scan);
		Activity scan = follow(nextScreen());
		// The scan screen's private camera field is read by reflection so a frame can be pushed
		// through its preview callback at the camera's own preview size.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix seen = new QRCodeWriter().encode("SH20140002", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: luminance, then chroma
		// Filling with 128 leaves the chroma half neutral, and the loop then writes luminance: 0
		// for a dark module, 255 for a light one. For a 640x480 preview the frame is 460800 bytes,
		// the first 307200 of them luminance.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				frame[y * size.width + x] = (byte) (seen.get(x, y) ? 0 : 255);
		// The decoded frame must finish the scan screen and start the register screen for
		// SH20140002.
		shadowOf(camera).invokePreviewCallback(frame);
		final Activity register = follow(nextScreen());
		assertTrue(scan.isFinishing());
		tap(register, R.id.base_title_btn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return register.isFinishing();
			}
		}));
		// The register screen must finish with result code 7611, leaving the account holding both
		// hosts in that order.
		assertEquals(7611, shadowOf(register).getResultCode());
		assertEquals(Arrays.asList("SH20140001", "SH20140002"), CloudServer.hostsOf("demo_user"));
	}

	/** LAN mode from the login screen: the LAN host list, once it shows the hub on the LAN, connected. */
	private static Activity lanHosts() throws Exception {
		tap(open(MainActivity.class, null), R.id.btnLanhost);
		Activity lan = follow(nextScreen());
		shows(lan, "sip:192.168.1.20:5050 " + text(R.string.conntected) + ";");
		return lan;
	}

	@Test
	public void connectToAHostOnTheLan() throws Exception {
		Activity lan = lanHosts();
		ListView rows = (ListView) lan.findViewById(R.id.base_listview);
		// A LAN row connects without any account login. The saved name becomes the row's address,
		// and the wait ends when all 8 of that hub's objects are loaded.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		tabs = follow(nextScreen());
		assertEquals("sip:192.168.1.20:5050", current());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Globals.OBJECTARRAYLIST != null && Globals.OBJECTARRAYLIST.size() == 8;
			}
		}));
		assertEquals("sip:192.168.1.20:5050", ((TextView) tabs.findViewById(R.id.residemenu_info_title)).getText().toString());
	}

	/** The first host tapped on the LAN does not answer: another host tapped then is the one connected. */
	@Test
	public void connectToAnotherHostOnTheLanWhenTheFirstDoesNotAnswer() throws Exception {
		// Marking SH20140002 as on the LAN gives a second row. SH20140001 is taken offline only
		// after both rows read connected, so its tap fails with host_noton while the second row's
		// tap connects.
		Hubs.get("SH20140002").s.addProperty("onLan", true);
		tap(open(MainActivity.class, null), R.id.btnLanhost);
		Activity lan = follow(nextScreen());
		String on = text(R.string.conntected);
		shows(lan, "sip:192.168.1.20:5050 " + on + ";sip:10.0.8.31:5050 " + on + ";");
		Hubs.setOnline("SH20140001", false);
		ListView rows = (ListView) lan.findViewById(R.id.base_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(toastShown(text(R.string.host_noton)));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		tabs = follow(nextScreen());
		assertEquals("sip:10.0.8.31:5050", current());
	}

	@Test
	public void addAHostFromTheLanToTheAccount() throws Exception {
		newAccount("alice_01");
		HostListActivity list = hostList("alice_01", "secret1");
		tap(list, R.id.host_button);
		popup(R.id.btn_fromlan);
		ActivityController<? extends Activity> shown = go(nextScreen());
		Activity lan = shown.get();
		shows(lan, "sip:192.168.1.20:5050 " + text(R.string.conntected) + ";");
		ListView rows = (ListView) lan.findViewById(R.id.base_listview);
		// The first registration answers HTTP 500 with an HTML body, and the second answers HTTP
		// 200 with an HTML body. Both must end in internal_error and leave alice_01 with no host;
		// failWith(null, 0, null) then lets the third tap add it.
		CloudServer.failWith("RegisterDevice", 500, "<html><body>HTTP Status 500</body></html>");
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(toastShown(text(R.string.internal_error)));
		ShadowToast.reset();
		CloudServer.failWith("RegisterDevice", 200, "<html><body>系统维护中</body></html>");
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(toastShown(text(R.string.internal_error)));
		assertEquals(0, CloudServer.hostsOf("alice_01").size());
		CloudServer.failWith(null, 0, null);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertTrue(toastShown(text(R.string.add_success)));
		back(list, lan);
		shown.pause().stop().destroy(); // the LAN list is gone: its host's channel with it
		assertNotEquals(2, ((Device) rows.getItemAtPosition(0)).getDataChannel().getConnectState());
		shows(list, "客厅主机 " + text(R.string.conntected) + ";");
		assertEquals(Arrays.asList("SH20140001"), CloudServer.hostsOf("alice_01"));
	}

	@Test
	public void renameAHostAndChangeItsIcon() throws Exception {
		HostListActivity list = hostList("demo_user", "123456");
		shows(list, "客厅主机 " + text(R.string.conntected) + ";");
		((ListView) list.findViewById(R.id.base_listview)).getChildAt(0).findViewById(R.id.host_more).performClick();
		// The intent is kept so the host info screen can be opened a second time for the icon
		// steps.
		Intent started = nextScreen();
		final Activity info = follow(started);
		tap(info, R.id.host_info_name_layout);
		Activity modify = follow(nextScreen());
		type(modify, R.id.modify_edit, "一楼主机");
		tap(modify, R.id.base_title_btn);
		// Back on the info screen, its title button saves the new name, and the wait ends when
		// info finishes.
		back(info, modify);
		tap(info, R.id.base_title_btn);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return info.isFinishing();
			}
		}));
		back(list, info);
		shows(list, "一楼主机 " + text(R.string.conntected) + ";");
		// The rename is read back from the cloud through the session the test process still holds.
		assertEquals("一楼主机", new WebServiceApiImpl().PCM_GetDeviceInfo("").getList().get(0).getLable());

		// Taking a photo needs mounted external storage. The camera intent's EXTRA_OUTPUT path is
		// then filled with a 40x40 JPEG so the result handler has a photo to read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity again = follow(started);
		tap(again, R.id.dev_set_icon);
		popup(R.id.btn_take_photo);
		Intent camera = nextScreen();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
				new FileOutputStream(photo.getPath()));
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		// The icon is saved in the app's image folder under the host's SIP address plus "_jpg".
		// Its length is kept to show that the later pick leaves the file unchanged.
		File icon = new File(UiCommon.INSTANCE.DEFAULT_DATA_IMAGEPATH, "SH20140001@sip-gateway.example_jpg");
		assertTrue(icon.isFile());
		long saved = icon.length();
		tap(again, R.id.dev_set_icon);
		popup(R.id.btn_pick_photo); // a file from a provider the media store does not know: the icon stays
		shadowOf(again).receiveResult(nextScreen(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.providers.downloads.documents/document/7")));
		assertEquals(saved, icon.length());
	}

	/** Types into the password dialog shown last and taps its positive button. */
	private static void password(String text) {
		// The dialog is expected to hold a single text field; field takes the first EditText found
		// depth-first.
		Dialog dialog = ShadowDialog.getLatestDialog();
		field(dialog.getWindow().getDecorView()).setText(text);
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first search returning the first EditText under v, or null. A group's children are
	 * searched before v itself is tested, and a matching child is searched twice, once to test and
	 * once to return.
	 */
	private static EditText field(View v) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (field(((ViewGroup) v).getChildAt(i)) != null)
				return field(((ViewGroup) v).getChildAt(i));
		return v instanceof EditText ? (EditText) v : null;
	}

	@Test
	public void checkAndUpgradeTheFirmware() throws Exception {
		Activity lan = lanHosts();
		((ListView) lan.findViewById(R.id.base_listview)).getChildAt(0).findViewById(R.id.host_more).performClick();
		final Activity info = follow(nextScreen());
		final TextView state = (TextView) info.findViewById(R.id.host_info_update);
		// The info screen checks the hub's firmware on its own, and the wait ends when it shows
		// host_info_find.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return state.getText().toString().equals(text(R.string.host_info_find));
			}
		}));
		tap(info, R.id.host_info_update_layout);
		final Activity fw = follow(nextScreen());
		// The hub's version 1.0.3 and the offered 1.0.10 are shown at once, while the size text
		// 1.5M arrives later and is waited for.
		assertEquals("1.0.3", ((TextView) fw.findViewById(R.id.host_firmware_update_old_tv3)).getText().toString());
		assertEquals("1.0.10", ((TextView) fw.findViewById(R.id.host_firmware_update_new_tv3)).getText().toString());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) fw.findViewById(R.id.host_firmware_update_new_tv4)).getText().toString().equals("1.5M");
			}
		}));

		tap(fw, R.id.host_firmware_update_button);
		password("wrong_pw");
		assertTrue(waitFor(new Callable<Boolean>() { // the hub refuses the password: the app logs its code
			public Boolean call() {
				for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("hostTest"))
					if (line.msg.equals("result:11"))
						return true;
				return false;
			}
		}));
		// After the refusal the progress panel layout2 is hidden, la_upgrade_fail is toasted and
		// the hub keeps 1.0.3.
		assertEquals(View.GONE, fw.findViewById(R.id.host_firmware_update_layout2).getVisibility());
		assertTrue(toastShown(text(R.string.la_upgrade_fail)));
		assertEquals("1.0.3", Hubs.get("SH20140001").str("version"));

		tap(fw, R.id.host_firmware_update_button);
		password("h0001pw");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1.0.10".equals(Hubs.get("SH20140001").str("version"));
			}
		}));
		// Runs what the successful upgrade posted before the back key is tried.
		idle();
		fw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // no way out while it runs
		fw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(fw.isFinishing());
		// the app then shows the hub's upgrade as a 300 s bar: only its last step is waited for
		Field step = fw.getClass().getDeclaredField("index");
		step.setAccessible(true);
		step.setInt(fw, 99);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return fw.findViewById(R.id.host_firmware_update_layout3).getVisibility() == View.VISIBLE;
			}
		}));
		tap(fw, R.id.base_img_back);
		back(info, fw);
		// Back on the info screen, the state reads host_info_latest now that the hub runs 1.0.10.
		assertEquals(text(R.string.host_info_latest), state.getText().toString());
	}

	@Test
	public void retryAFailedFirmwareDownload() throws Exception {
		Activity lan = lanHosts();
		((ListView) lan.findViewById(R.id.base_listview)).getChildAt(0).findViewById(R.id.host_more).performClick();
		Activity info = follow(nextScreen());
		TextView state = (TextView) info.findViewById(R.id.host_info_update);
		assertTrue(waitFor(() -> state.getText().toString().equals(text(R.string.host_info_find))));
		tap(info, R.id.host_info_update_layout);
		Activity fw = follow(nextScreen());
		TextView size = (TextView) fw.findViewById(R.id.host_firmware_update_new_tv4);
		// Any size text means the offered firmware is known before the upgrade button is tapped.
		assertTrue(waitFor(() -> size.length() > 0));
		Hub hub = Hubs.get("SH20140001");
		hub.s.addProperty("model", "SH-H101"); // the hub refuses the file: the download fails
		tap(fw, R.id.host_firmware_update_button);
		password("h0001pw");
		View failed = fw.findViewById(R.id.host_firmware_update_layout4);
		assertTrue(waitFor(() -> failed.getVisibility() == View.VISIBLE));
		// With the model restored, the retry button's download succeeds; the failure panel layout4
		// is hidden and layout2 is shown again.
		hub.s.addProperty("model", "SH-H100");
		tap(fw, R.id.host_firmware_again_button);
		assertTrue(waitFor(() -> "1.0.10".equals(hub.str("version"))));
		idle();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, fw.findViewById(R.id.host_firmware_update_layout2).getVisibility());
	}

	@Test
	public void requestAndRegisterRefuseWhatCannotBeSent() throws Exception {
		Bundle scanned = new Bundle();
		scanned.putString("result", "SH20140001");
		Activity request = open(HostRequestActivity.class, scanned);
		// With the input left empty, the send only toasts and the hub's pending list keeps its
		// single entry.
		tap(request, R.id.host_cancel);
		tap(request, R.id.base_title_btn);
		assertTrue(toastShown("输入不能为空"));
		assertEquals(1, Hubs.get("SH20140001").list("pending_users").size());

		// Logs demo_user in through the API with the MD5 of "SOFI" + "123456" + "2014" so the
		// register screen has a session.
		new WebServiceApiImpl().PCM_UserLogin("demo_user", UiCommon.INSTANCE.toMd5("SOFI1234562014".getBytes()));
		scanned.putString("result", "SH20149999");
		// Registering an id the cloud does not know is refused with server_tip, and demo_user's
		// hosts stay as they were.
		tap(open(DeviceModifyActivity.class, scanned), R.id.base_title_btn);
		assertTrue(toastShown(text(R.string.server_tip)));
		assertEquals(Arrays.asList("SH20140001"), CloudServer.hostsOf("demo_user"));
	}
}
