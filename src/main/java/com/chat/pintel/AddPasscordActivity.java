/*
 * Lets the user set or replace a lock password kept in shared preferences, and ask the server to
 * mail the stored password back. Which of two layouts is shown depends on the saved
 * password-screen flag: first-time setup asks for a password, its confirmation and an e-mail,
 * while the reset layout asks only for a new password. The action bar's Done button runs the
 * matching validator, which saves the values, turns the flag on and closes the screen. The
 * forgot-password link runs a background task that posts the stored e-mail and password as JSON
 * and confirms when the server answers OK. While open, the screen also receives delete and
 * screenshot notices and shows them as alerts.
 */
package com.chat.pintel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.controller.CADataMng;
import com.chat.pintel.interfacemodel.IDelegateUpdateDelConvoReciever;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.model.ForgetPasswordData;
import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.CustomAlertMessage;
import com.chat.pintel.utils.JSONParser;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.ShowMessages;
import com.chat.pintel.utils.TypeFaceClass;
import com.chat.pintel.utils.Validation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPasscordActivity extends BaseActivity implements
		IDelegateUpdateDelConvoReciever {
	private EditText etPassword, etRePassword, etEmailId, etResetPassword;

	private TypeFaceClass typefaceClass;
	private SharedPreferenceUtil set;
	private CustomAlertMessage customAlertMessage;
	private Validation checkValidation;
	private ShowMessages showMessage;
	private RelativeLayout layout_enterpassword, layout_resetpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpasscord);

		init();

		setActionbar();
	}

	public void init() {
		// Registers this screen as the one receiver of delete and screenshot notices. The field
		// holds a single receiver, so whichever screen assigned it last gets the callback.
		CADataMng.getInstance().idelUpdateDelRec = this;
		typefaceClass = new TypeFaceClass(this);
		set = new SharedPreferenceUtil(this);
		customAlertMessage = new CustomAlertMessage();
		checkValidation = new Validation();
		showMessage = new ShowMessages(this);
		etPassword = findViewById(R.id.et_passcord);
		etRePassword = findViewById(R.id.et_repasscord);
		etEmailId = findViewById(R.id.et_email);
		etResetPassword = findViewById(R.id.et_resetpasscord);

		layout_enterpassword = findViewById(R.id.layout_enterpassword);
		layout_resetpassword = findViewById(R.id.layout_resetpassword);

		// This screen sets the flag to true whenever it saves a password, so true means a password
		// already exists and only the reset field is offered.
		if (set.isPasswordScreenOn()) {
			layout_enterpassword.setVisibility(View.GONE);
			layout_resetpassword.setVisibility(View.VISIBLE);
		} else {
			layout_resetpassword.setVisibility(View.GONE);
			layout_enterpassword.setVisibility(View.VISIBLE);
		}

		TextView forgetPassword = findViewById(R.id.txt_forgetPassword);
		forgetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new task is created on each click because an AsyncTask instance can be
				// executed only once.
				new SendPasswordOnEmail().execute();
			}
		});
	}

	private void setActionbar() {

		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar_mypins, null);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#fe5e3a")));

		TextView labelConvo = (TextView) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back_text);
		typefaceClass.setTypefaceNormal(labelConvo);
		labelConvo.setText("Settings");

		TextView labelContact = (TextView) actionBarLayout
				.findViewById(R.id.pins_action_bar_user_identifier);
		typefaceClass.setTypefaceMed(labelContact);
		labelContact.setText("Add");

		TextView done = (TextView) actionBarLayout
				.findViewById(R.id.generatepin);
		done.setText("Done");
		typefaceClass.setTypefaceMed(done);

		RelativeLayout backButton = (RelativeLayout) actionBarLayout
				.findViewById(R.id.message_window_action_bar_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the shared flag before finishing stops the screen underneath from
				// treating its restart as a return from background and opening the lock screen.
				BaseActivity.isAppInBackground = false;
				finish();
			}
		});

		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time, so it matches the layout that init chose.
				if (set.isPasswordScreenOn()) {
					onClickOnDonePasswordOn();
				} else {
					onClickOnDone();
				}
			}
		});

	}

	public void onClickOnDone() {
		// Checks run in order and stop at the first failure, showing one warning. Values are
		// trimmed before comparing and saving, so "abc " and "abc" count as a match.
		if (!checkValidation.isNotNullOrBlank(etPassword.getText().toString()
				.trim())) {
			showMessage.showAlert("Warning", "Please enter your password");
		} else if (!checkValidation.isNotNullOrBlank(etRePassword.getText()
				.toString().trim())) {
			showMessage.showAlert("Warning", "Please Reenter your password.");
		} else if (!checkValidation.isNotNullOrBlank(etEmailId.getText()
				.toString().trim())) {
			showMessage.showAlert("Warning", "Please enter your Email");
		} else if (!checkValidation.isValidEmail(etEmailId.getText().toString()
				.trim())) {
			showMessage.showAlert("Warning", "Please enter valid Email");
		} else if (!etPassword
				.getText()
				.toString()
				.trim()
				.equals(
						etRePassword.getText().toString().trim())) {
			showMessage.showAlert("Warning", "Please your Password does not match");
		} else {
			// Once the flag is saved as true, the next visit to this screen shows the reset layout
			// instead.
			set.setPassword(etPassword.getText().toString().trim());
			set.setEmailId(etEmailId.getText().toString().trim());
			set.isPasswordScreenOn(true);
			BaseActivity.isAppInBackground = false;
			finish();
		}
	}

	public void onClickOnDonePasswordOn() {
		if (!checkValidation.isNotNullOrBlank(etResetPassword.getText()
				.toString().trim())) {
			showMessage.showAlert("Warning", "Please enter your password");
		} else {
			// Only the password is replaced; the e-mail saved during setup is kept for password
			// recovery.
			set.setPassword(etResetPassword.getText().toString().trim());
			set.isPasswordScreenOn(true);
			BaseActivity.isAppInBackground = false;
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// A null connection means the chat session is gone, so the login service is started again
		// after its static running flag is cleared.
		if (XMPPConnectionServices.getInstance().connection == null) {
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(AddPasscordActivity.this,
					CheckNetworkOrServerLoginService.class));
		}

		// The background flag is set by BaseActivity.onStop and cleared by in-app navigation, so
		// the lock screen opens only when a password exists and the app is returning from
		// background.
		if (set.isPasswordScreenOn() && BaseActivity.isAppInBackground) {
			Intent intent = new Intent(AddPasscordActivity.this,
					PasswordUnLockActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// Asks the server to mail the stored password to the stored e-mail address.
	private class SendPasswordOnEmail extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// 0 covers no network, a null or non-OK reply, and a JSON error. 1000 is the only
			// success code: a reply of "ok" gives 1000, while "FAIL" or null leaves 0.
			int errorCode = 0;

			if (XMPPConnectionServices.getInstance().checkNetworkConnection(
					AddPasscordActivity.this)) {
				ForgetPasswordData forgetData = new ForgetPasswordData();
				// Both values come from preferences, not from the form fields, so they are what
				// this screen saved earlier.
				forgetData.setEmail(set.getEmailId());
				forgetData.setPass(set.getPassword());

				Gson gsonforgetPassword = new GsonBuilder().create();
				final String convert = gsonforgetPassword.toJson(forgetData);

				try {

					// Gson's JSON string is parsed again into a JSONObject because the request
					// helper takes a JSONObject. A JSONException skips the request and leaves the
					// code at 0.
					JSONObject objRequest = new JSONObject(convert);
					String response = new JSONParser()
							.getJSONFromUrlObject(
									"https://www.messenger-app.example/mapp-script/password-recovery.php",
									objRequest);
					System.out.println("response " + response);
					if (response != null) {
						if (response.equalsIgnoreCase("OK")) {
							errorCode = 1000;
						}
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
			// No message is shown for code 0, so a failed request ends silently.
			if (result == 1000) {
				customAlertMessage.customAlertMessageBox(
						AddPasscordActivity.this, "Message",
						"Your current password has been sent to your mail.",
						"DelConvo");
			}
		}
	}

	/**
	 * Shows a notice that another user deleted a pin or chat or took a screenshot, on the UI
	 * thread because the caller may be on another thread. If the conversation id matches a stored
	 * contact, that contact's pin name is shown, and nothing is shown when the name is empty. If
	 * no contact matches, the pin argument is shown. screen chooses the text: "deletepinInReciver"
	 * gives pin deleted, "ScreenShot" gives screenshot, and any other value gives chat deleted.
	 * The last argument passed to the alert helper is "ScreenShot" for screenshots and "DelConvo"
	 * otherwise.
	 */
	@Override
	public void deleteConvoReciever(final String convoId, final String screen,
			final String pin) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Contacts contact = CADataMng
						.getInstance()
						.getInstanceDb(
								AddPasscordActivity.this)
						.getContactDataByConvoIdID(convoId);

				if (contact != null) {
					if (contact.getPinName() != null&& contact.getPinName().length() > 0) {
						if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
							customAlertMessage.customAlertMessageBox(
									AddPasscordActivity.this,
									"Pin deleted",
									contact.getPinName()
											+ " has deleted the pin",
									"DelConvo");
						} else if (screen.trim().equalsIgnoreCase(
								"ScreenShot")) {
							customAlertMessage.customAlertMessageBox(
									AddPasscordActivity.this,
									"Screenshot",
									contact.getPinName()
											+ " has taken a Screenshot",
									"ScreenShot");
						} else {
							customAlertMessage.customAlertMessageBox(
									AddPasscordActivity.this,
									"Chat deleted",
									contact.getPinName()
											+ " has deleted the chat",
									"DelConvo");
						}
					}
				} else {
					if (screen.trim().equalsIgnoreCase("deletepinInReciver")) {
						customAlertMessage.customAlertMessageBox(
								AddPasscordActivity.this,
								"Pin deleted", pin + " has deleted the pin",
								"DelConvo");
					} else if (screen.trim().equalsIgnoreCase("ScreenShot")) {
						customAlertMessage.customAlertMessageBox(
								AddPasscordActivity.this,
								"Screenshot", pin
										+ " has taken a Screenshot",
								"ScreenShot");
					} else {
						customAlertMessage.customAlertMessageBox(
								AddPasscordActivity.this,
								"Chat deleted", pin
										+ " has deleted the chat", "DelConvo");
					}
				}

			}
		});
	}
}
