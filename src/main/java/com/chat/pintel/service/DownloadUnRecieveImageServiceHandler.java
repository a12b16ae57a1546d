/*
 * Downloads the image for one stored message per Handler message, on the retry service's thread.
 * If the first attempt reports NOTDOWNLOADED, it tries once more. On success it writes the PNG
 * bytes to the message's existing row and broadcasts the message with them. It saves no new row,
 * records no contact and starts no further service. The newest instance is kept in a static field
 * for getInstance.
 */
package com.chat.pintel.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.chat.filetransfer.DownloadImage;
import com.chat.pintel.MainApplication;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IdelegateImageDownloadUpdate;
import com.chat.pintel.model.MessageData;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadUnRecieveImageServiceHandler extends Handler {

    private Context context;

    public IdelegateImageDownloadUpdate idelImageDownloadReciever;

    private static DownloadUnRecieveImageServiceHandler serviceHandler;

    public static DownloadUnRecieveImageServiceHandler getInstance() {

        if (serviceHandler != null) {
            return serviceHandler;
        } else {
            return serviceHandler;
        }
    }

    public DownloadUnRecieveImageServiceHandler(Looper looper, Context context,
                                                DownloadUnRecieveImageIntentService downImage) {
        super(looper);
        this.context = context;
        serviceHandler = this;
    }

    // handles the messages.
    @Override
    public void handleMessage(Message msg) {

        Intent intent = (Intent) msg.obj;
        // The message carries the primary id copied from the database, which updateImageByte uses
        // to find the row.
        MessageData messagedata = (MessageData) intent.getSerializableExtra("MESSAGE");

        // download the image only while the connection is open, retrying once on failure.
        try {
            if (XMPPConnectionServices.getInstance().getInstanceConnection() != null &&
                    !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
                // At most two attempts are made: a "" result ends after one, while NOTDOWNLOADED
                // triggers a second call whose result is not checked.
                try {
                    String recieveImage = recieveImageFromServer(messagedata);
                    if (recieveImage.equalsIgnoreCase("NOTDOWNLOADED")) {
                        recieveImage = recieveImageFromServer(messagedata);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns "" on success and "NOTDOWNLOADED" on every failure, including a missing signed URL.
     * It never returns null, so the caller's equalsIgnoreCase and retry cover every case.
     */
    public String recieveImageFromServer(MessageData messageData) {
        String awsFilePath = messageData.getMsg();
        Bitmap bitmap = null;
        String isImageCompletedDownloaded = "";
        HttpsURLConnection httpsConn = null;
        try {
            DownloadImage di = new DownloadImage(awsFilePath);
            String signedUrl = di.getDownloadUrl();

            if (signedUrl == null) {
                return "NOTDOWNLOADED";
            }

            // Create a UrlObject
            URL url = new URL(signedUrl);
            httpsConn = (HttpsURLConnection) url
                    .openConnection();
            bitmap = BitmapFactory.decodeStream(httpsConn.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            isImageCompletedDownloaded = "NOTDOWNLOADED";

        } finally {
            // Closes the stream and the connection on a failed read too.
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }

        if (bitmap == null) {
            isImageCompletedDownloaded = "NOTDOWNLOADED";
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            if (b != null && b.length > 0) {
                messageData.setImageByte(b);
                // The row is updated before the broadcast, so a receiver that reads the database
                // finds the bytes already stored.
                CADataMng.getInstance().getInstanceDb(context).updateImageByte
                        (messageData.getPrimaryId(), b);
                final Intent intentRevciveMessage = new Intent("medi.pack.care.caretaker.message.ChatMessage");
                intentRevciveMessage.putExtra("MESSAGE", messageData);
                LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentRevciveMessage);
            } else {
                isImageCompletedDownloaded = "NOTDOWNLOADED";
            }
        }
        return isImageCompletedDownloaded;
    }


}
