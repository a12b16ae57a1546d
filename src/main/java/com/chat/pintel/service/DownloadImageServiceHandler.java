/*
 * Processes one received image message per Handler message, on the download service's thread. It
 * saves the message to the local database and broadcasts it so the chat screen can show it at
 * once, then records the contact. While the XMPP socket is open, it then fetches the image through
 * a signed URL, stores the bytes on the saved row and broadcasts the message again with them. A
 * failed fetch starts DownloadUnRecieveImageIntentService to retry stored image messages.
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
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.MessageData;

import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadImageServiceHandler extends Handler {

    private Context context;

    public IdelegateImageDownloadUpdate idelImageDownloadReciever;

    /**
     * Set by every constructor call, so getInstance returns the newest handler, or null before the
     * service has created one.
     */
    private static DownloadImageServiceHandler serviceHandler;

    public static DownloadImageServiceHandler getInstance() {

        if (serviceHandler != null) {
            return serviceHandler;
        } else {
            return serviceHandler;
        }
    }

    public DownloadImageServiceHandler(Looper looper, Context context,
                                       DownloadImageIntentService downImage) {
        super(looper);
        this.context = context;
        serviceHandler = this;
    }

    // handles the messages.
    @Override
    public void handleMessage(Message msg) {

        Intent intent = (Intent) msg.obj;
        // msg.obj must be an Intent whose MESSAGE extra is a MessageData; a missing extra yields
        // null and fails at the first getter below.
        MessageData messagedata = (MessageData) intent.getSerializableExtra("MESSAGE");

        // try to insert meaage into database.
        long rowId = CADataMng.getInstance().saveDataToLocalImage(MainApplication.getContext(), messagedata,
                messagedata.getOppPin(), messagedata.getMyPin(), "1");

        // The row id from the save is stored on the message so the later image update targets that
        // same row.
        messagedata.setPrimaryId(rowId);
        final Intent intentRevciveImage = new Intent("com.chat.pintel");
        intentRevciveImage.putExtra("MESSAGE", messagedata);
        // This first broadcast carries the message without image bytes. The local broadcast
        // manager keeps delivery inside this app.
        LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentRevciveImage);

        // The contact is recorded before any download, so it is saved even when the fetch later
        // fails.
        Contacts contactItem = new Contacts(messagedata.getConvoId(),
                messagedata.getOppPin(), messagedata.getMyPin(),
                messagedata.getOppPin(), messagedata.getOppID());

        CADataMng.getInstance().getInstanceDb(MainApplication.getContext()).putContactInDatabase(contactItem);

        // download the image only while the connection is open.
        try {

            if (XMPPConnectionServices.getInstance().getInstanceConnection() != null &&
                    !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {

                // The returned status is ignored here; failure handling, including starting the
                // retry service, happens inside DownloadImage.
                DownloadImage(messagedata);

            }
        } catch (Exception e) {

        }

    }

    /**
     * Returns "" on success, and "NOTDOWNLOADED" when the fetch or decode fails or the bytes are
     * empty. It returns null when no signed URL is produced, and in that case nothing is broadcast
     * and no retry service starts.
     */
    public String DownloadImage(MessageData messageData) {
        String awsFilePath = messageData.getMsg();
        Bitmap bitmap = null;
        String isImageCompletedDownloaded = "";
        HttpsURLConnection httpsConn = null;
        try {
            DownloadImage di = new DownloadImage(awsFilePath);
            String signedUrl = di.getDownloadUrl();

            if (signedUrl == null) {
                return null;
            }

            // Create a UrlObject
            URL url = new URL(signedUrl);
            httpsConn = (HttpsURLConnection) url.openConnection();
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


        // A null bitmap covers both a thrown exception and a stream BitmapFactory could not
        // decode.
        if (bitmap == null) {
            isImageCompletedDownloaded = "NOTDOWNLOADED";
            MainApplication.getContext().startService(new Intent(MainApplication.getContext(),
                    DownloadUnRecieveImageIntentService.class));
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The stored and broadcast bytes are this PNG re-encoding, not the downloaded file's
            // own bytes; the quality value 100 has no effect for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();

            // Integer division happens first: 3,500,000 bytes gives 3,500,000 / 1024 = 3417, then
            // 3417 / 1024.0 ≈ 3.34 MB.
            double mb11 = (b.length / 1024) / 1024.0d;
            System.out.println("resized image size in mb in download:" + mb11);
            if (b != null && b.length > 0) {
                messageData.setImageByte(b);
                messageData.setImageDownloadComplete(true);
                System.out.println("Image Data Recieved in handler" + messageData.getMsgID());
                // This second broadcast uses a different action from the first, so only receivers
                // registered for that action get the completed image.
                final Intent intentRevciveMessage = new Intent("medi.pack.care.caretaker.message.ChatMessage");
                intentRevciveMessage.putExtra("MESSAGE", messageData);
                LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(intentRevciveMessage);
                // store the downloaded image bytes on the saved message row.
                CADataMng.getInstance().getInstanceDb(context).updateImageByte(messageData.getPrimaryId(), b);

            } else {
                isImageCompletedDownloaded = "NOTDOWNLOADED";
            }

        }
        return isImageCompletedDownloaded;
    }


}
