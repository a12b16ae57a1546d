/*
 * A callback that is given the conversation id to refresh after a deletion.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateUpdateViewAfterDelConvo {

    public void updateViewAfterDelete(String convoId);
}
