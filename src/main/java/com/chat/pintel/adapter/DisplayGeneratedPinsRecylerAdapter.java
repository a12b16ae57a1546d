/*
 * A RecyclerView version of the generated-PIN list. Each row shows a PIN in bold and its
 * generation-date label, and a long press reports the PIN and its position to a callback.
 * getFilter replaces the shown list pins with the PINs starting with the query, while orginalPins
 * keeps the unfiltered source. notifyData redraws after the caller changes the list it passed in.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.chat.pintel.R;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

public class DisplayGeneratedPinsRecylerAdapter extends RecyclerView.Adapter<DisplayGeneratedPinsRecylerAdapter.ViewHolder> implements Filterable {
    private Context context;
    private LayoutInflater inflator;
    private ArrayList<PinItemClass> pins;
    private ArrayList<PinItemClass> orginalPins;
    private TypeFaceClass typefaceClass;
    private ChatUtils chatUtils;
    private static final String TAG = "DisplayGeneratedPinsAdapter";
    /**
     * Called with the pressed PIN and its current adapter position; it has no null check.
     */
    private onItemLongClickListener onItemLongClickListenerCallback;

    public interface onItemLongClickListener {
        void onItemLongClick(PinItemClass pinItemClass, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView pin;
        TextView pinDescription;
        TextView pinDate;

        ViewHolder(View itemView) {
            super(itemView);
            pin = itemView.findViewById(R.id.display_pin);
            pinDate = itemView.findViewById(R.id.display_pin_date);
        }
    }

    /**
     * The list is stored without copying, and the filter's source starts as that same object.
     */
    public DisplayGeneratedPinsRecylerAdapter(Context context, ArrayList<PinItemClass> pin, onItemLongClickListener onItemLongClickListenerCallback) {
        this.context = context;
        this.pins = pin;
        this.orginalPins = pin;
        typefaceClass = new TypeFaceClass(context);
        chatUtils = new ChatUtils();
        this.onItemLongClickListenerCallback = onItemLongClickListenerCallback;
    }

    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public DisplayGeneratedPinsRecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                                                            int viewType) {
        // Inflated against the parent for layout parameters but not attached; RecyclerView
        // attaches it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_pin_item, viewGroup, false);
        final DisplayGeneratedPinsRecylerAdapter.ViewHolder holder = new DisplayGeneratedPinsRecylerAdapter.ViewHolder(v);
        // Typefaces are set once per holder, not on each bind.
        typefaceClass.setTypefaceBold(holder.pin);
        typefaceClass.setTypefaceNormal(holder.pinDate);
        // The listener is set once per holder. getAdapterPosition reads the holder's place at the
        // moment of the press, so the position matches the list after rows move or are filtered.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // The position is NO_POSITION while a row is being removed or not yet laid out,
                // and the press is then ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onItemLongClickListenerCallback.onItemLongClick(pins.get(position), position);
                }
                // Returning false reports the long press as not handled.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Reads from the shown list, which may be filtered.
        PinItemClass getallConversation = pins.get(position);
        holder.pin.setText(getallConversation.getPin());

        String messageTime = getallConversation.getPinGenerationDate();

        //set pin generation date here

        try {
            // Dates are read as "Y-M-D h:m:s". For the day-before case, the PIN's day is parsed,
            // incremented and turned back into text with no leading zero, then compared with
            // today's day text, so "09" becomes "10". A null date skips the label, and fields that
            // cannot be read throw and are ignored.
            if (messageTime != null) {
                //if date is same set time
                if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(messageTime.split(" ")[0].split("-")[0]) &&
                        chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(messageTime.split(" ")[0].split("-")[1]) &&
                        chatUtils.getDate_Time().split(" ")[0].split("-")[2].equals(messageTime.split(" ")[0].split("-")[2])) {
                    // Today: only hour and minute are kept, so "09:15:40" shows "09:15".
                    String time = messageTime.split(" ")[1];
                    String showDate = time.split(":")[0] + ":" + time.split(":")[1];
                    holder.pinDate.setText(showDate);
                    //if not same date but there is a difference of one day, set Yesterday
                } else if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(messageTime.split(" ")[0].split("-")[0]) &&  //year
                        chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(messageTime.split(" ")[0].split("-")[1]) &&  //month
                        chatUtils.getDate_Time().split(" ")[0].split("-")[2].equals("" + (Integer.parseInt(messageTime.split(" ")[0].split("-")[2]) + 1))) {  //dates
                    String time = messageTime.split(" ")[1];
                    // For example "09:15,  Yesterday", with two spaces after the comma.
                    String showDate = time.split(":")[0] + ":" + time.split(":")[1] + ",  Yesterday";
                    holder.pinDate.setText(showDate);
                } else {
                    //if not yesterday show full date
                    String date = messageTime.split(" ")[0].split("-")[1] + "/" + messageTime.split(" ")[0].split("-")[2] + "/" + messageTime.split(" ")[0].split("-")[0];
                    // Other dates show the time followed by month/day/year taken from the
                    // year-month-day fields.
                    String time = messageTime.split(" ")[1];
                    String showDate = time.split(":")[0] + ":" + time.split(":")[1] + ", " + date;
                    holder.pinDate.setText(showDate);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {

        // Counts the shown list, which may be filtered.
        return pins.size();
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, so a PIN's id changes when filtering moves it.
        return position;
    }

    /**
     * Redraws all rows after a caller changes the list it passed in.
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
                // Runs on the UI thread; swaps in the result list and redraws, leaving orginalPins
                // unchanged.
                pins = (ArrayList<PinItemClass>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter calls this on a worker thread; it only builds a new list from
                // orginalPins.
                Filter.FilterResults results = new FilterResults();

                ArrayList<PinItemClass> FilteredArrList = new ArrayList<PinItemClass>();

                // Builds the source from the shown list if it has no value yet.
                if (orginalPins == null) {
                    orginalPins = new ArrayList<PinItemClass>(pins);
                }


                // A null or empty query restores the full unfiltered list.
                if (constraint == null || constraint.length() == 0) {
                    results.count = orginalPins.size();
                    results.values = orginalPins;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < orginalPins.size(); i++) {

                        String data = orginalPins.get(i).getPin();
                        // Prefix match ignoring case: "ab" matches "AB12" but not "12AB".
                        if (data.toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(orginalPins.get(i));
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
