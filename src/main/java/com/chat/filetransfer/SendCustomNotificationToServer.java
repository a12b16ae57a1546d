/*
 * Sends a conversation's custom notification text and privacy setting to the server as an XMPP IQ
 * packet in the background, behind a progress dialog that cannot be cancelled. On success it hands
 * the text back through NotificationTextCallback. doInBackground records whether the packet went
 * out in isConnected. onPostExecute runs on the main thread and reads that field to choose between
 * the callback and a not-connected toast.
 */
package com.chat.filetransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.PintelIQ;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class SendCustomNotificationToServer extends AsyncTask<String, String, Boolean> {
	private Context mContext;
	private ProgressDialog progressDialog;
	private String convoId;
	private String customNotification;
	private PintelIQ pintelIQ;
	private String oppnentId;
	boolean isConnected = false;
	private String privacy;
    /**
     * Receives the text that was saved, or null when the text sent was empty.
     */
    public interface NotificationTextCallback {
        public void setNotificationText(String text);

    }
    private NotificationTextCallback mCallBack;


	public SendCustomNotificationToServer(Context c, String convoId, String oppId, NotificationTextCallback block) {
		mContext = c;
		oppnentId = oppId;
		this.convoId = convoId;
		mCallBack = block;
		pintelIQ = new PintelIQ();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(mContext, ""

		, "Updating Notification...\nPlease wait...", false);
		progressDialog.setCancelable(false);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// execute must be given at least two strings, the notification text first and then the
		// privacy value; with fewer it throws ArrayIndexOutOfBoundsException here.
		customNotification = params[0];
		privacy = params[1];
		IQ iq = pintelIQ.formXmlPacketForAddNotification(convoId, customNotification, oppnentId, privacy);
		Log.v("TAG JOHN", "Custom Notification "+ customNotification);
		// The packet is sent only while the shared connection exists and its socket is open;
		// otherwise isConnected stays false and nothing is sent.
		if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && !(XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed())) {
			try {
				XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
				isConnected = true; 
			} catch (SmackException.NotConnectedException e) {
				isConnected = false;
				e.printStackTrace();
			}
		}else{
			isConnected = false;
		}
		// The outcome travels in isConnected, so this is always null and onPostExecute ignores it.
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if(isConnected) {
			// An empty string clears the notification: the callback gets null instead of the text.
			if(customNotification.length()>0) {
				mCallBack.setNotificationText(customNotification);
			}
			else
			{
				mCallBack.setNotificationText(null);
			}
		}
		else
        {
			Toast.makeText(mContext, "You are not Connected to Network", Toast.LENGTH_SHORT).show();
        }
	}
}
