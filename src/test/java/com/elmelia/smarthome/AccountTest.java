/*
 * Drives the account screens under Robolectric as a user would, through AppRun: open an activity,
 * type into its fields, tap a button, then wait for a toast or for the next started intent. Each
 * test begins from freshCloud, which puts CloudServer in its seed state and clears the app's
 * static Globals and recorded toasts, so no session leaks between tests. Results are checked in
 * three places: the app's "Global" preferences (UserName and a hashed Password),
 * ShadowSHDataTransporterNative.account after a login, and direct WebServiceApiImpl calls that ask
 * CloudServer what it now holds. nextScreen takes the oldest started intent off Robolectric's
 * queue, so each screen a flow starts must be consumed in order before a later one can be checked.
 */
package com.elmelia.smarthome;

import static com.elmelia.smarthome.AppRun.follow;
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elmelia.smarthome.activities.AboutActivity;
import com.elmelia.smarthome.activities.ChangePSWActivity;
import com.elmelia.smarthome.activities.MainActivity;
import com.elmelia.smarthome.activities.RegisterActivity;
import com.elmelia.smarthome.activities.ResetPWD1Activity;
import com.elmelia.smarthome.activities.ResetPWD2Activity;
import com.elmelia.smarthome.activities.WelcomeActivity;
import com.elmelia.smarthome.activity.LanHostListActivity;
import com.elmelia.smarthome.activity.MeActivity;
import com.elmelia.smarthome.activity.MeInfoActivity;
import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.activity.SettingActivity;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.ShadowSHDataTransporterNative;

/** Jobs 1-6: the account screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The app's own preferences file; it is read after each flow to see what the login stored or
	 * cleared.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// Globals are static, so without this reset a cookie or connection flag from an earlier
		// test would carry over.
		AppRun.freshCloud();
		// Opened in private mode under the same name the app uses, so these reads see the app's
		// writes.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("Global", Context.MODE_PRIVATE);
	}

	private static String hash(String password) {
		// Mirrors the form the app stores and sends: MD5 of the password wrapped in a fixed prefix
		// and suffix, so hash("secret1") hashes the text "SOFIsecret12014". Assertions compare it
		// with the stored Password and pass it to the web API, so it must match the app byte for
		// byte.
		return UiCommon.INSTANCE.toMd5(("SOFI" + password + "2014").getBytes());
	}

	private void logIn(String user, String password) throws Exception {
		// A new login screen on each call starts with empty fields; the caller checks the outcome,
		// since this helper waits for nothing.
		Activity login = open(MainActivity.class, null);
		type(login, R.id.edUser, user);
		type(login, R.id.edPassword, password);
		tap(login, R.id.btnLogin);
	}

	/** Taps a login-screen button that leads to the LAN host list (register, forgotten password). */
	private static void viaLanHosts(int button) throws Exception {
		tap(open(MainActivity.class, null), button);
		// Only the intent is checked; the caller then opens the following screen itself, with the
		// host id the list would have returned.
		assertEquals(LanHostListActivity.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void registerAnAccountThenLogInWithIt() throws Exception {
		viaLanHosts(R.id.btnRegisterUser);
		Bundle host = new Bundle();
		// The host id under the "result" key, as the LAN host list hands it on.
		host.putString("result", "SH20140002");
		final Activity register = open(RegisterActivity.class, host);
		// The register screen fetches a captcha in the background when it opens; waitFor polls
		// CloudServer for up to 500 rounds.
		assertTrue("no captcha", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CloudServer.lastCaptcha() != null;
			}
		}));
		type(register, R.id.edUser, "alice_01");
		type(register, R.id.edPassword, "secret1");
		type(register, R.id.edRepassword, "secret1");
		// The code CloudServer issued is typed back, so the server-side captcha check passes.
		type(register, R.id.edVcode, CloudServer.lastCaptcha());
		register.findViewById(R.id.edVcode).requestFocus();
		tap(register, R.id.register_btnRegister);
		// Success is the toast text, then a return to the login screen; both are waited for, since
		// registering runs off the main thread.
		assertTrue(toastShown(text(R.string.regist_tip12)));
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());

		logIn("alice_01", "secret1");
		assertEquals(MenuTabActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertEquals("alice_01", sp.getString("UserName", ""));
		assertEquals(hash("secret1"), sp.getString("Password", ""));
		// The transport account is the user name with a fixed domain appended, set only once the
		// login has gone through.
		assertEquals("alice_01@sip-gateway.example", ShadowSHDataTransporterNative.account);
	}

	@Test
	public void registerChecksItsInputAndTheServersAnswer() throws Exception {
		viaLanHosts(R.id.btnRegisterUser);
		Bundle host = new Bundle();
		host.putString("result", "SH20140002");
		Activity register = open(RegisterActivity.class, host);
		register.findViewById(R.id.edVcode).requestFocus();
		// Rows run in order on one register screen, each overwriting all four fields. The last row
		// uses the seed's demo_user with an otherwise valid form, so its message comes from the
		// server's answer.
		String[][] cases = { // user, password, again, captcha -> message
				{ "bob", "secret1", "secret1", "1234", text(R.string.regist_tip7) },
				{ "bob_smith", "secret1", "secret2", "1234", text(R.string.pw_inconsistent) },
				{ "bob smith", "secret1", "secret1", "1234", text(R.string.input_error) },
				{ "bob_smith", "secret1", "secret1", "0000", text(R.string.regist_tip13) },
				{ "demo_user", "secret1", "secret1", "0000", text(R.string.regist_tip9) } };
		for (String[] c : cases) {
			// showedToast matches any toast since the last reset; without this, an earlier row's
			// message could satisfy a later row.
			ShadowToast.reset();
			type(register, R.id.edUser, c[0]);
			type(register, R.id.edPassword, c[1]);
			type(register, R.id.edRepassword, c[2]);
			type(register, R.id.edVcode, c[3]);
			tap(register, R.id.register_btnRegister);
			assertTrue(c[4], toastShown(c[4]));
		}
		// Confirms directly on the server that the seed already holds demo_user, which is what the
		// last row relied on.
		assertEquals(PCM_ErrorCode_e.PCM_ERR_USERID_EXIST, new WebServiceApiImpl().PCM_CheckUserName("demo_user"));
	}

	@Test
	public void wrongPasswordAndEmptyFieldGiveTheAppsMessages() throws Exception {
		logIn("demo_user", "wrong1");
		// A wrong password and then empty fields each give their own message.
		assertTrue(toastShown(text(R.string.ws_info10)));
		logIn("", "");
		assertTrue(toastShown(text(R.string.ws_info9)));
		// Neither failed attempt may leave a stored password behind.
		assertEquals("", sp.getString("Password", ""));
	}

	@Test
	public void demoModeLogsInWithoutStoringAndLanModeListsHosts() throws Exception {
		// The demo-mode button reaches the main tabs without any credentials.
		tap(open(MainActivity.class, null), R.id.btnYanshi);
		assertEquals(MenuTabActivity.class.getName(), nextScreen().getComponent().getClassName());
		assertTrue(Globals.ISYANSHISTATE);
		// Demo mode stores no password, so a later start would not log in by itself.
		assertEquals("", sp.getString("Password", ""));
		// The LAN host button also leads to the host list and sets the LAN flag.
		viaLanHosts(R.id.btnLanhost);
		assertTrue(Globals.ISLANHOSTSTATE);
	}

	@Test
	public void storedLoginLogsInAtStart() throws Exception {
		// commit writes at once, so WelcomeActivity reads these values in onCreate; "123456" is
		// the seed password that logInAsDemoUser also uses.
		sp.edit().putString("UserName", "demo_user").putString("Password", hash("123456")).commit();
		open(WelcomeActivity.class, null);
		assertEquals(MenuTabActivity.class.getName(), nextScreen().getComponent().getClassName());
		// The stored login fills Globals.USERNAME and registers the transport account without the
		// login screen.
		assertEquals("demo_user", Globals.USERNAME);
		assertEquals("demo_user@sip-gateway.example", ShadowSHDataTransporterNative.account);
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		viaLanHosts(R.id.btnForgetPW);
		Bundle host = new Bundle();
		host.putString("result", "SH20140001");
		Activity step1 = open(ResetPWD1Activity.class, host);
		// UiCommon keeps a current activity; it is pointed at step 1 before its button is tapped.
		UiCommon.INSTANCE.setCurrActivity(step1);
		type(step1, R.id.edUsername, "demo_user");
		tap(step1, R.id.btnNext);
		Intent next = nextScreen();
		assertEquals(ResetPWD2Activity.class.getName(), next.getComponent().getClassName());
		// follow opens step 2 with the very intent step 1 started, so whatever step 1 put in it
		// reaches step 2.
		Activity step2 = follow(next);
		type(step2, R.id.edSetPWD, "fresh_pw");
		type(step2, R.id.edResetPWD, "fresh_pw");
		tap(step2, R.id.btnSubPWD);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		// The server accepts the new hash, so the reset was stored on the server and not only on
		// the phone.
		assertEquals(PCM_ErrorCode_e.PCM_OK, new WebServiceApiImpl().PCM_UserLogin("demo_user", hash("fresh_pw")));
	}

	@Test
	public void changePasswordThenLogOut() throws Exception {
		logIn("demo_user", "123456");
		// The main-tabs intent is taken off the queue here, so the logout's intent is the one
		// checked later.
		nextScreen();
		Activity change = open(ChangePSWActivity.class, null);
		type(change, R.id.edCurrentPSW, "bad_old");
		type(change, R.id.edNewPSW, "654321");
		type(change, R.id.edReNewPSW, "654321");
		tap(change, R.id.btnSubmit);
		// A wrong current password is refused before anything is sent; only the current-password
		// field is then corrected.
		assertTrue(toastShown(text(R.string.pw_old_fail)));
		type(change, R.id.edCurrentPSW, "123456");
		tap(change, R.id.btnSubmit);
		assertTrue(toastShown(text(R.string.update_ok)));
		// A successful change also replaces the stored hash.
		assertEquals(hash("654321"), sp.getString("Password", ""));

		Activity setting = open(SettingActivity.class, null);
		tap(setting, R.id.logout_btn);
		assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
		// Logging out clears the stored password.
		assertEquals("", sp.getString("Password", ""));
		// The old session no longer works: the server answers LOGIN_EXPIRED even when the old
		// password is given.
		assertEquals(PCM_ErrorCode_e.PCM_ERR_LOGIN_EXPIRED,
				new WebServiceApiImpl().PCM_ChangePassword(hash("x"), hash("654321")));
	}

	@Test
	public void meTabOpensInfoSettingsAndAbout() throws Exception {
		// MeActivity is opened without logging in, so the user name it reads is set directly in
		// Globals and in preferences.
		Globals.USERNAME = "demo_user";
		sp.edit().putString("UserName", "demo_user").commit();
		Activity me = open(MeActivity.class, null);
		int[] rows = { R.id.me_main_myinfo, R.id.me_main_seting, R.id.me_main_about };
		Class<?>[] screens = { MeInfoActivity.class, SettingActivity.class, AboutActivity.class };
		// rows[i] must lead to screens[i]; each tap's intent is taken off the queue before the
		// next tap.
		for (int i = 0; i < rows.length; i++) {
			tap(me, rows[i]);
			Intent next = nextScreen();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Each target screen must open without finishing at once.
			assertFalse(follow(next).isFinishing());
		}
	}
}
