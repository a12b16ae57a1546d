/*
 * Covers first launch and the opening of every screen, plus one Peer scenario. firstRun follows
 * the first launch: MainActivity hands off to the terms splash and starts the login service,
 * accepting the terms reopens MainActivity, and the test waits for the connection and the Chats
 * header. The peer test checks that the first message in a new conversation raises exactly one
 * alert and that a second message raises none. The last test seeds a conversation, a photo row, a
 * file and a call, then opens each screen with the extras its callers pass and requires that none
 * finishes at once.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.providers.QueryIQ;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.sinch.CallScreenActivity;
import com.chat.pintel.sinchvideo.VideoCallScreenActivity;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

	/**
	 * Conversation ID shared by the seeded rows and the screen intents.
	 */
	private static final String CONVO = "c-42";

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A conversation with one text and one photo, as the app keeps them. */
	static long seedConversation() {
		// Writes directly to the app's database: PIN alice1, a contact and a conversation pairing
		// alice1 with bobpin1, a text m1 and an unread photo m2.
		ContentDataSourceOfImage db = CADataMng.getInstance().getInstanceDb(RuntimeEnvironment.getApplication());
		db.putPinInDatabase(new PinItemClass("alice1", "Description Text", "2026-12-18 10:00:00"));
		db.putContactInDatabase(new Contacts(CONVO, "Bob", "alice1", "bobpin1", "bob@api.messaging.example"));
		ConversationData conv = new ConversationData();
		conv.setConvoId(CONVO);
		conv.setMyPIN("alice1");
		conv.setOppPIN("bobpin1");
		conv.setOppID("bob@api.messaging.example");
		db.putConversationInDatabase(conv);
		MessageData text = new MessageData();
		text.setConvoId(CONVO);
		text.setMsgID("m1");
		text.setMsg("hi");
		text.setMessageType("TextMessage");
		text.setDate("2026-12-18 10:00:00");
		text.setSendToServer("1");
		text.setSendToServerOpp("1");
		db.putMesageInDatabase(text, "0");
		MessageData photo = new MessageData();
		photo.setConvoId(CONVO);
		photo.setMsgID("m2");
		// The photo's text is its key, conversation ID, two underscores and message ID, which
		// gives c-42__m2.
		photo.setMsg(CONVO + "__m2");
		photo.setMessageType("ImageMesage");
		photo.setDate("2026-12-18 10:00:01");
		photo.setImageByte(png());
		photo.setIsRead("0");
		// The returned row ID is what ImageViewActivity later receives as its Image extra.
		return db.putMesageInDatabase(photo, "1");
	}

	/**
	 * Extras come as name/value pairs in order; to(X, "ConvoId", "c-42") adds one string extra,
	 * and an odd count throws ArrayIndexOutOfBoundsException at the unpaired name.
	 */
	private static Intent to(Class<? extends Activity> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	@Test
	public void firstRunGoesThroughTheTermsToTheChatList() throws Exception {
		firstRun();
	}

	static MainActivity firstRun() throws Exception {
		SharedPreferenceUtil set = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
		MainActivity first = open(MainActivity.class);
		// On first launch MainActivity finishes at once, after starting the splash screen and the
		// login service.
		assertTrue(first.isFinishing());
		Intent splash = shadowOf(first).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CheckNetworkOrServerLoginService.class.getName(), login.getComponent().getClassName());
		// Robolectric only records started services, so the login service is created and given a
		// start command by hand.
		Robolectric.buildService(CheckNetworkOrServerLoginService.class).create().startCommand(0, 1);

		SplashScreenActivity terms = open(SplashScreenActivity.class, splash);
		((Button) terms.findViewById(R.id.splash_accept)).performClick();
		assertTrue(set.getTermsAccepted());
		Intent main = shadowOf(terms).getNextStartedActivity();
		assertEquals("SPLASH", main.getStringExtra("VALUE"));

		final MainActivity chats = open(MainActivity.class, main);
		// The wait ends only when the connection flag is set and the header reads Chats; after
		// that the app counts as registered.
		await("connected", () -> XMPPConnectionServices.connectionConnected
				&& ((TextView) chats.findViewById(R.id.header)).getText().toString().equals("Chats"));
		assertTrue(set.getAppRegiestered());
		assertFalse(chats.isFinishing());
		return chats;
	}

	/** The texts of the alerts opened since the last call. */
	private static List<String> alerts() {
		List<String> texts = new ArrayList<String>();
		Intent started;
		// Drains every activity started since the last call, reading the text of each
		// AlertDialogActivity and dropping the others.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (started.getComponent().getClassName().equals(AlertDialogActivity.class.getName())) {
				texts.add(((TextView) open(AlertDialogActivity.class, started).findViewById(R.id.alert_text)).getText().toString());
			}
		}
		return texts;
	}

	/** Waits until the chat list shows this message as the last one of its only chat. */
	private static void listed(MainActivity chats, String text) throws Exception {
		RecyclerView list = chats.findViewById(R.id.chatlist);
		// Requires exactly one row whose last-message text equals text.
		await(text + " listed", () -> list.getChildCount() == 1
				&& text.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.chat_last_msg)).getText()));
		idle();
	}

	@Test
	public void aPeerStartingAConversationOpensOneAlert() throws Exception {
		MainActivity chats = firstRun();
		String mine = newPin();
		appTakesPin(mine);
		// Discards earlier alerts, so that only those caused by the peer are counted.
		alerts();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		// The peer creates the conversation through an IQ, and the pin field of the reply is the
		// new conversation ID.
		String convoId = ((QueryIQ) peer.request(new PintelIQ().formXMLForCreateConvo(theirs, mine, appJid()))).getQueryElement().getPin();
		peer.sendChat(appJid(), convoId, theirs, mine, "hello", "TextMessage");
		listed(chats, "hello");
		assertEquals(Arrays.asList(theirs + " wants to chat with you."), alerts());
		peer.sendChat(appJid(), convoId, theirs, mine, "again", "TextMessage");
		listed(chats, "again");
		// A second message in the same conversation raises no further alert.
		assertEquals(Collections.emptyList(), alerts());
	}

	@Test
	public void everyScreenOpensWithTheExtrasItsCallersGive() throws Exception {
		SharedPreferenceUtil set = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
		// Terms are marked as accepted up front, unlike in firstRun.
		set.setTermsAccepted(true);
		long photo = seedConversation();
		// A conversation with no messages stored yet.
		ConversationData empty = new ConversationData();
		empty.setConvoId("c-43");
		empty.setMyPIN("alice1");
		empty.setOppPIN("carolpin1");
		empty.setOppID("carol@api.messaging.example");
		CADataMng.getInstance().getInstanceDb(RuntimeEnvironment.getApplication()).putConversationInDatabase(empty);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(png());
		out.close();
		// The audio permission and a call from alice to bob give the two call screens a call ID to
		// show.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
		sinch.startClient("alice");
		String callId = sinch.callUser("bob").getCallId();

		// Each intent carries what that screen's callers pass; ImageViewActivity gets the photo's
		// row ID as a long.
		Intent[] screens = { to(MainActivity.class), to(SplashScreenActivity.class), to(PasswordUnLockActivity.class),
				to(ConversationActivity.class, "ConvoId", CONVO), to(ConversationActivity.class, "ConvoId", "c-43"),
				to(ComposeNewMsgActivity.class),
				to(ComposeNewMsgActivity.class, "ConvoId", CONVO),
				to(AfterImageChosenOptionsActivity.class, "Path", picked.getPath()),
				to(ImageViewActivity.class).putExtra("Image", photo), to(TakePicture.class),
				to(AlertDialogActivity.class, "OPPPIN", "bobpin1"), to(PinListActivity.class),
				to(PinInfoActivity.class, "PIN", "alice1"), to(ShowContacts.class),
				to(EditContact.class, "convoId", CONVO, "ComeFrom", "CONTACTSCREEN"),
				to(CustomNotificationActivity.class, "ConvoId", CONVO, "OppnentId", "bob@api.messaging.example", "ComeFrom", "CHATSCREEN"),
				to(AddCustomNotificationActivity.class, "ConvoId", CONVO, "OppnentId", "bob@api.messaging.example",
						"CurrentNotification", "bobpin1 says 'message text'", "Privacy", "0"),
				to(NotificationActivity.class), to(SettingActivity.class), to(SettingHiddenModeActivity.class),
				to(SettingSliderAcitvity.class), to(AddPasscordActivity.class), to(AboutViewActivity.class),
				to(WebViewActivity.class, "URL", "http://www.chatapp.example/content/androidfaq.html"),
				to(CallScreenActivity.class, "CALL_ID", callId), to(VideoCallScreenActivity.class, "CALL_ID", callId) };
		for (Intent screen : screens) {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(screen.getComponent().getClassName());
			// setup runs the lifecycle through resume, and idling the main looper lets posted work
			// run before the check that the screen has not finished itself.
			Activity activity = Robolectric.buildActivity(type, screen).setup().get();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertFalse(screen.getComponent().getClassName() + " closed", activity.isFinishing());
		}
	}
}
