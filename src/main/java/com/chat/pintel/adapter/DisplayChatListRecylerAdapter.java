/*
 * Shows conversations in a RecyclerView, one row per ConversationData, with a display name, the
 * user's own PIN, an unread badge, and the last message with a short date label. The constructor
 * keeps the given list as both the shown list and the unfiltered source. getFilter narrows the
 * shown list by display name and publishes a new list, which getItemCount, onBindViewHolder and
 * the long-press callback then read. The hide-PIN preference and the current date are read again
 * on every bind.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chat.pintel.R;
import com.chat.pintel.model.ConversationData;
import com.chat.pintel.model.MessageData;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class DisplayChatListRecylerAdapter extends RecyclerView.Adapter<DisplayChatListRecylerAdapter.ViewHolder> implements Filterable {
    /**
     * The rows currently shown; getItemCount and onBindViewHolder read it, and publishResults
     * replaces it with the filter's output.
     */
    public List<ConversationData> getallConversation = null;
    /**
     * Unfiltered source for the filter. It starts as the same list object as getallConversation,
     * so filtering starts from every conversation passed in.
     */
    public List<ConversationData> originalgetallConversationDb = null;
    /**
     * Date label of the row being bound; it is reset to empty before each row's date is worked
     * out.
     */
    private String showDate = "";

    private Context context;
    private LayoutInflater inflator;
    private SharedPreferenceUtil set;
    private TypeFaceClass typeClass;
    private ChatUtils chatUtils;

    /**
     * Receives the conversation and position of a long-pressed row; it is called with no null
     * check.
     */
    private onItemLongClickListener onItemLongClickListenerCallback;

    public interface onItemLongClickListener {
        void onItemLongClick(ConversationData getallConversation, int position);
    }

    /**
     * Looks up the row's views once when the holder is created, so later binds reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, count_unread, myPin;
        EmojiconTextView lastMsg;
        RelativeLayout relativeLayout;

        ViewHolder(View itemView) {
            super(itemView);
            relativeLayout = itemView.findViewById(R.id.rootlayout);
            name = itemView.findViewById(R.id.chat_name);
            lastMsg = itemView.findViewById(R.id.chat_last_msg);
            date = itemView.findViewById(R.id.chat_date);
            count_unread = itemView.findViewById(R.id.chat_count_unread);
            myPin = itemView.findViewById(R.id.chat_myPin);

        }
    }

    /**
     * The list is stored without copying, so changes a caller makes to it appear after notifyData.
     */
    public DisplayChatListRecylerAdapter(Context activity, List<ConversationData> getallConversation, onItemLongClickListener onItemLongClickListenerCallback) {
        this.context = activity;
        this.getallConversation = getallConversation;
        this.originalgetallConversationDb = getallConversation;
        set = new SharedPreferenceUtil(activity);
        Environment.getExternalStorageDirectory().getAbsolutePath();
        typeClass=new TypeFaceClass(activity);
        chatUtils = new ChatUtils();
        this.onItemLongClickListenerCallback = onItemLongClickListenerCallback;
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public DisplayChatListRecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                       int i) {
        // The row is inflated against the parent for layout parameters but not attached, because
        // RecyclerView attaches rows itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_chat_item, viewGroup, false);
        DisplayChatListRecylerAdapter.ViewHolder holder = new DisplayChatListRecylerAdapter.ViewHolder(v);

        // Typefaces are set once per created holder because they do not depend on the row's data.
        typeClass.setTypefaceBold(holder.name);
        typeClass.setTypefaceNormal(holder.lastMsg);
        typeClass.setTypefaceNormal(holder.date);
        typeClass.setTypefaceNormal(holder.count_unread);
        typeClass.setTypefaceNormal(holder.myPin);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ConversationData conversation = getallConversation.get(position);
        // A new listener is set on each bind and reads the list at the position captured when the
        // row was bound.
        holder.relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onItemLongClickListenerCallback.onItemLongClick(getallConversation.get(position), position);
                // Returning false reports the long press as not handled.
                return false;
            }
        });

        String name=null;

        // The contact's PIN name is used first. A missing contact or a blank name falls back to
        // the other side's PIN, e.g. a name of "  " trims to empty and the PIN is shown.
        if (conversation.getContacts()!=null)
            name=conversation.getContacts().getPinName();
        if (name != null && name.trim().length()>0) {
            holder.name.setText(name);

        } else {
            holder.name.setText(conversation.getOppPIN());
        }
        // INVISIBLE keeps the view's space, so the row layout does not shift when the PIN is
        // hidden.
        if (set.isHidePinOnChat()) {
            holder.myPin.setVisibility(View.INVISIBLE);
        } else {
            holder.myPin.setVisibility(View.VISIBLE);
            holder.myPin.setText(conversation.getMyPIN());
        }

        // The count is compared as text, so only the string "0" (case ignored) hides the badge.
        if (conversation.getCountUnread().equalsIgnoreCase("0"))
            holder.count_unread.setVisibility(View.INVISIBLE);
        else {
            holder.count_unread.setVisibility(View.VISIBLE);
            holder.count_unread.setText(conversation.getCountUnread());
        }

            // Only a hide-chat setting equal to 1 gives the name the accent colour. Every other
            // row is set back to black, so a recycled row does not keep the colour.
            if (conversation.getHideChatObject() != null && conversation.getHideChatObject().getIsHideChatOnOff() == 1) {
                holder.name.setTextColor(Color.parseColor("#fe5e3a"));
            } else {
                holder.name.setTextColor(Color.parseColor("#000000"));
            }
        //Set last message

        if (getallConversation.get(position).getMessages().size() > 0) {

            // The last element of the message list is taken as the latest message.
            MessageData lastMessage = conversation.getMessages().get(getallConversation.get(position).getMessages().size() - 1);
            System.out.println("last message"+lastMessage.getMsg());
            // Messages whose type is "ImageMesage", matched ignoring case, show the word Image
            // instead of their text.
            if(lastMessage.getMessageType().equalsIgnoreCase("ImageMesage")){
                holder.lastMsg.setText("Image");
            }else {
                holder.lastMsg.setText(lastMessage.getMsg());
            }
            // Dates are read as "Y-M-D h:m:s": split on the space, then the date on "-" and the
            // time on ":". Fields are compared as text, the day before by number. Older dates are
            // shown day first as D/M/Y.
            // A date that cannot be read shows nothing rather than the previous row's.
            showDate = "";
            // A null date leaves the label empty.
            if (lastMessage.getDate() != null) {
                // A missing field or a non-numeric day throws, and the outer catch keeps whatever
                // label was already set, which is empty unless a branch finished.
                try {
                    //if date is same set time
                    if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(lastMessage.getDate().split(" ")[0].split("-")[0]) &&
                            chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(lastMessage.getDate().split(" ")[0].split("-")[1]) &&
                            chatUtils.getDate_Time().split(" ")[0].split("-")[2].equals(lastMessage.getDate().split(" ")[0].split("-")[2])) {
                        //set time of last message here

                        try {
                            // ChatUtils formats today's time. If it throws, the fallback keeps
                            // hour and minute, so "14:05:33" shows "14:05".
                            showDate = chatUtils.getFormattedTimeForChatMessage(lastMessage.getDate());
                        } catch (Exception e) {
                            showDate = lastMessage.getDate().split(" ")[1].split(":")[0] + ":" + lastMessage.getDate().split(" ")[1].split(":")[1];
                        }
                    //if not same date but there is a difference of one day, set Yesterday
                    } else if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(lastMessage.getDate().split(" ")[0].split("-")[0]) &&  //year
                            chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(lastMessage.getDate().split(" ")[0].split("-")[1]) &&  //month
                            Integer.parseInt(chatUtils.getDate_Time().split(" ")[0].split("-")[2]) == Integer.parseInt(lastMessage.getDate().split(" ")[0].split("-")[2]) + 1) {  //dates
                        // The days are compared as numbers, so day "09" plus one matches today's
                        // "10" and "02" plus one matches "03".
                        showDate = "Yesterday";
                    } else {

                        //if not yesterday show full date
                        showDate = lastMessage.getDate().split(" ")[0].split("-")[2] + "/" + lastMessage.getDate().split(" ")[0].split("-")[1] + "/" + lastMessage.getDate().split(" ")[0].split("-")[0];
                    }
                } catch (Exception e) {

                }
            }

            // The label is set after all branches, so every row with messages gets its own text,
            // even when that text is empty.
            holder.date.setText(showDate);
        } else {
            // A recycled row keeps nothing of the conversation it showed before.
            holder.lastMsg.setText("");
            holder.date.setText("");
        }
    }

    @Override
    public int getItemCount() {

        // Counts the shown list, which may be filtered.
        return getallConversation.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same conversation gets a different id after filtering moves
        // it.
        return position;
    }

    /**
     * Redraws every row, e.g. after a caller changes the list it passed in, since the adapter
     * holds that list by reference.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after performFiltering. It swaps in the result list and
                // redraws, and the unfiltered source is left unchanged.
                getallConversation = (ArrayList<ConversationData>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this on a worker thread, so it only reads the lists and builds a new
                // one.
                FilterResults results = new FilterResults();

                ArrayList<ConversationData> FilteredArrList = new ArrayList<ConversationData>();

                // The source is null only if a caller has set the public field to null; a copy of
                // the shown list then takes its place.
                if (originalgetallConversationDb == null) {
                    originalgetallConversationDb = new ArrayList<ConversationData>(getallConversation);
                }


                // A null or empty query brings back the whole unfiltered list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = originalgetallConversationDb.size();
                    results.values = originalgetallConversationDb;
                } else {
                    // The query and each name are both lower-cased, so matching ignores case:
                    // "ann" matches "Joanne".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalgetallConversationDb.size(); i++) {


                        String data = "";
                        String pin = null;
                        if (originalgetallConversationDb.get(i).getContacts() != null)
                            pin = originalgetallConversationDb.get(i).getContacts().getPinName();
                        // Uses the same name rule as onBindViewHolder, so a row is matched on the
                        // text it shows.
                        if (pin != null && pin.trim().length() > 0)
                            data = pin;
                        else
                            data = originalgetallConversationDb.get(i).getOppPIN();
                        // Substring match: the query may appear anywhere in the name.
                        if (data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(originalgetallConversationDb.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;
    }

}
