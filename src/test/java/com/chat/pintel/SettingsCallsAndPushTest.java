/*
 * Drives the app's settings screens, call screens and push handling under Robolectric, and checks
 * what each one produces: posted notifications, stored preferences, started intents and call
 * states. The helpers at the top read the notification posted under the app-name id, find the
 * switch in a settings row, and hand a push straight to MyFirebaseMessagingService. The tests use
 * the chat with peer and the pins theirs and mine, all inherited from AppTest. Replies and
 * services run asynchronously, so effects are polled with await instead of being read right after
 * the action.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chat.pintel.fcm.MyFirebaseMessagingService;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.sinch.CallScreenActivity;
import com.chat.pintel.sinchvideo.VideoCallScreenActivity;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sinch.android.rtc.calling.Call;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 17, 23 to 25 and 27: settings, calls and push messages. */
public class SettingsCallsAndPushTest extends AppTest {

	/**
	 * Gets the notification service from the Robolectric application, so that its shadow can show
	 * what was posted.
	 */
	static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Returns the notification posted with the id R.string.app_name, or null if none is showing.
	 * The assertions expect chat and push notifications to share that id, so a later one replaces
	 * an earlier one.
	 */
	static Notification shownNotification() {
		return shadowOf(notifications()).getNotification(R.string.app_name);
	}

	/** The switch in row `position` of a settings list. */
	static ToggleButton toggle(ListView list, int position) {
		// getChildAt counts laid-out children, not adapter items. So position matches the adapter
		// position only while the list starts at its first row.
		return list.getChildAt(position).findViewById(R.id.setting_item_toggleButton);
	}

	/**
	 * Builds the messaging service through its create lifecycle and calls onMessageReceived
	 * directly. The data payload holds the text under the key message, and the sender is the fixed
	 * string push.
	 */
	static void push(String message) {
		Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage("push", Collections.singletonMap("message", message)));
		// Idles after delivery, so work the handler posted can run before the caller asserts.
		idle();
	}

	/**
	 * Row 0 of the notification settings is the master switch. Row 1, judging by the sound
	 * assertion, governs the notification sound. The test ends by checking the push token sent at
	 * login and the wake-up path of a push.
	 */
	@Test
	public void theNotificationSwitchesGovernLocalAndPushNotifications() throws Exception {
		String convoId = convoId(chatWithPeer());
		open(MainActivity.class);
		SettingActivity settings = open(SettingActivity.class);
		((ListView) settings.findViewById(R.id.settinglist)).performItemClick(null, 0, 0);
		// Item 0 of the main settings list opens the notification settings screen.
		NotificationActivity screen = started(settings, NotificationActivity.class);
		ListView list = screen.findViewById(R.id.settinglist);
		// Notifications start out enabled.
		assertTrue(toggle(list, 0).isChecked());

		// Waiting for the unread count first proves the chat really arrived. Without it, the later
		// null check could pass only because nothing had been processed yet.
		toggle(list, 0).setChecked(false);
		peer.sendChat(appJid(), convoId, theirs, mine, "unseen", "TextMessage");
		await("message stored", () -> db().getUnreadMessageCount(convoId) == 1);
		push("pushed while off");
		// Runs any services the push started before checking, so a notification they post would
		// also be caught.
		runServices();
		assertNull(shownNotification());

		// Master switch on and row 1 off: the notification must appear with the sender-says text
		// and carry no sound.
		toggle(list, 0).setChecked(true);
		toggle(list, 1).setChecked(false);
		peer.sendChat(appJid(), convoId, theirs, mine, "seen", "TextMessage");
		await("notification", () -> shownNotification() != null);
		assertEquals(theirs + " says seen", shadowOf(shownNotification()).getContentText());
		assertNull(shownNotification().sound);
		// With notifications on, a push replaces the shown content with the pushed text because it
		// uses the same notification id.
		push("pushed while on");
		assertEquals("pushed while on", shadowOf(shownNotification()).getContentText());

		// The token that login sent to the server is this installation's push token.
		assertTrue(new String(Files.readAllBytes(Paths.get(System.getProperty("standins.dir"), "prosody.log")))
				.contains("push token of " + appJid() + ": " + FirebaseInstanceId.getInstance().getToken()));

		// A push while the connection is down starts the login.
		XMPPConnectionServices.getInstance().connection.disconnect();
		// Waits until the shared connected flag drops, so the push below finds the connection
		// down.
		await("disconnected", () -> !XMPPConnectionServices.connectionConnected);
		// Marks the login service as held back. The assertion at the end then reads its start
		// intent first in held.
		heldBack.add(CheckNetworkOrServerLoginService.class.getName());
		push("wake up");
		runServices();
		assertEquals(CheckNetworkOrServerLoginService.class.getName(), held.get(0).getComponent().getClassName());
	}

	/**
	 * A freshly opened chat list shows the own pin. After the switch, it uses INVISIBLE, which
	 * hides the pin but keeps its space in the row.
	 */
	@Test
	public void hidingPinsOnChatsHidesTheOwnPinInTheChatList() throws Exception {
		chatWithPeer();
		MainActivity chats = open(MainActivity.class);
		RecyclerView list = chats.findViewById(R.id.chatlist);
		TextView myPin = list.getChildAt(0).findViewById(R.id.chat_myPin);
		assertEquals(mine, myPin.getText().toString());
		assertEquals(View.VISIBLE, myPin.getVisibility());

		SettingActivity settings = open(SettingActivity.class);
		// Row 1 of the main settings list is the hide-pin switch. Its change is written to the
		// preferences at once, as the next check shows.
		toggle(settings.findViewById(R.id.settinglist), 1).setChecked(true);
		assertTrue(new SharedPreferenceUtil(settings).isHidePinOnChat());
		// Opening MainActivity again rebuilds the rows, so they read the new preference.
		chats = open(MainActivity.class);
		list = chats.findViewById(R.id.chatlist);
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.chat_myPin).getVisibility());
	}

	@Test
	public void theSettingsPagesOpen() throws Exception {
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).setTermsAccepted(true);
		// A screen binds to the call service once, however often it resumes, and lets go when it goes.
		ActivityController<SettingActivity> shown = Robolectric.buildActivity(SettingActivity.class).setup();
		// The extra pause/resume cycles would add bindings if the screen bound on every resume.
		// The frequency check expects exactly one.
		shown.pause().resume().pause().resume();
		List<ServiceConnection> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
		// The activity is itself the ServiceConnection, so it is counted directly among the bound
		// connections.
		assertEquals(1, Collections.frequency(bound, shown.get()));
		shown.pause().stop().destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().contains(shown.get()));
		SettingActivity settings = open(SettingActivity.class);
		ListView list = settings.findViewById(R.id.settinglist);

		// Row 3 starts a chooser that wraps an ACTION_SEND intent.
		list.performItemClick(null, 3, 3);
		Intent tell = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, tell.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) tell.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// Row 4 also goes through a chooser. Its wrapped intent carries the contact address as the
		// first EMAIL entry.
		list.performItemClick(null, 4, 4);
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@chatapp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Rows 6 and 9 both open WebViewActivity, and only the title in its back bar tells the FAQ
		// apart from the terms.
		list.performItemClick(null, 6, 6);
		WebViewActivity faq = started(settings, WebViewActivity.class);
		assertEquals("FAQ", ((TextView) faq.findViewById(R.id.contacts_action_bar_back_text)).getText().toString());
		list.performItemClick(null, 9, 9);
		WebViewActivity terms = started(settings, WebViewActivity.class);
		assertEquals("Terms", ((TextView) terms.findViewById(R.id.contacts_action_bar_back_text)).getText().toString());

		// Row 7 opens the about screen, which is recognised by the prefix of its version line.
		list.performItemClick(null, 7, 7);
		AboutViewActivity about = started(settings, AboutViewActivity.class);
		assertTrue(((TextView) about.findViewById(R.id.txtview11)).getText().toString().startsWith("App Version:1.0"));

		// Row 8 opens the instructions pager: six pages, the first showing the chat-page
		// instruction string.
		list.performItemClick(null, 8, 8);
		SettingSliderAcitvity instructions = started(settings, SettingSliderAcitvity.class);
		ViewPager pager = instructions.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(settings.getString(R.string.instuction_chatpage), ((TextView) pager.getChildAt(0)).getText().toString());
	}

	/** From a chat: the call popup, the call screen with the call's state, and hang-up. */
	static void call(ConversationActivity chat, int option, Class<? extends CallScreenActivity> screen, String type) throws Exception {
		// Taps the phone icon and then the popup row whose id is option. That id picks a voice or
		// a video call.
		tap(chat, R.id.phonecall_imgview);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
		CallScreenActivity calling = started(chat, screen);
		// The call screen gets the call's id as the CALL_ID extra. The last assertion uses it to
		// find the same call in sinch.
		String callId = calling.getIntent().getStringExtra("CALL_ID");
		assertEquals(type, ((TextView) calling.findViewById(R.id.callType)).getText().toString());
		assertEquals(peer.user, ((TextView) calling.findViewById(R.id.remoteUser)).getText().toString());
		// Before the peer answers, the screen shows the state INITIATING.
		assertEquals("INITIATING", ((TextView) calling.findViewById(R.id.callState)).getText().toString());
		// Hang-up must do two things: finish the screen and end the call object itself.
		calling.findViewById(R.id.hangupButton).performClick();
		assertTrue(calling.isFinishing());
		assertEquals(Call.CallState.ENDED, sinch.getCall(callId).getState());
	}

	@Test
	public void thePeerIsCalledByVoiceAndVideoAndHungUpOn() throws Exception {
		ConversationActivity chat = chatWithPeer();
		// The Sinch client must already be running once the chat is open.
		assertTrue(sinch.isStarted());
		// Grants audio and camera before either call is placed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
		// The helper runs twice, and the runs differ only in popup option, expected screen class
		// and call-type label.
		call(chat, R.id.layout_audiocall, CallScreenActivity.class, "Voice call");
		call(chat, R.id.layout_videocall, VideoCallScreenActivity.class, "Video call");
	}
}
