package com.chat.pintel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
		await("login", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return XMPPConnectionServices.connectionConnected;
			}
		});
	}

	public static String appUser() {
		return new com.chat.pintel.utils.SharedPreferenceUtil(RuntimeEnvironment.getApplication()).getUserOnRegistration();
	}
}
