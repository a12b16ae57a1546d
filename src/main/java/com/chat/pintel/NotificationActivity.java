/*
 * Shows a settings screen listing two notification entries, and while it is alive it receives
 * remote pin-delete, chat-delete and screenshot alerts. onCreate stores this activity in the
 * shared CADataMng alert slot, builds the list from the fixed labels and sets up the custom action
 * bar. onDestroy empties that slot again if it still holds this activity. onResume and onStop
 * record the current screen in Const and in preferences. onRestart restarts the connection check
 * service and may open the unlock screen.
 */
package com.chat.pintel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.adapter.DisplaySharedNoticationAdapter;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

public class NotificationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		IDelegateUpdateDelConvoReciever {
	/**
	 * Fixed labels copied into notificationArrayList in order; the adapter shows one row per
	 * label.
	 */
	private String[] array = { "Message Alerts",
			"In-chat Sounds" };
	private ListView notificationList;
	private TypeFaceClass typefaceclass;
	private ArrayList<String> notificationArrayList;
	private DisplaySharedNoticationAdapter notificationAdapter;
	private CustomAlertMessage customAlertMessage;
	private SharedPreferenceUtil set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		set = new SharedPreferenceUtil(this);
		// Claims the shared alert slot so deleteConvoReciever is called on this screen.
		CADataMng.getInstance().idelUpdateDelRec = this;
		// initialize class
		typefaceclass = new TypeFaceClass(this);
		customAlertMessage = new CustomAlertMessage();
		// Must run after typefaceclass is created, since setActionbar styles its labels with it.
		setActionbar();
		notificationArrayList = new ArrayList<String>();
		for (int i = 0; i < array.length; i++)
			notificationArrayList.add(array[i]);
		notificationAdapter = new DisplaySharedNoticationAdapter(this,
				notificationArrayList);
		notificationList = findViewById(R.id.settinglist);
		notificationList.setAdapter(notificationAdapter);
		notificationList.setOnItemClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as current; onStop persists this value before resetting it.
		Const.screenNo = 0;
		Const.currentScreen = Const.ScreenSettingActivity;
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// With no XMPP connection object, the static running flag is cleared and the check service
		// is started.
		if(XMPPConnectionServices.getInstance().connection==null){
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(NotificationActivity.this,CheckNetworkOrServerLoginService.class));
		}
		// The unlock screen opens only when the password lock is on and the inherited background
		// flag is set; the back button clears that flag before finishing.
		if(set.isPasswordScreenOn())
		 {
		  if(isAppInBackground)
		  {
		   Intent intent=new Intent(NotificationActivity.this,PasswordUnLockActivity.class);
		   startActivity(intent);
		  }
		 }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the screen number first and then zeroes it, so the saved value is the one set in
		// onResume.
		set.setScreenNumber(Const.currentScreen);
		Const.currentScreen = 0;
	}

	private void setActionbar() {
		ViewGroup actionBarLayout = (ViewGroup) this.getLayoutInflater()
				.inflate(R.layout.action_bar_compose_window, null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);

		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#fe5e3a")));

		RelativeLayout backButton = (RelativeLayout) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_compose);
		TextView labelConvo = (TextView) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_text_compose);
		labelConvo.setText("Settings");

		typefaceclass.setTypefaceNormal(labelConvo);
		TextView labelPin = (TextView) actionBarLayout
				.findViewById(R.id.message_window_action_bar_user_identifier_compose);
		labelPin.setText("Notifications");
		typefaceclass.setTypefaceMed(labelPin);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAppInBackground=false;
				finish();
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	@Override
	public void deleteConvoReciever(final String convoId, final String screen,
			final String pin) {
		// Posts the work to the UI thread, since it reads the database and shows a dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// convoId is used to look up a saved contact; its pin name, when present, is shown
				// in place of the raw pin.
				Contacts contactt = CADataMng
						.getInstance().getInstanceDb(NotificationActivity.this)
						.getContactDataByConvoIdID(convoId);
				// A contact whose pin name is null or empty gets no alert at all; only a missing
				// contact falls back to the pin argument.
				if (contactt != null) {
					if (contactt.getPinName() != null
							&& contactt.getPinName().length() > 0) {
						// screen picks the message: "deletepinInReciver" for a pin deletion,
						// "ScreenShot" for a screenshot, and any other value for a chat deletion.
						// screen must not be null because trim is called on it.
						if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
							customAlertMessage.customAlertMessageBox(
									NotificationActivity.this, "Pin deleted",
									contactt.getPinName() + " has deleted the pin",
									"DelConvo");
						 else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
							customAlertMessage.customAlertMessageBox(
									NotificationActivity.this, "Screenshot",
									contactt.getPinName() + " has taken a Screenshot",
									"ScreenShot");
						} else
							customAlertMessage.customAlertMessageBox(
									NotificationActivity.this,
									"Chat deleted", contactt.getPinName()
											+ " has deleted the chat", "DelConvo");
					}
				} else {
					if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
						customAlertMessage.customAlertMessageBox(
								NotificationActivity.this, "Pin deleted", pin
										+ " has deleted the pin", "DelConvo");
					 else if (screen.trim().equalsIgnoreCase("ScreenShot"))
						customAlertMessage.customAlertMessageBox(
								NotificationActivity.this, "Screenshot", pin
										+ " has taken a Screenshot", "ScreenShot");
					else
						customAlertMessage.customAlertMessageBox(
								NotificationActivity.this, "Chat deleted", pin
										+ " has deleted the chat", "DelConvo");
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The identity check leaves the slot alone if another screen has registered itself since
		// this one did.
		super.onDestroy();
		// The alert slot must not keep this screen once it is gone.
		if (CADataMng.getInstance().idelUpdateDelRec == this)
			CADataMng.getInstance().idelUpdateDelRec = null;
	}

}
