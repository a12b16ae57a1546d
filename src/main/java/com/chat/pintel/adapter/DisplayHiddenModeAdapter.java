/*
 * Reuses the setting_item rows and the " " spacer rule of DisplaySharedSettingAdapter, but shows
 * no switches.
 */
package com.chat.pintel.adapter;

import android.content.Context;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * The hidden-mode actions, one plain row each.
 */
public class DisplayHiddenModeAdapter extends DisplaySharedSettingAdapter {

    public DisplayHiddenModeAdapter(Context context, ArrayList<String> setting) {
        super(context, setting);
    }

    /**
     * Left empty, so the switch that getView has already hidden stays hidden on every row,
     * position 1 included.
     */
    @Override
    protected void bindToggle(int position, ToggleButton toggleButton) {
    }
}
