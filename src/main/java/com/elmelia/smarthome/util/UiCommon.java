/*
 * A single enum instance that tracks the live activities and the foreground one, and uses them for
 * navigation by screen number, back-key exit, toasts and alarm dialogs; the other methods are
 * stateless helpers for images, time strings, MD5, QR codes and H.264 thumbnails. The tracked
 * state only changes through setCurrActivity, doOnActivityDestroy, startScreen and finishAppNow,
 * and showActivity, showTip, showPush and processBackKey do nothing visible while currActivity is
 * null. screenClass is the one table from screen number to activity class, and both startScreen
 * and getCurrActiIdx read it.
 */
package com.elmelia.smarthome.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.AlarmLinkageDetailsActivity;
import com.elmelia.smarthome.activities.AlarmLinkageTypeActivity;
import com.elmelia.smarthome.activities.AreaManagerActivity;
import com.elmelia.smarthome.activities.ControlSetActivity;
import com.elmelia.smarthome.activities.ControllerListActivity;
import com.elmelia.smarthome.activities.DevManagerList2Activity;
import com.elmelia.smarthome.activities.DevManagerListActivity;
import com.elmelia.smarthome.activities.DevManagerSetActivity;
import com.elmelia.smarthome.activities.DevSelectAntiActivity;
import com.elmelia.smarthome.activities.DeviceModifyActivity;
import com.elmelia.smarthome.activities.DisarmingRepeatActivity;
import com.elmelia.smarthome.activities.DisarmingStateActivity;
import com.elmelia.smarthome.activities.DisarmingTimeActivity;
import com.elmelia.smarthome.activities.KeySetActivity;
import com.elmelia.smarthome.activities.MainActivity;
import com.elmelia.smarthome.activities.RegisterActivity;
import com.elmelia.smarthome.activities.ResetPWD1Activity;
import com.elmelia.smarthome.activities.ResetPWD2Activity;
import com.elmelia.smarthome.activities.ScanActivity;
import com.elmelia.smarthome.activities.ShiPinJKAddActivity;
import com.elmelia.smarthome.activities.ShiPinJKEditActivity;
import com.elmelia.smarthome.activities.ShiPinJKInfoActivity;
import com.elmelia.smarthome.activities.ShiPinJKListActivity;
import com.elmelia.smarthome.activities.ShiPinPlayActivity;
import com.elmelia.smarthome.activities.ShipinDialActivity;
import com.elmelia.smarthome.activities.TimingSetActivity;
import com.elmelia.smarthome.activities.WelcomeActivity;
import com.elmelia.smarthome.activity.LanHostListActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.bean.AlarmResource;
import com.elmelia.smarthome.bean.CustomContent;
import com.elmelia.smarthome.image.ImagePagerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.avplaysdk.decoder.DecodedData;
import com.mm.android.avplaysdk.decoder.Decoder;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.param.AVVideoFrameInfo;
import com.mm.android.avplaysdk.render.YUV2RGB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 界面公共工具：记录前台 Activity、按界面编号跳转、提示与推送弹框、图片与时间的常用处理。
 */
public enum UiCommon {
	/**
	 * As the only enum constant, INSTANCE gives the single shared holder of the activity state
	 * below.
	 */
	INSTANCE;

	private static final String TAG = "UiCommon";
	/**
	 * Shared by formatGet and str2Date, so both read and write the same layout.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 屏幕宽度(像素)，MenuTabActivity 启动时写入 */
	public static int widthPixels = 0;
	/** 遥控器(父对象)的 objectId，ObjBuildUtil 解析按键列表时写入 */
	public static String FathObjectId = "";
	/** 收到的推送/报警内容，doPush 按下标取用 */
	public static ArrayList<CustomContent> customContents = new ArrayList<CustomContent>();

	/** 用户数据根目录，后面直接拼用户名 */
	public final String DEFAULT_DATA_USER_BASEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/smarthome/";
	/** 主机图片目录 */
	public final String DEFAULT_DATA_IMAGEPATH = DEFAULT_DATA_USER_BASEPATH + "image";
	/** 拍照临时目录 */
	public final String DEFAULT_UPLOAD_IMG_PATH = DEFAULT_DATA_USER_BASEPATH + "upload";

	/**
	 * The screen that navigation, toasts and dialogs start from; it is replaced on each
	 * setCurrActivity call and falls back to the last tracked activity when it is destroyed.
	 */
	private Activity currActivity;
	/**
	 * Activities in the order they first reached the foreground; finishing ones are pruned in
	 * setCurrActivity and destroyed ones are removed in doOnActivityDestroy.
	 */
	private final ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Kept so a new alarm dialog can dismiss the previous one; it is only read and written inside
	 * runOnUiThread.
	 */
	private AlertDialog pushDialog;
	/**
	 * Time of the last back press that only showed the exit tip; it starts at 0, so the first
	 * press always shows the tip.
	 */
	private long lastBackTime = 0;

	/**
	 * 界面编号对应的界面。9(注册完成)回到登录界面。
	 */
	private Class<?> screenClass(int idx) {
		// Numbers missing from this switch (such as 4, 7 or 11) return null, so startScreen logs a
		// warning and opens nothing.
		switch (idx) {
		case 1:
		case 9:
			return MainActivity.class;
		case 2:
			return MenuTabActivity.class;
		case 3:
			return LanHostListActivity.class;
		case 5:
			return RegisterActivity.class;
		case 6:
			return ResetPWD1Activity.class;
		case 8:
			return ScanActivity.class;
		case 10:
			return DeviceModifyActivity.class;
		case 18:
			return AreaManagerActivity.class;
		case 20:
			return DisarmingTimeActivity.class;
		case 21:
			return DevManagerListActivity.class;
		case 22:
			return DevManagerSetActivity.class;
		case 26:
			return ControllerListActivity.class;
		case 27:
			return ControlSetActivity.class;
		case 28:
			return ImagePagerActivity.class;
		case 31:
			return KeySetActivity.class;
		case 32:
			return DevSelectAntiActivity.class;
		case 33:
			return ShipinDialActivity.class;
		case 34:
			return ShiPinJKEditActivity.class;
		case 35:
			return ShiPinJKInfoActivity.class;
		case 36:
			return ShiPinJKListActivity.class;
		case 37:
			return ShiPinJKAddActivity.class;
		case 41:
			return AlarmLinkageDetailsActivity.class;
		case 44:
			return AlarmLinkageTypeActivity.class;
		case 47:
			return DisarmingRepeatActivity.class;
		case 48:
			return DisarmingStateActivity.class;
		case 52:
			return TimingSetActivity.class;
		case 53:
			return DevManagerList2Activity.class;
		case 55:
			return ResetPWD2Activity.class;
		case 56:
			return ShiPinPlayActivity.class;
		default:
			return null;
		}
	}

	public void showActivity(int idx, Bundle bundle) {
		startScreen(idx, bundle, -1);
	}

	public void showActivityForResult(int idx, Bundle bundle, int requestCode) {
		startScreen(idx, bundle, requestCode);
	}

	private void startScreen(int idx, Bundle bundle, int requestCode) {
		Activity from = currActivity;
		Class<?> cls = screenClass(idx);
		// With no foreground activity there is no context to start the Intent from.
		if (from == null || cls == null) {
			Log.w(TAG, "no screen for index " + idx);
			return;
		}
		if (idx == 28 && bundle != null) {
			// 图片查看：url/type 转成图片浏览界面的 image_urls/image_index
			AlarmResource res = new AlarmResource();
			res.setPicUrl(bundle.getString("url"));
			// Type 0 marks a still picture; any other value is treated as a video clip.
			res.setPictype(bundle.getInt("type") == 0 ? "img" : "h264");
			ArrayList<AlarmResource> urls = new ArrayList<AlarmResource>();
			urls.add(res);
			// A fresh Bundle replaces the caller's, so only image_urls and image_index reach the
			// image pager and other keys are dropped.
			bundle = new Bundle();
			bundle.putSerializable("image_urls", urls);
			bundle.putInt("image_index", 0);
		}
		Intent intent = new Intent(from, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// showActivity passes -1, so only a non-negative request code asks for a result.
		if (requestCode < 0) {
			from.startActivity(intent);
		} else {
			from.startActivityForResult(intent, requestCode);
		}
		// 登录界面和主界面是新的起点，之前打开的界面都关掉
		if (cls == MainActivity.class || cls == MenuTabActivity.class) {
			// The loop walks a copy so that removals from activities during finishing cannot
			// disturb it; the screen just started has not called setCurrActivity yet, so it is not
			// in the list and survives.
			for (Activity a : new ArrayList<Activity>(activities)) {
				a.finish();
			}
		}
	}

	public void setCurrActivity(Activity activity) {
		currActivity = activity;
		// The loop runs from the end so removing index i does not shift the entries still to be
		// checked.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
			}
		}
		// The contains check stops an activity that comes to the front again from being listed
		// twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public Activity getCurrActivity() {
		return currActivity;
	}

	public void doOnActivityDestroy(Activity activity) {
		activities.remove(activity);
		if (currActivity == activity) {
			// Falls back to the most recently added activity still tracked, or null when none
			// remain.
			currActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		}
	}

	/** 前台界面的编号，不在编号表里返回 -1 */
	public int getCurrActiIdx() {
		if (currActivity != null) {
			// The scan runs in ascending order, so MainActivity, which numbers 1 and 9 both map
			// to, reports 1.
			for (int i = 1; i <= 56; i++) {
				if (currActivity.getClass() == screenClass(i)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 进程被系统杀掉后再恢复时，登录信息已丢失：此时除欢迎/登录界面外的界面都从欢迎界面重新开始。
	 */
	public void isProcessKilled() {
		Activity a = currActivity;
		// An empty Globals.USERNAME while some other screen is in front is taken as a sign that
		// login data was lost; welcome and login screens are left alone.
		if (a == null || a instanceof WelcomeActivity || a instanceof MainActivity
				|| !TextUtils.isEmpty(Globals.USERNAME)) {
			return;
		}
		Log.w(TAG, "process was killed, restart from " + WelcomeActivity.class.getSimpleName());
		Intent intent = new Intent(a, WelcomeActivity.class);
		// The two flags start the welcome screen in a new task and clear the old one, so the back
		// stack does not keep the old screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		a.startActivity(intent);
		a.finish();
	}

	/**
	 * 返回键：只剩最后一个界面时，两秒内再按一次才退出程序。返回 true 表示已处理。
	 */
	public boolean processBackKey() {
		if (currActivity == null) {
			return false;
		}
		for (Activity a : activities) {
			// Any other unfinished tracked activity means normal back handling should run, so
			// false is returned.
			if (a != currActivity && !a.isFinishing()) {
				return false;
			}
		}
		long now = System.currentTimeMillis();
		// With presses at 0 ms and 1500 ms the second one exits; if the second comes at 2500 ms it
		// only shows the tip again and restarts the two-second window.
		if (now - lastBackTime > 2000) {
			lastBackTime = now;
			showTip(currActivity.getString(R.string.exit_app));
		} else {
			finishAppNow();
		}
		return true;
	}

	public void finishAppNow() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			a.finish();
		}
		activities.clear();
		currActivity = null;
		// All tracked activities are finished and the list cleared before the process is killed.
		Process.killProcess(Process.myPid());
	}

	public boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; if its top activity belongs to another package, the app
		// counts as in the background.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			return top == null || !context.getPackageName().equals(top.getPackageName());
		}
		// If no task info is returned, the app counts as in the background only when no activity
		// is tracked in front.
		return currActivity == null;
	}

	public void showTip(final String text) {
		final Activity a = currActivity;
		if (a == null) {
			Log.i(TAG, "tip: " + text);
			return;
		}
		// A Toast must be shown on the main thread, so calls from other threads go through
		// runOnUiThread; the application context keeps the toast alive if the activity closes.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(a.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
		} else {
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(a.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 报警弹框，新的替换旧的 */
	public void showPush(final String title, final String text) {
		// 标签页里的子界面不能直接弹框，用它所在的顶层界面
		Activity top = currActivity;
		// The loop climbs getParent until it reaches an activity with no parent, so a screen
		// inside a tab host shows the dialog from the host.
		while (top != null && top.getParent() != null) {
			top = top.getParent();
		}
		final Activity a = top;
		if (a == null || a.isFinishing()) {
			Log.i(TAG, "push: " + title + " " + text);
			return;
		}
		a.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (pushDialog != null && pushDialog.isShowing()) {
					try {
						pushDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// 旧弹框所在的界面已关闭
					}
				}
				pushDialog = new AlertDialog.Builder(a).setTitle(title).setMessage(text)
						.setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	/**
	 * 处理第 index 条推送：带摄像头的报警打开(或切换到)该摄像头的视频，其余弹框显示。
	 */
	public void doPush(int index) {
		// An index outside customContents is ignored without any message.
		if (index < 0 || index >= customContents.size()) {
			return;
		}
		CustomContent content = customContents.get(index);
		// A push without both a camera id and a host id is only shown as a dialog of its title and
		// description.
		if (TextUtils.isEmpty(content.getCam_uuid()) || TextUtils.isEmpty(content.getHost_id())) {
			showPush(content.getTitle(), content.getDescription());
		} else if (currActivity instanceof ShiPinPlayActivity) {
			// When the video screen is already in front, a broadcast carrying the camera uuid
			// switches it instead of opening a second player.
			Intent intent = new Intent("SendBroadcastToShiPingPlayActivity");
			intent.putExtra("uuid", content.getCam_uuid());
			currActivity.sendBroadcast(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("id", 2);
			bundle.putString("uuid", content.getCam_uuid());
			bundle.putString("host_id", content.getHost_id());
			// Screen 56 is ShiPinPlayActivity; the bundle carries id 2 and the camera and host
			// ids.
			showActivity(56, bundle);
		}
	}

	/** 确保当前主机的数据通道已连接(未连接则连接，超时 10 秒)，2 为已连接 */
	public boolean connectChannel() {
		if (Globals.mCurrentDataChannel == null) {
			return false;
		}
		if (Globals.mCurrentDataChannel.getConnectState() == 2) {
			return true;
		}
		// connect returns the resulting state, so only a result of 2 after the 10000 ms wait
		// counts as success.
		return Globals.mCurrentDataChannel.connect(10000) == 2;
	}

	/**
	 * 按图标文件名找图片资源：去掉最后一个 sep 之后的部分，再接上 sep+suffix，
	 * 如 ("fan_icon.png","_","on") 得 fan_on，("fan_icon.png",".","") 得 fan_icon。没有返回 -1。
	 */
	public int getBigIconResourceId(String iconFile, String sep, String suffix) {
		// A separator that is missing or at index 0 returns -1 at once, so the name before it is
		// never empty.
		if (iconFile == null || iconFile.lastIndexOf(sep) <= 0) {
			return -1;
		}
		String name = iconFile.substring(0, iconFile.lastIndexOf(sep));
		if (suffix != null && suffix.length() > 0) {
			name = name + sep + suffix;
		}
		try {
			// The resource id is read by reflection as a static field of R.drawable; a name with
			// no matching field throws and ends up as -1.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return -1;
		}
	}

	public String toMd5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0–255 and written as two lowercase hex digits, giving a
				// 32-character string.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 统一成 yyyy-MM-dd HH:mm:ss (补齐两位)，解析不了原样返回 */
	public String formatGet(String time) {
		if (time == null) {
			return "";
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(TIME_FORMAT);
			// Parsing then formatting pads the fields, so "2-3 4:5" style parts of a full
			// date-time come back as two-digit fields.
			return sdf.format(sdf.parse(time.trim()));
		} catch (ParseException e) {
			return time;
		}
	}

	public String Date2Str(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss，失败返回 null */
	public Date str2Date(String time) {
		try {
			return new SimpleDateFormat(TIME_FORMAT).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 显示用时间：今天的只显示 HH:mm，其他显示 MM-dd HH:mm */
	public String formatTime(String time) {
		Date date = str2Date(time);
		if (date == null) {
			return time;
		}
		// Both dates are reduced to yyyy-MM-dd strings, so "today" means the same calendar date in
		// the default time zone.
		if (Date2Str(date).equals(Date2Str(new Date()))) {
			return new SimpleDateFormat("HH:mm").format(date);
		}
		return new SimpleDateFormat("MM-dd HH:mm").format(date);
	}

	/** 秒数转 mm:ss */
	public static String secondToMinute(int seconds) {
		// Minutes are not limited to an hour: 125 gives "02:05" and 3700 gives "61:40".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 按最小边长和最大像素数算 inSampleSize (-1 表示不限)，8 以下取 2 的幂，以上取 8 的倍数。
	 */
	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lower is the smallest factor that brings the pixel count down to maxNumOfPixels; for
		// 4000 × 3000 and 1,000,000 pixels it is ceil(sqrt(12)) = 4.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// upper is the largest factor that keeps both sides at least minSideLength; 128 stands in
		// when there is no side limit.
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// lower wins when there is no side limit or when the side limit would allow less shrinking
		// than the pixel limit needs.
		int initial = upper < lower || minSideLength == -1 ? lower : upper;
		if (initial > 8) {
			// Above 8 the value rounds up to a multiple of 8; with a 100,000-pixel limit the same
			// image gives ceil(sqrt(120)) = 11, and (11 + 7) / 8 * 8 = 16.
			return (initial + 7) / 8 * 8;
		}
		int size = 1;
		// At 8 or less the value rounds up to a power of two, so 4 stays 4 and 5 becomes 8.
		while (size < initial) {
			size <<= 1;
		}
		return size;
	}

	/** 读图片，按宽度 width 缩小(width<=0 不缩) */
	public Bitmap getPic(String path, int width) {
		if (path == null || !isFileExists(path)) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Integer division: a 1000-pixel-wide image with width 300 gets inSampleSize 3; images no
		// wider than width load at full size.
		opts.inSampleSize = width > 0 && opts.outWidth > width ? opts.outWidth / width : 1;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public Bitmap getPic2(String dir, String name) {
		File file = new File(dir, name);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/** 以 JPEG 存到 dir/name */
	public void savePic(String name, Bitmap bitmap, String dir) {
		File folder = new File(dir);
		if (!folder.exists()) {
			// Missing parent folders are created first; if this fails, opening the stream fails
			// and the IOException is only logged.
			folder.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			// JPEG at quality 90, whatever extension the name has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "savePic " + name, e);
		}
	}

	/** Base64 编码的图片(验证码)转 Bitmap */
	public Bitmap stringtoBitmap(String string) {
		try {
			// Malformed Base64 throws IllegalArgumentException, which becomes null; bytes that are
			// not an image also give null from decodeByteArray.
			byte[] bytes = Base64.decode(string, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "stringtoBitmap", e);
			return null;
		}
	}

	/** 生成二维码图片 */
	public Bitmap Create2DCode(String str) throws WriterException {
		// The matrix is requested at 400 × 400, and the loop below uses the size it actually
		// reports.
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, 400, 400);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Set modules become opaque black and the rest opaque white, in ARGB.
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** 解码一帧视频 (I420) 并转成 Bitmap，失败返回 null */
	public static Bitmap decodeToBitmap(Decoder decoder, AVFrameInfo frameInfo) {
		DecodedData data = decoder.decode(frameInfo);
		if (data == null || data.nDataType != DecodedData.DATA_I420 || data.lpData == null) {
			return null;
		}
		// Frame size comes from the decoder's output when it has one, otherwise from the frame
		// that was passed in.
		AVVideoFrameInfo info = data.videoFrameInfo != null ? data.videoFrameInfo : frameInfo.videoFrameInfo;
		if (info == null || info.nWidth <= 0 || info.nHeight <= 0) {
			return null;
		}
		// Four bytes per pixel, so 640 × 480 needs 1,228,800 bytes, the same size as an ARGB_8888
		// bitmap of that size, which copyPixelsFromBuffer fills.
		byte[] argb = new byte[info.nWidth * info.nHeight * 4];
		YUV2RGB.yuv2ARGB(data.lpData, info.nWidth, info.nHeight, false, argb);
		Bitmap bitmap = Bitmap.createBitmap(info.nWidth, info.nHeight, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
		return bitmap;
	}

	/**
	 * 下载 H.264 录像(user/pass 为设备序列号和验证码，用 HTTP Basic 认证)，解码第一帧作为缩略图。
	 */
	public static Bitmap getH264Imageloader(String url, Decoder decoder, String user, String pass) {
		byte[] stream;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (!TextUtils.isEmpty(user)) {
				String auth = user + ":" + (pass == null ? "" : pass);
				conn.setRequestProperty("Authorization",
						"Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The whole response is read into memory before any parsing; the 10-second timeouts
			// limit each connect and each read, not the total time.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			stream = out.toByteArray();
		} catch (IOException e) {
			Log.e(TAG, "getH264Imageloader " + url, e);
			return null;
		}
		// 取码流开头到第一个 IDR 帧结束 (含前面的 SPS/PPS) 作为一帧
		int end = stream.length;
		boolean idr = false;
		// The scan looks for 00 00 01 start codes and takes the unit type from the low five bits
		// of the next byte; type 5 is an IDR slice.
		for (int i = 0; i + 3 < stream.length; i++) {
			if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 1) {
				int type = stream[i + 3] & 0x1f;
				// The first start code of a non-IDR unit after an IDR unit ends the frame; if it
				// is a four-byte code, end moves back one to drop the leading zero.
				if (idr && type != 5) {
					end = i > 0 && stream[i - 1] == 0 ? i - 1 : i;
					break;
				}
				idr = type == 5;
				// Together with the loop's i++, this jumps past the three start-code bytes.
				i += 2;
			}
		}
		AVFrameInfo frame = new AVFrameInfo();
		frame.nFrameType = AVFrameInfo.VIDEO_FRAME;
		frame.videoFrameInfo = new AVVideoFrameInfo();
		frame.videoFrameInfo.nVideoEncodeType = AVVideoFrameInfo.H264;
		frame.videoFrameInfo.nVideoFrameType = AVVideoFrameInfo.I_FRAME;
		frame.lpPrimalData = Arrays.copyOf(stream, end);
		frame.nLength = end;
		return decodeToBitmap(decoder, frame);
	}

	public boolean isFileExists(String path) {
		return new File(path).exists();
	}

	public boolean isExternalStorageExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 按所有行的高度设置 ListView 高度 (放在 ScrollView 中时用) */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		// Each row is built fresh from the adapter and measured with unspecified width and height,
		// and the heights are added.
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so count − 1 divider heights are added.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
