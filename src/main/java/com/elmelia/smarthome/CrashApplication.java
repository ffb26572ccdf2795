/*
 * Sets up the app process and installs crash logging. Class initialization loads the native
 * library, then onCreate starts the AV playback SDK, push, the image loader with its caches, the
 * location service and the map SDK. The crash handler turns a throwable's stack trace into text,
 * logs it, and appends it to a per-day file under external storage. It then hands the crash to the
 * handler that was installed before it. getInstance returns null until onCreate has stored the
 * instance.
 */
package com.elmelia.smarthome;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.elmelia.smarthome.service.LocationService;
import com.mm.android.avplaysdk.AVPlaySDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashApplication extends Application {

	private static CrashApplication INSTANCE = null;
	public LocationService locationService;

	static {
		// Runs once when the class is initialized, before onCreate; if the library cannot be
		// found, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("foundation");
	}
	/**
	 * Returns null until onCreate has run.
	 */
	public static CrashApplication getInstance() {
		return INSTANCE;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;
		// A failed startup is only logged; the remaining initialization still runs.
		boolean ret = AVPlaySDK.startup(this.getPackageName());
		if (!ret) {
			Log.e("CrashApplication", "AVPlaySDK.startup fail");
		}

		JPushInterface.init(this);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo) 
				.showImageOnFail(R.drawable.empty_photo) 
				.cacheInMemory(true) 
				.cacheOnDisc(true) 
				.build();
		// The disc cache is limited to 10 * 1024 * 1024 = 10,485,760 bytes and to 100 files.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(options)
				.discCacheSize(10 * 1024 * 1024)
				.discCacheFileCount(100) 
				.writeDebugLogs()
				.build();

		ImageLoader.getInstance().init(config);
		// The previous handler is saved before being replaced so the crash handler can chain to it
		// and the process still ends as before.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
		locationService = new LocationService(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
	}

	/** The handler in place before this one, which ends the process after a crash. */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Writes the log, then passes the crash on to the earlier handler.
	 */
	Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread thread, Throwable ex) {

			writeErrorLog(ex);
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	};
	private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crashuser/log/";
	/**
	 * The date is fixed when the class loads, so every crash in one process goes to the same file,
	 * even on a later day.
	 */
	private static final String LOG_NAME = getCurrentDateString() + ".txt";

	/**
	 * Captures the trace in memory through a PrintStream, logs it, creates the log directory if
	 * needed, and appends the text to today's file.
	 */
	protected void writeErrorLog(Throwable ex) {
		String info = null;
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			info = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("example", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\n" + info);
		File dir = new File(LOG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, LOG_NAME);
		try {
			// The append flag makes several crashes on the same day accumulate in one file.
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.write(info.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	private static String getCurrentDateString() {
		// Produces year-month-day text in the default locale, used as the log file name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		Date nowDate = new Date();

		return sdf.format(nowDate);
	}
}
