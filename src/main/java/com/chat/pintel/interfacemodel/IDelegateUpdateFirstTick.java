/*
 * A callback that passes a timestamp string for a first-tick update.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateUpdateFirstTick {

    public void updateFirstTick(String timeStamp);

}
