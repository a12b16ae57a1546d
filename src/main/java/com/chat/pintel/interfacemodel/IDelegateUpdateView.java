/*
 * A view refresh callback, either for one conversation id or for everything.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateUpdateView {

    public void updateView(String convoId);

    public void updateView();
}
