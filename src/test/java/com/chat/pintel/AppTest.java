package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.content.ComponentName;
import android.os.Looper;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.sinch.SinchService;
import com.chat.pintel.utils.Const;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the stand-ins (stubs/standins.sh). Each test starts as a
 * fresh install: the app's singletons and shared state are cleared, as a new process would have
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static SinchService.SinchServiceInterface sinch;

	@Before
	public void freshProcess() throws Exception {
		XMPPConnectionServices.connectionConnected = false;
		XMPPConnectionServices.CONNECTION_CONNECTED = 0;
		CheckNetworkOrServerLoginService.isServiceRunning = false;
		CADataMng.currentMessages.clear();
		Const.currentScreen = 0;
		Const.screenNo = 0;
		setStatic(CADataMng.class, "instance", null);
		setStatic(XMPPConnectionServices.class, "instance", null);
		// The host binds services; Robolectric needs to be told which binder a bind gets.
		Application app = RuntimeEnvironment.getApplication();
		sinch = (SinchService.SinchServiceInterface) Robolectric.buildService(SinchService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), sinch);
	}

	@After
	public void endProcess() throws Exception {
		if (XMPPConnectionServices.getInstance().connection != null) {
			XMPPConnectionServices.getInstance().connection.disconnect();
		}
		Peer.closeAll();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Lets the main thread run what was posted to it until the condition holds (15 s at most). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Logs the app in the way it does itself: through the login service. */
	public static void loginApp() throws Exception {
		Robolectric.buildService(CheckNetworkOrServerLoginService.class).create().startCommand(0, 1);
		await("login", () -> XMPPConnectionServices.connectionConnected);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap, down and up, as the screens' touch listeners expect; at (x, y) in the view. */
	public static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	public static void tap(View view) {
		tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	public static void tap(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** Taps row `position` of a list. */
	public static void tapRow(RecyclerView list, int position) {
		View row = list.getLayoutManager().findViewByPosition(position);
		tap(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
	}

	public static void longPressRow(RecyclerView list, int position) {
		list.getLayoutManager().findViewByPosition(position).performLongClick();
		idle();
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String dialogText() {
		return shadowOf(dialog()).getTitle() + ": " + shadowOf(dialog()).getMessage();
	}

	/** Chooses item `index` of the latest list dialog. */
	public static void choose(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	public static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** The screen the activity asked for, started as the device would. */
	public static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String appUser() {
		return new com.chat.pintel.utils.SharedPreferenceUtil(RuntimeEnvironment.getApplication()).getUserOnRegistration();
	}
}
