package com.chat.pintel;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.ConnectionTimerService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

public class AboutViewActivity extends BaseActivity implements IDelegateUpdateDelConvoReciever {

    private String version="1.11";
    private ImageView image;
    private TypeFaceClass typefaceClass;
    private SharedPreferenceUtil sharedPreferenceUtil;
    private CustomAlertMessage customAlertMessage;
    private TextView txt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);

        typefaceClass = new TypeFaceClass(this);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        customAlertMessage = new CustomAlertMessage();

        // Marks this screen as current in the shared marker; onResume sets it again and onStop
        // saves and then clears it.
        Const.currentScreen = Const.ScreenImageViewActivity;
        // Replaces whatever listener was registered before, so deletion notices come here until
        // another screen registers itself.
        CADataMng.getInstance().idelUpdateDelRec = this;
        // Clears the shared flag; deleteConvoReciever sets it back to true when a notice concerns
        // the open conversation or a contact that is not stored.
        TakePicture.booleanTakePicture = false;

        image = findViewById(R.id.imageview11);

        setActionbar();
        txt = findViewById(R.id.txtview11);
        txt.setVisibility(View.VISIBLE);

        typefaceClass.setTypefaceNormal(txt);
        image.setImageResource(R.drawable.splash);

        // The version comes from the installed package, e.g. a versionName of 2.0 gives a first
        // line of App Version:2.0. If the lookup throws, the stack trace is printed and the text
        // view keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String str = "App Version:"+version+"\nCopyright © 2016 Northwind Labs.\nAll rights reserved.\n";
            txt.setText(str);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();

        // A null connection on the shared XMPP service means there is no session, so the
        // login-check service's shared running flag is reset before a connection service is
        // started.
        if(XMPPConnectionServices.getInstance().connection == null)
        {
            CheckNetworkOrServerLoginService.isServiceRunning = false;
            startService(new Intent(this, ConnectionTimerService.class));
        }

        // The unlock screen appears only when the password setting is on and the shared flag says
        // the app went to the background; in-app exits such as the back area clear that flag.
        if(sharedPreferenceUtil.isPasswordScreenOn()&& BaseActivity.isAppInBackground) {
            Intent intent = new Intent(this,PasswordUnLockActivity.class );
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        Const.currentScreen = Const.ScreenImageViewActivity;
    }

    @Override
    protected void onStop() {
        super.onStop();



        // Stores which screen was showing before the marker is zeroed, so the saved number
        // outlives the reset.
        sharedPreferenceUtil.setScreenNumber(Const.currentScreen);

        Const.currentScreen = 0;
    }

    /**
     * Swaps the default action bar for an inflated custom layout with a Settings back label, an
     * About title and a back area that finishes the activity. typefaceClass must already be set,
     * which onCreate does before calling this.
     */
    private void setActionbar()
    {
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_mycontacts, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));


        TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text);
        labelConvo.setText("Settings");
        typefaceClass.setTypefaceNormal(labelConvo);

        TextView labelContact = actionBarLayout.findViewById(R.id.contacts_action_bar_back_text);
        labelContact.setText("About");
        typefaceClass.setTypefaceMed(labelContact);

        RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Marks the exit as in-app so the password check in onRestart does not treat the
                // return as a trip through the background.
                BaseActivity.isAppInBackground = false;
                AboutViewActivity.this.finish();
            }
        });

    }

    /**
     * Called through the CADataMng listener when a peer deletes a chat or pin, and posted to the
     * UI thread because it shows a dialog. A contact found by conversation id supplies its pin
     * name for the message; otherwise the raw pin string is used. The screen value
     * deletepinInReciver picks the pin wording and any other value the chat wording.
     */
    @Override
    public void deleteConvoReciever(final String convoId, final String screen, final String pin) {
        runOnUiThread(new Runnable() {
            public void run() {

                Contacts contactt = null;
                // A failed database lookup is only logged and then handled like a missing contact
                // in the else branch.
                try {
                    contactt = CADataMng.getInstance().getInstanceDb(AboutViewActivity.this).getContactDataByConvoIdID(convoId);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (contactt != null) {
                    // The notice concerns the conversation open in ConversationActivity when
                    // either its id or its pin matches, ignoring case and surrounding spaces; only
                    // then is the shared flag raised.
                    if (convoId.trim().equalsIgnoreCase(ConversationActivity.convoIdD) || pin.trim().equalsIgnoreCase(ConversationActivity.pinTostartChatWith)) {
                        // A stored contact with a null or empty pin name gets no alert at all.
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            TakePicture.booleanTakePicture = true;

                            if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
                            {
                                customAlertMessage.customAlertMessageBox(AboutViewActivity.this, "Pin deleted", contactt.getPinName() + " has deleted the pin", "DElCONVO");
                            }
                            else
                            {
                                customAlertMessage.customAlertMessageBox(AboutViewActivity.this, "Chat deleted", contactt.getPinName() + " has deleted the chat", "DElCONVO");
                            }

                        }
                    } else {
                        if (contactt.getPinName() != null && contactt.getPinName().length() > 0) {
                            if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
                            {
                                customAlertMessage.customAlertMessageBox(AboutViewActivity.this, "Pin deleted", contactt.getPinName() + " has deleted the pin", "DelConvo");
                            }
                            else
                            {
                                customAlertMessage.customAlertMessageBox(AboutViewActivity.this, "Chat deleted", contactt.getPinName() + " has deleted the chat", "DelConvo");
                            }
                        }
                    }

                } else {
                    // With no stored contact the flag is raised in every case and the alert names
                    // the raw pin, e.g. pin ab12 gives ab12 has deleted the pin.
                    TakePicture.booleanTakePicture = true;
                    if (convoId.trim().equalsIgnoreCase(ConversationActivity.convoIdD)) {
                    } else if (pin.trim().equalsIgnoreCase(ConversationActivity.pinTostartChatWith.trim())) {
                    }
                    if (screen.trim().equalsIgnoreCase("deletepinInReciver"))
                    {
                        System.out.println("in delete convo of reciever side in cadmng 1" + pin+convoId);
                        customAlertMessage.customAlertMessageBox(AboutViewActivity.this, "Pin deleted", pin + " has deleted the pin", "DElCONVO");
                    }
                    else
                    {
                        customAlertMessage.customAlertMessageBox(AboutViewActivity.this, "Chat deleted", pin + " has deleted the chat", "DElCONVO");
                    }

                }

            }
        });

    }
}
