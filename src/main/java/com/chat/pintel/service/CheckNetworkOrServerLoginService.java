/*
 * Runs one XMPP login attempt each time the service is started. A background task drops any
 * existing connection and opens a new one through the XMPPConnectionServices singleton. Back on
 * the main thread, it starts the connection watcher and, if the login succeeded, registers
 * providers and sends the device's Firebase token; then the service stops itself. The static
 * isServiceRunning flag is true from onCreate to onDestroy, which lets the watcher avoid starting
 * a second login while one is under way.
 */
package com.chat.pintel.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.chat.pintel.MainApplication;
import com.chat.pintel.providers.ServiceProviders;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class CheckNetworkOrServerLoginService extends Service {

	/**
	 * Written by the background task and read in onPostExecute, which always runs after
	 * doInBackground has finished, so the login result is visible there.
	 */
	private boolean loggedIn = false;
	private static final String TAG = "CheckNetworkOrServerLoginService";
	public static boolean isServiceRunning = false;
	private SharedPreferenceUtil set;

	public static int counterOnStack = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		set = new SharedPreferenceUtil(this);
		isServiceRunning = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Each start launches its own login task; nothing here checks whether an earlier task is
		// still running.
		new LoginTask().execute();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isServiceRunning = false;

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The old connection is disconnected and the field cleared before createConnection
			// runs. If disconnect throws NotConnectedException, it is only printed and the field
			// keeps the old connection.
			if (XMPPConnectionServices.getInstance().connection != null) {
				try {
					XMPPConnectionServices.getInstance().connection.disconnect();
					XMPPConnectionServices.getInstance().connection = null;
				} catch (SmackException.NotConnectedException e) {
					e.printStackTrace();
				}
			}

			// The boolean from createConnection is the only login outcome kept, and it decides
			// whether providers are registered and the token is sent.
			loggedIn = XMPPConnectionServices.getInstance().createConnection(CheckNetworkOrServerLoginService.this);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The timer service is started on every completion, whatever the login result; it
			// keeps a single watcher task however often it is started.
			MainApplication.getContext().startService(new Intent(MainApplication.getContext(), ConnectionTimerService.class));
	
			if (loggedIn) {
				ServiceProviders.Register_Providers();
				sendRegId();
			}

			System.out.println("in post of destroy service login value lll" + loggedIn);
			System.out.println("in post of destroy service login");
			// The login is over: stopping clears isServiceRunning in onDestroy, so the watchdog
			// can start the next one when the connection is lost.
			stopSelf();
		}

	}

	/**
	 * Fetches the current Firebase instance token and wraps it in a device-registration IQ. It
	 * sends the IQ only when a connection exists and reports connected; otherwise the packet is
	 * silently dropped. Runs on its own AsyncTask, whose result is always null.
	 */
	public void sendRegId() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = null;
				String registrationId = null;
				PintelIQ pm = null;

				IQ iq = null;
				registrationId = FirebaseInstanceId.getInstance().getToken();
				Log.v("TAG", "InstanceID token: " + registrationId);
				pm = new PintelIQ();
				iq = pm.formXmlPacketRegisterDevice(registrationId);

				if (XMPPConnectionServices.getInstance().getInstanceConnection() != null
						&& XMPPConnectionServices.getInstance().getInstanceConnection().isConnected()) {
					System.out.println("Sending To Server..==========================");

					try {
						XMPPConnectionServices.getInstance() .getInstanceConnection().sendPacket(iq);
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}

				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}

		}.execute(null, null, null);
	}

}
