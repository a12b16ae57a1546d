/*
 * Defines the SQLite schema of the "ChatApp" database as an SQLiteOpenHelper: the table names, the
 * column names and the create statements built from them. Android calls onCreate when the database
 * file does not yet exist, and onCreate creates six tables. The hide-chat statement is public but
 * is not run there. Each column name is a prefix plus its table name, which keeps names distinct
 * across tables. The names are public so that code outside this class can address the columns.
 */
package com.chat.pintel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class SqliteDatabaseHelperStruture extends SQLiteOpenHelper{
	private static final String DATABASE_NAME = "ChatApp";
	/**
	 * These are package-private, so only classes in this package can use the table names.
	 */
	static final String TABLE_NAME_PIN = "PINTABLE";
	static final String TABLE_NAME_CONTACT = "CONTACTTABLE";
	static final String TABLE_NAME_CONVERSATION = "CONVERSATIONTABLE";
	static final String TABLE_NAME_MESSAGE = "MESSAGETABLE";
	static final String TABLE_NAME_IQSEND = "IQSENDTABLE";
	static final String TABLE_NAME_IMAGE= "IMAGETABLE";
	static final String TABLE_NAME_HIDECHAT= "HIDECHATTABLE";

	/**
	 * onUpgrade is empty, so if this number is raised, existing databases are opened at the new
	 * version with their tables unchanged.
	 */
	private static final int VERSION_NO = 1;
	public SqliteDatabaseHelperStruture(Context context) {
		super(context, DATABASE_NAME, null, VERSION_NO);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order of these statements does not matter to SQLite, since no table declares a
		// foreign key.
		db.execSQL(CREATE_TABLE_PIN);
		db.execSQL(CREATE_TABLE_CONTACT);
		db.execSQL(CREATE_TABLE_CONVERSATION);
		db.execSQL(CREATE_TABLE_MESSAGE);
		db.execSQL(CREATE_TABLE_IQ);
		db.execSQL(CREATE_TABLE_IMAGE);
		
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	//PIN TABLE
	public static String COLUMN_PIN_PRIMARY_ID = "PRIMARY_ID_"+TABLE_NAME_PIN;
	/**
	 * Each CREATE_TABLE string is built during class initialization from the non-final column
	 * fields above it, which are read in textual order. Moving a create string above its columns
	 * would embed "null" as the names, and reassigning a column field later does not change a
	 * statement already built. Example: the pin table statement becomes create table PINTABLE
	 * (PRIMARY_ID_PINTABLE integer primary key autoincrement, PINCREATED_ID_PINTABLE
	 * text,PINCREATEDDATE_ID_PINTABLE text).
	 */
	public static String COLUMN_PIN_PINCREATED = "PINCREATED_ID_"+TABLE_NAME_PIN;
	public static String COLUMN_PIN_PINCREATEDDATE = "PINCREATEDDATE_ID_"+TABLE_NAME_PIN;
	private static final String CREATE_TABLE_PIN = "create table "+TABLE_NAME_PIN+" ("+COLUMN_PIN_PRIMARY_ID+" integer primary key autoincrement, "+ 
			COLUMN_PIN_PINCREATED+ " text,"+
			COLUMN_PIN_PINCREATEDDATE+ " text)";
    //CONTACT TABLE
	public static String COLUMN_CONTACT_PRIMARY_ID = "PRIMARY_ID_"+TABLE_NAME_CONTACT;
	/**
	 * All five contact data columns are text. COLUMN_CONTACT_OPPID holds the name
	 * OPPINID_CONTACTTABLE, so queries must use the field rather than a name formed from the
	 * field's own name.
	 */
	public static String COLUMN_CONTACT_PIN= "PIN_"+TABLE_NAME_CONTACT;
	public static String COLUMN_CONTACT_PINNAME = "PINNAME_"+TABLE_NAME_CONTACT;
	public static String COLUMN_CONTACT_MYPIN = "MYPIN_"+TABLE_NAME_CONTACT;
	public static String COLUMN_CONTACT_OPPIN = "OPPIN_"+TABLE_NAME_CONTACT;
	public static String COLUMN_CONTACT_OPPID = "OPPINID_"+TABLE_NAME_CONTACT;
	private static final String CREATE_TABLE_CONTACT = "create table " + TABLE_NAME_CONTACT + " (" + COLUMN_CONTACT_PRIMARY_ID + " integer primary key autoincrement, " +
			COLUMN_CONTACT_PIN + " text," + 
			COLUMN_CONTACT_PINNAME + " text," + 
			COLUMN_CONTACT_MYPIN + " text," +
			COLUMN_CONTACT_OPPIN + " text," + 
			COLUMN_CONTACT_OPPID + " text)";
	
	//HideChat TABLE
		public static String COLUMN_HIDECHAT_PRIMARY_ID = "PRIMARY_ID_"+TABLE_NAME_HIDECHAT;
		/**
		 * HIDECHATTABLE has the contact columns plus notification, privacy and two integer
		 * columns. onCreate does not run its statement, so CREATE_TABLE_HIDECHAT has to be
		 * executed wherever the table is needed.
		 */
		public static String COLUMN_HIDECHAT_PIN= "PIN_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_PINNAME = "PINNAME_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_MYPIN = "MYPIN_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_OPPIN = "OPPIN_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_OPPID = "OPPINID_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_NOTIFICATIONMESSAGE = "NotificationMessage_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_PRIVACY = "Privacy_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_HIDECHAT = "HideChat_"+TABLE_NAME_HIDECHAT;
		public static String COLUMN_HIDECHAT_HIDECHATONOFF = "HideChatOnOff_"+TABLE_NAME_HIDECHAT;
		public static final String CREATE_TABLE_HIDECHAT = "create table " + TABLE_NAME_HIDECHAT + " (" + COLUMN_HIDECHAT_PRIMARY_ID + " integer primary key autoincrement, " +
				COLUMN_HIDECHAT_PIN + " text," + 
				COLUMN_HIDECHAT_PINNAME + " text," + 
				COLUMN_HIDECHAT_MYPIN + " text," +
				COLUMN_HIDECHAT_OPPIN + " text," +
				COLUMN_HIDECHAT_OPPID + " text," +
				COLUMN_HIDECHAT_NOTIFICATIONMESSAGE + " text," +
				COLUMN_HIDECHAT_PRIVACY + " text," +
				COLUMN_HIDECHAT_HIDECHAT + " integer," +
				COLUMN_HIDECHAT_HIDECHATONOFF+ " integer)";
		
	//IQ TABLE
	public static String COLUMN_IQSEND_PRIMARY_ID = "PRIMARY_ID_"+TABLE_NAME_IQSEND;
	/**
	 * Each IQSENDTABLE row keeps an IQ id, the IQ and its result, all as text.
	 */
	public static String COLUMN_IQSEND_IQID = "IQID_"+TABLE_NAME_IQSEND;
	public static String COLUMN_IQSEND_IQ = "IQ_"+TABLE_NAME_IQSEND;
	public static String COLUMN_IQSEND_IQRESULT = "IQRESULT_"+TABLE_NAME_IQSEND;
	private static final String CREATE_TABLE_IQ = "create table " + TABLE_NAME_IQSEND + " (" + COLUMN_IQSEND_PRIMARY_ID + " integer primary key autoincrement, " +
			COLUMN_IQSEND_IQID + " text," + 
			COLUMN_IQSEND_IQ + " text," + 
			COLUMN_IQSEND_IQRESULT +" text)";
	
	
	//CONVERSATION TABLE
	public static String COLUMN_CONVERSATION_PRIMARY_ID = "PRIMARY_ID_" + TABLE_NAME_CONVERSATION;
	/**
	 * Conversation rows store both sides' ids and pins as text, along with a display name and a
	 * message.
	 */
	public static String COLUMN_CONVERSATION_DISPLAYNAME = "DISPLAYNAME_" + TABLE_NAME_CONVERSATION;
	public static String COLUMN_CONVERSATION_MESSAGE = "MESSAGE_" + TABLE_NAME_CONVERSATION;
	public static String COLUMN_CONVERSATION_MYID = "MYID_" + TABLE_NAME_CONVERSATION;
	public static String COLUMN_CONVERSATION_MYPIN = "MYPIN_" + TABLE_NAME_CONVERSATION;
	public static String COLUMN_CONVERSATION_OPPID = "OPPID_" + TABLE_NAME_CONVERSATION;
	public static String COLUMN_CONVERSATION_OPPPIN = "OPPPIN_" + TABLE_NAME_CONVERSATION;
	public static String COLUMN_CONVERSATION_PIN = "PIN_" + TABLE_NAME_CONVERSATION;
	private static final String CREATE_TABLE_CONVERSATION = "create table " + TABLE_NAME_CONVERSATION + " (" + COLUMN_CONVERSATION_PRIMARY_ID + " integer primary key autoincrement, " +
			COLUMN_CONVERSATION_DISPLAYNAME + " text,"+
			COLUMN_CONVERSATION_MESSAGE + " text," +
			COLUMN_CONVERSATION_MYID + " text," + 
			COLUMN_CONVERSATION_MYPIN  + " text," +		
			COLUMN_CONVERSATION_OPPID  + " text," +
			COLUMN_CONVERSATION_OPPPIN + " text,"+	
			COLUMN_CONVERSATION_PIN + " text)";
	
	//MESSAGE TABLE
	public static String COLUMN_MESSAGE_PRIMARY_ID = BaseColumns._ID ;
	/**
	 * The message table's key is BaseColumns._ID, which is "_id", the column name Android's
	 * CursorAdapter requires. The other tables use a PRIMARY_ID_ prefix instead.
	 */
	public static String COLUMN_MESSAGE_CONVOID = "CONVOID_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_MYID = "MYID_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_MYPIN = "MYPIN_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_OPPID = "OPPID_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_OPPPIN = "OPPPIN_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_TEXT = "MESSAGE_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_TYPE = "TYPE_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_SENDTOOPP = "SENDTOOPP_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_SENDTOSERVER = "SENDTOSERVER_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_ISERROR = "ISERROR_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_ISREAD = "ISREAD_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_TIME= "TIME_" + TABLE_NAME_MESSAGE;
	public static String COLUMN_MESSAGE_MESSAGEID= "MESSAGEID_" + TABLE_NAME_MESSAGE;
	/**
	 * This name does not end in the table name: it is MESSAGEID_ISRECIVER. It still differs from
	 * COLUMN_MESSAGE_MESSAGEID, which is MESSAGEID_MESSAGETABLE, so the two columns do not
	 * collide.
	 */
	public static String COLUMN_MESSAGE_ISRECIVER= "MESSAGEID_" + "ISRECIVER";
	
	/**
	 * Every message field, including the flags and the time, is declared text. With TEXT affinity,
	 * SQLite stores numbers written here as text, e.g. a 1 is read back as "1".
	 */
	private static final String CREATE_TABLE_MESSAGE = "create table " + TABLE_NAME_MESSAGE + " (" + COLUMN_MESSAGE_PRIMARY_ID + " integer primary key autoincrement, " +
			COLUMN_MESSAGE_CONVOID + " text,"+
			COLUMN_MESSAGE_MYID + " text," + 
			COLUMN_MESSAGE_MYPIN + " text," +
			COLUMN_MESSAGE_OPPID + " text," +
			COLUMN_MESSAGE_OPPPIN  + " text," +
			COLUMN_MESSAGE_TEXT  + " text," +
			COLUMN_MESSAGE_TYPE + " text,"+	
			COLUMN_MESSAGE_SENDTOOPP + " text,"+	
			COLUMN_MESSAGE_SENDTOSERVER + " text,"+	
			COLUMN_MESSAGE_ISERROR + " text,"+	
			COLUMN_MESSAGE_ISREAD + " text,"+	
			COLUMN_MESSAGE_TIME + " text,"+	
			COLUMN_MESSAGE_MESSAGEID + " text,"+
			COLUMN_MESSAGE_ISRECIVER + " text)";
	
	//IMAGE TABLE
		public static String COLUMN_IMAGE_PRIMARY_ID = "PRIMARY_ID_" + TABLE_NAME_IMAGE;
		/**
		 * Image rows link to a conversation by a text CONVOID, keep an integer image id and hold
		 * the raw image bytes as a blob.
		 */
		public static String COLUMN_IMAGE_CONVOID = "CONVOID_" + TABLE_NAME_IMAGE;
		public static String COLUMN_IMAGE_IMAGEID = "IMAGEID_" + TABLE_NAME_IMAGE;
		public static String COLUMN_IMAGE_IMAGEBYTE= "IMAGEBYTE_" + TABLE_NAME_IMAGE;		
		private static final String CREATE_TABLE_IMAGE = "create table " + TABLE_NAME_IMAGE + " (" + COLUMN_IMAGE_PRIMARY_ID + " integer primary key autoincrement, " +
				COLUMN_IMAGE_CONVOID + " text,"+				
				COLUMN_IMAGE_IMAGEID + " integer,"+	
				COLUMN_IMAGE_IMAGEBYTE + " blob)";
		

}
