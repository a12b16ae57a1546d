/*
 * Accepts broadcasts but takes no action on them, since its onReceive body holds no statements.
 */
package com.chat.pintel.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver
{
    
	@Override
	public void onReceive(final Context context, final Intent intent) {
			  
		}
	
}
