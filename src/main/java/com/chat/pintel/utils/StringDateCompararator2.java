/*
 * Sorts conversations in descending order of the date string on each one's last message, using a
 * natural comparison. Both strings are split into runs of digits and non-digits; digit runs
 * compare as integers and other runs as text. So "10:05" ranks above "9:30", though a plain string
 * comparison would rank it below.
 */
package com.chat.pintel.utils;

import com.chat.pintel.model.ConversationData;

import java.util.Comparator;

public class StringDateCompararator2 implements Comparator<ConversationData> {
	/**
	 * Each conversation needs at least one message; on an empty list get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public int compare(ConversationData object1, ConversationData object2) {

		// Operands are taken in reverse so that newer conversations sort first
		String firstString = object2.getMessages()
				.get(object2.getMessages().size() - 1).getDate();
		String secondString = object1.getMessages()
				.get(object1.getMessages().size() - 1).getDate();

		// A null date on either side makes the pair compare as equal.
		if (secondString == null || firstString == null) {
			return 0;
		}

		int lengthFirstStr = firstString.length();
		int lengthSecondStr = secondString.length();

		int index1 = 0;
		int index2 = 0;

		while (index1 < lengthFirstStr && index2 < lengthSecondStr) {
			char ch1 = firstString.charAt(index1);
			char ch2 = secondString.charAt(index2);

			// The buffers are sized to the whole string; only the filled part of each is compared.
			char[] space1 = new char[lengthFirstStr];
			char[] space2 = new char[lengthSecondStr];

			int loc1 = 0;
			int loc2 = 0;

			// Collects one run of characters whose digit-ness matches its first character, so
			// "10:05" yields "10", then ":", then "05".
			do {
				space1[loc1++] = ch1;
				index1++;

				if (index1 < lengthFirstStr) {
					ch1 = firstString.charAt(index1);
				} else {
					break;
				}
			} while (Character.isDigit(ch1) == Character.isDigit(space1[0]));

			do {
				space2[loc2++] = ch2;
				index2++;

				if (index2 < lengthSecondStr) {
					ch2 = secondString.charAt(index2);
				} else {
					break;
				}
			} while (Character.isDigit(ch2) == Character.isDigit(space2[0]));

			String str1 = new String(space1, 0, loc1);
			String str2 = new String(space2, 0, loc2);

			int result;

			if (Character.isDigit(space1[0]) && Character.isDigit(space2[0])) {
				// A digit run beyond int range, such as 3000000000, makes Integer.valueOf throw
				// NumberFormatException.
				Integer firstNumberToCompare = Integer.valueOf(str1.trim());
				Integer secondNumberToCompare = Integer.valueOf(str2.trim());
				result = firstNumberToCompare.compareTo(secondNumberToCompare);
			} else {
				result = str1.compareTo(str2);
			}

			if (result != 0) {
				return result;
			}
		}
		// Every compared run matched, so the shorter string ranks lower; "12" against "12a" gives
		// 2 - 3 = -1.
		return lengthFirstStr - lengthSecondStr;
	}

}
