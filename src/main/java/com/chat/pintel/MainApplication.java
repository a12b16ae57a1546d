package com.chat.pintel;

import android.app.Application;
import android.content.Context;

/**
 * The application object. Services, receivers and background tasks reach the application context
 * through getContext().
 */
public class MainApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
