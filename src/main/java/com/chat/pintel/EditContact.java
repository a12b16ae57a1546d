/*
 * Lets the user rename the contact of one conversation. onCreate reads the conversation id and
 * source screen, then fills the name and both pin fields from the contact record. If that lookup
 * throws, it uses the conversation record instead, with the opponent pin as the name. setActionbar
 * creates the Done view that onCreate then wires, so it must run before that wiring. Done checks
 * the name, writes it through ContentDataSourceOfImage and closes the screen, and the screen
 * serves as CADataMng's alert target until onDestroy.
 */
package com.chat.pintel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

public class EditContact extends BaseActivity implements IDelegateUpdateDelConvoReciever {

	// DATA POPULATED FROM CONTACT / CONVERSATION RECORDS
	private String convoId;
	/**
	 * Ends up as the opponent pin when only the conversation record is available.
	 */
	private String contactName;
	private String opppin;
	private String mypin;

	// UI IDENTIFIER
	private EditText new_PIN_Name;
	private EditText et_Pin;
	private EditText et_YrPin;
	private Button okbtn;
	private TextView doneContact;

	private TypeFaceClass typefaceClass;
	private SharedPreferenceUtil set;
	private CustomAlertMessage customAlertMessage;
	private String comeFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editcontact);
		typefaceClass=new TypeFaceClass(this);
		set=new SharedPreferenceUtil(this);
		customAlertMessage=new CustomAlertMessage();
		CADataMng.getInstance().idelUpdateDelRec=this;
		Const.currentScreen=Const.ScreenEditContact;
		// Without extras every field stays null, and the text fields are set to null.
		if (getIntent().getExtras() != null) {
			convoId = getIntent().getExtras().getString("convoId");
			comeFrom = getIntent().getExtras().getString("ComeFrom");
			try {
				// Any exception in this block, including one thrown by calling a getter on a null
				// result, switches to the conversation record.
				Contacts condata = CADataMng.getInstance().getOtherConvDataContactDataByConvoId(convoId);
				mypin = condata.getMypIN();
				opppin = condata.getOppIN();
				try {
					// A failure here leaves contactName null but keeps both pins.
					contactName = condata.getPinName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				ConversationData converData = CADataMng.getInstance().getInstanceDb(this).getConversationData(convoId);
				mypin = converData.getMyPIN();
				opppin = converData.getOppPIN();
				contactName = converData.getOppPIN();
			}
		}
		// doneContact is assigned inside setActionbar, so this call must come before its click
		// listener is set.
		setActionbar();
		new_PIN_Name = findViewById(R.id.et_name);
		et_Pin = findViewById(R.id.et_pin);
		et_YrPin = findViewById(R.id.et_yrpin);
		okbtn = findViewById(R.id.btn);

		new_PIN_Name.setText(contactName);
		et_Pin.setText(opppin);
		et_YrPin.setText(mypin);
		// Puts the cursor at the end of the prefilled name.
		new_PIN_Name.setSelection(new_PIN_Name.getText().toString().length());
		
		doneContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pinname = new_PIN_Name.getText().toString();
				// Only "" and a single space are rejected; for example, "  " (two spaces) passes
				// this check.
				if (pinname.equals(" ") || pinname.equals("")) {
					Toast.makeText(EditContact.this, "Please Enter the Pin Name", Toast.LENGTH_SHORT).show();
				} else if (pinname.contains("-")) {
					Toast.makeText(EditContact.this, "Donot use special character(-) in your pin name ", Toast.LENGTH_SHORT).show();
				} else {
					// The database is opened, written and closed for each save, and the screen
					// finishes only after a successful path.
					ContentDataSourceOfImage db = new ContentDataSourceOfImage(EditContact.this);
					db.open();
					db.putPinNameContactInDatabase(convoId, pinname);
					db.close();
					new_PIN_Name.setText(pinname);
					isAppInBackground=false;
					finish();
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Same restart handling as the other screens: a missing XMPP connection restarts the login
		// service, and the password lock shows only when returning from background.
		if(XMPPConnectionServices.getInstance().connection==null){
			CheckNetworkOrServerLoginService.isServiceRunning=false;
			startService(new Intent(EditContact.this,CheckNetworkOrServerLoginService.class));
		}
		if (set.isPasswordScreenOn()) {
			if(isAppInBackground){
				Intent intent = new Intent(EditContact.this,PasswordUnLockActivity.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Const.screenNo=0;
		Const.currentScreen=Const.ScreenEditContact;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		set.setScreenNumber(Const.currentScreen);
		Const.currentScreen=0;
	}
	
	@Override
	public void deleteConvoReciever(final String convoId,final String screen,final String pin) {
		runOnUiThread(new Runnable() {
			public void run() {
				Contacts contactt = CADataMng.getInstance().getInstanceDb(EditContact.this).getContactDataByConvoIdID(convoId);
				// A contact without a pin name is told of by the pin, as an unknown one is.
				if (contactt != null && contactt.getPinName() != null && contactt.getPinName().length() > 0) {
					if(screen.trim().equalsIgnoreCase("deletepinInReciver")){
						customAlertMessage.customAlertMessageBox(EditContact.this, "Pin deleted", contactt.getPinName()+ " has deleted the pin", "DelConvo");
					}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
						customAlertMessage.customAlertMessageBox(EditContact.this, "Screenshot", contactt.getPinName()+ " has taken a Screenshot", "ScreenShot");							
					}else{
						customAlertMessage.customAlertMessageBox(EditContact.this, "Chat deleted", contactt.getPinName()+ " has deleted the chat", "DelConvo");	
					}
				} else {
					if(screen.trim().equalsIgnoreCase("deletepinInReciver")){
						customAlertMessage.customAlertMessageBox(EditContact.this, "Pin deleted", pin+ " has deleted the pin", "DelConvo");
					}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
						customAlertMessage.customAlertMessageBox(EditContact.this, "Screenshot", pin+ " has taken a Screenshot", "ScreenShot");							
					}else{
						customAlertMessage.customAlertMessageBox(EditContact.this, "Chat deleted", pin+ " has deleted the chat", "DelConvo");
					}
				}
			}
		});
	}
	
	private void setActionbar() {
		// Inflate your custom layout
		final ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_mypins, null);

		// Set up your ActionBar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));
		
		TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text);
		// "CONTACTSCREEN" in any case labels the back button "Contacts"; any other value labels it
		// "Chats".
		if(comeFrom.equalsIgnoreCase("CONTACTSCREEN")){
			labelConvo.setText("Contacts");
		}else{
			labelConvo.setText("Chats");
		}
		typefaceClass.setTypefaceNormal(labelConvo);

		TextView labelContact = actionBarLayout.findViewById(R.id.pins_action_bar_user_identifier);
		labelContact.setText(" Info");
		typefaceClass.setTypefaceMed(labelContact);
		
		// This action-bar view is the Done button whose click listener onCreate sets.
		doneContact=actionBarLayout.findViewById(R.id.generatepin);
		doneContact.setText("Done");
		typefaceClass.setTypefaceMed(doneContact);

		RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAppInBackground=false;
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The alert slot must not keep this screen once it is gone.
		if (CADataMng.getInstance().idelUpdateDelRec == this)
			CADataMng.getInstance().idelUpdateDelRec = null;
	}
}
