/*
 * Receives image-message intents and hands each one, with its start id, to a
 * DownloadImageServiceHandler that runs on a dedicated HandlerThread. The saving and downloading
 * therefore happen off the main thread, in arrival order. onCreate builds the handler, whose
 * constructor also registers it as the handler's static instance. Stopping quits the looper and
 * stops the service.
 */
package com.chat.pintel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.chat.pintel.utils.SharedPreferenceUtil;

public class DownloadImageIntentService extends Service {

    private volatile DownloadImageServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private SharedPreferenceUtil set;

    @Override
    public void onCreate() {
        System.out.println("in oncreate of sendMessageIntentService");
        HandlerThread thread = new HandlerThread("IntentService[emojiservice]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new DownloadImageServiceHandler(mServiceLooper,
                getApplicationContext(), this);
        super.onCreate();
    }

    // hands the received image message to the handler thread.
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {

        if (intent != null) {
            // msg.arg1 keeps the start id, though the handler shown reads only msg.obj.
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }

        // Not sticky: if the process is killed, messages still queued in the handler are not
        // redelivered.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        stopService();
    }

    public void stopService() {

        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        DownloadImageIntentService.this.stopSelf();
    }

    public void startService() {
        Intent intent = new Intent(this, DownloadImageIntentService.class);
        startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding hands back this service instance through MyBinder so a bound client can call it
        // directly.
        return new MyBinder(this);
    }

    public class MyBinder extends Binder {
        public DownloadImageIntentService emojiService;

        public MyBinder(DownloadImageIntentService emojiService) {
            this.emojiService = emojiService;
        }
    }

}
