package com.chat.filetransfer;

import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.PintelIQ;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class DownloadImage {
	private static ConcurrentHashMap<String, DownloadImage> map = new ConcurrentHashMap<String, DownloadImage>();
    private String downloadUrl;
    private PintelIQ pintelIQ = null;
    private String awsFilePath;

	public DownloadImage(String awsFilePath) {
		this.awsFilePath = awsFilePath;
		pintelIQ = new PintelIQ();
	}

	public String getDownloadUrl() throws SmackException.NotConnectedException, UnsupportedEncodingException {
    	requestDataFromServer();
    	formatUrl();
        return downloadUrl;
    }

    private void formatUrl() throws UnsupportedEncodingException {
    	System.out.println("got url from server 1: " + downloadUrl);
		System.out.println("got url from server 2: " + downloadUrl);
	}

	public static void notifyPolicy(String requestID, String downloadURL) {
        if (map != null) {
        	DownloadImage di = map.remove(requestID);
        	if(di !=null){
        		synchronized (di) {
        			di.setDownloadUrl(downloadURL);
        			di.notify();	
				}
        	}
        }        
    }

    private void requestDataFromServer() throws SmackException.NotConnectedException {
        String requestId = UUID.randomUUID().toString();
        IQ packet = pintelIQ.getSignedUrl(awsFilePath);
        packet.setPacketID(requestId);
        
        if(map==null)
        	map = new ConcurrentHashMap<String, DownloadImage>();
        
        map.put(requestId, this);
        
        // blocks until notifyPolicy delivers the signed url for this request. The request goes
        // out under this lock, so its reply cannot be delivered before the wait begins.
        synchronized (this) {
        	XMPPConnectionServices service = XMPPConnectionServices.getInstance();
        	if(service!=null && service.connection!=null && service.connection.isConnected()){
        		service.connection.sendPacket(packet);
        	}
			// Waits no longer than Smack waits for any reply: with no connection nothing was
			// sent, and a lost reply never comes.
			try {
				this.wait(SmackConfiguration.getDefaultPacketReplyTimeout());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    }

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
