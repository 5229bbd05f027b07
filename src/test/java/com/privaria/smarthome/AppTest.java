/*
 * Base of the job tests: runs each one under Robolectric against one s_World per class, resets
 * that world before every test and drops the app's HTTP queue after it. Its helpers are the user's
 * moves: sign in, put the phone on a Wi-Fi network, open a screen, type, click and let time pass.
 * waitFor alternates idling the main looper with real sleeps so that replies from worker threads
 * land.
 */
package com.privaria.smarthome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.privaria.smarthome.Tools.Net.Http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.World;

/** Shared steps of the job tests: the stand-in world on loopback and the moves of a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Shared by every test of a class; created in startWorld and reset before each test, so tests
	 * don't see each other's changes.
	 */
	protected static World s_World;

	@BeforeClass
	public static void startWorld() {
		s_World = World.start();
	}

	@Before
	public void resetWorld() {
		s_World.reset();
	}

	/**
	 * The next test gets a new Volley queue, as a new process would: a reply still on its way when
	 * a test ends is dropped with the main looper, and its queue would then hold back every later
	 * request to the same URL.
	 */
	@After
	public void dropRequestQueue() throws ReflectiveOperationException {
		HttpManager.getInstance(RuntimeEnvironment.getApplication()).getQueue().stop();
		// Clears the private static s_Manager by reflection so the next getInstance builds a new
		// manager and queue; the old queue is stopped first so its dispatchers stop running.
		Field manager = HttpManager.class.getDeclaredField("s_Manager");
		manager.setAccessible(true);
		manager.set(null, null);
	}

	/** Idles the main looper until the condition holds, as replies come from worker threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Deadline is in real time, 15 s, because looper time is virtual and advances only through
		// the idle calls.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs 20 ms of looper time, delivering anything worker threads posted, before the
			// condition is checked; a condition already true still costs one idle.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// Past the deadline the test fails with "timed out" instead of looping.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Real sleep gives worker threads time to send and receive.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logged in as the account (its token kept by the app), the phone on the connected Wi-Fi ssid. */
	protected static void loggedInOnWifi(String phone, String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		// For example 13800000000 gives token-13800000000, entered in s_World.tokens against the
		// phone and set as the app's own token and number.
		String token = "token-" + phone;
		synchronized (s_World) {
			s_World.tokens.put(token, phone);
		}
		((DoctorKonApplication) context).setToken(token);
		((DoctorKonApplication) context).setNum(phone);
		onWifi(ssid);
	}

	/** The phone on the connected Wi-Fi ssid. */
	protected static void onWifi(String ssid) {
		Context context = RuntimeEnvironment.getApplication();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// Both WifiManager's connection info and ConnectivityManager's Wi-Fi entry are set, so
		// code reading either sees a connected network with this SSID.
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Logs in on the login screen with the seed password; the app keeps the token and the number. */
	protected static LoginActivity signIn(String phone) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.et_UserName, phone);
		type(login, R.id.et_Password, "123456");
		click(login, R.id.btn_Login);
		// The login screen finishes only after the server's reply.
		waitFor(login::isFinishing);
		return login;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so views and
		// listeners exist on return.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Lets the app's own time run on for the given milliseconds. */
	protected static void pass(long millis) {
		// Runs every main-looper task that falls due in that span, delayed ones included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String toast() {
		// Idles first so a toast posted but not yet run is seen.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	protected static Intent next(Activity activity) {
		// Removes the intent it returns, so repeated calls step through the activity's starts.
		return shadowOf(activity).getNextStartedActivity();
	}
}
