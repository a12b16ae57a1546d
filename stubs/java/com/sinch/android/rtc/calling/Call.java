/*
 * Stand-in for the Sinch SDK's Call: an outgoing call to one user, with its state.
 */
package com.sinch.android.rtc.calling;

import java.util.UUID;

public class Call {

    /**
     * Only two states here; the Sinch SDK's CallState also has PROGRESSING and ESTABLISHED, among
     * others.
     */
    public enum CallState { INITIATING, ENDED }

    private final String callId = UUID.randomUUID().toString();
    private final String remoteUserId;
    private final boolean video;
    private CallState state = CallState.INITIATING;

    public Call(String remoteUserId, boolean video) {
        this.remoteUserId = remoteUserId;
        this.video = video;
    }

    public String getCallId() {
        return callId;
    }

    public String getRemoteUserId() {
        return remoteUserId;
    }

    public boolean isVideoOffered() {
        return video;
    }

    public CallState getState() {
        return state;
    }

    /**
     * Ends the call at once and tells no listener, whereas the Sinch SDK reports the end through a
     * CallListener.
     */
    public void hangup() {
        state = CallState.ENDED;
    }
}
