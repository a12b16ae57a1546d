/*
 * A callback that takes a country code, a display number and a PIN for a conversation deletion.
 */
package com.chat.pintel.interfacemodel;

public  interface IDelegateUpdateDelConvoReciever {
    void deleteConvoReciever(String countryCode,String validatedDisplayNumber,String mypIn);
}
