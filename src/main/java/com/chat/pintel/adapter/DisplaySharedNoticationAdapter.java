/*
 * Overrides only bindToggle. The base getView still inflates the row, sets its text, and clears
 * and hides the switch first; this version then shows a switch on every row and ties it to one of
 * two preferences.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * The notification settings: row 0 switches message alerts, row 1 the in-chat sounds.
 */
public class DisplaySharedNoticationAdapter extends DisplaySharedSettingAdapter {

    public DisplaySharedNoticationAdapter(Context context, ArrayList<String> setting) {
        super(context, setting);
    }

    @Override
    protected void bindToggle(final int position, ToggleButton toggleButton) {
        toggleButton.setVisibility(View.VISIBLE);
        // Any position other than 0 reads and writes the sound preference, so a third row would
        // drive that one too.
        toggleButton.setChecked(position == 0 ? set.isNotificationAlert() : set.isSoundOnNotification());
        // The listener is attached after setChecked, so showing the stored value does not write it
        // back.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (position == 0) {
                    set.isNotificationAlert(isChecked);
                } else {
                    set.isSoundOnNotification(isChecked);
                }
            }
        });
    }
}
