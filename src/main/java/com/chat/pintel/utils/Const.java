package com.chat.pintel.utils;

/**
 * Shared screen state and settings. The screen ids are distinct and non-zero; 0 in currentScreen
 * means no screen is showing.
 */
public class Const {

	/** The XMPP server: host name, port and domain (the domain is also the ping target). */
	public static String HOST = "api.messaging.example";
	public static int PORT = 5222;
	public static String DOMAIN = "api.messaging.example";

	public static final int ScreenMainActivity = 1;
	public static final int ScreenConversation = 2;
	public static final int ScreenPinList = 3;
	public static final int ScreenCompose = 4;
	public static final int ScreenContact = 5;
	public static final int ScreenCustomNotification = 6;
	public static final int ScreenEditContact = 7;
	public static final int ScreenSettingActivity = 8;
	public static final int ScreenSettingSliderActivity = 9;
	public static final int ScreenWebViewActivity = 10;
	public static final int ScreenImageViewActivity = 11;

	/** The screen in front, one of the ids above. */
	public static int currentScreen = 0;
	/** 1 while the conversation screen is in front. */
	public static int screenNo = 0;

	/** 1 once the user was told that a request went out unanswered; its late reply then notifies. */
	public static int convoDelete = 0;
	public static int pinDelete = 0;
	public static int pinCreate = 0;

	/** Where the first-run instruction pop-ups point, in pixels. */
	public static int instuction_x = 40;
	public static int instuction_xCompose = 40;
	public static int instuction_yCompose = 300;
}
