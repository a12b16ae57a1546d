/*
 * Pairs a conversation id with an int primaryId; the fields start as null and 0 until they are
 * set.
 */
package com.chat.pintel.model;

public class SortConversation {
    private String convoId;
    private int primaryId;

    public String getConvoId() {
        return convoId;
    }

    public void setConvoId(String convoId) {
        this.convoId = convoId;
    }

    public int getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }
}
