/*
 * Callbacks for service events: two kinds of QueryIQ, an incoming MessageData with its
 * conversation and peer ids plus a running flag, and an acknowledgement id.
 */
package com.chat.pintel.interfacemodel;

import com.chat.pintel.model.MessageData;
import com.chat.pintel.providers.QueryIQ;

public interface IDelegateService {

    public void didReciceve(QueryIQ iq);

    public void didRecicevePin(QueryIQ iq);

    public void didRecieveMessage(MessageData messageData, String convoId, String oppID, boolean isRunning);

    public void AckRecievied(String ackId);

}
