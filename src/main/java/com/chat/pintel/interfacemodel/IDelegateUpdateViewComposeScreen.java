/*
 * A no-argument callback run once the first message on the compose screen is sent.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateUpdateViewComposeScreen {

    public void updateAfterSendFirstMessage();
}
