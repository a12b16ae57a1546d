/*
 * A plain holder for one contact: a PIN, a display name, own and opposite PIN values and an
 * opposite id.
 */
package com.chat.pintel.model;

public class Contacts {

    private String pin = null;
    private String PinName = null;
    private String oppIN;
    private String mypIN;
    private String oppId;

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public Contacts() {

    }

    /**
     * Fills all five fields at once; the no-argument constructor leaves every field null,
     * including pin and PinName, which are explicitly initialised to null.
     */
    public Contacts(String Pin, String name, String mypIN, String oppIN, String oppId) {
        this.pin = Pin;
        PinName = name;
        this.mypIN = mypIN;
        this.oppIN = oppIN;
        this.oppId = oppId;
    }


    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinName() {
        return PinName;
    }

    public void setPinName(String pinName) {
        PinName = pinName;
    }

    public String getOppIN() {
        return oppIN;
    }

    public void setOppIN(String oppIN) {
        this.oppIN = oppIN;
    }

    public String getMypIN() {
        return mypIN;
    }

    public void setMypIN(String mypIN) {
        this.mypIN = mypIN;
    }
}
