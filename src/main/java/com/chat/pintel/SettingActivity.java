/*
 * Shows the settings screen. A fixed list of labels feeds a list adapter, and tapping a row opens
 * the screen, dialog or mail chooser that matches its position. While the activity is in front, it
 * registers with the shared data manager to receive conversation-delete and screenshot events, and
 * shows an alert naming the contact's pin name, or the raw pin when no contact matches. The
 * lifecycle callbacks keep the shared current-screen marker up to date: it is set on create and
 * resume, then saved to preferences and cleared on stop. On restart it relaunches the
 * connection-check service when there is no XMPP connection, and may show the unlock screen.
 */
package com.chat.pintel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.adapter.DisplaySharedSettingAdapter;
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

public class SettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, IDelegateUpdateDelConvoReciever {

	private ListView settingList;
	private ArrayList<String> settingArrayList;
	private DisplaySharedSettingAdapter settingAdapter;
	/**
	 * Order matters: onItemClick dispatches by index into this array, so inserting or moving a
	 * label shifts every branch after it. The blank entries sit at indices 2 and 5.
	 */
	private String[] array = { "Notifications", "Hide PINs on Chats", " ",
			"Tell a Friend", "Feedback", " ", "FAQ", "About", "Instructions",
			"Privacy/Terms", "Hidden Mode", "Passcode" };
	private TypeFaceClass typefaceclass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Created before anything else in onCreate because onRestart and onStop both read
		// preferences through it.
		set = new SharedPreferenceUtil(this);
		customAlertMessage = new CustomAlertMessage();
		Const.currentScreen = Const.ScreenSettingActivity;
		// Makes deleteConvoReciever the target for delete and screenshot events. Another screen
		// that assigns this field afterwards replaces this activity as the receiver.
		CADataMng.getInstance().idelUpdateDelRec = this;
		typefaceclass = new TypeFaceClass(this);
		setActionbar();
		settingArrayList = new ArrayList<String>();
		// Copies the labels into a list, one entry per index, so adapter positions equal array
		// indices.
		for (int i = 0; i < array.length; i++) {
			settingArrayList.add(array[i]);
		}
		settingAdapter = new DisplaySharedSettingAdapter(this, settingArrayList);
		settingList = findViewById(R.id.settinglist);
		settingList.setAdapter(settingAdapter);
		settingList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Const.screenNo = 0;
		// Restores the marker, because onStop resets it to 0 when the activity leaves view.
		Const.currentScreen = Const.ScreenSettingActivity;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A null connection means there is no XMPP session. The service's running flag is cleared
		// before the service is started again.
		if (XMPPConnectionServices.getInstance().connection == null) {
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			Intent intent = new Intent(SettingActivity.this,
					CheckNetworkOrServerLoginService.class);
			startService(intent);
		}
		if (set.isPasswordScreenOn()) {
			// The unlock screen appears only when a passcode is enabled and the app was flagged as
			// backgrounded. The back button clears that flag, so leaving through it does not
			// trigger the unlock.
			if (isAppInBackground) {
				Intent intent = new Intent(SettingActivity.this,
						PasswordUnLockActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the screen id to preferences before the shared marker is reset to 0.
		set.setScreenNumber(Const.currentScreen);
		Const.currentScreen = 0;
	}

	private void setActionbar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_compose_window, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#fe5e3a")));
		// The back area is labelled "Chats" and the title is "Settings". A tap on it clears the
		// background flag and finishes this activity.
		RelativeLayout backButton = (RelativeLayout) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_compose);
		TextView labelConvo = (TextView) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_text_compose);
		labelConvo.setText("Chats");
		typefaceclass.setTypefaceNormal(labelConvo);
		TextView labelPin = (TextView) actionBarLayout
				.findViewById(R.id.message_window_action_bar_user_identifier_compose);
		labelPin.setText("Settings");
		typefaceclass.setTypefaceMed(labelPin);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAppInBackground = false;
				finish();
			}
		});
	}

	private CustomAlertMessage customAlertMessage;
	private SharedPreferenceUtil set;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		System.out.println("position" + position);
		// For example, tapping the seventh row (position 6, "FAQ") starts the web view with the
		// FAQ address in the "URL" extra. Position 11 ("Passcode") opens the passcode screen.
		if (position == 0) {
			Intent i = new Intent(SettingActivity.this,
					NotificationActivity.class);
			startActivity(i);
		} else if (position == 1) {

		} else if (position == 3) {
			customAlertMessage.generateTellFriendDialog(SettingActivity.this);
		} else if (position == 4) {
			openMailForFeedback();
		} else if (position == 5) {
		} else if (position == 6) {
			Intent i = new Intent(SettingActivity.this, WebViewActivity.class);
			i.putExtra("URL", "http://www.chatapp.example/content/androidfaq.html");
			startActivity(i);
		} else if (position == 7) {
			Intent i = new Intent(SettingActivity.this, AboutViewActivity.class);
			startActivity(i);

		} else if (position == 8) {
			Intent i = new Intent(SettingActivity.this,
					SettingSliderAcitvity.class);
			startActivity(i);

		} else if (position == 9) {
			Intent i = new Intent(SettingActivity.this, WebViewActivity.class);
			i.putExtra("URL", "http://www.chatapp.example/content/androidtos.html");
			startActivity(i);
		} else if (position == 10) {
			startActivity(new Intent(SettingActivity.this, SettingHiddenModeActivity.class));
		} else if (position == 11) {
			startActivity(new Intent(SettingActivity.this, AddPasscordActivity.class));
		}
	}

	private void openMailForFeedback() {

		// The device manufacturer, model and OS release are placed in the mail body.
		String man = Build.MANUFACTURER;
		String model = Build.MODEL;
		String ver = Build.VERSION.RELEASE;

		String str = "Model: "+model+"App Version: "+ver+"Manufacturer :"+man;
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("image/png");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "contact@chatapp.example" });

		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Pintel feedback ");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
		// The chooser lets the user pick which app sends the prepared mail.
		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	@Override
	public void deleteConvoReciever(final String convoId, final String screen,
			final String pin) {
		// The dialog is built inside runOnUiThread so it runs on the UI thread, whichever thread
		// delivered the event.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Looks up the contact by conversation id to get a readable pin name for the
				// message.
				Contacts contactt = CADataMng.getInstance().getInstanceDb(
						SettingActivity.this).getContactDataByConvoIdID(convoId);

				if (contactt != null) {
					// When a contact is found but its pin name is null or empty, no alert is shown
					// at all.
					if (contactt.getPinName() != null
							&& contactt.getPinName().length() > 0) {
						// The screen value selects the alert: "deletepinInReciver" gives "Pin
						// deleted", "ScreenShot" gives "Screenshot", and any other value gives
						// "Chat deleted". Matching ignores case and surrounding spaces.
						if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
							customAlertMessage.customAlertMessageBox(
									SettingActivity.this, "Pin deleted",
									contactt.getPinName()
											+ " has deleted the pin",
									"DelConvo");
						} else {
							if (screen.trim().equalsIgnoreCase("ScreenShot")) {
								customAlertMessage.customAlertMessageBox(
										SettingActivity.this, "Screenshot",
										contactt.getPinName()
												+ " has taken a Screenshot",
										"ScreenShot");
							} else {
								customAlertMessage.customAlertMessageBox(
										SettingActivity.this, "Chat deleted",
										contactt.getPinName()
												+ " has deleted the chat",
										"DelConvo");
							}
						}
					}
				} else {
					// Unknown contact: fall back to the raw pin in the message
					if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
						customAlertMessage
								.customAlertMessageBox(SettingActivity.this,
										"Pin deleted", pin
												+ " has deleted the pin",
										"DelConvo");
					} else {

						// The same three-way choice as above, but the text is built from the raw
						// pin passed in with the event.
						if (screen.trim().equalsIgnoreCase("ScreenShot")) {
							customAlertMessage.customAlertMessageBox(
									SettingActivity.this, "Screenshot", pin
											+ " has taken a Screenshot",
									"ScreenShot");
						} else {
							customAlertMessage.customAlertMessageBox(
									SettingActivity.this, "Chat deleted", pin
											+ " has deleted the chat",
									"DelConvo");
						}
					}
				}
			}
		});

	}

}
