/*
 * A single no-argument callback that implementers run after a message send.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateComposeMessageUpdateView {

    void updateAfterSendMessage();
}
