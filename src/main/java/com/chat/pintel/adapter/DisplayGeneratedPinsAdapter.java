/*
 * Shows generated PINs in an ArrayAdapter list; each row has the PIN in bold and a label for its
 * generation date. getCount, getItem and getView read the pins field, and getFilter replaces it
 * with the PINs whose text starts with the query. orginalPins keeps the unfiltered source. A date
 * from today shows its time, a date one day earlier in the same month shows its time plus
 * "Yesterday", and any other date shows its time and month/day/year.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.chat.pintel.R;
import com.chat.pintel.model.PinItemClass;
import com.chat.pintel.utils.ChatUtils;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

public class DisplayGeneratedPinsAdapter extends ArrayAdapter<PinItemClass> implements Filterable {
    private Context context;
    private LayoutInflater inflator;
    private ArrayList<PinItemClass> pins;
    /**
     * Unfiltered source; it starts as the same list object as pins, so filtering starts from every
     * PIN given.
     */
    private ArrayList<PinItemClass> orginalPins;
    private TypeFaceClass typefaceClass;
    private ChatUtils chatUtils;
    private static final String TAG="DisplayGeneratedPinsAdapter";

    /**
     * The list also goes to ArrayAdapter, but the counts and rows here come from pins through the
     * overrides below.
     */
    public DisplayGeneratedPinsAdapter(Context context, ArrayList<PinItemClass> pin) {
        super(context, 0, pin);
        this.context = context;
        this.pins = pin;
        this.orginalPins = pin;
        typefaceClass = new TypeFaceClass(context);
        chatUtils = new ChatUtils();
    }

    /**
     * Overridden so the count follows the filtered list rather than the list ArrayAdapter was
     * built with.
     */
    public int getCount() {

        return pins.size();
    }

    /** The row shown at this position, from the filtered list as getCount and getView read it. */
    @Override
    public PinItemClass getItem(int position) {

        return pins.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, so a PIN's id changes when filtering moves it.
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final PinItemClass getallConversation = pins.get(position);
        if (view == null) {
            inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflator.inflate(R.layout.display_pin_item, null);
        }
        // A fresh holder is made on each call and is not kept on the view, so the views are looked
        // up again on every bind.
        holder = new ViewHolder();

        holder.pin = view.findViewById(R.id.display_pin);
        // Typefaces are applied on every bind because no created-once holder exists here.
        typefaceClass.setTypefaceBold(holder.pin);

        holder.pinDate = view.findViewById(R.id.display_pin_date);
        typefaceClass.setTypefaceNormal(holder.pinDate);
        holder.pin.setText(getallConversation.getPin());

        String messageTime = getallConversation.getPinGenerationDate();
        // A date that cannot be read shows nothing rather than a recycled row's.
        holder.pinDate.setText("");

            //set pin generation date here

            try {
                // Dates are read as "Y-M-D h:m:s" and compared field by field as text, the day
                // before by number. A null date skips the date text, and malformed values are
                // caught and ignored.
                if (messageTime != null) {
                    //if date is same set time
                    if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(messageTime.split(" ")[0].split("-")[0]) &&
                            chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(messageTime.split(" ")[0].split("-")[1]) &&
                            chatUtils.getDate_Time().split(" ")[0].split("-")[2].equals(messageTime.split(" ")[0].split("-")[2])) {
                        // Today: only hour and minute of the time field are kept, so "09:15:40"
                        // shows "09:15".
                        String time = messageTime.split(" ")[1];
                        String showDate = time.split(":")[0] + ":" + time.split(":")[1];
                        holder.pinDate.setText(showDate);
                        //if not same date but there is a difference of one day, set Yesterday
                    } else if (chatUtils.getDate_Time().split(" ")[0].split("-")[0].equals(messageTime.split(" ")[0].split("-")[0]) &&  //year
                            chatUtils.getDate_Time().split(" ")[0].split("-")[1].equals(messageTime.split(" ")[0].split("-")[1]) &&  //month
                            Integer.parseInt(chatUtils.getDate_Time().split(" ")[0].split("-")[2]) == Integer.parseInt(messageTime.split(" ")[0].split("-")[2]) + 1) {  //dates
                        // Same year and month, and the day as a number is one more than the PIN's
                        // day: "09" plus one matches today's "10".
                        String time = messageTime.split(" ")[1];
                        // Gives, for example, "09:15,  Yesterday", with two spaces after the
                        // comma.
                        String showDate = time.split(":")[0] + ":" + time.split(":")[1] + ",  Yesterday";
                        holder.pinDate.setText(showDate);
                    } else {
                        //if not yesterday show full date
                        String date = messageTime.split(" ")[0].split("-")[1] + "/" + messageTime.split(" ")[0].split("-")[2] + "/" + messageTime.split(" ")[0].split("-")[0];
                        // Otherwise the year-month-day fields are reordered to month/day/year and
                        // placed after the time, as in "18:20, M/D/Y".
                        String time = messageTime.split(" ")[1];
                        String showDate = time.split(":")[0] + ":" + time.split(":")[1] + ", " + date;
                        holder.pinDate.setText(showDate);
                    }
                }
            } catch (Exception e) {

            }
        // The same view object comes back whether it was reused or newly inflated.
        return view;
    }

    private class ViewHolder {
        TextView pin;
        TextView pinDescription;
        TextView pinDate;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; the shown list becomes the filter result while
                // orginalPins stays untouched.
                pins = (ArrayList<PinItemClass>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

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
