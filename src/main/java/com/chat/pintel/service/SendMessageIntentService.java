/*
 * Resends messages that never reached the server, using a started service with its own background
 * HandlerThread. onCreate builds a ServiceHandler on that thread, and that handler also becomes
 * the static instance returned by ServiceHandler.getInstance. Each onStartCommand then runs
 * unSendMessage on a new thread. unSendMessage posts one message at a time to the handler, guarded
 * by the static isServiceRunning flag that ServiceHandler.handleMessage clears when done, and
 * sends text through an AsyncTask while the handler is busy. When nothing is left to resend, the
 * service stops itself.
 */
package com.chat.pintel.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.MessageData;

import java.util.ArrayList;

public class SendMessageIntentService extends Service {

	/**
	 * Shared with ServiceHandler: it is true from the moment a message is posted to the handler
	 * until handleMessage finishes with it.
	 */
	public static boolean isServiceRunning = false;
	public static boolean isSendingMessage =false;
	private volatile Looper mServiceLooper;
	private volatile ServiceHandler mServiceHandler;
	

	@Override
	public void onCreate() {
		// The handler thread runs at background priority; stopService and onDestroy quit its
		// looper.
		HandlerThread thread = new HandlerThread("IntentService["+"emojiservice"+"]", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper, getApplicationContext(), this);
		super.onCreate();

	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("in onstartCommand of sendMessageIntentService");
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				unSendMessage();
				
			}
		}).start();
		
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and restarts the resend scan.
		return START_STICKY;
		
	}
	
	
	/**
	 * Resends messages whose first attempt to reach the server failed.
	 */
	public void unSendMessage() {
		// Runs only while the connection is open; otherwise this start does nothing and the
		// service stays alive.
		if(XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()){
			ArrayList<MessageData> messageDetail = CADataMng.getInstance().getInstanceDb(getApplicationContext()).getMeassageDataForResend();
			if (messageDetail.size() > 0) {
				for (int i = 0; i < messageDetail.size(); i++) {
					boolean isExistMessageInQueue = false;
					Message msg = null;
					try {
						// getInstance throws until onCreate has built the handler.
						msg =  ServiceHandler.getInstance().obtainMessage();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					
					String msgId = messageDetail.get(i).getMsgID();
					// An entry whose id matches, ignoring case, an id in CADataMng.currentMessages
					// is skipped.
					for(int j=0;j<CADataMng.currentMessages.size();j++)
					{
						if(CADataMng.currentMessages.get(j).getMsgID().equalsIgnoreCase(msgId))
						{
							isExistMessageInQueue = true;
						}
						
					}				
					if (!isExistMessageInQueue) {
						String mMessage = messageDetail.get(i).getMsg();
						String convoId = messageDetail.get(i).getConvoId();
						String messageType = messageDetail.get(i).getMessageType();
						// Ids and pins come from the conversation record rather than the stored
						// message, and the send flags are reset to "0".
						ConversationData converdata =  CADataMng.getInstance().getInstanceDb(getApplicationContext()).getConversationDataForResend(convoId);
						MessageData messagedata = new MessageData();
						messagedata.setConvoId(convoId);
						messagedata.setMyID(converdata.getMyID());
						messagedata.setOppID(converdata.getOppID());
						messagedata.setOppPin(converdata.getOppPIN());
						messagedata.setMyPin(converdata.getMyPIN());
						messagedata.setMsg(mMessage);
						messagedata.setDate(messageDetail.get(i).getDate());
						messagedata.setMsgID(msgId);
						messagedata.setMessageType(messageType);
						messagedata.setSendToServer("0");
						messagedata.setSendToServerOpp("0");
						messagedata.setIsReciver("0");
						System.out.println("in unsend message of sendMessageIntentSErvice"+messagedata.getMsgID());
						// While the handler is busy, text messages go through sendTextToServer
						// instead of waiting; other types wait for a later scan.
						if(isServiceRunning){
							if(messagedata.getMessageType().equalsIgnoreCase("TextMessage")){
								
								new sendTextToServer(messagedata).execute();
								
								

							}
							
						}else{
							// Set before posting, so later entries in this loop take the AsyncTask
							// path until handleMessage clears it. For example, with three pending
							// texts the first goes to the handler, and if it is still running the
							// next two use the AsyncTask.
							isServiceRunning = true;
							intent.putExtra("MESSAGE", messagedata);
							intent.putExtra("re", true);
							msg.obj = intent;
							mServiceHandler.sendMessage(msg);
						}
						
					}
				}

			}else{
				// An empty resend list stops the service.
				stopService();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("in ondestroy of sendMessageIntentService");
		if(mServiceLooper != null){
			mServiceLooper.quit();
		}
		// stopService quits the looper again, which is harmless, and then calls stopSelf.
		stopService();
	}

	
	/** Stop the service */
	public void stopService() {
		if(mServiceLooper != null){
			mServiceLooper.quit();
		}
		stopSelf();
	}
	
	/**
	 * Bound clients reach this service instance through emojiService.
	 */
	public class MyBinder extends Binder {

		public SendMessageIntentService emojiService;

		public MyBinder(SendMessageIntentService emojiService) {

			this.emojiService = emojiService;

		}
	}
	/** method for clients */
	public void startService() {
		System.out.println("in start service of sendMessage");

		// Starts this service through the framework, which triggers another onStartCommand and a
		// new resend scan.
		Intent intent = new Intent(SendMessageIntentService.this,
				SendMessageIntentService.class);
		startService(intent);

	}
	/**
	 * doInBackground does nothing, so sendMessageToServer runs in onPostExecute on the main
	 * thread. It passes true as the last argument, unlike the handler's text path, which passes
	 * false.
	 */
	private class sendTextToServer extends AsyncTask<String, Void, String>{

		private MessageData messagedata;

		public sendTextToServer(MessageData messagedata){
			this.messagedata = messagedata;
		}
		@Override
		protected String doInBackground(String... params) {
			return  null;
		}	
			@Override
			protected void onPostExecute(String result) {

					CADataMng.getInstance().sendMessageToServer(messagedata.getMsg(),
							messagedata.getOppID(), messagedata.getConvoId(),
							messagedata.getMyID(), messagedata.getMyPin(),
							messagedata.getOppPin(),"TextMessage",messagedata.getMsgID(),true);

			}
	};
}
