/*
 * Stores and reads the local SQLite data of a chat keyed by pins: the user's own pins, contacts,
 * per-conversation hide settings, conversations, messages with their picture bytes in a side
 * table, and IQ records. A caller constructs it, calls open() to get a handle and create the
 * hide-chat table once, runs the other methods, and ends with close(). Contacts, hide rows and
 * conversations share a conversation id kept in their PIN columns. Adding a contact also adds its
 * hide row, which the contact and pin readers use to filter out hidden chats. An image message
 * writes a second row keyed by the message's primary key, which the paged message readers join
 * back in. Many methods catch exceptions and fall back to false, 0, an empty list or null, so a
 * failure often reads as no data.
 */
package com.chat.pintel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.HideChat;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;

public class ContentDataSourceOfImage {
	/**
	 * Handle that every query and update below uses. It stays null until open() assigns it, so
	 * calling any other method first makes the database call throw; methods with a catch-all then
	 * return their default value.
	 */
	private SQLiteDatabase sqliteDataBase = null;

	/**
	 * Supplies the handle in open() and is what close() shuts, which also closes the handle held
	 * in sqliteDataBase.
	 */
	private SqliteDatabaseHelperStruture sqliteHelperImage;
	/**
	 * Preference store holding the one-time flag that alterTableForHideChat checks and sets.
	 */
	private SharedPreferenceUtil set;
	/**
	 * Builds the helper and the preference wrapper only; no database is opened here, so open()
	 * must run before any query or update.
	 */
	public ContentDataSourceOfImage(Context mContext) {
		sqliteHelperImage = new SqliteDatabaseHelperStruture(mContext);
		set = new SharedPreferenceUtil(mContext);

	}

	// Primary key id in this String array is at position 0
	private String[] All_COLUMN_PINTABLE = {
			SqliteDatabaseHelperStruture.COLUMN_PIN_PRIMARY_ID,
			SqliteDatabaseHelperStruture.COLUMN_PIN_PINCREATED,
			SqliteDatabaseHelperStruture.COLUMN_PIN_PINCREATEDDATE };

	// Primary key id in this String array is at position 0
	private String[] All_COLUMN_CONVERSATIONTABLE = {
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PRIMARY_ID,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_DISPLAYNAME,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MESSAGE,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MYID,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MYPIN,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_OPPID,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_OPPPIN,
			SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN

	};

	// Primary key id in this String array is at position 0
	private String[] All_COLUMN_MESSAGETABLE = {
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_PRIMARY_ID,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MYID,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MYPIN,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_OPPID,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_OPPPIN,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TEXT,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TYPE,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOOPP,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOSERVER,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISERROR,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISREAD,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TIME,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MESSAGEID ,
			SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISRECIVER};

	/**
	 * Runs the hide-chat CREATE statement until a preference flag records that it ran; the flag is
	 * consulted instead of the schema. The flag is written only after execSQL returns, so if the
	 * statement throws, the flag stays unset and the next open() tries again. It executes SQL on
	 * the handle, which is why open() calls it last.
	 */
	public void alterTableForHideChat(){
		if(!set.isAlterTableHideChat()) {
			sqliteDataBase.execSQL(SqliteDatabaseHelperStruture.CREATE_TABLE_HIDECHAT);
			set.isAlterTableHideChat(true);
		}
	}

	/**
	 * True only when a handle has been obtained and is still open. After close() the field still
	 * holds the closed handle, so the isOpen() check is what makes this false.
	 */
	public boolean isDbOpen() {
		boolean isDbOpne = false;
		if(sqliteDataBase != null && sqliteDataBase.isOpen()){
			isDbOpne = true;
		}
		return isDbOpne;
	}

	/**
	 * Asks the helper for a writable handle and, if that throws, for a readable one. If the
	 * readable attempt throws too, the error is only printed and sqliteDataBase keeps whatever it
	 * held before.
	 */
	public void open() throws SQLException {
			try {
				sqliteDataBase = sqliteHelperImage.getWritableDatabase();
			} catch (Exception e) {

				try {
					sqliteDataBase = sqliteHelperImage.getReadableDatabase();
				} catch (Exception e1) {
					e1.printStackTrace();

				}
			}
		// Runs after either branch has set the handle, since the table check executes a statement
		// on it.
		alterTableForHideChat();
	}

	public void close() {
		try {
			// Closing the helper closes the database it handed out; open() must be called again
			// before further use, and isDbOpen() then reports false.
			sqliteHelperImage.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*********************************************
	 * Add records to PINTABLE table
	 *****************************************************/

	/**
	 * PIN_TABLE ACTIONS
	 */

	// check already pin in Table or not
	// START
	public boolean hasPinInTable(String pin) {
		// Any matching row sets the flag; the loop walks every match, but one is enough. The pin
		// is compared without trimming, and a failed query is swallowed and reads as not present.
		boolean hasPin = false;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_PIN_PINCREATED
				+ " = ?";
		String[] whereArgs = { pin };

		try {
			Cursor cursor = sqliteDataBase.query(
					"PINTABLE",
					All_COLUMN_PINTABLE, WHERE, whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasPin = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		return hasPin;
	}

	// END

	// As the name suggest it putPinInDatabase
	// START
	public long putPinInDatabase(PinItemClass pinItem) {
		// Returns the new row id from insert, or 0 when the pin is already stored; insert itself
		// reports a failed write as -1.
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			if (!hasPinInTable(pinItem.getPin())) {
				values.put(SqliteDatabaseHelperStruture.COLUMN_PIN_PINCREATED,
						pinItem.getPin());
				values.put(SqliteDatabaseHelperStruture.COLUMN_PIN_PINCREATEDDATE,
						pinItem.getPinGenerationDate());

				insertId = sqliteDataBase.insert(
						"PINTABLE", null, values);
			}

		} catch (SQLiteConstraintException e) {
			e.printStackTrace();

		}
		return insertId;
	}

	// END
	private PinItemClass cursorToPinRecord(Cursor cursor) {
		// Reads by position in All_COLUMN_PINTABLE: index 1 is the pin and index 2 its creation
		// date, while the primary key at 0 is not copied. Any query that passes a cursor here must
		// use that projection.
		PinItemClass pinData = new PinItemClass();
		pinData.setPin(cursor.getString(1));
		pinData.setPinGenerationDate(cursor.getString(2));
		return pinData;
	}

	/**
	 * Lists the hide-chat rows whose my-pin column equals the trimmed pin, dropping rows whose
	 * opposite pin is null. getPinData uses it to decide which of the user's own pins to show. The
	 * trim runs before the try, so a null myPin throws to the caller.
	 */
	public ArrayList<HideChat> hasMyPinInHideChatTable(String myPin) {
		HideChat hideData;
		ArrayList<HideChat> hideDetails = new ArrayList<HideChat>();
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_MYPIN
				+ " = ?";
		String[] whereArgs = { myPin.trim() };

		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hideData = cursorToHideChatRecord(cursor);
				if (hideData != null && hideData.getOppIN() != null)
					hideDetails.add(hideData);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hideDetails;
	}

	/**
	 * Returns the user's own pins, filtered by hide state. A pin with no hide-chat rows is
	 * included, and a pin with rows is included when at least one of them has a hide value of 0.
	 * For example, rows with hide values 1 and 1 drop the pin, while 1 and 0 keep it. Each pin
	 * costs one extra hide-chat query, and rows come in table order because no ORDER BY is given.
	 */
	public ArrayList<PinItemClass> getPinData() {
		PinItemClass pinData;
		ArrayList<PinItemClass> pinDetails = new ArrayList<PinItemClass>();
		pinData = new PinItemClass();

		try {
			Cursor cursor = sqliteDataBase.query(
					"PINTABLE",
					All_COLUMN_PINTABLE, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				pinData = cursorToPinRecord(cursor);
				ArrayList<HideChat> hideChatArrayList = hasMyPinInHideChatTable(pinData.getPin());
				boolean hasPin = false;
				if(hideChatArrayList.size()>0){
					for(int j=0;j<hideChatArrayList.size();j++){
						if(hideChatArrayList.get(j).getHideChat()==0){
							hasPin = true;
						}
					}
				} else {
					pinDetails.add(pinData);
				}

				// The pin is added once even when several rows have hide value 0, because the flag
				// is tested after the inner loop ends.
				if(hasPin)
					pinDetails.add(pinData);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}

		return pinDetails;
	}

	// Delete a pin private entry by giving pin id
	// START
	public boolean deleteRowPinId(String pin) {
		// Removes only the PINTABLE row; contacts, conversations and messages tied to that pin
		// stay in place. The result is true even when the delete throws.
		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_PIN_PINCREATED
					+ " = ?";
			sqliteDataBase.delete("PINTABLE",
					WHERE, new String[] { pin });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// END

	/**
	 * CONTACT_TABLE ACTIONS
	 */

	public boolean deleteRowContact(String pin) {
		// Matches the contact pin column, which other methods query with a conversation id. Errors
		// are swallowed and the result is true in every case. The hide-chat row for the same id is
		// not removed here.
		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_PIN
					+ " = ?";
			sqliteDataBase.delete(
					"CONTACTTABLE", WHERE,
					new String[] { pin });
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * The value is matched against the contact's opposite-pin column, untrimmed. True when any row
	 * matches; a failed query reads as false.
	 */
	public boolean hasContactInTableDb(String myPin) {
		boolean hasContact = false;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_OPPIN
				+ " = ?";
		String[] whereArgs = { myPin };

		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasContact = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasContact;
	}

	/**
	 * Matches the trimmed value against the contact pin column, the key that putContactInDatabase
	 * checks to avoid duplicate contacts. The trim happens before the try, so a null argument
	 * throws to the caller.
	 */
	public boolean hasContactInTable(String pin) {
		boolean hasContact = false;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_PIN
				+ " = ?";
		String[] whereArgs = { pin.trim() };

		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasContact = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasContact;
	}

	/**
	 * Same check against the hide-chat pin column; putHideChatInDatabase uses it to keep one hide
	 * row per conversation id. A null argument throws before the try.
	 */
	public boolean hasHideChatInTable(String pin) {
		boolean hasHideChat = false;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
				+ " = ?";
		String[] whereArgs = { pin.trim() };

		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasHideChat = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasHideChat;
	}

	// As the name suggest it putContactInDatabase
	// START
	public long putContactInDatabase(Contacts contactItem) {
		// Inserts only when four checks pass: no contact already has this pin, the opposite pin is
		// not one of the user's own pins in PINTABLE, and both the opposite pin and my pin are
		// longer than five characters after trimming. For example, a six-character opposite pin
		// passes and a five-character one does not. When skipped the result is 0; otherwise it is
		// the new row id. Both pins must be non-null, since the trims throw and only constraint
		// exceptions are caught.
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			if (!hasContactInTable(contactItem.getPin()) && !hasPinInTable(contactItem.getOppIN())
					&&  contactItem.getOppIN().trim().length() > 5 && contactItem.getMypIN().trim().length() > 5) {
				values.put(SqliteDatabaseHelperStruture.COLUMN_CONTACT_PIN,
						contactItem.getPin());
				values.put(SqliteDatabaseHelperStruture.COLUMN_CONTACT_MYPIN,
						contactItem.getMypIN());
				values.put(SqliteDatabaseHelperStruture.COLUMN_CONTACT_OPPIN,
						contactItem.getOppIN());
				// The display name starts as the opposite pin. putPinNameContactInDatabase later
				// replaces it, and isContactSavedInLocal matches against this column.
				values.put(SqliteDatabaseHelperStruture.COLUMN_CONTACT_PINNAME,
						contactItem.getOppIN());
				values.put(SqliteDatabaseHelperStruture.COLUMN_CONTACT_OPPID,
						contactItem.getOppId());
				insertId = sqliteDataBase.insert(
						"CONTACTTABLE", null,
						values);

				//put data into hidechat
				HideChat hideItem = new HideChat(contactItem.getPin(),contactItem.getOppIN(),contactItem.getMypIN(),contactItem.getOppIN(),
						contactItem.getOppId(),contactItem.getOppIN() + " says 'message text'" , "0");
				putHideChatInDatabase(hideItem);

			}
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;
	}
	// END

	// As the name suggest it putHideChatInDatabase
	// START
	public long putHideChatInDatabase(HideChat hideItem) {
		// Inserts one hide-chat row per pin; when a row already exists, the table is left as it is
		// and the result is 0. The pin name column is seeded from the opposite pin, as for
		// contacts. Privacy, notification text and both hide flags are copied from the item as
		// given.
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			if (!hasHideChatInTable(hideItem.getPin())) {

				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN,
						hideItem.getPin());
				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_MYPIN,
						hideItem.getMypIN());
				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_OPPIN,
						hideItem.getOppIN());
				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PINNAME,
						hideItem.getOppIN());
				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_OPPID,
						hideItem.getOppId());
				values.put(
						SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_NOTIFICATIONMESSAGE,
						hideItem.getCustomNotificationMessage());
				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PRIVACY,
						hideItem.getPrivacy());
				values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHAT,
						hideItem.getHideChat());
				values.put(
						SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHATONOFF,
						hideItem.getIsHideChatOnOff());

				insertId = sqliteDataBase.insert(
						"HIDECHATTABLE", null, values);
			}
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();

		}
		return insertId;
	}

	/**
	 * Updates privacy and notification text on the hide row whose pin column equals convoId. The
	 * result is true unless the update throws, so an id that matches no row still returns true.
	 */
	public boolean updateCustomNotificationByConvoId(final String convoId,
			final String privateMessage, String notificationMessage) {
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PRIVACY, privateMessage);
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_NOTIFICATIONMESSAGE, notificationMessage);
			sqliteDataBase.update("HIDECHATTABLE",
					values, SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
							+ " = ?", new String[] { convoId });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	// check the convo exist in hide chat or not
	public boolean checkConvoIdInHideOrNot(final String convoId) {
		// True when the conversation's hide row has its on/off flag at '1', the value set by
		// updateHideChatOn. The mapper never returns null, so any matching row yields true.
		boolean isExist = false;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
				+ " = ? AND "
				+ SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHATONOFF
				+ " = '1'";
		String[] whereArgs = { convoId };

		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HideChat hideData = cursorToHideChatRecord(cursor);
				if (hideData != null)
					isExist = true;

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}
		return isExist;
	}

	// check the convo exist in hide chat or not
	public boolean checkConvoIdInHideChat(final String convoId) {
		// Like checkConvoIdInHideOrNot, but it tests the hide column itself, which
		// updateHideChatByConvoId and updateHideChatOnBackground set, rather than the on/off flag.
		boolean isExist = false;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
				+ " = ? AND "
				+ SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHAT
				+ " = '1'";
		String[] whereArgs = { convoId };

		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HideChat hideData = cursorToHideChatRecord(cursor);
				if (hideData != null)
					isExist = true;

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}
		return isExist;
	}

	/**
	 * Sets the on/off flag to 1 for one conversation without touching its hide column; the hide
	 * column only follows when updateHideChatOnBackground runs. True unless the update throws.
	 */
	public boolean updateHideChatOn(final String convoId) {
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHATONOFF,
					1);
			sqliteDataBase.update("HIDECHATTABLE",
					values, SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
							+ " = ?", new String[] { convoId });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Clears the on/off flag for one conversation and leaves its hide value as it is. An already
	 * hidden chat stays hidden until updateUnHideChat or updateHideChatByConvoId changes it.
	 */
	public boolean updateHideChatOff(final String convoId) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHATONOFF,
					0);
			sqliteDataBase.update("HIDECHATTABLE",
					values, SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
							+ " = ?", new String[] { convoId });
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Hide every chat whose hide on/off flag is set
	public boolean updateHideChatOnBackground() {
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			// Only the hide column changes here. Rows with the flag at 0 keep their current hide
			// value, so this call only ever hides.
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHAT, 1);
			sqliteDataBase.update("HIDECHATTABLE",
					values, SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHATONOFF
							+ " = '1'", null);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Writes hideValue as given into one conversation's hide column. Readers treat 0 as visible
	 * and test for 1 as hidden, so any other value matches neither test.
	 */
	public boolean updateHideChatByConvoId(final String convoId, int hideValue) {
		boolean result = true;
		try {
			ContentValues values = new ContentValues();
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHAT,
					hideValue);
			sqliteDataBase.update("HIDECHATTABLE",
					values, SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
							+ " = ?", new String[] { convoId });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Sets the hide column to 0 on every row, with no WHERE clause. Every conversation becomes
	 * visible while the on/off flags stay set, so the next updateHideChatOnBackground hides the
	 * flagged ones again.
	 */
	public boolean updateUnHideChat() {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHAT, 0);
			sqliteDataBase.update("HIDECHATTABLE",
					values, null, null);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Clears the on/off flag on every row but leaves the hide column, so hidden chats stay hidden;
	 * it takes updateUnHideChat as well to reset both.
	 */
	public boolean updateUnHideChatByColumnHideOnOff() {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();
			values.put(SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_HIDECHATONOFF,
					0);
			sqliteDataBase.update("HIDECHATTABLE",
					values, null, null);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	/**
	 * Returns the last matching hide row, or null when nothing matches or the query fails.
	 */
	public HideChat getHideChatData(final String convoId) {
		HideChat hideData = null;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
				+ " = ?";
		String[] whereArgs = { convoId };
		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hideData = cursorToHideChatRecord(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hideData;
	}

	/**
	 * Collects the value at column position 2 of every IQSENDTABLE row, whatever its result flag.
	 * The projection is null, so that position follows the table's own column order. On failure it
	 * returns whatever was gathered before the error.
	 */
	public ArrayList<String> getAllIqData() {
		ArrayList<String> iqDetails = new ArrayList<String>();
		try {
			Cursor cursor = sqliteDataBase.query(
					"IQSENDTABLE", null,
					null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				String iq = cursor.getString(2);
				iqDetails.add(iq);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}
		return iqDetails;
	}

	// Update a record
	public long updateIqResult(String packetId) {
		// Marks the IQ row with this id by setting its result to "1". Only
		// SQLiteConstraintException is caught, so other errors, including an unopened database,
		// reach the caller.
		ContentValues values = new ContentValues();
		long insertId = 0;
		try {
			values.put(
					SqliteDatabaseHelperStruture.COLUMN_IQSEND_IQRESULT,
					"1");
			sqliteDataBase.update(
					"IQSENDTABLE",
					values,
					SqliteDatabaseHelperStruture.COLUMN_IQSEND_IQID + " = ?",
					new String[] { String.valueOf(packetId) });

		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;
	}

	/**
	 * Renames a conversation in both the contact and the hide-chat tables, matched by convoId. The
	 * returned number is the count of contact rows updated. The two updates run one after the
	 * other without a transaction, so if the second throws, the first stays applied.
	 */
	public long putPinNameContactInDatabase(String convoId, String pinName) {
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONTACT_PINNAME, pinName);
			insertId = sqliteDataBase.update(
					"CONTACTTABLE", values,
					SqliteDatabaseHelperStruture.COLUMN_CONTACT_PIN + " = ?",
					new String[] { String.valueOf(convoId) });

			ContentValues valuesHide = new ContentValues();
			valuesHide.put( SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PINNAME,
					pinName);
			 sqliteDataBase.update("HIDECHATTABLE",
					valuesHide, SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
							+ " = ?", new String[] { String.valueOf(convoId) });
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;

	}

	/**
	 * Maps contact columns at positions 1 to 5 to pin, name, my pin, opposite pin and opposite id.
	 * Callers query CONTACTTABLE with a null projection, so these positions follow the table's
	 * declared column order, and a schema change there shifts every field.
	 */
	private Contacts cursorToContactRecord(Cursor cursor) {
		Contacts contactData = new Contacts();
		contactData.setPin(cursor.getString(1));
		contactData.setPinName(cursor.getString(2));
		contactData.setMypIN(cursor.getString(3));
		contactData.setOppIN(cursor.getString(4));
		contactData.setOppId(cursor.getString(5));
		return contactData;
	}

	/**
	 * Same positional mapping for hide-chat rows at positions 1 to 9, also read under a null
	 * projection. Positions 8 and 9 hold the hide value and the on/off flag as ints, and
	 * hasMyPinExistInHideChatTable reads position 8 directly as well.
	 */
	private HideChat cursorToHideChatRecord(Cursor cursor) {
		HideChat hideData = new HideChat();
		hideData.setPin(cursor.getString(1));
		hideData.setPinName(cursor.getString(2));
		hideData.setMypIN(cursor.getString(3));
		hideData.setOppIN(cursor.getString(4));
		hideData.setOppId(cursor.getString(5));
		hideData.setCustomNotificationMessage(cursor.getString(6));
		hideData.setPrivacy(cursor.getString(7));
		hideData.setHideChat(cursor.getInt(8));
		hideData.setIsHideChatOnOff(cursor.getInt(9));

		return hideData;
	}

	/**
	 * Matches the argument against the contact name column, not the pin column. A name starts
	 * equal to the opposite pin, so this finds a contact by that pin only until
	 * putPinNameContactInDatabase renames it. Only whether a first row exists is checked.
	 */
	public boolean isContactSavedInLocal(String pin) {
		boolean isContactSaved = false;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_PINNAME
				+ " = ?";
		String[] whereArgs = { pin };
		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast()){
				isContactSaved = true;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return isContactSaved;
	}

	/**
	 * Returns contacts sorted by name ascending, keeping only those that have a hide row with hide
	 * value 0 and a non-null opposite pin. A contact with no hide row at all is left out. Each
	 * contact costs one hide-chat query.
	 */
	public ArrayList<Contacts> getContactData() {
		Contacts conData;
		ArrayList<Contacts> contactDetails = new ArrayList<Contacts>();

		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, null,
					null, null, null, SqliteDatabaseHelperStruture.COLUMN_CONTACT_PINNAME
							+ " asc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToContactRecord(cursor);
				if (hasConvoIdInHideChatTable(conData.getPin()) && conData != null
						&& conData.getOppIN() != null)
					contactDetails.add(conData);

				cursor.moveToNext();
				System.out.println("Column Count of Contact Table"
						+ cursor.getColumnCount() + cursor.getColumnName(5));
			}
			cursor.close();
		} catch (Exception e) {

		}

		return contactDetails;
	}

	/**
	 * The same sorted contact list without any hide filter, so hidden conversations are included;
	 * only rows with a null opposite pin are dropped.
	 */
	public ArrayList<Contacts> getContactDataForHideChat() {
		Contacts conData;
		ArrayList<Contacts> contactDetails = new ArrayList<Contacts>();

		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, null,
					null, null, null, SqliteDatabaseHelperStruture.COLUMN_CONTACT_PINNAME
							+ " asc");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToContactRecord(cursor);
				if (conData != null && conData.getOppIN() != null)
					contactDetails.add(conData);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {

		}

		return contactDetails;
	}

	/**
	 * Contacts that belong to one of the user's pins, kept when the conversation's hide row reads
	 * 0 at position 8. Unlike getContactData, this goes through hasMyPinExistInHideChatTable,
	 * which looks only at the last matching hide row. With one hide row per pin, as
	 * putHideChatInDatabase enforces, the two checks agree.
	 */
	public ArrayList<Contacts> getContactDataByMyPin(String mypin) {
		Contacts conData;
		ArrayList<Contacts> pinInfoList = new ArrayList<Contacts>();

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_MYPIN
				+ " = ?";
		String[] whereArgs = { mypin };
		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToContactRecord(cursor);
				if (hasMyPinExistInHideChatTable(conData.getPin())) {
					pinInfoList.add(conData);
				}

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		return pinInfoList;
	}

	/**
	 * True when any hide row for the conversation has hide value 0. It is false when no row
	 * matches, when all rows are hidden, or when the query fails. getContactData applies this
	 * check as its filter.
	 */
	public boolean hasConvoIdInHideChatTable(String convoId) {
		boolean isConvoIdExist = false;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
				+ " = ?";
		String[] whereArgs = { convoId };
		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HideChat hideData = cursorToHideChatRecord(cursor);
				if (hideData.getHideChat() == 0) {
					isConvoIdExist = true;
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isConvoIdExist;
	}

	/**
	 * Reads only the last matching hide row, at position 8, and returns true when that value is 0.
	 * No row at all gives false, the same answer as a hidden row.
	 */
	public boolean hasMyPinExistInHideChatTable(String convoId) {
		boolean isMyPinExist = false;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_HIDECHAT_PIN
				+ " = ?";
		String[] whereArgs = { convoId };
		try {
			Cursor cursor = sqliteDataBase.query(
					"HIDECHATTABLE", null, WHERE,
					whereArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToLast();
				int unhideStatus = cursor.getInt(8);
				if (unhideStatus == 0) {
					isMyPinExist = true;
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isMyPinExist;
	}

	/**
	 * All contacts whose pin column equals the conversation id, in table order and unfiltered by
	 * hide state. An empty list means either no match or a failed query.
	 */
	public ArrayList<Contacts> getContactDataByConvoId(String convoId) {
		Contacts conData;
		ArrayList<Contacts> contactDetails = new ArrayList<Contacts>();
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_PIN
				+ " = ?";
		String[] whereArgs = { convoId };
		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToContactRecord(cursor);
				contactDetails.add(conData);

				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		return contactDetails;
	}

	/**
	 * Single-contact version: it walks every match and keeps the last, or returns null when there
	 * is none.
	 */
	public Contacts getContactDataByConvoIdID(String convoId) {
		Contacts conData = null;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_PIN
				+ " = ?";
		String[] whereArgs = { convoId };
		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToContactRecord(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db" + e);
		}
		return conData;
	}

	/**
	 * Finds a contact where the given pin is either my pin or the opposite pin, keeping the last
	 * match, or null. deleteConvoByPindeltion relies on it to get the conversation id whose images
	 * it removes.
	 */
	public Contacts getContactDataByPinID(String pin) {
		Contacts conData = null;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONTACT_MYPIN
				+ " = ?" + " OR " + SqliteDatabaseHelperStruture.COLUMN_CONTACT_OPPIN + "= ?";
		String[] whereArgs = { pin, pin };
		try {
			Cursor cursor = sqliteDataBase.query(
					"CONTACTTABLE", null, WHERE,
					whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToContactRecord(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("error in db" + e);
		}
		return conData;
	}

	/**
	 * CONVERSATION TABLE ACTIONS
	 */

	// Add record to CONVERSATIONTABLE
	// START
	public long putConversationInDatabase(ConversationData conversationItem) {
		// Unlike the other put methods, this one does no existence check, so calling it twice for
		// one conversation id adds a second row unless the schema forbids it;
		// getConversationData(String) then returns the last one. The conversation id goes into the
		// PIN column, which every conversation lookup here matches on. The message column is not
		// written.
		ContentValues values = new ContentValues();
		long insertId = 0;
		try {
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_DISPLAYNAME,
					conversationItem.getDisplayName());
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MYID,
					conversationItem.getMyID());
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MYPIN,
					conversationItem.getMyPIN());
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_OPPID,
					conversationItem.getOppID());
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_OPPPIN,
					conversationItem.getOppPIN());
			values.put(SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN,
					conversationItem.getConvoId());
			insertId = sqliteDataBase.insert(
					"CONVERSATIONTABLE", null, values);

		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;
	}

	// END

	private ConversationData cursorToConversationRecord(Cursor cursor) {

		// Reads by position in All_COLUMN_CONVERSATIONTABLE: 1 display name, 3 my id, 4 my pin, 5
		// opposite id, 6 opposite pin, 7 conversation id. Position 2, the message column, is
		// skipped. On any read error it returns null, which callers add to their lists as is.
		ConversationData data;
		try {
			data = new ConversationData();
			data.setDisplayName(cursor.getString(1));
			data.setMyID(cursor.getString(3));
			data.setMyPIN(cursor.getString(4));
			data.setOppID(cursor.getString(5));
			data.setOppPIN(cursor.getString(6));
			data.setConvoId(cursor.getString(7));

		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	// get conversation data start---->
	public ArrayList<ConversationData> getConversationData() {
		// Every conversation in table order, each mapped through cursorToConversationRecord;
		// entries are null where mapping failed.
		ConversationData conData;
		ArrayList<ConversationData> converDetails = new ArrayList<ConversationData>();

		try {
			Cursor cursor = sqliteDataBase.query(
					"CONVERSATIONTABLE",
					All_COLUMN_CONVERSATIONTABLE, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToConversationRecord(cursor);
				converDetails.add(conData);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db" + e);
		}
		return converDetails;
	}

	/**
	 * The last conversation row with this id, or null when none matches.
	 */
	public ConversationData getConversationData(String convoid) {
		ConversationData conData = null;
		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
					+ " = ?";
			Cursor cursor = sqliteDataBase.query(
					"CONVERSATIONTABLE",
					All_COLUMN_CONVERSATIONTABLE, WHERE, new String[] { convoid }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToConversationRecord(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db" + e);

		}
		return conData;
	}

	/**
	 * Every row for the id, returned as a list, so duplicates from repeated
	 * putConversationInDatabase calls show up here.
	 */
	public ArrayList<ConversationData> getConversationDataByConvoIdForContact(
			String convoid) {
		ConversationData conData;
		ArrayList<ConversationData> converDetails = new ArrayList<ConversationData>();

		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
					+ " = ?";
			Cursor cursor = sqliteDataBase.query(
					"CONVERSATIONTABLE",
					All_COLUMN_CONVERSATIONTABLE, WHERE, new String[] { convoid }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				conData = cursorToConversationRecord(cursor);
				converDetails.add(conData);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			System.out.println("error in db" + e);

		}
		return converDetails;
	}

	/**
	 * Returns existence, not data: true when at least one conversation row has this id.
	 */
	public boolean getConversationDataByConvoId(String convoid) {
		boolean convoIdExist = false;

		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
					+ " = ?";
			Cursor cursor = sqliteDataBase.query(
					"CONVERSATIONTABLE",
					All_COLUMN_CONVERSATIONTABLE, WHERE, new String[] { convoid }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				convoIdExist = true;
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			System.out.println("error in db" + e);

		}
		return convoIdExist;
	}

	/**
	 * Removes everything tied to a pin, matched on either side of a conversation or contact, in
	 * this order: messages, conversations, contacts, images. Each delete has its own try, so one
	 * failing does not stop the rest, and the result is true in every case.
	 */
	public boolean deleteConvoByPindeltion(String pintodelete) {
		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MYPIN
					+ " = ?"
					+ " OR "
					+ SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_OPPPIN
					+ "= ?";
			System.out.println("where clause" + WHERE);
			// The messages of the conversations that go, by their convo id.
			String WHEREMESSAGE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
					+ " IN (SELECT " + SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
					+ " FROM CONVERSATIONTABLE WHERE " + WHERE + ")";
			String WHERECONTACT = SqliteDatabaseHelperStruture.COLUMN_CONTACT_MYPIN
					+ " = ?"
					+ " OR "
					+ SqliteDatabaseHelperStruture.COLUMN_CONTACT_OPPIN
					+ " = ?";
			// One argument array serves all three statements, because each has two placeholders
			// bound to the same pin; for messages, both sit inside the subquery.
			String[] pinArgs = { pintodelete, pintodelete };

			// The contact is read before its row is deleted below, because its pin column supplies
			// the conversation id for the image delete. If several contacts match, only the images
			// of the last one are removed.
			Contacts contact = getContactDataByPinID(pintodelete);
			try {
				// Messages must go before conversations. The subquery picks convo ids from
				// CONVERSATIONTABLE, so running it after that delete would match nothing.
				sqliteDataBase.delete(
						"MESSAGETABLE",
						WHEREMESSAGE, pinArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				sqliteDataBase.delete(
						"CONVERSATIONTABLE", WHERE,
						pinArgs);
			} catch (Exception e) {
				e.printStackTrace();

			}

			try {
				sqliteDataBase.delete(
						"CONTACTTABLE", WHERECONTACT,
						pinArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String WHERE4 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_CONVOID
					+ " = ?";
			// With no matching contact, contact is null and this line throws. The outer catch then
			// ends the method after the earlier deletes have already run, and the image rows stay.
			String[] imageArgs = { contact.getPin() };
			try {
				sqliteDataBase.delete(
						"IMAGETABLE", WHERE4, imageArgs);

			} catch (Exception e) {
				e.printStackTrace();

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("in deletion of pin and convo" + e);
		}
		return true;
	}

	/**
	 * MESSAGE TABLE ACTIONS
	 */

	// Mark a message as delivered to the server
	// START
	public Integer upDateAckIdDatabase(String id) {
		// Returns the number of rows updated, or 0 when none matched or the update threw.
		// putMesageInDatabase stores message ids trimmed, so the id must be passed in that form to
		// match.
		int updated = 0;
		ContentValues values = new ContentValues();
		try {
			values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOSERVER,
					"1");
			updated = sqliteDataBase.update(
					"MESSAGETABLE", values,
					SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MESSAGEID + " = ?",
					new String[] { id });
		} catch (Exception e) {

		}
		return updated;
	}

	/**
	 * Sets the sent-to-opposite flag to "1" on the message with this id; failures are only
	 * printed.
	 */
	public void updateDeliveryReciptInDatabase(String id) {
		ContentValues values = new ContentValues();

		try {
			values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOOPP, "1");
			sqliteDataBase.update(
					"MESSAGETABLE", values,
					SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MESSAGEID + " = ?",
					new String[] { id });

		} catch (Exception e) {
			System.out.println("excption in upadt" + e);
		}

	}

	/**
	 * True when any stored message has this message id, compared as given.
	 */
	public boolean hasMessageInTable(String messageid) {
		boolean hasMessage = false;

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MESSAGEID
				+ " = ?";
		String[] whereArgs = { messageid };

		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				hasMessage = true;
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
		}
		return hasMessage;
	}

	/**
	 * Inserts a message unless its id already exists. It returns the new row id, 0 when skipped,
	 * or -1 if insert fails. reciver is stored as given; readers test it against '1' for unread
	 * counts and image resends, and against '0' for message resends.
	 */
	public long putMesageInDatabase(MessageData messageItem, String reciver) {
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			if (!hasMessageInTable(messageItem.getMsgID())) {
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID,
						messageItem.getConvoId());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TEXT,
						messageItem.getMsg());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MYID,
						messageItem.getMyID());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOOPP,
						messageItem.getSendToServerOpp());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOSERVER,
						messageItem.getSendToServer());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TYPE,
						messageItem.getMessageType());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISERROR,
						messageItem.getIsError());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISREAD,
						messageItem.getIsRead());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TIME,
						messageItem.getDate());
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISRECIVER,
						reciver);

				// Stored trimmed, so lookups by message id elsewhere must use this stored form.
				values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_MESSAGEID,
						messageItem.getMsgID().trim());

				insertId = sqliteDataBase.insert(
						"MESSAGETABLE", null,
						values);

				// Image messages get a second row in IMAGETABLE whose image id is the message's
				// new primary key; getMeassageDataByConvoId and getImageByPrimaryId find the
				// picture through that key. The type is matched case-insensitively, using the same
				// spelling the readers test.
				if (messageItem.getMessageType()
						.equalsIgnoreCase("ImageMesage")) {
					ContentValues values1 = new ContentValues();
					values1.put(
							SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEID,
							insertId);
					values1.put(SqliteDatabaseHelperStruture.COLUMN_IMAGE_CONVOID,
							messageItem.getConvoId());
					values1.put(SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEBYTE,
							messageItem.getImageByte());

					long instid = sqliteDataBase.insert(
							"IMAGETABLE", null, values1);
					System.out.println(instid);
				}
			}
		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;
	}

	// Mark all messages of a conversation as read (ISREAD=1)
	// START------->
	public long updateMessageCountByConvoID(String convoId) {
		// Returns how many rows were updated. It sets the read flag on every message of the
		// conversation, sent and received alike, which brings getUnreadMessageCount for that id to
		// 0.
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			values.put(SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISREAD, "1");
			insertId = sqliteDataBase.update(
					"MESSAGETABLE", values,
					SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID + " = ?",
					new String[] { String.valueOf(convoId) });

		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;
	}

	// END--->

	// get the count of unread message in specific convoid
	// START------->
	public int getUnreadMessageCount(String convoid) {
		// Counts rows with receiver '1' and read '0' by stepping through the cursor. For example,
		// a conversation with three such rows and two rows with receiver '0' gives 3. On failure
		// it returns the count reached so far.
		int countUnreadMessage = 0;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
				+ " = ?"
				+ " AND "
				+ SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISRECIVER
				+ "= '1'" + " AND "
				+ SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISREAD + "= '0'";
		String[] whereArgs = { convoid };

		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				countUnreadMessage++;
				cursor.moveToNext();

			}
			cursor.close();
		} catch (Exception e) {
		}
		return countUnreadMessage;
	}

	// END--->

	// Map MESSAGETABLE rows to MessageData and read all messages
	// START------->
	private MessageData cursorToMessageRecord(Cursor cursor) {
		// Indices are positions in All_COLUMN_MESSAGETABLE, which every message query here uses as
		// its projection. Reordering that array shifts these reads. Positions 3, 4, 5 and 10 are
		// not read.
		MessageData messData = new MessageData();
		messData.setPrimaryId(cursor.getInt(0));
		messData.setConvoId(cursor.getString(1));
		messData.setMyID(cursor.getString(2));
		messData.setMsg(cursor.getString(6));
		messData.setMessageType(cursor.getString(7));
		messData.setSendToServerOpp(cursor.getString(8));
		messData.setSendToServer(cursor.getString(9));
		messData.setIsRead(cursor.getString(11));
		messData.setDate(cursor.getString(12));
		messData.setMsgID(cursor.getString(13));
		messData.setIsReciver(cursor.getString(14));
		return messData;
	}

	/**
	 * Every message of every conversation, in table order and without image bytes; the image join
	 * happens only in the per-conversation readers.
	 */
	public ArrayList<MessageData> getMeassageData() {
		MessageData messData;
		ArrayList<MessageData> messDetails = new ArrayList<MessageData>();

		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				messData = cursorToMessageRecord(cursor);
				messDetails.add(messData);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db" + e);
		}
		return messDetails;
	}

	// END--->

	// Get the latest messages of a convo id from MESSAGETABLE, up to the
	// given limit
	// START------->
	public ArrayList<MessageData> getMeassageDataByConvoId(String convoId,
			int messageLimit) {
		// Works in two passes: the query takes the newest rows by primary key, then each row is
		// kept by type. TextMessage rows are kept as they are. ImageMesage rows are kept only when
		// their IMAGETABLE row has a non-null blob, which is copied in. Any other type is dropped.
		// The list is reversed at the end so the caller gets the oldest message first.
		MessageData messData;
		ArrayList<MessageData> messDetails = new ArrayList<MessageData>();
		ArrayList<MessageData> messDetailsWithImage = new ArrayList<MessageData>();

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
				+ " = ?";
		String[] whereArgs = { convoId };
		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, whereArgs, null, null,
					SqliteDatabaseHelperStruture.COLUMN_MESSAGE_PRIMARY_ID
							+ " DESC ", "" + messageLimit);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				try {
					messData = cursorToMessageRecord(cursor);
					messDetails.add(messData);
					cursor.moveToNext();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();

			for (int i = 0; i < messDetails.size(); i++) {
				MessageData mesData = messDetails.get(i);

				if (mesData.getMessageType().equalsIgnoreCase("TextMessage")) {
					messDetailsWithImage.add(mesData);
				}
				if (mesData.getMessageType().equalsIgnoreCase("ImageMesage")) {

					try {
						// Image rows are keyed by the message's primary key, which
						// putMesageInDatabase sets. If no row exists, moveToFirst leaves the
						// cursor empty and getBlob throws; the inner catch drops that message and
						// the loop moves on.
						String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEID
								+ " = " + mesData.getPrimaryId() + " ";
						Cursor cursor1 = sqliteDataBase.query(
								"IMAGETABLE",
								null, WHERE1, null, null, null, null, null);
						cursor1.moveToFirst();
						if (cursor1
								.getBlob(cursor1
										.getColumnIndex(SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEBYTE)) != null) {
							mesData.setImageByte(cursor1
									.getBlob(cursor1
											.getColumnIndex(SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEBYTE)));
							mesData.setImageUploading(true);
							messDetailsWithImage.add(mesData);
						}
						cursor1.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		} catch (Exception e) {
			System.out.println("error in db in message" + e);
		}
		// Reversing the descending result restores chronological order: 13, 12, 11 becomes 11, 12,
		// 13.
		Collections.reverse(messDetailsWithImage);
		return messDetailsWithImage;
	}

	// END--->

	public ArrayList<MessageData> getMeassageDataByConvoIdOnLoadClickBtn(
			String convoId, int messageLimit, long meLastItemPrimaryId) {
		// Loads the page of older messages before a known one. Only rows with a primary id below
		// meLastItemPrimaryId qualify; they are taken newest first up to the limit, then filtered
		// and reversed as in getMeassageDataByConvoId. With ids 1 to 11, a last id of 9 and a
		// limit of 3, the query yields 8, 7, 6 and the caller receives 6, 7, 8.
		MessageData messData;
		ArrayList<MessageData> messDetails = new ArrayList<MessageData>();
		ArrayList<MessageData> messDetailsWithImage = new ArrayList<MessageData>();

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
				+ " = ? AND ";
		// The id is a long concatenated straight into the clause, so it needs no placeholder; the
		// convo id still uses one.
		WHERE = WHERE + SqliteDatabaseHelperStruture.COLUMN_MESSAGE_PRIMARY_ID
				+ " < " + meLastItemPrimaryId + "  ";
		String[] whereArgs = { convoId };

		System.out.println("Message Data" + WHERE);
		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, whereArgs, null, null,
					SqliteDatabaseHelperStruture.COLUMN_MESSAGE_PRIMARY_ID
							+ " DESC ", "" + messageLimit);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				try {
					messData = cursorToMessageRecord(cursor);

					messDetails.add(messData);
					cursor.moveToNext();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();

			for (int i = 0; i < messDetails.size(); i++) {
				MessageData mesData = messDetails.get(i);

				if (mesData.getMessageType().equalsIgnoreCase("TextMessage")) {
					messDetailsWithImage.add(mesData);
				}
				if (mesData.getMessageType().equalsIgnoreCase("ImageMesage")) {

					try {
						String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEID
								+ " = " + mesData.getPrimaryId() + " ";
						Cursor cursor1 = sqliteDataBase.query(
								"IMAGETABLE",
								null, WHERE1, null, null, null, null, null);
						cursor1.moveToFirst();

						// The null test uses column position 3 of the image row, the same position
						// getImageByPrimaryId returns. A missing row throws here, and the message
						// is dropped.
						if (cursor1.getBlob(3) != null) {
							mesData.setImageByte(cursor1
									.getBlob(cursor1
											.getColumnIndex(SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEBYTE)));
							mesData.setImageUploading(true);
							messDetailsWithImage.add(mesData);
						}
						cursor1.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		} catch (Exception e) {
			System.out.println("error in db in message" + e);
		}
		Collections.reverse(messDetailsWithImage);
		return messDetailsWithImage;
	}

	/**
	 * Returns the blob at column position 3 of the image row keyed by this message primary key.
	 * There is no try, so a missing row makes getBlob throw to the caller; a row whose bytes were
	 * never stored returns null.
	 */
	public byte[] getImageByPrimaryId(long messageId) {

		String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEID
				+ " =" + messageId;
		Cursor cursor1 = sqliteDataBase.query(
				"IMAGETABLE", null, WHERE1,
				null, null, null, null, null);
		cursor1.moveToFirst();
		byte[] imageByte = cursor1.getBlob(3);
		cursor1.close();
		return imageByte;
	}

	/**
	 * Stores new bytes on the image row with this message primary key; when no row exists, nothing
	 * changes. A null array writes a null blob, which is the state getImageDataForResend looks
	 * for.
	 */
	public long updateImageByte(long messageId, byte[] imageByte) {
		ContentValues values = new ContentValues();
		long insertId = 0;

		try {
			values.put(SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEBYTE,
					imageByte);

			String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEID
					+ " =" + messageId;

			sqliteDataBase.update("IMAGETABLE",
					values, WHERE1, null);

		} catch (SQLiteConstraintException e) {
			e.printStackTrace();
		}
		return insertId;
	}

	// Count the messages of a conversation
	public int getMeassageCountByConvoId(String convoId) {
		// Counts with the cursor's row count after walking it; the ordering clause does not change
		// the number. A failed query returns 0.
		int messageSize = 0;
		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
				+ " = ?";
		String[] whereArgs = { convoId };

		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, whereArgs, null, null,
					SqliteDatabaseHelperStruture.COLUMN_MESSAGE_PRIMARY_ID
							+ " DESC ", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				cursor.moveToNext();
			}

			messageSize = cursor.getCount();
			cursor.close();

		} catch (Exception e) {
			System.out.println("error in db in message" + e);
		}
		return messageSize;
	}

	// Delete a conversation entry by giving convo id
	// START
	public boolean deleteRowConvoIdInTable(String convoId) {
		// Removes the conversation row only; messages and images stay until
		// deleteMessageInTableByConvoId runs. Returns true whether or not the delete threw.
		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
					+ " = ?";
			sqliteDataBase.delete(
					"CONVERSATIONTABLE", WHERE,
					new String[] { convoId });
		} catch (Exception e) {
			System.out.println("the exception in  deletion of conversation");
		}
		return true;
	}

	// END

	// Delete the messages and images of a convo id
	// START

	public boolean deleteMessageInTableByConvoId(String convoId) {
		// Both deletes match the same convo id. They share one try, so if the message delete
		// throws, the image delete is skipped; the result is true either way.
		try {
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
					+ " = ?";
			String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_CONVOID
					+ " = ?";
			String[] whereArgs = { convoId };

			sqliteDataBase.delete(
					"MESSAGETABLE", WHERE, whereArgs);

			sqliteDataBase.delete("IMAGETABLE",
					WHERE1, whereArgs);

		} catch (Exception e) {
		}
		return true;
	}

	// END

	public ArrayList<MessageData> getMeassageDataForResend() {
		// Selects messages whose server flag, opposite flag and receiver column are all '0',
		// across every conversation and type, in table order. Image bytes are not loaded here.
		MessageData messData;
		ArrayList<MessageData> messDetails = new ArrayList<MessageData>();

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOSERVER
				+ " = '0' AND ";
		WHERE = WHERE
				+ SqliteDatabaseHelperStruture.COLUMN_MESSAGE_SENDTOOPP
				+ " = '0' AND ";
		WHERE = WHERE + SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISRECIVER
				+ " = '0'";
		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				messData = cursorToMessageRecord(cursor);
				messDetails.add(messData);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db in message" + e);
		}
		return messDetails;
	}

	/**
	 * Returns messages of the given type with receiver '1' whose image row exists but holds a null
	 * blob at position 3. Rows whose type is not ImageMesage, ignoring case, are never added.
	 * Messages with no image row at all are skipped.
	 */
	public ArrayList<MessageData> getImageDataForResend(String messagetype) {
		MessageData messData;
		ArrayList<MessageData> messDetails = new ArrayList<MessageData>();

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_TYPE
				+ " = ? AND ";
		WHERE = WHERE + SqliteDatabaseHelperStruture.COLUMN_MESSAGE_ISRECIVER
				+ " = '1'";
		String[] whereArgs = { messagetype };
		try {
			Cursor cursor = sqliteDataBase.query(
					"MESSAGETABLE",
					All_COLUMN_MESSAGETABLE, WHERE, whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				messData = cursorToMessageRecord(cursor);
				if (messData.getMessageType().equalsIgnoreCase("ImageMesage")) {
					String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_IMAGEID
							+ " = " + messData.getPrimaryId();
					Cursor cursor1 = sqliteDataBase.query(
							"IMAGETABLE", null,
							WHERE1, null, null, null, null, null);
					if (cursor1 != null && cursor1.getCount() > 0) {
						cursor1.moveToFirst();
						if (cursor1.getCount() > 0 && cursor1.getBlob(3) == null) {
							messDetails.add(messData);
						}
					}
					cursor1.close();
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db in message" + e);
		}
		return messDetails;
	}

	/**
	 * Returns a fresh empty ConversationData when no row matches, where
	 * getConversationData(String) returns null. With several matches the last one wins, and a
	 * failed mapping yields null.
	 */
	public ConversationData getConversationDataForResend(String convoId) {
		ConversationData converDetails = new ConversationData();

		String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
				+ " = ?";
		String[] whereArgs = { convoId };

		try {
			Cursor cursor = sqliteDataBase.query(
					"CONVERSATIONTABLE",
					All_COLUMN_CONVERSATIONTABLE, WHERE, whereArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				converDetails = cursorToConversationRecord(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			System.out.println("error in db" + e);
		}
		return converDetails;
	}

	// As the name suggest it delates all info related to specific user(pin)
	public boolean deleteAllInfoRelatedToPin(String pin, String convoid) {
		boolean success;

		// All deletes share one try. The first failure skips the rest and returns false. Messages
		// are matched by the convo ids of the pin's conversations, read before those go, and
		// images on convoid.
		try {
			// Conversations are matched on my pin only, not on the opposite pin as in
			// deleteConvoByPindeltion. The same clause is reused inside the message subquery, so
			// both deletes target the same conversations.
			String WHERE = SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_MYPIN
					+ " = ?";
			String WHERE1 = SqliteDatabaseHelperStruture.COLUMN_MESSAGE_CONVOID
					+ " IN (SELECT " + SqliteDatabaseHelperStruture.COLUMN_CONVERSATION_PIN
					+ " FROM CONVERSATIONTABLE WHERE " + WHERE + ")";
			sqliteDataBase.delete(
					"MESSAGETABLE", WHERE1, new String[] { pin });

			// Delete entry for select convo
			sqliteDataBase.delete(
					"CONVERSATIONTABLE", WHERE,
					new String[] { pin });

			String WHERE2 = SqliteDatabaseHelperStruture.COLUMN_IMAGE_CONVOID
					+ " = ?";
			// Images are removed only for the convoid argument, not for every conversation the pin
			// had.
			sqliteDataBase.delete("IMAGETABLE",
					WHERE2, new String[] { convoid });

			String WHERE3 = SqliteDatabaseHelperStruture.COLUMN_CONTACT_MYPIN
					+ " = ?";
			// Contacts are matched on my pin only, so contacts where this pin is the opposite side
			// stay.
			sqliteDataBase.delete(
					"CONTACTTABLE", WHERE3, new String[] { pin });

			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/*
		delete the conversation from the table after getting response from server that this pin not exist on server
	 */

	public boolean deleteConversationOnPinNotexist(String pin) {

		try {
			// Logs the pin and hands it to deleteConvoByPindeltion, which removes rows where the
			// pin appears on either side.
			Log.v("TAG BRUNO", "Deleting on getting server notification for deletion " + pin);

			deleteConvoByPindeltion(pin);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
