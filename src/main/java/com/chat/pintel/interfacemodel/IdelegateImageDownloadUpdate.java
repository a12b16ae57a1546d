/*
 * A callback that hands over a MessageData, its conversation id and text for an image update.
 */
package com.chat.pintel.interfacemodel;

import com.chat.pintel.model.MessageData;

public interface IdelegateImageDownloadUpdate {

    void updateImageMessage(MessageData messageData, final String convoId, String mgs);
}
