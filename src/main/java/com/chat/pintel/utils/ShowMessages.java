package com.chat.pintel.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message in a dialog with an OK button.
 */
public class ShowMessages {

	private Context context;

	public ShowMessages(Context context) {
		this.context = context;
	}

	public void showAlert(String title, String msg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("OK", null).show();
	}
}
