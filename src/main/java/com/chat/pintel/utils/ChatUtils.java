package com.chat.pintel.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.chat.pintel.controller.CADataMng;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Small helpers shared by the screens and adapters.
 */
public class ChatUtils {

	/** Lets letters and digits through and drops everything else. */
	public InputFilter alphaNumericFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				if (Character.isLetterOrDigit(source.charAt(i))) {
					kept.append(source.charAt(i));
				}
			}
			return kept.length() == end - start ? null : kept;
		}
	};

	public void hidKeyBoard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus == null) {
			focus = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	public int getActionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss", the form every stored date has. */
	public String getDate_Time() {
		return CADataMng.getInstance().getDate_Time();
	}

	/** The time of day of a "yyyy-MM-dd HH:mm:ss" date, such as "2:05 PM". */
	public String getFormattedTimeForChatMessage(String dateTime) throws Exception {
		return new SimpleDateFormat("h:mm a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
	}

	/**
	 * The file path behind a picked or taken picture: a media content URI is looked up in the
	 * media store, a file URI or plain path gives its path, a web address is given back whole. An
	 * unknown URI gives "".
	 */
	public String getPath(Uri uri, Context context) {
		if (uri == null) {
			return "";
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath() == null ? "" : uri.getPath();
		}
		if (scheme.startsWith("http")) {
			return uri.toString();
		}
		String path = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path == null ? "" : path;
	}

	public boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	/** Decodes an image for a chat bubble, sampled down to about 512 pixels on its longer side. */
	public Bitmap compressImageForChatAdapter(byte[] bytes) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 512) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}

	public void changeDrawableForColorIcon(Drawable drawable, String color) {
		if (drawable != null) {
			drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
		}
	}
}
