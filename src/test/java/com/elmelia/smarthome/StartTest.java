package com.elmelia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.elmelia.smarthome.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.CloudServer;

/**
 * The app's start, as on a phone: the application from the manifest, then the launcher activity
 * from the launcher intent. Run it alone with `mvn test -Dtest=StartTest`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void standIns() {
		CloudServer.start();
	}

	/** Starts the activity that the manifest names for the launcher intent. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CrashApplication);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Returns null when no activity in the package answers the launcher intent, which the next
		// assert reports.
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		assertNotNull("no launcher activity", info);
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// setup() runs create, start, postCreate, resume and visible in order.
		return Robolectric.buildActivity(cls, launcher).setup();
	}

	/** Idles the main looper until the started activity of `from` appears (background work included). */
	static Intent waitForStarted(Activity from, long millis) throws InterruptedException {
		// The deadline is wall-clock time: 10000 allows roughly 200 rounds of idling plus a 50 ms
		// sleep. The method returns null when time runs out.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Runs main-looper tasks, including those posted by background threads, so that a
			// pending startActivity can take place.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null)
				return next;
			// Gives background threads time to progress between polls.
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void withoutNetworkOffersNetworkSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity welcome = launch().get();
		// Shows any dialog that was posted during start-up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue(dialog.isShowing());
		assertEquals(welcome.getString(R.string.internet),
				shadowOf((AlertDialog) dialog).getTitle().toString());
	}

	@Test
	public void withoutStoredLoginOpensTheLoginScreen() throws Exception {
		Activity welcome = launch().get();
		Intent next = waitForStarted(welcome, 10000);
		assertNotNull("welcome opened nothing", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds the next activity from
		// that intent itself.
		Activity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.btnLogin));
		assertTrue(welcome.isFinishing());
	}
}
