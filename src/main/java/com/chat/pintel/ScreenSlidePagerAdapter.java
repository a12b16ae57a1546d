/*
 * Feeds a ViewPager with one InstructionPage per entry of PAGES, in array order. getItem builds a
 * new fragment for each call and passes the page's string resource id through its arguments.
 * InstructionPage reads that id back in onCreateView and builds a centred text view in code, with
 * no layout file.
 */
package com.chat.pintel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The instruction pages: one page per first-run hint of the app's screens, in the order a new
 * user meets them.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Position n of the pager shows PAGES[n], and getCount reads the same array, so adding or
	 * reordering ids here changes the pages and their count together.
	 */
	private static final int[] PAGES = { R.string.instuction_chatpage, R.string.instuction_pinpage,
			R.string.instuction_pincreationsuccessfulpage, R.string.instuction_composepage,
			R.string.instuction_notificationpage, R.string.instuction_settingpage };

	public ScreenSlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		// The id travels in the arguments, not a field, because FragmentStatePagerAdapter can
		// rebuild a page from saved state with the no-argument constructor, and that keeps only
		// the arguments.
		args.putInt("TEXT", PAGES[position]);
		InstructionPage page = new InstructionPage();
		page.setArguments(args);
		return page;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	public static class InstructionPage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(inflater.getContext());
			text.setGravity(Gravity.CENTER);
			text.setPadding(48, 48, 48, 48);
			text.setTextSize(20);
			// getInt returns a resource id, so setText(int) looks up the string rather than
			// showing the number.
			text.setText(getArguments().getInt("TEXT"));
			return text;
		}
	}
}
