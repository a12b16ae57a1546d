/*
 * Runs createConnection on the XMPP singleton off the main thread with the given context and
 * discards whether the login succeeded.
 */
package com.chat.pintel.service;

import android.content.Context;
import android.os.AsyncTask;

public class LoginBackGroundTask extends AsyncTask<Void, Void, Void> {
    private Context mContext;

    public LoginBackGroundTask(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    protected Void doInBackground(Void... params) {
        XMPPConnectionServices.getInstance().createConnection(mContext);
        return null;
    }
}
