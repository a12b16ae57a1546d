/*
 * Holds one conversation: the ids and PINs of both sides, a display name, a date, an unread count,
 * an optional Contacts and HideChat, and its MessageData list. String fields default to empty
 * strings, while contacts and hideChat stay null until they are set. Both constructors create an
 * empty message list, so addNewMessage works right away. getMessages returns the live list, so
 * changes made through it change this object, and setMessages swaps the list reference itself.
 */
package com.chat.pintel.model;

import java.util.ArrayList;

public class ConversationData {


    private Contacts contacts;
    private HideChat hideChat;
    private String date = "";
    private String displayName = "";
    private ArrayList<MessageData> messages;
    private String myPIN = "";
    private String myID = "";
    private String oppPIN = "";
    private String oppID = "";
    private String convoId = "";
    /**
     * The unread count is kept as text rather than as a number.
     */
    private String countUnread = "";

    public String getCountUnread() {
        return countUnread;
    }

    public void setCountUnread(String countUnread) {
        this.countUnread = countUnread;
    }

    public ConversationData() {
        messages = new ArrayList<MessageData>();
    }

    /**
     * The last argument becomes convoId; date and countUnread stay empty, and contacts and
     * hideChat stay null.
     */
    public ConversationData(String displayName, String myid, String mypin, String oppId, String oppPin, String converPin) {
        this.displayName = displayName;
        this.myID = myid;
        this.myPIN = mypin;
        this.oppID = oppId;
        this.oppPIN = oppPin;
        this.convoId = converPin;

        messages = new ArrayList<MessageData>();
    }

    /**
     * Null messages are skipped silently, so a list filled only through this method holds no null
     * entries.
     */
    public void addNewMessage(MessageData messageData) {

        if (messageData != null) {
            messages.add(messageData);
        }
    }


    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contact) {
        this.contacts = contact;
    }


    public String getOppID() {
        return oppID;
    }

    public void setOppID(String oppID) {
        this.oppID = oppID;
    }

    public String getConvoId() {
        return convoId;
    }

    public void setConvoId(String convoId) {
        this.convoId = convoId;
    }

    public String getMyID() {
        return myID;
    }

    public void setMyID(String myID) {
        this.myID = myID;
    }

    public HideChat getHideChatObject() {
        return hideChat;
    }

    public void setHideChatObject(HideChat hideChat) {
        this.hideChat = hideChat;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ArrayList<MessageData> getMessages() {
        return messages;
    }

    /**
     * Passing null here makes any later addNewMessage call throw a NullPointerException.
     */
    public void setMessages(ArrayList<MessageData> messages) {
        this.messages = messages;
    }


    public String getMyPIN() {
        return myPIN;
    }

    public void setMyPIN(String myPIN) {
        this.myPIN = myPIN;
    }

    public String getOppPIN() {
        return oppPIN;
    }

    public void setOppPIN(String oppPIN) {
        this.oppPIN = oppPIN;
    }

    /**
     * Prints only convoId, displayName, messages and myPIN; the messages appear through
     * MessageData.toString, which shows just each message's text.
     */
    @Override
    public String toString() {
        return "ConversationData{" +
                "convoId='" + convoId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", messages=" + messages +
                ", myPIN='" + myPIN + '\'' +
                '}';
    }
}
