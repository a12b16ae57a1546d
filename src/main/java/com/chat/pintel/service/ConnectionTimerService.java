/*
 * Keeps a watchdog on the XMPP connection with a single timer task that first runs 30 seconds
 * after scheduling, then every 20 seconds. On each tick it counts connected ticks while
 * BaseActivity.stopConnectionOnStack is 0 and drops the connection once the count passes 15. It
 * starts the login service when CONNECTION_CONNECTED is not 1, starts the resend service while the
 * last connect is under a minute old and the socket is open, and pings the server whenever the
 * socket is open. The static counterOnStack carries state between ticks, and -1 marks a connection
 * the counter closed.
 */
package com.chat.pintel.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.chat.pintel.BaseActivity;
import com.chat.pintel.MainActivity;
import com.chat.pintel.utils.PintelIQ;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class ConnectionTimerService extends Service {

	/**
	 * Created in onCreate and cancelled in onDestroy; the watcher schedules on it only while it is
	 * non-null.
	 */
	private Timer timer = null;
	/** Set once the watcher task is on the timer; later starts add no second one. */
	private boolean watching = false;
	public static int counterOnStack = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Only the first start schedules the watcher; every login restarts this service, and a
		// second task would ping and count twice per tick.
		if (!watching) {
			watching = true;
			new checkForConnection().execute();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ConnectionTimerService.this.stopSelf();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class checkForConnection extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				if (timer != null) {

					// Worked count with stopConnectionOnStack at 0 and the connection up: after
					// tick n the counter is n, so tick 17, at 30 s + 16 × 20 s = 350 s, sees 16 >
					// 15, disconnects and sets -1.
					timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							// A value of 1 resets the count to 0, including from -1, which re-arms
							// the counting and login restarts below.
							if (BaseActivity.stopConnectionOnStack == 1) {
								counterOnStack = 0;
							}
							if (BaseActivity.stopConnectionOnStack == 0 && counterOnStack > 15) {
								try {
									XMPPConnectionServices.CONNECTION_CONNECTED = 0;
									if (XMPPConnectionServices.getInstance().connection != null) {
										XMPPConnectionServices.getInstance().getInstanceConnection().disconnect();
										XMPPConnectionServices.getInstance().connection = null;
									}
								} catch (SmackException.NotConnectedException e) {
									e.printStackTrace();
								}
								// -1 parks the watcher: the block below is skipped until
								// stopConnectionOnStack becomes 1, so the dropped connection is
								// not logged in again.
								counterOnStack = -1;
							}

							if (counterOnStack != -1) {
								 if (BaseActivity.stopConnectionOnStack == 0)
									counterOnStack++;
								if (XMPPConnectionServices.CONNECTION_CONNECTED == 1) {
									long currentTime = System.currentTimeMillis();
									// The resend service starts only if
									// MainActivity.lastConnectedTime is at most 60,000 ms (one
									// minute) old and the socket is open.
									if (currentTime - MainActivity.lastConnectedTime <= 60000) {
										if (XMPPConnectionServices.getInstance().getInstanceConnection() != null) {
											if (!XMPPConnectionServices.getInstance().getInstanceConnection()
													.isSocketClosed()) {
												startService(new Intent(ConnectionTimerService.this, ReSendIQIntentService.class));
											}
										}
									}
								} else {
									// A disconnected tick zeroes the count, so only consecutive
									// connected ticks reach the limit. A login starts only if none
									// is running.
									counterOnStack = 0;
									if (!CheckNetworkOrServerLoginService.isServiceRunning) {
										startService(new Intent(ConnectionTimerService.this, CheckNetworkOrServerLoginService.class));
									}
								}

							}
							// The ping is independent of the counter and goes out on any tick
							// where a connection exists with an open socket.
							try {
								IQ iq =null;
								if (XMPPConnectionServices.getInstance().connection != null) {

									if (!XMPPConnectionServices.getInstance().connection.isSocketClosed()) {
										PintelIQ pm=new PintelIQ();
										iq = pm.formXmlPacketForPing();
										try {
											XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
										} catch (SmackException.NotConnectedException e) {
											e.printStackTrace();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 30000, 20000);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

	}

}
