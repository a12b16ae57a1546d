/*
 * Instructions screen reached from Settings: a ViewPager paged by ScreenSlidePagerAdapter under a
 * custom action bar. The back button is hidden until terms are accepted. The lifecycle methods
 * share BaseActivity.isAppInBackground and Const.currentScreen with other screens to decide
 * whether a restart must pass through PasswordUnLockActivity.
 */
package com.chat.pintel;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Const;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

public class SettingSliderAcitvity extends AppCompatActivity
{
	private ScreenSlidePagerAdapter mPagerAdapter;
	private ViewPager viewpager;
	private TypeFaceClass typefaceClass;
	private SharedPreferenceUtil set;
    

	@Override
    protected void onStart() {
        super.onStart();
        // onStop sets the flag to true and onStart clears it. onRestart runs between the two, so
        // its check sees true unless other code changes the static flag in the meantime.
        BaseActivity.isAppInBackground = false;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_screen_slide);
		typefaceClass = new TypeFaceClass(this);
		set = new SharedPreferenceUtil(this);
		Const.currentScreen = Const.ScreenSettingSliderActivity;
		setActionBar();
		viewpager = findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(mPagerAdapter);
	}

	private void setActionBar()
	{
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.action_bar_mycontacts, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#fe5e3a")));

		TextView labelConvo = actionBarLayout.findViewById(R.id.message_window_action_bar_back_text);
		typefaceClass.setTypefaceNormal(labelConvo);
		TextView labelContact = actionBarLayout.findViewById(R.id.contacts_action_bar_back_text);
		labelConvo.setText("Settings");
		labelContact.setText("Instructions");
		typefaceClass.setTypefaceMed(labelContact);
		RelativeLayout backButton = actionBarLayout.findViewById(R.id.message_window_action_bar_back);
		// Until terms are accepted, the action-bar back control is hidden, so this screen has no
		// toolbar exit.
		if (set.getTermsAccepted() == false)
		{
			backButton.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BaseActivity.isAppInBackground = false;
				SettingSliderAcitvity.this.finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Const.currentScreen = Const.ScreenSettingSliderActivity;
	}
	@Override
    protected void onStop() {
        super.onStop();
  // Saves the screen id before zeroing it, and marks the app as backgrounded for the onRestart
  // check.
  set.setScreenNumber(Const.currentScreen);
  Const.currentScreen=0;
  BaseActivity.isAppInBackground = true;
    } 
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (XMPPConnectionServices.getInstance().connection == null)
		{
			CheckNetworkOrServerLoginService.isServiceRunning = false;
			startService(new Intent(this, CheckNetworkOrServerLoginService.class));
		}
		// The password screen opens only when it is enabled and the flag set in onStop is still
		// true.
		if (set.isPasswordScreenOn() == true)
		{
			if (BaseActivity.isAppInBackground == true)
			{
				Intent intent = new Intent(this, PasswordUnLockActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	  public void onBackPressed() {
	    // Clears the flag before finishing, as the action-bar back button does, so leaving this
	    // screen is not treated as going to the background.
	    BaseActivity.isAppInBackground = false;
	    finish();
	  }

}
