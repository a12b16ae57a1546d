/*
 * A callback that hands over a received MessageData, its conversation id and text.
 */
package com.chat.pintel.interfacemodel;

import com.chat.pintel.model.MessageData;

public interface IdelegateRecieveMessageUpdate {

    void updateRecieveMessage(MessageData messageData, final String convoId, String mgs);
}
