package com.chat.pintel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * The alert for someone who has started a conversation with the user (extra OPPPIN, their PIN).
 */
public class AlertDialogActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_activity);
		setTitle("New conversation");
		((TextView) findViewById(R.id.alert_text)).setText(getIntent().getStringExtra("OPPPIN") + " wants to chat with you.");
		findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
