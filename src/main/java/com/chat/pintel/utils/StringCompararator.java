package com.chat.pintel.utils;

import com.chat.pintel.model.Contacts;

import java.util.Comparator;

/**
 * Orders contacts by the name shown for them (the given name, else their PIN), ignoring case.
 */
public class StringCompararator implements Comparator<Contacts> {

	private static String shownName(Contacts contact) {
		String name = contact.getPinName();
		return name == null || name.trim().length() == 0 ? String.valueOf(contact.getOppIN()) : name;
	}

	@Override
	public int compare(Contacts first, Contacts second) {
		return shownName(first).compareToIgnoreCase(shownName(second));
	}
}
