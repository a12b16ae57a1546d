/*
 * Shows the locally stored contacts as a sorted list and sends a tapped row either to its existing
 * conversation or to a new-message screen, then closes itself. setAdapter reloads the list from
 * the database and rebuilds the adapter and the row-tap listener. It runs on create, after a
 * delete, after any returning child activity and on restart from background. A long press opens an
 * action menu whose choices delete, edit, set notifications for or report the pressed contact. In
 * onCreate the activity assigns itself to CADataMng as the receiver of remote delete and
 * screenshot events, and it shows an alert for each one.
 */
package com.chat.pintel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.adapter.DisplaySharedContactsRecylerAdapter;
import com.chat.pintel.adapter.RecyclerItemClickListener;
import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.database.ContentDataSourceOfImage;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.StringCompararator;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;
import java.util.Collections;

public class ShowContacts extends BaseActivity implements
        IDelegateUpdateDelConvoReciever {
    /**
     * Preferences helper, read for the password-lock setting on restart and written with the
     * current screen number on stop.
     */
    private SharedPreferenceUtil set;
    private DisplaySharedContactsRecylerAdapter adapter = null;
    private RecyclerView contactList = null;
    /** The row-tap listener that the list rebuild adds; each rebuild replaces it. */
    private RecyclerItemClickListener rowClick;
    /**
     * Backing list of the adapter. Both row listeners read this field at click time, so their
     * positions index whatever list the latest setAdapter call loaded.
     */
    private ArrayList<Contacts> contactArrayList = new ArrayList<Contacts>();
    private EditText new_PIN_Name;
    /**
     * A new builder is made on every long press, so the menu always acts on the contact that was
     * just pressed.
     */
    private AlertDialog.Builder optionDialog = null;
    private CustomAlertMessage customAlertMessage;
    private ChatUtils chatUtils;
    private TypeFaceClass typefaceClass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        set = new SharedPreferenceUtil(this);
        typefaceClass=new TypeFaceClass(this);
        customAlertMessage = new CustomAlertMessage();
        chatUtils = new ChatUtils();
        // Marks the contact screen as the one in front; onStop saves this value and resets it to
        // 0, and onResume sets it again.
        Const.currentScreen = Const.ScreenContact;
        // Deletion and screenshot events go to whichever activity assigned this field last, so
        // this screen receives them from creation on.
        CADataMng.getInstance().idelUpdateDelRec = this;
        setActionbar();
        setAdapter();
        chatUtils.hidKeyBoard(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both markers are reset on each resume, because onStop cleared currentScreen to 0 when
        // the screen last left the front.
        Const.screenNo = 0;
        Const.currentScreen = Const.ScreenContact;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null connection after coming back starts CheckNetworkOrServerLoginService again, with
        // its static isServiceRunning flag set to false first.
        if (XMPPConnectionServices.getInstance().connection == null) {
            CheckNetworkOrServerLoginService.isServiceRunning = false;
            Intent keepServer = new Intent(this,
                    CheckNetworkOrServerLoginService.class);
            startService(keepServer);
        }
        // The unlock screen opens only when the password setting is on and the app is returning
        // from background. The back button clears isAppInBackground before finishing.
        if (set.isPasswordScreenOn() && isAppInBackground) {
            Intent startPin = new Intent(this, PasswordUnLockActivity.class);
            startActivity(startPin);
        }

        // Coming back from background updates hidden chats in the database first, then reloads the
        // list so it matches the updated rows.
        if (isAppInBackground) {
            CADataMng.getInstance().getInstanceDb(this)
                    .updateHideChatOnBackground();
            setAdapter();
        }

    }

    /**
     * Reloads contacts from the database, sorts them with StringCompararator and builds a new
     * adapter and tap listener around them. Callers can rerun it at any time, because the old
     * touch listener is removed before the new one is added.
     */
    private void setAdapter() {
        // Empties the list the old adapter still holds before the field is pointed at a fresh
        // query result.
        if (contactArrayList.size() > 0) {
            contactArrayList.clear();
        }
        if (adapter != null) {
            adapter = null;
        }
        contactArrayList = CADataMng.getInstance().getInstanceDb(this)
                .getContactData();
        StringCompararator simple = new StringCompararator();
        Collections.sort(contactArrayList, simple);
        adapter = new DisplaySharedContactsRecylerAdapter(ShowContacts.this,
                contactArrayList,
                new DisplaySharedContactsRecylerAdapter.onItemLongClickListener() {
                    @Override
                    public void onItemLongClick(Contacts item, int position) {
                        // position indexes contactArrayList, which is the list this adapter was
                        // built from. The contact's pin is passed as the conversation id and oppId
                        // as the opponent id.
                        generateContactLongDialog(position,
                                contactArrayList.get(position).getPin(),
                                contactArrayList.get(position).getOppId());
                    }
                });
        contactList = findViewById(R.id.contactlistView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        contactList.setLayoutManager(llm);
        contactList.setHasFixedSize(true);
        // On the first call rowClick is still null and nothing is removed. On later calls the
        // previous listener is dropped, because otherwise every rebuild would add another one and
        // a single tap would start one activity per listener.
        contactList.removeOnItemTouchListener(rowClick);
        rowClick = new RecyclerItemClickListener(
                ShowContacts.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The list entry's pin is used as the conversation id to find the stored contact.
                Contacts contactt = CADataMng.getInstance()
                        .getInstanceDb(ShowContacts.this)
                        .getContactDataByConvoIdID(
                                contactArrayList.get(position).getPin());

                ArrayList<ConversationData> conversation = CADataMng
                        .getInstance()
                        .getInstanceDb(ShowContacts.this)
                        .getConversationDataByConvoIdForContact(
                                contactArrayList.get(position).getPin());
                // If at least one message is stored for this pin, the tap opens the conversation.
                // Otherwise it opens the compose screen with the stored contact's pin, or with the
                // list entry's pin when no stored contact is found.
                if (conversation != null && conversation.size() > 0) {
                    Intent convoScreen = new Intent(ShowContacts.this,
                            ConversationActivity.class);
                    convoScreen.putExtra("ConvoId",
                            contactArrayList.get(position).getPin());
                    startActivity(convoScreen);
                } else {
                    Intent composeMsg = new Intent(ShowContacts.this,
                            ComposeNewMsgActivity.class);
                    if (contactt != null) {
                        composeMsg.putExtra("ConvoId", contactt.getPin());
                    } else {
                        composeMsg.putExtra("ConvoId",
                                contactArrayList.get(position).getPin());
                    }

                    startActivity(composeMsg);
                }
                // Closes the list after either path, so going back from the opened screen does not
                // return here.
                finish();
            }

        });
        contactList.addOnItemTouchListener(rowClick);
        contactList.setAdapter(adapter);

    }

    /**
     * Replaces the default action bar with a custom layout: a "Chats" back label, a "Contacts"
     * title and a tinted icon.
     */
    private void setActionbar() {
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.action_bar_mycontacts, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

        TextView labelConvo = findViewById(R.id.message_window_action_bar_back_text);
        labelConvo.setText("Chats");
        typefaceClass.setTypefaceNormal(labelConvo);
        TextView labelContact = findViewById(R.id.contacts_action_bar_back_text);
        labelContact.setText("Contacts");
        typefaceClass.setTypefaceMed(labelContact);

        RelativeLayout backButton = (RelativeLayout) actionBarLayout
                .findViewById(R.id.message_window_action_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the exit as in-app navigation before finishing.
                BaseActivity.isAppInBackground = false;
                finish();
            }
        });


        // The icon slot is reused for "add contact". Tapping it only shows an alert saying
        // contacts are added automatically through messaging.
        ImageView addContact = findViewById(R.id.message_window_action_bar_phone);
        chatUtils.changeDrawableForColorIcon(addContact.getDrawable(), "#ffffff");
        addContact.setVisibility(View.VISIBLE);
        addContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = "You cannot add a contact. Contacts are automatically added when you send or receive a message. You need the other user's PIN to send a message";
                customAlertMessage.customAlertMessageBox(ShowContacts.this,
                        "Adding contacts", str, "Contact");

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves which screen was in front to preferences, then clears the in-memory marker so a
        // screen that is not shown leaves none behind.
        set.setScreenNumber(Const.currentScreen);
        Const.currentScreen = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the long-press menu for one contact. The item order defines the ids handled below: 0
     * delete, 1 edit, 2 notification settings, 3 report.
     */
    private void generateContactLongDialog(final int position,
                                           final String convoId, final String oppenentId) {
        // Rebuilt on every long press so the actions apply to the pressed contact
        final CharSequence[] items = {"Delete contact", "Edit contact",
                "Edit notification", "Report user"};
        optionDialog = new AlertDialog.Builder(this);
        optionDialog.setTitle("Select :");
        optionDialog.setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (id == 0) {
                            // Opens its own data source just for this delete by conversation id,
                            // closes it again, and then reloads the list so the row disappears.
                            ContentDataSourceOfImage db = new ContentDataSourceOfImage(
                                    ShowContacts.this);
                            db.open();
                            db.deleteRowContact(convoId);
                            db.close();
                            setAdapter();

                        } else if (id == 1) {
                            Intent i = new Intent(ShowContacts.this,
                                    EditContact.class);
                            i.putExtra("convoId", convoId);
                            i.putExtra("ComeFrom", "CONTACTSCREEN");
                            // Request code 100 is not checked: onActivityResult reloads the list
                            // for every return, so an edited name shows up.
                            startActivityForResult(i, 100);

                        } else if (id == 2) {
                            Intent intent = new Intent(ShowContacts.this,
                                    CustomNotificationActivity.class);
                            intent.putExtra("ConvoId", convoId);
                            intent.putExtra("OppnentId", oppenentId);
                            intent.putExtra("ComeFrom", "CONTACTSCREEN");
                            startActivity(intent);
                        } else if (id == 3) {
                            // The pin at this position is the same value passed in as convoId,
                            // because the long-click handler read both from the same list entry.
                            customAlertMessage
                                    .generateReportDialog(ShowContacts.this,
                                            contactArrayList.get(position)
                                                    .getPin())
                                    .show();
                        }

                    }
                });
        optionDialog.create();
        optionDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        System.out.println("result code" + requestCode + resultCode);
        // Reloads the list whatever the request or result code, so any return from a started
        // activity refreshes the names.
        setAdapter();
    }

    /**
     * Shows an alert when another user deletes a pin or chat or takes a screenshot. It runs inside
     * runOnUiThread, so the dialog is built on the main thread whichever thread calls this. The
     * stored contact's pin name is used when it is non-empty, and the raw pin when no contact is
     * stored. If the contact exists with an empty name, nothing is shown. The screen tag is
     * trimmed and compared ignoring case: "deletepinInReciver" gives Pin deleted, "ScreenShot"
     * gives Screenshot, and anything else gives Chat deleted.
     */
    @Override
    public void deleteConvoReciever(final String convoId, final String screen,
                                    final String pin) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contacts contactt = CADataMng.getInstance()
                        .getInstanceDb(ShowContacts.this)
                        .getContactDataByConvoIdID(convoId);
                if (contactt != null) {
                    if (contactt.getPinName() != null
                            && contactt.getPinName().length() > 0) {
                        if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                            customAlertMessage.customAlertMessageBox(
                                    ShowContacts.this, "Pin deleted",
                                    contactt.getPinName()
                                            + " has deleted the pin",
                                    "DelConvo");
                        } else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
                            customAlertMessage.customAlertMessageBox(
                                    ShowContacts.this, "Screenshot",
                                    contactt.getPinName()
                                            + " has taken a Screenshot",
                                    "ScreenShot");
                        } else {
                            customAlertMessage.customAlertMessageBox(
                                    ShowContacts.this, "Chat deleted",
                                    contactt.getPinName()
                                            + " has deleted the chat", "DelConvo");
                        }
                    }
                } else {
                    // Example: with no stored contact, pin "ABC" and screen " screenshot ", the
                    // tag matches after trimming and the alert reads "ABC has taken a Screenshot".
                    if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                        customAlertMessage.customAlertMessageBox(
                                ShowContacts.this, "Pin deleted", pin
                                        + " has deleted the pin", "DelConvo");
                    } else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
                        customAlertMessage.customAlertMessageBox(
                                ShowContacts.this, "Screenshot", pin
                                        + " has taken a Screenshot",
                                "ScreenShot");
                    } else {
                        customAlertMessage.customAlertMessageBox(
                                ShowContacts.this, "Chat deleted", pin
                                        + " has deleted the chat", "DelConvo");
                    }
                }

            }
        });

    }

}
