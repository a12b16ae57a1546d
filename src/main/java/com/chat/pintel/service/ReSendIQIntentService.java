/*
 * Replays pending server requests saved in preferences once the XMPP connection is up.
 * onHandleIntent must create set, gson and pintelIQ before sendPackets runs, because sendPackets
 * reads all three. sendPackets parses the stored JSON into IQData, rebuilds one IQ per entry
 * according to its type, and sends each over the shared XMPPConnectionServices connection.
 */
package com.chat.pintel.service;

import android.app.IntentService;
import android.content.Intent;

import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.gson.Gson;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class ReSendIQIntentService extends IntentService {

	private SharedPreferenceUtil set;
	private Gson gson;
	private PintelIQ pintelIQ;

	public ReSendIQIntentService() {
		super("ReSendIQIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		set = new SharedPreferenceUtil(getApplicationContext());
		gson = new Gson();
		pintelIQ = new PintelIQ();
		sendPackets();
	}

	public void sendPackets() {
		if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
			IQ iq = null;
			// Gson returns null for a missing or empty stored string, which skips the loop
			// entirely.
			IQData iqData = gson.fromJson(set.getIQ(), IQData.class);
			if (iqData != null) {
				// Entry types CHATDELETE, PINDELETE and PINCREATE are matched ignoring case.
				// PINCREATE takes its pin from the pinToDelete field, and the stored list is only
				// read here, never modified.
				for (int i = 0; i < iqData.getIQList().size(); i++) {
					InfoIq infoiq = iqData.getIQList().get(i);
					if (infoiq.getType().equalsIgnoreCase("CHATDELETE")) {
						iq = pintelIQ.formXmlPacketForDelConvo(infoiq.getConvoId(), infoiq.getMyPin(), infoiq.getOppId(), infoiq.getUniqueId());
						System.out.println("iq in resend"+iq.toString());
					} else if (infoiq.getType().equalsIgnoreCase("PINDELETE")) {
						iq = pintelIQ.formXmlPacketForPinDeletion(infoiq.getPinToDelete(), infoiq.getUniqueId());
					} else if (infoiq.getType().equalsIgnoreCase("PINCREATE")) {
						iq = pintelIQ.formXmlPacketForPinCreation(infoiq.getPinToDelete(), infoiq.getUniqueId());
					}
					try {
						// The connection is checked again for each entry; a NotConnectedException
						// is printed and the loop moves on to the next entry.
						if (XMPPConnectionServices.getInstance().getInstanceConnection() != null) {
							XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
						}
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

}
