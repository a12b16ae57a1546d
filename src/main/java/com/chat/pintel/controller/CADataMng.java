/*
 * Process-wide singleton that connects the XMPP layer, the local database and the screens.
 * Incoming messages, pin queries, acknowledgements and delivery receipts arrive through the
 * delegate methods it implements. It stores them through the lazily opened
 * ContentDataSourceOfImage and passes updates on to whichever screen delegate field is set,
 * dropping the update when that field is null. Outgoing text is saved by composeFirstMessage and
 * sent by sendMessageToServer, which queues the message id in currentMessages so a later
 * acknowledgement can mark the oldest pending one. sharedPreferenceUtil is assigned only inside
 * getInstanceDb, so paths that read preferences depend on getInstanceDb having run first.
 */
package com.chat.pintel.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.chat.pintel.MainActivity;
import com.chat.pintel.MainApplication;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.interfacemodel.IDelegateComposeMessageUpdateView;
import com.chat.pintel.interfacemodel.IDelegateDeliveredReciept;
import com.chat.pintel.interfacemodel.IDelegateService;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.interfacemodel.IDelegateUpdateFirstTick;
import com.chat.pintel.interfacemodel.IDelegateUpdateView;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewAfterDelConvo;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewCompose;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewComposeScreen;
import com.chat.pintel.interfacemodel.IdelegateRecieveMessageUpdate;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.HideChat;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.providers.CustomMessagePacketExtension;
import com.chat.pintel.providers.QueryIQ;
import com.chat.pintel.service.DownloadImageIntentService;
import com.chat.pintel.service.NotificationMessageInternal;
import com.chat.pintel.service.SendMessageIntentService;
import com.chat.pintel.service.ServiceHandler;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * CADataMng - This is generally known as Controller Class of our application.
 * This is a work horse of our application which handles all the things.
 * 
 */


public class CADataMng implements IDelegateService, IDelegateUpdateViewCompose,IDelegateDeliveredReciept,IDelegateUpdateView,IDelegateUpdateViewAfterDelConvo,IDelegateUpdateDelConvoReciever,IDelegateUpdateFirstTick{

	/**
	 * Ids of messages handed to the connection and still awaiting acknowledgement, in send order.
	 * sendMessageToServer appends to it, and AsycForFirstTick only ever inspects index 0, removing
	 * it once the database confirms the ack.
	 */
	public static ArrayList<MessageData> currentMessages=new ArrayList<MessageData>();

	/**
	 * Told after a received text message was stored, from InsertMessageOnReciver.onPostExecute;
	 * every delegate field here is null-checked before use, so leaving one unset just drops that
	 * update.
	 */
	public IdelegateRecieveMessageUpdate idelegateRecieveMessageUpdate;

	/**
	 * Receives pin answers from didRecicevePin and the four-argument updateView relay.
	 */
	public IDelegateUpdateViewCompose idelegateUpdateCompose;

	/**
	 * Refreshed after pin changes, and per packet id after a delivery receipt is written.
	 */
	public IDelegateUpdateView idelegateUpdate;

	/**
	 * Receives the packet id, possibly null, after an acknowledgement is processed.
	 */
	public IDelegateUpdateFirstTick idelegateUpdateFirstTick;

	public IDelegateUpdateViewAfterDelConvo idelUpdateAfterDel;

	/**
	 * Used both for receiver-side deletions and for screenshot alerts in didRecieveMessage.
	 */
	public IDelegateUpdateDelConvoReciever idelUpdateDelRec;

	/**
	 * Told only when composeFirstMessage actually stored the message.
	 */
	public IDelegateUpdateViewComposeScreen idelUpdateComposeScreen;

	public IDelegateComposeMessageUpdateView idelComposeMessage;

	private static CADataMng instance = null;

	/**
	 * Reused holder that is overwritten by each contact lookup in loadAllConversationsFromDb and
	 * getOtherConvDataContactDataByConvoId.
	 */
	private Contacts allContactEdit = new Contacts();

	private ArrayList<Contacts> conData = new ArrayList<Contacts>();

	/**
	 * Created and opened on the first getInstanceDb call, and reopened there if found closed.
	 */
	private ContentDataSourceOfImage db = null;

	/**
	 * Null until getInstanceDb first runs; rebuilt from the caller's context on every call.
	 */
	private SharedPreferenceUtil sharedPreferenceUtil;

	public ArrayList<PinItemClass> allPins = new ArrayList<PinItemClass>();

	/**
	 * In-memory conversation cache searched by getConversationById; each lookup miss appends a
	 * fresh blank entry.
	 */
	public ArrayList<ConversationData> allConversations = new ArrayList<ConversationData>();

	/**
	 * Scratch list that loadAllConversationsFromDb reassigns for each conversation it loads.
	 */
	public ArrayList<MessageData> allmessages=new ArrayList<MessageData>();	

	public ArrayList<ConversationData> allConversationsDb = new ArrayList<ConversationData>();

	/**
	 * The list that loadAllConversationsFromDb returns; it is the same object each time, so a
	 * caller holding it sees it cleared and refilled on the next load.
	 */
	public ArrayList<ConversationData> finalAllConversationsDb = new ArrayList<ConversationData>();

	public String uniqueMessageId="";

	public static CADataMng getInstance()
	{
		// Lazily created on first use; every caller shares this one instance and its lists.
		if(instance==null)
		{
			instance = new CADataMng();
		}
		return instance;	
	}
	/**Initialize the Content Data source object
	 * @param con
	 * @return ContentDataSourceOfImage object(db)
	 * Synchronized: the connection's listener thread and the screens ask for it at once, and two
	 * first opens would both create the hidden-chat table.
	 */
	public synchronized ContentDataSourceOfImage getInstanceDb(Context con) 
	{
		// The first call constructs the data source and opens it.
		if(db==null)
		{
			db = new ContentDataSourceOfImage(con);
			db.open();
		}
		// Covers a data source that was closed after creation: it is reopened instead of replaced.
		if(db!=null&&(!db.isDbOpen()))
		{
			db.open();
		}
		// Whichever context the latest caller passed becomes the source of the preference reads
		// used elsewhere in this class.
		sharedPreferenceUtil= new SharedPreferenceUtil(con);
		return db;
	}

	/**Function to know the current date and time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public String getDate_Time()
	{
		// Local device time in 24-hour form at second precision; this string becomes the date of
		// messages and pins.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(cal.getTime());
	}

	/**	Save messages to local
	 * @param context
	 * @param messageData
	 * @param myPin
	 * @param oppPin
	 * @param reciver
	 */
	public boolean saveDataToLocal(Context context,MessageData messageData,String myPin,String oppPin,String reciver)
	{
		// Stays false unless putMesageInDatabase returns non-zero, so the unknown-pin path always
		// reports false.
		boolean messageSaved=false;
		// Returns a cached conversation, or a new blank one that has already been added to
		// allConversations.
		ConversationData convoData=getConversationById(messageData.getConvoId());
		// Must come before the branches below, which read sharedPreferenceUtil.
		getInstanceDb(context);
		// An entry with an empty id is new, so it is filled from the message's ids and the two
		// pins passed in.
		if(convoData.getConvoId().equals(""))
		{
			convoData.setDisplayName(messageData.getOppID());
			convoData.setMyID(messageData.getMyID());
			convoData.setMyPIN(myPin);
			convoData.setOppID(messageData.getOppID());
			convoData.setOppPIN(oppPin);
			convoData.setConvoId(messageData.getConvoId());
		}
		// The message joins the in-memory conversation even if the database write below never
		// happens.
		convoData.addNewMessage(messageData);

		boolean hasPin = getInstanceDb(MainApplication.getContext()).hasPinInTable(myPin);
		boolean checkConvo = getInstanceDb(MainApplication.getContext()).getConversationDataByConvoId(convoData.getConvoId());

		// No stored conversation: it is created only when the myPin argument is a known pin.
		// Otherwise that pin's conversations are deleted and the peer is told.
		if(!checkConvo)
		{
			if(hasPin==true)
			{
				getInstanceDb(MainApplication.getContext()).putConversationInDatabase(convoData);
				if(getInstanceDb(MainApplication.getContext()).putMesageInDatabase(messageData, reciver)!=0)
				{
					messageSaved=true;
				}
				// On screen 1 a notification fires only when the conversation saved in preferences
				// as open differs from this one; on any other screen it always fires, subject to
				// the checks inside startInternalNotificationMessage.
				if(Const.screenNo==1){
					if(!sharedPreferenceUtil.getConvoId().equalsIgnoreCase(messageData.getConvoId())){
						startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
					}
				}
				else{
					startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
				}
			}
			else{
				boolean sucess=getInstanceDb(MainApplication.getContext()).deleteConvoByPindeltion(convoData.getMyPIN());
				getInstanceDb(MainApplication.getContext()).deleteConvoByPindeltion(convoData.getMyPIN());
				if(sucess==true){
					// The bare account id is the part before '@': "abc@host/res" gives "abc" as
					// the IQ target.
					String[] oppnentId=convoData.getOppID().split("@");
					PintelIQ pintelIQ=new PintelIQ();
					IQ iq=pintelIQ.formXmlPacketForDelConvo(convoData.getConvoId(), convoData.getMyPIN(), oppnentId[0]);
					try {
						// The IQ is sent only when a connection object exists; a
						// NotConnectedException is logged and the IQ is not retried.
						if (XMPPConnectionServices.getInstance().getInstanceConnection()!=null) {
							XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
						}
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				}
			}
		}else
		{
			// Existing conversation: only the message row is added, and here the notification
			// depends on that insert succeeding.
			if(getInstanceDb(MainApplication.getContext()).putMesageInDatabase(messageData, reciver)!=0)
			{
				messageSaved=true;
				if(Const.screenNo==1){
					if(!sharedPreferenceUtil.getConvoId().equalsIgnoreCase(messageData.getConvoId())){
						startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
					}
				}
				else{
					startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
				}
			}
		}
		return messageSaved;
	}


	private void startInternalNotificationMessage(MessageData messageData,String myPin,String oppPin,String reciver) {
		// Only received messages (flag "1") with alerts enabled in preferences produce a
		// notification; outgoing saves pass "0" and are silent.
		if(reciver.equalsIgnoreCase("1")){
			if(sharedPreferenceUtil.isNotificationAlert()){
				Intent i = new Intent(MainApplication.getContext(), NotificationMessageInternal.class);
				// Image messages show the word "Image" instead of their body.
				if(messageData.getMessageType().equalsIgnoreCase("ImageMesage")){

					i.putExtra("Message", "Image");
				}
				else{
					i.putExtra("Message",messageData.getMsg());
				}
				i.putExtra("ConvoId",messageData.getConvoId());
				i.putExtra("Mypin",myPin);
				i.putExtra("OppPin",oppPin);
				i.putExtra("OppId",messageData.getOppID());
				i.putExtra("SCREEN","MESSAGE");
				MainApplication.getContext().startService(i);
			}
		}
	}

	public long saveDataToLocalImage(Context context,MessageData messageData,String myPin,String oppPin,String reciver)
	{
		// Returns whatever putMesageInDatabase returned, or 0 when nothing was stored, such as on
		// the unknown-pin path. It follows the same steps as saveDataToLocal but gives the caller
		// the insert result.
		long stringId=0;
		ConversationData convoData=getConversationById(messageData.getConvoId());
		// Sets up the data source and preferences before the branches below use them.
		getInstanceDb(MainApplication.getContext());
		System.out.println("conversation data"+convoData.getConvoId()+reciver+messageData.getConvoId());

		if(convoData.getConvoId().equals(""))
		{
			convoData.setDisplayName(messageData.getOppID());
			convoData.setMyID(messageData.getMyID());
			convoData.setMyPIN(myPin);
			convoData.setOppID(messageData.getOppID());
			convoData.setOppPIN(oppPin);
			convoData.setConvoId(messageData.getConvoId());
		}
		convoData.addNewMessage(messageData);

		boolean hasPin = getInstanceDb(MainApplication.getContext()).hasPinInTable(myPin);
		boolean checkConvo = getInstanceDb(MainApplication.getContext()).getConversationDataByConvoId(convoData.getConvoId());
		if(!checkConvo)
		{
			if(hasPin==true)
			{
				getInstanceDb(MainApplication.getContext()).putConversationInDatabase(convoData);
				{
					// On the new-conversation path the notification below fires whatever this
					// insert returned.
					stringId=getInstanceDb(MainApplication.getContext()).putMesageInDatabase(messageData,reciver);
					if(Const.screenNo==1){
						if(!sharedPreferenceUtil.getConvoId().equalsIgnoreCase(messageData.getConvoId())){
							startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
						}
					}
					else{
						startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
					}
				}
			}
			else{
				boolean sucess=getInstanceDb(MainApplication.getContext()).deleteConvoByPindeltion(convoData.getMyPIN());
				getInstanceDb(MainApplication.getContext()).deleteConvoByPindeltion(convoData.getMyPIN());
				if(sucess==true){
					String[] oppnentId=convoData.getOppID().split("@");
					PintelIQ pintelIQ=new PintelIQ();
					IQ iq=pintelIQ.formXmlPacketForDelConvo(convoData.getConvoId(), convoData.getMyPIN(), oppnentId[0]);
					try {
						if (XMPPConnectionServices.getInstance().getInstanceConnection()!=null) {
							XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
						}
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				}
			}

		}
		else
		{
			stringId=getInstanceDb(MainApplication.getContext()).putMesageInDatabase(messageData, reciver);
			// For an existing conversation, a zero result suppresses the notification.
			if(stringId!=0){
				if(Const.screenNo==1){
					if(!sharedPreferenceUtil.getConvoId().equalsIgnoreCase(messageData.getConvoId())){
						startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
					}
				}
				else{
					startInternalNotificationMessage(messageData,myPin,oppPin,reciver);
				}
			}
		}
		return stringId;
	}

	public ConversationData getConversationById(String convoId)
	{
		// Linear, case-sensitive search over the cache; a null id never matches, so it yields a
		// new entry.
		for(ConversationData convodata:allConversations)
		{
			if(convodata.getConvoId().equals(convoId))
			{
				return convodata;
			}
		}
		// On a miss a blank conversation is cached and returned; callers spot it by its empty id.
		ConversationData convodata=new ConversationData();
		allConversations.add(convodata);
		return convodata;
	}


	/**loading all conversations from local
	 * @param context
	 * @return ArrayList of conversations
	 */
	public ArrayList<ConversationData> loadAllConversationsFromDb(Context context)
	{
		// Opens the data source first so the clears and reads below have a database.
		getInstanceDb(context);
		if(allConversationsDb.size()>0)
		{
			allConversationsDb.clear();
		} 
		if(allmessages.size()>0)
		{
			allmessages.clear();
		}
		if(finalAllConversationsDb.size()>0)
		{
			finalAllConversationsDb.clear();
		}
		if(getInstanceDb(MainApplication.getContext())!=null)
		{
			// Conversation rows come fresh from the database, separate from the objects cached in
			// allConversations.
			allConversationsDb = getInstanceDb(MainApplication.getContext()).getConversationData();
		}
		for(int i=0;i<allConversationsDb.size();i++)
		{
			ConversationData converdata=allConversationsDb.get(i);

			// Hide-chat settings are attached only when a row exists for this conversation.
			HideChat hideChat=getInstanceDb(MainApplication.getContext()).getHideChatData(allConversationsDb.get(i).getConvoId());
			if(hideChat!=null)
				converdata.setHideChatObject(hideChat);

			// Each stored message of the conversation is appended, in the order the query returns
			// them.
			allmessages = getInstanceDb(MainApplication.getContext()).getMeassageDataByConvoId(allConversationsDb.get(i).getConvoId(), 1);
			for(int j=0;j<allmessages.size();j++)
			{
				MessageData messagedata=allmessages.get(j);
				converdata.addNewMessage(messagedata);
			}

			/////for getting one element
			allContactEdit = getInstanceDb(MainApplication.getContext()).getContactDataByConvoIdID(allConversationsDb.get(i).getConvoId());
			converdata.setContacts(allContactEdit);

			// The unread count is stored as text, so 3 unread messages become "3".
			converdata.setCountUnread(""+getInstanceDb(MainApplication.getContext()).getUnreadMessageCount(allConversationsDb.get(i).getConvoId()));
			finalAllConversationsDb.add(converdata);
		}
		return finalAllConversationsDb;
	}

	public Contacts getOtherConvDataContactDataByConvoId(String convoid){

		// conData is emptied on each call; the contact found is also kept in allContactEdit.
		if(conData.size()>0)
		{
			conData.clear();
		}
		allContactEdit = getInstanceDb(MainApplication.getContext()).getContactDataByConvoIdID(convoid);
		return allContactEdit;
	}

	@Override
	public void didRecicevePin(QueryIQ iq) {
		if(idelegateUpdateCompose!=null){
			idelegateUpdateCompose.updateView(iq.getPacketID(),iq.getQueryElement().getPin(),"","");
		}
	}

	@Override
	public void didRecieveMessage(MessageData messagedata,String oppPin,String myPin, boolean recieve) {
		// Messages arriving while the connection is missing or disconnected are dropped without
		// being stored.
		if(XMPPConnectionServices.getInstance().connection!=null){
			if(XMPPConnectionServices.getInstance().connection.isConnected()){
				Log.v("TAG", "Connection is connected while receiving Message Data"+" "+messagedata.getMsg());
				// The sender's date is replaced by this device's receive time.
				messagedata.setDate(getDate_Time());

				if(recieve){
					// Only text, image and screenshot types are handled, and only when recieve is
					// true; anything else is ignored.
					if(messagedata.getMessageType().equalsIgnoreCase("TextMessage")){
						new InsertMessageOnReciver(messagedata,oppPin,myPin,"1").execute();
					}else if(messagedata.getMessageType().equalsIgnoreCase("ImageMesage")){
						// A message id that is already stored is skipped, so a repeated image
						// message does not start a second download.
						boolean hasMessageID=getInstanceDb(MainApplication.getContext()).hasMessageInTable(messagedata.getMsgID());
						if(!hasMessageID){
							Intent intent = new Intent(MainApplication.getContext(), DownloadImageIntentService.class);
							intent.putExtra("MESSAGE",messagedata);
							MainApplication.getContext().startService(intent);
						}
					}
					else if(messagedata.getMessageType().equalsIgnoreCase("MessageTypeScreenShot")){
						boolean fireAlert=true;
						// Any id in MainActivity.iqlistID that matches after trimming, ignoring
						// case, suppresses the screenshot alert.
						for(int i=0;i<MainActivity.iqlistID.size();i++){
							if(MainActivity.iqlistID.get(i).trim().equalsIgnoreCase(messagedata.getMsgID())){
								fireAlert=false;
							}
						}
						if(fireAlert){
							if(sharedPreferenceUtil.isNotificationAlert()){
								Intent i = new Intent(MainApplication.getContext(), NotificationMessageInternal.class);
								i.putExtra("Message","Screenshot");
								i.putExtra("ConvoId",messagedata.getConvoId());
								i.putExtra("Mypin",myPin);
								i.putExtra("OppPin",oppPin);
								i.putExtra("OppId",messagedata.getOppID());
								i.putExtra("SCREEN","Screenshot");
								MainApplication.getContext().startService(i);
							}
							if(idelUpdateDelRec!=null){
								// The delegate gets the screen value "ScreenShot" together with
								// the caller's myPin.
								idelUpdateDelRec.deleteConvoReciever(messagedata.getConvoId(),"ScreenShot",myPin);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void AckRecievied(String ackRecieved)
	{
		// The ack text is not used: each ack just checks the oldest pending message in
		// currentMessages.
		new AsycForFirstTick().execute();
	}

	@Override
	public void didReciceve(QueryIQ iq) {
		// "delete_pin" only refreshes the view; any other opcode stores the IQ's pin with a fixed
		// description and the current time, then refreshes.
		if(iq.getQueryElement().getOpcode().equals("delete_pin"))
		{
			if(idelegateUpdate!=null)
				idelegateUpdate.updateView();
		}
		else
		{
			PinItemClass pinItem = new PinItemClass(iq.getQueryElement().getPin(),"Description Text",getDate_Time());
			getInstanceDb(MainApplication.getContext()).putPinInDatabase(pinItem);
			if(idelegateUpdate!=null)
				idelegateUpdate.updateView();
		}
	}

	@Override
	public void updateView(String packetId, String pinId,String specialMessage,String myOldPin) {
		// Relay only; no state changes here.
		if(idelegateUpdateCompose!=null)
			idelegateUpdateCompose.updateView(packetId,pinId,specialMessage,myOldPin);

	}

	@Override
	public void getDeliveryReciept(String packetid)
	{
		// The receipt is written off the main thread, and the per-packet refresh follows in
		// onPostExecute.
		new AsycForSecondTick().execute(packetid);
	}

	@Override
	public void updateView() {
		if(idelegateUpdate!=null){
			idelegateUpdate.updateView();
		}

	}

	/**Saves the first chat message of a conversation locally
	 * @param message
	 * @param pinIdTostartChatWith
	 * @param convoId
	 * @param myId
	 * @param pinchoosen
	 * @param pinTostartChatWith
	 * @param messageType
	 * @param uniqueMessageId
	 */
	public void composeFirstMessage(final String message,final String pinIdTostartChatWith,final String convoId,final String myId,final String pinchoosen,final String pinTostartChatWith,final String messageType,String uniqueMessageId,boolean sendFrom){

		String tagMessage="";	
		MessageData messagedata=new MessageData();
		// tagMessage is either empty or equal to message, so both branches below store the
		// original, unencoded text.
		if(message.contains("<")||message.contains(">")||message.contains("&")){
			tagMessage=message;
			String urlEncoder = null;
			try {
				urlEncoder = URLEncoder.encode(message,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			final String encoding=urlEncoder;
			System.out.println("message in encoding"+encoding);
		}
		// Image messages are not stored by this method.
		if(!messageType.equalsIgnoreCase("ImageMesage")){
			messagedata.setConvoId(convoId);
			messagedata.setMyID(myId);
			messagedata.setOppID(pinIdTostartChatWith);
			if(tagMessage.contains("<")||tagMessage.contains(">")||tagMessage.contains("&")){
				System.out.println("in encode in message 1"+tagMessage);
				messagedata.setMsg(tagMessage);
			}
			else{
				messagedata.setMsg(message);
			}
			messagedata.setDate(getDate_Time());
			messagedata.setMsgID(uniqueMessageId);
			messagedata.setMessageType(messageType);
			messagedata.setSendToServer("0");
			messagedata.setSendToServerOpp("0");
			// Receiver flag "0" marks this as the device's own message, so
			// startInternalNotificationMessage never raises an alert for it.
			boolean reponse=saveDataToLocal(MainApplication.getContext(), messagedata, pinchoosen,pinTostartChatWith,"0");
			if(reponse){
				if(idelUpdateComposeScreen!=null){
					idelUpdateComposeScreen.updateAfterSendFirstMessage();
				}
			}
		}
	}



	/**
	 * sending the  message to  server when the connection  is successfull.
	 */
	public void sendMessageToServer(String message,final String pinIdTostartChatWith,final String convoId,final String myId,final String pinchoosen,final String pinTostartChatWith,final String messageType,String uniqueMessageId,boolean sendFrom){

		// Addressed to the opponent's id as a chat-type message.
		Message m = new Message(pinIdTostartChatWith, Message.Type.chat);
		final String plainMessage = message;
		// Only text containing <, > or & is URL-encoded; for example "a<b" becomes "a%3Cb", which
		// then goes into the extension and, when sendFrom is false, into the body.
		if(messageType.equalsIgnoreCase("TextMessage")&&(message.contains("<")||message.contains(">")||message.contains("&"))){
			String urlEncoder = null;
			try {
				urlEncoder = URLEncoder.encode(message,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			message=urlEncoder;
		}
		// Every other case goes in the body as written: a text encoded above is URL-decoded back,
		// and anything else, "+" and "%" included, is left as it is.
		if(messageType.equalsIgnoreCase("TextMessage")&&!sendFrom){
			// With sendFrom false the body carries the possibly encoded text, as in "a%3Cb".
			m.setBody(message);
		}
		else{
			String decodedurl=null;
			try {
				decodedurl = message.equals(plainMessage) ? message : URLDecoder.decode(message,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			m.setBody(decodedurl);
			// Cleared whenever this branch runs, which covers image messages and text sent with
			// sendFrom true.
			ServiceHandler.imageIsUploading=false;
		}
		// The packet id is the caller's unique id, so later acks and receipts can be matched to
		// the stored row.
		m.setPacketID(uniqueMessageId);
		CustomMessagePacketExtension ext=new CustomMessagePacketExtension();
		ext.packetElements.setPin(convoId);
		ext.packetElements.setSenderID(myId);
		ext.packetElements.setMyPin(pinchoosen);
		ext.packetElements.setOppPin(pinTostartChatWith);
		// The extension always carries the possibly encoded text, whichever body was chosen.
		ext.packetElements.setMsg(message);
		ext.packetElements.setMsgType(messageType );
		ext.packetElements.setMsgDate(getDate_Time());
		ext.packetElements.setIsPinDelete("0");
		ext.setMessagePacketExtension(ext.packetElements);
		m.addExtension(ext);
		// Asks the peer for a receipt, which comes back through getDeliveryReciept.
		DeliveryReceiptManager.addDeliveryReceiptRequest(m);
		// Only a successful hand-off queues the id for acknowledgement and starts
		// SendMessageIntentService.
		if(sendMessage(m)){
			MessageData messageData=new MessageData();
			messageData.setMsgID(uniqueMessageId);
			currentMessages.add(messageData);
			new StartBackGroundTaskCon(MainApplication.getContext()).execute();
			Intent  intent=new Intent(MainApplication.getContext(),SendMessageIntentService.class);
			MainApplication.getContext().startService(intent);

		}
	}

	public boolean sendMessage(Message message)
	{
		XMPPTCPConnection conn = XMPPConnectionServices.getInstance().getInstanceConnection();
		// True means the packet was handed to a live connection, not that it was delivered.
		if (conn!=null && conn.isConnected()){
			try {
				conn.sendPacket(message);
				return true;
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	private class StartBackGroundTaskCon extends AsyncTask<String,String,String>{

		private Context mContext;

		public StartBackGroundTaskCon (Context con){
			mContext = con;
		}
		@Override
		protected String doInBackground(String... params) {
			System.out.println("in final out");
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);			
		}
	}

	@Override
	public void updateView(String packetId) {
		// Relay only; no state changes here.
		if(idelegateUpdate!=null)
			idelegateUpdate.updateView(packetId);
	}


	private class InsertMessageOnReciver extends AsyncTask<String,String,String>{

		private MessageData messageData;

		private String opppin;

		private String mypin;
		
		boolean messageInserted=false;

		boolean newConversation=false;


		/**
		 * The reciver argument is not stored; doInBackground passes "1" itself.
		 */
		public InsertMessageOnReciver(MessageData messagedata,String oppPin,String myPin,String reciver) {
			messageData=messagedata;
			opppin=oppPin;
			mypin=myPin;
		}

		@Override
		protected String doInBackground(String... params) {
			// When the opponent pin is known, a contact row linking the conversation and both pins
			// is written first.
			boolean hasPin=getInstanceDb(MainApplication.getContext()).hasPinInTable(opppin);
			if(hasPin){
				Contacts contactItem = new Contacts(messageData.getConvoId(),mypin,opppin,mypin,messageData.getOppID());
				getInstanceDb(MainApplication.getContext()).putContactInDatabase(contactItem);
			}
			// Must run before saveDataToLocal, which creates the conversation row; checked
			// afterwards, every message would look old.
			newConversation=!getInstanceDb(MainApplication.getContext()).getConversationDataByConvoId(messageData.getConvoId());
			// The pins are passed with opppin in the myPin slot and mypin in the oppPin slot,
			// which also decides which pin is checked against the pin table.
			messageInserted = CADataMng.getInstance().saveDataToLocal(MainApplication.getContext(), messageData, opppin, mypin, "1");
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if(idelegateRecieveMessageUpdate!=null&&messageInserted){
				idelegateRecieveMessageUpdate.updateRecieveMessage(messageData,opppin,mypin);
			}
			// A first message of a conversation this phone did not have: say who wants to chat.
			if(newConversation&&messageInserted){
				// A local broadcast with action "com.pack" that carries this task's mypin value as
				// OPPPIN.
				LocalBroadcastManager.getInstance(MainApplication.getContext()).sendBroadcast(new Intent("com.pack").putExtra("OPPPIN", mypin));
			}
		}
	}

	@Override
	public void updateViewAfterDelete(String convoId) {
		// Relay only; no state changes here.
		if(idelUpdateAfterDel!=null){
			idelUpdateAfterDel.updateViewAfterDelete(convoId);
		}
	}


	private class AsycForFirstTick extends AsyncTask<String,String,Boolean>{
		private String packetId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// only the oldest pending message is checked for an acknowledgement
			int i=0;
			if(i<currentMessages.size()){
				// Only a result of exactly 1 removes the head. With pending [m1, m2], a successful
				// check leaves [m2] and reports "m1"; any other result keeps m1 and reports null.
				Integer sucess=getInstanceDb(MainApplication.getContext()).upDateAckIdDatabase(currentMessages.get(i).getMsgID().trim());
				if(sucess.intValue()==1){
					packetId=currentMessages.get(i).getMsgID().trim();
					currentMessages.remove(i);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(idelegateUpdateFirstTick!=null){
				// Called even when nothing matched, in which case packetId is still null.
				idelegateUpdateFirstTick.updateFirstTick(packetId);
			}
		}
	}


	private class AsycForSecondTick extends AsyncTask<String,String,Boolean>{

		String packetId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the packet id given to getDeliveryReciept.
			getInstanceDb(MainApplication.getContext()).updateDeliveryReciptInDatabase(params[0]);
			packetId = params[0];
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(idelegateUpdate!=null){
				idelegateUpdate.updateView(packetId);
			}
		}
	}
	@Override
	public void updateFirstTick(String packetid){
	}
	@Override
	public void deleteConvoReciever(String convoId,String screen,String pin){
		Log.v("TAG DEL", "Delete Conversation");
		// Only the screen values "deletepinInReciver" and "delpinConversationSender" are handled;
		// any other value is ignored.
		if(screen.equalsIgnoreCase("deletepinInReciver")){
			Log.v("TAG DEL", "Delete Pin Receiver");
			String opppin = "";
			Contacts contactt = null;
			String screenPinInReciever="deletepinInReciver";
			try {
				// Here the convoId argument is looked up as a pin id. A missing contact makes
				// getOppIN throw, which is caught and leaves contactt null.
				contactt = getInstance().getInstanceDb(MainApplication.getContext()).getContactDataByPinID(convoId);
				Log.v("TAG DEL", "ConvoId "+convoId);
				Log.v("TAG DEL", "Delete Conversation Contact "+contactt);
				opppin=contactt.getOppIN();
				contactt.getPinName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(contactt != null){
				// Found: that pin's conversations are deleted and the delegate gets the contact's
				// opponent pin; not found: nothing is deleted and the delegate gets the argument
				// itself.
				getInstanceDb(MainApplication.getContext()).deleteConvoByPindeltion(convoId);
				if(idelUpdateDelRec!=null){
					idelUpdateDelRec.deleteConvoReciever(convoId,screenPinInReciever,opppin);
				}
			}else{
				if(idelUpdateDelRec!=null){
					idelUpdateDelRec.deleteConvoReciever(convoId,screenPinInReciever,convoId);
				}
			}
		}else if(screen.equalsIgnoreCase("delpinConversationSender")){
			Log.v("TAG DEL", "Delete Pin Sender");
			Contacts contactt=null;
			String screenConversationSender="delpinConversationSender";
			String opppin="";
			try {
				// The sender side looks the contact up by conversation id; when none is found,
				// nothing is deleted and no delegate is called.
				contactt = getInstance().getInstanceDb(MainApplication.getContext()).getContactDataByConvoIdID(convoId);
				opppin=contactt.getOppIN();
				contactt.getPinName();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(contactt != null){
				// The conversation row is removed, and then its messages are removed, before the
				// screen is told.
				getInstanceDb(MainApplication.getContext()).deleteRowConvoIdInTable(convoId);
				getInstanceDb(MainApplication.getContext()).deleteMessageInTableByConvoId(convoId);
				if(idelUpdateDelRec!=null){
					idelUpdateDelRec.deleteConvoReciever(convoId,screenConversationSender,opppin);
				}
			}
		}
	}


}
