/*
 * A serializable wrapper around a list of AlertMessageData. The list starts empty, so the getter
 * returns null only if null was passed to the setter.
 */
package com.chat.pintel.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AlertMessageArrayListData implements Serializable {


    private ArrayList<AlertMessageData> alertData = new ArrayList<AlertMessageData>();


    public ArrayList<AlertMessageData> getAlertMessageDataList() {
        return this.alertData;
    }

    public void setAlertMessageDataList(ArrayList<AlertMessageData> iqList) {
        this.alertData = iqList;
    }
}
