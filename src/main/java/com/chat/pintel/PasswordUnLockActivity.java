package com.chat.pintel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chat.filetransfer.SendPasswordOnEmail;
import com.chat.pintel.utils.ShowMessages;
import com.chat.pintel.utils.SharedPreferenceUtil;

/**
 * Asks for the app passcode when the app comes back to the front. The right passcode lets the
 * user in; back leaves the app instead; "forgot" mails the passcode to the stored address.
 */
public class PasswordUnLockActivity extends AppCompatActivity {

	private SharedPreferenceUtil set;
	private EditText passcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_unlock);
		set = new SharedPreferenceUtil(this);
		passcode = findViewById(R.id.unlock_passcode);
		findViewById(R.id.unlock_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passcode.getText().toString().trim().equalsIgnoreCase(set.getPassword())) {
					BaseActivity.isAppInBackground = false;
					finish();
				} else {
					passcode.setText("");
					new ShowMessages(PasswordUnLockActivity.this).showAlert("Warning", "Wrong passcode");
				}
			}
		});
		TextView forgot = findViewById(R.id.unlock_forgot);
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SendPasswordOnEmail(PasswordUnLockActivity.this, set).execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
}
