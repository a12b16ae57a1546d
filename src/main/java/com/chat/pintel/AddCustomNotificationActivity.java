/*
 * Lets the user edit the custom notification text for one conversation and send it to the server
 * as an IQ packet. onCreate reads the conversation id, opponent id, current text and privacy
 * choice from the launching intent and loads the stored HideChat record for that conversation. It
 * then fills and focuses the edit field. init must run before setActionbar because the action bar
 * labels use the typeface helper it creates. The Done control builds the packet through PintelIQ
 * and sends it over the shared XMPP connection. The screen also registers for deletion and
 * screenshot notices and keeps the shared screen marker in step across the lifecycle.
 */
package com.chat.pintel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.HideChat;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.PintelIQ;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;

public class AddCustomNotificationActivity extends BaseActivity implements IDelegateUpdateDelConvoReciever{
    private EditText etCustomNotification;
    private TextView doneContact;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private TypeFaceClass typefaceClass;
    private CustomAlertMessage customAlertMessage;
    private PintelIQ pintelIQ;
    private Context mContext;
    /**
     * Text from the intent that prefills the edit field.
     */
    private String currentMessage;
    /**
     * Stored record whose opposite identifier and pin name define the default message pattern
     * checked when Done is pressed.
     */
    private HideChat hideChat;
    /**
     * choosenPrivacy is passed unchanged into the notification packet.
     */
    private String convoId,choosenPrivacy;
    private String oppnentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customnotification);
        mContext = this;
        CADataMng.getInstance().idelUpdateDelRec = this;
        // A missing extra leaves its field null, and getHideChatData is then called with whatever
        // convoId holds.
        if (getIntent() != null) {
            convoId = getIntent().getStringExtra("ConvoId");
           oppnentId = getIntent().getStringExtra("OppnentId");
            currentMessage = getIntent().getStringExtra("CurrentNotification");
            choosenPrivacy = getIntent().getStringExtra("Privacy");
            hideChat = CADataMng.getInstance().getInstanceDb(mContext).getHideChatData(convoId);
        }
        // init creates typefaceClass, which setActionbar uses, so this order must be kept.
        init();
        setActionbar();
        Const.currentScreen = Const.ScreenEditContact;
    }
    public void init()
    {
        typefaceClass = new TypeFaceClass(mContext);

        sharedPreferenceUtil = new SharedPreferenceUtil(mContext);
        customAlertMessage = new CustomAlertMessage();
        pintelIQ = new PintelIQ();
        etCustomNotification = findViewById(R.id.etcustomnotification);
        // A null extra shows as an empty field, since TextView treats null text as empty.
        etCustomNotification.setText(currentMessage);
        etCustomNotification.requestFocus();

    }
    @Override
    protected void onRestart() {
        super.onRestart();

        // With no XMPP connection, the login-check service's shared running flag is cleared first
        // and the service is then started directly.
        if(XMPPConnectionServices.getInstance().connection == null)
        {
            CheckNetworkOrServerLoginService.isServiceRunning = false;
            startService(new Intent(mContext , CheckNetworkOrServerLoginService.class));
        }

        // The password screen is shown only after a real trip to the background; the Done and back
        // handlers clear the flag for in-app exits.
        if(sharedPreferenceUtil.isPasswordScreenOn() && BaseActivity.isAppInBackground) {
            Intent intent = new Intent(mContext ,PasswordUnLockActivity.class );
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Const.screenNo = 0;
        Const.currentScreen = Const.ScreenEditContact;
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Stores which screen was showing before the marker is zeroed.
        sharedPreferenceUtil.setScreenNumber(Const.currentScreen);
        Const.currentScreen = 0;
    }


    /**
     * Picks one of three alerts by the screen value: deletepinInReciver for a pin deletion,
     * ScreenShot for a peer screenshot, and any other value for a chat deletion. A stored contact
     * supplies its pin name; otherwise the raw pin is named. The lookup and dialog are posted to
     * the UI thread.
     */
    @Override
    public void deleteConvoReciever(final String convoId, final String screen, final String pin) {
        runOnUiThread(new Runnable() {
            public void run() {
                Contacts contactt = CADataMng.getInstance().getInstanceDb(mContext).getContactDataByConvoIdID(convoId);
                if (contactt != null) {

                        // A stored contact with a null or empty pin name gets no alert at all.
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                                customAlertMessage.customAlertMessageBox(mContext, "Pin deleted", contactt.getPinName() + " has deleted the pin", "DelConvo");
                            } else if(screen.trim().equalsIgnoreCase("ScreenShot"))
                            {
                                customAlertMessage.customAlertMessageBox(mContext, "Screenshot", contactt.getPinName() + " has taken a Screenshot", "ScreenShot");
                            }else {
                                customAlertMessage.customAlertMessageBox(mContext, "Chat deleted", contactt.getPinName() + " has deleted the chat", "DelConvo");
                            }


                    }
                } else {

                    // No stored contact, so each message names the raw pin string, e.g. pin ab12
                    // gives ab12 has taken a Screenshot.
                    if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                        customAlertMessage.customAlertMessageBox(mContext, "Pin deleted", pin + " has deleted the pin", "DelConvo");
                    }else if(screen.trim().equalsIgnoreCase("ScreenShot"))
                    {
                        customAlertMessage.customAlertMessageBox(mContext, "Screenshot", pin + " has taken a Screenshot", "ScreenShot");
                    }else {
                        customAlertMessage.customAlertMessageBox(mContext, "Chat deleted", pin + " has deleted the chat", "DelConvo");
                    }
                }

            }
        });

    }
    /**
     * Builds the custom action bar with a Back label, a Notification title, a Done control that
     * sends the text, and a back area that only closes the screen.
     */
    private void setActionbar()
    {
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_mypins, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

        TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text);
        labelConvo.setText("Back");
        typefaceClass.setTypefaceNormal(labelConvo);

        TextView labelContact = actionBarLayout.findViewById(R.id.pins_action_bar_user_identifier);
        labelContact.setText("Notification");
        typefaceClass.setTypefaceMed(labelContact);

        doneContact = actionBarLayout.findViewById(R.id.generatepin);
        doneContact.setText("Done");
        typefaceClass.setTypefaceMed(doneContact);

        doneContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Empty text is refused with a toast and the screen stays open; any non-empty text
                // goes on to be sent.
                if(etCustomNotification.getText().toString().length()>0) {
                    IQ iq;
                    // Text still equal to the default pattern for the opposite identifier or the
                    // pin name, ignoring case, is sent as an empty string. For example, with pin
                    // name Sam the text sam says 'message text' sends an empty notification.
                    // hideChat must be non-null here.
                    if (etCustomNotification.getText().toString().equalsIgnoreCase(hideChat.getOppIN() + " says \'message text\'") || etCustomNotification.getText().toString().equalsIgnoreCase(hideChat.getPinName()+ " says \'message text\'")  ) {
                        iq = pintelIQ.formXmlPacketForAddNotification(convoId, "", oppnentId ,choosenPrivacy);
                    } else {
                        iq = pintelIQ.formXmlPacketForAddNotification(convoId, etCustomNotification.getText().toString(), oppnentId,choosenPrivacy);
                    }
                    // The packet is sent only over an existing connection with an open socket; a
                    // NotConnectedException during the send is just logged.
                    if(XMPPConnectionServices.getInstance().getInstanceConnection() != null && !XMPPConnectionServices.getInstance().getInstanceConnection().isSocketClosed()){
                        try {
                            XMPPConnectionServices.getInstance().getInstanceConnection().sendPacket(iq);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }

                    }
                    else {
                        Toast.makeText(mContext, "You are not Connected to Network", Toast.LENGTH_SHORT).show();
                    }
                   // The screen closes after any non-empty attempt, whether or not the packet was
                   // sent, so offline edits are not kept. An in-app return brings up no unlock screen.
                   BaseActivity.isAppInBackground = false;
                   AddCustomNotificationActivity.this.finish();
                }
                else {
                    Toast.makeText(mContext, "Length of Notification is too short", Toast.LENGTH_SHORT).show();
                }

            }
        });
        RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the exit as in-app so the screen returned to does not ask for the
                // password.
                BaseActivity.isAppInBackground = false;
                AddCustomNotificationActivity.this.finish();
            }
        });

    }
}
