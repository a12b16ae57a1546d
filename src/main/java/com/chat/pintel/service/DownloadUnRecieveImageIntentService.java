/*
 * Retries image downloads for stored messages. Each start spawns a thread that, while the XMPP
 * socket is open, loads the messages the database returns for the "ImageMesage" key. It rebuilds
 * each one as an incoming MessageData from its conversation record and posts it to a
 * DownloadUnRecieveImageServiceHandler on a dedicated HandlerThread, which downloads them one at a
 * time. When no such messages exist, the service stops itself. onCreate builds the handler and
 * looper before any start is delivered.
 */
package com.chat.pintel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.util.ArrayList;

public class DownloadUnRecieveImageIntentService extends Service {

    private volatile DownloadUnRecieveImageServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;
    private SharedPreferenceUtil set;


    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("in oncreate of sendMessageIntentService");
        HandlerThread thread = new HandlerThread("IntentService[emojiservice]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new DownloadUnRecieveImageServiceHandler(mServiceLooper,
                getApplicationContext(), this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        System.out.println("in onstartCommand of sendMessageIntentService");
        // The database scan runs on a new plain thread, off the main thread; the handler thread
        // then does the downloads in posting order.
        if (intent != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    unRecieveImageMessage();
                }
            }).start();
        }

        return START_NOT_STICKY;
    }

    public void unRecieveImageMessage() {
        // Requires getInstanceConnection() to return non-null. With a closed socket the method
        // returns without posting anything or stopping the service.
        if (!XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {

            String date;
            ArrayList<MessageData> messageDetail = CADataMng.getInstance().getInstanceDb(getApplicationContext())
                    .getImageDataForResend("ImageMesage");
            // An empty list is the only case in which this method stops the service; after a
            // non-empty batch the service keeps running.
            if (messageDetail.size() > 0) {
                for (int i = 0; i < messageDetail.size(); i++) {
                    Message msg = null;
                    try {
                        // The Message comes from this service's own handler, which exists
                        // from onCreate on.
                        msg = mServiceHandler.obtainMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    String msgId = messageDetail.get(i).getMsgID();
                    String mMessage = messageDetail.get(i).getMsg();
                    String convoId = messageDetail.get(i).getConvoId();
                    String messageType = messageDetail.get(i).getMessageType();
                    date = messageDetail.get(i).getDate();
                    // The conversation record supplies the ids and pins, so a record must exist
                    // for every pending message's convoId.
                    ConversationData converdata = CADataMng.getInstance().getInstanceDb(getApplicationContext())
                            .getConversationDataForResend(convoId);
                    MessageData messagedata = new MessageData();
                    messagedata.setConvoId(convoId);
                    messagedata.setMyID(converdata.getMyID());
                    messagedata.setOppID(converdata.getOppID());
                    messagedata.setOppPin(converdata.getOppPIN());
                    messagedata.setMyPin(converdata.getMyPIN());
                    messagedata.setMsg(mMessage);
                    messagedata.setDate(date);
                    messagedata.setMsgID(msgId);
                    messagedata.setMessageType(messageType);
                    // The rebuilt message is flagged as received and not yet reported to the
                    // server. Its primary id is copied so the handler updates the existing row.
                    messagedata.setSendToServer("0");
                    messagedata.setSendToServerOpp("0");
                    messagedata.setIsReciver("1");
                    messagedata.setPrimaryId(messageDetail.get(i).getPrimaryId());
                    intent.putExtra("MESSAGE", messagedata);
                    // The "re" flag travels with the intent, though the handler shown reads only
                    // MESSAGE.
                    intent.putExtra("re", true);
                    msg.obj = intent;

                    mServiceHandler.sendMessage(msg);

                }

            } else {
                stopService();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper discards any messages not yet handled, so downloads still queued are
        // dropped.
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        stopService();
    }

    public void stopService() {
        System.out.println("in stop service of sendMessage");
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        DownloadUnRecieveImageIntentService.this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder(this);
    }

    public class MyBinder extends Binder {
        public DownloadUnRecieveImageIntentService emojiService;

        public MyBinder(DownloadUnRecieveImageIntentService emojiService) {
            this.emojiService = emojiService;
        }
    }
}
