/*
 * Robolectric tests for hiding chats behind a drawn pattern, for the app passcode and for the
 * alert shown when a peer wants to start a chat. Patterns are drawn with synthetic touch events on
 * the pad inside the latest dialog, and settings are read back through SharedPreferenceUtil. An
 * ActivityController keeps one MainActivity alive, so a test can send the app to the background
 * and bring it back.
 */
package com.chat.pintel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.pintel.utils.SharedPreferenceUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 22, 26 and 28: hidden mode, the app passcode and the incoming-compose alert. */
public class HiddenModeAndPasscodeTest extends AppTest {

	/**
	 * Builds a new SharedPreferenceUtil over the application on each call, so every read sees what
	 * is stored at that moment.
	 */
	static SharedPreferenceUtil set() {
		return new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
	}

	/** Draws a pattern, given as dot numbers 1 to 9, on the pattern pad of the latest dialog. */
	static void draw(String pattern) {
		// The pad is the first child of layout_bottam11 in the dialog currently shown.
		View pad = ((ViewGroup) dialog().findViewById(R.id.layout_bottam11)).getChildAt(0);
		// If the pad was never laid out, it is given 300 by 300 pixels, so the dot positions are
		// not all zero.
		if (pad.getWidth() == 0) {
			pad.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
			pad.layout(0, 0, 300, 300);
		}
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			// Turns '1' to '9' into 0 to 8: a column of dot % 3 and a row of dot / 3.
			int dot = pattern.charAt(i) - '1';
			// Each dot is at the centre of its third of the pad. For '5' (dot 4, column 1, row 1):
			// x = 300 × 3 / 6 = 150 and y = 150; for '1', 50 and 50.
			float x = pad.getWidth() * (dot % 3 * 2 + 1) / 6f;
			float y = pad.getHeight() * (dot / 3 * 2 + 1) / 6f;
			// The first point is a DOWN and the others are MOVEs, each 1 ms later; an UP at the
			// last point ends the gesture.
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == pattern.length() - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Runs the main-looper work the gesture queued, such as the dialog reacting to the
		// pattern.
		idle();
	}

	static int rows(MainActivity chats) {
		return ((RecyclerView) chats.findViewById(R.id.chatlist)).getAdapter().getItemCount();
	}

	@Test
	public void aChatIsHiddenBehindAPatternRevealedWithItAndTheModeResetOrChanged() throws Exception {
		String convoId = convoId(chatWithPeer());
		// Built through a controller so the same activity can be paused, stopped and resumed
		// later.
		ActivityController<MainActivity> home = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity chats = home.get();
		// Tapping the header with no pattern set asks for a new one: it is drawn, confirmed, and
		// drawn and confirmed again.
		tap(chats, R.id.header);
		draw("1235");
		press(AlertDialog.BUTTON_POSITIVE);
		draw("1235");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1235", set().getPatternLockString());

		longPressRow(chats.findViewById(R.id.chatlist), 0);
		// With a pattern set, the long-press menu has five items, and item 4 hides the chat.
		assertEquals(5, shadowOf(dialog()).getItems().length);
		choose(4);
		assertEquals(1, db().getHideChatData(convoId).getIsHideChatOnOff());
		// The chat stays listed until the app leaves and comes back.
		assertEquals(1, rows(chats));

		// Leaving the app and coming back hides the chat.
		home.pause().stop();
		home.restart().start().resume();
		idle();
		assertEquals(0, rows(chats));

		tap(chats, R.id.header);
		// Drawing the pattern alone reveals the hidden chat; no button press is needed.
		draw("1235");
		assertEquals(1, rows(chats));

		// Settings → Hidden Mode: change the pattern, then reset the mode.
		SettingActivity settings = open(SettingActivity.class);
		ListView list = settings.findViewById(R.id.settinglist);
		// Position 10 of the settings list is expected to be Hidden Mode.
		assertEquals("Hidden Mode", list.getAdapter().getItem(10));
		list.performItemClick(null, 10, 10);
		SettingHiddenModeActivity hidden = started(settings, SettingHiddenModeActivity.class);
		ListView modes = hidden.findViewById(R.id.settinglist);
		// Item 1 changes the pattern: first the current one is drawn, then the new one twice, each
		// time confirmed.
		modes.performItemClick(null, 1, 1);
		draw("1235");
		draw("7895");
		press(AlertDialog.BUTTON_POSITIVE);
		draw("7895");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("7895", set().getPatternLockString());
		// A second change must start from the pattern just set, 7895.
		modes.performItemClick(null, 1, 1);
		draw("7895");
		draw("1478");
		press(AlertDialog.BUTTON_POSITIVE);
		draw("1478");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("1478", set().getPatternLockString());

		// Item 0 resets the mode after a confirm and the current pattern. The pattern becomes
		// empty and the chat is no longer hidden.
		modes.performItemClick(null, 0, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		draw("1478");
		assertEquals("", set().getPatternLockString());
		assertEquals(0, db().getHideChatData(convoId).getIsHideChatOnOff());
	}

	@Test
	public void thePasscodeIsSetAskedForOnReturnChangedAndMailedWhenForgotten() throws Exception {
		loginApp();
		set().setTermsAccepted(true);
		// Kept as a controller for the return from the background below.
		ActivityController<MainActivity> home = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		SettingActivity settings = open(SettingActivity.class);
		ListView list = settings.findViewById(R.id.settinglist);
		// Position 11 of the settings list is expected to be Passcode.
		assertEquals("Passcode", list.getAdapter().getItem(11));
		list.performItemClick(null, 11, 11);
		AddPasscordActivity add = started(settings, AddPasscordActivity.class);
		type(add, R.id.et_passcord, "2468");
		type(add, R.id.et_repasscord, "2468");
		type(add, R.id.et_email, "me@mail.example");
		// The generatepin button saves here; saving finishes the screen and turns the passcode
		// screen on.
		add.findViewById(R.id.generatepin).performClick();
		assertTrue(add.isFinishing());
		assertTrue(set().isPasswordScreenOn());

		// The app comes back from the background: the lock screen asks for the passcode.
		home.pause().stop();
		home.restart().start().resume();
		// On return, MainActivity is expected to start the unlock screen.
		PasswordUnLockActivity lock = started(home.get(), PasswordUnLockActivity.class);
		// Back does not leave the lock screen, and a wrong code keeps it open.
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
		type(lock, R.id.unlock_passcode, "1111");
		lock.findViewById(R.id.unlock_done).performClick();
		assertFalse(lock.isFinishing());
		type(lock, R.id.unlock_passcode, "2468");
		lock.findViewById(R.id.unlock_done).performClick();
		assertTrue(lock.isFinishing());
		// The right code finishes the lock and clears the shared isAppInBackground flag.
		assertFalse(BaseActivity.isAppInBackground);

		// Changing it: with the passcode on, the screen offers the new-passcode field.
		add = open(AddPasscordActivity.class);
		assertEquals(View.VISIBLE, add.findViewById(R.id.layout_resetpassword).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.layout_enterpassword).getVisibility());
		// Only the new-passcode field is filled in; saving stores it as the passcode.
		type(add, R.id.et_resetpasscord, "1357");
		add.findViewById(R.id.generatepin).performClick();
		assertEquals("1357", set().getPassword());

		// Forgotten: the passcode is mailed to the stored address.
		File outbox = new File(System.getProperty("standins.dir"), "outbox");
		// The files are counted first so that exactly one new mail can be expected.
		int mails = outbox.list().length;
		lock = open(PasswordUnLockActivity.class);
		lock.findViewById(R.id.unlock_forgot).performClick();
		awaitDialog("Message");
		assertEquals("Your current passcode has been sent to your mail.", String.valueOf(shadowOf(dialog()).getMessage()));
		File[] sent = outbox.listFiles();
		assertEquals(mails + 1, sent.length);
		// Names are sorted, and the test takes the last one as the new mail.
		java.util.Arrays.sort(sent);
		String mail = new String(Files.readAllBytes(sent[sent.length - 1].toPath()));
		assertTrue(mail, mail.contains("To: me@mail.example") && mail.contains("1357"));
	}

	@Test
	public void anIncomingComposeAlertShowsThePin() throws Exception {
		set().setTermsAccepted(true);
		MainActivity chats = open(MainActivity.class);
		// A local broadcast with action "com.pack" and an OPPPIN extra is expected to make the
		// chat list start AlertDialogActivity showing that pin.
		LocalBroadcastManager.getInstance(chats).sendBroadcast(new Intent("com.pack").putExtra("OPPPIN", "bobpin1"));
		idle();
		AlertDialogActivity alert = started(chats, AlertDialogActivity.class);
		assertEquals("bobpin1 wants to chat with you.", ((TextView) alert.findViewById(R.id.alert_text)).getText().toString());
	}
}
