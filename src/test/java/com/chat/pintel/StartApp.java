package com.chat.pintel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.pintel.service.XMPPConnectionServices;

import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way the device would and prints what its screens show. It plays only the
 * host's part: it launches the launcher activity, starts the activities and services the app asks
 * for, and taps Accept where a user would. Run it with the README's start command.
 */
public class StartApp extends AppTest {

	private PrintStream screen;

	private void show(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		screen.println("[" + activity.getClass().getSimpleName() + "]" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Starts what the app asked for: services first, then the next screen, if any. */
	private Activity follow(Activity from) throws Exception {
		runServices();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return from;
		}
		Activity activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		show(activity);
		return activity;
	}

	@Test
	public void launch() throws Exception {
		screen = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		Activity current = open(MainActivity.class, launcher);
		show(current);
		current = follow(current);
		if (current instanceof SplashScreenActivity) {
			screen.println("(the user taps Accept)");
			current.findViewById(R.id.splash_accept).performClick();
			current = follow(current);
		}
		final Activity chats = current;
		await("the connection", () -> XMPPConnectionServices.connectionConnected
				&& "Chats".contentEquals(((TextView) chats.findViewById(R.id.header)).getText()));
		show(chats);
		screen.println("logged in as " + XMPPConnectionServices.getInstance().connection.getUser());
		System.setOut(screen);
	}
}
