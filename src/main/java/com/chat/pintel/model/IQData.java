/*
 * A serializable wrapper holding a list of InfoIq entries. The list starts empty, and the setter
 * replaces the list reference itself.
 */
package com.chat.pintel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class IQData implements Serializable {

    private ArrayList<InfoIq> iqData = new ArrayList<InfoIq>();


    public ArrayList<InfoIq> getIQList() {
        return this.iqData;
    }

    public void setIQList(ArrayList<InfoIq> iqList) {
        this.iqData = iqList;
    }
}
