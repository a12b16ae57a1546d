/*
 * Runs the chat-list home screen. It loads the stored conversations, leaves out the ones flagged
 * as hidden, and lets the user open, delete, report, hide or unhide a chat, with a drawn pattern
 * guarding the hidden chats. On create it either sends a user who has not accepted the terms to
 * the splash screen, or registers itself as the delegate of CADataMng and the XMPP connection so
 * that their callbacks rebuild the list through chatView on the UI thread. Drawn patterns arrive
 * through a local broadcast into patternString, which the set-up, confirm and unlock dialogs read,
 * while showHideChat, showHideToggle and the static hideChatEnabled decide how long hidden chats
 * and the hide menu stay available. Deleting a chat on both phones sends an IQ, saves a pending
 * record in shared preferences and starts an eight-second timer that tells the user the request
 * was sent if no answer arrives first.
 */
package com.chat.pintel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.pintel.adapter.DisplayChatListRecylerAdapter;
import com.chat.pintel.adapter.RecyclerItemClickListener;
import com.chat.pintel.broadcastreciever.BroadcastComposeMessage;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateConnected;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.interfacemodel.IDelegateUpdateView;
import com.chat.pintel.interfacemodel.IDelegateUpdateViewAfterDelConvo;
import com.chat.pintel.interfacemodel.IdelegateRecieveMessageUpdate;
import com.chat.pintel.lockscreen.widget.LockPatternViewEx;
import com.chat.pintel.model.AlertMessageArrayListData;
import com.chat.pintel.model.AlertMessageData;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.HideChat;
import com.chat.pintel.model.IQData;
import com.chat.pintel.model.InfoIq;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.ConnectionTimerService;
import com.chat.pintel.service.SendMessageIntentService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.sinch.SinchService;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.InstructionPopUp;
import com.chat.pintel.utils.JSONParser;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.StringDateCompararator2;
import com.chat.pintel.utils.TypeFaceClass;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sinch.android.rtc.SinchError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        IDelegateUpdateView, IDelegateUpdateViewAfterDelConvo,
        IDelegateUpdateDelConvoReciever, IDelegateConnected,
        IdelegateRecieveMessageUpdate, SinchService.StartFailedListener {

    /**
     * Looked up again by findViewById on every chatView call, which also gives it a new layout
     * manager, touch listener and adapter.
     */
    private RecyclerView chatList = null;
    /** The row-tap listener that chatView adds; each rebuild replaces it. */
    private RecyclerItemClickListener chatItemClick;
    /**
     * Rebuilt on every chatView call; the search listeners filter it, and its getallConversation
     * list gives the rows a tap position refers to.
     */
    private DisplayChatListRecylerAdapter adapter = null;
    /**
     * Every loaded conversation in sorted order, including hidden ones; deleteConvoReciever scans
     * this list rather than arrayList.
     */
    private List<ConversationData> getallConversationDb = null;
    /**
     * The rows actually shown: only conversations whose HideChat object exists and whose hide
     * value is not 1. The long-click menu, the delete dialog and the report dialog all index into
     * this list.
     */
    private ArrayList<ConversationData> arrayList = new ArrayList<>();
    private TypeFaceClass typefaceClass = null;
    private ChatUtils chatUtils = null;
    private ImageView dotScreen = null;
    private PopupMenu popup;
    /**
     * Static, and set back to 0 in onDestroy when the terms have been accepted.
     */
    public static long lastConnectedTime = 0;
    /**
     * Static list that onDestroy clears on every path, whether or not the terms were accepted.
     */
    public static ArrayList<String> iqlistID = new ArrayList<String>();
    public static boolean isAppWentToBg = false;
    public static boolean isWindowFocused = false;
    public static boolean isBackPressed = false;
    public long currentTime = 0;
    /**
     * Created on demand by getResponseDeleteConvoMessage; its own task cancels and nulls it once
     * the response flag is non-zero, and onDestroy cancels it too.
     */
    private Timer timerDelConvo;
    /**
     * Progress dialog shown while a both-phones delete is pending; either updateViewAfterDelete or
     * the timer task dismisses it.
     */
    private ProgressDialog pdDelConvo;
    /**
     * Created and registered only in onCreate's terms-accepted branch, and onDestroy unregisters
     * it under the same terms check.
     */
    private BroadcastComposeMessage broadcast;
    private AlertDialog.Builder optionReportDialog = null;
    private BroadcastReceiver receiver;
    private AlertDialog.Builder lockPatternDialog = null;
    private InstructionPopUp instuctPop;
    private TextView txtTitlePatternLock;
    private LinearLayout llayOut;
    /**
     * Last pattern delivered by the pattern-lock broadcast. Each dialog button sets it back to ""
     * so the next dialog starts without an old value.
     */
    private String patternString = "";
    private BroadcastReceiver receiverForPatternLock;
    private SharedPreferenceUtil sharedPreferenceUtil;
    AlertDialog.Builder unLockPatternDialog;
    AlertDialog alertDialogForUnlock;
    AlertDialog.Builder confirmPatternLock;
    /**
     * First drawn pattern, copied when Continue is pressed, which the confirm dialog then compares
     * against the second drawing.
     */
    private String patternStringContinue;
    private TextView txtConnected;
    /**
     * 0 while a delete request waits for its answer; it becomes 1 when the server answer arrives
     * (updateViewAfterDelete) or after the timer has shown its message.
     */
    public int getResponseDelConvoMessageIntValue = 0;
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    /**
     * Created only in onCreate's terms-accepted branch; formXmlPacketForDelConvo uses it to parse
     * the stored IQ list.
     */
    public Gson gsonMain;
    private SearchView searchView;
    private ImageView composeScreen;
    private ActionBar actionBar;
    private ViewGroup actionBarLayout;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and blanks it in the recent-apps
        // preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_main);
        try {
            // Removes any notification posted under the id R.string.app_name; any failure is only
            // printed.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.string.app_name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The order matters: initObject creates sharedPreferenceUtil, typefaceClass and
        // getallConversationDb, which setActionbar and chatView then use.
        initObject();
        setActionbar();
        chatView();

        /*
        * code for redirect user to splash screen if user
        * doesnt accept terms and condition*/
        if (!sharedPreferenceUtil.getTermsAccepted()) {
            // Clearing the static flag before startService marks the login service as not running,
            // unlike the later start, which fires only when both flags are already false.
            CheckNetworkOrServerLoginService.isServiceRunning = false;
            Intent serviceIntent = new Intent(this, CheckNetworkOrServerLoginService.class);
            startService(serviceIntent);

            // finish() removes this screen so that going back from the splash screen does not
            // return to it.
            Intent splash = new Intent(MainActivity.this, SplashScreenActivity.class);
            startActivity(splash);
            finish();
        } else {
            //for broadcast
            broadcast = new BroadcastComposeMessage();
            // The matching unregister in onDestroy runs only when the terms are accepted, as this
            // branch is.
            broadcast.registerBroadCastReciver();

            /*
             * restart the xmpp connection unless the screen
             * was opened from the splash screen*/
            String switchScreen;
            try {
                // The "VALUE" extra tells where the screen was opened from. If there are no
                // extras, or reading them throws, the value is a single space, which never matches
                // "SPLASH", so the connection check below still runs.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    switchScreen = extras.getString("VALUE");
                    System.out.println("extras value" + switchScreen);
                } else {
                    switchScreen = " ";
                    System.out.println("extras value" + switchScreen);
                }
            } catch (Exception e) {
                switchScreen = " ";
            }

            try {
                // If "VALUE" is absent, getString returns null and equalsIgnoreCase throws; the
                // catch block below then makes the same connection check.
                if (!switchScreen.equalsIgnoreCase("SPLASH")) {
                    System.out.println("connection in mainactvity" + XMPPConnectionServices.connectionConnected + CheckNetworkOrServerLoginService.isServiceRunning);
                    if (!XMPPConnectionServices.connectionConnected && !CheckNetworkOrServerLoginService.isServiceRunning) {
                        Intent serviceIntent = new Intent(this, CheckNetworkOrServerLoginService.class);
                        startService(serviceIntent);
                    }
                }
            } catch (Exception ex) {
                // Same rule as the try block: start the login service only when there is no live
                // connection and the service flag says it is not running.
                if (!XMPPConnectionServices.connectionConnected && !CheckNetworkOrServerLoginService.isServiceRunning) {
                    Intent serviceIntent = new Intent(this, CheckNetworkOrServerLoginService.class);
                    startService(serviceIntent);
                }
            }

            //show the password screen when it is enabled
            if (sharedPreferenceUtil.isPasswordScreenOn()) {
                // The unlock screen opens on top of this one, which stays underneath in the back
                // stack.
                Intent intent = new Intent(this, PasswordUnLockActivity.class);
                startActivity(intent);
            }

            getWindowManager().getDefaultDisplay();
            // Must be set before any both-phones delete, because formXmlPacketForDelConvo parses
            // with it.
            gsonMain = new Gson();
            // Stores the display height and width in shared preferences; chatView reads them to
            // centre the settings instruction popup.
            getDisplayHeight(this);
            getDisplayWidth(this);
            Const.currentScreen = Const.ScreenMainActivity;
            // Routes data-manager and connection callbacks to this activity. onResume assigns the
            // same fields again each time the screen comes back.
            CADataMng.getInstance().idelegateUpdate = this;
            CADataMng.getInstance().idelUpdateAfterDel = this;
            CADataMng.getInstance().idelUpdateDelRec = this;
            XMPPConnectionServices.getInstance().ideleConnected = this;
            CADataMng.getInstance().idelegateRecieveMessageUpdate = this;

            //inserting hide chat data in the table.. who is present in the db
            ArrayList<Contacts> contactArrayList = CADataMng.getInstance().getInstanceDb(this).getContactDataForHideChat();
            // Each contact from getContactDataForHideChat gets a HideChat row with hide value "0"
            // and a placeholder notification text; for example, an oppIN of "AB12" gives "AB12
            // says 'message text'".
            for (int i = 0; i < contactArrayList.size(); i++) {
                HideChat hideItem = new HideChat(contactArrayList.get(i).getPin(),
                        contactArrayList.get(i).getOppIN(), contactArrayList.get(i).getMypIN(),
                        contactArrayList.get(i).getOppIN(), contactArrayList.get(i).getOppId(), contactArrayList.get(i).getOppIN() + " says 'message text'", "0");
                CADataMng.getInstance().getInstanceDb(this).putHideChatInDatabase(hideItem);
            }

            //to show alert message when pin is deleted and screenshot is taken
            showAlertMessageFromSharepref();

            chatUtils.hidKeyBoard(this);
            instuctPop = new InstructionPopUp();

            //instruction pop up for chat page
            if (!sharedPreferenceUtil.isInstuctionChatPage()) {
                // Shown once: the preference flag is set right after, and the popup is placed at
                // Const.instuction_x and the action bar height.
                instuctPop.generateInstuctionDialog(MainActivity.this, getResources().getString(R.string.instuction_chatpage), Const.instuction_x, chatUtils.getActionBarHeight(this));
                sharedPreferenceUtil.isInstuctionChatPage(true);
            }

            //refresh the chat list when a chat message broadcast arrives
            registerBroadCastReciver();

            //for setting the pattern lock
            registerBroadCastReciverPatternLock();
        }
    }


    /**
     * The receiver is registered with LocalBroadcastManager, so only broadcasts from inside this
     * app rebuild the list; onDestroy unregisters it.
     */
    private void registerBroadCastReciver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("medi.pack.care.caretaker.message.ChatMessage");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chatView();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

    }


    /**
     * Shows the alerts queued under the secret-alert preference, called after a successful unlock.
     * Each entry of type "deletepinInReciver", "delpinConversationSender" or "Screenshot" produces
     * one dialog naming the contact's pin name, or the stored deleted pin when no contact matches
     * the conversation. The entry is then removed and the list is written back. Entries of any
     * other type are skipped and left in the list.
     */
    public void showSecretAlertMessageFromSharepref() {
        Gson gson = new Gson();
        // A null parse result skips the loop, and the preference is still overwritten at the end.
        AlertMessageArrayListData alertMessageData = gson.fromJson(sharedPreferenceUtil.getSecretAlertMessage(), AlertMessageArrayListData.class);

        if (alertMessageData != null) {
            for (int i = 0; i < alertMessageData.getAlertMessageDataList().size(); i++) {
                AlertMessageData alertData = alertMessageData.getAlertMessageDataList().get(i);

                if (alertData.getScreen().equalsIgnoreCase("deletepinInReciver")) {
                    Contacts contactt = CADataMng.getInstance().getInstanceDb(this).getContactDataByConvoIdID(alertData.getConvoId());

                    // If a contact exists but its pin name is null or empty, no dialog is shown,
                    // yet the entry is still removed below.
                    if (contactt != null) {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            CustomAlertMessage(MainActivity.this, "Pin deleted", contactt.getPinName() + " has deleted the pin", "DelConvo");
                        }
                    } else {
                        CustomAlertMessage(MainActivity.this, "Pin deleted", alertData.getDeletedPin() + " has deleted the pin", "DelConvo");
                    }

                    // remove(Object) moves the following entries one slot left, so i-- makes the
                    // loop read the same index again. For a list [A, B], removing A at i = 0 sets
                    // i to -1, the loop adds 1, and B is read at index 0.
                    alertMessageData.getAlertMessageDataList().remove(alertData);
                    i--;
                    Gson gsonIq = new GsonBuilder().create();
                    String convert = gsonIq.toJson(alertMessageData, AlertMessageArrayListData.class);
                    // The shortened list is saved after each removal; the last line of the method
                    // then replaces the whole value anyway.
                    sharedPreferenceUtil.setSecretAlertMessage(convert);
                }

                if (alertData.getScreen().equalsIgnoreCase("delpinConversationSender")) {
                    Contacts contactt = CADataMng.getInstance().getInstanceDb(this).getContactDataByConvoIdID(alertData.getConvoId());
                    if (contactt != null) {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            CustomAlertMessage(MainActivity.this, "Chat deleted", contactt.getPinName() + " has deleted the chat", "DelConvo");
                        }
                    } else
                        CustomAlertMessage(MainActivity.this, "Chat deleted", alertData.getDeletedPin() + " has deleted the chat", "DelConvo");

                    alertMessageData.getAlertMessageDataList().remove(alertData);
                    i--;
                    Gson gsonIq = new GsonBuilder().create();
                    String convert = gsonIq.toJson(alertMessageData, AlertMessageArrayListData.class);
                    sharedPreferenceUtil.setSecretAlertMessage(convert);
                }

                if (alertData.getScreen().equalsIgnoreCase("Screenshot")) {
                    Contacts contactt = CADataMng.getInstance().getInstanceDb(this).getContactDataByConvoIdID(alertData.getConvoId());
                    if (contactt != null) {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            CustomAlertMessage(MainActivity.this, "Screenshot", contactt.getPinName() + " has taken a Screenshot", "ScreenShot");
                        }
                    } else
                        CustomAlertMessage(MainActivity.this, "Screenshot", alertData.getDeletedPin() + " has taken a Screenshot", "ScreenShot");

                    alertMessageData.getAlertMessageDataList().remove(alertData);
                    i--;
                    Gson gsonIq = new GsonBuilder().create();
                    String convert = gsonIq.toJson(alertMessageData, AlertMessageArrayListData.class);
                    sharedPreferenceUtil.setSecretAlertMessage(convert);
                }

            }
        }
        // Runs whether or not anything was parsed, so every queued secret alert, including entries
        // of unmatched types, is dropped after this call.
        sharedPreferenceUtil.setSecretAlertMessage(" ");
    }

    /**
     * Shows the alerts queued under the normal alert preference; onCreate calls it. It uses the
     * same dialogs and fallbacks as the secret version, but only "delpinConversationSender"
     * entries are removed from the in-memory list. The final write clears the stored value in
     * every case.
     */
    public void showAlertMessageFromSharepref() {
        Gson gson = new Gson();
        AlertMessageArrayListData alertMessageData = gson.fromJson(sharedPreferenceUtil.getAlertMessage(), AlertMessageArrayListData.class);

        if (alertMessageData != null) {
            for (int i = 0; i < alertMessageData.getAlertMessageDataList().size(); i++) {
                AlertMessageData alertData = alertMessageData.getAlertMessageDataList().get(i);

                // Unlike the secret version, this branch shows the dialog without removing the
                // entry, so the loop moves straight on to the next index.
                if (alertData.getScreen().equalsIgnoreCase("deletepinInReciver")) {
                    Contacts contactt = CADataMng.getInstance().getInstanceDb(this).getContactDataByConvoIdID(alertData.getConvoId());
                    if (contactt != null) {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            CustomAlertMessage(MainActivity.this, "Pin deleted", contactt.getPinName() + " has deleted the pin", "DelConvo");
                        }
                    } else
                        CustomAlertMessage(MainActivity.this, "Pin deleted", alertData.getDeletedPin() + " has deleted the pin", "DelConvo");

                }

                if (alertData.getScreen().equalsIgnoreCase("delpinConversationSender")) {
                    Contacts contactt = CADataMng.getInstance().getInstanceDb(MainActivity.this).getContactDataByConvoIdID(alertData.getConvoId());
                    if (contactt != null) {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            CustomAlertMessage(MainActivity.this, "Chat deleted", contactt.getPinName() + " has deleted the chat", "DelConvo");
                        }
                    } else
                        CustomAlertMessage(MainActivity.this, "Chat deleted", alertData.getDeletedPin() + " has deleted the chat", "DelConvo");

                    // Removal and i-- work as in the secret version: the next entry shifts into
                    // index i and is read on the next pass.
                    alertMessageData.getAlertMessageDataList().remove(alertData);
                    i--;
                    Gson gsonIq = new GsonBuilder().create();
                    String convert = gsonIq.toJson(alertMessageData, AlertMessageArrayListData.class);
                    sharedPreferenceUtil.setAlertMessage(convert);
                }

                // Shown without removal, like the pin-deleted branch.
                if (alertData.getScreen().equalsIgnoreCase("Screenshot")) {
                    Contacts contactt = CADataMng.getInstance().getInstanceDb(this).getContactDataByConvoIdID(alertData.getConvoId());
                    if (contactt != null) {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            CustomAlertMessage(MainActivity.this, "Screenshot", contactt.getPinName() + " has taken a Screenshot", "ScreenShot");
                        }
                    } else
                        CustomAlertMessage(MainActivity.this, "Screenshot", alertData.getDeletedPin() + " has taken a Screenshot", "ScreenShot");
                }
            }
        }
        // Clears the stored queue, so alerts not removed above are still not shown twice.
        sharedPreferenceUtil.setAlertMessage(" ");
    }


    /**
     * Runs when the screen comes back after being stopped. isAppInBackground comes from the base
     * class.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reset so that a later onStop clears showHideChat unless a new launch from this screen
        // sets the flag again.
        hideChatEnabled = false;
        if (isAppInBackground == true) {
            if (sharedPreferenceUtil == null) {
                sharedPreferenceUtil = new SharedPreferenceUtil(this);
            }

            // With a pattern stored, chats are hidden again (updateHideChatOnBackground) before
            // the list is rebuilt; without one, the list is only rebuilt.
            if (sharedPreferenceUtil.getPatternLockString() != null && sharedPreferenceUtil.getPatternLockString().length() > 0) {
                CADataMng.getInstance().getInstanceDb(this).updateHideChatOnBackground();
                chatView();
            } else
                chatView();
        }

        // With no connection object at all, the login service is started again with its running
        // flag cleared first.
        if (XMPPConnectionServices.getInstance().connection == null) {
            CheckNetworkOrServerLoginService.isServiceRunning = false;
            Intent serviceIntent = new Intent(this, CheckNetworkOrServerLoginService.class);
            startService(serviceIntent);
        }
    }


    /**
     * Must run before setActionbar and chatView, because both use the objects created here.
     */
    public void initObject() {
        typefaceClass = new TypeFaceClass(this);
        getallConversationDb = new ArrayList<>();
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        chatUtils = new ChatUtils();
    }

    /**
     * Static. Set true when this screen launches another screen: a row tap, compose, the dot menu,
     * and the edit screens from the five-item menu. onStop keeps showHideChat only while it is
     * true, and onRestart resets it.
     */
    static boolean hideChatEnabled = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Rebuilds the whole list from the database. Every callback, broadcast and menu action that
     * changes conversations calls it again instead of patching rows. It also sends the push
     * registration token on each call.
     */
    private void chatView() {
        if (getallConversationDb.size() > 0) {
            getallConversationDb.clear();
            getallConversationDb = null;
            getallConversationDb = new ArrayList<>();
        }

        // Loads every conversation, hidden ones included; the hidden ones are filtered out below.
        getallConversationDb = CADataMng.getInstance().loadAllConversationsFromDb(this);
        try {
            // The row order is whatever StringDateCompararator2 defines.
            StringDateCompararator2 simple = new StringDateCompararator2();
            Collections.sort(getallConversationDb, simple);
            // The settings instruction appears once, on the first rebuild that finds at least one
            // conversation, centred at half the stored screen size; for example, 1080 by 1920
            // gives 540, 960.
            if (getallConversationDb.size() > 0) {
                if (!sharedPreferenceUtil.isInstuctionSettingPage()) {
                    InstructionPopUp instructionPopUp = new InstructionPopUp();
                    if (!isFinishing()) {
                        // The isFinishing check avoids showing a dialog on a window that is being
                        // closed, which Android rejects.
                        instructionPopUp.generateInstuctionDialog(MainActivity.this, getResources().getString(R.string.instuction_settingpage), sharedPreferenceUtil.getScreenWidth() / 2, sharedPreferenceUtil.getScreenHeight() / 2);
                        sharedPreferenceUtil.isInstuctionSettingPage(true);
                    }
                }
            }

            // A new list object is used instead of clearing in place, so the previous adapter
            // keeps its own list until the new adapter replaces it. When the list is already empty
            // it is reused as is.
            if (arrayList.size() > 0) {
                arrayList.clear();
                arrayList = null;
                arrayList = new ArrayList<>();
            }
            // A conversation is shown only if its HideChat object exists and its hide value is not
            // 1; a null object is left out just like a hidden chat.
            for (int j = 0; j < getallConversationDb.size(); j++) {
                HideChat hideChat = getallConversationDb.get(j).getHideChatObject();
                if (hideChat != null && hideChat.getHideChat() != 1)
                    arrayList.add(getallConversationDb.get(j));
            }

            // The long-click callback maps the item back with indexOf, so the index refers to
            // arrayList even when the adapter is showing a filtered subset.
            adapter = new DisplayChatListRecylerAdapter(this, arrayList, new DisplayChatListRecylerAdapter.onItemLongClickListener() {
                @Override
                public void onItemLongClick(ConversationData item, int position) {
                    onLongClickDialog(arrayList.indexOf(item));
                }
            });
        } catch (Exception e) {

        }

        // Runs even if the try block failed, in which case adapter is still the one from an
        // earlier call, or null on the first.
        chatList = findViewById(R.id.chatlist);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        chatList.setLayoutManager(llm);
        chatList.setHasFixedSize(true);

        // The previous call's listener is removed before the new one is added, so exactly one
        // click listener is attached to the list.
        chatList.removeOnItemTouchListener(chatItemClick);
        // Row taps arrive as adapter positions, which can differ from arrayList positions while a
        // search filter is active.
        chatItemClick = new RecyclerItemClickListener(MainActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (arrayList != null && arrayList.size() > 0) {
                    // The tapped adapter row is mapped to its index in arrayList; for example, if
                    // a search shows one row that is third in arrayList, tap position 0 becomes
                    // index 2.
                    position = arrayList.indexOf(adapter.getallConversation.get(position));
                    try {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(R.string.app_name);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The stored message count for the conversation is updated before the
                    // conversation screen opens with its ConvoId extra.
                    CADataMng.getInstance().getInstanceDb(MainActivity.this).updateMessageCountByConvoID(arrayList.get(position).getConvoId());
                    Intent intent = new Intent(MainActivity.this, ConversationActivity.class);
                    intent.putExtra("ConvoId", arrayList.get(position).getConvoId());
                    startActivity(intent);
                    // Marks that this screen launched another, so onStop keeps hidden chats
                    // unlocked while the user is away.
                    hideChatEnabled = true;
                }
            }
        });
        chatList.addOnItemTouchListener(chatItemClick);

        chatList.setAdapter(adapter);
        // FirebaseInstanceId.getToken may return null until a token exists;
        // sendRegistrationToServer ignores null.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.v("TAG", "InstanceID token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Sends a device-registration IQ carrying the push token, only while the XMPP connection
     * exists and reports connected. Otherwise nothing is sent, and the next chatView call tries
     * again.
     */
    private void sendRegistrationToServer(String token) {
        Log.v("TAG", "FCM Registration token " + token);
        if (token != null) {
            PintelIQ pintelIQ = new PintelIQ();
            IQ iq = pintelIQ.formXmlPacketRegisterDevice(token);
            if ((XMPPConnectionServices.getInstance().getInstanceConnection() != null) && (XMPPConnectionServices.getInstance().getInstanceConnection().isConnected())) {
                Log.v("TAG", "Sending To Server.");
                try {
                    XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Toggles the search view: a visible one is collapsed and made invisible, a hidden one is
     * shown and expanded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                if (searchView.getVisibility() == View.VISIBLE) {
                    System.out.println("in item selected visible");
                    searchView.setIconified(true);
                    searchView.setVisibility(View.INVISIBLE);
                } else {
                    System.out.println("in item selected invisible");
                    searchView.setMaxWidth(50);
                    searchView.setVisibility(View.VISIBLE);
                    searchView.setIconified(false);
                }
                break;
        }
        return true;
    }

    /**
     * Each return to the screen cancels the app notification, rebuilds the list, shows the unlock
     * screen if the app was in the background, reopens the database and takes back the delegate
     * fields.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(R.string.app_name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        chatView();

        // The password screen opens here only when the app comes back from the background;
        // onCreate shows it on every launch.
        if (sharedPreferenceUtil.isPasswordScreenOn()) {
            if (isAppInBackground == true) {
                Intent intent = new Intent(this, PasswordUnLockActivity.class);
                startActivity(intent);
            }
        }
        // The database is opened with the application context; onBackPressed and onDestroy close
        // it.
        CADataMng.getInstance().getInstanceDb(MainApplication.getContext()).open();
        CADataMng.getInstance().idelegateUpdate = this;
        CADataMng.getInstance().idelUpdateAfterDel = this;
        CADataMng.getInstance().idelUpdateDelRec = this;
        XMPPConnectionServices.getInstance().ideleConnected = this;
        CADataMng.getInstance().idelegateRecieveMessageUpdate = this;
        // Const.currentScreen tells other code that this screen is in front; onStop sets it back
        // to 0.
        Const.screenNo = 0;
        Const.currentScreen = Const.ScreenMainActivity;

        //show the connected title while the socket is open
        if (XMPPConnectionServices.getInstance().getInstanceConnection() != null) {
            // The title changes only while the socket is open; otherwise it stays as it was until
            // isConnecting or isConnected updates it.
            if (!XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed())
                txtConnected.setText("Chats");
        }

    }


    /**
     * Builds the custom action bar and wires search, compose, the title tap that toggles hidden
     * chats, and the dot menu. Everything, txtConnected included, is set up only when the support
     * action bar exists.
     */
    private void setActionbar() {
        actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_main_activity, null);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(actionBarLayout);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

            searchView = actionBarLayout.findViewById(R.id.search_view);
            searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.underline_white);
            // search button icon
            View searchButton = searchView.findViewById(R.id.search_button);
            ((ImageView) searchButton).setImageResource(R.drawable.search_icon);
            if (searchView != null) {

            }


            // Re-expands and shows the search view, then returns false so SearchView's own close
            // handling still runs.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchView.setIconified(false);
                    searchView.setVisibility(View.VISIBLE);
                    return false;
                }
            });

            SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filter.filter works asynchronously, so the notify and invalidate right after
                    // may run before the filtered results are published.
                    adapter.getFilter().filter(newText);

                    adapter.notifyDataSetChanged();

                    chatList.invalidate();

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    adapter.getFilter().filter(query);

                    adapter.notifyDataSetChanged();

                    chatList.invalidate();
                    return true;
                }
            };

            searchView.setOnQueryTextListener(queryTextListener);

            ImageView composeScreen = actionBarLayout.findViewById(R.id.action_bar_compose_msg);
            // Acts only on ACTION_UP and returns true, which consumes the whole gesture so no
            // separate click fires.
            composeScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent chatScreenIntent = new Intent(MainActivity.this, ComposeNewMsgActivity.class);
                        startActivity(chatScreenIntent);
                        hideChatEnabled = true;
                    }
                    return true;
                }
            });
            txtConnected = findViewById(R.id.header);
            typefaceClass.setTypefaceMed(txtConnected);
            // Tapping the title is the only way shown here to set, unlock or re-hide hidden chats.
            txtConnected.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // With no stored pattern, the tap opens the pattern set-up dialog. With
                        // one, the tap alternates: the first opens the unlock dialog and sets
                        // showHideToggle right away, whatever is drawn, and the next re-hides
                        // chats, clears showHideChat and rebuilds.
                        if (sharedPreferenceUtil.getPatternLockString() != null && sharedPreferenceUtil.getPatternLockString().trim().length() > 0) {
                            if (showHideToggle) {
                                CADataMng.getInstance().getInstanceDb(MainActivity.this).updateHideChatOnBackground();
                                showHideChat = false;
                                chatView();
                                showHideToggle = false;
                            } else {
                                unLockPatternDialog();
                                showHideToggle = true;
                            }
                        } else
                            generatePatternLockDialog();
                    }
                    return true;
                }
            });

            // The three-dot icon opens the menu built in clickOnDot, also only on ACTION_UP.
            dotScreen = actionBarLayout.findViewById(R.id.action_bar_dot);
            dotScreen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        clickOnDot();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Shows a non-cancellable information dialog. The screen tag decides what OK does:
     * "CONFIRMDIALOG" reopens the pattern set-up dialog, and every other tag only dismisses.
     */
    public void CustomAlertMessage(final Context context, String title, String msg, final String screen) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setIcon(android.R.drawable.ic_dialog_info);
        // Not cancellable, so back and outside taps do nothing; only OK closes it.
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For "Network" the handler does nothing itself; the positive button still closes
                // the dialog, as AlertDialog buttons do.
                if (!screen.equalsIgnoreCase("Network")) {
                    if (screen.equalsIgnoreCase("DelConvo")) {
                        dialog.dismiss();
                    }  else if (screen.equalsIgnoreCase("CONFIRMDIALOG")) {
                        // After a pattern mismatch the user starts again from the first drawing
                        // rather than retrying only the confirmation.
                        dialog.dismiss();
                        generatePatternLockDialog();
                    } else
                        dialog.dismiss();
                }
            }
        });
        // Any failure to show the dialog, for example when the window is already gone, is silently
        // ignored.
        try {
            alert.create();
            alert.show();
        } catch (Exception ee) {
        }
    }


    @Override
    public void onBackPressed() {
        // An open search is closed first; the search view stays in the bar for the next search.
        if (searchView.getVisibility() == View.VISIBLE && !searchView.isIconified()) {
            // Collapses the search view but keeps it visible, so the back press does not leave the
            // screen.
            searchView.setIconified(true);
            searchView.setVisibility(View.VISIBLE);
        } else {
            // Leaving the screen: the steps below clear pending outgoing messages, close the
            // database, stop the timer and send services and stop the Sinch client.
            super.onBackPressed();
            // The static flag is cleared together with stopping the service below, so a later
            // start does not see it as still running.
            SendMessageIntentService.isServiceRunning = false;
            if (CADataMng.currentMessages.size() > 0) {
                CADataMng.currentMessages.clear();
            }
            // Closes the database that onResume opened with the application context.
            CADataMng.getInstance().getInstanceDb(MainApplication.getContext()).close();

            stopService(new Intent(MainActivity.this, ConnectionTimerService.class));
            stopService(new Intent(MainActivity.this, SendMessageIntentService.class));

            // The interface is null while the Sinch service is not bound, and then there is no
            // client to stop.
            if (getSinchServiceInterface() != null) {
                Log.v("TAG", "Stopping Sinch Client in Main Activity");
                getSinchServiceInterface().stopClient();
            }

            MainActivity.this.finish();
        }
    }

    /**
     * Builds the long-press menu for one row of arrayList. The five-item menu with Hide or Unhide
     * appears only when a pattern is stored and hidden chats are unlocked (showHideChat);
     * otherwise there are four items. In both menus the clicked index follows the array order.
     */
    void onLongClickDialog(final int position) {
        if (sharedPreferenceUtil.getPatternLockString() != null && sharedPreferenceUtil.getPatternLockString().length() > 0 && showHideChat) {
            ArrayList<String> listing = new ArrayList<>();
            CharSequence[] itemsArray;
            String items[] = {"Delete chat", "Edit contact", "Edit notification", "Report user", "Hide chat"};
            String itemsVisible[] = {"Delete chat", "Edit contact", "Edit notification", "Report user", "Unhide chat"};

            // A hide-on/off value of 1 makes the last item read "Unhide chat"; any other value, or
            // no HideChat object, shows "Hide chat".
            if (arrayList.get(position).getHideChatObject() != null && arrayList.get(position).getHideChatObject().getIsHideChatOnOff() == 1) {
                for (int i = 0; i < itemsVisible.length; i++) {
                    listing.add(itemsVisible[i]);
                }
                itemsArray = listing.toArray(new CharSequence[listing.size()]);
            } else {

                for (int i = 0; i < items.length; i++) {
                    listing.add(items[i]);
                }
                itemsArray = listing.toArray(new CharSequence[listing.size()]);
            }

            AlertDialog.Builder optionDialog = new AlertDialog.Builder(MainActivity.this);
            optionDialog.setTitle("Select :");
            optionDialog.setItems(itemsArray, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // 0 delete, 1 edit contact, 2 notification settings, 3 report, 4 hide or
                    // unhide.
                    if (id == 0) {
                        generateDeleteChatDialog(position);
                    } else if (id == 1) {
                        Intent i = new Intent(MainActivity.this, EditContact.class);
                        i.putExtra("convoId", arrayList.get(position).getConvoId());
                        i.putExtra("ComeFrom", "CHATSCREEN");
                        startActivity(i);
                        hideChatEnabled = true;
                    } else if (id == 2) {
                        Intent intent = new Intent(MainActivity.this, CustomNotificationActivity.class);
                        intent.putExtra("ConvoId", arrayList.get(position).getConvoId());
                        intent.putExtra("OppnentId", arrayList.get(position).getOppID());
                        intent.putExtra("ComeFrom", "CHATSCREEN");
                        startActivity(intent);
                        hideChatEnabled = true;

                    } else if (id == 3) {
                        generateReportDialog(arrayList.get(position).getConvoId());
                    }else if (id == 4) {
                        // The unhide path: unless privacy is "4", the server gets a notification
                        // IQ with privacy "0"; the stored hide value is then set to 0, the hide
                        // flag is turned off and the list is rebuilt.
                        if (arrayList.get(position).getHideChatObject() != null && arrayList.get(position).getHideChatObject().getIsHideChatOnOff() == 1) {

                            // A missing privacy value counts as "0", so the IQ is sent.
                            String privacyValue = arrayList.get(position).getHideChatObject().getPrivacy();
                            if (privacyValue == null)
                                privacyValue = "0";
                            String customNotificationMessage = arrayList.get(position).getHideChatObject().getCustomNotificationMessage();

                            // Privacy "4" skips the server notice, but the local database updates
                            // below still run.
                            if (!privacyValue.trim().equalsIgnoreCase("4")) {
                                IQ iq = formXmlPacketForAddNotification(arrayList.get(position).getConvoId(), customNotificationMessage, arrayList.get(position).getOppID(), "0");
                                if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
                                    try {
                                        XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
                                    } catch (SmackException.NotConnectedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Both the unhide and hide paths write 0 through
                            // updateHideChatByConvoId; they differ only in updateHideChatOff
                            // versus updateHideChatOn.
                            CADataMng.getInstance().getInstanceDb(MainActivity.this).updateHideChatByConvoId(arrayList.get(position).getConvoId(), 0);
                            CADataMng.getInstance().getInstanceDb(MainActivity.this).updateHideChatOff(arrayList.get(position).getConvoId());
                            chatView();
                        } else {
                            // The hide path checks for a HideChat object before reading its
                            // privacy, so the default "0" applies when it is absent.
                            String privacyValue = null;
                            if (arrayList.get(position).getHideChatObject() != null)
                                privacyValue = arrayList.get(position).getHideChatObject().getPrivacy();

                            if (privacyValue == null)
                                privacyValue = "0";

                            String customNotificationMessage = arrayList.get(position).getHideChatObject().getCustomNotificationMessage();
                            if (!privacyValue.trim().equalsIgnoreCase("4")) {

                                // Same IQ as the unhide path, but with privacy "1".
                                IQ iq = formXmlPacketForAddNotification(arrayList.get(position).getConvoId(), customNotificationMessage, arrayList.get(position).getOppID(), "1");
                                if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
                                    try {
                                        XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
                                    } catch (SmackException.NotConnectedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            CADataMng.getInstance().getInstanceDb(MainActivity.this).updateHideChatByConvoId(arrayList.get(position).getConvoId(), 0);
                            CADataMng.getInstance().getInstanceDb(MainActivity.this).updateHideChatOn(arrayList.get(position).getConvoId());
                            chatView();
                        }
                    }
                }
            });
            optionDialog.create();
            optionDialog.show();
        } else {
            // The four-item menu; unlike the five-item one, its launches do not set
            // hideChatEnabled.
            CharSequence items[] = {"Delete chat", "Edit contact", "Edit notification", "Report user"};
            AlertDialog.Builder optionDialog = new AlertDialog.Builder(MainActivity.this);
            optionDialog.setTitle("Select :");
            optionDialog.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (id == 0) {
                        generateDeleteChatDialog(position);
                    } else if (id == 1) {
                        Intent i = new Intent(MainActivity.this, EditContact.class);
                        i.putExtra("convoId", arrayList.get(position).getConvoId());
                        i.putExtra("ComeFrom", "CHATSCREEN");
                        startActivity(i);
                    } else if (id == 2) {
                        Intent intent = new Intent(MainActivity.this, CustomNotificationActivity.class);
                        intent.putExtra("ConvoId", arrayList.get(position).getConvoId());
                        intent.putExtra("OppnentId", arrayList.get(position).getOppID());
                        intent.putExtra("ComeFrom", "CHATSCREEN");
                        startActivity(intent);
                    } else if (id == 3) {
                        generateReportDialog(arrayList.get(position).getConvoId());
                    }
                }
            });
            optionDialog.create();
            optionDialog.show();
        }

    }

    /**
     * Offers three delete scopes for one row. "Both phones" sends a delete IQ and deletes locally.
     * "Your phone" deletes only locally. "None" just closes the dialog.
     */
    private void generateDeleteChatDialog(final int position) {
        CharSequence itemsDelete[];
        final AlertDialog.Builder optionDialogDelete;
        itemsDelete = new CharSequence[]{"Both phones", "Your phone", "None"};
        optionDialogDelete = new AlertDialog.Builder(MainActivity.this);
        optionDialogDelete.setTitle("Delete chat from:");
        optionDialogDelete.setItems(itemsDelete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (id == 0) {
                    try {
                        // The opponent id is cut at the first "@"; for example, "abc@host/res"
                        // sends "abc".
                        String[] oppnentId = arrayList.get(position).getOppID().split("@");
                        System.out.println("in dlete of alertview" + arrayList.get(position).getConvoId() + arrayList.get(position).getMyPIN() + (oppnentId[0]));
                        // Building the packet already shows the progress dialog, starts the
                        // response timer and saves the pending record, even when the connection
                        // check below then sends nothing.
                        IQ iq = formXmlPacketForDelConvo(arrayList.get(position).getConvoId(), arrayList.get(position).getMyPIN(), oppnentId[0]);
                        if (XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()) {
                            try {
                                XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                        }

                        // The local conversation and its messages are deleted right away, without
                        // waiting for the server's answer.
                        CADataMng.getInstance().getInstanceDb(MainActivity.this).deleteRowConvoIdInTable(arrayList.get(position).getConvoId());
                        CADataMng.getInstance().getInstanceDb(MainActivity.this).deleteMessageInTableByConvoId(arrayList.get(position).getConvoId());
                        chatView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == 1) {
                    // Local-only delete: no IQ, no progress dialog and no timer.
                    CADataMng.getInstance().getInstanceDb(MainActivity.this).deleteRowConvoIdInTable(arrayList.get(position).getConvoId());
                    CADataMng.getInstance().getInstanceDb(MainActivity.this).deleteMessageInTableByConvoId(arrayList.get(position).getConvoId());
                    chatView();
                } else if (id == 2) {
                    dialog.dismiss();
                }

            }
        });
        optionDialogDelete.create();
        optionDialogDelete.show();
    }

    /**
     * Builds a SET IQ in the urn:xmpp:push:1 namespace with opcode "notification", carrying the
     * conversation id, notification text, privacy value and opponent id. Every such packet uses
     * the fixed id "CUSTOMNOTIFICATION".
     */
    private IQ formXmlPacketForAddNotification(final String convoId, final String message, final String oppnentId, final String privacy) {

        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                StringBuilder buf = new StringBuilder();

                buf.append("<query xmlns='urn:xmpp:push:1'>");
                buf.append("<action opcode='notification'/>");
                buf.append("<cid>").append(convoId).append("</cid>");
                // the message is user text, so it is escaped for xml
                buf.append("<msg>").append(message == null ? null : StringUtils.escapeForXML(message)).append("</msg>");
                // A null message reaches StringBuilder.append as null, which writes the four
                // letters "null" into the msg element.
                buf.append("<priv>").append(privacy).append("</priv>");
                buf.append("<user>").append(oppnentId).append("</user>");
                buf.append("</query>");
                return buf.toString();

            }
        };
        // Fixed packet id, unlike the delete IQ, which uses a random one.
        iq.setPacketID("CUSTOMNOTIFICATION");
        iq.setType(IQ.Type.SET);
        System.out.println("Iq" + iq.toString());
        return iq;
    }

    /**
     * Shows the five report reasons. The chosen index plus one becomes the report type sent by
     * SendReportToCloud; for example, "Bullying" at index 2 sends 3.
     */
    void generateReportDialog(final String convoId) {
        CharSequence items[];

        items = new CharSequence[]{"Spam", "Inappropriate", "Bullying", "Self harm", "Not Interesting"};

        optionReportDialog = new AlertDialog.Builder(MainActivity.this);
        optionReportDialog.setTitle("Select Your Option");
        optionReportDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (id == 0) {
                    new SendReportToCloud(convoId, 1).execute();
                }
                if (id == 1) {
                    new SendReportToCloud(convoId, 2).execute();
                }
                if (id == 2) {
                    new SendReportToCloud(convoId, 3).execute();
                }
                if (id == 3) {
                    new SendReportToCloud(convoId, 4).execute();
                }
                if (id == 4) {
                    new SendReportToCloud(convoId, 5).execute();
                }
            }
        });
        optionReportDialog.create();
        optionReportDialog.show();
    }

    /**
     * First step of setting a pattern. A LockPatternViewEx is added to the inflated layout, and
     * the drawn pattern reaches patternString through the pattern-lock broadcast receiver, not
     * through the dialog.
     */
    void generatePatternLockDialog() {
        View view;
        lockPatternDialog = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater systemService = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = systemService.inflate(R.layout.pattern_lock_dialog, null);
        llayOut = view.findViewById(R.id.layout_bottam11);
        txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
        // A new pattern view is added each time because the layout is inflated fresh for every
        // dialog.
        llayOut.addView(new LockPatternViewEx(MainActivity.this));

        lockPatternDialog.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The first drawing is kept, the confirm dialog opens, and only then is
                // patternString cleared, so the second drawing starts empty.
                patternStringContinue = patternString;
                dialog.dismiss();
                confirmPatternLockDialog();
                patternString = "";
            }
        });

        // Cancel drops whatever was drawn, and no pattern is saved.
        lockPatternDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                patternString = "";
            }
        });


        lockPatternDialog.setView(view);
        lockPatternDialog.create();
        lockPatternDialog.show();
    }

    /**
     * True after a pattern is confirmed or unlocked. It enables the five-item menu, and onStop or
     * a re-hide tap clears it.
     */
    private boolean showHideChat = false;
    /**
     * Remembers which branch the next title tap takes: true means hidden chats are treated as
     * unlocked and the tap hides them again.
     */
    private boolean showHideToggle = false;

    /**
     * Second step of setting a pattern. Confirm saves the pattern only when the new drawing is
     * non-empty and matches the first one; a mismatch shows a warning whose OK restarts from
     * generatePatternLockDialog.
     */
    void confirmPatternLockDialog() {
        View view;

        confirmPatternLock = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater systemService = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = systemService.inflate(R.layout.pattern_lock_dialog, null);
        llayOut = view.findViewById(R.id.layout_bottam11);
        txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
        txtTitlePatternLock.setText("Confirm the passcode pattern");
        llayOut.addView(new LockPatternViewEx(MainActivity.this));
        confirmPatternLock.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Compared ignoring case; for example, "1235" drawn twice saves the pattern, while
                // "1253" after "1235" shows the warning.
                if (patternString.trim().length() > 0 && patternString.equalsIgnoreCase(patternStringContinue)) {
                    showHideChat = true;
                    // Saving a pattern also unlocks hidden chats for this session through
                    // showHideChat.
                    sharedPreferenceUtil.setPatternLockString(patternString);
                    dialog.dismiss();
                    patternString = "";
                } else {
                    CustomAlertMessage(MainActivity.this, "Warning", "Pattern does not match. Please try again", "CONFIRMDIALOG");
                    patternString = "";
                }
            }
        });
        confirmPatternLock.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
                patternString = "";
            }
        });
        confirmPatternLock.setView(view);
        confirmPatternLock.create();
        confirmPatternLock.show();
    }

    /**
     * Shows an unlock dialog with no buttons. It is closed only by the pattern-lock receiver,
     * which checks alertDialogForUnlock, or by the usual outside tap or back press.
     */
    void unLockPatternDialog() {
        View view;

        unLockPatternDialog = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater systemService = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = systemService.inflate(R.layout.pattern_lock_dialog, null);
        llayOut = view.findViewById(R.id.layout_bottam11);
        txtTitlePatternLock = view.findViewById(R.id.title_patternlock);
        txtTitlePatternLock.setText("Draw pattern to unlock");
        llayOut.addView(new LockPatternViewEx(MainActivity.this));

        // The view is attached after create() on the AlertDialog itself, which works as long as it
        // happens before show().
        alertDialogForUnlock = unLockPatternDialog.create();
        alertDialogForUnlock.setView(view);
        alertDialogForUnlock.show();
    }


    /**
     * Receives each drawn pattern as the "PATTERNLOCK" extra of a local broadcast. The set-up and
     * confirm dialogs read the stored value only when their buttons are pressed; the unlock dialog
     * is handled here at once.
     */
    private void registerBroadCastReciverPatternLock() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chat.pintel.patternlock");
        receiverForPatternLock = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every delivery overwrites patternString, whichever pattern dialog is open.
                patternString = intent.getStringExtra("PATTERNLOCK");

                // Acts only while the unlock dialog is showing; during set-up and confirm only the
                // stored value changes.
                if (alertDialogForUnlock != null && alertDialogForUnlock.isShowing()) {
                    // A match ignoring case unhides chats in the database, rebuilds the list,
                    // shows queued secret alerts and closes the dialog.
                    if (patternString.trim().length() > 0 && patternString.equalsIgnoreCase(sharedPreferenceUtil.getPatternLockString())) {
                        showHideChat = true;
                        CADataMng.getInstance().getInstanceDb(MainActivity.this).updateUnHideChat();
                        chatView();
                        showSecretAlertMessageFromSharepref();
                        patternString = "";
                        if (alertDialogForUnlock != null) {
                            alertDialogForUnlock.dismiss();
                            alertDialogForUnlock = null;
                        }
                    } else {
                        // A wrong pattern just closes the dialog; hidden chats stay hidden, though
                        // the title tap has already set showHideToggle.
                        if (alertDialogForUnlock != null) {
                            alertDialogForUnlock.dismiss();
                            alertDialogForUnlock = null;
                        }
                    }

                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverForPatternLock, filter);

    }


    /**
     * Builds the "delete_conversation" SET IQ and, as side effects, shows the progress dialog,
     * arms the response timer and appends a CHATDELETE record to the IQ list stored in shared
     * preferences. The caller sends the packet.
     */
    private IQ formXmlPacketForDelConvo(final String convoId, final String myPin, final String oppnentId) {
        // Six characters taken from a random UUID, starting at index 1, serve as the packet id;
        // for example, "3f2a9c1e-…" gives "f2a9c1".
        String uniqueId = UUID.randomUUID().toString().substring(1, 7);
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                StringBuilder buf = new StringBuilder();
                buf.append("<query xmlns='urn:xmpp:push:1'>");
                buf.append("<action opcode='delete_conversation'/>");
                buf.append("<pin>").append(myPin).append("</pin>");
                buf.append("<otherid>").append(oppnentId).append("</otherid>");
                buf.append("<cid>").append(convoId).append("</cid>");
                buf.append("</query>");
                return buf.toString();
            }
        };
        iq.setPacketID(uniqueId);
        iq.setType(IQ.Type.SET);
        pdDelConvo = new ProgressDialog(MainActivity.this);
        pdDelConvo.setCancelable(false);
        pdDelConvo.setMessage("Please Wait..");
        pdDelConvo.show();
        // Safe to arm before resetting the flag below, because the timer's first run comes 8000 ms
        // later.
        getResponseDeleteConvoMessage(convoId);
        // Resets the flag so the timer treats this request as unanswered until
        // updateViewAfterDelete sets it to 1.
        getResponseDelConvoMessageIntValue = 0;
        // If nothing is stored yet the parse gives null, and a new IQData starts the list.
        IQData iqData = gsonMain.fromJson(sharedPreferenceUtil.getIQ(), IQData.class);
        if (iqData == null) {
            iqData = new IQData();
        }

        InfoIq infoiq = new InfoIq();
        infoiq.setConvoId(convoId);
        infoiq.setMyPin(myPin);
        infoiq.setOppId(oppnentId);
        infoiq.setUniqueId(uniqueId);
        infoiq.setType("CHATDELETE");

        // The record keeps the conversation, both ids, the unique packet id and the type, so other
        // code can match a later answer to this request.
        iqData.getIQList().add(infoiq);

        Gson gsonIq = new GsonBuilder().create();
        String convert = gsonIq.toJson(iqData, IQData.class);
        sharedPreferenceUtil.setIQ(convert);
        return iq;
    }


    /**
     * Data-manager callbacks may come from a background thread, so the rebuild is posted to the UI
     * thread.
     */
    @Override
    public void updateView() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatView();
            }
        });


    }

    /**
     * Called when the delete is confirmed. Setting the flag to 1 makes the next timer run cancel
     * the timer without showing the "request has been sent" message.
     */
    @Override
    public void updateViewAfterDelete(String convoId) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((pdDelConvo != null) && (pdDelConvo.isShowing())) {
                    pdDelConvo.dismiss();
                }
                // Cleared here, whereas the timer sets it to 1 when no answer came in time.
                Const.convoDelete = 0;
                getResponseDelConvoMessageIntValue = 1;
                chatView();

            }
        });

    }


    /**
     * Handles notices from the other side: pin deleted, screenshot taken, or chat deleted. A known
     * contact is named by pin name, an unknown one by the raw pin. The list is always rebuilt at
     * the end.
     */
    @Override
    public void deleteConvoReciever(final String convoId, final String screen, final String pin) {
        Log.v("TAG", "Chat deleted receiver in Main Activity");

        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contacts contactt = CADataMng.getInstance().getInstanceDb(MainActivity.this).getContactDataByConvoIdID(convoId);
                // A known contact whose pin name is null or empty gets no alert at all, but the
                // list is still rebuilt.
                if (contactt != null) {
                    if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                        if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                            CustomAlertMessage(MainActivity.this, "Pin deleted", contactt.getPinName() + " has deleted the pin", "DelConvo");
                        } else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
                            CustomAlertMessage(MainActivity.this, "Screenshot", contactt.getPinName() + " has taken a Screenshot", "ScreenShot");
                        } else {
                            //for hide chat
                            HideChat hideChat = null;
                            // Finds the conversation whose own pin equals the contact's; with
                            // several matches the last one wins.
                            for (int j = 0; j < getallConversationDb.size(); j++) {
                                if (getallConversationDb.get(j).getMyPIN().equalsIgnoreCase(contactt.getMypIN()))
                                    hideChat = getallConversationDb.get(j).getHideChatObject();
                            }
                            // The chat-deleted alert is suppressed when that conversation is
                            // hidden (hide value 1), or when no match was found.
                            if (hideChat != null && hideChat.getHideChat() != 1)
                                CustomAlertMessage(MainActivity.this, "Chat deleted", contactt.getPinName() + " has deleted the chat", "DelConvo");
                        }
                    }
                } else {
                    // Unknown contact: any screen tag other than the two named ones counts as chat
                    // deleted.
                    if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
                        CustomAlertMessage(MainActivity.this, "Pin deleted", pin + " has deleted the pin", "DelConvo");
                    else if (screen.trim().equalsIgnoreCase("ScreenShot"))
                        CustomAlertMessage(MainActivity.this, "Screenshot", pin + " has taken a Screenshot", "ScreenShot");
                    else
                        CustomAlertMessage(MainActivity.this, "Chat deleted", pin + " has deleted the chat", "DelConvo");
                }

                // The rebuild runs on every path, so deleted conversations leave the list even
                // when no alert is shown.
                chatView();
            }
        });


    }


    /**
     * Saves the current screen number to preferences, then clears it. Hidden chats stay unlocked
     * only if this screen launched another one (hideChatEnabled).
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Must come before the reset on the next line, or 0 would be stored.
        sharedPreferenceUtil.setScreenNumber(Const.currentScreen);
        Const.currentScreen = 0;
        if (!hideChatEnabled)
            showHideChat = false;
    }

    /**
     * Unregisters both local receivers on every path. The terms check keeps the rest of the
     * teardown to launches that passed onCreate's terms check, where broadcast was created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(instuctPop != null){
            instuctPop = null;
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        if (receiverForPatternLock != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverForPatternLock);
        }


        if (sharedPreferenceUtil.getTermsAccepted()) {
            broadcast.unRegisteredBoadcastRecieve();
            SendMessageIntentService.isServiceRunning = false;
            if (CADataMng.currentMessages.size() > 0) {
                CADataMng.currentMessages.clear();
            }
            stopService(new Intent(MainActivity.this, SendMessageIntentService.class));
            // Chats are hidden again before the database closes, so the next launch starts with
            // them hidden.
            CADataMng.getInstance().getInstanceDb(MainActivity.this).updateHideChatOnBackground();
            CADataMng.getInstance().getInstanceDb(MainApplication.getContext()).close();
            // Runs on a background thread, because Android does not allow network I/O on the main
            // thread.
            new ConnectionDisconnectAsyn().execute();

            try {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(R.string.app_name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            lastConnectedTime = 0;
            Const.currentScreen = 0;
            if (timerDelConvo != null) {
                timerDelConvo.cancel();
            }
            stopService(new Intent(MainActivity.this, ConnectionTimerService.class));
        }
        iqlistID.clear();
    }


    /**
     * The packet-id form of the update callback does nothing on this screen.
     */
    @Override
    public void updateView(String packetId) {

    }


    /**
     * Opens the three-item overflow menu. Item ids 0, 1 and 2 open the pin list, contacts and
     * settings, and each launch sets hideChatEnabled.
     */
    private void clickOnDot() {
        // Below API 11 only an empty click listener is set, so no menu appears there.
        if (Build.VERSION.SDK_INT < 11) {
            dotScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            popup = new PopupMenu(this, dotScreen);
            popup.getMenu().add(0, 0, 0, "Pins");
            popup.getMenu().add(1, 1, 1, "Contacts");
            popup.getMenu().add(2, 2, 2, "Settings");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 0) {
                        Intent pinListIntent = new Intent(MainActivity.this, PinListActivity.class);
                        startActivity(pinListIntent);
                        hideChatEnabled = true;
                    } else if (item.getItemId() == 1) {
                        Intent showContactIntent = new Intent(MainActivity.this, ShowContacts.class);
                        startActivity(showContactIntent);
                        hideChatEnabled = true;
                    } else if (item.getItemId() == 2) {
                        Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(settingIntent);
                        hideChatEnabled = true;
                    }
                    return true;
                }
            });
            popup.show();
        }

    }


    /**
     * Waits for the delete answer by polling. The first run is 8000 ms after scheduling and then
     * every 8000 ms. While the flag is still 0, a run dismisses the progress dialog, shows
     * "request has been sent", sets Const.convoDelete to 1 and raises the flag to 1. Any run that
     * finds the flag non-zero cancels and nulls the timer. For example: request at 0 s with no
     * answer gives the message at 8 s and stops at 16 s; an answer at 5 s means the 8 s run just
     * stops the timer.
     */
    public void getResponseDeleteConvoMessage(String pin) {
        // An existing Timer is reused, so a second request adds another task to the same timer
        // thread.
        if (timerDelConvo == null) {
            timerDelConvo = new Timer();
        }

        timerDelConvo.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // Read on the timer thread; the work that touches views is posted to the UI
                    // thread.
                    if (getResponseDelConvoMessageIntValue == 0)
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the UI thread, because updateViewAfterDelete
                                // may have set the flag after the timer thread read it.
                                if ((getResponseDelConvoMessageIntValue == 0) && (pdDelConvo != null) && (pdDelConvo.isShowing())) {
                                    pdDelConvo.dismiss();
                                }

                                if (getResponseDelConvoMessageIntValue == 0) {
                                    CustomAlertMessage(MainActivity.this, "Message", "Your delete conversation request has been sent.", "convodel");
                                    Const.convoDelete = 1;
                                    // Raises the flag from 0 to 1, so the next run cancels the
                                    // timer instead of showing the message again.
                                    getResponseDelConvoMessageIntValue++;
                                }
                            }
                        });
                    else {
                        // cancel() inside the task lets the current run finish and stops later
                        // runs.
                        timerDelConvo.cancel();
                        timerDelConvo = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 8000, 8000);
    }


    /**
     * txtConnected is found only when the support action bar exists, hence the null checks here
     * and in isConnected.
     */
    @Override
    public void isConnecting() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (txtConnected != null) {
                    txtConnected.setText("Connecting...");
                }
            }
        });
    }

    @Override
    public void isConnected() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (txtConnected != null) {
                    txtConnected.setText("Chats");
                }
            }
        });
    }

    /**
     * The message and pins are not used; any received message triggers a full rebuild.
     */
    @Override
    public void updateRecieveMessage(MessageData messagedata, String oppPin, String myPin) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatView();
            }
        });

    }


    /**
     * Disconnects the XMPP connection off the main thread, sending an unavailable presence as it
     * does.
     */
    private class ConnectionDisconnectAsyn extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Presence unavailable = new Presence(Presence.Type.unavailable);

            // Without network the disconnect is skipped entirely.
            if (XMPPConnectionServices.getInstance().checkNetworkConnection(MainActivity.this)) {
                try {
                    if (XMPPConnectionServices.getInstance().getInstanceConnection() != null) {
                        XMPPConnectionServices.getInstance().getInstanceConnection().disconnect(unavailable);

                    }
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }


    /**
     * Stores the display width in pixels in preferences; getDisplayHeight does the same for the
     * height.
     */
    private void getDisplayWidth(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        sharedPreferenceUtil.setScreenWidth(displaySize.x);
    }

    private void getDisplayHeight(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);
        sharedPreferenceUtil.setScreenHeight(displaySize.y);
    }


    /**
     * Called by the base class once the Sinch service is bound. The client is started with the id
     * stored at registration, only if it has not started yet and preferences exist.
     */
    @Override
    protected void onServiceConnected() {
        getSinchServiceInterface().setStartListener(this);
        if (!getSinchServiceInterface().isStarted() && sharedPreferenceUtil != null) {
            String myId = sharedPreferenceUtil.getUserOnRegistration();
            Log.v("TAG", "Logged In Contact Id  " + myId);
            getSinchServiceInterface().startClient(myId);
        }
    }

    /**
     * Start failures are only shown as a long toast.
     */
    @Override
    public void onStartFailed(SinchError error) {
        Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStarted() {

    }

    /**
     * Deletes one conversation and its messages on a background thread, then rebuilds the list on
     * the UI thread in onPostExecute.
     */
    class DeleteConversationShared extends AsyncTask<String, String, String> {


        private String convoId = "";

        public DeleteConversationShared(String convoid) {
            this.convoId = convoid;
        }

        @Override
        protected String doInBackground(String... params) {
            CADataMng.getInstance().getInstanceDb(MainActivity.this).deleteRowConvoIdInTable(convoId);
            CADataMng.getInstance().getInstanceDb(MainActivity.this).deleteMessageInTableByConvoId(convoId);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            chatView();
        }
    }

    /**
     * Sends a user report as JSON built from the first stored conversation row for the
     * conversation id. The reply is read as an integer, and only 1 shows the thanks dialog.
     */
    private class SendReportToCloud extends AsyncTask<Void, Void, Integer> {
        private ProgressDialog progressDialog;
        private int report;
        private String convoId;

        /**
         * The report type is the menu index plus one, as chosen in generateReportDialog.
         */
        public SendReportToCloud(String convoId, int i) {
            this.convoId = convoId;
            report = i;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (XMPPConnectionServices.getInstance().checkNetworkConnection(MainActivity.this)) {

            }
            // Only the first returned row is read for ids and pins.
            ArrayList<ConversationData> converdata = CADataMng.getInstance().getInstanceDb(MainActivity.this).getConversationDataByConvoIdForContact(convoId);
            JSONObject objestRequest = new JSONObject();

            try {
                objestRequest.put("userid", converdata.get(0).getMyID());
                objestRequest.put("userpin", converdata.get(0).getMyPIN());
                // StringTokenizer treats each character of "'/'" as a delimiter, so the opponent
                // id is cut at the first quote or slash; for example, "abc@host/phone" becomes
                // "abc@host".
                StringTokenizer tokens = new StringTokenizer(converdata.get(0).getOppID(), "'/'");
                String first = tokens.nextToken();
                System.out.println("json object 1" + first);
                objestRequest.put("oppid", first);
                objestRequest.put("opppin", converdata.get(0).getOppPIN());
                objestRequest.put("reporttype", "" + report);
                System.out.println("json object" + objestRequest.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONParser jsonParser = new JSONParser();
            // The JSON body is posted through JSONParser, and the reply is kept as text for the
            // integer parse below.
            String response = jsonParser.getJSONFromUrl("https://reports.example/mapp-script/index.php", objestRequest);
            System.out.println("response" + response);
            // No answer (offline) or an answer that is not a number counts as not sent.
            int result = 0;
            try {
                result = Integer.parseInt(response);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * The non-cancellable progress dialog stays up until onPostExecute runs on the UI thread.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivity.this, "", "Sending Report...\nPlease wait...", false);
            progressDialog.setCancelable(false);
        }

        /**
         * The progress dialog is closed for every result; any result other than 1, including 0
         * from a failed parse, ends with no message.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            if (result == 1) {
                String str = "Thanks for your report. It will be reviewed. Your help to keep Pintel safe for all members is appreciated.";
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle("Thanks");
                alert.setMessage(str);
                alert.setIcon(android.R.drawable.ic_dialog_info);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create();
                alert.show();
            }
        }
    }


}
