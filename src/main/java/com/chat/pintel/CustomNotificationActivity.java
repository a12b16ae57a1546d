/*
 * Shows and changes the notification text and notification privacy code used for one conversation.
 * onCreate reads the conversation and opponent ids from the intent, loads the conversation's
 * HideChat row or creates a default one, and sets the privacy code from whether the conversation
 * is in the hidden list. init then builds the current-text view, the no-notification toggle and a
 * list of preset texts, and setActionbar builds the bar. Picking a preset or flipping the toggle
 * sends the text and privacy code through SendCustomNotificationToServer, whose callback
 * setNotificationText shows the result; a local broadcast can also replace the shown text. The
 * screen also registers itself in CADataMng to show pin-deleted, chat-deleted and screenshot
 * alerts.
 */
package com.chat.pintel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chat.filetransfer.SendCustomNotificationToServer;
import com.chat.pintel.adapter.DisplayCustomNoticationAdapter;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.HideChat;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

public class CustomNotificationActivity extends BaseActivity implements IDelegateUpdateDelConvoReciever,AdapterView.OnItemClickListener,SendCustomNotificationToServer.NotificationTextCallback{
	
	private Context mContext;
	private SharedPreferenceUtil set;
	private TypeFaceClass typefaceClass;
	
	private ToggleButton noNotificationTBtn;
	private TextView currentNotification;
	/**
	 * Privacy code sent with every change: "4" while the no-notification toggle is on, otherwise
	 * "1" if the conversation is in the hidden list and "0" if not.
	 */
	private String choosenPrivacy="0";
	
	private HideChat hideChat;
	
	private Contacts contact;
	private String convoId,comeFrom,oppnentId;
	private LinearLayout layout_currentNotificationheader;
	
	private DisplayCustomNoticationAdapter custonNotificationAdapter;
	private ListView listView;
	private ArrayList<String> notificationArrayList;
	private String currentNotificationTxt;
	private CustomAlertMessage customAlertMessage;
	/**
	 * Remembers the hidden-list state so that turning the toggle off can restore "1" or "0".
	 */
	private boolean isHideChatOn=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customnotification);
		mContext=this;
		// CADataMng holds one alert target, so the screen that sets it last receives
		// deleteConvoReciever calls.
		CADataMng.getInstance().idelUpdateDelRec=this;
		if(getIntent()!=null){
			convoId=getIntent().getStringExtra("ConvoId");
			oppnentId=getIntent().getStringExtra("OppnentId");
			comeFrom=getIntent().getStringExtra("ComeFrom");
			// May be null here; the block below fills it in.
			hideChat = CADataMng.getInstance().getInstanceDb(mContext).getHideChatData(convoId);
			try {
				// A failed lookup leaves contact null, and every name check below then falls back
				// to the opponent pin.
				contact = CADataMng.getInstance().getInstanceDb(mContext).getContactDataByConvoIdID(convoId);
			} catch (Exception e) {
				
			}
			// A chat without its hidden-chat row gets one with the defaults the chat list gives.
			if (hideChat == null) {
				ConversationData conv = CADataMng.getInstance().getInstanceDb(mContext).getConversationData(convoId);
				// The opponent pin serves as the pin name, as the opponent IN and in the default
				// text, with privacy "0".
				hideChat = new HideChat(convoId, conv.getOppPIN(), conv.getMyPIN(), conv.getOppPIN(), conv.getOppID(), conv.getOppPIN() + " says 'message text'", "0");
				CADataMng.getInstance().getInstanceDb(mContext).putHideChatInDatabase(hideChat);
			}
		} 
		
		// init may still override this with "4" when the stored privacy is "4".
		if(CADataMng.getInstance().getInstanceDb(mContext).checkConvoIdInHideOrNot(convoId)){
			isHideChatOn=true;
			choosenPrivacy="1";
		}else{
			isHideChatOn=false;
			choosenPrivacy="0";
		}
		
		// init creates typefaceClass and set, which setActionbar and onRestart use, so init must
		// run first.
		init();
		setActionbar();
		registerBroadCastReciver();
	}
	
	private BroadcastReceiver receiverNotification;
	
	private void registerBroadCastReciver(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.chat.pintel.customnotification");
		receiverNotification=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String convoIdNoti=intent.getStringExtra("convoId");
				String msg=intent.getStringExtra("message");
				// Only broadcasts for this conversation change the shown text, and the ids are
				// compared ignoring case.
				if(convoIdNoti.equalsIgnoreCase(convoId)){
					currentNotification.setText(msg);
				}
			}
		};
		// Registered with LocalBroadcastManager, so only broadcasts from inside the app arrive;
		// onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverNotification, filter);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Const.screenNo=0;
		Const.currentScreen=Const.ScreenCustomNotification;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// A null XMPP connection counts as a lost login: the service's running flag is reset and
		// the service is started again.
		if(XMPPConnectionServices.getInstance().connection==null){
			CheckNetworkOrServerLoginService.isServiceRunning=false;
			startService(new Intent(mContext,CheckNetworkOrServerLoginService.class));
		}
		// The unlock screen opens only when the password lock is enabled and isAppInBackground is
		// set; the back button clears that flag before finishing.
		if (set.isPasswordScreenOn()) {
			if(isAppInBackground){
				Intent intent = new Intent(mContext,PasswordUnLockActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves the screen id to preferences before clearing the shared value.
		set.setScreenNumber(Const.currentScreen);
		Const.currentScreen=0;
	}
	
	public void init() {
		typefaceClass = new TypeFaceClass(mContext);
		set = new SharedPreferenceUtil(mContext);
		customAlertMessage=new CustomAlertMessage();
		currentNotification=findViewById(R.id.currentNotification);
		noNotificationTBtn=findViewById(R.id.cusnotification_nonotification_toggleButton);
		
		// A stored text that equals either default form is shown with the pin name when the
		// contact's pin name matches, and with the opponent IN otherwise. Example: opponent IN
		// "A12", pin name "Bob", stored "A12 says 'message text'", contact pin name "bob": the
		// names match ignoring case, so the view shows "Bob says 'message text'". Any other stored
		// text is shown as is, and a null or empty one gives the pin-name default.
		if(hideChat != null){
			if(hideChat.getPrivacy() != null && hideChat.getPrivacy().equalsIgnoreCase("4")){
				choosenPrivacy="4";
				noNotificationTBtn.setChecked(true);
			}
			if(hideChat.getCustomNotificationMessage() != null && hideChat.getCustomNotificationMessage().length()>0){
				if(hideChat.getCustomNotificationMessage().equalsIgnoreCase(hideChat.getOppIN() + " says 'message text'") || hideChat.getCustomNotificationMessage().equalsIgnoreCase(hideChat.getPinName()+" says 'message text'")){
					if(contact != null && contact.getPinName() != null && contact.getPinName().equalsIgnoreCase(hideChat.getPinName())){
						currentNotification.setText(hideChat.getPinName()+" says 'message text'");
					}else{
						currentNotification.setText(hideChat.getOppIN() + " says 'message text'");
					}
				}else{
					currentNotification.setText(hideChat.getCustomNotificationMessage());
				}
			}else{
				currentNotification.setText(hideChat.getPinName()+" says 'message text'");
			}
		}
		
		listView=findViewById(R.id.customnotificationListview);
		
		layout_currentNotificationheader=findViewById(R.id.layout_currentNotificationheader);
		layout_currentNotificationheader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AddCustomNotificationActivity.class);
				intent.putExtra("ConvoId", convoId);
				intent.putExtra("OppnentId",oppnentId);
				intent.putExtra("CurrentNotification", currentNotification.getText());
				intent.putExtra("Privacy", choosenPrivacy);
				// Hands the current text and privacy code to the editing screen with request code
				// 100.
				startActivityForResult(intent, 100);
			}
		});
		
		noNotificationTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// The view text is not changed here; it changes only when the send task calls
				// setNotificationText.
				if(isChecked){
					choosenPrivacy="4";
					
					// A default "says 'message text'" notification is sent as an empty custom text
					if(currentNotification.getText().toString().equalsIgnoreCase(hideChat.getOppIN() + " says 'message text'") || currentNotification.getText().toString().equalsIgnoreCase(hideChat.getPinName()+" says 'message text'")){
						new SendCustomNotificationToServer(CustomNotificationActivity.this,convoId, oppnentId, CustomNotificationActivity.this).execute("", choosenPrivacy);	
					}else{
						new SendCustomNotificationToServer(CustomNotificationActivity.this,convoId, oppnentId, CustomNotificationActivity.this).execute(currentNotification.getText().toString(), choosenPrivacy);
					}
				}else{
					if(isHideChatOn){
						choosenPrivacy="1";
					}else{
						choosenPrivacy="0";
					}
					// The same default-text test as in the checked branch, so a default text is
					// always sent as "".
					if(currentNotification.getText().toString().equalsIgnoreCase(hideChat.getOppIN() + " says 'message text'") || currentNotification.getText().toString().equalsIgnoreCase(hideChat.getPinName()+" says 'message text'")){
						new SendCustomNotificationToServer(CustomNotificationActivity.this,convoId, oppnentId, CustomNotificationActivity.this).execute("", choosenPrivacy);	
					}else{
						new SendCustomNotificationToServer(CustomNotificationActivity.this,convoId,oppnentId,CustomNotificationActivity.this).execute(currentNotification.getText().toString(), choosenPrivacy);	
					}
				}
			}
		});
		
		notificationArrayList=new ArrayList<String>();
		// The first two presets pick the name the same way init picks it for the current text.
		if(contact != null && contact.getPinName() != null && contact.getPinName().equalsIgnoreCase(hideChat.getPinName())){
			currentNotificationTxt=hideChat.getPinName()+" says 'message text'";
		}else{
			currentNotificationTxt=hideChat.getOppIN()+" says 'message text'";
		}
		// The list order fixes the positions onItemClick uses: 0 is the "says" default, 1 is "sent
		// a message", and 2 to 5 are the fixed texts.
		notificationArrayList.add(currentNotificationTxt);
		if(contact != null && contact.getPinName() != null && contact.getPinName().equalsIgnoreCase(hideChat.getPinName())){
			notificationArrayList.add(hideChat.getPinName()+" sent a message");
		}else{
			notificationArrayList.add(hideChat.getOppIN()+" sent a message");
		}
		notificationArrayList.add("You have a notification");
		notificationArrayList.add("You have a message");
		notificationArrayList.add("Software has been updated");
		notificationArrayList.add("Boss sent you a message ");
		
		custonNotificationAdapter=new DisplayCustomNoticationAdapter(this, notificationArrayList);
		listView.setAdapter(custonNotificationAdapter);
		listView.setOnItemClickListener(this);
	}
	
	private void setActionbar() {
		// Inflate your custom layout
		final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_mycontacts, null);

		// Set up your ActionBar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));
		
		TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text);
		// "CONTACTSCREEN" in any case gives the "Contacts" label; every other value gives "Chats".
		if(comeFrom.equalsIgnoreCase("CONTACTSCREEN")){
			labelConvo.setText("Contacts");
		}else{
			labelConvo.setText("Chats");
		}
		typefaceClass.setTypefaceNormal(labelConvo);

		TextView labelContact = actionBarLayout.findViewById(R.id.contacts_action_bar_back_text);
		labelContact.setText(" Notification");
		typefaceClass.setTypefaceMed(labelContact);

		RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isAppInBackground is the flag the onRestart lock check reads, and leaving by the
				// back button sets it false.
				isAppInBackground=false;
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiverNotification stays null only if onCreate never reached registerBroadCastReciver.
		if(receiverNotification!=null){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverNotification);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Sends the preset at the clicked position, under whatever privacy code is current.
		new SendCustomNotificationToServer(CustomNotificationActivity.this,convoId, oppnentId, CustomNotificationActivity.this).execute(notificationArrayList.get(position), choosenPrivacy);
	}
	
	@Override
	public void deleteConvoReciever(final String convoId, final String screen, final String pin) {
		// The alert is a dialog, so it is built on the UI thread whatever thread the call arrives
		// on.
		runOnUiThread(new Runnable() {
			public void run() {
				Contacts contactt = CADataMng.getInstance().getInstanceDb(mContext).getContactDataByConvoIdID(convoId);
				// A contact without a pin name is told of by the pin, as an unknown one is.
				if (contactt != null && contactt.getPinName() != null && contactt.getPinName().length() > 0) {
					// The trimmed screen value picks the alert, ignoring case:
					// "deletepinInReciver" gives pin deleted, "ScreenShot" gives screenshot, and
					// any other value gives chat deleted.
					if(screen.trim().equalsIgnoreCase("deletepinInReciver")){
						customAlertMessage.customAlertMessageBox(mContext, "Pin deleted", contactt.getPinName()+ " has deleted the pin", "DelConvo");
					}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
						customAlertMessage.customAlertMessageBox(mContext, "Screenshot", contactt.getPinName()+ " has taken a Screenshot", "ScreenShot");							
					}else{
						customAlertMessage.customAlertMessageBox(mContext, "Chat deleted", contactt.getPinName()+ " has deleted the chat", "DelConvo");
					}
				} else {
					if(screen.trim().equalsIgnoreCase("deletepinInReciver")){
						customAlertMessage.customAlertMessageBox(mContext, "Pin deleted", pin+ " has deleted the pin", "DelConvo");
					}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
						customAlertMessage.customAlertMessageBox(mContext, "Screenshot", pin+ " has taken a Screenshot", "ScreenShot");							
					}else{
						customAlertMessage.customAlertMessageBox(mContext, "Chat deleted", pin+ " has deleted the chat", "DelConvo");
					}
				}
			}
		});
	}

	@Override
	public void setNotificationText(String notificationTxt) {
		// A null reply falls back to the pin-name default text.
		if(notificationTxt != null){
			currentNotification.setText(notificationTxt);
		}else{
			currentNotification.setText(hideChat.getPinName()+" says 'message text'");
		}
	}
}
