/*
 * Holds one PIN, a description and the generation date as plain strings, set through the
 * constructor or the setters, with nothing checked or parsed.
 */
package com.chat.pintel.model;

/**
 * One of the user's own PINs with the date it was generated ("yyyy-MM-dd HH:mm:ss").
 */
public class PinItemClass {

    private String pin;
    private String description;
    private String pinGenerationDate;

    /**
     * Leaves every field null until the setters fill them.
     */
    public PinItemClass() {

    }

    public PinItemClass(String pin, String description, String pinGenerationDate) {
        this.pin = pin;
        this.description = description;
        this.pinGenerationDate = pinGenerationDate;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPinGenerationDate() {
        return pinGenerationDate;
    }

    public void setPinGenerationDate(String pinGenerationDate) {
        this.pinGenerationDate = pinGenerationDate;
    }
}
