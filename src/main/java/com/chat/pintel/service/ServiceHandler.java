/*
 * Runs resend jobs on the background looper supplied by SendMessageIntentService. Each Message
 * carries an Intent whose MESSAGE extra is a MessageData. Text is handed to
 * CADataMng.sendMessageToServer, while images are uploaded first and then sent by file key. The
 * constructor stores itself in a static field so getInstance can hand out the latest handler, and
 * imageIsUploading lets only one image upload start at a time.
 */
package com.chat.pintel.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chat.filetransfer.UploadImage;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.model.MessageData;

import java.io.File;

public class ServiceHandler extends Handler{

	public static boolean imageIsUploading =false;
	private int count = 0;
	private Context con;
	private static ServiceHandler serviceHandler;
	public ServiceHandler(Looper looper,Context con,SendMessageIntentService emojiService){
		super(looper);
		this.con = con;
		serviceHandler = this;
	}

	/**
	 * Throws until a handler has been constructed.
	 */
	public static ServiceHandler getInstance() throws Exception{
		if(serviceHandler == null){
			throw new Exception("Service handler Class not initialised yet");
		}else{
			return serviceHandler;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Intent intent = (Intent) msg.obj;
		MessageData messagedata = (MessageData) intent.getSerializableExtra("MESSAGE");
		System.out.println("in unsend message of handler"+messagedata.getMsgID());
		try{
			// Nothing is sent without an open socket. Any exception inside is swallowed, and the
			// flag below is cleared either way so the next message can be posted.
			if(XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()){
				if(messagedata.getMessageType().equalsIgnoreCase("TextMessage")){
					CADataMng.getInstance().sendMessageToServer(messagedata.getMsg(),
							messagedata.getOppID(), messagedata.getConvoId(),
							messagedata.getMyID(), messagedata.getMyPin(),
							messagedata.getOppPin(),messagedata.getMessageType(),messagedata.getMsgID(),false);
				}else if(messagedata.getMessageType().equalsIgnoreCase("ImageMesage")){
					// The type "ImageMesage" must match this spelling, ignoring case. An image
					// that arrives while another is uploading is dropped for this run.
					if(!imageIsUploading){
						uploadImage(messagedata);
					}
				}
			}
		}catch(Exception e){
		}
		SendMessageIntentService.isServiceRunning = false;
	}



	public String uploadImage(MessageData messagedata){
		imageIsUploading = true;
		String fileKey = null;
		try {
			// The key joins the conversation and message ids; for example, convoId "c12" and msgID
			// "m7" give "c12__m7". This key is sent as the message body in place of the local
			// path.
			fileKey = messagedata.getConvoId() + "__" + messagedata.getMsgID();
			UploadImage uploadImage = new UploadImage(messagedata.getMsg(), fileKey);
			
			// getMsg holds the local image path. After a successful upload the local file is
			// deleted and the key is sent with true as the last argument.
			if(uploadImage.uploadFile()){
				File file = new File(messagedata.getMsg());

				file.delete();
				CADataMng.getInstance().sendMessageToServer(fileKey,
						messagedata.getOppID(), messagedata.getConvoId(),
						messagedata.getMyID(), messagedata.getMyPin(),
						messagedata.getOppPin(),"ImageMesage",messagedata.getMsgID(),true);
				imageIsUploading = false;
			}else if(uploadImage.uploadFile()){
				// second upload attempt after a failure
				File file = new File(messagedata.getMsg());

				file.delete();
				CADataMng.getInstance().sendMessageToServer(fileKey,
						messagedata.getOppID(), messagedata.getConvoId(),
						messagedata.getMyID(), messagedata.getMyPin(),
						messagedata.getOppPin(),"ImageMesage",messagedata.getMsgID(),true);
				imageIsUploading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileKey = null;
		}
		// Cleared however the upload ended, so a failed one does not hold back later images.
		imageIsUploading = false;

			// handleMessage ignores this value, which is null only when an exception was thrown.
			return fileKey;
		}
	}
