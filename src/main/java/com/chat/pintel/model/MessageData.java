/*
 * A serializable record for one chat message. It holds the ids and PINs of both sides,
 * conversation and message ids, text, date, delivery and read status, message type, and image
 * state as raw bytes, a local path and upload/download flags. Most String fields default to empty
 * strings, but oppID and the local path start null. Status values such as sendToServer, isError
 * and isRead are kept as strings, not booleans.
 */
package com.chat.pintel.model;

import java.io.Serializable;

public class MessageData implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable as long as field changes
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;


    private String pathonsdcard;
    /**
     * Raw image bytes travel inside the object and are serialized with it, which can make stored
     * copies large.
     */
    private byte[] imageByte;
    /**
     * A long here, while SortConversation stores its primaryId as an int.
     */
    private long primaryId;
    private String isReciver = "";


    private String oppID;// opposite pin id
    private String convoId = "";
    private String myID = "";// my pin ID
    private String msg = "";
    private String date = "";
    private boolean incoming = false;
    private String sendToServer = "";
    private String msgID = ""; //msg id
    private String isError = "";
    private String isRead = "";
    private String sendToServerOpp = "";
    private boolean imageUploading = false;

    private String myPin = "";
    private String oppPin = "";

    private String messageType = "";

    private boolean isDate = false;

    private boolean isImageDownloadComplete = false;

    public boolean isImageDownloadComplete() {
        return isImageDownloadComplete;
    }

    public void setImageDownloadComplete(boolean imageDownloadComplete) {
        isImageDownloadComplete = imageDownloadComplete;
    }

    public boolean isDate() {
        return isDate;
    }

    /**
     * Overloaded with setDate(String): a boolean argument sets the isDate flag, and a String
     * argument sets the date text.
     */
    public void setDate(boolean date) {
        isDate = date;
    }

    public String getMyPin() {
        return myPin;
    }

    public void setMyPin(String myPin) {
        this.myPin = myPin;
    }

    public String getOppPin() {
        return oppPin;
    }

    public void setOppPin(String oppPin) {
        this.oppPin = oppPin;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public long getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(long primaryId) {
        this.primaryId = primaryId;
    }

    public String getIsReciver() {
        return isReciver;
    }

    public void setIsReciver(String isReciver) {
        this.isReciver = isReciver;
    }

    public boolean isImageUploading() {
        return imageUploading;
    }

    public void setImageUploading(boolean imageUploading) {
        this.imageUploading = imageUploading;
    }

    public String getSendToServerOpp() {
        return sendToServerOpp;
    }

    public void setSendToServerOpp(String sendToServerOpp) {
        this.sendToServerOpp = sendToServerOpp;
    }

    public String getIsError() {
        return isError;
    }

    public void setIsError(String isError) {
        this.isError = isError;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSendToServer() {
        return sendToServer;
    }

    public void setSendToServer(String sendToServer) {
        this.sendToServer = sendToServer;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Stored in the field pathonsdcard; the accessor names differ from the field name.
     */
    public void setLocalImagePath(String pathonsdcard) {
        this.pathonsdcard = pathonsdcard;
    }

    public String getLocalImagePath() {
        return pathonsdcard;
    }


    /**
     * Prints only the message text, which is also all that ConversationData.toString shows for
     * each message.
     */
    @Override
    public String toString() {
        return "MessageData{" +
                "msg='" + msg + '\'' +
                '}';
    }
}
