/*
 * Three typefaces built once, when the class loads, are shared by every instance, and each setter
 * applies one to the given view. The constructor ignores its context.
 */
package com.chat.pintel.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's fonts, one per weight, taken from the system's sans-serif families.
 */
public class TypeFaceClass {

	private static final Typeface NORMAL = Typeface.create("sans-serif", Typeface.NORMAL);
	/**
	 * The medium weight comes from the family name, since the style flags offer only normal, bold
	 * and italic.
	 */
	private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);
	private static final Typeface BOLD = Typeface.create("sans-serif", Typeface.BOLD);

	public TypeFaceClass(Context context) {
	}

	public void setTypefaceNormal(TextView view) {
		view.setTypeface(NORMAL);
	}

	public void setTypefaceMed(TextView view) {
		view.setTypeface(MEDIUM);
	}

	public void setTypefaceBold(TextView view) {
		view.setTypeface(BOLD);
	}
}
