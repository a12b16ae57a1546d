/*
 * Stand-in for the Sinch SDK (not served by any registry): why a client failed to start.
 */
package com.sinch.android.rtc;

public class SinchError {

    private final String message;

    public SinchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
