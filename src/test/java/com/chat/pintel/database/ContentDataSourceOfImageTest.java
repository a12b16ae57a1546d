/*
 * Exercises the local database class under Robolectric. Pins are stored once per pin value.
 * Conversations and messages are stored under a convo id. Unread counts come from the receiver and
 * read flags. Deleting a pin also removes its conversation's messages. Each test gets its own
 * opened instance from open().
 */
package com.chat.pintel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.model.PinItemClass;

@RunWith(RobolectricTestRunner.class)
public class ContentDataSourceOfImageTest {

	private ContentDataSourceOfImage db;

	@Before
	public void open() {
		// Robolectric gives each test a new application, so rows written in one test do not reach
		// the next.
		db = new ContentDataSourceOfImage(RuntimeEnvironment.getApplication());
		db.open();
	}

	/**
	 * Builds a text message in conversation c-42 that is unread and not yet acknowledged by the
	 * server or the peer. The receiver flag is passed separately to putMesageInDatabase.
	 */
	private static MessageData message(String id, String text, String date) {
		MessageData md = new MessageData();
		md.setConvoId("c-42");
		md.setMsgID(id);
		md.setMsg(text);
		md.setMessageType("TextMessage");
		md.setDate(date);
		md.setSendToServer("0");
		md.setSendToServerOpp("0");
		md.setIsRead("0");
		return md;
	}

	@Test
	public void storesAndReadsPins() {
		assertTrue(db.putPinInDatabase(new PinItemClass("alice1", "Description Text", "2026-12-18 10:00:00")) > 0);
		// A second insert of the same pin returns 0 and keeps the first row; the date check below
		// confirms that the original row survives.
		assertEquals(0, db.putPinInDatabase(new PinItemClass("alice1", "Description Text", "2026-12-18 10:00:01")));
		assertTrue(db.hasPinInTable("alice1"));
		assertFalse(db.hasPinInTable("bobpin"));
		ArrayList<PinItemClass> pins = db.getPinData();
		assertEquals(1, pins.size());
		assertEquals("2026-12-18 10:00:00", pins.get(0).getPinGenerationDate());
	}

	@Test
	public void storesConversationMessagesAndUnreadCount() {
		ConversationData conv = new ConversationData();
		conv.setConvoId("c-42");
		conv.setMyPIN("alice1");
		conv.setOppPIN("bobpin");
		conv.setOppID("bob@api.messaging.example");
		db.putConversationInDatabase(conv);
		assertEquals("bob@api.messaging.example", db.getConversationData("c-42").getOppID());

		db.putMesageInDatabase(message("m1", "hello", "2026-12-18 10:00:00"), "0");
		// m1 is stored with receiver flag 0 and m2, m3 with 1, so only the last two count as
		// received.
		db.putMesageInDatabase(message("m2", "hi", "2026-12-18 10:00:01"), "1");
		db.putMesageInDatabase(message("m3", "there", "2026-12-18 10:00:02"), "1");
		// A repeated message id is refused with 0, so three rows remain.
		assertEquals(0, db.putMesageInDatabase(message("m3", "again", "2026-12-18 10:00:03"), "1"));

		ArrayList<MessageData> all = db.getMeassageDataByConvoId("c-42", 10);
		assertEquals(3, all.size());
		// Rows come back oldest first, and the second argument caps the number returned.
		assertEquals("hello", all.get(0).getMsg());
		assertEquals("1", all.get(2).getIsReciver());
		assertEquals(2, db.getMeassageDataByConvoId("c-42", 2).size());

		// Only the two received messages count as unread, although all three were saved with
		// isRead 0.
		assertEquals(2, db.getUnreadMessageCount("c-42"));
		db.updateMessageCountByConvoID("c-42");
		assertEquals(0, db.getUnreadMessageCount("c-42"));
		// After the update, the received message m2 at index 1 reads isRead 1.
		assertEquals("1", db.getMeassageDataByConvoId("c-42", 10).get(1).getIsRead());

		// Everything of a PIN goes, its conversations' messages too.
		assertTrue(db.deleteAllInfoRelatedToPin("alice1", "c-42"));
		assertEquals(0, db.getMeassageCountByConvoId("c-42"));
	}
}
