package com.chat.pintel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.chat.pintel.utils.SharedPreferenceUtil;

/**
 * The first screen for a user who has not accepted the terms: the terms, a way to the
 * instructions, and Accept, which opens the chat list. The login service that MainActivity
 * started meanwhile registers the account.
 */
public class SplashScreenActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		findViewById(R.id.splash_instructions).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashScreenActivity.this, SettingSliderAcitvity.class));
			}
		});
		Button accept = findViewById(R.id.splash_accept);
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SharedPreferenceUtil(SplashScreenActivity.this).setTermsAccepted(true);
				Intent main = new Intent(SplashScreenActivity.this, MainActivity.class);
				main.putExtra("VALUE", "SPLASH");
				startActivity(main);
				finish();
			}
		});
	}
}
