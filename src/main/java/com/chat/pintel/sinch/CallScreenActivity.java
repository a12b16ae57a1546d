/*
 * Shows an outgoing call found by the id in the intent extra "CALL_ID", with a label, the remote
 * user, the call state and a hang-up button. onCreate builds the views and the button handler;
 * when the base activity reports the calling service as connected, the remote user and state are
 * filled in, or the screen closes if the call cannot be found. The call is fetched anew through
 * the binder each time and is never stored here. Subclasses change only the label, through
 * callType.
 */
package com.chat.pintel.sinch;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chat.pintel.BaseActivity;
import com.chat.pintel.R;
import com.sinch.android.rtc.calling.Call;

/**
 * The screen of an outgoing call (extra CALL_ID): whom it calls, the call's state and a hang-up
 * button.
 */
public class CallScreenActivity extends BaseActivity {

	private String mCallId;
	private TextView mCallState;
	private TextView mRemoteUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callscreen);
		mCallId = getIntent().getStringExtra("CALL_ID");
		mRemoteUser = findViewById(R.id.remoteUser);
		mCallState = findViewById(R.id.callState);
		((TextView) findViewById(R.id.callType)).setText(callType());
		Button endCallButton = findViewById(R.id.hangupButton);
		endCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Call call = getCall();
				if (call != null) {
					call.hangup();
				}
				// finish runs even when no call was found, so the button always closes the screen.
				finish();
			}
		});
	}

	/**
	 * Override point for the label; the video screen returns "Video call".
	 */
	protected String callType() {
		return "Voice call";
	}

	private Call getCall() {
		// Null while the service binder is not yet connected; getCall itself gives null when no
		// client exists.
		return getSinchServiceInterface() == null ? null : getSinchServiceInterface().getCall(mCallId);
	}

	@Override
	protected void onServiceConnected() {
		Call call = getCall();
		// An unknown id or a stopped client closes the screen rather than leaving empty fields.
		if (call == null) {
			finish();
			return;
		}
		mRemoteUser.setText(call.getRemoteUserId());
		mCallState.setText(call.getState().toString());
	}
}
