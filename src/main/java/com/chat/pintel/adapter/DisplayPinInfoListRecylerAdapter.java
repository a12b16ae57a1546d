package com.chat.pintel.adapter;

import android.content.Context;

import com.chat.pintel.model.Contacts;

import java.util.ArrayList;

/**
 * The contacts met through one PIN, shown like the contacts list.
 */
public class DisplayPinInfoListRecylerAdapter extends DisplaySharedContactsRecylerAdapter {

    public DisplayPinInfoListRecylerAdapter(Context context, ArrayList<Contacts> contacts, onItemLongClickListener onItemLongClickListenerCallback) {
        super(context, contacts, onItemLongClickListenerCallback);
    }
}
