/*
 * Stand-in for the Sinch SDK's client: it keeps the calls of one user on this device. No voice or
 * video travels; a call is a local object with an id and a state.
 */
package com.sinch.android.rtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.sinch.android.rtc.calling.Call;

import java.util.HashMap;
import java.util.Map;

public class SinchClient {

    private final Context context;
    private final String userId;
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private boolean started;

    public SinchClient(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void start() {
        started = true;
    }

    public void terminate() {
        for (Call call : calls.values()) {
            call.hangup();
        }
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public Call callUser(String remoteUserId) {
        return placeCall(remoteUserId, false, Manifest.permission.RECORD_AUDIO);
    }

    public Call callUserVideo(String remoteUserId) {
        return placeCall(remoteUserId, true, Manifest.permission.CAMERA);
    }

    public Call getCall(String callId) {
        return calls.get(callId);
    }

    private Call placeCall(String remoteUserId, boolean video, String permission) {
        if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new MissingPermissionException(permission);
        }
        Call call = new Call(remoteUserId, video);
        calls.put(call.getCallId(), call);
        return call;
    }
}
