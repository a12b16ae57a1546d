/*
 * Orders conversations newest-first by the date string of each one's last message, parsed with one
 * shared SimpleDateFormat. The two millisecond fields feed only the debug print, and they keep
 * their values from an earlier call when a parse fails.
 */
package com.chat.pintel.utils;

import com.chat.pintel.model.ConversationData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class StringDateComparator implements Comparator<ConversationData> {


    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aaa");
    private long lhsMilliseconds, rhsMilliseconds;

    @Override
    public int compare(ConversationData lhs, ConversationData rhs) {
        Date lhsDate = null;
        try {
            // The last list element is taken as the conversation's latest message; an empty
            // message list makes get(-1) throw instead of parsing.
            lhsDate = dateFormat.parse(lhs.getMessages().get(lhs.getMessages().size() - 1).getDate());
            lhsMilliseconds = lhsDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date rhsDate = null;
        try {
            rhsDate = dateFormat.parse(rhs.getMessages().get(rhs.getMessages().size() - 1).getDate());
            rhsMilliseconds = rhsDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs on every comparison, so a sort of n conversations prints many lines; after a failed
        // parse the printed milliseconds are stale.
        System.out.println("data in comparotor"+lhs.getMessages().get(lhs.getMessages().size() - 1).getDate()+rhs.getMessages().get(rhs.getMessages().size() - 1).getDate()+lhsMilliseconds+rhsMilliseconds+"message left "+lhs.getMessages().get(lhs.getMessages().size() - 1).getMsg()+"message right"+rhs.getMessages().get(rhs.getMessages().size() - 1).getMsg());
        // A date that does not parse makes the pair compare as equal.
        if (lhsDate == null || rhsDate == null) {
            return 0;
        }
        // Conversations with the most recent last message come first
        return rhsDate.compareTo(lhsDate);


    }
}
