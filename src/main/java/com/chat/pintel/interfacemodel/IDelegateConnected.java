/*
 * A pair of callbacks that signal connection state: connected, or still connecting.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateConnected {

    public void isConnected();
    public void isConnecting();
}
