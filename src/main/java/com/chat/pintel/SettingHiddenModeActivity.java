/*
 * Settings screen with two actions, resetting Hidden Mode and changing the passcode, each gated by
 * drawing the existing pattern in an unlock dialog. Drawn patterns arrive on a local broadcast and
 * are stored in patternString, which the receiver and the dialog buttons share and clear after
 * each use. The receiver picks the flow by which unlock dialog is showing. Reset clears the stored
 * pattern and unhides chats; change opens a new-pattern dialog, then a confirm dialog that saves
 * only when both entries match. The activity also shows pin-deleted, screenshot and chat-deleted
 * alerts for callbacks from CADataMng.
 */
package com.chat.pintel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.adapter.DisplayHiddenModeAdapter;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.lockscreen.widget.LockPatternViewEx;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

public class SettingHiddenModeActivity extends BaseActivity implements AdapterView.OnItemClickListener, IDelegateUpdateDelConvoReciever
{
	private DisplayHiddenModeAdapter adapter;
	/**
	 * Row order matters: onItemClick treats position 0 as reset and position 1 as change passcode.
	 */
	private String[] array = { "Reset passcode", "Change passcode" };
	private ListView listView;
	private ArrayList<String> hiddenArrayList;
	private SharedPreferenceUtil set;
	private TypeFaceClass typefaceclass;
	private CustomAlertMessage customAlertMessage;
	private AlertDialog.Builder resetHiddenModeDialog;
	private AlertDialog.Builder lockPatternDialog;
	private AlertDialog.Builder confirmPatternLock;
	private AlertDialog.Builder existingUnLockPatternDialogForReset;
	private AlertDialog.Builder existingUnLockPatternDialogForChangePassword;
	/**
	 * Set to null after every unlock attempt in the receiver, so onItemClick rebuilds it before
	 * showing.
	 */
	private AlertDialog alertDialogForUnlockForChangePassword;
	private AlertDialog alertDialogForUnlockReset;
	private Context mContext;
	/**
	 * Last pattern taken from the broadcast; the Continue and Confirm buttons read it, and it is
	 * reset to "" after each step so an old entry cannot carry over.
	 */
	private String patternString = "";
	/**
	 * First entry of the new pattern, copied by Continue so the confirm step can compare the
	 * second entry against it.
	 */
	private String patternStringContinue;
	private BroadcastReceiver receiverForPatternLock;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		set = new SharedPreferenceUtil(this);

		// *************Custom AlertMessage*******************************
		customAlertMessage = new CustomAlertMessage();
		// Registers this activity as the delegate that receives deleteConvoReciever callbacks.
		CADataMng.getInstance().idelUpdateDelRec = this;
		// ************Action Bar******************************************
		typefaceclass = new TypeFaceClass(this);
		mContext = this;
		setActionbar();
		// **********populate the list view********************************
		hiddenArrayList = new ArrayList<String>();
		for (int i = 0; i < array.length; i++)
		{
			hiddenArrayList.add(array[i]);
		}
		adapter = new DisplayHiddenModeAdapter(this, hiddenArrayList);
		listView = findViewById(R.id.settinglist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The receiver and every dialog are built up front. Continue shows confirmPatternLock, so
		// that builder must exist before the new-pattern dialog is used.
		registerBroadCastReciverPatternLock();
		generateResetHiddenModeAlertMessage();
		generateConfirmPatternLockDialog();
		generateExistingPatternForResetDialog();
		generateExistingPatternForChangePasswordDialog();
		generateLockPatternDialog();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onStop saves this screen id through setScreenNumber and then zeroes currentScreen.
		Const.screenNo = 0;
		Const.currentScreen = Const.ScreenSettingActivity;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A null XMPP connection clears the service's running flag before starting it, so the
		// service starts again instead of seeing itself as already running.
		if (XMPPConnectionServices.getInstance().connection == null)
		{
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(this, CheckNetworkOrServerLoginService.class));
		}
		// The unlock screen opens only when the password screen is enabled and the shared flag
		// says the app went to the background.
		if (set.isPasswordScreenOn() == true)
		{
			if (BaseActivity.isAppInBackground == true)
			{
				Intent intent = new Intent(this, PasswordUnLockActivity.class);
				startActivity(intent);
			}
		}
	}
	
	 @Override
	    protected void onStop() {
	        super.onStop();
	  set.setScreenNumber(Const.currentScreen);
	  Const.currentScreen=0;
	    } 
	 
	private void setActionbar()
	{
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_compose_window, null);

		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

		RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back_compose);
		TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text_compose);
		labelConvo.setText("Settings");
		typefaceclass.setTypefaceNormal(labelConvo);

		TextView labelPin = actionBarLayout.findViewById(R.id.message_window_action_bar_user_identifier_compose);
		labelPin.setText("Hidden Mode");
		typefaceclass.setTypefaceMed(labelPin);

		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Clearing the flag before finishing means a restart check that reads
				// isAppInBackground will not open PasswordUnLockActivity for this in-app
				// navigation.
				isAppInBackground = false;
				finish();
			}
		});
	}

	/**
	 * Called from outside the UI thread's control, so the alert is posted with runOnUiThread. A
	 * stored contact's pin name is used when non-empty; a stored contact with an empty pin name
	 * shows nothing; an unknown convoId falls back to the pin argument. screen is trimmed and
	 * compared ignoring case: " screenshot " gives the Screenshot alert, "deletepinInReciver"
	 * gives Pin deleted, and any other value gives Chat deleted.
	 */
	@Override
	public void deleteConvoReciever(final String convoId, final String screen, final String pin)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Contacts contactt = CADataMng.getInstance().getInstanceDb(SettingHiddenModeActivity.this).getContactDataByConvoIdID(convoId);
				if (contactt != null)
				{
					if (contactt.getPinName() != null && contactt.getPinName().length() > 0)
					{
						if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
						{
							customAlertMessage.customAlertMessageBox(SettingHiddenModeActivity.this, "Pin deleted", contactt.getPinName()
									+ " has deleted the pin", "DelConvo");
						}
						else if (screen.trim().equalsIgnoreCase("ScreenShot"))
						{
							customAlertMessage.customAlertMessageBox(SettingHiddenModeActivity.this, "Screenshot", contactt.getPinName()
									+ " has taken a Screenshot", "ScreenShot");
						}
						else
						{
							customAlertMessage.customAlertMessageBox(SettingHiddenModeActivity.this, "Chat deleted", contactt.getPinName()
									+ " has deleted the chat", "DelConvo");
						}
					}
				}
				else
				{
					if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
					{
						customAlertMessage.customAlertMessageBox(SettingHiddenModeActivity.this, "Pin deleted", pin + " has deleted the pin",
								"DelConvo");
					}
					else if (screen.trim().equalsIgnoreCase("ScreenShot"))
					{
						customAlertMessage.customAlertMessageBox(SettingHiddenModeActivity.this, "Screenshot", pin + " has taken a Screenshot",
								"ScreenShot");
					}
					else
					{
						customAlertMessage.customAlertMessageBox(SettingHiddenModeActivity.this, "Chat deleted",
								pin + " has deleted the chat", "DelConvo");
					}
				}
			}
		});
	}

	/**
	 * Confirmation step before reset: Yes opens the draw-existing-pattern dialog, and No only
	 * closes.
	 */
	private void generateResetHiddenModeAlertMessage()
	{
		resetHiddenModeDialog = new AlertDialog.Builder(mContext);
		resetHiddenModeDialog.setTitle("Reset Hidden Mode");
		resetHiddenModeDialog.setMessage("Are you sure to reset the Hidden Mode.");
		resetHiddenModeDialog.setIcon(android.R.drawable.ic_dialog_info);
		resetHiddenModeDialog.setCancelable(false);
		resetHiddenModeDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// the unlock dialog is dropped after each use, so build it again when needed
				if (alertDialogForUnlockReset == null)
				{
					generateExistingPatternForResetDialog();
				}
				alertDialogForUnlockReset.show();
				dialog.dismiss();
			}
		});
		resetHiddenModeDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		// The dialog from create() is discarded; resetHiddenModeDialog.show() in onItemClick
		// builds a new dialog from this builder on each tap, and any exception here is ignored.
		try
		{
			resetHiddenModeDialog.create();
		}
		catch (Exception e)
		{
		}
	}

	// ********************HANDLING ON ITEM CLICK*****************************
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (position == 0)
		{
			resetHiddenModeDialog.show();
		}
		else if (position == 1)
		{
			// the unlock dialog is dropped after each use, so build it again when needed
			if (alertDialogForUnlockForChangePassword == null)
			{
				generateExistingPatternForChangePasswordDialog();
			}
			alertDialogForUnlockForChangePassword.show();
		}
	}

	private TextView txtTitlePatternLock;
	private LinearLayout llayOut;

	/**
	 * Builds the unlock dialog for reset from pattern_lock_dialog plus a new LockPatternViewEx. It
	 * has no buttons, and the receiver closes it after a drawn pattern arrives. The view is set on
	 * the created dialog, not on the builder.
	 */
	private void generateExistingPatternForResetDialog()
	{
		existingUnLockPatternDialogForReset = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pattern_lock_dialog, null);
		llayOut = view.findViewById(R.id.layout_bottam11);
		txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
		txtTitlePatternLock.setText("Draw existing pattern");
		LockPatternViewEx lp = new LockPatternViewEx(mContext);
		llayOut.addView(lp);
		alertDialogForUnlockReset = existingUnLockPatternDialogForReset.create();
		alertDialogForUnlockReset.setView(view);
	}

	/**
	 * Same layout and title as the reset unlock dialog, but kept in its own field so the receiver
	 * can tell the two flows apart by which one is showing.
	 */
	private void generateExistingPatternForChangePasswordDialog()
	{
		existingUnLockPatternDialogForChangePassword = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pattern_lock_dialog, null);
		llayOut = view.findViewById(R.id.layout_bottam11);
		txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
		txtTitlePatternLock.setText("Draw existing pattern");
		LockPatternViewEx lp = new LockPatternViewEx(mContext);
		llayOut.addView(lp);
		alertDialogForUnlockForChangePassword = existingUnLockPatternDialogForChangePassword.create();
		alertDialogForUnlockForChangePassword.setView(view);
	}

	/**
	 * New-pattern dialog with the layout's default title. While it is open, neither unlock dialog
	 * is showing, so the receiver only stores the drawn pattern in patternString for the buttons
	 * to read.
	 */
	private void generateLockPatternDialog()
	{
		lockPatternDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pattern_lock_dialog, null);
		llayOut = view.findViewById(R.id.layout_bottam11);
		txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
		LockPatternViewEx lp = new LockPatternViewEx(mContext);
		llayOut.addView(lp);
		lockPatternDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{

				// Copy before clearing, so the first entry survives for the confirm step and the
				// second drawing starts from "".
				patternStringContinue = patternString;
				dialog.dismiss();
				confirmPatternLock.show();
				patternString = "";
			}
		});
		lockPatternDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				patternString = "";
			}
		});
		lockPatternDialog.setView(view);
		lockPatternDialog.create();
	}

	/**
	 * Second entry of the new pattern; Confirm compares it with patternStringContinue.
	 */
	private void generateConfirmPatternLockDialog()
	{
		confirmPatternLock = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pattern_lock_dialog, null);
		llayOut = view.findViewById(R.id.layout_bottam11);
		txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
		txtTitlePatternLock.setText("Confirm your passcode");
		LockPatternViewEx lp = new LockPatternViewEx(mContext);
		llayOut.addView(lp);
		confirmPatternLock.setPositiveButton("Confirm", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Saves only a non-empty match, compared ignoring case. Example: first "1235" and
				// second "1235" stores "1235"; first "1235" and second "1253" stores nothing.
				// AlertDialog closes after a button click either way, so a mismatch ends the
				// change without saving.
				if (patternString.length() > 0 && patternString.equalsIgnoreCase(patternStringContinue))
				{
					set.setPatternLockString(patternString);
					dialog.dismiss();
					patternString = "";
				}
				else
				{
					patternString = "";
				}
			}
		});
		confirmPatternLock.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.dismiss();
				patternString = "";
			}
		});
		confirmPatternLock.setView(view);
		confirmPatternLock.create();
	}

	/**
	 * Listens on a local broadcast, so only senders inside this app process reach it. The
	 * PATTERNLOCK extra is stored first, then the reset dialog is checked before the change
	 * dialog.
	 */
	private void registerBroadCastReciverPatternLock()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chat.pintel.patternlock");
		receiverForPatternLock = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				patternString = intent.getStringExtra("PATTERNLOCK");
				if (alertDialogForUnlockReset != null && alertDialogForUnlockReset.isShowing())
				{
					// Example: stored "0124" and drawn "0124" clears the stored pattern and runs
					// both unhide updates; an empty or different drawing only closes the dialog.
					// In both cases the dialog is nulled so the next use builds a fresh one.
					if (patternString.trim().length() > 0 && patternString.equalsIgnoreCase(set.getPatternLockString()))
					{
						set.setPatternLockString("");
						CADataMng.getInstance().getInstanceDb(mContext).updateUnHideChat();
						CADataMng.getInstance().getInstanceDb(mContext).updateUnHideChatByColumnHideOnOff();
						if (alertDialogForUnlockReset != null)
						{
							alertDialogForUnlockReset.dismiss();
							patternString = "";
							alertDialogForUnlockReset = null;
						}
					}
					else
					{
						if (alertDialogForUnlockReset != null)
						{
							alertDialogForUnlockReset.dismiss();
							patternString = "";
							alertDialogForUnlockReset = null;
						}
					}
				}
				else if (alertDialogForUnlockForChangePassword != null)
				{
					// When neither unlock dialog is showing, nothing below runs and patternString
					// keeps the drawn value for the new-pattern and confirm buttons.
					if (alertDialogForUnlockForChangePassword.isShowing())
					{
						// A correct existing pattern leads on to the new-pattern dialog; a wrong
						// one closes the unlock dialog and ends the change.
						if (patternString.trim().length() > 0 && patternString.equalsIgnoreCase(set.getPatternLockString()))
						{
							if (alertDialogForUnlockForChangePassword != null)
							{
								alertDialogForUnlockForChangePassword.dismiss();
								patternString = "";
								alertDialogForUnlockForChangePassword = null;
							}
							// A builder's view can be shown only once: each change gets fresh dialogs.
							generateLockPatternDialog();
							generateConfirmPatternLockDialog();
							lockPatternDialog.show();
						}
						else
						{
							if (alertDialogForUnlockForChangePassword != null)
							{
								alertDialogForUnlockForChangePassword.dismiss();
								patternString = "";
								alertDialogForUnlockForChangePassword = null;
							}
						}
					}
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverForPatternLock, filter);
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate so the receiver does not outlive the activity.
		if (receiverForPatternLock != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverForPatternLock);
	}
}
