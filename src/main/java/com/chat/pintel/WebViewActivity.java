/*
 * Loads the page named by the "URL" intent extra in a WebView under a progress dialog, keeps every
 * followed link inside that WebView, and removes the dialog once a load finishes without a
 * redirect. Three WebViewClient callbacks share the loadingFinished and redirect flags to tell a
 * real finish apart from one cut short by a redirect. The action bar title is chosen by comparing
 * the URL with a fixed FAQ address. In onCreate the activity assigns itself as the receiver of
 * remote delete and screenshot events. It handles restart reconnection, the unlock prompt and
 * screen-number bookkeeping the same way as the contact list.
 */
package com.chat.pintel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

public class WebViewActivity extends BaseActivity implements
        IDelegateUpdateDelConvoReciever {
    private WebView webview;
    private ProgressDialog pd;
    /**
     * True when no load is in progress; set false when a page starts or a new URL is requested.
     */
    private boolean loadingFinished = true;
    /**
     * Set when a new URL is requested before the current load finished, so the next onPageFinished
     * is ignored.
     */
    private boolean redirect = false;
    private SharedPreferenceUtil set;
    private CustomAlertMessage customAlertMessage;
    private TypeFaceClass typefaceClass;
    private String url = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        CADataMng.getInstance().idelUpdateDelRec = this;

        typefaceClass = new TypeFaceClass(this);
        set = new SharedPreferenceUtil(this);
        Const.currentScreen = Const.ScreenWebViewActivity;
        // The dialog is shown before loading starts. It is removed in onPageFinished after a load
        // without a redirect, or in onDestroy.
        pd = new ProgressDialog(this);

        // allow back button for dialogue
        pd.setCancelable(true);

        pd.setMessage("Loading the page...");
        pd.show();
        typefaceClass = new TypeFaceClass(this);
        customAlertMessage = new CustomAlertMessage();
        url = getIntent().getStringExtra("URL");
        webview = findViewById(R.id.webview);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                view.loadUrl(urlNewString);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                loadingFinished = false;
            }

            // Example trace: page A starts (loadingFinished false) and redirects to B before
            // finishing (redirect true). A's finish sees the redirect, leaves loadingFinished
            // false and clears redirect. B's finish then sets loadingFinished true and dismisses
            // the dialog.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {

                    if (pd != null) {
                        if (pd.isShowing()) {
                            pd.dismiss();
                            // Nulled after dismissal so later page finishes skip it. If the user
                            // cancelled the dialog, isShowing is false and the reference is kept.
                            pd = null;
                        }
                    }


                } else {
                    redirect = false;
                }

            }
        });
        setActionbar();
    }

    private void setActionbar() {
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
                R.layout.action_bar_mycontacts, null);
        ActionBar actionBar = getSupportActionBar();


        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));


        TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text);
        typefaceClass.setTypefaceNormal(labelConvo);
        TextView labelContact = (TextView) actionBarLayout
                .findViewById(R.id.contacts_action_bar_back_text);
        // The left label names the screen the back button returns to.
        labelConvo.setText("Settings");
        // The comparison is trimmed and ignores case. Any URL other than the FAQ address gets the
        // "Terms" title.
        if (url.trim().equalsIgnoreCase("http://www.chatapp.example/content/androidfaq.html")) {
            labelContact.setText("FAQ");
        } else {
            labelContact.setText("Terms");

        }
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


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A null connection after coming back restarts the network/login service, with its running
        // flag cleared first.
        if (XMPPConnectionServices.getInstance().connection == null) {
            CheckNetworkOrServerLoginService.isServiceRunning = false;
            Intent keepServer = new Intent(this,
                    CheckNetworkOrServerLoginService.class);
            startService(keepServer);
        }

        // The unlock screen opens only with the password setting on and the app returning from
        // background.
        if (set.isPasswordScreenOn() && isAppInBackground) {
            Intent startPin = new Intent(this, PasswordUnLockActivity.class);
            startActivity(startPin);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onStop reset currentScreen to 0, so each resume marks this screen as current again.
        Const.screenNo = 0;
        Const.currentScreen = Const.ScreenWebViewActivity;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves which screen was in front to preferences, then clears the in-memory marker.
        set.setScreenNumber(Const.currentScreen);
        Const.currentScreen = 0;
    }

    /**
     * Uses the same alert choice as the contact list. The stored contact's non-empty pin name is
     * preferred, the raw pin is used when no contact is stored, and a stored contact with an empty
     * name gets no alert. The trimmed screen tag is matched ignoring case: "deletepinInReciver" or
     * "ScreenShot", with anything else treated as a chat deletion.
     */
    @Override
    public void deleteConvoReciever(final String convoId, final String screen,
                                    final String pin) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contacts contactt = CADataMng.getInstance()
                        .getInstanceDb(WebViewActivity.this)
                        .getContactDataByConvoIdID(convoId);

                if (contactt != null) {
                    if (contactt.getPinName() != null
                            && contactt.getPinName().length() > 0) {
                        if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                            customAlertMessage.customAlertMessageBox(
                                    WebViewActivity.this, "Pin deleted",
                                    contactt.getPinName()
                                            + " has deleted the pin",
                                    "DelConvo");

                        } else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
                            customAlertMessage.customAlertMessageBox(
                                    WebViewActivity.this, "Screenshot",
                                    contactt.getPinName()
                                            + " has taken a Screenshot",
                                    "ScreenShot");

                        } else {
                            customAlertMessage.customAlertMessageBox(
                                    WebViewActivity.this, "Chat deleted",
                                    contactt.getPinName()
                                            + " has deleted the chat", "DelConvo");

                        }
                    }
                } else {
                    if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
                        customAlertMessage.customAlertMessageBox(
                                WebViewActivity.this, "Pin deleted", pin
                                        + " has deleted the pin", "DelConvo");

                    } else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
                        customAlertMessage.customAlertMessageBox(
                                WebViewActivity.this, "Screenshot", pin
                                        + " has taken a Screenshot",
                                "ScreenShot");

                    } else {
                        customAlertMessage.customAlertMessageBox(
                                WebViewActivity.this, "Chat deleted", pin
                                        + " has deleted the chat", "DelConvo");
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A page still loading leaves its dialog up; it goes with the screen.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

}
