package com.chat.pintel.model;

/**
 * The body of a passcode-recovery request; Gson turns the field names into the JSON keys.
 */
public class ForgetPasswordData {

	private String email;
	private String pass;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
