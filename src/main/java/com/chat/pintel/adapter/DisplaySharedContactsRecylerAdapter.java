/*
 * Binds a list of Contacts owned by the caller to display_contact_item rows. Fonts and the
 * long-press listener are set once for each ViewHolder when it is created. onBindViewHolder only
 * fills the two texts, so a recycled holder keeps its listener and finds its current position at
 * press time.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chat.pintel.R;
import com.chat.pintel.model.Contacts;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

/**
 * The contacts list: each row shows the contact's name (its PIN when it has none) and its PIN,
 * with a long-press callback.
 */
public class DisplaySharedContactsRecylerAdapter extends RecyclerView.Adapter<DisplaySharedContactsRecylerAdapter.ViewHolder> {
    /**
     * The caller's list itself, not a copy; it has to be changed on the main thread and followed
     * by a notify call for the rows to match it.
     */
    private ArrayList<Contacts> contacts;
    private TypeFaceClass typefaceClass;
    private onItemLongClickListener onItemLongClickListenerCallback;

    public interface onItemLongClickListener {
        void onItemLongClick(Contacts item, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView contactName;
        TextView contactPin;

        ViewHolder(View itemView) {
            super(itemView);
            contactName = itemView.findViewById(R.id.contact_name);
            contactPin = itemView.findViewById(R.id.contact_pin);
        }
    }

    public DisplaySharedContactsRecylerAdapter(Context context, ArrayList<Contacts> contacts, onItemLongClickListener onItemLongClickListenerCallback) {
        this.contacts = contacts;
        typefaceClass = new TypeFaceClass(context);
        this.onItemLongClickListenerCallback = onItemLongClickListenerCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_contact_item, viewGroup, false);
        final ViewHolder holder = new ViewHolder(v);
        typefaceClass.setTypefaceBold(holder.contactName);
        typefaceClass.setTypefaceNormal(holder.contactPin);
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Read at press time because the holder is reused for other rows; it is
                // NO_POSITION while the row is being removed or the data has changed but has not
                // been laid out yet, and the press is then ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The callback is called without a null check, so the constructor needs a
                    // non-null one.
                    onItemLongClickListenerCallback.onItemLongClick(contacts.get(position), position);
                }
                // Returning false leaves the long press unconsumed, so the view's default
                // long-click handling still runs.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contacts contact = contacts.get(position);
        String name = contact.getPinName();
        // A null or blank name, such as "  ", falls back to the PIN, so that row shows the PIN on
        // both lines.
        holder.contactName.setText(name != null && name.trim().length() > 0 ? name : contact.getOppIN());
        holder.contactPin.setText(contact.getOppIN());
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }
}
