/*
 * Tests the camera features of host SH20140001 under Robolectric: the camera grid and its add,
 * edit, info and delete forms, live video with talk-back, quality and pan-tilt, recording and
 * snapshots, alarm switching, alarm numbers, the two video players and the talk-back audio
 * encoders. setUp puts CloudServer and Hubs back in their seed state and resets the
 * ShadowSHVideoMonitorNative, ShadowDHPlayer and ShadowLPMP4Encoder records, which the tests read
 * to see what the app sent to the native layer. Form helpers open an editor or picker screen, act
 * there, then call AppRun.back so the form receives the result as it would on a phone. Hub data is
 * changed directly, under the Hubs.class lock, to stand for changes made from another phone, and
 * hubCamera reads back what the app saved.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.back;
import static com.elmelia.smarthome.AppRun.follow;
import static com.elmelia.smarthome.AppRun.go;
import static com.elmelia.smarthome.AppRun.idle;
import static com.elmelia.smarthome.AppRun.logInAsDemoUser;
import static com.elmelia.smarthome.AppRun.nextScreen;
import static com.elmelia.smarthome.AppRun.open;
import static com.elmelia.smarthome.AppRun.tap;
import static com.elmelia.smarthome.AppRun.text;
import static com.elmelia.smarthome.AppRun.toastShown;
import static com.elmelia.smarthome.AppRun.type;
import static com.elmelia.smarthome.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmelia.smarthome.activities.HistoryActivity;
import com.elmelia.smarthome.activities.PlayVideoActivity;
import com.elmelia.smarthome.activities.ShiPinJKActivity;
import com.elmelia.smarthome.activity.ZNKZActivity;
import com.elmelia.smarthome.activity.ZhijiaActivity;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.bean.Recorder;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.CustomDigitalClock;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mm.android.audiorecord.ADPCMEncode;
import com.mm.android.audiorecord.G711AEncode;
import com.mm.android.audiorecord.G711UEncode;
import com.mm.android.audiorecord.IVoiceIntercomListener;
import com.mm.android.audiorecord.VoiceIntercom;
import com.mm.android.avplaysdk.AVPlaySDK.AUDIO_ENC_TYPE;
import com.mm.android.avplaysdk.AVPlaySDK.BIT_PERSAMPLE;
import com.mm.android.avplaysdk.AVPlaySDK.CHANNEL;
import com.mm.android.avplaysdk.AVPlaySDK.SAMPLE_PERSEC;
import com.mm.android.avtest.VideoActivity;
import com.torvato.foundation.shdt.SHAudioFrameInfo;
import com.torvato.foundation.shdt.SHPTZCommand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.H264;
import standin.Hubs;
import standin.ShadowDHPlayer;
import standin.ShadowLPMP4Encoder;
import standin.ShadowSHVideoMonitorNative;

/** Jobs 28-32: cameras of host SH20140001 (hub and camera stand-ins), live video, alarm numbers, players. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	/**
	 * UUIDs of the seed's two channels; the living room's MD5 names its thumbnail file, and the
	 * bedroom is the target of the alarm test.
	 */
	private static final String LIVING_ROOM = "6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0A01",
			BEDROOM = "6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0A02";

	@Before
	public void setUp() {
		AppRun.freshCloud();
		// openCameras waits for this static list to become non-null, so a list left by an earlier
		// test would end that wait too early.
		Globals.CAMERAOBJECTLIST = null;
		// the stand-ins' state of earlier tests (their resetters are not run between tests)
		ShadowSHVideoMonitorNative.reset();
		ShadowDHPlayer.reset();
		ShadowLPMP4Encoder.reset();
	}

	@After
	public void tearDown() {
		// The microphone source is static in Robolectric, so it is cleared here for tests that set
		// none.
		ShadowAudioRecord.clearSource();
	}

	private static JsonObject hubCamera(String ip) {
		// The hub entry whose ipaddr matches, or null if none does; one entry holds all channels
		// of one device.
		for (JsonElement c : Hubs.get("SH20140001").list("cameralist"))
			if (ip.equals(c.getAsJsonObject().get("ipaddr").getAsString()))
				return c.getAsJsonObject();
		return null;
	}

	/** Logs in, waits for the host's cameras and opens video monitoring from the home tab. */
	private ShiPinJKActivity openCameras() throws Exception {
		// Opening the main tabs starts the connection; both the connection flag and the loaded
		// camera list are needed before the grid can show cameras.
		follow(logInAsDemoUser());
		assertTrue("not connected", waitFor(() -> Globals.CONNECTSTATE && Globals.CAMERAOBJECTLIST != null));
		Activity home = open(ZNKZActivity.class, null);
		// The home tab's video monitoring icon starts the camera grid screen, which the cast
		// assumes.
		tap(home, R.id.zhijia_spjk_iv);
		return (ShiPinJKActivity) follow(nextScreen());
	}

	private static GridView grid(Activity cameras) {
		GridView grid = (GridView) cameras.findViewById(R.id.spjk_gridview);
		// Lays out the grid's cells, so getChildAt and item lookups work without a real screen.
		shadowOf(grid).populateItems();
		return grid;
	}

	private static List<String> channels(Activity cameras) {
		List<String> names = new ArrayList<String>();
		AdapterView<?> grid = grid(cameras);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((Camera) grid.getAdapter().getItem(i)).getDescription());
		return names;
	}

	/** The grid cell of a channel, by its name. */
	private static View cell(Activity cameras, String channel) {
		GridView grid = grid(cameras);
		int i = channels(cameras).indexOf(channel);
		assertTrue(channel + " not listed", i >= 0);
		// Children are indexed from the first visible cell: with the first visible at 0, the third
		// channel is child 2.
		return grid.getChildAt(i - grid.getFirstVisiblePosition());
	}

	/** Taps an entry of the popup menu the last tap opened. */
	private static void popup(int id) {
		// The popup window the app showed last, as the previous tap opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
		idle();
	}

	/** A channel's menu entry (edit, info, delete): taps its "more" icon, then the entry. */
	private static void channelMenu(Activity cameras, String channel, int entry) {
		cell(cameras, channel).findViewById(R.id.camera_grid_item_more).performClick();
		popup(entry);
	}

	/** Opens a field's editor, types the value and confirms it there; the editor, still open if it refused. */
	private static Activity enter(Activity form, View row, String value) throws Exception {
		row.performClick();
		// The row's click starts the editor screen, which is opened with that intent.
		Activity editor = follow(nextScreen());
		return enter(editor, value);
	}

	private static Activity enter(Activity editor, String value) {
		type(editor, R.id.modify_edit, value);
		tap(editor, R.id.base_title_btn);
		// Returned even when the value is refused, so the caller can check that the editor stayed
		// open and retry in it.
		return editor;
	}

	/** A field edited and confirmed, back on the form. */
	private static void field(Activity form, int row, String value) throws Exception {
		// back replays the form's restart, start, result and resume, so the edited value reaches
		// the form as on a phone.
		back(form, enter(form, form.findViewById(row), value));
	}

	/** Picks a camera type or protocol from its list. */
	private static void pick(Activity form, int row, String choice) throws Exception {
		tap(form, row);
		Activity list = follow(nextScreen());
		ListView items = (ListView) list.findViewById(R.id.shipinjk_edit_listview);
		shadowOf(items).populateItems();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (choice.equals(items.getAdapter().getItem(i)))
				shadowOf(items).performItemClick(i);
		// A pick finishes the list screen; its result is then delivered to the form by back.
		assertTrue(list.isFinishing());
		back(form, list);
	}

	/** The region of channel row `row` of the add form, picked in the region screen. */
	private static void region(Activity form, int row, int region) throws Exception {
		// re2 of the row opens the region grid; the region index is the grid position, so row 1
		// gets region 1 in the loop below.
		addRow(form, row).findViewById(R.id.shipinjk_camera_add_re2).performClick();
		Activity regions = follow(nextScreen());
		GridView grid = (GridView) regions.findViewById(R.id.area_grid);
		shadowOf(grid).populateItems();
		shadowOf(grid).performItemClick(region);
		assertTrue(regions.isFinishing());
		back(form, regions);
	}

	private static View addRow(Activity form, int row) {
		// Rows are used only after the count field (re3) has been set to "2", and only rows 0 and
		// 1.
		return ((ViewGroup) form.findViewById(R.id.shipinjk_camera_add_list)).getChildAt(row);
	}

	@Test
	public void camerasAreAddedEditedViewedDeletedAndRefreshed() throws Exception {
		ShiPinJKActivity cameras = openCameras();
		// The seed host has two channels, in this order.
		assertEquals(List.of("客厅摄像头", "卧室摄像头"), channels(cameras));

		tap(cameras, R.id.shipinjk_camera_add_right);
		Activity add = follow(nextScreen());
		field(add, R.id.shipinjk_camera_add_re4, "门口录像机");
		pick(add, R.id.shipinjk_camera_add_re5, "DVR");
		pick(add, R.id.shipinjk_camera_add_re6, "HAIKANG");
		// Picking the protocol fills in its port, 8000, before any port is typed.
		assertEquals("8000", shown(add, R.id.shipinjk_camera_add_port));
		// 256 is above the 0 to 255 range of an address part, so the editor refuses it, shows the
		// toast and stays open.
		Activity ip = enter(add, add.findViewById(R.id.shipinjk_camera_add_re7), "192.168.1.256");
		assertTrue(toastShown(text(R.string.please_enter_right_ipaddress)));
		assertFalse(ip.isFinishing());
		// The same editor takes the corrected address, and back returns it to the form.
		back(add, enter(ip, "192.168.1.65"));
		// 65536 is above the largest port, 65535, so it is refused in the same way.
		Activity port = enter(add, add.findViewById(R.id.shipinjk_camera_add_re8), "65536");
		assertTrue(toastShown(text(R.string.please_enter_right_port)));
		assertFalse(port.isFinishing());
		back(add, enter(port, "8001"));
		field(add, R.id.shipinjk_camera_add_re9, "admin");
		field(add, R.id.shipinjk_camera_add_re10, "pw65");
		field(add, R.id.shipinjk_camera_add_re3, "2");
		String[] names = { "门口", "车库" };
		for (int row = 0; row < 2; row++) {
			// Each channel row gets its own name, then its region.
			back(add, enter(add, addRow(add, row).findViewById(R.id.shipinjk_camera_add_re1), names[row]));
			region(add, row, row);
		}
		// the hub is out of reach: the save fails; once it is back, complete adds the camera
		Hubs.setOnline("SH20140001", false);
		tap(add, R.id.base_title_btn);
		// With the hub offline the save fails with a toast, and the form stays open with its
		// fields.
		assertTrue(toastShown(text(R.string.add_camera_failer)));
		Hubs.setOnline("SH20140001", true);
		// A connectivity broadcast makes the app connect again; the save is retried only once the
		// connection flag is back.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(() -> Globals.CONNECTSTATE));
		tap(add, R.id.base_title_btn);
		// The form finishes only after a successful save; the check then reads the hub's stored
		// entry.
		assertTrue(waitFor(() -> add.isFinishing()));
		JsonObject dvr = hubCamera("192.168.1.65");
		assertEquals("8001", dvr.get("port").getAsString());
		assertEquals("DVR", dvr.get("type").getAsString());
		assertEquals("HAIKANG", dvr.get("protocol").getAsString());
		assertEquals(2, dvr.getAsJsonArray("channels").size());
		assertEquals("车库", dvr.getAsJsonArray("channels").get(1).getAsJsonObject().get("name").getAsString());
		// Coming back to the grid reloads it, so both new channels follow the seed's two.
		back(cameras, add);
		assertEquals(List.of("客厅摄像头", "卧室摄像头", "门口", "车库"), channels(cameras));

		// a name edited and left unsaved is shown nowhere
		channelMenu(cameras, "门口", R.id.shipinjk_edit_camera_edit);
		Activity unsaved = follow(nextScreen());
		field(unsaved, R.id.shipinjk_camera_edit_re1, "后门");
		// The back icon leaves the edit form without saving.
		tap(unsaved, R.id.base_img_back);
		back(cameras, unsaved);
		// The unsaved name shows neither in the grid nor anywhere it could be read back.
		assertEquals(List.of("客厅摄像头", "卧室摄像头", "门口", "车库"), channels(cameras));

		channelMenu(cameras, "门口", R.id.shipinjk_edit_camera_edit);
		Activity edit = follow(nextScreen());
		field(edit, R.id.shipinjk_camera_edit_re1, "前门");
		tap(edit, R.id.base_title_btn);
		// The saved edit finishes the form, and the hub holds the new name for channel 0.
		assertTrue(waitFor(() -> edit.isFinishing()));
		assertEquals("前门", hubCamera("192.168.1.65").getAsJsonArray("channels").get(0).getAsJsonObject().get("name")
				.getAsString());
		back(cameras, edit);

		channelMenu(cameras, "前门", R.id.shipinjk_edit_camera_info);
		Activity info = follow(nextScreen());
		assertEquals("前门", ((TextView) info.findViewById(R.id.shipinjk_camera_info_channel_name)).getText().toString());
		assertEquals("192.168.1.65", ((TextView) info.findViewById(R.id.shipinjk_camera_info_ip)).getText().toString());
		// The info screen shows the saved name, address and port.
		assertEquals("8001", ((TextView) info.findViewById(R.id.shipinjk_camera_info_port)).getText().toString());

		channelMenu(cameras, "车库", R.id.shipinjk_edit_camera_delete);
		// Deleting a channel runs in the background; the hub entry keeps its other channel, and
		// the grid follows.
		assertTrue(waitFor(() -> hubCamera("192.168.1.65").getAsJsonArray("channels").size() == 1));
		assertTrue(waitFor(() -> channels(cameras).equals(List.of("客厅摄像头", "卧室摄像头", "前门"))));

		// another phone removes the recorder: a refresh shows the hub's list
		synchronized (Hubs.class) {
			// Removes the seed's device at .64, which holds both seed channels, so after a refresh
			// only 前门 is left.
			Hubs.get("SH20140001").list("cameralist").remove(hubCamera("192.168.1.64"));
		}
		// A pull-to-refresh reloads the grid from the hub.
		cameras.onRefresh();
		assertTrue(waitFor(() -> channels(cameras).equals(List.of("前门"))));
	}

	@Test
	public void aCameraTheHomeTabLoadedButTheStoredListLacksIsNeitherEditedNorDeleted() throws Exception {
		ShiPinJKActivity cameras = openCameras();
		// another phone adds a camera; the home tab's refresh loads it, the stored camera list keeps the old one
		synchronized (Hubs.class) {
			// The new device is added only on the hub, after the grid screen loaded its cameras.
			Hubs.get("SH20140001").list("cameralist").add(JsonParser.parseString("{'name':'门口','type':'IPC','subtype':'',"
					+ "'ipaddr':'192.168.1.70','port':'37777','user':'admin','pwd':'pw70','protocol':'DAHUA','status':'connected',"
					+ "'channels':[{'uuid':'6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0A03','name':'门口','channel':'0','region':'客厅',"
					+ "'active':'true'}]}"));
		}
		ZNKZActivity home = open(ZNKZActivity.class, null);
		((ZhijiaActivity) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0"))
				.onRefresh();
		// Three cameras: the seed's two channels plus the new one.
		assertTrue(waitFor(() -> Globals.CAMERAOBJECTLIST.size() == 3));
		back(cameras, home);

		channelMenu(cameras, "门口", R.id.shipinjk_edit_camera_edit);
		Activity edit = follow(nextScreen());
		// The edit form cannot find the camera in the stored list, so it shows the load failure
		// and finishes at once.
		assertTrue(toastShown(text(R.string.ZNJJ_LOAD_DATA_FAIL)));
		assertTrue(edit.isFinishing());
		back(cameras, edit);
		channelMenu(cameras, "门口", R.id.shipinjk_edit_camera_delete);
		// The delete also fails, and the hub still holds both devices.
		assertTrue(toastShown(text(R.string.delete_failed)));
		assertEquals(2, Hubs.get("SH20140001").list("cameralist").size());
	}

	/** Opens live video of the living-room camera from the camera grid. */
	private Activity openLiveVideo() throws Exception {
		ShiPinJKActivity cameras = openCameras();
		// Tapping a cell's camera icon starts live video for that channel.
		cell(cameras, "客厅摄像头").findViewById(R.id.camera_grid_item_camera).performClick();
		return follow(nextScreen());
	}

	private static ShadowSHVideoMonitorNative.Monitor monitor() {
		for (ShadowSHVideoMonitorNative.Monitor m : ShadowSHVideoMonitorNative.monitors.values())
			if (m.listener != null)
				return m;
		return null;
	}

	private static ShadowDHPlayer.Player player() {
		for (ShadowDHPlayer.Player p : ShadowDHPlayer.players.values())
			if (p.playing)
				return p;
		return null;
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Frames of a recording as the recorder wrote them (4-byte length, then the frame). */
	private static List<byte[]> frames(File file) throws Exception {
		List<byte[]> frames = new ArrayList<byte[]>();
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			while (true) {
				// Each frame is a 4-byte length, then that many bytes; the end of the file at
				// readInt ends the loop, and a cut-off last frame is dropped the same way.
				byte[] f = new byte[in.readInt()];
				in.readFully(f);
				frames.add(f);
			}
		} catch (EOFException end) {
			return frames;
		}
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// A touch at (1, 1) with down and event times both now; press and release are sent by two
		// calls.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** The microphone hears a steady level of 1000 (16-bit samples, about 30 ms a read). */
	private static final ShadowAudioRecord.AudioRecordSource VOICE = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				// Paces reads at about 30 ms, as a real microphone would; an interrupt ends the
				// read with 0 bytes.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				return 0;
			}
			for (int i = offset; i + 1 < offset + size; i += 2) {
				// 1000 is 0x03E8: low byte 0xE8 first, then 0x03. The loop stops before a lone
				// last byte, so an odd size leaves it untouched.
				data[i] = (byte) 1000;
				data[i + 1] = (byte) (1000 >> 8);
			}
			return size;
		}
	};

	@Test
	public void liveVideoPlaysWithTalkBackSoundQualityPanTiltSnapshotAndRecording() throws Exception {
		// Set before the screen opens, so the talk-back recorder reads this voice.
		ShadowAudioRecord.setSource(VOICE);
		Activity play = openLiveVideo();
		// The screen shows the stream's size and rate once frames arrive, then the player gets the
		// same size.
		assertTrue(waitFor(() -> "352x288".equals(shown(play, R.id.shipin_play_resolution_ratio))));
		assertEquals("5fps", shown(play, R.id.shipin_play_frame_rate));
		assertTrue(waitFor(() -> player() != null && player().width == 352 && player().height == 288));
		String images = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH + Globals.USERNAME + File.separator + "IMAGE";
		// The thumbnail file is named by the MD5 of the channel UUID, under the user's IMAGE
		// folder.
		assertTrue("no thumbnail", waitFor(() -> new File(images, UiCommon.INSTANCE.toMd5(LIVING_ROOM.getBytes())).length() > 0));

		// hold to talk before any sound was played: the camera gets G.711 A-law of the voice
		View talk = play.findViewById(R.id.shipin_play_recordlayout);
		touch(talk, MotionEvent.ACTION_DOWN);
		// At least two talk-back frames are sent while the button is held.
		assertTrue(waitFor(() -> ShadowSHVideoMonitorNative.talkBack.size() >= 2));
		touch(talk, MotionEvent.ACTION_UP);
		ShadowSHVideoMonitorNative.TalkBack voice = ShadowSHVideoMonitorNative.talkBack.get(0);
		assertEquals(SHAudioFrameInfo.SHDT_AUDIO_FRAME_TYPE_G711, voice.info().audioFrameInfo.type);
		assertTrue(voice.data().length > 0);
		for (byte b : voice.data())
			assertEquals((byte) 0xFA, b);
		// No error was recorded from the listener calls during the stream.
		assertNull(ShadowSHVideoMonitorNative.listenerError);

		// The sound button turns camera sound on; the player must take more than two audio frames,
		// and a second tap turns it off on both sides.
		tap(play, R.id.btn_shiping2);
		assertTrue("sound not heard", waitFor(() -> player().heard > 2));
		tap(play, R.id.btn_shiping2);
		assertFalse(monitor().sound);
		assertFalse(player().sound);

		tap(play, R.id.btn_shiping1);
		popup(R.id.popup_shipin_sharpness_high);
		// Choosing high quality shows the HD toast, and new frames change the shown size.
		assertTrue(toastShown(text(R.string.switch_to_hd)));
		assertTrue(waitFor(() -> "1280x720".equals(shown(play, R.id.shipin_play_resolution_ratio))));

		tap(play, R.id.shipin_play_fram);
		popup(R.id.popup_shipin_control_up);
		// One pan-tilt command is sent for the one popup tap.
		assertTrue(waitFor(() -> ShadowSHVideoMonitorNative.ptzCommands.size() == 1));
		assertEquals(SHPTZCommand.SHDT_PTZ_COMMAND_UP, ShadowSHVideoMonitorNative.ptzCommands.get(0).command());

		// a recording, with a snapshot taken while it runs
		tap(play, R.id.btn_shiping3);
		// The snapshot is taken while recording, so it must not stop the recording.
		tap(play, R.id.btn_shipin5);
		popup(R.id.popup_shipin_more_printscreen);
		// The snapshot is stored at once as one recorder entry, before the clip exists.
		assertTrue(waitFor(() -> new DatabaseImpl().getRecorderList(Globals.USERNAME).size() == 1));
		// at least one frame more than an I frame's interval (10 frames), whole frames as the camera sent them
		assertTrue(waitFor(() -> ShadowLPMP4Encoder.encoders.values().stream().anyMatch(r -> r.frames >= 11)));
		tap(play, R.id.btn_shiping3);
		List<Recorder> records = new DatabaseImpl().getRecorderList(Globals.USERNAME);
		assertEquals(2, records.size());
		// Of the two entries, the clip is the one of type 2; the other is the snapshot.
		Recorder clip = records.get(0).getType() == 2 ? records.get(0) : records.get(1);
		assertEquals("客厅摄像头", clip.getName());
		assertTrue(clip.getVideo().endsWith(".mp4"));
		int keys = 0;
		for (byte[] f : frames(new File(clip.getVideo()))) {
			boolean key = H264.find(f, H264.NAL_SPS) >= 0;
			// Each stored frame has the length of a 1280x720 frame of its kind, so frames are
			// written whole and unchanged.
			assertEquals(H264.frame(1280, 720, key, 0).length, f.length);
			// A frame counts as a key frame when it holds an SPS; the first one must give the
			// picture size 1280x720.
			if (key && keys++ == 0)
				assertArrayEquals(new int[] { 1280, 720 }, H264.size(f));
		}
		assertTrue(keys > 0);

		// both are listed in the history
		Activity history = open(HistoryActivity.class, null);
		ListView days = (ListView) history.findViewById(R.id.listView);
		shadowOf(days).populateItems();
		// The history's first day row lists both entries.
		GridView day = (GridView) days.getChildAt(0).findViewById(R.id.history_item_grid);
		assertEquals(2, day.getAdapter().getCount());
	}

	/** A recording started again at once counts each second once; the live video left, its clock hears nothing more. */
	@Test
	public void theRecordingClockCountsEachSecondOnceAndGoesWithTheLiveVideo() throws Exception {
		cell(openCameras(), "客厅摄像头").findViewById(R.id.camera_grid_item_camera).performClick();
		ActivityController<? extends Activity> shown = go(nextScreen());
		Activity play = shown.get();
		// Start, stop and start at once; after that, 3 seconds of idling must show exactly
		// 00:00:03, so only one timer may be counting.
		tap(play, R.id.btn_shiping3);
		assertTrue(waitFor(() -> play.findViewById(R.id.llDigtal).getVisibility() == View.VISIBLE));
		tap(play, R.id.btn_shiping3);
		tap(play, R.id.btn_shiping3);
		assertTrue(waitFor(() -> play.findViewById(R.id.llDigtal).getVisibility() == View.VISIBLE));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:00:03", shown(play, R.id.digitalClock));
		tap(play, R.id.btn_shiping3);
		// The activity is taken through pause, stop and destroy, as when the screen is left.
		shown.pause().stop().destroy();
		// No content observer on system settings may belong to CustomDigitalClock or its inner
		// classes, or the destroyed clock would still be notified.
		for (Object o : shadowOf(play.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI))
			assertFalse(o.getClass().getName().startsWith(CustomDigitalClock.class.getName()));
	}

	@Test
	public void aCameraThatDidNotStartTakesNoTalkAndPlaysWhenTheScreenComesBackAfterItIsOn() throws Exception {
		// A one-element array, so the anonymous source can count its reads.
		int[] reads = new int[1];
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				reads[0]++;
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					return 0;
				}
				// Returns the full size without writing data, so the buffer holds whatever it held
				// before.
				return size;
			}
		});
		ShiPinJKActivity cameras = openCameras();
		// another phone switches the living-room camera off
		JsonObject living = hubCamera("192.168.1.64").getAsJsonArray("channels").get(0).getAsJsonObject();
		synchronized (Hubs.class) {
			// The channel is switched off on the hub after the grid loaded it, so the app learns
			// of it only when it opens the video.
			living.addProperty("active", "false");
		}
		cell(cameras, "客厅摄像头").findViewById(R.id.camera_grid_item_camera).performClick();
		ActivityController<? extends Activity> c = AppRun.go(nextScreen());
		assertTrue(toastShown(text(R.string.video_open_error)));
		// holding talk sends nothing, and the microphone goes on being read
		View talk = c.get().findViewById(R.id.shipin_play_recordlayout);
		touch(talk, MotionEvent.ACTION_DOWN);
		// Three reads prove the microphone kept running while talk was held.
		assertTrue(waitFor(() -> reads[0] >= 3));
		touch(talk, MotionEvent.ACTION_UP);
		// Nothing reaches the camera, since its monitor never started.
		assertTrue(ShadowSHVideoMonitorNative.talkBack.isEmpty());

		synchronized (Hubs.class) {
			living.addProperty("active", "true");
		}
		c.pause();
		// Pausing the screen stops the monitor; resuming starts it again, now that the channel is
		// active, and frames arrive.
		assertTrue(waitFor(() -> monitor() == null));
		c.resume();
		assertTrue(waitFor(() -> monitor() != null && monitor().videoFrames > 0));
	}

	@Test
	public void pcmTalkBackSendsTheVoiceAndPlaysTheCamerasStereoSound() throws Exception {
		ShadowAudioRecord.setSource(VOICE);
		List<byte[]> sent = new CopyOnWriteArrayList<byte[]>();
		IVoiceIntercomListener camera = (data, off, len) -> sent.add(Arrays.copyOfRange(data, off, off + len));
		VoiceIntercom talk = VoiceIntercom.instance();
		// this platform records no 8-bit samples (its minimum buffer is an error code): start says so
		assertFalse(talk.start(camera, SAMPLE_PERSEC.SAMPLE_PERSEC_8000, BIT_PERSAMPLE.BIT_PERSAMPLE_8,
				CHANNEL.CHANNEL_MONO, AUDIO_ENC_TYPE.AET_PCM8));
		assertTrue(talk.start(camera, SAMPLE_PERSEC.SAMPLE_PERSEC_8000, BIT_PERSAMPLE.BIT_PERSAMPLE_16,
				CHANNEL.CHANNEL_MONO, AUDIO_ENC_TYPE.AET_PCM8));
		List<AudioFormat> played = new CopyOnWriteArrayList<AudioFormat>();
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(format);
		ShadowAudioTrack.addAudioDataListener(speaker);
		// Two channels, 16 bits, 8000 Hz are announced before the camera's sound is written; the
		// speaker must then be opened in stereo.
		talk.backAudioParam(2, 16, 8000, null);
		talk.backAudioData(new byte[640], 0, 640);
		assertTrue(waitFor(() -> !sent.isEmpty()));
		talk.stop();
		ShadowAudioTrack.removeAudioDataListener(speaker);
		assertEquals(2, played.get(0).getChannelCount());
		// header (PCM code 0x07, payload length) and the voice as the microphone gave it
		byte[] frame = sent.get(0);
		// Byte 4 holds the PCM code 0x07, and bytes 6 and 7 the payload length, low byte first:
		// 640 bytes would be 0x80, 0x02.
		assertEquals(0x07, frame[4]);
		assertTrue(frame.length > 8);
		assertEquals(frame.length - 8, (frame[6] & 0xff) | (frame[7] & 0xff) << 8);
		// Every payload sample equals the microphone's 1000, so PCM sends the voice unchanged.
		for (int i = 8; i < frame.length; i += 2)
			assertArrayEquals(pcm(1000), Arrays.copyOfRange(frame, i, i + 2));
	}

	@Test
	public void anAlarmOfAnotherCameraSwitchesTheLiveVideoToIt() throws Exception {
		Activity play = openLiveVideo();
		assertTrue(waitFor(() -> monitor() != null && monitor().videoFrames > 0));
		// an alarm of a camera the host's list does not hold (another host's): the living room plays on
		ShadowSHVideoMonitorNative.Monitor first = monitor();
		// This UUID is on no camera of the host, so the living room must play on in a newly
		// started monitor.
		play.sendBroadcast(new Intent("SendBroadcastToShiPingPlayActivity").putExtra("uuid", "6F1C2A40-0B1E-4C5D-9A77-3E2D1C0B0B01"));
		assertTrue(waitFor(() -> monitor() != null && monitor() != first && LIVING_ROOM.equals(monitor().uuid)
				&& monitor().videoFrames > 0));
		// as UiCommon.doPush tells the open live video of an alarm with a camera
		play.sendBroadcast(new Intent("SendBroadcastToShiPingPlayActivity").putExtra("uuid", BEDROOM));
		// The bedroom's alarm switches the monitor and the title to that camera.
		assertTrue(waitFor(() -> monitor() != null && BEDROOM.equals(monitor().uuid) && monitor().videoFrames > 0));
		assertEquals("卧室摄像头", shown(play, R.id.base_title_text));
	}

	/** The text of the number dialog, confirmed. */
	private static void addNumber(String number) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first EditText of the dialog, found depth first.
		EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
		edit.setText(number);
		// The positive button confirms the number, and idling runs what the click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		// The first view at or below v, depth first, that is of the given class; null if none is.
		if (cls.isInstance(v))
			return cls.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Intent started() {
		// Takes the next started intent off the queue; null if no screen was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void threeAlarmNumbersAreKeptAndOneIsDialled() throws Exception {
		Activity play = openLiveVideo();
		tap(play, R.id.btn_shipin5);
		popup(R.id.popup_shipin_more_addnumber);
		Activity dial = follow(nextScreen());
		for (String number : new String[] { "110", "119", "120" }) {
			// Each tap opens the number dialog, and addNumber fills and confirms it.
			tap(dial, R.id.base_title_btn);
			addNumber(number);
		}
		tap(dial, R.id.base_title_btn);
		// A fourth add is refused with a toast; the stored text keeps three numbers, each followed
		// by a comma.
		assertTrue(toastShown(text(R.string.add_three)));
		assertEquals("110,119,120,", dial.getSharedPreferences("Global", 0).getString("dial_number", ""));

		ListView numbers = (ListView) dial.findViewById(R.id.shipin_dial_list);
		shadowOf(numbers).populateItems();
		assertEquals(3, numbers.getAdapter().getCount());
		// Tapping the second row opens the dialer with that number and does not place the call.
		shadowOf(numbers).performItemClick(1);
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:119", call.getData().toString());

		// a long press offers to delete the number and dials nothing
		View first = numbers.getChildAt(0);
		float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		numbers.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling 500 ms beyond the long-press timeout makes the press a long press before the
		// release is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
		long up = SystemClock.uptimeMillis();
		numbers.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The queue must be empty: a long press may not also count as a tap that dials.
		assertNull("a long press dialled", started());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		// Confirming the delete drops the first number and keeps the order of the rest.
		assertEquals("119,120,", dial.getSharedPreferences("Global", 0).getString("dial_number", ""));
	}

	/** A clip as the camera recorder writes it: length-prefixed H.264 frames of a w x h picture. */
	private static File clip(String name, int w, int h, int count) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < count; i++) {
				// Every tenth frame is a key frame: 15 frames give keys at 0 and 10.
				byte[] f = H264.frame(w, h, i % 10 == 0, i);
				out.writeInt(f.length);
				out.write(f);
			}
		}
		return file;
	}

	@Test
	public void aRecordedVideoPlaysToItsEnd() throws Exception {
		File video = clip("clip.mp4", 352, 288, 15);
		// The player is told this file lasts 3000 ms and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Bundle extras = new Bundle();
		extras.putString("url", video.getPath());
		extras.putString("title", "客厅摄像头");
		ActivityController<? extends Activity> c = AppRun.go(new Intent(RuntimeEnvironment.getApplication(),
				PlayVideoActivity.class).putExtras(extras));
		Activity screen = c.get();
		assertEquals("客厅摄像头", shown(screen, R.id.tv_maintitle));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("00:03", shown(screen, R.id.tvAllTime));
		// After 1100 ms the total shows 00:03 and the position 00:01, and the play icon is hidden
		// while playing.
		assertEquals("00:01", shown(screen, R.id.tvTime));
		assertEquals(View.GONE, screen.findViewById(R.id.ivPlay).getVisibility());
		// leaving the screen and coming back goes on from where it was
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After a pause and resume the position goes on to 00:02 and does not start again from 0.
		assertEquals("00:02", shown(screen, R.id.tvTime));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		// 1500 ms more passes the 3000 ms end: the play icon shows again and the seek bar goes
		// back to 0.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivPlay).getVisibility());
		assertEquals(0, ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress());
		tap(screen, R.id.ivPlay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		// Tapping play starts the clip again, and the position moves past 00:00.
		assertFalse("00:00".equals(shown(screen, R.id.tvTime)));
		tap(screen, R.id.surface);
		// A tap on the picture brings the play icon back.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivPlay).getVisibility());
	}

	@Test
	public void thePlayerSamplePlaysAnH264File() throws Exception {
		File video = clip("640_480.h264", 640, 480, 12);
		ActivityController<VideoActivity> sample = Robolectric.buildActivity(VideoActivity.class);
		// the sample names a file of the phone's SD card: here a file of this machine
		ReflectionHelpers.setField(sample.get(), "H264_FILE_PATH", video.getPath());
		sample.setup();
		// All 12 frames reach the player, which takes its size from them.
		assertTrue(waitFor(() -> player() != null && player().received == 12));
		assertEquals(640, player().width);
		assertEquals(480, player().height);
		sample.pause().stop().destroy();
		// Destroying the sample releases every player.
		assertTrue(ShadowDHPlayer.players.isEmpty());
	}

	// ---- the audio encoders of talk-back ----

	private static byte[] pcm(int... samples) {
		byte[] b = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// Little-endian 16-bit: pcm(1000) is {0xE8, 0x03}, and pcm(-1) is {0xFF, 0xFF}.
			b[2 * i] = (byte) samples[i];
			b[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		return b;
	}

	/** G.711 decoders as the camera runs them (ITU-T G.711 reference). */
	private static int alaw(byte code) {
		// XOR 0x55 undoes the inverted bits; bits 0-3 are the mantissa, bits 4-6 the segment, and
		// bit 7 set means positive. For 0xFA: a gives mantissa 15 and segment 2, so t = (240 +
		// 264) << 1 = 1008.
		int a = code ^ 0x55, t = (a & 0x0f) << 4, seg = (a & 0x70) >> 4;
		t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
		return (a & 0x80) != 0 ? t : -t;
	}

	private static int ulaw(byte code) {
		// Inverting restores the code; the result is the segment shift of the mantissa with the
		// bias 0x84 removed. For 0xCE: u = 0x31, so t = (8 + 132) << 3 = 1120, and 1120 - 132 =
		// 988.
		int u = ~code, t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	@Test
	public void g711EncodersGiveTheCodesTheCameraDecodes() {
		byte[] a = new byte[5], u = new byte[5];
		byte[] in = pcm(0, 1000, -1000, 32767, -32768);
		// One code per 16-bit sample: 10 input bytes give 5 codes.
		assertEquals(5, new G711AEncode().encode(in, 0, in.length, a, 0));
		assertEquals(5, new G711UEncode().encode(in, 0, in.length, u, 0));
		// Fixed codes for 0, 1000, -1000 and both extremes; 0xFA decodes to 1008 and u-law's 0xCE
		// to 988, both near 1000.
		assertArrayEquals(new byte[] { (byte) 0xD5, (byte) 0xFA, 0x7A, (byte) 0xAA, 0x2A }, a);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xCE, 0x4E, (byte) 0x80, 0x00 }, u);
		// every 16-bit level comes back within the step of its segment
		for (int x = -32768; x < 32768; x += 7) {
			byte[] one = new byte[1];
			new G711AEncode().encode(pcm(x), 0, 2, one, 0);
			assertTrue("A-law " + x, Math.abs(alaw(one[0]) - x) <= Math.max(16, Math.abs(x) / 32 + 8));
			new G711UEncode().encode(pcm(x), 0, 2, one, 0);
			// u-law clips at 32635
			int clipped = Math.max(-32635, Math.min(32635, x));
			assertTrue("u-law " + x, Math.abs(ulaw(one[0]) - clipped) <= Math.max(8, Math.abs(x) / 32 + 8));
		}
	}

	@Test
	public void adpcmFollowsTheVoiceAcrossBlocks() {
		int[] tone = new int[800];
		// 800 samples of a 440 Hz tone sampled at 8000 Hz, peak 8000; 1600 bytes in, and 4 bits a
		// sample give 400 bytes out.
		for (int i = 0; i < tone.length; i++)
			tone[i] = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
		byte[] in = pcm(tone), whole = new byte[400], parts = new byte[400];
		assertEquals(400, new ADPCMEncode().encode(in, 0, in.length, whole, 0));
		ADPCMEncode encoder = new ADPCMEncode();
		encoder.encode(in, 0, 800, parts, 0);
		// Two calls of 400 samples each must equal the single call, so the encoder keeps its
		// predicted value and step index between calls.
		encoder.encode(in, 800, 800, parts, 200);
		assertArrayEquals("state carried from block to block", whole, parts);
		// IMA ADPCM decoding, first sample in the low nibble
		int[] steps = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80,
				88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658,
				724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660,
				4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818,
				18500, 20350, 22385, 24623, 27086, 29794, 32767 };
		int[] next = { -1, -1, -1, -1, 2, 4, 6, 8 };
		int value = 0, index = 0;
		double error = 0, signal = 0;
		for (int i = 0; i < tone.length; i++) {
			// Sample i is the low nibble of byte i/2 when i is even and the high nibble when odd.
			int code = (whole[i / 2] >> (i % 2 == 0 ? 0 : 4)) & 0x0f, step = steps[index];
			// The difference is rebuilt from the step: an eighth, plus the whole step for bit 2,
			// half for bit 1 and a quarter for bit 0. With step 7 and code 4: 0 + 7 = 7.
			int diff = step >> 3;
			if ((code & 4) != 0)
				diff += step;
			if ((code & 2) != 0)
				diff += step >> 1;
			if ((code & 1) != 0)
				diff += step >> 2;
			// Bit 3 is the sign; the value is kept within 16 bits.
			value = Math.max(-32768, Math.min(32767, (code & 8) != 0 ? value - diff : value + diff));
			// The index moves by the table for the code's magnitude and stays between 0 and 88,
			// the ends of the 89 steps.
			index = Math.max(0, Math.min(88, index + next[code & 7]));
			// The first 100 samples are left out while the step grows from its smallest size
			// toward the tone's level.
			if (i >= 100) {
				error += Math.pow(value - tone[i], 2);
				signal += Math.pow(tone[i], 2);
			}
		}
		// A signal-to-error ratio above 100 is more than 20 dB.
		assertTrue("signal to noise " + 10 * Math.log10(signal / error), signal / error > 100);
	}
}
