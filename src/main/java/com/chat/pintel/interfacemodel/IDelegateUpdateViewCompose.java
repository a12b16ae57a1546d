/*
 * A compose-view callback that takes two PINs, a name and a picture value.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateUpdateViewCompose {

    void updateView(String MyPIN, String oppp, String name, String pic);
}
