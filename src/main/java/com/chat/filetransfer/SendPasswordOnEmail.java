/*
 * Asks the recovery script to mail the user's current passcode. When the network is up, the stored
 * email and password are serialised with Gson, parsed into a JSONObject and posted, and a reply of
 * OK becomes code 1000. onPostExecute closes the progress dialog and shows a confirmation alert
 * only for 1000. Any other result, including no network or a JSON error, ends without a message.
 */
package com.chat.filetransfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.chat.pintel.model.ForgetPasswordData;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.JSONParser;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPasswordOnEmail extends AsyncTask<Void, Void, Integer> {
	private ProgressDialog pd;
	private Context mContext;
	private CustomAlertMessage customAlertMessage;
	private SharedPreferenceUtil set;

	public SendPasswordOnEmail(Context c, SharedPreferenceUtil set) {
		mContext = c;
		this.set = set;
		customAlertMessage = new CustomAlertMessage();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pd = new ProgressDialog(mContext);
		pd.setMessage("Please wait.");
		pd.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Stays 0 unless the server answers OK, so every failure path returns 0.
		int errorCode = 0;
		boolean isConnected = XMPPConnectionServices.getInstance().checkNetworkConnection(mContext);
		if (isConnected) {
			ForgetPasswordData forgetData = new ForgetPasswordData();
			forgetData.setEmail(set.getEmailId());
			forgetData.setPass(set.getPassword());
			Gson gsonforgetPassword = new GsonBuilder().create();
			String convert = gsonforgetPassword.toJson(forgetData);
			try {
				// The Gson string is parsed again because the posting helper takes a JSONObject.
				JSONObject objRequest = new JSONObject(convert);
				String response = new JSONParser().getJSONFromUrlObject("https://www.messenger.example/mapp-script/password-recovery.php", objRequest);
				System.out.println("response "+response);
				// The match ignores case, so ok or Ok also count; a null response fails the test.
				if((response!=null) && response.equalsIgnoreCase("OK"))
				{
					errorCode = 1000;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return errorCode;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
		
		if(result ==1000) {
			customAlertMessage.customAlertMessageBox(mContext, "Message", "Your current passcode has been sent to your mail.", "DelConvo");
		}
	}
}
