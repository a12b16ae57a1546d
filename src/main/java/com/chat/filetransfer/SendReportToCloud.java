/*
 * Reports a conversation partner to the server. The background step gathers the user's id and PIN
 * and the partner's id and PIN for the conversation. It posts them with the report type as JSON
 * and parses the reply as an integer. onPostExecute cancels the dialog shown in onPreExecute and
 * shows the report confirmation only when that integer is 1.
 */
package com.chat.filetransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.JSONParser;
import com.chat.pintel.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SendReportToCloud extends AsyncTask<Void, Void, Integer> {
	private Context mContext;
	private String convoId;
	private ProgressDialog progressDialog;
	private int report;

	public SendReportToCloud(Context context, String convoId, int reportType) {
		mContext = context;
		this.convoId = convoId;
		report = reportType;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		boolean isConnected = XMPPConnectionServices.getInstance().checkNetworkConnection(mContext);
		if (isConnected) {

		}
		// Only the first row is read below. When the conversation table has none, one row is built
		// from the contact record so the request can still be formed.
		ArrayList<ConversationData> converdata = CADataMng.getInstance().getInstanceDb(mContext)
				.getConversationDataByConvoIdForContact(convoId);
		// A contact whose chat was deleted on this phone only has no conversation row: its
		// contact row gives the same values.
		if (converdata.isEmpty()) {
			Contacts contact = CADataMng.getInstance().getInstanceDb(mContext).getContactDataByConvoIdID(convoId);
			ConversationData fromContact = new ConversationData();
			// The contact record carries no id of the user's own, so it comes from the
			// registration value in shared preferences.
			fromContact.setMyID(new SharedPreferenceUtil(mContext).getUserOnRegistration());
			fromContact.setMyPIN(contact.getMypIN());
			fromContact.setOppID(contact.getOppId());
			fromContact.setOppPIN(contact.getOppIN());
			converdata.add(fromContact);
		}
		String url = "https://messenger.example/mapp-script/index.php";
		JSONObject objestRequest = new JSONObject();
		try {
			objestRequest.put("userid", converdata.get(0).getMyID());
			objestRequest.put("userpin", converdata.get(0).getMyPIN());
			// Both ' and / are delimiters, so the first token is the id before either character;
			// for an opponent id of abc/res the request sends abc.
			StringTokenizer tokens = new StringTokenizer(converdata.get(0).getOppID(), "'/'");
			String first = tokens.nextToken();
			System.out.println("json object 1" + first);
			objestRequest.put("oppid", first);
			objestRequest.put("opppin", converdata.get(0).getOppPIN());
			objestRequest.put("reporttype", report + "");
			System.out.println("json object" + objestRequest.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String response = new JSONParser().getJSONFromUrl(url, objestRequest);
		System.out.println("response" + response);
		// Any reply that is not a plain integer, null included, leaves result at 0, which shows no
		// confirmation.
		int result = 0;
		try {
			result = Integer.parseInt(response);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(mContext, ""
				,"Sending Report...\nPlease wait...", false);
		progressDialog.setCancelable(false);
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		if (result == 1) {
			CustomAlertMessage customAlertMessage = new CustomAlertMessage();
			customAlertMessage.showSendReportDialog(mContext);
		}
	}

}
