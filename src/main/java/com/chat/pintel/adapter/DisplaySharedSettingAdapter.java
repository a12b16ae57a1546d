/*
 * An ArrayAdapter over setting_item rows whose text comes from the caller's list. getView does the
 * work every row shares, then calls bindToggle. Subclasses replace bindToggle to choose which rows
 * get a switch and which SharedPreferenceUtil setting each one drives.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.chat.pintel.R;
import com.chat.pintel.utils.SharedPreferenceUtil;
import com.chat.pintel.utils.TypeFaceClass;

import java.util.ArrayList;

/**
 * The rows of the Settings list. A " " row is a spacer that cannot be chosen; the "Hide PINs on
 * Chats" row (position 1) carries the switch for that setting.
 */
public class DisplaySharedSettingAdapter extends ArrayAdapter<String> {
    private Context context;
    private ArrayList<String> setting;
    private TypeFaceClass typeClass;
    /**
     * Protected so the subclasses' bindToggle can read and write the same preferences.
     */
    protected SharedPreferenceUtil set;

    public DisplaySharedSettingAdapter(Context context, ArrayList<String> setting) {
        super(context, 0, setting);
        this.context = context;
        this.setting = setting;
        typeClass = new TypeFaceClass(context);
        set = new SharedPreferenceUtil(context);
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused as it is, so every part getView touches is reset below.
            view = LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
        }
        TextView settingName = view.findViewById(R.id.setting_item_txt);
        typeClass.setTypefaceMed(settingName);
        settingName.setText(setting.get(position));
        ToggleButton toggleButton = view.findViewById(R.id.setting_item_toggleButton);
        // Clearing the old listener first matters on a recycled row: otherwise setChecked in
        // bindToggle would fire a listener left by another position and write that row's setting.
        toggleButton.setOnCheckedChangeListener(null);
        // Every row starts without a switch; bindToggle shows one only where it belongs.
        toggleButton.setVisibility(View.GONE);
        bindToggle(position, toggleButton);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // For example " " trims to "" and cannot be tapped, while any text with a visible
        // character can; an empty string is treated like the spacer.
        return setting.get(position).trim().length() > 0;
    }

    /** Shows and binds the row's switch, if the row has one. */
    protected void bindToggle(int position, ToggleButton toggleButton) {
        // The switch depends on the order of the caller's list; if the hide-PIN row moves, this
        // index has to move with it.
        if (position == 1) {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setChecked(set.isHidePinOnChat());
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    set.isHidePinOnChat(isChecked);
                }
            });
        }
    }
}
