/*
 * A plain record for one item: own PIN, opposite id, a type string, conversation id, a PIN to
 * delete and a unique id. Every field starts null, and the accessors do no validation.
 */
package com.chat.pintel.model;

public class InfoIq {
    private String myPin;
    private String oppId;
    private String type;
    private String convoId;
    private String pinToDelete;
    private String uniqueId;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getPinToDelete() {
        return pinToDelete;
    }

    public void setPinToDelete(String pinToDelete) {
        this.pinToDelete = pinToDelete;
    }

    public String getConvoId() {
        return convoId;
    }

    public void setConvoId(String convoId) {
        this.convoId = convoId;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public String getMyPin() {
        return myPin;
    }

    public void setMyPin(String myPin) {
        this.myPin = myPin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
