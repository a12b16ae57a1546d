/*
 * A callback that receives the id of a message whose delivery receipt arrived.
 */
package com.chat.pintel.interfacemodel;

public interface IDelegateDeliveredReciept {

    public void getDeliveryReciept(String id);
}
