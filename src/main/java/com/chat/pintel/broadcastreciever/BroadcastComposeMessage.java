package com.chat.pintel.broadcastreciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.chat.pintel.AlertDialogActivity;
import com.chat.pintel.MainApplication;

public class BroadcastComposeMessage
{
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
		        // The context given to onReceive is not an Activity, so starting an activity from
		        // it needs a new task.
		        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        context.startActivity(in);
			}
		  };
        // Android 13 added the export flag, and apps targeting Android 14 must pass it or
        // registration throws. NOT_EXPORTED limits delivery to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MainApplication.getContext().registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MainApplication.getContext().registerReceiver(receiver, intentFilter);
        }
	}
	public void  unRegisteredBoadcastRecieve() 
	{
		MainApplication.getContext().unregisterReceiver(receiver);
	}
}
