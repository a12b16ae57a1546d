/*
 * A serializable record of a conversation id, a deleted PIN and a screen string. Every field
 * starts null and is reached only through a plain getter and setter.
 */
package com.chat.pintel.model;

import java.io.Serializable;

public class AlertMessageData implements Serializable {

    private String convoId;
    private String deletedPin;
    private String screen;

    public String getDeletedPin() {
        return deletedPin;
    }

    public void setDeletedPin(String deletedPin) {
        this.deletedPin = deletedPin;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getConvoId() {
        return convoId;
    }

    public void setConvoId(String convoId) {
        this.convoId = convoId;
    }

}
