package com.chat.pintel.sinchvideo;

import com.chat.pintel.sinch.CallScreenActivity;

/**
 * The screen of an outgoing video call (extra CALL_ID).
 */
public class VideoCallScreenActivity extends CallScreenActivity {

	@Override
	protected String callType() {
		return "Video call";
	}
}
