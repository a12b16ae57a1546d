package com.chat.pintel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A first-run hint: a small dialog with the text, placed at the given point of the screen.
 */
public class InstructionPopUp {

	public void generateInstuctionDialog(Activity activity, String text, int x, int y) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(text)
				.setPositiveButton("Got it", null).create();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP | Gravity.START;
		params.x = x;
		params.y = y;
		window.setAttributes(params);
		dialog.show();
	}
}
