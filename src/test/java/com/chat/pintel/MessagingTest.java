/*
 * Robolectric tests of messaging inside a conversation, with a second account (`peer`) on the
 * other side. Each test sends through the UI or lets the peer send, then checks the packets the
 * peer received, the rows in the app database, the chat-list rows, dialogs and the shadow
 * NotificationManager. Several steps poll with await, because packets are handled asynchronously.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.providers.CustomMessagePacketExtensionDelConvo;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.net.URLDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

/** Jobs 11 and 13 to 15, 19: messaging inside a conversation, with a second account as the peer. */
public class MessagingTest extends AppTest {

	/**
	 * Types into the message field, then taps send.
	 */
	static void send(ConversationActivity chat, String text) {
		type(chat, R.id.messageEdit, text);
		tap(chat, R.id.chatSendButton);
	}

	@Test
	public void textsTravelBothWaysWithTicksUnreadCountsAndANotification() throws Exception {
		ConversationActivity chat = chatWithPeer();
		// Holds markup characters, to check that they come through unchanged.
		String text = "1 < 2 & 3 > 0";
		send(chat, text);
		CustomMessagePacketExtension sent = lastMessage(peer, "messagedata", "google:pinchat:data")
				.getExtension("messagedata", "google:pinchat:data");
		// The body travels URL-encoded; decoding it as UTF-8 must give back the exact text.
		assertEquals(text, URLDecoder.decode(sent.packetElements.getMsg(), "UTF-8"));
		// Both flags must reach "1" for the shown message at index 0, and its row then shows the
		// opposite tick.
		await("both ticks", () -> shown(chat, 0).getSendToServer().equals("1") && shown(chat, 0).getSendToServerOpp().equals("1"));
		// Builds the view for the adapter's last position directly, so it does not depend on what
		// is scrolled into view.
		View row = ((ListView) chat.findViewById(R.id.myList)).getAdapter().getView(
				((ListView) chat.findViewById(R.id.myList)).getAdapter().getCount() - 1, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.txtMessageSentOpp).getVisibility());

		peer.sendChat(appJid(), convoId(chat), theirs, mine, "a < b", "TextMessage");
		await("shown in the open chat", () -> "a < b".equals(shown(chat, 0).getMsg()));

		MainActivity chats = open(MainActivity.class);
		peer.sendChat(appJid(), convoId(chat), theirs, mine, "while away", "TextMessage");
		RecyclerView list = chats.findViewById(R.id.chatlist);
		// One message sent while away makes the unread badge show "1", and the row shows it as the
		// last message.
		await("unread badge", () -> list.getChildCount() == 1
				&& "1".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.chat_count_unread)).getText()));
		assertEquals("while away", ((TextView) list.getChildAt(0).findViewById(R.id.chat_last_msg)).getText().toString());
		NotificationManager notifications = (NotificationManager) chats.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification", () -> shadowOf(notifications).getNotification(R.string.app_name) != null);
		// The notification text is the sender's pin, then " says ", then the message.
		assertEquals(theirs + " says while away", shadowOf(shadowOf(notifications).getNotification(R.string.app_name)).getContentText());
	}

	/**
	 * The device's part: the soft keyboard covers the lower part of the window, so what stays
	 * visible of it is smaller than the window.
	 */
	static void showKeyboard(ConversationActivity chat) {
		// Sets the display height to the window height less KEYBOARD_HEIGHT less 50, so the
		// visible part is more than KEYBOARD_HEIGHT shorter than the window.
		int window = chat.getWindow().getDecorView().getRootView().getHeight();
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(window - ConversationActivity.KEYBOARD_HEIGHT - 50);
	}

	@Test
	public void theEmojiPopupInsertsAndDeletesEmoji() throws Exception {
		ConversationActivity chat = chatWithPeer();
		showKeyboard(chat);
		// With the keyboard showing, the attach button is expected to open the emoji popup.
		tap(chat, R.id.message_window_action_bar_file_attacher);
		await("emoji popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		LinearLayout keys = (LinearLayout) popup.getContentView();
		// The popup's child 1 is the emoji grid and child 0 is the delete key.
		GridView grid = (GridView) keys.getChildAt(1);
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 6, 6);
		TextView message = chat.findViewById(R.id.messageEdit);
		// Each emoji is a pair of UTF-16 units, so one delete must remove the whole last pair, not
		// a single unit.
		assertEquals("\uD83D\uDE00\uD83D\uDC4D", message.getText().toString());
		keys.getChildAt(0).performClick();
		assertEquals("\uD83D\uDE00", message.getText().toString());
	}

	@Test
	public void earlierMessagesLoadFromTheListHeader() throws Exception {
		ConversationActivity first = chatWithPeer();
		// Twelve messages plus the chat's opening "hi" give the 13 stored below.
		for (int i = 1; i <= 12; i++) {
			peer.sendChat(appJid(), convoId(first), theirs, mine, "m" + i, "TextMessage");
		}
		await("all stored", () -> db().getMeassageCountByConvoId(convoId(first)) == 13);
		ConversationActivity chat = open(ConversationActivity.class, first.getIntent());
		ListView list = chat.findViewById(R.id.myList);
		int before = list.getAdapter().getCount();
		// Shown index 9 holds m3, so three are not shown yet: m2, m1 and hi. The header loads
		// them, and hi lands at index 12.
		assertEquals("m3", shown(chat, 9).getMsg());
		((View) chat.findViewById(R.id.btn_loadearlier).getParent()).performClick();
		assertEquals(before + 3, list.getAdapter().getCount());
		assertEquals("hi", shown(chat, 12).getMsg());
	}

	@Test
	public void chatsAreDeletedFromBothPhonesOrThisOneAndAPeersDeletionIsShown() throws Exception {
		ConversationActivity chat = chatWithPeer();
		String convoId = convoId(chat);
		tap(chat, R.id.message_window_action_bar_phone);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_deletechat).performClick();
		// Item 0 deletes the chat on both phones: the peer gets a delete packet with the
		// conversation id and the app's pin, and the chat row and screen go.
		choose(0);
		CustomMessagePacketExtensionDelConvo notice = lastMessage(peer, "delete", "jabber:client")
				.getExtension("delete", "jabber:client");
		assertEquals(convoId, notice.getMessagePacketExtension().getCid());
		assertEquals(mine, notice.getMessagePacketExtension().getPin());
		assertNull(db().getConversationData(convoId));
		assertTrue(chat.isFinishing());

		// This phone only, from the chat list: the peer hears nothing.
		Peer second = new Peer();
		String secondPin = peerPin(second);
		appTakesPin(newPin());
		String secondConvo = convoId(startChat(secondPin, 1, "hello"));
		MainActivity chats = open(MainActivity.class);
		// The peer's received count is taken before the delete, and the sleep gives any late
		// packet time to arrive.
		int heard = second.received.size();
		longPressRow(chats.findViewById(R.id.chatlist), 0);
		choose(0);
		choose(1);
		assertNull(db().getConversationData(secondConvo));
		assertEquals(0, ((RecyclerView) chats.findViewById(R.id.chatlist)).getAdapter().getItemCount());
		Thread.sleep(500);
		assertEquals(heard, second.received.size());

		// The peer deletes a chat: it goes here too, and the screen in front says so.
		String third = convoId(startChat(secondPin, 1, "again"));
		ConversationActivity open = open(ConversationActivity.class, new Intent(chats, ConversationActivity.class).putExtra("ConvoId", third));
		// The peer sends a delete-conversation request for the third chat; the open screen must
		// show a dialog, and the row is gone before it is dismissed.
		second.request(new PintelIQ().formXmlPacketForDelConvo(third, secondPin, appUser(), "c0ffee"));
		awaitDialog("Chat deleted");
		assertNull(db().getConversationData(third));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(open.isFinishing());
	}

	@Test
	public void withoutAConnectionAChatIsStillDeletedFromBothPhonesAndTheRequestWaits() throws Exception {
		String convoId = convoId(chatWithPeer());
		// Holding back the reconnect service keeps the connection down for the rest of the test.
		heldBack.add(CheckNetworkOrServerLoginService.class.getName());
		XMPPConnectionServices.getInstance().connection.disconnect();
		// Waits until the app has seen the drop and cleared its connection.
		await("drop seen", () -> XMPPConnectionServices.getInstance().connection == null);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		longPressRow(home.get().findViewById(R.id.chatlist), 0);
		choose(0);
		choose(0);
		assertNull(db().getConversationData(convoId));
		// The request that could not be sent is kept in preferences and names the conversation.
		assertTrue(new SharedPreferenceUtil(home.get()).getIQ().contains(convoId));
		// Leaving stops the wait for the reply, which would otherwise speak up 8 s later.
		home.pause().stop().destroy();
	}

	@Test
	public void aScreenshotTakenByThePeerIsShown() throws Exception {
		ConversationActivity chat = chatWithPeer();
		// A custom text stored as the placeholder "null" is no custom text.
		db().updateCustomNotificationByConvoId(convoId(chat), "0", "null");
		// An empty body with type MessageTypeScreenShot is expected to raise the dialog and a
		// notification with the same text.
		peer.sendChat(appJid(), convoId(chat), theirs, mine, "", "MessageTypeScreenShot");
		awaitDialog("Screenshot");
		assertEquals(theirs + " has taken a Screenshot", String.valueOf(shadowOf(dialog()).getMessage()));
		NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notification", () -> shadowOf(notifications).getNotification(R.string.app_name) != null);
		assertEquals(theirs + " has taken a Screenshot", shadowOf(shadowOf(notifications).getNotification(R.string.app_name)).getContentText());
	}
}
