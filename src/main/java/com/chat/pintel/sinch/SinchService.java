/*
 * Holds one calling client, created by startClient under the given user name and torn down by
 * stopClient or when the service is destroyed. Bound screens all receive the same binder and act
 * through it. callUser and callUserVideo return null until the client reports started, while
 * getCall works as soon as a client exists. A listener registered through setStartListener is told
 * onStarted right after the client's start is requested.
 */
package com.chat.pintel.sinch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;

/**
 * Owns the calling client, started under the user's XMPP user name. Screens reach it through
 * the binder.
 */
public class SinchService extends Service {

	/**
	 * A single binder instance, so every bind shares the same client state.
	 */
	private final SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
	private SinchClient mSinchClient;
	private StartFailedListener mListener;

	public interface StartFailedListener {
		void onStartFailed(SinchError error);

		void onStarted();
	}

	public class SinchServiceInterface extends Binder {

		/** Null while the client is not started. */
		public Call callUser(String userId) {
			return isStarted() ? mSinchClient.callUser(userId) : null;
		}

		public Call callUserVideo(String userId) {
			return isStarted() ? mSinchClient.callUserVideo(userId) : null;
		}

		public Call getCall(String callId) {
			return mSinchClient == null ? null : mSinchClient.getCall(callId);
		}

		public boolean isStarted() {
			return mSinchClient != null && mSinchClient.isStarted();
		}

		public void startClient(String userName) {
			mSinchClient = new SinchClient(getApplicationContext(), userName);
			mSinchClient.start();
			// onStarted follows start() directly, so a listener cannot assume isStarted already
			// returns true.
			if (mListener != null) {
				mListener.onStarted();
			}
		}

		public void stopClient() {
			if (mSinchClient != null) {
				mSinchClient.terminate();
				// Clearing the field makes isStarted and getCall report no client and makes a
				// second stopClient do nothing.
				mSinchClient = null;
			}
		}

		/**
		 * Only one listener is kept; a later call replaces it, and it must be set before
		 * startClient to hear onStarted.
		 */
		public void setStartListener(StartFailedListener listener) {
			mListener = listener;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mSinchServiceInterface;
	}

	@Override
	public void onDestroy() {
		// Terminates the client so it does not outlive the service.
		mSinchServiceInterface.stopClient();
		super.onDestroy();
	}
}
