package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.content.ComponentName;
import android.os.Looper;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.ConnectionTimerService;
import com.chat.pintel.service.SendMessageIntentService;
import com.chat.pintel.service.ServiceHandler;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.sinch.SinchService;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.PintelIQ;

import java.lang.reflect.Field;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app under Robolectric against the stand-ins (stubs/standins.sh). Each test starts as a
 * fresh install: the app's singletons and shared state are cleared, as a new process would have
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static SinchService.SinchServiceInterface sinch;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	/** Services a test starts itself when it is ready: the ones named, and their starts. */
	protected static final Set<String> heldBack = new HashSet<String>();
	protected static final List<Intent> held = new ArrayList<Intent>();

	@Before
	public void freshProcess() throws Exception {
		XMPPConnectionServices.connectionConnected = false;
		XMPPConnectionServices.CONNECTION_CONNECTED = 0;
		CheckNetworkOrServerLoginService.isServiceRunning = false;
		SendMessageIntentService.isServiceRunning = false;
		ServiceHandler.imageIsUploading = false;
		BaseActivity.isAppInBackground = false;
		CADataMng.currentMessages.clear();
		services.clear();
		heldBack.clear();
		held.clear();
		// Android's default host-name check; the JVM's default refuses every name.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String host, SSLSession session) {
				try {
					for (List<?> name : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
						if (name.get(1).equals(host)) {
							return true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		Const.currentScreen = 0;
		Const.screenNo = 0;
		setStatic(CADataMng.class, "instance", null);
		setStatic(XMPPConnectionServices.class, "instance", null);
		setStatic(ServiceHandler.class, "serviceHandler", null);
		setStatic(LocalBroadcastManager.class, "mInstance", null);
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

	/**
	 * Starts the services the app asked for, as the device would; a running service gets the new
	 * start. The connection watchdog is left out: its timers would outlive the test.
	 */
	public static void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(ConnectionTimerService.class.getName())) {
				continue;
			}
			if (heldBack.contains(name)) {
				held.add(intent);
				continue;
			}
			ServiceController<? extends Service> service = services.get(name);
			if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/**
	 * Lets the main thread run what was posted to it, and the services the app starts, until the
	 * condition holds (15 s at most).
	 */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		await(what, 15, condition);
	}

	public static void await(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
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

	/**
	 * A finger tap, down and up, as the screens' touch listeners expect; at (x, y) in the view. A
	 * finger's taps are apart in time, so two in a row are not one double tap.
	 */
	public static void tap(View view, float x, float y) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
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

	/** Shows a screen as the device would: created, resumed, and with the window's focus. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The screen the activity asked for, started as the device would. */
	public static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	/** Hands the result `from` finished with to the screen that asked for it, as the device would. */
	public static void returnResult(Activity from, Activity to) {
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String newPin() {
		return "p" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
	}

	public static ContentDataSourceOfImage db() {
		return CADataMng.getInstance().getInstanceDb(RuntimeEnvironment.getApplication());
	}

	/** A new PIN of the peer's. */
	public static String peerPin(Peer peer) throws Exception {
		String pin = newPin();
		peer.request(new PintelIQ().formXmlPacketForSetPin(pin, "a1b2c3"));
		return pin;
	}

	/** Sets a PIN for the app as its PIN screen does, and waits until it is stored. */
	public static void appTakesPin(String pin) throws Exception {
		XMPPConnectionServices.getInstance().connection
				.sendPacket(new PintelIQ().formXmlPacketForSetPin(pin, UUID.randomUUID().toString().substring(1, 7)));
		await("pin stored", () -> db().hasPinInTable(pin));
	}

	/** Compose: the peer's PIN and a first message, then send. */
	public static ComposeNewMsgActivity compose(String peerPin, String text) {
		ComposeNewMsgActivity compose = open(ComposeNewMsgActivity.class);
		type(compose, R.id.accept_pin_enter_pin_view, peerPin);
		type(compose, R.id.accept_pin_first_message, text);
		compose.findViewById(R.id.chatSendButton).performClick();
		return compose;
	}

	public static void awaitDialog(String title) throws Exception {
		await("dialog " + title, () -> dialog() != null && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
	}

	/** Starts a chat from Compose with one of the app's existing PINs; returns the chat screen. */
	public static ConversationActivity startChat(String peerPin, int ownPinIndex, String text) throws Exception {
		ComposeNewMsgActivity compose = compose(peerPin, text);
		awaitDialog("Start Conversation");
		choose(1);
		choose(ownPinIndex);
		await("chat opens", () -> compose.isFinishing());
		return started(compose, ConversationActivity.class);
	}

	/** The next message the peer gets that carries the given extension. */
	public static Message lastMessage(Peer peer, String element, String namespace) throws Exception {
		await(element + " reaches the peer", () -> {
			while (peer.read < peer.received.size()) {
				Message next = peer.received.get(peer.read++);
				if (next.getExtension(element, namespace) != null) {
					peer.last = next;
					return true;
				}
			}
			return false;
		});
		return peer.last;
	}

	protected static Peer peer;
	protected static String theirs;
	protected static String mine;

	/** The app and a peer, each with a PIN, and a chat between them; returns the chat screen. */
	public static ConversationActivity chatWithPeer() throws Exception {
		loginApp();
		new com.chat.pintel.utils.SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
		open(MainActivity.class);
		peer = new Peer();
		theirs = peerPin(peer);
		mine = newPin();
		appTakesPin(mine);
		ConversationActivity chat = startChat(theirs, 0, "hi");
		lastMessage(peer, "messagedata", "google:pinchat:data");
		return chat;
	}

	public static String convoId(ConversationActivity chat) {
		return chat.getIntent().getStringExtra("ConvoId");
	}

	/** What the chat screen's list holds, without its header row. */
	public static MessageData shown(ConversationActivity chat, int fromEnd) {
		ListAdapter list = ((ListView) chat.findViewById(R.id.myList)).getAdapter();
		return (MessageData) list.getItem(list.getCount() - 1 - fromEnd);
	}

	public static String appJid() {
		return appUser() + "@" + Const.DOMAIN;
	}

	public static String appUser() {
		return new com.chat.pintel.utils.SharedPreferenceUtil(RuntimeEnvironment.getApplication()).getUserOnRegistration();
	}
}
