/*
 * Keeps the app's settings and small state values in one private SharedPreferences file, mostly as
 * a getter and setter per key. Setters take a fresh editor into the shared edit field, put their
 * values and commit, which writes them before returning; getters read straight from prefs and fall
 * back to a per-key default. The only cached object is the list that getIQListData refills, so
 * separate instances see the same stored data. An IQ list is stored as a ListSize count plus one
 * string per index under keys "IQ0", "IQ1" and so on.
 */
package com.chat.pintel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;

public class SharedPreferenceUtil {

	/**
	 * Every instance opens this same file name, which is why values written through one instance
	 * can be read through another.
	 */
	private final String APP_PREF_NAME = "UserRegistrationToXMPP";
	private final String APPREGISTERED_1 = "APPREGISTERED";
	private final String TERMACCEPTED = "TERMACCEPTED";
	private final String KEYBOARDHEIGHT = "KEYBOARDHEIGHT";
	private final String SCREENHEIGHT = "SCREENHEIGHT";
	private final String SCREENWIDTH = "SCREENWIDTH";
	private final String SCREENNUMBER = "SCREENNUMBER";
	private final String CONVOID = "CONVOID";
	private final String PinChoosen = "PinChoosen";
	private final String pinToStartChatWith = "pinToStartChatWith";
	private final String pinIdToStartChatWith = "pinIdToStartChatWith";
	private final String PATTERNSTRING = "PATTERNSTRING";
	private final String CALLUSERPIN = "CALLUSERPIN";
	private final String InstuctionNotificationPage = "InstuctionNotificationPage";
	private final String InstuctionSettingPage = "InstuctionSettingPage";
	private final String InstuctionPinComposePage = "InstuctionPinComposePage";
	private final String InstuctionPinCreationPage = "InstuctionPinCreationPage";
	private final String InstuctionPinPage = "InstuctionPinPage";
	private final String InstuctionChatPage = "InstuctionChatPage";
	private final String ALTERHIDECHATTABLE = "ALTERHIDECHATTABLE";

	private final String ListSize = "ListSize";
	private final String IQDATA = "IQDATA";
	private final String ALERTDATA = "ALERTDATA";
	private final String SECRETALERTDATA = "SECRETALERTDATA";
	private final String PASSWORD = "PASSWORD";
	private final String SOUND = "SOUND";
	private final String NOTIFICATIONALERT = "NOTIFICATIONALERT";
	private final String HIDEPINONCHAT = "HIDEPINONCHAT";
	private final String PASSWORDON = "PASSWORDON";
	private final String EMAIL = "EMAIL";

	/**
	 * The edit field is reassigned by every setter, so one instance's setters should not be
	 * interleaved across threads.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;

	/**
	 * Fallback for getListSize when no count is stored, which makes getIQListData return an empty
	 * list.
	 */
	private int listsize = 0;
	/**
	 * Allocated once and refilled by every getIQListData call.
	 */
	private ArrayList<String> list = null;
	/**
	 * Value returned for an index whose key is missing.
	 */
	private String anything = "";

	/**
	 * MODE_PRIVATE limits the file to this app.
	 */
	public SharedPreferenceUtil(Context c) {

		prefs = c.getSharedPreferences(APP_PREF_NAME, Context.MODE_PRIVATE);
		list = new ArrayList<String>();
	}

	public void setUserOnRegistration(String user) {
		edit = prefs.edit();
		edit.putString("UserOnRegistration", user);
		edit.commit();
	}

	/**
	 * This key is a literal string rather than one of the constants; the default is "nouser", not
	 * null.
	 */
	public String getUserOnRegistration() {
		return prefs.getString("UserOnRegistration", "nouser");
	}

	public void setUserPasswordOnRegistration(String pswd) {
		edit = prefs.edit();
		edit.putString("UserPasswordOnRegistration", pswd);
		edit.commit();
	}

	/**
	 * Returns null when nothing is stored, unlike getPassword, whose default is an empty string.
	 */
	public String getUserPasswordOnRegistration() {
		return prefs.getString("UserPasswordOnRegistration",
				null);
	}

	/**
	 * Stays false until setAppRegiestered(true) has been committed.
	 */
	public boolean getAppRegiestered() {
		return prefs.getBoolean(APPREGISTERED_1, false);
	}

	public void setAppRegiestered(boolean isAppRegistered) {

		edit = prefs.edit();
		edit.putBoolean(APPREGISTERED_1, isAppRegistered);
		edit.commit();

	}

	public boolean getTermsAccepted() {

		return prefs.getBoolean(TERMACCEPTED, false);
	}

	public void setTermsAccepted(boolean istermAccepted) {

		edit = prefs.edit();
		edit.putBoolean(TERMACCEPTED, istermAccepted);
		edit.commit();

	}

	/**
	 * A stored height of 0 and a height that was never stored read the same, since 0 is the
	 * default.
	 */
	public int getScreenHeight() {

		return prefs.getInt(SCREENHEIGHT, 0);

	}

	public void setScreenHeight(int screenheight) {

		edit = prefs.edit();
		edit.putInt(SCREENHEIGHT, screenheight);
		edit.commit();

	}

	public int getScreenWidth() {

		return prefs.getInt(SCREENWIDTH, 0);
	}

	public void setScreenWidth(int screenwidth) {
		edit = prefs.edit();
		edit.putInt(SCREENWIDTH, screenwidth);
		edit.commit();
	}

	public int getKeyboardHeight() {

		return prefs.getInt(KEYBOARDHEIGHT, 0);

	}

	public void setKeyboardHeight(int keyheight) {

		edit = prefs.edit();
		edit.putInt(KEYBOARDHEIGHT, keyheight);
		edit.commit();

	}

	public int getScreenNumber() {

		return prefs.getInt(SCREENNUMBER, 0);
	}

	public void setScreenNumber(int screenno) {

		edit = prefs.edit();
		edit.putInt(SCREENNUMBER, screenno);
		edit.commit();
	}

	public void setConvoId(String convoid) {

		edit = prefs.edit();
		edit.putString(CONVOID, convoid);
		edit.commit();
	}

	/**
	 * The default is a single space, not an empty string, so isEmpty() on a never-set id returns
	 * false.
	 */
	public String getConvoId() {

		return prefs.getString(CONVOID, " ");
	}

	public void setPinChoosen(String pinchoosen) {

		edit = prefs.edit();
		edit.putString(PinChoosen, pinchoosen);
		edit.commit();
	}

	/**
	 * Returns null when no pin has been chosen.
	 */
	public String getPinChoosen() {

		return prefs.getString(PinChoosen, null);
	}

	public void setPinToStartChatWith(String pintostartchatwith) {

		edit = prefs.edit();
		edit.putString(pinToStartChatWith, pintostartchatwith);
		edit.commit();
	}

	public String getPinToStartChatWith() {

		return prefs.getString(pinToStartChatWith, null);

	}

	public void setPinIdToStartChatWith(String pinidtostartchatwith) {

		edit = prefs.edit();
		edit.putString(pinIdToStartChatWith, pinidtostartchatwith);
		edit.commit();
	}

	public String getPinIdToStartChatWith() {

		return prefs.getString(pinIdToStartChatWith, null);

	}

	/**
	 * Writes the same IQDATA key as setIQ, so whichever runs last wins and getIQ returns that
	 * value.
	 */
	public void setIQArrayList(String pinidtostartchatwith) {

		edit = prefs.edit();
		edit.putString(IQDATA, pinidtostartchatwith);
		edit.commit();
	}

	/**
	 * Replaces the shared edit field with its own editor and commits the count at once.
	 */
	private void setListSize(int size) {
		edit = prefs.edit();
		edit.putInt(ListSize, size);
		edit.commit();
	}

	private int getListSize() {
		// Falls back to listsize, so a fresh install reports 0 entries.
		return prefs.getInt(ListSize, listsize);
	}

	/**
	 * setListSize swaps in and commits its own editor, so the entries below are put through that
	 * newer editor and saved by the final commit. For a list of 3, ListSize becomes 3 and keys IQ0
	 * to IQ2 are written. Keys left over from a longer earlier list stay stored, but getIQListData
	 * reads only up to the current count.
	 */
	public void setIQListData(ArrayList<IQ> iqItem) {
		edit = prefs.edit();
		setListSize(iqItem.size());
		// The bound is read back from prefs, which the setListSize commit has already updated to
		// iqItem.size().
		for (int i = 0; i < getListSize(); i++) {
			edit.putString("IQ" + i, iqItem.get(i).toString());
		}
		edit.commit();
	}

	/**
	 * The returned list is the shared field, so a later call clears and refills any list an
	 * earlier caller still holds.
	 */
	public ArrayList<String> getIQListData() {
		list.clear();
		for (int i = 0; i < getListSize(); i++) {
			// A missing index reads as an empty string.
			list.add(prefs.getString("IQ" + i, anything));
		}
		return list;
	}

	public void setIQ(String iq) {
		edit = prefs.edit();
		edit.putString(IQDATA, iq);
		edit.commit();
	}

	public String getIQ() {
		return prefs.getString(IQDATA, "");
	}

	public void setAlertMessage(String alertMessage) {
		edit = prefs.edit();
		edit.putString(ALERTDATA, alertMessage);
		edit.commit();
	}

	public String getAlertMessage() {
		return prefs.getString(ALERTDATA, "");
	}

	public void setSecretAlertMessage(String alertMessage) {
		edit = prefs.edit();
		edit.putString(SECRETALERTDATA, alertMessage);
		edit.commit();
	}

	public String getSecretAlertMessage() {
		return prefs.getString(SECRETALERTDATA, "");
	}

	public void setPassword(String password) {
		edit = prefs.edit();
		edit.putString(PASSWORD, password);
		edit.commit();
	}

	public String getPassword() {
		return prefs.getString(PASSWORD, "");
	}

	public void setEmailId(String email) {
		edit = prefs.edit();
		edit.putString(EMAIL, email);
		edit.commit();
	}

	public String getEmailId() {
		return prefs.getString(EMAIL, "");
	}

	/**
	 * The no-argument form reads the flag and the boolean form writes it, even though both carry
	 * the is prefix; the same pattern holds for the other is-methods below.
	 */
	public boolean isPasswordScreenOn() {
		return prefs.getBoolean(PASSWORDON, false);
	}

	public void isPasswordScreenOn(boolean passwordon) {
		edit = prefs.edit();
		edit.putBoolean(PASSWORDON, passwordon);
		edit.commit();
	}

	public boolean isHidePinOnChat() {
		return prefs.getBoolean(HIDEPINONCHAT, false);
	}

	public void isHidePinOnChat(boolean hidepinonchat) {
		edit = prefs.edit();
		edit.putBoolean(HIDEPINONCHAT, hidepinonchat);
		edit.commit();
	}

	public boolean isNotificationAlert() {
		// Notification alerts and sound default to true, while every other boolean key here
		// defaults to false.
		return prefs.getBoolean(NOTIFICATIONALERT, true);
	}

	public void isNotificationAlert(boolean messagealert) {
		edit = prefs.edit();
		edit.putBoolean(NOTIFICATIONALERT, messagealert);
		edit.commit();
	}

	public boolean isSoundOnNotification() {
		return prefs.getBoolean(SOUND, true);
	}

	public void isSoundOnNotification(boolean isSound) {
		edit = prefs.edit();
		edit.putBoolean(SOUND, isSound);
		edit.commit();
	}

	public boolean isAlterTableHideChat() {
		return prefs.getBoolean(ALTERHIDECHATTABLE, false);
	}

	public void isAlterTableHideChat(boolean isAlter) {
		edit = prefs.edit();
		edit.putBoolean(ALTERHIDECHATTABLE, isAlter);
		edit.commit();
	}

	/**
	 * The instruction-page flags each use their own key and are false until set.
	 */
	public boolean isInstuctionChatPage() {
		return prefs.getBoolean(InstuctionChatPage, false);
	}

	public void isInstuctionChatPage(boolean instuctionChatPage) {
		edit = prefs.edit();
		edit.putBoolean(InstuctionChatPage, instuctionChatPage);
		edit.commit();
	}

	public boolean isInstuctionPinPage() {
		return prefs.getBoolean(InstuctionPinPage, false);
	}

	public void isInstuctionPinPage(boolean instuctionPinPage) {
		edit = prefs.edit();
		edit.putBoolean(InstuctionPinPage, instuctionPinPage);
		edit.commit();
	}

	public boolean isInstuctionPinCreationPage() {
		return prefs.getBoolean(InstuctionPinCreationPage, false);
	}

	public void isInstuctionPinCreationPage(boolean instuctionPinCreationPage) {
		edit = prefs.edit();
		edit.putBoolean(InstuctionPinCreationPage, instuctionPinCreationPage);
		edit.commit();
	}

	public boolean isInstuctionPinComposePage() {
		return prefs.getBoolean(InstuctionPinComposePage, false);
	}

	public void isInstuctionPinComposePage(boolean instuctionPinComposePage) {
		edit = prefs.edit();
		edit.putBoolean(InstuctionPinComposePage, instuctionPinComposePage);
		edit.commit();
	}

	public boolean isInstuctionSettingPage() {
		return prefs.getBoolean(InstuctionSettingPage, false);
	}

	public void isInstuctionSettingPage(boolean instuctionSettingPage) {
		edit = prefs.edit();
		edit.putBoolean(InstuctionSettingPage, instuctionSettingPage);
		edit.commit();
	}

	public boolean isInstuctionNotificationPage() {
		return prefs.getBoolean(InstuctionNotificationPage, false);
	}

	public void isInstuctionNotificationPage(boolean instuctionNotificationPage) {
		edit = prefs.edit();
		edit.putBoolean(InstuctionNotificationPage,
				instuctionNotificationPage);
		edit.commit();
	}

	public void setPatternLockString(String patternString) {
		edit = prefs.edit();
		edit.putString(PATTERNSTRING, patternString);
		edit.commit();
	}

	public String getPatternLockString() {
		// An empty string means no pattern has been saved.
		return prefs.getString(PATTERNSTRING, "");
	}

	public void setCallerUserPin(String callerUserpin) {
		edit = prefs.edit();
		edit.putString(CALLUSERPIN, callerUserpin);
		edit.commit();
	}

	public String getCallerUserPin() {
		// An empty string means no caller pin has been saved.
		return prefs.getString(CALLUSERPIN, "");
	}
}
