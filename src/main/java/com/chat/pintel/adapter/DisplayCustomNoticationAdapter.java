/*
 * Shows notification setting labels as plain text rows, one per string in the given list, each in
 * the medium typeface.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chat.pintel.R;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

public class DisplayCustomNoticationAdapter extends ArrayAdapter<String> {
    private Context context;
    private LayoutInflater inflator;
    private ArrayList<String> setting;
    private TypeFaceClass typeClass;
    private SharedPreferenceUtil set;

    public DisplayCustomNoticationAdapter(Context context, ArrayList<String> setting) {
        super(context, 0, setting);
        this.context = context;
        this.setting = setting;
        typeClass = new TypeFaceClass(context);
        set = new SharedPreferenceUtil(context);
    }

    /**
     * Reuses a passed-in row view. The holder is rebuilt on each call and never stored on the
     * view, so it only carries the text view for this bind.
     */
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final String setting_each = setting.get(position);
        if (view == null) {
            inflator = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row root's layout attributes are not applied from a
            // parent.
            view = inflator.inflate(R.layout.custom_notification_item, null);
        }

        holder = new ViewHolder();

        holder.settingName = view.findViewById(R.id.notification_item1_txt);
        typeClass.setTypefaceMed(holder.settingName);
        // The row shows the setting string exactly as given.
        holder.settingName.setText(setting_each);


        return view;
    }

    private class ViewHolder {
        TextView settingName;
        ToggleButton toggleButton;

    }


}
