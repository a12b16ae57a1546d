/*
 * Uploads a local image to an Amazon S3 bucket with a form POST. uploadFile first calls
 * requestDataFromServer, which sends an XMPP IQ asking for upload details and blocks.
 * notifyPolicy, called with the reply's packet id, stores the bucket, access key, policy and
 * signature and wakes that thread. sendToServer then builds the multipart body in memory and
 * writes the request over a TLS socket to the bucket's host. Success is set by println whenever a
 * logged response line contains 201, and the request map, success flag and byte counter are
 * static, shared by every instance.
 */
package com.chat.filetransfer;

import android.os.Looper;

import com.chat.pintel.providers.QueryIQ;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.PintelIQ;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class UploadImage {

	private static final String LINE_FEED = "\r\n";
	/**
	 * Static: each constructor resets it to false, and any instance's response line containing 201
	 * sets it true.
	 */
	private static boolean sucessfullyUploaded;
	private String filePath;
	private String serverFileKey;
	/**
	 * Sent as the acl form field, so the uploaded object is stored private.
	 */
	private String ACL = "private";
	/**
	 * Maps each pending request's packet id to the instance waiting for its reply; notifyPolicy
	 * removes the entry.
	 */
	private static ConcurrentHashMap<String, UploadImage> map = new ConcurrentHashMap<String, UploadImage>();
	private QueryIQ.QueryElements queryElements;
	private String POLICY_BASE_64;
	private String SIGNATURE_BASE_64;
	private String CONTENT_TYPE;
	private String AWS_ACCESS_KEY_ID;
	private String BUCKET;
	private PintelIQ pintelIQ;
	/**
	 * Never reset here: it adds up form-field and file bytes over all uploads.
	 */
	private static long bytesWritten = 0;

    public UploadImage(String filePath, String serverFileKey) {
    	// Only logs when built off the main thread; construction continues either way.
    	if(Looper.getMainLooper().getThread()!=Thread.currentThread()){
    		System.out.println("not main thread in handle message");
    	}
    	this.filePath = filePath;
    	this.serverFileKey = serverFileKey;
    	sucessfullyUploaded = false;
    	pintelIQ = new PintelIQ();
	}

	/**
	 * remove makes each id usable once, so a second reply with the same id, or one with an unknown
	 * id, changes nothing. notify needs the lock on the waiting instance, which is the same lock
	 * the waiter holds.
	 */
	public static void notifyPolicy(String requestID, QueryIQ.QueryElements queryElements) {
        if (map != null) {
        	UploadImage up = map.remove(requestID);
        	if(up!=null){
        		synchronized (up) {
            		up.setQueryElements(queryElements);
            		up.notify();	
				}
        	}
        	
        }        
    }

	/**
	 * Returns false when no details arrived within the wait or when the upload did not report 201.
	 */
	public boolean uploadFile() throws SmackException.NotConnectedException {
		requestDataFromServer();
		return sendToServer();
    }
	
	public void requestDataFromServer() throws SmackException.NotConnectedException {
        String requestId = UUID.randomUUID().toString();
        IQ packet = pintelIQ.getFileUploadDetailsPacket();
        // The random id is the key the reply must carry for notifyPolicy to find this instance.
        packet.setPacketID(requestId);
        
        if(map==null)
        	map = new ConcurrentHashMap<String, UploadImage>();
        
        // Registered before sending so that even a fast reply finds its waiter.
        map.put(requestId, this);
        
        // blocks until notifyPolicy delivers the upload details for this request. The request goes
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

	public boolean sendToServer() {
		// Still null when the wait ended without a reply, as with no connection or a timeout.
		if (queryElements == null) {
			return false;
		}
		BUCKET = queryElements.getBucket();
		AWS_ACCESS_KEY_ID = queryElements.getAws_key();
		POLICY_BASE_64 = queryElements.getPolicy();
		SIGNATURE_BASE_64 = queryElements.getSignature();
		// Sent in the Content-Type form field; the file part's own header says image/jpeg.
		CONTENT_TYPE = "image/*";
		try {
			String amazon_bucket_host = BUCKET + ".s3.amazonaws.com";
			SSLSocketFactory socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			Socket sock = socketFactory.createSocket(amazon_bucket_host, 443);

			// getSession completes the TLS handshake, and getPeerCertificates throws
			// SSLPeerUnverifiedException if the peer was not authenticated.
			SSLSession session = ((SSLSocket) sock).getSession();
			session.getPeerCertificates();
			// a raw SSL socket does not check the host name by itself
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(amazon_bucket_host, session)) {
				sock.close();
				throw new SSLPeerUnverifiedException("Host name mismatch: " + amazon_bucket_host);
			}

			BufferedReader r = new BufferedReader(new InputStreamReader(sock.getInputStream()));

			OutputStream os = sock.getOutputStream();
			// Each part starts with a line of two dashes plus this string, and the closing line
			// adds two more dashes after it.
			String boundary = "------------------------" + System.currentTimeMillis();
			File file = new File(filePath);
			// The form is built first, so Content-Length is the exact size of the body.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The text fields go first, then the file part, then the closing delimiter.
			sendFormField(body, "key", serverFileKey, boundary);
			sendFormField(body, "AWSAccessKeyId", AWS_ACCESS_KEY_ID, boundary);
			sendFormField(body, "acl", ACL, boundary);
			sendFormField(body, "policy", POLICY_BASE_64, boundary);
			sendFormField(body, "signature", SIGNATURE_BASE_64, boundary);
			sendFormField(body, "Content-Type", CONTENT_TYPE, boundary);
			sendFormField(body, "success_action_status", "201", boundary);
			sendFileField(body, file, boundary);
			writeLine(body, LINE_FEED + "--" + boundary + "--");
			long length = body.size();
			writeLine(os, "POST / HTTP/1.1" + LINE_FEED);
            writeLine(os, "User-Agent: curl/7.35.0" + LINE_FEED);
            writeLine(os, "Host: " + amazon_bucket_host + LINE_FEED);
            writeLine(os, "Accept: */*" +LINE_FEED);
            // With Expect: 100-continue the server answers before any body is sent; the readLine
            // below consumes that interim status line.
            writeLine(os, "Expect: 100-continue" +LINE_FEED);

            writeLine(os, "Content-Length: " +length+LINE_FEED);

            writeLine(os, "Content-Type: multipart/form-data; boundary="+boundary + LINE_FEED);
            writeLine(os, LINE_FEED);
            // Reads the interim status line, such as HTTP/1.1 100 Continue; it holds no 201, so
            // the flag is unchanged.
            readLine(r);
			body.writeTo(os);
			os.flush();
			// The blank line that ends "100 Continue", then the server's status line: only 201
			// (success_action_status) is an upload.
			readLine(r);
			readLine(r);
			r.close();
			os.close();
			sock.close();
			// True only if a logged response line contained 201.
			return sucessfullyUploaded;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the part header with the file name, then copies the file in reads of up to 16384
	 * bytes; a 40,000-byte file can go as 16384, 16384 and 7232.
	 */
	private void sendFileField(OutputStream os, File file, String boundary) throws IOException {
		final String FIELD_FILE_CONTENT_TYPE = "--" + boundary + LINE_FEED + "Content-Disposition: form-data; name=\"file\"; filename=\"" +
		file.getName() + "\"" + LINE_FEED + "Content-Type: " + "image/jpeg"+ LINE_FEED + LINE_FEED;

		writeLine(os, FIELD_FILE_CONTENT_TYPE);
		FileInputStream fis = new FileInputStream(file);
		byte[] buf = new byte[16384];
		int r;
		while ((r = fis.read(buf)) != -1) {
			os.write(buf, 0, r);
			os.flush();
			bytesWritten += r;
		}
		fis.close();
		os.flush();
	}

	/**
	 * Each field is a delimiter line, a Content-Disposition header naming the field, a blank line,
	 * then the value and a line break.
	 */
	private void sendFormField(OutputStream os, String key, String val, String boundary) throws IOException {
		String  data = "--" + boundary + LINE_FEED +
					"Content-Disposition: form-data; name=\"" + key + "\"" + LINE_FEED + LINE_FEED +
					 val + LINE_FEED;
		writeLine(os, data);
	    bytesWritten += data.getBytes().length;
	}

	private void readLine(BufferedReader r) throws IOException {
		String str = r.readLine();
		println("r: " + str);
	}

	/**
	 * Adds no line break of its own, so callers include LINE_FEED; the bytes use the platform's
	 * default charset.
	 */
	private void writeLine(OutputStream os, String data) throws IOException {
		print("s: " + data);
		os.write(data.getBytes());
		os.flush();
	}

	/**
	 * Every response line passes through here, so a line containing 201 anywhere marks the upload
	 * as successful.
	 */
	private static void println(String str) {
		System.out.println(str + "    in image upload");
		if(str.contains("201"))
			sucessfullyUploaded = true;
	}

	private void print(String str) {
		System.out.print(str);
	}

	public QueryIQ.QueryElements getQueryElements() {
		return queryElements;
	}

	public void setQueryElements(QueryIQ.QueryElements queryElements) {
		this.queryElements = queryElements;
	}

}
