/*
 * Robolectric tests that drive the chat list, the contacts screen, the custom-notification screens
 * and user reports through gestures from AppTest, such as tap, longPressRow, choose and await.
 * Each test checks the outcome in the app database, in the shadow NotificationManager or in a
 * JSON-lines reports file read from the directory named by a system property. Reports are matched
 * by position: a test counts the lines first, then reads the line at that count once await sees
 * the file grow. A `peer` account stands on the other side of each chat, and `mine` and `theirs`
 * are the two pins.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chat.pintel.model.HideChat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 16, 18, 20 and 21: reports, custom notifications, the chat list and the contacts. */
public class ChatListAndContactsTest extends AppTest {

	/**
	 * Gives one report per line, or an empty list when the file does not exist yet, so a count
	 * taken before the first report is 0.
	 */
	static List<String> reports() throws Exception {
		Path file = Paths.get(System.getProperty("standins.dir"), "reports.jsonl");
		return Files.exists(file) ? Files.readAllLines(file) : java.util.Collections.emptyList();
	}

	/**
	 * Reads the text of view `id` in adapter position `row`. findViewByPosition returns null for a
	 * row that is not laid out, so only attached rows can be read.
	 */
	static String text(RecyclerView list, int row, int id) {
		return ((TextView) list.getLayoutManager().findViewByPosition(row).findViewById(id)).getText().toString();
	}

	/** Waits for the report with this reason to reach the web stand-in, and for the thanks. */
	static void awaitReport(int before, String host, int reason) throws Exception {
		// Polls until a line past `before` exists, then takes the line at index `before`. With
		// before = 3, the fourth line is the new report.
		await("report", () -> reports().size() > before);
		String report = reports().get(before);
		// The JSON is matched by substring with the exact `"key": "value"` spacing, so the same
		// fields written with other spacing would fail the check.
		assertTrue(report, report.contains("\"host\": \"" + host + "\"") && report.contains("\"reporttype\": \"" + reason + "\"")
				&& report.contains("\"opppin\": \"" + theirs + "\""));
		// The thanks dialog has to be dismissed here so the next `choose` acts on the next menu,
		// not on this dialog.
		awaitDialog("Thanks");
		press(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aUserIsReportedFromTheChatTheChatListAndTheContacts() throws Exception {
		ConversationActivity chat = chatWithPeer();
		// Counting first keeps the indices right when reports from earlier runs are already in the
		// file.
		int before = reports().size();
		tap(chat, R.id.message_window_action_bar_phone);
		// The report entry sits in the popup that the action-bar button opens, so it is reached
		// through the latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.layout_reportuser).performClick();
		// In all four reports below, the reason sent is the chosen option index plus one:
		// choose(0) gives 1, then 1 gives 2, 2 gives 3 and 3 gives 4.
		choose(0);
		awaitReport(before, "messenger.example", 1);

		MainActivity chats = open(MainActivity.class);
		longPressRow(chats.findViewById(R.id.chatlist), 0);
		// Item 3 of the long-press menu opens the list of reasons, and the second choose picks
		// one.
		choose(3);
		choose(1);
		awaitReport(before + 1, "reports.example", 2);

		ShowContacts contacts = open(ShowContacts.class);
		longPressRow(contacts.findViewById(R.id.contactlistView), 0);
		choose(3);
		choose(2);
		awaitReport(before + 2, "messenger.example", 3);

		// The chat goes from this phone only; its contact stays and is reported from its own row.
		longPressRow(chats.findViewById(R.id.chatlist), 0);
		choose(0);
		choose(1);
		// The screen is opened again so it reflects the deleted chat; row 0 is still the peer's
		// contact.
		contacts = open(ShowContacts.class);
		longPressRow(contacts.findViewById(R.id.contactlistView), 0);
		choose(3);
		choose(3);
		awaitReport(before + 3, "messenger.example", 4);
		String report = reports().get(before + 3);
		// Besides host, reason and pin, the last report must carry the app's user id, its own pin
		// and the peer's jid.
		assertTrue(report, report.contains("\"userid\": \"" + appUser() + "\"") && report.contains("\"userpin\": \"" + mine + "\"")
				&& report.contains("\"oppid\": \"" + peer.jid() + "\""));
	}

	@Test
	public void customNotificationsAreKeptShownAgainAndUsed() throws Exception {
		ConversationActivity chat = chatWithPeer();
		String convoId = convoId(chat);
		Intent edit = new Intent(chat, CustomNotificationActivity.class).putExtra("ConvoId", convoId)
				.putExtra("OppnentId", peer.jid()).putExtra("ComeFrom", "CHATSCREEN");
		// The screen is opened for one conversation, with the extras keyed exactly as shown.
		CustomNotificationActivity screen = open(CustomNotificationActivity.class, edit);
		ListView presets = screen.findViewById(R.id.customnotificationListview);
		// Clicks the third preset (position 2). Its text is expected on the conversation's
		// HideChat row and on the screen's current-text label.
		presets.performItemClick(null, 2, 2);
		await("preset kept", () -> "You have a notification".equals(db().getHideChatData(convoId).getCustomNotificationMessage()));
		assertEquals("You have a notification", ((TextView) screen.findViewById(R.id.currentNotification)).getText().toString());

		screen.findViewById(R.id.layout_currentNotificationheader).performClick();
		// Tapping the header launches the screen for typing an own text; started() returns the
		// activity launched from `screen`.
		AddCustomNotificationActivity own = started(screen, AddCustomNotificationActivity.class);
		type(own, R.id.etcustomnotification, "Lunch at noon?");
		// On this screen the button with id generatepin saves the typed text.
		own.findViewById(R.id.generatepin).performClick();
		await("own text kept", () -> "Lunch at noon?".equals(db().getHideChatData(convoId).getCustomNotificationMessage()));
		assertEquals("Lunch at noon?", ((TextView) screen.findViewById(R.id.currentNotification)).getText().toString());

		MainActivity chats = open(MainActivity.class);
		NotificationManager notifications = (NotificationManager) chats.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message arrives while the chat list is in front, so a notification is expected, and
		// it shows the custom text instead of the message.
		peer.sendChat(appJid(), convoId, theirs, mine, "psst", "TextMessage");
		// The notification is looked up by the id R.string.app_name.
		await("notification", () -> shadowOf(notifications).getNotification(R.string.app_name) != null);
		assertEquals("Lunch at noon?", shadowOf(shadowOf(notifications).getNotification(R.string.app_name)).getContentText());

		screen = open(CustomNotificationActivity.class, edit);
		assertEquals("Lunch at noon?", ((TextView) screen.findViewById(R.id.currentNotification)).getText().toString());
		((ToggleButton) screen.findViewById(R.id.cusnotification_nonotification_toggleButton)).setChecked(true);
		// Switching notifications off stores privacy "4", and switching them on again, further
		// down, stores "0".
		await("notifications off", () -> "4".equals(db().getHideChatData(convoId).getPrivacy()));
		notifications.cancelAll();
		peer.sendChat(appJid(), convoId, theirs, mine, "quiet", "TextMessage");
		// Two unread messages: "psst" and "quiet". Waiting for both to be stored means a missing
		// notification is not just a matter of timing.
		await("message stored", () -> db().getUnreadMessageCount(convoId) == 2);
		// The sleep, the looper run and the service run let any late notification work finish
		// before its absence is asserted.
		Thread.sleep(300);
		idle();
		runServices();
		assertNull(shadowOf(notifications).getNotification(R.string.app_name));
		screen = open(CustomNotificationActivity.class, edit);
		ToggleButton off = screen.findViewById(R.id.cusnotification_nonotification_toggleButton);
		assertTrue(off.isChecked());
		off.setChecked(false);
		await("notifications on", () -> "0".equals(db().getHideChatData(convoId).getPrivacy()));

		// A hidden chat's custom text stored as the placeholder "null" is no custom text.
		db().updateCustomNotificationByConvoId(convoId, "1", "null");
		// Clearing first makes the notification found next the one for this message.
		notifications.cancelAll();
		peer.sendChat(appJid(), convoId, theirs, mine, "hidden", "TextMessage");
		await("notification", () -> shadowOf(notifications).getNotification(R.string.app_name) != null);
		// With no usable custom text, the generic wording is shown.
		assertEquals("You have a new message", shadowOf(shadowOf(notifications).getNotification(R.string.app_name)).getContentText());
	}

	@Test
	public void theChatListSortsSearchesOpensAndOffersItsMenu() throws Exception {
		// Two chats are set up, the second over a second after the first, and the list must put
		// the newer one first.
		ConversationActivity first = chatWithPeer();
		Peer other = new Peer();
		String otherPin = peerPin(other);
		// The app takes a fresh pin before starting the chat with the second peer.
		appTakesPin(newPin());
		Thread.sleep(1100);
		String second = convoId(startChat(otherPin, 1, "newer"));
		MainActivity chats = open(MainActivity.class);
		RecyclerView list = chats.findViewById(R.id.chatlist);
		assertEquals(2, list.getAdapter().getItemCount());
		assertEquals(otherPin, text(list, 0, R.id.chat_name));
		assertEquals(theirs, text(list, 1, R.id.chat_name));

		// The row found is the one tapped and long-pressed.
		((SearchView) chats.findViewById(R.id.search_view)).setQuery(theirs.substring(0, 6), false);
		// Both the adapter count and the attached children must drop to 1, so row 0 is surely the
		// match.
		await("filtered", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
		tapRow(list, 0);
		assertEquals(convoId(first), started(chats, ConversationActivity.class).getIntent().getStringExtra("ConvoId"));
		longPressRow(list, 0);
		// Item 2 of the long-press menu opens the conversation too, by plain startActivity.
		choose(2);
		assertEquals(convoId(first), shadowOf(chats).getNextStartedActivity().getStringExtra("ConvoId"));
		((SearchView) chats.findViewById(R.id.search_view)).setQuery("", false);
		await("all again", () -> list.getAdapter().getItemCount() == 2);

		tapRow(list, 0);
		assertEquals(second, started(chats, ConversationActivity.class).getIntent().getStringExtra("ConvoId"));
		// With the filter cleared, the older chat is back at row 1, and item 1 opens EditContact.
		// That screen takes its id in the lowercase extra "convoId".
		longPressRow(list, 1);
		choose(1);
		Intent edit = shadowOf(chats).getNextStartedActivity();
		assertEquals(EditContact.class.getName(), edit.getComponent().getClassName());
		assertEquals(convoId(first), edit.getStringExtra("convoId"));

		// Back closes an open search first, and leaves the app the next time.
		SearchView search = chats.findViewById(R.id.search_view);
		// Opens the search field so the first Back has something to close.
		search.setIconified(false);
		chats.onBackPressed();
		assertTrue(search.isIconified());
		assertFalse(chats.isFinishing());
		chats.onBackPressed();
		assertTrue(chats.isFinishing());
	}

	@Test
	public void contactsAreListedOpenedRenamedAndDeleted() throws Exception {
		String convoId = convoId(chatWithPeer());
		ShowContacts contacts = open(ShowContacts.class);
		RecyclerView list = contacts.findViewById(R.id.contactlistView);
		assertEquals(theirs, text(list, 0, R.id.contact_name));

		// The action-bar button on the contacts screen only shows an "Adding contacts" notice.
		tap(contacts.findViewById(R.id.message_window_action_bar_phone));
		awaitDialog("Adding contacts");
		press(AlertDialog.BUTTON_POSITIVE);

		longPressRow(list, 0);
		choose(1);
		EditContact edit = started(contacts, EditContact.class);
		type(edit, R.id.et_name, "Bob");
		// Saving finishes EditContact at once. The result is then handed back by hand, with the
		// pending request's intent, result code 0 and no data, so the list reloads with the new
		// name.
		edit.findViewById(R.id.generatepin).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(contacts).receiveResult(shadowOf(contacts).getNextStartedActivityForResult().intent, 0, null);
		idle();
		assertEquals("Bob", text(list, 0, R.id.contact_name));
		// The new name is kept on the conversation's HideChat row as its pin name.
		HideChat hideChat = db().getHideChatData(convoId);
		assertEquals("Bob", hideChat.getPinName());

		tapRow(list, 0);
		assertEquals(convoId, started(contacts, ConversationActivity.class).getIntent().getStringExtra("ConvoId"));
		contacts = open(ShowContacts.class);
		longPressRow(contacts.findViewById(R.id.contactlistView), 0);
		// Item 0 deletes the contact: the list empties and the database has no contact row for the
		// conversation.
		choose(0);
		assertEquals(0, ((RecyclerView) contacts.findViewById(R.id.contactlistView)).getAdapter().getItemCount());
		assertNull(db().getContactDataByConvoIdID(convoId));
	}
}
