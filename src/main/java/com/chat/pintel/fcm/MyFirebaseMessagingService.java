/*
 * Turns incoming Firebase Cloud Messaging pushes into user-visible alerts. A push whose data map
 * has a non-empty "message" value, arriving while SharedPreferenceUtil reports alerts enabled,
 * leads to four steps. It posts a notification that opens MainActivity, with the default
 * notification sound if the sound preference is on. It wakes the screen for five seconds. It
 * starts CheckNetworkOrServerLoginService if the static XMPPConnectionServices.connectionConnected
 * flag is false. The static CheckNetworkOrServerLoginService.isServiceRunning flag is shared with
 * that service and keeps repeated pushes from starting it again. sendNotification builds a similar
 * notification whose styling depends on the Android version.
 */
package com.chat.pintel.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.chat.pintel.MainActivity;
import com.chat.pintel.MainApplication;
import com.chat.pintel.R;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry point that the Firebase messaging library calls once for each delivered push.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    public static long firstTimeToRecieveMessage = 0;
    /**
     * Holds the preference helper for the message being handled; it is replaced on every call to
     * onMessageReceived.
     */
    private SharedPreferenceUtil set;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("TAG", "From: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();

        Log.v("TAG", "FCM Message " + data);
        // A new helper is built for each message, so the alert and sound switches are read fresh
        // on every push.
        set = new SharedPreferenceUtil(this);
        String message = data.get("message");
        // A push with no "message" key, or with an empty one, is ignored completely, and the
        // reconnect step below is skipped too.
        if (message != null && message.length() > 0) {
            // With alerts switched off, no notification is shown, and because the reconnect check
            // sits inside this block, no reconnect is attempted either.
            if (set.isNotificationAlert()) {
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("VALUE", "GCM");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent and
                // replaces its extras, so tapping an older notification still launches with VALUE
                // set to GCM.
                PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("Pintel")
                        .setContentText(message)
                        .setContentIntent(pIntent);
                // Sound is attached only when the separate sound preference is on; otherwise the
                // builder gets no sound at all.
                if (set.isSoundOnNotification()) {
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notification.setSound(soundUri);
                }
                Notification not = notification.build();
                // FLAG_AUTO_CANCEL removes the notification once the user taps it.
                not.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
                // The fixed id R.string.app_name makes each new push replace the previous
                // notification rather than stack beside it.
                notificationManager.notify(R.string.app_name, not);

                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the
                // push arrives.
                final PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
                mWakelock.acquire();

                // Set the release time using a Timer
                final Timer timer = new Timer();
                // After 5000 ms this task releases the lock and cancels the timer so its
                // background thread ends; without the release the screen would be held on.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        mWakelock.release();
                        timer.cancel();
                    }
                };
                timer.schedule(task, 5000);

                // A reconnect is attempted only when the XMPP layer reports no connection; both
                // checks rely on static flags shared across components.
                if (!XMPPConnectionServices.connectionConnected) {
                    if (!CheckNetworkOrServerLoginService.isServiceRunning) {
                        // The flag is set before startService, so a second push arriving in the
                        // meantime does not start the service again.
                        CheckNetworkOrServerLoginService.isServiceRunning = true;
                        startService(new Intent(MainApplication.getContext(), CheckNetworkOrServerLoginService.class));
                    }

                }
            }
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes any activities stacked
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = null;
        // API 23 and above adds an accent colour, while API 22 and below omits it; because these
        // two ranges meet, every device takes one branch and the builder is never null at notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setColor(Color.rgb(249, 99, 37))
                    .setContentTitle("Pintel")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("Pintel")
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 0 differs from the resource id used in onMessageReceived, so notifications from the
        // two paths do not replace each other.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
