/*
 * Exercises PIN management and conversation start-up against the server, with Peer accounts on the
 * other side. generatePin creates a PIN through the new-PIN dialog and waits until both the list
 * and the database have it, and most tests begin with it. The tests then check the length and
 * availability errors and composing to a peer's PIN, along with the packet the peer receives and
 * the dialogs shown when a PIN pair is already in use. They also cover PIN deletion in both
 * directions, the PIN info screen, restarting a chat from a saved contact, and leaving compose
 * without sending.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.providers.CustomMessagePacketExtensionPinDeletionRec;
import com.chat.pintel.utils.PintelIQ;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 10: PINs and starting conversations, with a second account as the peer. */
public class PinsAndComposeTest extends AppTest {

	/** Makes a PIN on the Pins screen and waits until it is listed. */
	static void generatePin(final PinListActivity pins, String pin) throws Exception {
		// Opens the new-PIN dialog; its text field and positive button are then reached through
		// the current dialog.
		tap(pins, R.id.generatepin);
		((EditText) dialog().findViewById(R.id.mynewpin)).setText(pin);
		press(AlertDialog.BUTTON_POSITIVE);
		// Both checks are needed: the row count shows the screen has refreshed, and hasPinInTable
		// shows the PIN was stored.
		await("new PIN listed", () -> rows(pins) > 0 && db().hasPinInTable(pin));
	}

	/**
	 * Counts adapter items rather than child views, so rows not yet laid out are included.
	 */
	static int rows(PinListActivity pins) {
		return ((RecyclerView) pins.findViewById(R.id.pinlistView)).getAdapter().getItemCount();
	}

	@Test
	public void generatePinsOnThePinsScreen() throws Exception {
		loginApp();
		// The peer holds this PIN, so the server reports it as taken when the app asks for it.
		String taken = peerPin(new Peer());
		PinListActivity pins = open(PinListActivity.class);

		tap(pins, R.id.generatepin);
		((EditText) dialog().findViewById(R.id.mynewpin)).setText("ab12x");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("PIN size should be minimum 6 characters and maximum 16 characters", ShadowToast.getTextOfLatestToast());

		tap(pins, R.id.generatepin);
		((EditText) dialog().findViewById(R.id.mynewpin)).setText(taken);
		press(AlertDialog.BUTTON_POSITIVE);
		// The taken PIN is refused; after OK the dialog asks again, and nothing is stored locally.
		awaitDialog("PIN Not Available");
		press(AlertDialog.BUTTON_POSITIVE);
		assertNotNull("asked again", dialog().findViewById(R.id.mynewpin));
		assertFalse(db().hasPinInTable(taken));

		String mine = newPin();
		generatePin(pins, mine);
		RecyclerView list = pins.findViewById(R.id.pinlistView);
		// The new PIN is the first row, and its date column shows hours and minutes, as in 10:00.
		assertEquals(mine, ((TextView) list.getChildAt(0).findViewById(R.id.display_pin)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.display_pin_date)).getText().toString().matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void composeStartsAConversationThatThePeerReceives() throws Exception {
		loginApp();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		String mine = newPin();
		generatePin(open(PinListActivity.class), mine);

		ConversationActivity chat = startChat(theirs, 0, "hello there");
		String convoId = chat.getIntent().getStringExtra("ConvoId");
		// The composed text is the first message stored under the new ConvoId, and the contact row
		// records the peer's PIN as the opposite PIN.
		assertEquals("hello there", db().getMeassageDataByConvoId(convoId, 10).get(0).getMsg());
		assertEquals(theirs, db().getContactDataByConvoIdID(convoId).getOppIN());

		CustomMessagePacketExtension sent = lastMessage(peer, "messagedata", "google:pinchat:data")
				.getExtension("messagedata", "google:pinchat:data");
		assertEquals(convoId, sent.packetElements.getPin());
		assertEquals(mine, sent.packetElements.getMyPin());
		assertEquals(theirs, sent.packetElements.getOppPin());
	}

	@Test
	public void composeHandlesUnknownPinsAndTheServersSpecialAnswers() throws Exception {
		loginApp();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		// A second PIN for the same peer account, so one peer user holds two PINs.
		String theirOther = peerPin(peer);
		PinListActivity pins = open(PinListActivity.class);
		// The "a" and "b" prefixes keep the two own PINs distinct; first is whichever PIN the
		// database lists first.
		generatePin(pins, "a" + newPin());
		generatePin(pins, "b" + newPin());
		String first = db().getPinData().get(0).getPin();

		// A new PIN that nobody holds leads to the Wrong Pin dialog.
		compose(newPin(), "anyone?");
		awaitDialog("Wrong Pin");
		assertEquals("Pin does not exist", String.valueOf(shadowOf(dialog()).getMessage()));

		String convoId = startChat(theirs, 0, "first").getIntent().getStringExtra("ConvoId");

		// Already talking with this user through another own PIN: the chat goes on there.
		compose(theirs, "again");
		awaitDialog("Start Conversation");
		// These two choices lead to an alert naming first; after OK the text is added to the
		// existing conversation, which then holds two messages.
		choose(1);
		choose(1);
		awaitDialog("Alert");
		assertTrue(String.valueOf(shadowOf(dialog()).getMessage()).contains(first));
		press(AlertDialog.BUTTON_POSITIVE);
		await("second message stored", () -> db().getMeassageDataByConvoId(convoId, 10).size() == 2);
		// The peer receives the second message as sent from first, the PIN of the existing chat.
		assertEquals(first, ((CustomMessagePacketExtension) lastMessage(peer, "messagedata", "google:pinchat:data")
				.getExtension("messagedata", "google:pinchat:data")).packetElements.getMyPin());

		// This own PIN already talks to that user through another of the user's PINs: refused.
		compose(theirOther, "other pin");
		awaitDialog("Start Conversation");
		choose(1);
		// With 0 as the second choice, the flow refuses a new chat from first to the peer's other
		// PIN. After OK the Start Conversation dialog returns, and still only one conversation
		// exists.
		choose(0);
		awaitDialog("Alert");
		assertEquals("You cannot send a message to this user using the PIN: " + first + ". Please use another PIN or create a new PIN.",
				String.valueOf(shadowOf(dialog()).getMessage()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Start Conversation", String.valueOf(shadowOf(dialog()).getTitle()));
		assertEquals(1, db().getConversationData().size());
	}

	@Test
	public void deletingAPinTellsThePeersAndAPeersDeletedPinRemovesTheChat() throws Exception {
		loginApp();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		Peer other = new Peer();
		String theirOther = peerPin(other);
		PinListActivity pins = open(PinListActivity.class);
		generatePin(pins, "a" + newPin());
		generatePin(pins, "b" + newPin());
		String first = db().getPinData().get(0).getPin();
		String second = db().getPinData().get(1).getPin();
		// One chat per own PIN, each with a different peer.
		String firstConvo = startChat(theirs, 0, "on the first").getIntent().getStringExtra("ConvoId");
		String otherConvo = startChat(theirOther, 1, "on the second").getIntent().getStringExtra("ConvoId");

		// From the Pins screen.
		pins = open(PinListActivity.class);
		// Long-pressing the first PIN row, choosing the first item and confirming deletes first.
		longPressRow(pins.findViewById(R.id.pinlistView), 0);
		choose(0);
		press(AlertDialog.BUTTON_POSITIVE);
		// The deletion reaches peer as a deleted_pin extension naming first. Locally the PIN, its
		// conversation and its messages are removed, and the other chat remains.
		CustomMessagePacketExtensionPinDeletionRec notice = lastMessage(peer, "deleted_pin", "jabber:client")
				.getExtension("deleted_pin", "jabber:client");
		assertEquals(first, notice.getMessagePacketExtension().getPin());
		assertFalse(db().hasPinInTable(first));
		assertEquals(1, db().getConversationData().size());
		assertEquals(0, db().getMeassageCountByConvoId(firstConvo));

		// The other peer deletes the PIN of its chat: the chat goes, and the screen in front says so.
		MainActivity chats = open(MainActivity.class);
		// The other peer asks the server to delete theirOther; the app must then remove that
		// conversation with its contact and messages, while MainActivity is in front.
		other.request(new PintelIQ().formXmlPacketForPinDeletion(theirOther, "f0f0f0"));
		await("chat removed", () -> db().getConversationData().isEmpty());
		awaitDialog("Pin deleted");
		assertNull(db().getContactDataByConvoIdID(otherConvo));
		assertEquals(0, db().getMeassageCountByConvoId(otherConvo));

		// From PIN info.
		PinInfoActivity info = open(PinInfoActivity.class, new Intent(chats, PinInfoActivity.class).putExtra("PIN", second));
		tap(info, R.id.message_window_action_bar_pininfo);
		press(AlertDialog.BUTTON_POSITIVE);
		// Deleting needs a confirmation; afterwards the PIN is gone from the database and the
		// screen finishes.
		await("PIN deleted", () -> !db().hasPinInTable(second) && info.isFinishing());
	}

	@Test
	public void pinInfoListsTheContactsOfAPinAndOpensTheirChats() throws Exception {
		loginApp();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		String mine = newPin();
		generatePin(open(PinListActivity.class), mine);
		String convoId = startChat(theirs, 0, "hi").getIntent().getStringExtra("ConvoId");

		PinListActivity pins = open(PinListActivity.class);
		// Tapping a PIN row opens its info screen, which lists one contact: the peer's PIN.
		tapRow(pins.findViewById(R.id.pinlistView), 0);
		PinInfoActivity info = started(pins, PinInfoActivity.class);
		RecyclerView contacts = info.findViewById(R.id.pininfolist);
		assertEquals(1, contacts.getAdapter().getItemCount());
		assertEquals(theirs, ((TextView) contacts.getChildAt(0).findViewById(R.id.contact_pin)).getText().toString());
		tapRow(contacts, 0);
		// Tapping that contact opens the existing conversation by its ConvoId.
		assertEquals(convoId, started(info, ConversationActivity.class).getIntent().getStringExtra("ConvoId"));
	}

	@Test
	public void aSavedContactWithoutAChatStartsOneFromCompose() throws Exception {
		loginApp();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		generatePin(open(PinListActivity.class), newPin());
		String convoId = startChat(theirs, 0, "hi").getIntent().getStringExtra("ConvoId");
		// Removes the conversation row and its messages but keeps the saved contact, so compose
		// must restart the chat under the same ConvoId.
		db().deleteRowConvoIdInTable(convoId);
		db().deleteMessageInTableByConvoId(convoId);

		ShowContacts contacts = open(ShowContacts.class);
		tapRow(contacts.findViewById(R.id.contactlistView), 0);
		ComposeNewMsgActivity compose = started(contacts, ComposeNewMsgActivity.class);
		// Compose opened from a contact has the contact's PIN filled in.
		assertEquals(theirs, ((TextView) compose.findViewById(R.id.accept_pin_enter_pin_view)).getText().toString());
		type(compose, R.id.accept_pin_first_message, "back again");
		compose.findViewById(R.id.chatSendButton).performClick();
		await("chat opens", () -> compose.isFinishing());
		assertEquals(convoId, started(compose, ConversationActivity.class).getIntent().getStringExtra("ConvoId"));
		assertEquals("back again", db().getMeassageDataByConvoId(convoId, 10).get(0).getMsg());
	}

	@Test
	public void leavingComposeWithoutSendingLetsOtherChatsSend() throws Exception {
		loginApp();
		Peer peer = new Peer();
		String theirs = peerPin(peer);
		generatePin(open(PinListActivity.class), newPin());
		ConversationActivity chat = startChat(theirs, 0, "hi");

		// Compose is built directly and then closed through back, pause, stop and destroy without
		// sending anything.
		org.robolectric.android.controller.ActivityController<ComposeNewMsgActivity> compose =
				Robolectric.buildActivity(ComposeNewMsgActivity.class).setup();
		compose.get().onBackPressed();
		compose.pause().stop().destroy();
		chat = open(ConversationActivity.class, chat.getIntent());
		type(chat, R.id.messageEdit, "still here");
		tap(chat, R.id.chatSendButton);
		// The abandoned compose has started nothing, and sending in the reopened chat leaves that
		// chat open.
		assertNull(shadowOf(compose.get()).getNextStartedActivity());
		assertFalse(chat.isFinishing());
	}
}
