/*
 * Turns local "com.pack" broadcasts into a launch of AlertDialogActivity, passing on the
 * broadcast's "OPPPIN" string extra. registerBroadCastReciver creates the receiver, registers it
 * and keeps it in a field. unRegisteredBoadcastRecieve removes that same stored object, so
 * registration has to happen before unregistering.
 */
package com.chat.pintel.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.chat.pintel.AlertDialogActivity;
import com.chat.pintel.MainApplication;

public class BroadcastComposeMessage
{
	/**
	 * Holds the receiver created by the latest registration; unregistering removes only this
	 * object.
	 */
	private BroadcastReceiver receiver;
	
	public void registerBroadCastReciver() 
	{
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.pack");
		receiver=new BroadcastReceiver() 
        {
			@Override
            public void onReceive(Context context, Intent intent) 
            {
		        String pinOpp = intent.getStringExtra("OPPPIN");
		        Intent in=new Intent(context,AlertDialogActivity.class);
		        in.putExtra("OPPPIN", pinOpp);
		        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
		        // is not an activity, which a receiver's context may not be.
		        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(in);
			}
		  };
        // Registered with the app's local broadcast manager, which delivers only this app's own
        // broadcasts, on every Android version.
        LocalBroadcastManager.getInstance(MainApplication.getContext()).registerReceiver(receiver, intentFilter);
	}
	public void  unRegisteredBoadcastRecieve() 
	{
		LocalBroadcastManager.getInstance(MainApplication.getContext()).unregisterReceiver(receiver);
	}
}
