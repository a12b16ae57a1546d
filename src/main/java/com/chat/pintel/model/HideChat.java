/*
 * Per-contact hide-chat settings: the same identity fields as Contacts, plus a custom notification
 * message, a privacy string and two int flags. The seven-argument constructor leaves hideChat and
 * isHideChatOnOff at 0, so those flags change only through their setters.
 */
package com.chat.pintel.model;

public class HideChat {

    private String pin = null;
    private String PinName = null;
    private String oppIN;
    private String mypIN;
    private String oppId;
    private String customNotificationMessage;
    private String privacy;
    /**
     * An int flag that defaults to 0; this class gives no meaning to any particular value.
     */
    private int hideChat;
    private int isHideChatOnOff;


    public int getIsHideChatOnOff() {
        return isHideChatOnOff;
    }

    public void setIsHideChatOnOff(int isHideChatOnOff) {
        this.isHideChatOnOff = isHideChatOnOff;
    }

    public int getHideChat() {
        return hideChat;
    }

    public void setHideChat(int hideChat) {
        this.hideChat = hideChat;
    }

    public String getCustomNotificationMessage() {
        return customNotificationMessage;
    }

    public void setCustomNotificationMessage(String customNotificationMessage) {
        this.customNotificationMessage = customNotificationMessage;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public HideChat() {

    }

    /**
     * The argument order differs from the field order: customNotificationMessage comes sixth and
     * privacy comes last.
     */
    public HideChat(String Pin, String name, String mypIN, String oppIN, String oppId, String customNotificationMessage, String privacy) {
        this.pin = Pin;
        PinName = name;
        this.customNotificationMessage = customNotificationMessage;
        this.mypIN = mypIN;
        this.oppIN = oppIN;
        this.oppId = oppId;
        this.privacy = privacy;


    }


    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinName() {
        return PinName;
    }

    public void setPinName(String pinName) {
        PinName = pinName;
    }

    public String getOppIN() {
        return oppIN;
    }

    public void setOppIN(String oppIN) {
        this.oppIN = oppIN;
    }

    public String getMypIN() {
        return mypIN;
    }

    public void setMypIN(String mypIN) {
        this.mypIN = mypIN;
    }
}
