/*
 * Checks for required text (not null, not only whitespace) and for Android's e-mail pattern; null
 * fails both.
 */
package com.chat.pintel.utils;

import android.util.Patterns;

/**
 * Input checks for the passcode form.
 */
public class Validation {

	public boolean isNotNullOrBlank(String value) {
		return value != null && value.trim().length() > 0;
	}

	public boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
