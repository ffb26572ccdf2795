package com.elmelia.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelia.smarthome.activities.MainActivity;
import com.elmelia.smarthome.resideMenu.ResideMenuItem;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.widget.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import standin.CloudServer;
import standin.Hubs;

/** Runs the app's screens as a person would: starts them, types, taps, waits for background work. */
final class AppRun {

	private AppRun() {
	}

	/** Starts the cloud stand-in in its seed state with no session of the app (its globals as at a start). */
	static void freshCloud() {
		CloudServer.start();
		CloudServer.reset();
		Hubs.reset();
		Globals.COOKIE = "";
		Globals.DEVICELIST = null;
		Globals.ISLANHOSTSTATE = false;
		Globals.CONNECTSTATE = false;
		ShadowToast.reset();
	}

	static <T extends Activity> T open(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null)
			intent.putExtras(extras);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen that the app asked for last (a started intent). */
	static Activity follow(Intent intent) throws Exception {
		return go(intent).get();
	}

	/** Opens the screen an intent names, its controller kept to drive its life cycle. */
	static ActivityController<? extends Activity> go(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Logs in as the seed's demo user from the login screen: the intent of the main tabs it starts. */
	static Intent logInAsDemoUser() throws Exception {
		Activity login = open(MainActivity.class, null);
		type(login, R.id.edUser, "demo_user");
		type(login, R.id.edPassword, "123456");
		tap(login, R.id.btnLogin);
		return nextScreen();
	}

	/** A list (or the list of a pull-to-refresh view) by id, its rows laid out. */
	static AdapterView<?> list(Activity a, int id) {
		View v = a.findViewById(id);
		AdapterView<?> list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView()
				: (AdapterView<?>) v;
		shadowOf(list).populateItems();
		return list;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds (10 s at most); background threads run meanwhile.
	 * Counted in sleeps: the clock of this instrumented class is Robolectric's, which idling may leave still.
	 */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (Boolean.TRUE.equals(condition.call()))
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The next screen any activity started, waiting for it. */
	static Intent nextScreen() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Waits for a toast with the given text. */
	static boolean toastShown(final String text) throws Exception {
		return waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/**
	 * A screen has finished: the screen that started it comes to the front again as on a phone
	 * (onRestart, onStart, then the result if one was set, onResume).
	 */
	static void back(Activity caller, Activity screen) {
		Instrumentation in = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		in.callActivityOnRestart(caller);
		in.callActivityOnStart(caller);
		if (shadowOf(screen).getResultIntent() != null)
			shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		in.callActivityOnResume(caller);
		idle();
	}

	/** The side-menu entry with this title, found below v. */
	static View menuItem(View v, String title) {
		return find(v, item -> item instanceof ResideMenuItem && title.equals(
				((TextView) item.findViewById(R.id.residemenu_item_title)).getText().toString()));
	}

	/** The first view at or below v (depth first) that matches. */
	static View find(View v, Predicate<View> match) {
		if (match.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), match);
			if (found != null)
				return found;
		}
		return null;
	}
}
