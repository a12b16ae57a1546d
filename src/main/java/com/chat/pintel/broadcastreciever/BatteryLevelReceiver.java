/*
 * Prints "battery" followed by the action of every intent it receives to standard output, and does
 * nothing else.
 */
package com.chat.pintel.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryLevelReceiver extends BroadcastReceiver { // Extends BroadcastReceiver
	public void onReceive(Context context, Intent intent) {

		System.out.println("battery"+intent.getAction());
		
	}
}
