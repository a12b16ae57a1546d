/*
 * Runs the compose screen: it takes another user's pin and a first message, asks the server over
 * the XMPP connection whether that pin exists, then lets the user pick or create one of their own
 * pins, asks for a conversation, sends the first message and hands over to ConversationActivity.
 * Server replies come back through the delegate fields this activity sets on CADataMng and
 * XMPPConnectionServices, mainly the updateView overloads and updateAfterSendFirstMessage. Fields
 * such as pinChoosen, pinToStartChatWith, pinIDToStartChatWith, conversationid, count and
 * countChooseScreen carry the state between these callbacks, so the send click must fill them
 * before the replies are handled. Timers poll the visible window height to follow the soft
 * keyboard for the emoji popup and, after a send, to raise a network warning when no reply has
 * been flagged. onDestroy drops the delegates that still point here and cancels the timers.
 */
package com.chat.pintel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.interfacemodel.IDelegateConnected;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.interfacemodel.IDelegateUpdateView;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewCompose;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewComposeScreen;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.InstructionPopUp;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

/**
 * Implements the five delegate interfaces so that CADataMng and XMPPConnectionServices can call
 * back into this screen; the references are set in onCreate and onResume and cleared again in
 * onDestroy and updateAfterSendFirstMessage.
 */
public class ComposeNewMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener,IDelegateUpdateViewCompose, IDelegateUpdateView, IDelegateUpdateViewComposeScreen, IDelegateConnected, IDelegateUpdateDelConvoReciever{

	private EmojiconEditText mMessage;
	private TypeFaceClass typefaceClass;
	/**
	 * The other user's pin as typed; set only when the existence query is actually sent, and
	 * nulled on back press or when the typed pin is one of the user's own.
	 */
	private String pinToStartChatWith = "";
	/**
	 * The other side's id, taken from the stored contact in contact mode or from the pinId of a
	 * "1002" reply.
	 */
	private String pinIDToStartChatWith="";
	private String pinMessageToStartChatWith = "";
	private String myId = "";
	/**
	 * Own pin used for the conversation: from the stored contact, from the existing-pin list, or
	 * from a newly created pin in savePinToServer.
	 */
	private String pinChoosen = "";
	private SharedPreferenceUtil set = null;
	private EditText mSharedPin;
	private String convoIdD;
	/**
	 * Opposite pin of the stored contact; when present it is prefilled into the pin field.
	 */
	private String pinIdToChatWth;

	private ContentDataSourceOfImage db = null;
	/**
	 * Own pins read once from the database in initObject; the existing-pin dialog maps its item
	 * index straight into this list.
	 */
	private ArrayList<PinItemClass> pinDetail = new ArrayList<PinItemClass>();
	private String conversationid = "";
	private String messageType = "";
	/**
	 * Set true inside the send handler and reset at the handler's end, so it is false again each
	 * time the handler returns after passing the input checks.
	 */
	private boolean onClickSend = false;
	private Dialog generatePin= null;
	private EditText setPin;
	private CustomAlertMessage customAlertMessage;	
	private Context mContext;
	/**
	 * Stays 0 until the first message has been composed and sent for this conversation; the "2000"
	 * paths set it to 1 so the same message is not sent a second time.
	 */
	private int count = 0;
	private RelativeLayout layoutCompose;
	/**
	 * Pixel threshold: a gap of at least this much between the root view and the visible frame
	 * counts as the keyboard being shown.
	 */
	public static int KEYBOARD_HEIGHT = 300;
	/**
	 * Measured keypad height minus 40, written to preferences; it is re-measured only while it
	 * stays below KEYBOARD_HEIGHT.
	 */
	private int keyBoardHeight = 0;
	private String sharedPinTosendId = "";
	/**
	 * Polls every 20 ms after a forced keyboard open until the keyboard is measured as shown, then
	 * opens the emoji popup.
	 */
	private Timer timerKeyBoard;
	private ProgressDialog pdRec;
	/**
	 * Cleared when a pin query is sent and set when a reply arrives; the timeout task and
	 * ShowAlertMessage show the network warning only while it is false.
	 */
	private boolean iqRecivedSucessfully = false;
	/**
	 * Makes the "1002" and "set_pin" alerts of the one-argument updateView appear at most once per
	 * attempt; reset on each send and on each valid new-pin submit.
	 */
	private boolean pinDoesNotAlert = false;
	/**
	 * 0 lets a "1002" reply open the pin choice; the reply handler sets it to 1 so repeated
	 * replies do not reopen it, and the send, key and dialog handlers reset it to 0.
	 */
	private int countChooseScreen = 0;
	private ImageView imageSmiley;
	/**
	 * True while the emoji watch timer runs, so setTimer never starts a second one; ReSetEmoji
	 * clears it.
	 */
	private boolean isrunning = false;
	private PintelIQ pintelIQ;
	private AlertDialog.Builder chooseexistingpin;
	/**
	 * Becomes "CONTACT" when the screen is started with a ConvoId extra; this locks the pin field
	 * and changes several reply branches.
	 */
	private String comeFromScreen = "";
	private AlertDialog.Builder optionReportDialog = null;
	private ArrayList<Contacts> contactArrayList = new ArrayList<Contacts>();
	private ProgressDialog mProgressDialog;
	private EmojiconsPopup popup;
	private AlertDialog.Builder chooseScreen;
	/**
	 * Set only after a pin-creation packet was sent; the no-argument updateView acts on it once
	 * and clears it.
	 */
	private boolean pinCreationUpdate = false;
	private ProgressDialog pdConvoCreate = null;
	private ChatUtils chatUtils;
	private TextView labelPin;
	private InstructionPopUp instuctPop;
	/**
	 * Own pin reported by a "2000" reply or found in the stored contact, shown in the pin conflict
	 * dialogs; cleared at the start of every four-argument updateView.
	 */
	private String myPin = "";
	private AlertDialog.Builder pinGenerateDialog = null;
	private ProgressDialog pdPinGenerate=null;
	private Gson gsonPin;
	
	/**
	 * Emoji watch timer: polls every 500 ms and closes the popup once the keyboard is gone.
	 */
	private Timer timer;
	/**
	 * Reply-timeout timer created by the send click; sendIqmessage schedules on it and
	 * ShowAlertMessage or a reply cancels it.
	 */
	private Timer timerClass;
	/**
	 * Counts runs of the reply-timeout task; reset to 0 on each send.
	 */
	private int i = 0;
	private AlertDialog slowNetworkAlert = null;
	private AlertDialog.Builder builderShowMessage = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_newmsg_layout);
		gsonPin = new Gson();
		mContext=this;
		onClickSend=false;
		pinDoesNotAlert = false;
		count = 0;
		countChooseScreen = 0;
		chatUtils = new ChatUtils();
		// Marks this screen as current and registers for delete notices before anything else, so
		// such a notice during setup already reaches this instance.
		Const.currentScreen = Const.ScreenCompose;
		CADataMng.getInstance().idelUpdateDelRec = this;
		// Must run before initilize and before the preference checks below, because it creates
		// set, typefaceClass, pintelIQ and the other helpers they use.
		initObject();
		// With extras, the ConvoId is expected to match a stored contact, since its fields are
		// read without a null check; they fill pinChoosen, the opposite pin and its id and switch
		// to contact mode.
		if(getIntent().getExtras()!=null){
			convoIdD=getIntent().getExtras().getString("ConvoId");
			Contacts contactt=CADataMng.getInstance().getInstanceDb(this).getContactDataByConvoIdID(convoIdD);
			pinChoosen=contactt.getMypIN();
			pinIdToChatWth =contactt.getOppIN();
			pinIDToStartChatWith = contactt.getOppId();
			comeFromScreen = "CONTACT";
		}
		// Loaded before initilize because initilize shows or hides the contact list icon by this
		// list's size.
		contactArrayList = CADataMng.getInstance().getInstanceDb(this).getContactData(); 
		initilize();
		setActionbar();
		instuctPop = new InstructionPopUp();
		// The compose instructions are shown only the first time; the flag is stored so later
		// visits skip them.
		if(set.isInstuctionPinComposePage() == false){
			instuctPop.generateInstuctionDialog(this, getResources().getString(R.string.instuction_composepage),Const.instuction_xCompose,Const.instuction_yCompose);
			set.isInstuctionPinComposePage(true);
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers every delegate on each resume so replies reach this instance again after
		// another screen took them over.
		Const.screenNo = 0;
		Const.currentScreen = Const.ScreenCompose;
		CADataMng.getInstance().idelegateUpdateCompose = this;
		CADataMng.getInstance().idelegateUpdate = this;
		CADataMng.getInstance().idelUpdateComposeScreen = this;
		XMPPConnectionServices.getInstance().ideleConnected = this;
		CADataMng.getInstance().idelUpdateDelRec = this;
		// Keypad height is the root height minus the visible frame height; for example a 1920 px
		// root with a frame from 0 to 1100 gives 820, stored as 780.
		layoutCompose.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				layoutCompose.getWindowVisibleDisplayFrame(r);
				int screenHeight = layoutCompose.getRootView().getHeight();
				// r.bottom is the position above soft keypad or device button.
				// if keypad is shown, the r.bottom is smaller than that before.
				int keypadHeight = screenHeight - (r.bottom - r.top);
				Log.d("Keyboard Size", "Size: " + keypadHeight);
				// Once a measurement of 340 or more has been stored the value stays fixed; smaller
				// gaps such as a bare status bar keep being re-measured on later layouts.
				if(keyBoardHeight<KEYBOARD_HEIGHT)// for emoji keyboard
					keyBoardHeight=keypadHeight-40;
				set.setKeyboardHeight(keyBoardHeight);
			}
		});

	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// With no XMPP connection the running flag is cleared and the checking service is started
		// again so it can reconnect.
		if(XMPPConnectionServices.getInstance().connection == null){
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(this, CheckNetworkOrServerLoginService.class));
		}
		// When the password lock is on and the app came back from the background, the unlock
		// screen is opened over this one.
		if(set.isPasswordScreenOn() == true){
			if(BaseActivity.isAppInBackground == true){
				Intent intent = new Intent(this, PasswordUnLockActivity.class);
				startActivity(intent);
			}	
		}
	}

	private void initObject() {
		typefaceClass = new TypeFaceClass(this);
		customAlertMessage = new CustomAlertMessage();
		pintelIQ=new PintelIQ();
		pdRec = new ProgressDialog(this);
		pdRec.setCancelable(false);
		pdRec.setMessage("Connecting...");
		generatePin= new Dialog(this);
		// Relies on mContext, which onCreate assigns before calling initObject.
		set = new SharedPreferenceUtil(mContext);
		myId = set.getUserOnRegistration();
		System.out.println("my Id"+myId);
		// The image database is opened only long enough to read the user's own pins into
		// pinDetail.
		db = new ContentDataSourceOfImage(mContext);
		db.open();
		pinDetail = db.getPinData();
		db.close();
	}

	private void initilize() {
		layoutCompose = findViewById(R.id.layout_compose);
		TextView pin_label = findViewById(R.id.pin_identifier);
		typefaceClass.setTypefaceBold(pin_label);
		ImageView sendButton = findViewById(R.id.chatSendButton);
		mSharedPin = findViewById(R.id.accept_pin_enter_pin_view);
		typefaceClass.setTypefaceNormal(mSharedPin);
		ImageView listofContact = findViewById(R.id.listofContact);
		// The contact picker icon is tinted and wired only when stored contacts exist; otherwise
		// it is removed from the layout.
		if(contactArrayList.size()>0){
			chatUtils.changeDrawableForColorIcon(listofContact.getDrawable(), "#000000");
		listofContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generateOppnentListDialog();
			}
		});
		}else{
			listofContact.setVisibility(View.GONE);
		}
		if(pinIdToChatWth !=null)
			mSharedPin.setText(pinIdToChatWth);
		// Returning true consumes the touch, so focus and the forced keyboard are requested by
		// hand here after any open emoji popup is closed.
		mSharedPin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(popup != null && popup.isShowing()){
						imageSmiley.setImageResource(R.drawable.smily_icon);
						popup.dismiss();
					}
					mSharedPin.requestFocus();
					((InputMethodManager) ComposeNewMsgActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
				}
				return true;
			}
		});

		mMessage = findViewById(R.id.accept_pin_first_message);
		typefaceClass.setTypefaceNormal(mMessage);
		// Compares against the height saved in preferences by earlier layout measurements.
		if(set.getKeyboardHeight()< KEYBOARD_HEIGHT){//edit text listener will be added only if keyboard height can not be decided in onCreate
			mMessage.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if(popup != null && popup.isShowing()){
						imageSmiley.setImageResource(R.drawable.smily_icon);
						popup.dismiss();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Repeats the onResume measurement after typing, so a keyboard that opened
					// late still gets its height stored.
					layoutCompose.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							Rect r = new Rect();
							layoutCompose.getWindowVisibleDisplayFrame(r);
							int screenHeight = layoutCompose.getRootView().getHeight();
							// r.bottom is the position above soft keypad or device button.
							// if keypad is shown, the r.bottom is smaller than that before.
							int keypadHeight = screenHeight - (r.bottom - r.top);
							Log.d("Keyboard Size", "Size: " + keypadHeight);
							if(keyBoardHeight<KEYBOARD_HEIGHT)// for emoji keyboard
								keyBoardHeight=keypadHeight-40;
							set.setKeyboardHeight(keyBoardHeight);
						}
					});
				}
			});
		}	
		imageSmiley = findViewById(R.id.message_window_action_bar_file_attacher);
		imageSmiley.setImageResource(R.drawable.smily_icon);		
		// The popup is anchored to the smiley icon and sized to the soft keyboard area.
		popup = new EmojiconsPopup(imageSmiley,ComposeNewMsgActivity.this);
		popup.setSizeForSoftKeyboard();		
		// With the keyboard showing, the popup toggles at once; otherwise the keyboard is forced
		// open and a poll opens the popup only once the keyboard is measured as shown.
		imageSmiley.setOnTouchListener(new View.OnTouchListener()  {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					boolean isShown = isKeyBoardShown();
					if(isShown){
						initEmoj();
					}else{
						((InputMethodManager) ComposeNewMsgActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
						setTimerToOpenKeyboard();
					}
				}
				return true;
			}
		});

		mMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popup != null && popup.isShowing()){
					imageSmiley.setImageResource(R.drawable.smily_icon);
					popup.dismiss();
				}
			}
		});


		// Checks the connection and pin, rejects the user's own pins, sends the existence query
		// and starts the reply timeout; the reply then arrives in one of the updateView overloads.
		sendButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				chatUtils.hidKeyBoard(ComposeNewMsgActivity.this);
				chatUtils.hidKeyBoard(ComposeNewMsgActivity.this);
				chatUtils.hidKeyBoard(ComposeNewMsgActivity.this);
				pinMessageToStartChatWith = mMessage.getText().toString().trim();
				// Any of no network, no connection object, not connected or a closed socket stops
				// here, before any progress dialog is shown.
				if(!(XMPPConnectionServices.getInstance().checkNetworkConnection(ComposeNewMsgActivity.this)) || (XMPPConnectionServices.getInstance().getInstanceConnection() == null) ||  (!(XMPPConnectionServices.getInstance().getInstanceConnection().isConnected())) || (XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed())){
					customAlertMessage.customAlertMessageWithOK(ComposeNewMsgActivity.this, "Network error", "Please try again..");
					return;
				}
				// Length is counted on untrimmed text, so "abc" plus three spaces passes this
				// check; the blank check further on uses the trimmed pin.
				if(mSharedPin.getText().toString().length() >= 6){
					chatUtils.hidKeyBoard(ComposeNewMsgActivity.this);
					chatUtils.hidKeyBoard(ComposeNewMsgActivity.this);
					chatUtils.hidKeyBoard(ComposeNewMsgActivity.this);
				}else{
					customAlertMessage.customAlertMessageWithOK(ComposeNewMsgActivity.this, "Alert", "Please enter a valid pin.");
					return;
				}
				// The counters are reset and a fresh timeout timer replaces any earlier one before
				// the inputs are checked again.
				if(!onClickSend){
					i = 0;
					countChooseScreen = 0;
					if(timerClass != null){
						timerClass.cancel();
						timerClass = null;
					}
					dismissProgressDialog();
					timerClass = new Timer();
					onClickSend = true;
					if (pinMessageToStartChatWith.length() == 0 || mSharedPin.getText().toString().trim().length() == 0) {
						onClickSend=false;
						Toast.makeText(mContext, " Message field or pin can not be blank ", Toast.LENGTH_SHORT).show();
					}else {
						showProgressDialog();
						boolean alreayExists = false;
						// A match in the user's own pin table means the typed pin is one of
						// theirs, so the whole chat target is cleared.
						boolean hasPin = CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).hasPinInTable(mSharedPin.getText().toString().trim());

						 if(hasPin == true){
							dismissProgressDialog();
							Toast.makeText(ComposeNewMsgActivity.this, "This is your pin! Try another pin", Toast.LENGTH_SHORT).show();
							onClickSend = false;
							pinToStartChatWith = null;
							pinIDToStartChatWith=null;
							pinMessageToStartChatWith=null;
						}else{
							if(alreayExists == false){
								countChooseScreen=0;
								// The query is sent first and then the flags are cleared and the
								// timeout polling is scheduled on the timer made above.
								checkingSharedPinExistence(mSharedPin.getText().toString().trim());
								sharedPinTosendId = mSharedPin.getText().toString().trim();
								iqRecivedSucessfully = false;
								pinDoesNotAlert = false;
								sendIqmessage();
							}else{
								Toast.makeText(ComposeNewMsgActivity.this, "This Pin is Already added in your Contacts..", Toast.LENGTH_SHORT).show();
								pinToStartChatWith = null;
								pinIDToStartChatWith=null;
								pinMessageToStartChatWith=null;
								finish();															
							}
						}
					}
				}
				// Cleared on every pass that gets past the input checks, so the next tap is
				// handled again.
				onClickSend=false;
			}

		});

		// In contact mode the pin is fixed to the stored contact and typing starts in the message
		// field.
		if(comeFromScreen.equalsIgnoreCase("CONTACT")){
			mMessage.requestFocus();
			mSharedPin.setEnabled(false);
			mSharedPin.setTextColor(Color.parseColor("#000000"));
		}

	}

	private void setActionbar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_compose_window,null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));
		RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back_compose);
		TextView labelConvo = findViewById(R.id.message_window_action_bar_back_text_compose);
		typefaceClass.setTypefaceNormal(labelConvo);
		// Kept in a field so isConnecting and isConnected can rewrite the title text later.
		labelPin = findViewById(R.id.message_window_action_bar_user_identifier_compose);
		labelPin.setText("Compose");
		typefaceClass.setTypefaceMed(labelPin);
		// The screen closes on finger release; isAppInBackground is cleared so leaving this way is
		// not treated as a return from the background.
		backButton.setOnTouchListener(new View.OnTouchListener()  {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					BaseActivity.isAppInBackground = false;
					finish();
				}
				System.out.println(event.getAction() == MotionEvent.ACTION_UP ? true : false);
				return true;
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The current screen is saved to preferences before being zeroed, and an open emoji popup
		// is closed with the screen.
		set.setScreenNumber(Const.currentScreen);
		Const.currentScreen = 0;
		if(popup != null && popup.isShowing()){
			popup.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the chat target; a back press first closes an open emoji popup and only the next
		// one finishes the screen.
		pinToStartChatWith = null;
		pinIDToStartChatWith=null;
		pinMessageToStartChatWith=null;
		BaseActivity.isAppInBackground = false;
		if(popup.isShowing())
			popup.dismiss();
		else{
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegates this screen set must not outlive it, or later sends reach it.
		CADataMng cadm = CADataMng.getInstance();
		// Each delegate is cleared only while it still points here, so a screen that registered
		// itself since is left untouched.
		if(cadm.idelUpdateComposeScreen == this) cadm.idelUpdateComposeScreen = null;
		if(cadm.idelegateUpdateCompose == this) cadm.idelegateUpdateCompose = null;
		if(cadm.idelegateUpdate == this) cadm.idelegateUpdate = null;
		if(cadm.idelUpdateDelRec == this) cadm.idelUpdateDelRec = null;
		if(XMPPConnectionServices.getInstance().ideleConnected == this) XMPPConnectionServices.getInstance().ideleConnected = null;
		try{
			if(timerClass != null){
				timerClass.cancel();
				timerClass = null;
			}
			// The keyboard and emoji watchers stop with the screen too.
			if(timerKeyBoard != null)
				timerKeyBoard.cancel();
			if(timer != null)
				timer.cancel();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same root-minus-frame gap as the layout listeners: 820 px counts as shown, a 72 px
	 * status bar gap as hidden.
	 */
	private boolean isKeyBoardShown() {

		Rect r = new Rect();
		layoutCompose.getWindowVisibleDisplayFrame(r);
		int screenHeight = layoutCompose.getRootView().getHeight();
		// r.bottom is the position above soft keypad or device button.
		// if keypad is shown, the r.bottom is smaller than that before.
		int keypadHeight = screenHeight - (r.bottom - r.top);
		if (keypadHeight>=KEYBOARD_HEIGHT) {
			return true;
		}else {
			// keyboard is hidden
			return false;
		}
	}

	/**
	 * Any earlier poll is cancelled; the check runs on the timer thread every 20 ms and only the
	 * popup work is posted to the UI thread.
	 */
	private void setTimerToOpenKeyboard() {

		if(timerKeyBoard != null)
			timerKeyBoard.cancel();
		timerKeyBoard = new Timer();
		timerKeyBoard.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				boolean isShown = isKeyBoardShown();
				if(isShown){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Several posted runs can queue before the timer stops; this check
							// keeps a later one from toggling the popup shut again through
							// initEmoj.
							if(!popup.isShowing()){
								if(timerKeyBoard!=null){
									timerKeyBoard.cancel();
									timerKeyBoard=null;
								}
								initEmoj();
							}
						}
					});
				}
			}
		}, 0, 20);
	}
	/**
	 * Toggles the emoji popup: opening it moves focus to the message, starts the hide watcher and
	 * swaps the icon to the keyboard; the listeners are replaced on every call.
	 */
	private void initEmoj() {

		popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				mMessage.append(emojicon.getEmoji());
			}
		});

		if(!popup.isShowing()){
			popup.showAtBottom();
			mMessage.setFocusable(true);
			mMessage.requestFocus();
			setTimer();
			imageSmiley.setImageResource(R.drawable.keyboard);
		}
		else{
			imageSmiley.setImageResource(R.drawable.smily_icon);
			popup.dismiss();
		}	


		// Deletes the last two characters after trimming, enough for one emoji stored as a
		// surrogate pair: "ok 😀" becomes "ok". With fewer than two characters substring throws,
		// the exception is caught and the text stays unchanged.
		popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
			@Override
			public void onEmojiconBackspaceClicked(View v) {
				try{
					String text = mMessage.getText().toString().trim();
					text = text.substring(0,text.length()-2);
					mMessage.setText(text.trim());
				}catch(Exception e){
					e.printStackTrace();
				}
				mMessage.setSelection(mMessage.getText().toString().length());
			}
		});
	}



	/**
	 * Starts at most one watcher; every 500 ms a hidden keyboard with the popup still open runs
	 * ReSetEmoji, whose onPostExecute does the UI work on the main thread.
	 */
	void setTimer(){
		if(!isrunning){
			isrunning = true;
			timer  = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					boolean isShown = isKeyBoardShown();
					if(!isShown){
						if(popup.isShowing()){
							new ReSetEmoji().execute();
						}	
					}
				}
			}, 0, 500);
		}
	}

	/**
	 * Each call opens a new dialog and overwrites the reference; any exception while showing is
	 * ignored.
	 */
	private void showProgressDialog(){
		try{
			mProgressDialog	= ProgressDialog.show(this, null, " Checking for pin....", false, false);

		}
		catch(Exception e){

		}
	}

	/**
	 * The reference is cleared after dismissal so a later call does nothing until a new dialog is
	 * shown.
	 */
	private void dismissProgressDialog(){
		try{
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		catch(Exception e){

		}
	}

	/**
	 * Items follow contactArrayList order, so the picked index maps straight back to a contact.
	 * Each contact's getPin value is used as the conversation id for both lookups.
	 */
	private void generateOppnentListDialog() {
		ArrayList<String> listing = new ArrayList<String>();
		for(int i = 0; i < contactArrayList.size(); i++){
			Contacts item = contactArrayList.get(i);
			listing.add(item.getOppIN());
		}
		CharSequence[] items = listing.toArray(new CharSequence[listing.size()]);
		optionReportDialog = new AlertDialog.Builder(ComposeNewMsgActivity.this);
		optionReportDialog.setTitle("Select your contact");
		optionReportDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Contacts contactt = CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).getContactDataByConvoIdID(contactArrayList.get(id).getPin());
				ArrayList<ConversationData>conversation=CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).getConversationDataByConvoIdForContact(contactArrayList.get(id).getPin());
				// An existing conversation opens directly in ConversationActivity; otherwise the
				// contact's pin fills the locked pin field for a first message.
				if(conversation!= null && conversation.size()>0){
					Intent intent=new Intent(ComposeNewMsgActivity.this,ConversationActivity.class);
					intent.putExtra("ConvoId", contactArrayList.get(id).getPin());
					startActivity(intent);
					finish();
				}else{
					mSharedPin.setText(contactt.getOppIN());
					mMessage.requestFocus();
					mSharedPin.setEnabled(false);
				}
			}
		});
		optionReportDialog.create();
		optionReportDialog.show();
	}
	/**
	 * The list comes from pinDetail as read in initObject, so the index chosen maps back to the
	 * same pin.
	 */
	private void chooseExistingPinDialog() {
		ArrayList<String> pinArrayList = new ArrayList<String>();
		for(int i = 0; i < pinDetail.size(); i++){
			pinArrayList.add(pinDetail.get(i).getPin());
		}
		CharSequence[] pinsarray = new CharSequence[pinArrayList.size()];
		pinsarray = pinArrayList.toArray(pinsarray);
		for (CharSequence s : pinsarray)
			System.out.println(s);

		chooseexistingpin = new AlertDialog.Builder(ComposeNewMsgActivity.this);
		// Any key dismisses the list; returning false lets the key be handled as usual as well.
		chooseexistingpin.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				dialog.dismiss();
				return false;
			}
		});
		chooseexistingpin.setTitle("Choose Your PIN");
		chooseexistingpin.setCancelable(true); 
		chooseexistingpin.setItems(pinsarray,  new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) { 
				// The chosen own pin is stored before the conversation request so the "2000" reply
				// can compare against it.
				pinChoosen = pinDetail.get(id).getPin();
				createConversation(pinDetail.get(id).getPin(), pinToStartChatWith, pinIDToStartChatWith);
				dialog.dismiss();
			}
		});
		chooseexistingpin.create();
		chooseexistingpin.show();
	}



	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		Toast.makeText(ComposeNewMsgActivity.this, "Pin chosed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offers creating a pin, and choosing an existing one only when the database holds own pins.
	 */
	private void chooseScreen() {

		if(CADataMng.getInstance().getInstanceDb(this).getPinData().size()>0){
			CharSequence[] items = {"Enter New Pin", "Choose Existing"};
			chooseScreen = new AlertDialog.Builder(ComposeNewMsgActivity.this);
			chooseScreen.setTitle("Start Conversation"); 
			chooseScreen.setItems(items,  new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) { 
					if (id == 0)  {
						dialog.dismiss();
						generatePinDialog();
					} 
					else if (id == 1){
						dialog.dismiss();
						chooseExistingPinDialog();
					}
				}
			});
			// The dialog cannot be cancelled, but any key dismisses it and resets
			// countChooseScreen so a later "1002" reply can open it again.
			chooseScreen.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					dialog.dismiss();
					countChooseScreen = 0;
					return false;
				}
			});
		}else{
			// With no own pins the only choice is creating one, and this dialog has no key
			// handler.
			CharSequence[] items = {"Enter New Pin"};
			chooseScreen = new AlertDialog.Builder(ComposeNewMsgActivity.this);
			chooseScreen.setTitle("Start Conversation"); 
			chooseScreen.setItems(items,  new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) { 
					if (id == 0)  {
						dialog.dismiss();
						generatePinDialog();
					}
				}
			});
		}
		chooseScreen.setCancelable(false);
		chooseScreen.create();
		chooseScreen.show();
	}


	private void savePinToServer(String pinCreated) {
		showProgressDialog();
		// Six characters of a random UUID, from index 1 to 6, tag the request and its stored
		// record.
		String uniqueId = UUID.randomUUID().toString().substring(1, 7); 
		IQ iq = pintelIQ.formXmlPacketForPinCreation(pinCreated,uniqueId);
		// The pending PINCREATE record is appended to the IQ list kept as JSON in preferences
		// before sending; an empty or missing value starts a new list.
		IQData iqData = gsonPin.fromJson(set.getIQ(), IQData.class);
		if(iqData == null)
			iqData = new IQData();
		InfoIq infoiq = new InfoIq();
		infoiq.setPinToDelete(pinCreated);
		infoiq.setUniqueId(uniqueId);
		infoiq.setType("PINCREATE");
		iqData.getIQList().add(infoiq);
		Gson gsonIq = new GsonBuilder().create();
		String convert = gsonIq.toJson(iqData, IQData.class);
		set.setIQ(convert);
		// pinCreationUpdate is set only when sendPacket returns without NotConnectedException, so
		// only then can the no-argument updateView continue to conversation creation.
		if(XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected()){
			try {
				XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
				pinCreationUpdate = true;
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
		if(pinMessageToStartChatWith != null)
			messageType = "TextMessage"; 

		// The new pin becomes pinChoosen whether or not the packet went out.
		pinChoosen = pinCreated;

	}

	private void checkingSharedPinExistence(String sharedPin) {

		IQ iq = pintelIQ.formXMLForMatchingSharedPin(sharedPin);

		// pinToStartChatWith is filled only when the query can be sent; the reply handlers read it
		// afterwards.
		if(XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected()){
			pinToStartChatWith = sharedPin;
			try {
				XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq); 
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
		}
	}


	private void createConversation(String mypin, String opppin, String oppid) {
		IQ iq=pintelIQ.formXMLForCreateConvo(mypin,opppin,oppid);

		// Unlike the other senders this checks only that the socket is not closed; a new wait
		// dialog is shown after each send attempt and replaces the reference.
		if(XMPPConnectionServices.getInstance().getInstanceConnection() != null && !(XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed())){
			try {
				XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
			pdConvoCreate = new ProgressDialog(this);
			pdConvoCreate.setCancelable(false);
			pdConvoCreate.setMessage("Please wait");
			if(pdConvoCreate != null){
				pdConvoCreate.show();
			}
		}
	}


	@Override
	public void updateView(final String packetId, final String pinId, final String specialMessage, final String myOldPin) {
		System.out.println("in updateview of composeactivity in new Message Activity"+packetId+pinId+specialMessage);
		myPin = "";
		runOnUiThread(new Runnable() {
			public void run() {
				if(packetId.equals("1002")){
					pinIDToStartChatWith = pinId;
					iqRecivedSucessfully = true;
					if(slowNetworkAlert != null){
						slowNetworkAlert.dismiss();
						slowNetworkAlert = null;
						builderShowMessage = null;
					}
					if(timerClass != null){
						timerClass.cancel();
						timerClass = null;
					}
					dismissProgressDialog();
					if(pdPinGenerate != null && pdPinGenerate.isShowing())
						pdPinGenerate.dismiss();
					// Only the first "1002" reply per attempt goes on: contact mode with its own
					// pin still stored asks for the conversation at once, every other case opens
					// the pin choice.
					if(countChooseScreen == 0){
						if(comeFromScreen !=null && comeFromScreen.equalsIgnoreCase("CONTACT")){
							boolean hasPinInTable = CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).hasPinInTable(pinChoosen);
							if(hasPinInTable == true){
								createConversation(pinChoosen, pinToStartChatWith, pinIDToStartChatWith);
								// createConversation may already show one; only the newest is kept.
								if(pdConvoCreate != null) pdConvoCreate.dismiss();
								pdConvoCreate = new ProgressDialog(ComposeNewMsgActivity.this);
								pdConvoCreate.setCancelable(false);
								pdConvoCreate.setMessage("Please wait");
								pdConvoCreate.show();
							}else{
								chooseScreen();
								// The own pin of this contact is no longer stored, so its old
								// conversation is deleted before a new pin is picked.
								CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).deleteConvoByPindeltion(pinChoosen);
							}
						}else{
							chooseScreen();
						}
						countChooseScreen = 1;
					}
				}else if(packetId.equals("2000")){
					System.out.println("in packet id 2000");
					// For "1" the first message goes out here when the reply's old pin equals
					// pinChoosen and count becomes 1, so the conflict dialog's OK button then
					// sends nothing more.
					if(specialMessage.equalsIgnoreCase("1")){
						if(pdConvoCreate != null && pdConvoCreate.isShowing()){
							pdConvoCreate.dismiss();
						}
						conversationid = pinId;
						if(myOldPin.equalsIgnoreCase(pinChoosen)){
							String uniqueMessageId = UUID.randomUUID().toString().substring(1, 7);
							messageType = "TextMessage";
							CADataMng.getInstance().composeFirstMessage(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
							CADataMng.getInstance().sendMessageToServer(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
							count = 1;
						}
						myPin = myOldPin;
						if(comeFromScreen !=null && comeFromScreen.equalsIgnoreCase("CONTACT")){
							if(pinMessageToStartChatWith != null)
								messageType = "TextMessage";
							String uniqueMessageId = UUID.randomUUID().toString().substring(1, 7);
							// In contact mode a message already sent above is not sent again.
							if(count == 0){
								CADataMng.getInstance().composeFirstMessage(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
								CADataMng.getInstance().sendMessageToServer(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
							}
						}else{
							pinAlreadyUsedWithOtherPersonDialog();
						}
					}else if(specialMessage.equalsIgnoreCase("2")){
						conversationid = pinId;
						if(comeFromScreen !=null && comeFromScreen.equalsIgnoreCase("CONTACT")){
							if(pinMessageToStartChatWith != null)
								messageType = "TextMessage";
							String uniqueMessageId = UUID.randomUUID().toString().substring(1, 7);
							CADataMng.getInstance().composeFirstMessage(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
							CADataMng.getInstance().sendMessageToServer(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
						}else{
							Contacts contact = CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).getContactDataByConvoIdID(conversationid);
							if(contact != null){
								myPin = contact.getMypIN();
							}
							cannotSendMessageToUSerDialog();
						}
					}else{
						// Any other value means a new conversation: the contact row is stored,
						// then the first message is sent once.
						System.out.println("convoid in contact"+pinId);
						conversationid=pinId;

						Contacts contactItem = new Contacts(conversationid,pinToStartChatWith,pinChoosen,pinToStartChatWith, pinIDToStartChatWith);
						CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).putContactInDatabase(contactItem);

						if(pinMessageToStartChatWith != null)
							messageType = "TextMessage"; 
						System.out.println("in message compose in 2000 in updateview"+pinMessageToStartChatWith);
						if(count == 0){
							String uniqueMessageId = UUID.randomUUID().toString().substring(1, 7);
							System.out.println("pinchoosen"+pinChoosen);
							CADataMng.getInstance().composeFirstMessage(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
							CADataMng.getInstance().sendMessageToServer(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, pinChoosen, pinToStartChatWith, messageType, uniqueMessageId, false);
							count = 1;
						}
					}
				}
			}
		});
	}

	/**
	 * OK stores the contact and sends the first message using myPin, the pin from the reply, as
	 * the sender pin, guarded by count so it goes out at most once.
	 */
	private void pinAlreadyUsedWithOtherPersonDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Alert");
		alert.setMessage("You are already talking to this user with another PIN: "+myPin +". You cannot talk to same user with two different PINS.");
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setCancelable(false);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				if(pinMessageToStartChatWith != null)
					messageType = "TextMessage"; 
				if(count == 0){
					String uniqueMessageId = UUID.randomUUID().toString().substring(1, 7);
					System.out.println("pinchoosen"+pinChoosen);
					Contacts contactItem = new Contacts(conversationid,pinToStartChatWith,pinChoosen,pinToStartChatWith, pinIDToStartChatWith);
					CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).putContactInDatabase(contactItem);
					CADataMng.getInstance().composeFirstMessage(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, myPin, pinToStartChatWith, messageType, uniqueMessageId, false);
					CADataMng.getInstance().sendMessageToServer(pinMessageToStartChatWith, pinIDToStartChatWith, conversationid, myId, myPin, pinToStartChatWith, messageType, uniqueMessageId, false);
					count = 1;
				}
			}
		});
		// A failure to show the dialog is ignored.
		try{
			alert.show();
		}catch(Exception e){

		}
		
	}
	
	private void cannotSendMessageToUSerDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Alert");
		alert.setMessage("You cannot send a message to this user using the PIN: " +pinChoosen +". Please use another PIN or create a new PIN.");
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setCancelable(false);
		alert.setPositiveButton("OK",

				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				// Leads back to the pin choice so another pin can be used.
				chooseScreen();
			}
		});
		alert.show();
	}

	@Override
	public void updateView() {
		// Acts only after a pin-creation packet was sent, then asks for the conversation with that
		// new pin and clears the flag so later calls do nothing.
		if(pinCreationUpdate){
			dismissProgressDialog();
			if(pdPinGenerate != null && pdPinGenerate.isShowing())
				pdPinGenerate.dismiss();
			System.out.println("in pin list of update view");
			createConversation(pinChoosen, pinToStartChatWith, pinIDToStartChatWith);
			pinCreationUpdate = false;
		}
	}

	@Override
	public void updateView(final String packetId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run () {
				dismissProgressDialog();
				if(packetId.equals("1002")){
					if(timer != null)
						timer.cancel();
					// For "1002" here the pin-not-found alert shows once per attempt; in contact
					// mode the stored conversation for pinChoosen is deleted, and the pin field is
					// unlocked for editing.
					if(pinDoesNotAlert == false){
						iqRecivedSucessfully = true;
						if(slowNetworkAlert != null){
							slowNetworkAlert.dismiss();
							slowNetworkAlert = null;
							builderShowMessage = null;
						}
						alertBox();
						pinDoesNotAlert = true;
						if(comeFromScreen.equalsIgnoreCase("CONTACT")){
							CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).deleteConvoByPindeltion(pinChoosen);
						}
					}	
					onClickSend = false;
					try{
						mSharedPin.setEnabled(true);
						mSharedPin.requestFocus();
						mSharedPin.setSelection(mSharedPin.getText().toString().length());
					}catch(Exception e){
						e.printStackTrace();
					}
				}else if(packetId.trim().equals("set_pin")){
					iqRecivedSucessfully = true;
					if(slowNetworkAlert != null){
						slowNetworkAlert.dismiss();
						slowNetworkAlert = null;
						builderShowMessage = null;
					}
					if(pdPinGenerate != null && pdPinGenerate.isShowing()){
						pdPinGenerate.dismiss();
					}
					if(pinDoesNotAlert == false){
						alertBoxtryNewPin();
						pinDoesNotAlert = true;
					}	
					onClickSend = false;
				}
			}
		});
	}

	private void alertBox() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Wrong Pin");
		alert.setMessage("Pin does not exist");
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setPositiveButton("OK",

				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				onClickSend = false;
				dialog.dismiss();
			}
		});
		alert.show();

	}

	private void alertBoxtryNewPin() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Try Another Pin");
		alert.setMessage("This PIN is already taken. Please try a new one.");
		alert.setIcon(android.R.drawable.ic_dialog_info);
		alert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				onClickSend = false;
				dialog.dismiss();
				generatePinDialog();
			}
		});
		alert.show();
	}

	private void generatePinDialog() {

		View view;

		pinGenerateDialog = new AlertDialog.Builder(ComposeNewMsgActivity.this);
		LayoutInflater view_inflator = (LayoutInflater)getApplicationContext()
				.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		view = view_inflator.inflate(R.layout.generate_pin_dialog_layout,
				null);
		pinGenerateDialog.setTitle("Create New PIN ");
		pinGenerateDialog.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int id) {

						// Without a live connection the dialog closes with no message and
						// countChooseScreen is reset.
						if(!(XMPPConnectionServices.getInstance().getInstanceConnection() != null && XMPPConnectionServices.getInstance().getInstanceConnection().isConnected() && !(XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()))){
							countChooseScreen =0;
							return;
						}
						String pinCreated = setPin.getText()
								.toString().trim();
						if(pinCreated.equals(" ") || pinCreated.equals("")){
							Toast.makeText(ComposeNewMsgActivity.this, "Please Enter the Pin Name", Toast.LENGTH_SHORT).show();
						}else{
							// Trimmed length must be 6 to 15: "abcde" and a 16-character pin are
							// rejected with a toast, "abcdef" is sent. The standard OK button
							// closes the dialog in every case.
							if(pinCreated.length()<6)
								Toast.makeText(ComposeNewMsgActivity.this, "Please Enter the Pin Name with Minimum length 6", Toast.LENGTH_SHORT).show();
							else if(pinCreated.length()>15)
								Toast.makeText(ComposeNewMsgActivity.this, "Please Enter the Pin Name with Maximum length 15", Toast.LENGTH_SHORT).show();
							else{
								// Cleared so a "set_pin" reply to this request can show its alert.
								pinDoesNotAlert = false;
								savePinToServer(pinCreated.trim());
								pdPinGenerate = new ProgressDialog(ComposeNewMsgActivity.this);
								pdPinGenerate.setCancelable(false);
								pdPinGenerate.setMessage("Please wait");
								pdPinGenerate.show();
							}
						}
						countChooseScreen = 0;
					}
				});
		pinGenerateDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			// Cancel also closes both wait dialogs and stops the reply timeout.
			public void onClick(DialogInterface dialog,int id) {
				countChooseScreen = 0;
				dialog.dismiss();
				if(pdConvoCreate != null && pdConvoCreate.isShowing()){
					pdConvoCreate.dismiss();
					pdConvoCreate = null;
				}
				if(pdPinGenerate != null && pdPinGenerate.isShowing()){
					pdPinGenerate.dismiss();
					pdPinGenerate = null;
				}
				if(timerClass != null){
					timerClass.cancel();
					timerClass = null;
				}
			}
		});

		pinGenerateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				dialog.dismiss();
				countChooseScreen = 0;
				return false;
			}
		});
		pinGenerateDialog.setView(view);
		pinGenerateDialog.create();
		pinGenerateDialog.show();

		// Binds setPin from the inflated view; it must run before OK is pressed because the OK
		// handler reads that field.
		initilize(view);
	}

	/**
	 * First run after 8000 ms, then every 250 ms. Run 0 only closes the checking dialog and i
	 * becomes 1; run 1 at about 8250 ms starts ShowAlertMessage if no reply came. Nothing is
	 * scheduled when the send click did not create timerClass.
	 */
	private void sendIqmessage() {
		if(timerClass != null){
			timerClass.schedule(new TimerTask() {
				@Override
				public void run() {
					if(i == 1 && iqRecivedSucessfully == false){
						new ShowAlertMessage().execute();
					} 
					try{
						if(iqRecivedSucessfully == false){
							dismissProgressDialog();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					i++;
				}
			}, 8000,250);
		}
	}

	private void initilize(View view) {

		setPin=view.findViewById(R.id.mynewpin);
		typefaceClass.setTypefaceNormal(setPin);
	}

	@Override
	public void updateAfterSendFirstMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				CADataMng.getInstance().idelUpdateComposeScreen = null;
				CADataMng.getInstance().idelegateUpdate = null;
				CADataMng.getInstance().idelUpdateComposeScreen = null;
				CADataMng.getInstance().idelUpdateDelRec = null;
				dismissProgressDialog();
				if(pdConvoCreate != null && pdConvoCreate.isShowing()){
					pdConvoCreate.dismiss();
				}
				Intent intent=new Intent(ComposeNewMsgActivity.this,ConversationActivity.class);
				intent.putExtra("ConvoId", conversationid);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public void isConnecting() {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Shows connection progress in the action bar title, put back to "Compose" by
				// isConnected.
				if(labelPin != null)
					labelPin.setText("Connecting...");
			}
		});

	}

	@Override
	public void isConnected() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				labelPin.setText("Compose");					
			}
		});
	}
	
	@Override
	public void deleteConvoReciever(final String convoId, final String screen, final String pin) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The sender name comes from the stored contact when it exists; a contact with an
				// empty name shows nothing, and with no contact the pin argument is named instead.
				Contacts contactt = CADataMng.getInstance().getInstanceDb(ComposeNewMsgActivity.this).getContactDataByConvoIdID(convoId);
				if(contactt != null){
					if(contactt.getPinName() != null && contactt.getPinName().length() > 0){
						// "deletepinInReciver" and "ScreenShot" pick their own messages; any other
						// screen value is reported as a deleted chat.
						if(screen.trim().equalsIgnoreCase("deletepinInReciver")){
							customAlertMessage.customAlertMessageBox(ComposeNewMsgActivity.this, "Pin deleted", contactt.getPinName()+" has deleted the pin", "DelConvo");
						}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
							customAlertMessage.customAlertMessageBox(ComposeNewMsgActivity.this, "Screenshot", contactt.getPinName()+" has taken a Screenshot", "ScreenShot");
						}else
							customAlertMessage.customAlertMessageBox(ComposeNewMsgActivity.this, "Chat deleted", contactt.getPinName()+" has deleted the chat", "DelConvo");
					}
				}else{
					if(screen.trim().equalsIgnoreCase("deletepinInReciver")){
						customAlertMessage.customAlertMessageBox(ComposeNewMsgActivity.this, "Pin deleted", pin+" has deleted the pin", "DelConvo");
					}else if(screen.trim().equalsIgnoreCase("ScreenShot")){
						customAlertMessage.customAlertMessageBox(ComposeNewMsgActivity.this, "Screenshot", pin+" has taken a Screenshot", "ScreenShot");
					}else
						customAlertMessage.customAlertMessageBox(ComposeNewMsgActivity.this, "Chat deleted", pin+" has deleted the chat", "DelConvo");
				}
			}
		});
	}
		
	/**
	 * Does nothing in the background; onPostExecute closes the popup, restores the icon, cancels
	 * and drops the watch timer and clears isrunning so the next popup can start a new watcher.
	 */
	private class ReSetEmoji extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isrunning = false;
			try{
				if(popup != null && popup.isShowing()){
					imageSmiley.setImageResource(R.drawable.smily_icon);
					try{
						popup.dismiss();
					}catch(Exception e){
						e.printStackTrace();
					}

				}
				if(timer!=null)
					timer.cancel();
				timer = null;

			}catch(Exception e){
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * Replaces any earlier warning, shows a new one while no reply has arrived, then closes the
	 * checking dialog and cancels the timeout timer so polling stops.
	 */
	private class ShowAlertMessage extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(slowNetworkAlert != null){
				slowNetworkAlert.dismiss();
				slowNetworkAlert = null;
				builderShowMessage = null;
			}
			// Only the second poll run starts this task, and the timer has counted on since; the
			// alert appears if the reply has still not come when onPostExecute runs.
			if(iqRecivedSucessfully == false){
				builderShowMessage = new AlertDialog.Builder(ComposeNewMsgActivity.this); 
				builderShowMessage.setTitle("Warning");
				builderShowMessage.setMessage("Network issue. Please check your net connection and try again.");         		
				builderShowMessage.setCancelable(true);
				builderShowMessage.setPositiveButton("OK", 
						new DialogInterface.OnClickListener() { 
					public void onClick( DialogInterface dialog, int id) 
					{
						dialog.dismiss();
					}
				});
				slowNetworkAlert = builderShowMessage.create();
				slowNetworkAlert.show();
			}
			dismissProgressDialog();
			if(timerClass != null){
				timerClass.cancel();
				timerClass = null;
			}
		}
	}

}
