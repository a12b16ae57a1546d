/*
 * Turns intents describing chat events into status-bar notifications. onHandleIntent runs on the
 * IntentService worker thread and picks a builder method from the SCREEN extra. Each builder
 * composes a title and text, wraps an Intent for MainActivity or PinListActivity in a
 * PendingIntent, and hands the result to setNotificationManager. That method posts every
 * notification under the single id R.string.app_name, so a new one replaces the one shown before,
 * and it briefly wakes the screen. Several builders skip posting while Const.currentScreen shows
 * the matching screen, and most of them consult the sound preference held in set.
 */
package com.chat.pintel.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.chat.pintel.MainActivity;
import com.chat.pintel.MainApplication;
import com.chat.pintel.PinListActivity;
import com.chat.pintel.R;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.HideChat;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationMessageInternal extends IntentService {
	
	/**
	 * Preference reader whose isSoundOnNotification decides whether the default notification sound
	 * is attached; it is built from the application context rather than the service's own.
	 */
	private SharedPreferenceUtil set = null;
	
	public NotificationMessageInternal() {
		super("NotificationMessageInternal");
		set = new SharedPreferenceUtil(MainApplication.getContext());
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Re-created here if null so that every builder below can call set.isSoundOnNotification
		// without checking.
		if(set == null){
			set = new SharedPreferenceUtil(MainApplication.getContext());
		}
		// SCREEN must be present because each branch calls equalsIgnoreCase on it; a value that
		// matches no branch posts nothing.
		String screen = intent.getStringExtra("SCREEN");
		if(screen.equalsIgnoreCase("MESSAGE")){
			String message = intent.getStringExtra("Message");
			String convoId = intent.getStringExtra("ConvoId");
			String Mypin = intent.getStringExtra("Mypin");
			String OppPin = intent.getStringExtra("OppPin");
			String OppId = intent.getStringExtra("OppId");
			// oppPin and oppId are forwarded, but neither builder reads them; the sender name
			// comes from the local contact and HideChat data instead.
			raiseNotification(message,convoId,Mypin,OppPin,OppId);
		}else if(screen.equalsIgnoreCase("Screenshot")){
			String message = intent.getStringExtra("Message");
			String convoId = intent.getStringExtra("ConvoId");
			String Mypin = intent.getStringExtra("Mypin");
			String OppPin = intent.getStringExtra("OppPin");
			String OppId = intent.getStringExtra("OppId");
			raiseNotificationScreenshot(message,convoId,Mypin,OppPin,OppId);
		}else if(screen.equalsIgnoreCase("PINDELETE")){
			String pin = intent.getStringExtra("PIN");
			// The PIN extra is concatenated as is, so a missing extra gives the text "null has
			// been deleted".
			String message = pin + " has been deleted";
			raiseNotificationPinDelete(message);
		}else if(screen.equalsIgnoreCase("CREATEPIN")){
			String pin = intent.getStringExtra("PIN");
			raiseNotificationPinCreation(pin);
		}else if(screen.equalsIgnoreCase("CONVODELETE")){
			String message = "Conversation has been deleted";
			raiseNotificationdeLConvo(message);
		}else if(screen.equalsIgnoreCase("PINDOESNOTEXIST")){
			String message = "This PIN is already taken. Please try a new one";
			raiseNotificationPinDoesNotExist(message);
		}
		
		else if(screen.equalsIgnoreCase("CONVERSATIONDELETIONONRECIEVER")){
			
			System.out.println("in notification  deletion on reciever side");
			String pinorname = intent.getStringExtra("PINORNAME");
			// Reuses the conversation-deletion builder, so this posts even while a conversation or
			// the pin list is open, unlike the pin builders.
			String message = pinorname + " has deleted the chat";
			raiseNotificationdeLConvo(message);
		}
		
		else if(screen.equalsIgnoreCase("PINDELETIONONRECIEVER")){
			// Same builder as PINDELETE, so it has the same pin-list screen check and the same
			// forced sound.
			String pinorname = intent.getStringExtra("PINORNAME");
			String message = pinorname + " has been deleted";
			raiseNotificationPinDelete(message);
		}
	}
	
	/**
	 * Posts a new-message notification unless the conversation screen is open, and only when a
	 * HideChat row exists for convoId with a privacy value other than "4". The text is built in
	 * three stages: a custom message or template, otherwise a sender name plus the message, and
	 * then a privacy "1" override. Tapping opens MainActivity with the ConvoId and
	 * triggeredFromIntent extras.
	 */
	private void raiseNotification(String message,String convoId, String mypin, String oppPin, String oppId){
		
		//logic of throwing notification
		if(Const.currentScreen != Const.ScreenConversation){
			// Every MainActivity intent built in this class has the same component and no action,
			// so with request code 0 and FLAG_UPDATE_CURRENT they resolve to one PendingIntent
			// whose extras the newest notification overwrites.
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.putExtra("ConvoId", convoId);
			intent.putExtra("triggeredFromIntent", "yes");
			// The fallback branch below calls size() on this list directly, so
			// getContactDataByConvoId is expected to return a list, possibly an empty one.
			ArrayList<Contacts> contact = CADataMng.getInstance().getInstanceDb(getBaseContext()).getContactDataByConvoId(convoId);
			HideChat hideChat = CADataMng.getInstance().getInstanceDb(getBaseContext()).getHideChatData(convoId);
			if(hideChat != null){
				if(hideChat.getPrivacy()!= null && !hideChat.getPrivacy().equalsIgnoreCase("4")){
					String messageNotication = null ;
					String pinName;
					// A custom message counts only when it is non-null, non-empty and not the
					// literal text "null". It is then shown verbatim unless one of the two cases
					// below rewrites it.
					if(hideChat != null && hideChat.getCustomNotificationMessage()!= null && !hideChat.getCustomNotificationMessage().equalsIgnoreCase("null") && hideChat.getCustomNotificationMessage().length() > 0){
						messageNotication = hideChat.getCustomNotificationMessage();
						pinName = "Pintel";
						if(message.equalsIgnoreCase("Image")){
							
							// The sender is the HideChat pin name when the first contact's pin
							// name equals it, otherwise the opposite PIN, also when that contact
							// has no pin name.
							if(contact != null && contact.size() > 0 && contact.get(0).getPinName() != null && contact.get(0).getPinName().equalsIgnoreCase(hideChat.getPinName())){
								messageNotication = hideChat.getPinName() + " sent " + message;
							}else{
								messageNotication = hideChat.getOppIN() + " sent " + message;
							}
						}else if(hideChat.getCustomNotificationMessage().equalsIgnoreCase(hideChat.getOppIN()+ " says 'message text'")||(hideChat.getCustomNotificationMessage().equalsIgnoreCase(hideChat.getPinName()+ " says 'message text'"))) {
							if(contact != null && contact.size() > 0 && contact.get(0).getPinName() != null && contact.get(0).getPinName().equalsIgnoreCase(hideChat.getPinName())){
								messageNotication = hideChat.getPinName() + " says " + message;
							}else{
								messageNotication = hideChat.getOppIN() + " says " + message;
							}
						}
					}else{
						// Without a custom message the sender is the first contact's pin name,
						// falling back to mypin when that name is blank or no contact exists. For
						// example, contact "Alpha" with message "hi" gives "Alpha says hi", while
						// "Image" gives "Alpha sent Image".
						if(contact.size() > 0){
							pinName = contact.get(0).getPinName();
							if(pinName == null || pinName.trim().length() <= 0){
								pinName = mypin;
							}
						}else{
							pinName = mypin;
						}
						
						if(message.equalsIgnoreCase("Image")){
							messageNotication = pinName + " sent " + message;
						}else{
							messageNotication = pinName + " says " + message;	
						}
						// The title becomes the app name because the sender name is already part
						// of the text.
						pinName = "Pintel";
						
					}
					// Privacy "1" overrides the text computed above. With no custom message, or
					// with one of the 'message text' templates, the text becomes "You have a new
					// message", so the body is hidden; any other custom message is shown verbatim.
					if(hideChat.getPrivacy() != null && hideChat.getPrivacy().equalsIgnoreCase("1")){
						if(hideChat.getCustomNotificationMessage() == null || hideChat.getCustomNotificationMessage().equalsIgnoreCase("") || hideChat.getCustomNotificationMessage().equalsIgnoreCase("null")){
							messageNotication = "You have a new message";
							pinName = "Pintel";
						}else{
							messageNotication = hideChat.getCustomNotificationMessage();
							if(hideChat.getCustomNotificationMessage().equalsIgnoreCase(hideChat.getOppIN()+ " says 'message text'")||(hideChat.getCustomNotificationMessage().equalsIgnoreCase(hideChat.getPinName()+ " says 'message text'"))) {
								if(contact != null && contact.size() > 0 && contact.get(0).getPinName() != null && contact.get(0).getPinName().equalsIgnoreCase(hideChat.getPinName())){
									messageNotication = "You have a new message";
								}else{
									messageNotication = "You have a new message";
								}
							}
							pinName = "Pintel";
						}
					}
					//Build the steps of the PendingIntent
					
					PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
			        .setSmallIcon(R.drawable.icon)
			        .setWhen(System.currentTimeMillis())
			        .setContentTitle(pinName)
			        .setContentText(messageNotication)
			        .setContentIntent(pIntent);
					
					// Sound follows the user's preference; FLAG_AUTO_CANCEL below removes the
					// notification once it is tapped.
					if(set.isSoundOnNotification()){
						Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						notification.setSound(soundUri);
						
					}
					Notification builtNotification = notification.build();
					builtNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					setNotificationManager(builtNotification);
				}
			}	
		}
		
	}
	
	/**
	 * Posts a screenshot alert with no screen check, and a missing HideChat row is allowed. A
	 * usable custom message is shown as is and leaves the title null. Otherwise the title is the
	 * sender name, chosen as in raiseNotification, and the text reads, for example, "Alpha has
	 * taken a Screenshot". The tap intent carries ConvoId but not triggeredFromIntent.
	 */
	private void raiseNotificationScreenshot(String message,String convoId, String mypin, String oppPin, String oppId){
		
		//logic of throwing notification
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			intent.putExtra("ConvoId", convoId);
			ArrayList<Contacts> contactArray = CADataMng.getInstance().getInstanceDb(getBaseContext()).getContactDataByConvoId(convoId);
			HideChat hideChat = CADataMng.getInstance().getInstanceDb(getBaseContext()).getHideChatData(convoId);
			String messageNotication;
			String pinName = null;
			if(hideChat != null && hideChat.getCustomNotificationMessage() != null && !hideChat.getCustomNotificationMessage().equalsIgnoreCase("null") && hideChat.getCustomNotificationMessage().length() > 0){
				messageNotication = hideChat.getCustomNotificationMessage();
			}else{
				// contactArray is dereferenced directly, so the query must return a list even when
				// it is empty.
				if(contactArray.size() > 0){
					pinName = contactArray.get(0).getPinName();
					if(pinName == null || pinName.trim().length() <= 0){
						pinName = mypin;
					}
				}else{
					pinName = mypin;
				}
				
				messageNotication = pinName+" has taken a Screenshot";
			}
			
			
			//Build the steps of the PendingIntent
			
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
	        .setSmallIcon(R.drawable.icon)
	        .setWhen(System.currentTimeMillis())
	        .setContentTitle(pinName)
	        .setContentText(messageNotication)
	        .setContentIntent(pIntent);
			
			if(set.isSoundOnNotification()){
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification.setSound(soundUri);
				
			}
			Notification builtNotification = notification.build();
			builtNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			setNotificationManager(builtNotification);
		
	}
	
	
	/**
	 * Announces a created PIN unless the pin list is already on screen; for example, pin "1234"
	 * gives "PIN:1234 has been created". Tapping opens PinListActivity instead of MainActivity.
	 */
	private void raiseNotificationPinCreation(String pin) {
		
		if (Const.currentScreen != Const.ScreenPinList) {
			Intent intent = new Intent(getBaseContext(), PinListActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle("Pintel")
					.setContentText("PIN:"+pin + " has been created")
					.setContentIntent(pIntent);
			if(set.isSoundOnNotification()){
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification.setSound(soundUri);
				
			}
			Notification builtNotification = notification.build();
			builtNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			setNotificationManager(builtNotification);
		}
	}

	/**
	 * Posts the given text with a MainActivity tap target and no screen check; it serves both
	 * local and remote conversation deletions.
	 */
	private void raiseNotificationdeLConvo(String message) {
		
		
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle("Pintel")
					.setContentText(message)
					.setContentIntent(pIntent);
			if(set.isSoundOnNotification()){
				Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notification.setSound(soundUri);
				
			}
			Notification builtNotification = notification.build();
			builtNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			setNotificationManager(builtNotification);
		
	}
	
	/**
	 * Skipped while the pin list is shown. Otherwise it always plays the default sound, ignoring
	 * the sound preference, via setNotificationAndPendingIntent.
	 */
	private void raiseNotificationPinDoesNotExist(String message) {
		if (Const.currentScreen != Const.ScreenPinList) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			setNotificationAndPendingIntent(message, intent, soundUri);
		}
		
	}

	
	
	/**
	 * Uses the framework Notification.Builder and getNotification rather than NotificationCompat,
	 * and always attaches the given sound.
	 */
	private void setNotificationAndPendingIntent(String message, Intent intent,Uri soundUri) {
		
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle("Pintel")
				.setContentText(message)
				.setContentIntent(pIntent)
				.setSound(soundUri)
				.getNotification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		setNotificationManager(notification);
	}

	/**
	 * Same steps as setNotificationAndPendingIntent written inline: skipped on the pin-list
	 * screen, with the default sound always set regardless of the preference.
	 */
	private void raiseNotificationPinDelete(String message) {
		if (Const.currentScreen != Const.ScreenPinList) {
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Intent intent = new Intent(getBaseContext(), MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.icon)
					.setWhen(System.currentTimeMillis())
					.setContentTitle("Pintel")
					.setContentText(message)
					.setContentIntent(pIntent)
					.setSound(soundUri)
					.getNotification();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
			setNotificationManager(notification);
			
		}
	}
	
	/**
	 * Posts with the fixed id R.string.app_name, so whichever notification arrives last replaces
	 * the previous one. It then acquires a full wake lock with ACQUIRE_CAUSES_WAKEUP, which
	 * switches the screen on.
	 */
	private void setNotificationManager(Notification notificationUniversal){
		// Pass the Notification to the NotificationManager:
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(R.string.app_name, notificationUniversal);
		PowerManager pManager  = (PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE);
		final PowerManager.WakeLock mWakelock = pManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
		mWakelock.acquire();
		//Create a timer to release the WakeLock shortly afterwards.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask()
		{
			@Override
			public void run() {
				mWakelock.release();
				timer.cancel();
			}
		};
		// The delay is 10 milliseconds. The task releases the lock and cancels the Timer, which
		// ends the timer's thread after this single run.
		timer.schedule(task, 10l);
	}

}
