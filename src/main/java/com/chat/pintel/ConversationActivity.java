/*
 * Runs the chat screen for one conversation, whose id arrives as the "ConvoId" extra. onInit reads
 * the newest rows from the local database through CADataMng, inserts a date header row wherever
 * the day changes, and hands the list to ChatAdapter. Typed text, received messages and sent
 * images are later appended under the same header rule. The activity puts itself into the delegate
 * slots of the CADataMng and XMPPConnectionServices singletons in onInit and again in onResume, so
 * delivery ticks, incoming messages, connection state and deletion notices come back here. Images
 * go from picker or camera to AfterImageChosenOptionsActivity, then are compressed, stored and
 * appended.
 */
package com.chat.pintel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.pintel.adapter.ChatAdapter;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateComposeMessageUpdateView;
import com.chat.pintel.interfacemodel.IDelegateConnected;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.interfacemodel.IDelegateUpdateFirstTick;
import com.chat.pintel.interfacemodel.IDelegateUpdateView;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewAfterDelConvo;
import com.chat.pintel.interfacemodel.IdelegateRecieveMessageUpdate;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.SendMessageIntentService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.sinch.CallScreenActivity;
import com.chat.pintel.sinchvideo.VideoCallScreenActivity;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.CompressImage;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.InstructionPopUp;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sinch.android.rtc.MissingPermissionException;
import com.sinch.android.rtc.calling.Call;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView.OnEmojiconClickedListener;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.EmojiconsPopup.OnEmojiconBackspaceClickedListener;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.packet.IQ;

/****
 * ConversationActivity for chatting
 * 
 */

@SuppressLint("NewApi") public class ConversationActivity extends BaseActivity implements IDelegateUpdateView, IDelegateComposeMessageUpdateView,
		IDelegateUpdateViewAfterDelConvo, IDelegateUpdateDelConvoReciever,
		OnItemClickListener, IDelegateConnected, IdelegateRecieveMessageUpdate,
		IDelegateUpdateFirstTick {

	/**
	 * Emoji toggle icon; its drawable switches between the smiley and the keyboard as the emoji
	 * popup opens and closes, and touches on it drive that toggle.
	 */
	private ImageView mImageAttachment;
	private EmojiconEditText mMessageEditText;
	/**
	 * Text captured at the moment of sending; addMessageToAdapter and ComposeMessageToSend both
	 * read it, so it must be set before either runs.
	 */
	private String mMessage;
	/**
	 * Its chatMessages list holds both real message rows and date header rows; moreButtonLisner
	 * replaces the whole adapter when earlier messages are loaded.
	 */
	private ChatAdapter mMessageAdapter;
	private ListView myList;
	private RelativeLayout chat_layout;
	/**
	 * Static, so it is shared by every instance and readable from other classes; it is empty until
	 * onInit reads the extra, and initVariables in onDestroy clears it again.
	 */
	public static String convoIdD = "";
	/**
	 * Filled from the registered user in onInit, after initVariables has cleared it.
	 */
	private static String myId = "";
	/**
	 * My pin in this conversation, taken from the contact record or, failing that, the
	 * conversation record.
	 */
	public static String pinchoosenInConver = "";
	/**
	 * Peer's pin; the title falls back to it when no contact name is known, and deletion notices
	 * compare against it.
	 */
	public static String pinTostartChatWith = "";
	/**
	 * Peer's full id; the part before "@" is used for calls and delete requests.
	 */
	private static String pinIdTostartChatWith = "";

	/**
	 * After loading, holds the database message count plus the number of header rows built.
	 */
	public static int totalMessageInDb;
	/**
	 * Request code for the ACTION_GET_CONTENT chooser used below API 19.
	 */
	private static final int SELECT_PICTURE = 100;

	private Context mContext;
	private Button mChatSendButton;
	private String messageType = "";

	private SharedPreferenceUtil set = null;
	/**
	 * True when the pending image came from TakePicture; on a retake or re-pick that file is
	 * deleted first, a gallery file never is.
	 */
	public static boolean fromTakePictue = false;

	/**
	 * Emoji keyboard popup anchored to mImageAttachment; created once in init and reused.
	 */
	private EmojiconsPopup popup;
	/**
	 * Pixel threshold: when the gap between the root view height and the visible frame is at least
	 * this, the soft keyboard counts as open.
	 */
	public static int KEYBOARD_HEIGHT = 300;
	/**
	 * Measured keyboard height minus 40, saved to preferences; once it reaches KEYBOARD_HEIGHT it
	 * is no longer recomputed.
	 */
	private int keyBoardHeight = 0;

	private View header;
	/**
	 * Count of date header rows built by the last list build; added to totalMessageInDb.
	 */
	private int totalHeader = 0;
	/**
	 * Primary id of the top message row; passed as the cursor when loading earlier messages, then
	 * moved to the new top row.
	 */
	private long lastPrimaryId;
	/**
	 * Number of rows requested from the database in onInit; starts at 10, rises by 1 per sent text
	 * and by 10 per load click.
	 */
	private int messagecount = 10;

	private TypeFaceClass typeface;

	/**
	 * Chooses what the send button does: false opens the attachment popup, true sends the text.
	 * Set on any text change, cleared when the field empties or after a send.
	 */
	private boolean isText = false;

	/**
	 * Built in onInit with a "Connecting..." message and not cancelable.
	 */
	private ProgressDialog pd = null;
	/**
	 * Shown while a delete-for-both request is pending; dismissed by the server reply or by the 8
	 * second timer.
	 */
	private ProgressDialog pdDelConvo = null;

	private ImageView imageAttach;
	private ImageView callContactImageView;
	private TextView labelPin;

	private CustomAlertMessage customAlertMessage;

	/**
	 * Reads the pending IQ list stored as JSON in preferences.
	 */
	public Gson gsonConver = null;

	/**
	 * Built once in onInit for the current convoIdD and shown from the menu popup.
	 */
	private AlertDialog.Builder optionReportDialog = null;

	private BroadcastReceiver receiver;
	private BroadcastReceiver receiverImage;
	private InstructionPopUp instuctPop;
	/**
	 * Guards setTimer so only one emoji watch timer runs; ReSetEmoji clears it.
	 */
	private boolean isrunning = false;

	/**
	 * Polls every 500 ms while the emoji popup is open to close it once the keyboard hides.
	 */
	private Timer timer;
	/**
	 * Polls every 20 ms after a keyboard open request until the keyboard appears.
	 */
	private Timer timerKeyBoard;

	/**
	 * On-screen position of the menu icon, refreshed in onWindowFocusChanged; both menu popups are
	 * skipped while it is still null.
	 */
	private Point p;
	/**
	 * Holds whichever menu popup was shown last; onBackPressed dismisses it before finishing.
	 */
	private PopupWindow popupDialog;

	/**
	 * Fires the "request sent" fallback when no reply to a chat delete arrives in time.
	 */
	private Timer timerDelConvo;
	/**
	 * 0 while a delete-for-both reply is awaited; 1 once the reply or the timeout has been
	 * handled, which also stops the timer.
	 */
	public int getResponseDelConvoMessageIntValue = 0;

	/**
	 * Message rows only, without headers; load-more uses it to add rows already on screen that the
	 * earlier page did not contain.
	 */
	private ArrayList<MessageData> getAllMessageConvers;
	/**
	 * Display name for the title; when empty the peer pin is shown instead.
	 */
	private static String contactName = "";
	private PopupMenu popupAttachment;

	/**
	 * The three request codes differ so onRequestPermissionsResult can tell storage, call and
	 * camera requests apart.
	 */
	private int STORAGE_PERMISSION_CODE = 23;
	private int CALL_PERMISSION_CODE = 24;
	private int CAMERA_PERMISSION_CODE=25;

	private PintelIQ pintelIQ;
	
	/**
	 * Filled from the conversation record's own id in onInit.
	 */
	private static String contactToCallId = "";
	
	public static final int NEW_PROGRESS = 0;

	public ConversationActivity() {

	}

	/**
	 * 0 places an audio call, 1 a video call; passed to openPlaceCallActivity.
	 */
	private int mCallType;

	private ImageView attachment_camera;
	private ImageView attachment_gallery;
	private View popupAttachmentView;
	private PopupWindow popupAttachmentWindow;
	/**
	 * Set while an image is being chosen or sent so onRestart skips the password screen; onResume
	 * and the back button clear it.
	 */
	private static boolean screenLockOnImageChoosen = false;

	private ChatUtils chatUtils;
	/**
	 * Request code for AfterImageChosenOptionsActivity, whose result says whether to send, retake
	 * or re-pick.
	 */
	private static final int CHOOSE_BEFORE_SEND = 999;
	/**
	 * Message id and source URI of the image awaiting the options screen; BitmapToByteArray sets
	 * them and the CHOOSE_BEFORE_SEND result reads them, so a second pick before that result
	 * overwrites the first.
	 */
	private String uniqueMessageIdToSendImage;
	private Uri pathofsdcardToSendImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE blocks screenshots of this window and blanks it in the recent apps view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		screenLockOnImageChoosen=false;
		isText = false;
		System.out.println("------------- in is text oncreate : "+isText);
		fromTakePictue = false;
		// onInit must run first: scrollDown and the receivers below use myList and the adapter it
		// creates.
		onInit();
		scrollDown();
		instuctPop = new InstructionPopUp();
		// The instruction popup is shown only the first time; the preference flag set next
		// suppresses it afterwards.
		if (!set.isInstuctionNotificationPage()) {
			instuctPop.generateInstuctionDialog(ConversationActivity.this,
					getResources().getString(R.string.instuction_notificationpage), set.getScreenWidth() / 2,
					set.getScreenHeight() / 2);
			set.isInstuctionNotificationPage(true);
		}
		// Receivers are registered after onInit so that the adapter and message list they update
		// already exist.
		registerBroadCastReciver();
		registerBroadCastReciverImage();

	}

	/**
	 * 
	 * Register broadcast to receive image messages
	 */
	private void registerBroadCastReciverImage() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chat.pintel");
		receiverImage = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Any exception, such as a missing extra, is swallowed and the broadcast is
				// ignored.
				try {
					MessageData messagedata = (MessageData) intent
							.getSerializableExtra("MESSAGE");
					// Broadcasts for other conversations are ignored; message ids are matched
					// ignoring case.
					if (messagedata.getConvoId().equalsIgnoreCase(convoIdD)) {
						boolean isAlreadyExist = false;
						// Linear search by message id so a repeated broadcast does not add a
						// second row.
						for (int i = 0; i < mMessageAdapter.chatMessages.size(); i++) {
							if (mMessageAdapter.chatMessages.get(i).getMsgID()
									.equalsIgnoreCase(messagedata.getMsgID())) {
								isAlreadyExist = true;
								break;
							}
						}
						if (!isAlreadyExist) {
							// New image rows start as not yet downloaded; the later broadcast on
							// the other action replaces this row with a completed one.
							messagedata.setImageDownloadComplete(false);
							getAllMessageConvers.add(messagedata);
							mMessageAdapter.chatMessages.add(messagedata);
							mMessageAdapter.notifyDataSetChanged();
							scrollDown();
						}

					}
				} catch (Exception e) {

				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverImage, filter);
	}

	/**
	 * 
	 * To register reciever to receive normal message.
	 */

	private void registerBroadCastReciver() {
		IntentFilter filter = new IntentFilter();
		// Unlike the image receiver this handler has no try block, so a broadcast without a
		// "MESSAGE" extra throws here.
		filter.addAction("medi.pack.care.caretaker.message.ChatMessage");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				MessageData messagedata = (MessageData) intent
						.getSerializableExtra("MESSAGE");
				if (messagedata.getConvoId().equalsIgnoreCase(convoIdD)) {
					boolean isAlreadyExist = false;
					for (int i = 0; i < mMessageAdapter.chatMessages.size(); i++) {
						// An id already in the list is replaced at the same index marked
						// downloaded, so the row keeps its position; otherwise the message is
						// appended at the end.
						if (mMessageAdapter.chatMessages.get(i).getMsgID()
								.equalsIgnoreCase(messagedata.getMsgID())) {
							messagedata.setImageDownloadComplete(true);
							mMessageAdapter.chatMessages.remove(i);
							mMessageAdapter.chatMessages.add(i, messagedata);
							System.out.println("Image Data Recieved"+i+messagedata.getMsgID());
							mMessageAdapter.notifyDataSetChanged();
							scrollDown();
							isAlreadyExist = true;
							break;
						}
					}
					if (!isAlreadyExist) {
						messagedata.setImageDownloadComplete(true);
						getAllMessageConvers.add(messagedata);
						mMessageAdapter.chatMessages.add(messagedata);
						mMessageAdapter.notifyDataSetChanged();
						scrollDown();
					}
					// The stored message count for this conversation is updated for every
					// broadcast that matched it, new or replaced.
					CADataMng.getInstance().getInstanceDb(
							ConversationActivity.this)
							.updateMessageCountByConvoID(convoIdD);
				}

			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}

	/**
	 * Init variables to prepare ui
	 */
	public void onInit() {
		// The layout must be set before init and every findViewById below.
		setContentView(R.layout.chat_main_layout);
		typeface = new TypeFaceClass(ConversationActivity.this);
		pintelIQ = new PintelIQ();
		customAlertMessage = new CustomAlertMessage();
		chatUtils = new ChatUtils();
		totalHeader = 0;
		totalMessageInDb = 0;
		chat_layout = findViewById(R.id.chat_layout);
		getAllMessageConvers = new ArrayList<MessageData>();
		pd = new ProgressDialog(this);
		pd.setCancelable(false);
		pd.setMessage("Connecting...");
		Const.currentScreen = Const.ScreenConversation;
		mContext = this;
		messagecount =10;
		set = new SharedPreferenceUtil(mContext);
		gsonConver = new Gson();
		// Order matters: init wires the input views, then initVariables clears all static
		// conversation fields, so the extras read below are their only source.
		init();
		initVariables();
		// Registers this activity in every delegate slot; onResume repeats this because another
		// screen can take the slots over.
		CADataMng.getInstance().idelegateUpdate = this;
		CADataMng.getInstance().idelComposeMessage = this;
		CADataMng.getInstance().idelUpdateAfterDel = this;
		CADataMng.getInstance().idelUpdateDelRec = this;
		XMPPConnectionServices.getInstance().ideleConnected = this;
		CADataMng.getInstance().idelegateRecieveMessageUpdate = this;
		CADataMng.getInstance().idelegateUpdateFirstTick = this;
		Contacts condata = null;
		
		
		if (getIntent().getExtras() != null) {
			convoIdD = getIntent().getExtras().getString("ConvoId");
			// Pins come from the contact record; if that lookup throws, for instance when no
			// contact exists, the conversation record supplies them instead.
			try {
				condata = CADataMng.getInstance()
						.getOtherConvDataContactDataByConvoId(convoIdD);
				pinchoosenInConver = condata.getMypIN();
				pinTostartChatWith = condata.getOppIN();
				pinIdTostartChatWith = condata.getOppId();
			} catch (Exception e) {
				e.printStackTrace();
				ConversationData converData = CADataMng.getInstance()
						.getInstanceDb(ConversationActivity.this)
						.getConversationData(convoIdD);
				pinchoosenInConver = converData.getMyPIN();
				pinTostartChatWith = converData.getOppPIN();
				pinIdTostartChatWith = converData.getOppID();
			}
			
			ConversationData converData = CADataMng.getInstance()
					.getInstanceDb(ConversationActivity.this)
					.getConversationData(convoIdD);
			// If no contact was found, condata is null, the first getter throws and both names
			// keep their cleared values, so the title shows the pin.
			try {
				contactName = condata.getPinName();
				contactToCallId= converData.getMyID();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		System.out.println("pin choosen" + pinchoosenInConver);
		optionReportDialog = customAlertMessage.generateReportDialog(this,
				convoIdD);
		myId = set.getUserOnRegistration();
		myList = findViewById(R.id.myList);
		myList.setOnItemClickListener(this);
		// Normal transcript mode scrolls to new rows only when the last row is already visible.
		myList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		setActionbar();
		if (getAllMessageConvers.size() > 0) {
			getAllMessageConvers.clear();
		}
		ArrayList<MessageData> innerMessage = new ArrayList<MessageData>();
		// Fetches up to messagecount rows; the header logic below treats index 0 as the top,
		// oldest row.
		getAllMessageConvers = CADataMng.getInstance()
				.getInstanceDb(mContext)
				.getMeassageDataByConvoId(convoIdD, messagecount);
		if (getAllMessageConvers.size() > 0) {
			lastPrimaryId = getAllMessageConvers.get(0).getPrimaryId();
		}
		// Builds the display list: one header for the first row's day, then after each row a
		// header whenever the next row's day differs. Rows on days A, A, B become [header A, row0,
		// row1, header B, row2] with totalHeader 2.
		for (int i = 0; i < getAllMessageConvers.size(); i++) {
			System.out.println("primaryId" + getAllMessageConvers.get(i).getPrimaryId());
			String messageTime = "";
			messageTime = getAllMessageConvers.get(i).getDate();
			// The text before the first space is split on "-" and reordered as part1/part2/part0,
			// so a value shaped "y-m-d time" yields "m/d/y"; a date without two dashes throws
			// ArrayIndexOutOfBoundsException.
			String showDateHeader = messageTime.split(" ")[0].split("-")[1] + "/"
					+ messageTime.split(" ")[0].split("-")[2] + "/"
					+ messageTime.split(" ")[0].split("-")[0];
			if (i == 0) {
				MessageData messagedata = new MessageData();
				messagedata.setDate(messageTime);
				messagedata.setDate(true);
				innerMessage.add(messagedata);
				totalHeader++;
			}

			if (getAllMessageConvers.size() > 0) {

				if (i < getAllMessageConvers.size() - 1) {
					String messageTimeUpp = "";
					messageTimeUpp = getAllMessageConvers.get(i + 1).getDate();
					String showDateHeaderUpp = messageTimeUpp.split(" ")[0]
							.split("-")[1]
							+ "/"
							+ messageTimeUpp.split(" ")[0].split("-")[2]
							+ "/"
							+ messageTimeUpp.split(" ")[0].split("-")[0];
					if (showDateHeader.equalsIgnoreCase(showDateHeaderUpp)) {
						innerMessage.add(getAllMessageConvers.get(i));
					} else {
						innerMessage.add(getAllMessageConvers.get(i));
						MessageData messagedata = new MessageData();
						messagedata.setDate(messageTimeUpp);
						messagedata.setDate(true);
						innerMessage.add(messagedata);
						totalHeader++;
					}
				} else {
					innerMessage.add(getAllMessageConvers.get(i));
				}
			} else {
				innerMessage.add(getAllMessageConvers.get(i));
			}
		}
		// A failing count query is swallowed, leaving totalMessageInDb at 0.
		try {
			totalMessageInDb = CADataMng.getInstance()
					.getInstanceDb(ConversationActivity.this)
					.getMeassageCountByConvoId(convoIdD);

			totalMessageInDb = totalHeader + totalMessageInDb;
		} catch (Exception e) {

		}
		mMessageAdapter = new ChatAdapter(mContext, innerMessage, true, this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = inflater.inflate(R.layout.header, null);
		// The header view holding the load-earlier button is added before setAdapter, the order
		// ListView requires on older Android versions.
		myList.addHeaderView(header);
		header.setOnClickListener(moreButtonLisner);
		myList.setAdapter(mMessageAdapter);
		// Built last because the send button's touch handler shows this popup.
		generateAttachmentImageDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the notification posted under the app_name id, since the user is now looking at
		// the chat.
		try {
			((NotificationManager) getSystemService("notification"))
					.cancel(R.string.app_name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Const.screenNo = 1;
		Const.currentScreen = Const.ScreenConversation;
		// Saves the open conversation id in preferences.
		set.setConvoId(convoIdD);
		CADataMng.getInstance().idelegateUpdate = this;
		CADataMng.getInstance().idelComposeMessage = this;
		CADataMng.getInstance().idelUpdateAfterDel = this;
		CADataMng.getInstance().idelUpdateDelRec = this;
		XMPPConnectionServices.getInstance().ideleConnected = this;
		CADataMng.getInstance().idelegateRecieveMessageUpdate = this;
		CADataMng.getInstance().idelegateUpdateFirstTick = this;
		// An emoji popup left open while the screen was away is closed and the icon reset.
		if (popup != null) {
			mImageAttachment.setImageResource(R.drawable.smily_icon);
			popup.dismiss();
		}
		chatUtils.hidKeyBoard(this);
		screenLockOnImageChoosen=false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// With no XMPP connection, the checker service's static running flag is cleared before it
		// is started again.
		if (XMPPConnectionServices.getInstance().connection == null) {
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(ConversationActivity.this,
					CheckNetworkOrServerLoginService.class));
		}

		// When the conversation no longer exists in the database and the TakePicture flag is set,
		// the screen closes.
		if (!CADataMng.getInstance()
				.getInstanceDb(ConversationActivity.this)
				.getConversationDataByConvoId(convoIdD)) {

			if (TakePicture.booleanTakePicture) {
				finish();
			}
		}
		// The password screen is shown only when it is enabled, the app was in the background, and
		// no image selection is under way.
		if(!screenLockOnImageChoosen){
			if (set.isPasswordScreenOn()) {
				if (isAppInBackground) {
					Intent intent = new Intent(this,
							PasswordUnLockActivity.class);
					startActivity(intent);
				}
			}
		}
	}

	/***
	 * Init all and reset all the variables.
	 */

	public void initVariables() {
		System.out.println("============= initVariables");
		// Called twice: from onInit before the extras are read and from onDestroy; clearing in
		// onDestroy also empties the static fields other classes read.
		convoIdD = "";
		myId = "";
		pinchoosenInConver = "";
		pinTostartChatWith = "";
		pinIdTostartChatWith = "";
		contactName = "";
		TakePicture.booleanTakePicture = false;
		totalMessageInDb = 0;
		screenLockOnImageChoosen=false;
		isText = false;
		fromTakePictue = false;
	}

	/***
	 * Initialize the keyboard and default view
	 */

	private void init() {
		mMessageEditText = findViewById(R.id.messageEdit);

		mMessageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change, deletions included, switches the button to send; afterTextChanged
				// below switches it back once the field is empty.
				isText = true;
				mChatSendButton.setBackgroundResource(R.drawable.send_btn);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					isText = false;
					mChatSendButton
							.setBackgroundResource(R.drawable.attach_icon);

				}

				// While the stored keyboard height is below KEYBOARD_HEIGHT, every text change
				// adds another global layout listener that measures the keyboard.
				if (set.getKeyboardHeight() < KEYBOARD_HEIGHT) {
					chat_layout.getViewTreeObserver().addOnGlobalLayoutListener(
							new OnGlobalLayoutListener() {

								@Override
								public void onGlobalLayout() {
									Rect r = new Rect();
									chat_layout.getWindowVisibleDisplayFrame(r);
									int screenHeight = chat_layout
											.getRootView().getHeight();

									// Keyboard height is the root height minus the visible frame
									// height; with a 1920 px root and a 1200 px visible frame the
									// difference is 720, stored as 680 after the 40 px deduction.
									int heightDifference = screenHeight
											- (r.bottom - r.top);
									Log.d("Keyboard Size", "Size: "
											+ heightDifference);

									if (keyBoardHeight < KEYBOARD_HEIGHT) {
										keyBoardHeight = heightDifference - 40;
									}
									set.setKeyboardHeight(keyBoardHeight);
								}
							});
				}
			}
		});

		typeface.setTypefaceNormal(mMessageEditText);

		// Tapping the text field closes the emoji popup so the soft keyboard can take its place.
		mMessageEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				scrollDown();
				if (popup != null && popup.isShowing()) {
					mImageAttachment
							.setImageResource(R.drawable.smily_icon);
					popup.dismiss();
				}
				scrollDown();
			}
		});

		mChatSendButton = findViewById(R.id.chatSendButton);
		mChatSendButton.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP acts, and returning true consumes every event, so the button
				// never reaches a click listener.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					System.out.println("------------- is text : "+isText);
					if (!isText) {
						// The button stays disabled while the attachment popup is up; the popup's
						// dismiss listener enables it again.
						mChatSendButton.setEnabled(false);
						if (!popupAttachmentWindow.isShowing()) {
							// The negative y offset lifts the popup above the button: a 100 px
							// tall button gives an offset of -240.
							popupAttachmentWindow.showAsDropDown(
									mChatSendButton, 0, -(int) (2.4 * mChatSendButton
											.getHeight()));
						}
					} else {
						mMessage = mMessageEditText.getText().toString();

						// Text that is empty after trimming is refused with a toast and the field
						// is left unchanged.
						if (!(mMessage.trim().length() > 0)) {

							Toast
									.makeText(
											mContext,
											" Message field  can not be blank ",
											Toast.LENGTH_SHORT).show();

						} else {

							messageType = "TextMessage";
							messagecount++;
							String uniqueMessageId = UUID.randomUUID()
									.toString();
							// The row is shown first, then composeFirstMessage gets the same UUID,
							// so later delivery ticks can find this row by its message id.
							addMessageToAdapter(uniqueMessageId);
							CADataMng.getInstance().composeFirstMessage(
									mMessage, pinIdTostartChatWith, convoIdD,
									myId, pinchoosenInConver,
									pinTostartChatWith, messageType,
									uniqueMessageId, false);

							mMessageEditText.setText("");
							mChatSendButton
									.setBackgroundResource(R.drawable.attach_icon);
							
							isText = false;
							System.out.println("------------- in is text inside : "+isText);
						}
					}
				}
				return true;
			}
		});

		mImageAttachment = findViewById(R.id.message_window_action_bar_file_attacher);
		mImageAttachment.setImageResource(R.drawable.smily_icon);

		popup = new EmojiconsPopup(mImageAttachment, this);
		popup.setSizeForSoftKeyboard();

		mImageAttachment.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// With the keyboard open the emoji popup is toggled directly; otherwise the
					// keyboard is requested and setTimerToOpenKeyboard opens the popup once it
					// appears.
					boolean isShown = isKeyBoardShown();

					if (isShown) {
						initEmoj();
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
						setTimerToOpenKeyboard();
					}

				}
				return true;
			}

		});

	}

	/**
	 * Add new message to adapter list.
	 * 
	 */
	@SuppressLint("DefaultLocale") private void addMessageToAdapter(String uniqueMessageId) {
		// Builds the outgoing row from the current conversation fields and mMessage; the three "0"
		// flags mark it as not yet acknowledged until tick callbacks set them to "1".
		MessageData messagedata = new MessageData();
		messagedata.setConvoId(convoIdD);
		messagedata.setMyID(myId);
		messagedata.setOppID(pinIdTostartChatWith);
		messagedata.setOppPin(pinTostartChatWith);
		messagedata.setMyPin(pinchoosenInConver);
		messagedata.setMsg(mMessage);
		messagedata.setDate(CADataMng.getInstance().getDate_Time());
		messagedata.setMsgID(uniqueMessageId);
		messagedata.setMessageType(messageType);
		messagedata.setSendToServer("0");
		messagedata.setSendToServerOpp("0");
		messagedata.setIsReciver("0");
		
		String currentMessageDateTime = "";
		String currentMessageDate = "";
		currentMessageDateTime = messagedata.getDate();
		currentMessageDate = currentMessageDateTime.split(" ")[0].split("-")[1]
				+ "/" + currentMessageDateTime.split(" ")[0].split("-")[2]
				+ "/"
				+ currentMessageDateTime.split(" ")[0].split("-")[0];

		String lastMessageDateTime = "";
		String lastMessageDate = "";
		// A header is added only when the list has more than one row and the new message's day
		// differs from the last row's; with zero or one row none is added.
		if (mMessageAdapter.chatMessages.size() > 1) {
			lastMessageDateTime = mMessageAdapter.chatMessages.get(
					mMessageAdapter.chatMessages.size() - 1).getDate();
			lastMessageDate = lastMessageDateTime.split(" ")[0].split("-")[1]
					+ "/"
					+ lastMessageDateTime.split(" ")[0].split("-")[2]
					+ "/"
					+ lastMessageDateTime.split(" ")[0].split("-")[0];
			if (!currentMessageDate.equalsIgnoreCase(lastMessageDate)) {
				MessageData messagedatadate = new MessageData();
				messagedatadate.setDate(currentMessageDateTime);
				messagedatadate.setDate(true);
				mMessageAdapter.chatMessages.add(messagedatadate);
			}
		}
		getAllMessageConvers.add(messagedata);
		mMessageAdapter.chatMessages.add(messagedata);
		mMessageAdapter.notifyDataSetChanged();
		scrollDown();
		// The send service is started after the row is added; the message itself goes out through
		// composeFirstMessage in the caller.
		Intent intent = new Intent(ConversationActivity.this,
				SendMessageIntentService.class);
		startService(intent);
	}

	/**
	 * Select the image for sending, diffrent ways for different version of
	 * android
	 */
	@SuppressLint("InlinedApi") private void selectImage() {
		// API 20 and above uses ACTION_OPEN_DOCUMENT with request 1, below 19 a GET_CONTENT
		// chooser with SELECT_PICTURE, and only API 19 reaches the last branch with request 110.
		if (Build.VERSION.SDK_INT >= 20) {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 1);

		} else if (Build.VERSION.SDK_INT < 19) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
		} else {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 110);
		}
	}

	@SuppressLint("InlinedApi") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("in activity result"+resultCode);
		// RESULT_CANCELED, value 0, clears isAppInBackground so returning from a cancelled picker
		// does not count as a return from the background.
		if(resultCode==0){
			
			isAppInBackground=false;
			
		}
		// Results are dropped when the conversation has been deleted from the database meanwhile.
		if (!CADataMng
				.getInstance()
				.getInstanceDb(MainApplication.getContext())
				.getConversationDataByConvoId(
						convoIdD)) {
			Log.v("TAG", "Pin doens't exist in db");
		} else {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				// Request 1 comes only from API 20 and above; above 20 the MediaStore lookup runs,
				// on API 20 the URI goes straight to the options screen, and only when the result
				// carries extras.
				case 1:
					screenLockOnImageChoosen=true;
					String uniqueMessageId3 = UUID.randomUUID().toString();
					Uri selectedImage = data.getData();
					System.out.println("get image in lollipop" + selectedImage);
					if (Build.VERSION.SDK_INT > 20) {
						getURIIn20AboveSDK(uniqueMessageId3, selectedImage);
					}else{
						Bundle extra = data.getExtras();
						if (extra != null) {
							try {
								BitmapFactory.decodeFile(chatUtils.getPath(selectedImage, ConversationActivity.this));

								BitmapToByteArray(selectedImage, uniqueMessageId3);
							} catch (OutOfMemoryError e2) {

							} catch (Exception e) {

							}
						}
					}
					
					break;
				// Picks whose path starts with "http" are downloaded first; DownloadImageFromUrl
				// then continues with the local file.
				case SELECT_PICTURE:
					screenLockOnImageChoosen=true;
					Uri selectedImageUri2 = data.getData();
					if(Build.VERSION.SDK_INT>20){
						if (chatUtils.getPath(selectedImageUri2, ConversationActivity.this).startsWith("http")) {
							new DownloadImageFromUrl(chatUtils.getPath(selectedImageUri2, ConversationActivity.this),
									true).execute();
						} else {
							String uniqueMessageId = UUID.randomUUID().toString();
							try {
								BitmapToByteArray(selectedImageUri2, uniqueMessageId);
							} catch (Exception e1) {

							}
						}
					}else{
						if (chatUtils.getPath(selectedImageUri2, ConversationActivity.this).startsWith("http")) {
							new DownloadImageFromUrl(chatUtils.getPath(selectedImageUri2, ConversationActivity.this)
									, false).execute();
						}else{
							sendingImage(chatUtils.getPath(selectedImageUri2, ConversationActivity.this));
						}
						
					}
					break;
				// Result from TakePicture, which returns the image path in the "PATH" extra; a
				// null path is ignored.
				case 105:
					screenLockOnImageChoosen=true;
					String path = data.getStringExtra("PATH");
					System.out.println("path" + path);
					if (path != null) {
						if(Build.VERSION.SDK_INT>20){
							if (path != null && path.startsWith("http")) {
								new DownloadImageFromUrl(path, true)
										.execute();
							} else {
								String uniqueMessageId = UUID.randomUUID()
										.toString();
								Uri selectedImageUri3 = Uri.parse(path);
								try {
									BitmapToByteArray(selectedImageUri3,
											uniqueMessageId);
								} catch (Exception e1) {

								}
							}
						}else{
							if (path != null && path.startsWith("http")) {
								new DownloadImageFromUrl(path, false)
										.execute();
							} else {
								
								sendingImage(path);
							}
						}

					}
					break;
				// Keeps read and write access to the picked document, limited to the grant flags
				// the result actually carries.
				case 110:
					screenLockOnImageChoosen=true;
					Uri selectedImageUri1 = data.getData();
					final int takeFlags = data.getFlags()
							& (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					getContentResolver().takePersistableUriPermission(selectedImageUri1, takeFlags);
					if (Build.VERSION.SDK_INT > 20) {
						String uniqueMessageId1 = UUID.randomUUID().toString();
						try {
							BitmapToByteArray(selectedImageUri1, uniqueMessageId1);
						} catch (Exception e1) {
							
						}
					}else{
						sendingImage1(selectedImageUri1);
					}

					break;
				// The options screen returns a "Selection" value: 0 sends the pending image, 1 or
				// 2 retakes with the camera, 3 picks from the gallery again; a missing value
				// counts as 0.
				case CHOOSE_BEFORE_SEND:
					int selection = data.getIntExtra("Selection", 0);
					switch(selection){
					case 0:
						fromTakePictue = false;
						CompressImage imageCompressor = new CompressImage(
								ConversationActivity.this);

						// The pending image is compressed to a new file, decoded, and re-encoded
						// as PNG at quality 100 into the bytes stored with the message; the
						// message text holds the compressed path.
						String compressedPath = imageCompressor
								.compressImage(chatUtils.getPath(pathofsdcardToSendImage, ConversationActivity.this));

						Bitmap imageToSaveInDb = BitmapFactory.decodeFile(compressedPath);

						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						imageToSaveInDb.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						byte[] byteArray = stream.toByteArray();
						MessageData messagedata = new MessageData();
						messagedata.setConvoId(convoIdD);
						messagedata.setMyID(myId);
						messagedata.setOppID(pinIdTostartChatWith);
						messagedata.setDate(chatUtils
								.getDate_Time());
						messagedata.setMsgID(uniqueMessageIdToSendImage);
						messagedata.setMessageType("ImageMesage");
						messagedata.setImageByte(byteArray);
						messagedata.setMsg(compressedPath);
						messagedata.setSendToServer("0");
						messagedata.setSendToServerOpp("0");
						messagedata.setIsReciver("0");
						messagedata.setImageUploading(false);
						// The row is saved locally before display, and the returned database id
						// becomes its primary id.
						long insertId = CADataMng.getInstance().saveDataToLocalImage(
								MainApplication.getContext(), messagedata,
								pinchoosenInConver, pinTostartChatWith , "0");
						
						messagedata.setPrimaryId(insertId);
						// The task's onPostExecute appends the row to the list on the UI thread.
						new CheckNetworkAtImageSendStartBackGroundTask(messagedata)
								.execute();
						
						Intent intent = new Intent(ConversationActivity.this,
								SendMessageIntentService.class);
						startService(intent);
						// The decoded bitmap is recycled once its bytes have been copied into the
						// message.
						imageToSaveInDb.recycle();
						break;
					case 1:
					case 2:
						// Only a photo this app took is deleted; a picked one is the user's own file.
						if (fromTakePictue)
							chatUtils.deleteFile(chatUtils.getPath(pathofsdcardToSendImage, ConversationActivity.this));
						fromTakePictue = true;
						Intent i = new Intent(ConversationActivity.this,
								TakePicture.class);
						startActivityForResult(i, 105);
						break;
					case 3:
						if (fromTakePictue)
							chatUtils.deleteFile(chatUtils.getPath(pathofsdcardToSendImage, ConversationActivity.this));
						fromTakePictue = false;
						selectImage();
						break;
						
					}
					
				// The CHOOSE_BEFORE_SEND case has no break and falls into default, which only
				// breaks.
				default:
					break;
				}
			}
		}

	}

	private void getURIForBitmapToByte(String uniqueMessageId, Uri selectedImage) {
		// Above API 20 the URI goes through the MediaStore lookup; otherwise straight to the
		// options screen, with exceptions printed and the pick dropped.
		if (Build.VERSION.SDK_INT > 20) {
			getURIIn20AboveSDK(uniqueMessageId, selectedImage);

		}else{
			try {
				BitmapToByteArray(selectedImage, uniqueMessageId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * get slected uri to process.
	 * @param uniqueMessageId
	 * @param selectedImage
	 */
	private void getURIIn20AboveSDK(String uniqueMessageId,Uri selectedImage) {
		
		String wholeID = DocumentsContract.getDocumentId(selectedImage);
		if (isReadStorageAllowed()) {
			// A document id without a "type:" prefix is not a media-store image: its own URI
			// gives the path.
			if (!wholeID.contains(":")) {
				BitmapToByteArray(selectedImage, uniqueMessageId);
				return;
			}
			// A document id such as "image:42" gives "42", which is looked up as a MediaStore
			// image _ID.
			String id = wholeID.split(":")[1];
			String[] column = { MediaStore.Images.Media.DATA };
			String sel = MediaStore.Images.Media._ID + "=?";
			Cursor cursor = getContentResolver().
			                          query(  
			                          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
			                          column, sel, new String[]{ id }, null);
			String filePath = "";
			int columnIndex = cursor.getColumnIndex(column[0]);
			// With no matching row filePath stays empty, and an empty URI is passed on.
			if (cursor.moveToFirst()) {
			    filePath = cursor.getString(columnIndex);
			}
			cursor.close();
			
			Uri selectedImageUri3 = Uri.parse(filePath);
			BitmapToByteArray(selectedImageUri3, uniqueMessageId);
		} else {
			// Without storage permission only the request is made; this pick is not resumed after
			// the user answers.
			requestStoragePermission();
		}
	    
	}

	/**
	 *  Check if the access is allowed
	 * @return
	 */

	private boolean isReadStorageAllowed() {
		int result = ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * request access for storage.
	 */

	private void requestStoragePermission() {

		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
		}

		// And finally ask for the permission
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				STORAGE_PERMISSION_CODE);
	}
	
	private boolean isCameraAllowed() {
		int result = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	private void requestCameraPermission() {

		if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)) {
		}

		// And finally ask for the permission
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE },
				CAMERA_PERMISSION_CODE);
	}

	/**
	 * Processing after getting the image selected.
	 * 
	 * @param selectedImageUri2
	 */
	private void sendingImage1(Uri selectedImageUri2) {
		// Marks an image selection in progress, gives the image a new message id and routes it by
		// API level.
		screenLockOnImageChoosen=true;
		String uniqueMessageId = UUID.randomUUID().toString();
		Uri selectedImage = selectedImageUri2;
		System.out.println("get image in lollipop" + selectedImage);
		getURIForBitmapToByte(uniqueMessageId, selectedImage);
		
	}

	/**
	 * Remember the chosen image and open the options screen for it.
	 * @param selectedImagePath
	 * @param uniqueMessageId
	 */
	private void BitmapToByteArray(Uri selectedImagePath, String uniqueMessageId) {
		
		// Only one image can await the options screen; its URI and id stay in these fields until
		// the CHOOSE_BEFORE_SEND result uses them.
		pathofsdcardToSendImage = selectedImagePath;
		uniqueMessageIdToSendImage = uniqueMessageId;	
		Intent choose = new Intent(this,
				AfterImageChosenOptionsActivity.class);
		choose.putExtra("Path", chatUtils.getPath(selectedImagePath, ConversationActivity.this));
		startActivityForResult(choose, CHOOSE_BEFORE_SEND);
		
	}

	/**
	 * Send image to sendimage dialog.
	 * @param path
	 */
	private void sendingImage(String path) {
		screenLockOnImageChoosen=true;
		String uniqueMessageId = UUID.randomUUID().toString();
		// The raw path is parsed as a URI before the same routing as sendingImage1.
		Uri selectedImage = Uri.parse(path);
		System.out.println("get image in lollipop" + selectedImage);
		getURIForBitmapToByte(uniqueMessageId, selectedImage);
		
	}

	private void scrollDown() {
		// Selects the last adapter position so the newest row is in view.
		myList.setSelection(mMessageAdapter.getCount() - 1);

	}

	/**
	 * innerMesage keeps every message gathered by earlier load clicks and is never cleared;
	 * innerMesageOuter is rebuilt with headers on each click.
	 */
	ArrayList<MessageData> message = new ArrayList<MessageData>();
	ArrayList<MessageData> innerMesage = new ArrayList<MessageData>();
	ArrayList<MessageData> innerMesageOuter = new ArrayList<MessageData>();
	ArrayList<MessageData> innerMesageAll = new ArrayList<MessageData>();

	OnClickListener moreButtonLisner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Header count restarts because the whole display list is rebuilt below.
			totalHeader = 0;
			messagecount += 10;
			if (innerMesageOuter.size() > 0) {
				innerMesageOuter.clear();
			}
			
			totalMessageInDb = CADataMng.getInstance()
					.getInstanceDb(ConversationActivity.this)
					.getMeassageCountByConvoId(convoIdD);

			String messageTime = "";
			String showDateHeader = "";

			// Requests 10 rows relative to lastPrimaryId for this conversation.
			ArrayList<MessageData> allMessageDataOnLoadClick = CADataMng
					.getInstance()
					.getInstanceDb(mContext)
					.getMeassageDataByConvoIdOnLoadClickBtn(convoIdD, 10, lastPrimaryId);
			// Walking the result backwards while inserting at index 0 keeps its order: [a, b, c]
			// is inserted as c, then b, then a, giving [a, b, c, ...].
			for (int j = allMessageDataOnLoadClick.size() - 1; j >= 0; j--) {
				MessageData messagedata = allMessageDataOnLoadClick.get(j);
				innerMesage.add(0, messagedata);
			}

			// Rows already on screen are appended after the loaded page unless a row with the same
			// message id is already present.
			for (int j = 0; j < getAllMessageConvers.size(); j++) {
				boolean isAlreadyExist = false;
				for (int k = 0; k < innerMesage.size(); k++) {
					if (innerMesage.get(k).getMsgID().equalsIgnoreCase(getAllMessageConvers.get(j).getMsgID())) {
						isAlreadyExist = true;
						break;
					}
				}
				if (!isAlreadyExist) {
					innerMesage.add(getAllMessageConvers.get(j));
				}
			}
			// Needs at least one row; with nothing loaded and nothing on screen, get(0) throws.
			lastPrimaryId = innerMesage.get(0).getPrimaryId();
			// Same header pass as in onInit, writing into innerMesageOuter.
			for (int i = 0; i < innerMesage.size(); i++) {

				messageTime = "";
				showDateHeader = "";

				messageTime = innerMesage.get(i).getDate();

				showDateHeader = messageTime.split(" ")[0].split("-")[1] + "/"
						+ messageTime.split(" ")[0].split("-")[2] + "/"
						+ messageTime.split(" ")[0].split("-")[0];

				if (i == 0) {
					MessageData messagedata = new MessageData();
					messagedata.setDate(messageTime);
					messagedata.setDate(true);
					innerMesageOuter.add(messagedata);
					totalHeader++;
				}

				if (innerMesage.size() > 0) {

					if (i < innerMesage.size() - 1) {
						String messageTimeUpp = "";
						messageTimeUpp = innerMesage.get(i + 1).getDate();
						String showDateHeaderUpp = messageTimeUpp.split(" ")[0]
								.split("-")[1]
								+ "/"
								+ messageTimeUpp.split(" ")[0].split("-")[2]
								+ "/"
								+ messageTimeUpp.split(" ")[0].split("-")[0];
						if (showDateHeader.equalsIgnoreCase(showDateHeaderUpp)) {
							innerMesageOuter.add(innerMesage.get(i));
						} else {
							innerMesageOuter.add(innerMesage.get(i));
							MessageData messagedata = new MessageData();
							messagedata.setDate(messageTimeUpp);
							messagedata.setDate(true);
							innerMesageOuter.add(messagedata);
							totalHeader++;
						}
					} else {
						innerMesageOuter.add(innerMesage.get(i));
					}
				} else {
					innerMesageOuter.add(innerMesage.get(i));
				}
			}
			if (mMessageAdapter != null) {
				mMessageAdapter = null;
			}
			// The new total counts database messages plus the headers just built.
			totalMessageInDb = totalMessageInDb + totalHeader;
			// A new adapter replaces the old one, so the list view is rebuilt from
			// innerMesageOuter.
			mMessageAdapter = new ChatAdapter(mContext, innerMesageOuter, true,
					ConversationActivity.this);

			myList.setAdapter(mMessageAdapter);

		}
	};

	private void setActionbar() {

		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_chat_window, null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		// Fixed action bar color given as a hex string.
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

		RelativeLayout backButton = (RelativeLayout) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back);

		TextView labelConvo = findViewById(R.id.message_window_action_bar_back_text);
		typeface.setTypefaceNormal(labelConvo);

		labelPin = findViewById(R.id.message_window_action_bar_user_identifier);
		typeface.setTypefaceMed(labelPin);

		System.out.println("in conversation" + myId + pinchoosenInConver + pinIdTostartChatWith + set.getUserOnRegistration() + "  " + pinTostartChatWith);

		imageAttach = findViewById(R.id.message_window_action_bar_phone);
		callContactImageView = findViewById(R.id.phonecall_imgview);
		imageAttach.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (popup != null && popup.isShowing()) {
					mImageAttachment.setImageResource(R.drawable.smily_icon);
					popup.dismiss();
				}
				// The menu shows only once onWindowFocusChanged has stored the icon position in p.
				if (p != null) {
					showPopup(ConversationActivity.this, p);
				}
			}
		});
		// The contact name is preferred; a null or blank name falls back to the peer pin.
		if (contactName != null && contactName.trim().length() > 0) {
			labelPin.setText(contactName);
		} else {
			labelPin.setText(pinTostartChatWith);
		}

		labelPin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(ConversationActivity.this,
						EditContact.class);
				i.putExtra("convoId", convoIdD);
				i.putExtra("ComeFrom", "CHATSCREEN");
				startActivity(i);
			}
		});

		backButton.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Clearing both flags before finishing keeps the lock screen from being shown
					// for this exit.
					isAppInBackground=false;
					screenLockOnImageChoosen=false;
					finish();
				}

				return true;
			}
		});

		// Call icon: closes the emoji popup, then offers audio or video calling at the stored icon
		// position.
		callContactImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}

				if (p != null) {
					showPopupForCalling(ConversationActivity.this, p);
				}
			}

		});

	}

	@Override
	public void onBackPressed() {

		System.out.println("============= onBackPressed");
		isAppInBackground=false;
		// Back closes the emoji popup first, then a menu popup, and finishes the screen only when
		// neither is showing.
		if (popup.isShowing()) {
			popup.dismiss();
		} else {

			if (popupDialog != null && popupDialog.isShowing()) {
				popupDialog.dismiss();
			} else {
				finish();
			}
		}

	}

	@Override
	public void updateView() {

	}

	@Override
	public void updateView(String packetId) {

		// Finds the row whose id matches the packet id and marks it received by the other side;
		// ids are compared ignoring case and only the first match changes.
		for (int i = 0; i < mMessageAdapter.chatMessages.size(); i++) {
			System.out.println("value"
					+ mMessageAdapter.chatMessages.get(i).getMsgID()
					+ "packetId" + packetId + "size"
					+ mMessageAdapter.chatMessages.size());
			if (mMessageAdapter.chatMessages.get(i).getMsgID()
					.equalsIgnoreCase(packetId)) {
				mMessageAdapter.chatMessages.get(i).setSendToServerOpp("1");
				mMessageAdapter.notifyDataSetChanged();
				break;
			}
		}

	}

	@Override
	public void updateAfterSendMessage() {

	}

	@Override
	protected void onStop() {
		super.onStop();
		Const.screenNo = 0;
		// The current screen number is saved to preferences before the global screen markers are
		// cleared.
		set.setScreenNumber(Const.currentScreen);
		Const.currentScreen = 0;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}

	}

	private void initEmoj() {

		// The click listener is set again on every toggle; clicked emoji are appended at the end
		// of the text field.
		popup.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				mMessageEditText.append(emojicon.getEmoji());

			}
		});

		if (!popup.isShowing()) {
			popup.showAtBottom();
			mMessageEditText.setFocusable(true);
			mMessageEditText.requestFocus();
			// The watch timer closes the popup if the keyboard later hides.
			setTimer();
			mImageAttachment.setImageResource(R.drawable.keyboard);
		} else {
			mImageAttachment
					.setImageResource(R.drawable.smily_icon);
			popup.dismiss();
		}

		popup.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {
			@Override
			public void onEmojiconBackspaceClicked(View v) {
				try {
					String text = mMessageEditText.getText().toString().trim();
					// The text is trimmed and its last two UTF-16 chars removed, which deletes one
					// emoji stored as a surrogate pair; text shorter than two chars throws, is
					// caught, and stays unchanged.
					text = text.substring(0, text.length() - 2);
					mMessageEditText.setText(text.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The cursor is moved to the end after the text is replaced.
				mMessageEditText.setSelection(mMessageEditText.getText()
						.toString().length());

			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	public void setButttonVisible() {

		// Shows the load-earlier button inside the list header view.
		header.findViewById(R.id.btn_loadearlier).setVisibility(View.VISIBLE);
	}

	public void setButttonInVisible() {

		header.findViewById(R.id.btn_loadearlier).setVisibility(View.GONE);
	}

	@Override
	public void updateViewAfterDelete(String convoId) {
		// Runs on the UI thread because the delete reply arrives from the delegate caller.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (pdDelConvo != null && pdDelConvo.isShowing()) {
					pdDelConvo.dismiss();
				}
				Const.convoDelete = 0;
				// Marks the reply as handled so the pending delete timer shows no fallback alert
				// and cancels itself.
				getResponseDelConvoMessageIntValue = 1;
				 finish();
			}
		});
	}

	@Override
	public void deleteConvoReciever(final String convoId, final String screen,
			final String pin) {

		// Chooses the notice text and what happens after it on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Contacts contactt = null;
				try {
					contactt = CADataMng.getInstance()
							.getInstanceDb(ConversationActivity.this)
							.getContactDataByConvoIdID(convoId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (contactt != null) {
					// A notice about this conversation or this peer's pin uses
					// "ConversationFinish"; any other conversation uses "DelConvo"; screenshot
					// notices always use "ScreenShot".
					if (convoId.trim().equalsIgnoreCase(convoIdD)
							|| pin.trim().equalsIgnoreCase(pinTostartChatWith)) {
						System.out
								.println("in delete convo of reciever side in cadmng in updateview in conversation 2"
										+ pin + convoId + screen);
						// With a contact, the notice names the contact; a contact with an empty
						// name produces no notice.
						if (contactt.getPinName() != null
								&& contactt.getPinName().length() > 0) {
							if (screen.trim().equalsIgnoreCase(
									"deletepinInReciver")) {
								customAlertMessage.customAlertMessageBox(
										ConversationActivity.this, "Pin deleted", contactt.getPinName()
												+ " has deleted the pin", "ConversationFinish");
							} else if (screen.trim().equalsIgnoreCase(
									"ScreenShot")) {
								customAlertMessage
										.customAlertMessageBox(
												ConversationActivity.this, "Screenshot", contactt.getPinName()
														+ " has taken a Screenshot",
												"ScreenShot");
							} else {
								customAlertMessage.customAlertMessageBox(
										ConversationActivity.this, "Chat deleted", contactt.getPinName()
												+ " has deleted the chat", "ConversationFinish");
							}
						}
					} else {
						if (contactt.getPinName() != null
								&& contactt.getPinName().length() > 0) {
							System.out
									.println("in delete convo of reciever side in cadmng in updateview in conversation 3"
											+ pin + convoId + screen);
							if (screen.trim().equalsIgnoreCase(
									"deletepinInReciver")) {
								customAlertMessage.customAlertMessageBox(
										ConversationActivity.this, "Pin deleted", contactt.getPinName()
												+ " has deleted the pin",
										"DelConvo");
							} else if (screen.trim().equalsIgnoreCase(
									"ScreenShot")) {
								customAlertMessage
										.customAlertMessageBox(
												ConversationActivity.this, "Screenshot", contactt.getPinName()
														+ " has taken a Screenshot",
												"ScreenShot");
							} else {
								customAlertMessage.customAlertMessageBox(
										ConversationActivity.this, "Chat deleted", contactt.getPinName()
												+ " has deleted the chat", "DelConvo");
							}
						}
					}
				} else {
					System.out
							.println("in delete convo of reciever side in cadmng in updateview in conversation 4"
									+ pin + convoId + screen);
					// Without a contact record the notice names the pin, and the finish mode is
					// chosen the same way.
					String finishActivity = "DelConvo";
					if (convoId.trim().equalsIgnoreCase(convoIdD)
							|| pin.trim().equalsIgnoreCase(
									pinTostartChatWith.trim())) {
						finishActivity = "ConversationFinish";
					}
					if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
						System.out
								.println("in delete convo of reciever side in cadmng 1"
										+ pin + convoId);
						customAlertMessage.customAlertMessageBox(
								ConversationActivity.this, "Pin deleted", pin
										+ " has deleted the pin",
								finishActivity);
					} else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
						customAlertMessage
								.customAlertMessageBox(ConversationActivity.this,
										"Screenshot", pin
												+ " has taken a Screenshot",
										"ScreenShot");
					} else {
						customAlertMessage.customAlertMessageBox(
								ConversationActivity.this, "Chat deleted", pin
										+ " has deleted the chat",
										finishActivity);
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isAppInBackground=false;
		// Statics are cleared here, so another instance still open would also lose its
		// conversation fields.
		initVariables();
		// Both local receivers are unregistered so later broadcasts do not reach a destroyed
		// screen.
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		}
		if (receiverImage != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverImage);
		}
		if (popupAttachmentWindow != null && popupAttachmentWindow.isShowing()) {
			popupAttachmentWindow.dismiss();
			popupAttachmentWindow = null;
		}
		if (pdDelConvo != null) {
			pdDelConvo = null;
		}
		if (timerDelConvo != null) {
			timerDelConvo.cancel();
			timerDelConvo = null;
		}

	}

	private boolean isKeyBoardShown() {
		boolean flag = false;
		try {
			Rect r = new Rect();
			chat_layout.getWindowVisibleDisplayFrame(r);
			int screenHeight = chat_layout.getRootView().getHeight();
			// Same measurement as in init: a gap of at least KEYBOARD_HEIGHT pixels counts as
			// open; any exception leaves the result false.
			int heightDifference = screenHeight - (r.bottom - r.top);
			if (heightDifference >= KEYBOARD_HEIGHT) {
				flag = true;
			}
		} catch (Exception e) {

		}
		return flag;
	}

	private void setTimer() {
		// isrunning prevents a second timer while one is already watching.
		if (!isrunning) {
			isrunning = true;
			timer = new Timer();
			// Every 500 ms, starting at once: when the keyboard is gone but the popup is still
			// open, ReSetEmoji closes it on the UI thread.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (!isKeyBoardShown()) {
						if (popup.isShowing()) {
							new ReSetEmoji().execute();
						}
					}

				}
			}, 0, 500);
		}
	}

	private void setTimerToOpenKeyboard() {
		timerKeyBoard = new Timer();
		// Every 20 ms the keyboard is checked; once it is open, the UI thread cancels this timer
		// and opens the emoji popup.
		timerKeyBoard.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isKeyBoardShown()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// If the popup is already showing the timer is not cancelled and keeps
							// polling.
							if (!popup.isShowing()) {
								if (timerKeyBoard != null) {
									timerKeyBoard.cancel();
									timerKeyBoard = null;
								}
								initEmoj();
							}
						}
					});

				}

			}
		}, 0, 20);
	}

	@Override
	public void isConnecting() {

		// While connecting, the title label shows "Connecting..." in place of the contact name.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				{
					if (labelPin != null) {
						labelPin.setText("Connecting...");
					}
					
				}
			}
		});

	}

	@Override
	public void isConnected() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The send button is made fully opaque and the title gets the name or pin back.
				mChatSendButton.setAlpha(1f);
				if (contactName != null && contactName.trim().length() > 0) {
					labelPin.setText(contactName);
				} else {
					labelPin.setText(pinTostartChatWith);
				}

			}
		});

	}

	@Override
	public void updateRecieveMessage(MessageData messagedata, String oppPin,
			String myPin) {
		// Same dedupe and header rule as addMessageToAdapter, for a message pushed by CADataMng;
		// other conversations and known ids are ignored.
		if (messagedata.getConvoId().equalsIgnoreCase(convoIdD)) {
			boolean isAlreadyExist = false;
			for (int i = 0; i < mMessageAdapter.chatMessages.size(); i++) {
				if (mMessageAdapter.chatMessages.get(i).getMsgID()
						.equalsIgnoreCase(messagedata.getMsgID())) {
					isAlreadyExist = true;
					break;
				}
			}
			if (!isAlreadyExist) {

				String currentMessageDateTime = "";
				String currentMessageDate = "";
				currentMessageDateTime = messagedata.getDate();
				currentMessageDate = currentMessageDateTime.split(" ")[0]
						.split("-")[1]
						+ "/"
						+ currentMessageDateTime.split(" ")[0].split("-")[2]
						+ "/"
						+ currentMessageDateTime.split(" ")[0].split("-")[0];
				String lastMessageDateTime = "";
				String lastMessageDate = "";
				if (mMessageAdapter.chatMessages.size() > 1) {
					lastMessageDateTime = mMessageAdapter.chatMessages.get(
							mMessageAdapter.chatMessages.size() - 1).getDate();
					lastMessageDate = lastMessageDateTime.split(" ")[0]
							.split("-")[1]
							+ "/"
							+ lastMessageDateTime.split(" ")[0].split("-")[2]
							+ "/"
							+ lastMessageDateTime.split(" ")[0].split("-")[0];
					if (!currentMessageDate.equalsIgnoreCase(lastMessageDate)) {
						MessageData messagedatadate = new MessageData();
						messagedatadate.setDate(currentMessageDateTime);
						messagedatadate.setDate(true);
						mMessageAdapter.chatMessages.add(messagedatadate);
					}
				}

				getAllMessageConvers.add(messagedata);
				mMessageAdapter.chatMessages.add(messagedata);
				mMessageAdapter.notifyDataSetChanged();
				scrollDown();
				// The stored message count is updated only when a new row was actually added.
				CADataMng.getInstance().getInstanceDb(
						ConversationActivity.this)
						.updateMessageCountByConvoID(convoIdD);
			}

		}
	}

	@Override
	public void updateFirstTick(String packetId) {
		// The list search and database update run in the background; the refresh follows in
		// onPostExecute.
		new UpDateFirstTickToDb().execute(packetId);
	}

	private class UpDateFirstTickToDb extends
			AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {

			String messageId = params[0];

			// Marks the first matching row as acknowledged by the server and updates its ack in
			// the database; image rows are also flagged as uploaded.
			for (int i = 0; i < mMessageAdapter.chatMessages.size(); i++) {
				if (messageId != null) {
					if (mMessageAdapter.chatMessages.get(i).getMsgID().trim()
							.equalsIgnoreCase(messageId.trim())) {
						System.out.println("sam in pintel in conversation");
						mMessageAdapter.chatMessages.get(i).setSendToServer("1");
						if(mMessageAdapter.chatMessages.get(i).getMessageType().equalsIgnoreCase("ImageMesage")){
							mMessageAdapter.chatMessages.get(i).setImageUploading(true);
						}
						CADataMng.getInstance().getInstanceDb(ConversationActivity.this)
								.upDateAckIdDatabase(mMessageAdapter.chatMessages.get(i).getMsgID().trim());
						break;
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The adapter is refreshed on the UI thread after the background step.
			mMessageAdapter.notifyDataSetChanged();

		}
	}

	private class ComposeMessageToSend extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			// Sends mMessage with an empty message id in the background, then clears the field on
			// the UI thread.
			CADataMng.getInstance().composeFirstMessage(mMessage,
					pinIdTostartChatWith, convoIdD, myId, pinchoosenInConver,
					pinTostartChatWith, messageType, "", false);

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mMessageEditText.setText("");
		}
	}

	private void showPopup(Activity context, Point p) {
		// Inflate the popup_layout.xml
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_layout, null);

		// Creating the PopupWindow
		popupDialog = new PopupWindow(layout, (set.getScreenWidth() * 2) / 3,
				LayoutParams.WRAP_CONTENT);
		popupDialog.setOutsideTouchable(true);
		popupDialog.setTouchable(true);
		int OFFSET_X = 30;
		popupDialog.setBackgroundDrawable(new BitmapDrawable());
		popupDialog
				.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X,
						chatUtils.getActionBarHeight(mContext));

		popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		LinearLayout editContactlayout = (LinearLayout) layout
				.findViewById(R.id.layout_editcontact);
		editContactlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}

				Intent i = new Intent(ConversationActivity.this,
						EditContact.class);
				i.putExtra("convoId", convoIdD);
				i.putExtra("ComeFrom", "CHATSCREEN");
				startActivity(i);
			}
		});

		LinearLayout lnrlayout = (LinearLayout) layout
				.findViewById(R.id.layout_editnotification);
		lnrlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
				Intent intent = new Intent(ConversationActivity.this,
						CustomNotificationActivity.class);
				intent.putExtra("ConvoId", convoIdD);
				intent.putExtra("OppnentId", pinIdTostartChatWith);
				intent.putExtra("ComeFrom", "CHATSCREEN");
				startActivity(intent);
			}
		});

		LinearLayout reportUserLayout = (LinearLayout) layout
				.findViewById(R.id.layout_reportuser);
		reportUserLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
				optionReportDialog.show();

			}
		});

		LinearLayout deleteChatLayout = (LinearLayout) layout
				.findViewById(R.id.layout_deletechat);
		deleteChatLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
				// Index 0 deletes on both phones, 1 only on this one, 2 closes the dialog.
				final CharSequence[] itemsDelete = { "Both phones",
						"Your phone", "None" };
				AlertDialog.Builder optionDialogDelete = new AlertDialog.Builder(
						ConversationActivity.this);

				optionDialogDelete.setTitle("Delete chat from:");
				optionDialogDelete.setItems(itemsDelete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								// The IQ is built first, which also shows the progress dialog and
								// starts the reply timer; it is sent only when a connection exists
								// with an open socket, but the local rows are deleted and the
								// screen finishes either way.
								if (id == 0) {
									try {
										String oppnentId[] = pinIdTostartChatWith
												.split("@");
										IQ iq = getXmlPacketForDelConvo(
												convoIdD, pinchoosenInConver,
												oppnentId[0]);
										if (XMPPConnectionServices
												.getInstance()
												.getInstanceConnection() != null
												&& !XMPPConnectionServices
												.getInstance()
												.getInstanceConnection()
												.isSocketClosed()) {
											try {
												XMPPConnectionServices
														.getInstance()
														.getInstanceConnection()
														.sendPacket(iq);
											} catch (NotConnectedException e) {
												e.printStackTrace();
											}
										}
										CADataMng
												.getInstance()
												.getInstanceDb(
														ConversationActivity.this)
												.deleteRowConvoIdInTable(
														convoIdD);
										CADataMng
												.getInstance()
												.getInstanceDb(
														ConversationActivity.this)
												.deleteMessageInTableByConvoId(
														convoIdD);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (id == 1) {
									// Local-only deletion removes the conversation row and its
									// messages without telling the peer.
									CADataMng.getInstance()
											.getInstanceDb(
													ConversationActivity.this)
											.deleteRowConvoIdInTable(convoIdD);
									CADataMng.getInstance()
											.getInstanceDb(
													ConversationActivity.this)
											.deleteMessageInTableByConvoId(
													convoIdD);
									finish();
								} else if (id == 2) {
									dialog.dismiss();
								}

							}
						});
				// Creating alert Dialog
				optionDialogDelete.create();
				// Showing Alert Message
				optionDialogDelete.show();
			}
		});

	}

	private void showPopupForCalling(Activity context, Point p) {
		// Inflate the call_popup_layout.xml
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.call_popup_layout, null);

		// Creating the PopupWindow
		popupDialog = new PopupWindow(layout, (set.getScreenWidth() * 2) / 3,
				LayoutParams.WRAP_CONTENT);
		popupDialog.setOutsideTouchable(true);
		popupDialog.setTouchable(true);
		int OFFSET_X = 30;
		popupDialog.setBackgroundDrawable(new BitmapDrawable());
		popupDialog
				.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X,
						chatUtils.getActionBarHeight(mContext));
		popupDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		LinearLayout videoCall = (LinearLayout) layout
				.findViewById(R.id.layout_videocall);
		videoCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
				// Video calls use type 1, audio calls type 0.
				mCallType = 1;
				openPlaceCallActivity(mCallType);
			}
		});

		LinearLayout audioCall = (LinearLayout) layout
				.findViewById(R.id.layout_audiocall);
		audioCall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupDialog != null && popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
				mCallType = 0;
				openPlaceCallActivity(mCallType);
			}
		});
	}

	private IQ getXmlPacketForDelConvo(String convoId, String myPin,
			String oppnentId) {
		IQData iqData = null;
		// A six-character id: chars 1 through 6 of a random UUID, all hex digits from its first
		// block.
		String uniqueId = UUID.randomUUID().toString().substring(1, 7);
		try {
			pdDelConvo = new ProgressDialog(ConversationActivity.this);
			pdDelConvo.setCancelable(false);
			pdDelConvo.setMessage("Please Wait..");
			if (!isFinishing()) {
				pdDelConvo.show();
			}
			// Progress dialog and timer start before the flag is reset below, so a reply must
			// arrive after this method returns to count.
			getResponseDeleteConvoMessage(convoId);
		} catch (Exception e) {

		}
		getResponseDelConvoMessageIntValue = 0;
		// The pending IQ list is read from preferences, or started fresh when none is stored; the
		// CHATDELETE entry is appended and the list written back as JSON.
		iqData = gsonConver.fromJson(set.getIQ(), IQData.class);
		if (iqData == null) {
			iqData = new IQData();
		}
		InfoIq infoiq = new InfoIq();
		infoiq.setConvoId(convoId);
		infoiq.setMyPin(myPin);
		infoiq.setOppId(oppnentId);
		infoiq.setUniqueId(uniqueId);
		infoiq.setType("CHATDELETE");
		iqData.getIQList().add(infoiq);

		Gson gsonIq = new GsonBuilder().create();

		String convert = gsonIq.toJson(iqData, IQData.class);

		set.setIQ(convert);
		// The same convo id, pin, peer id and unique id go into the XML packet that is returned.
		return pintelIQ.formXmlPacketForDelConvo(convoId, myPin, oppnentId,
				uniqueId);
	}

	private void getResponseDeleteConvoMessage(final String pin) {

		if (timerDelConvo == null) {
			timerDelConvo = new Timer();
		}
		// First check after 8000 ms, then every 8000 ms: with no reply yet the progress dialog
		// closes, the "request sent" alert shows and the flag becomes 1; the next tick sees 1 and
		// cancels the timer.
		timerDelConvo.schedule(
				new TimerTask() {
					@Override
					public void run() {
						try {
							if (getResponseDelConvoMessageIntValue == 0) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										// The flag is checked again on the UI thread because the
										// reply may have arrived after the timer thread checked
										// it.
										if (getResponseDelConvoMessageIntValue == 0) {
											try {
												if (pdDelConvo != null
														&& pdDelConvo
																.isShowing()) {
													pdDelConvo.dismiss();
												}
											} catch (Exception e) {

											}
										}
										if (getResponseDelConvoMessageIntValue == 0) {
											customAlertMessage
													.customAlertMessageBox(
															ConversationActivity.this,
															"Message",
															"Your delete conversation request has been sent.",
															"convodel");
											Const.convoDelete = 1;
											getResponseDelConvoMessageIntValue++;

										}

									}
								});
							} else {
								if (timerDelConvo != null) {
									timerDelConvo.cancel();
									timerDelConvo = null;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 8000, 8000);

	}

	/**
	 * The background step does nothing; onPostExecute on the UI thread closes the emoji popup,
	 * cancels the watch timer and clears isrunning.
	 */
	private class ReSetEmoji extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isrunning = false;
			try {
				if (popup != null && popup.isShowing()) {
					mImageAttachment
							.setImageResource(R.drawable.smily_icon);
					try {
						popup.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (timer != null) {
					timer.cancel();
					timer = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int loc[] = new int[2];
		// Stores the menu icon's screen coordinates on every focus change; both menu popups are
		// positioned from them.
		imageAttach.getLocationOnScreen(loc);
		p = new Point();
		p.x = loc[0];
		p.y = loc[1];

	}

	private void openPlaceCallActivity(int CallVar) {
		String userName = pinIdTostartChatWith;
		
		
		// The callee is the part before "@": "abc@host" gives "abc"; an empty id still splits to
		// one empty element, so the check below runs safely.
		String oppnentId[] = pinIdTostartChatWith.split("@");
		
		Log.v("TAG", "Contact to Call id " + oppnentId[0]);
		if (userName.isEmpty()) {
			Toast.makeText(this, "Please enter a user to call", Toast.LENGTH_LONG).show();
			return;
		} else {

			try {
				Call call;
				// 0 places an audio call, any other value a video call; a null call means the
				// calling service did not return one.
				if (CallVar == 0) {
					call = getSinchServiceInterface().callUser(oppnentId[0]);
					if (call == null) {
						Toast.makeText(this,
								"Service is not started. Try stopping the service and starting it again before placing a call.",
								Toast.LENGTH_LONG).show();
					} else {
						String callId = call.getCallId();
						Intent callScreen = new Intent(this, CallScreenActivity.class);
						callScreen.putExtra("CALL_ID", callId);
						startActivity(callScreen);
					}
				} else {
					call = getSinchServiceInterface().callUserVideo(oppnentId[0]);
					if (call == null) {
						Toast.makeText(this,
								"Service is not started. Try stopping the service and starting it again before placing a call.",
								Toast.LENGTH_LONG).show();
					} else {
						String callId = call.getCallId();
						Intent callScreen = new Intent(this, VideoCallScreenActivity.class);
						callScreen.putExtra("CALL_ID", callId);
						startActivity(callScreen);
					}
				}
			} catch (MissingPermissionException e) {
				// A missing permission is requested by name; the result only shows a toast, so the
				// user must start the call again.
				ActivityCompat.requestPermissions(this, new String[] { e.getRequiredPermission() }, CALL_PERMISSION_CODE);
			}
		}
	}
	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {

		// Call and storage results only show a toast; nothing is retried.
		if (requestCode == CALL_PERMISSION_CODE) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "You may now place a call",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						this,
						"This application needs permission to use your microphone to function properly.",
						Toast.LENGTH_LONG).show();
			}
		}

		if (requestCode == STORAGE_PERMISSION_CODE) {
			// If permission is granted
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
			} else {
				Toast.makeText(this, "Oops you just denied the permission",
						Toast.LENGTH_LONG).show();
			}
		}
		// The camera opens only when no requested permission was denied.
		if (requestCode == CAMERA_PERMISSION_CODE) {
			boolean res = false;
			for (int i : grantResults) {
				if (i == PackageManager.PERMISSION_DENIED) {
					Toast.makeText(this, "Oops you just denied the permission",
							Toast.LENGTH_LONG).show();
					res = true;
					break;
				}
			}
			if (!res) {
				Intent intent = new Intent(this,
						TakePicture.class);
				startActivityForResult(intent, 105);
			}
		}
	}
	
	@SuppressLint("NewApi") private void generateAttachmentImageDialog() {

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		popupAttachmentView = inflater.inflate(R.layout.dialog_attachment, null);
		// A wrap-content popup whose background drawable lets outside touches dismiss it.
		popupAttachmentWindow = new PopupWindow(popupAttachmentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupAttachmentWindow.setBackgroundDrawable(new BitmapDrawable());
		popupAttachmentWindow.setOutsideTouchable(true);
		popupAttachmentWindow.setTouchable(true);
		
		popupAttachmentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				try {
					
					// Re-enables the send button that the touch handler disabled while this popup
					// was up.
					mChatSendButton.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		attachment_camera = popupAttachmentView.findViewById(R.id.attachment_camera);
		attachment_gallery = popupAttachmentView.findViewById(R.id.attachment_gallery);	
		
		attachment_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupAttachmentWindow != null
						&& popupAttachmentWindow.isShowing()) {
					popupAttachmentWindow.dismiss();
				}
				// The flag is set before the permission check, so it is already true when the
				// camera opens from the permission result.
				fromTakePictue = true;
				if (isCameraAllowed()) {
					Intent i = new Intent(ConversationActivity.this,
							TakePicture.class);
					startActivityForResult(i, 105);
				} else {
					requestCameraPermission();
				}
				
			}
		});
		
		attachment_gallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupAttachmentWindow != null
						&& popupAttachmentWindow.isShowing()) {
					popupAttachmentWindow.dismiss();
				}
				// Gallery images are the user's own files, so the flag is cleared before picking.
				fromTakePictue = false;
				selectImage();
			}
		});
		}
	
	private class CheckNetworkAtImageSendStartBackGroundTask extends
	AsyncTask<String, String, Boolean> {
		
		MessageData messageData=null;
		
		public CheckNetworkAtImageSendStartBackGroundTask(MessageData messagedata){
			messageData=messagedata;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The background step returns false at once and the result is not read.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Appends the saved image row on the UI thread with the same date header rule as
			// addMessageToAdapter.
			String currentMessageDateTime = messageData.getDate();
			String currentMessageDate = currentMessageDateTime.split(" ")[0]
					.split("-")[1]
					+ "/"
					+ currentMessageDateTime.split(" ")[0].split("-")[2]
					+ "/"
					+ currentMessageDateTime.split(" ")[0].split("-")[0];
			String lastMessageDateTime = "";
			String lastMessageDate = "";
			if (mMessageAdapter.chatMessages.size() > 1) {
				lastMessageDateTime = mMessageAdapter.chatMessages.get(
						mMessageAdapter.chatMessages.size() - 1).getDate();
				lastMessageDate = lastMessageDateTime.split(" ")[0]
						.split("-")[1]
						+ "/"
						+ lastMessageDateTime.split(" ")[0].split("-")[2]
						+ "/"
						+ lastMessageDateTime.split(" ")[0].split("-")[0];
				if (!currentMessageDate.equalsIgnoreCase(lastMessageDate)) {
					MessageData messagedatadate = new MessageData();
					messagedatadate.setDate(currentMessageDateTime);
					messagedatadate.setDate(true);
					mMessageAdapter.chatMessages.add(messagedatadate);
				}
			}
			

			getAllMessageConvers.add(messageData);
			mMessageAdapter.chatMessages.add(messageData);
			mMessageAdapter.notifyDataSetChanged();
			scrollDown();
		}
	}

	private class DownloadImageFromUrl extends AsyncTask<Void, Void, String> {
		private String url;
		public ProgressDialog dialog;
		/**
		 * Chooses the step after download: true goes straight to the options screen, false through
		 * sendingImage.
		 */
		private boolean forSDK20Above;

		public DownloadImageFromUrl(String urlImage,boolean value) {
			this.url = urlImage;
			forSDK20Above=value;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(ConversationActivity.this);
			dialog.setMessage("Loading...");
			dialog.setCancelable(false);
			dialog.setIndeterminate(true);
			// A blocking, non-cancelable dialog stays up until onPostExecute.
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Downloads with GET into "somefile.jpg" at the external storage root, overwriting
				// any earlier download, in 1024-byte reads.
				URL urlToDownload = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) urlToDownload
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoOutput(false);
				urlConnection.connect();

				/** CREATING TEMP FILE TO STORE THE downloaded file */
				File SDCardRoot = Environment.getExternalStorageDirectory();
				/** CREATE a file to WRITE the IMAGE **/
				File file = new File(SDCardRoot, "somefile" + ".jpg");

				/** FileOutputStream to enable data writing at the file **/
				FileOutputStream fileOutput = new FileOutputStream(file);

				/**
				 * InputStream to read the downloaded data
				 **/
				InputStream inputStream = urlConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				/**
				 * read bytes from InputStream and write them into
				 * FileOutputStream
				 **/
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
				}
				fileOutput.close();
				/**
				 * return the full path of the downloaded file
				 **/
				return file.getPath();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Malformed URLs and I/O failures end here with null, and the pick is dropped.
			return null;
		}

		@Override
		protected void onPostExecute(String resultPath) {
			super.onPostExecute(resultPath);
			dialog.dismiss();
			if (resultPath != null) {
				// The downloaded file's path continues the same route its picker case would have
				// taken.
				if(forSDK20Above){
					String uniqueMessageId3 = UUID.randomUUID().toString();
					
					Uri selectedImagePath = Uri.parse(resultPath);
					BitmapToByteArray(selectedImagePath, uniqueMessageId3);
				}else{
					sendingImage(resultPath);
				}
			
			}
		}
	}

}
