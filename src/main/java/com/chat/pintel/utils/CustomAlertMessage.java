package com.chat.pintel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.chat.filetransfer.SendReportToCloud;

/**
 * The app's alert dialogs. The tag of customAlertMessageBox says what OK does: "ConversationFinish"
 * also closes the screen that shows the alert; every other tag only closes the alert. An alert
 * for a screen that is already closing is dropped.
 */
public class CustomAlertMessage {

	private static final String[] REPORT_REASONS = { "Spam", "Inappropriate", "Bullying", "Self harm", "Not Interesting" };

	public void customAlertMessageBox(final Context context, String title, String message, final String tag) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		try {
			new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if ("ConversationFinish".equalsIgnoreCase(tag) && context instanceof Activity) {
								((Activity) context).finish();
							}
						}
					}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void customAlertMessageWithOK(Context context, String title, String message) {
		customAlertMessageBox(context, title, message, "");
	}

	/** The list of reasons; choosing one sends the report with the reason's number, 1 to 5. */
	public AlertDialog.Builder generateReportDialog(final Context context, final String convoId) {
		return new AlertDialog.Builder(context).setTitle("Select Your Option")
				.setItems(REPORT_REASONS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new SendReportToCloud(context, convoId, which + 1).execute();
					}
				});
	}

	public void showSendReportDialog(Context context) {
		customAlertMessageBox(context, "Thanks", "Thanks for your report. It will be reviewed. Your help to keep Pintel safe for all members is appreciated.", "");
	}

	/** Opens the share sheet with an invitation to the app. */
	public void generateTellFriendDialog(Activity activity) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, "Pintel");
		share.putExtra(Intent.EXTRA_TEXT, "Let's chat on Pintel: no phone numbers, just PINs.");
		activity.startActivity(Intent.createChooser(share, "Tell a friend"));
	}
}
