/*
 * Tracks the device's active network through ConnectivityManager and reacts to connectivity
 * broadcasts. Each onReceive rereads the active NetworkInfo and logs the connection kind. When
 * connectivity is lost, it also clears the login-service flag and disconnects and drops the shared
 * XMPP connection. getInstance hands out the last constructed instance, whose networkInfo is
 * refreshed only when it is first created and by onReceive. So isConnectedtoNetwork,
 * getNetworkType and getNetworkStrength report the state as of the latest of those refreshes.
 */
package com.chat.pintel.broadcastreciever;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.chat.pintel.service.CheckNetworkOrServerLoginService;
import com.chat.pintel.service.XMPPConnectionServices;
import com.chat.pintel.utils.Logger;

import org.jivesoftware.smack.SmackException;

public class Reachability extends BroadcastReceiver {
	
	private final String TAG = null;
	
	/**
	 * These are the codes getNetworkStrength returns for mobile subtypes. The number only labels a
	 * bucket and does not grow with speed, e.g. SPEED_40_50K is 1 but SPEED_14_64K is 4.
	 */
	public static final int SPEED_14_64K = 4;
	public static final int SPEED_40_50K = 1;
	public static final int SPEED_400_1000K = 5;
	public static final int SPEED_400_7000K = 3;
	
	public static final int SPEED_50_100K_EDGE = 2;
	public static final int SPEED_50_100K = 7;
	public static final int SPEED_600_1400K = 6;
	public static final int UNKNOWN_MOBILE_NETWORK = 0;
	
	public static final int WIFI_NETWORK = 30;
	public static final int SPEED_2_14M =8;
	public static final int SPEED_1_23M = 9;
	public static final int SPEED_700_1700K = 10;

	
	private ConnectivityManager connMgr;
	private NetworkInfo networkInfo;
	/**
	 * Latest instance built, because every constructor call overwrites it; getInstance returns it
	 * once it is set.
	 */
	private static Reachability singletonObj = null;
	private Context c;

	/** registers the new instance as the singleton **/
	public Reachability() {
		singletonObj = this;
	}
	
	/** 
	 * return singleton obj
	 * @param c
	 * @return
	 */
	public static Reachability getInstance(Context c) {
		// On the first call this builds an instance and reads the network state. Later calls
		// return the stored instance without rereading it, and the context passed in is then
		// ignored.
		Reachability obj = null;
		if (singletonObj == null) {
			obj = new Reachability();
			obj.c = c;
			obj.updateNetworkInfoObject(c);	
		}else {
			obj = singletonObj;
		}
		return obj;
	}	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context and networkInfo are refreshed before any check, so the decisions below use
		// the state at this broadcast.
		c = context;
		updateNetworkInfoObject(context);
		// The returned code is discarded; the call is made for its log line.
		getNetworkStrength();
		if(isConnectedtoNetwork())
		     {
		   System.out.println("connected to the network");
		 	if(XMPPConnectionServices.connectionConnected==false&&CheckNetworkOrServerLoginService.isServiceRunning==false)
		 	{
		 	    }
		 	    
		     }
		     else {
		   System.out.println("disconnected to the network");
		   CheckNetworkOrServerLoginService.isServiceRunning=false;
		   if (XMPPConnectionServices.getInstance().connection != null) {

				try {
					// If disconnect throws NotConnectedException, the assignment to null below is
					// skipped and the old connection stays in the field.
					XMPPConnectionServices.getInstance().connection.disconnect();
					XMPPConnectionServices.getInstance().connection = null;
					
					
				} catch (SmackException.NotConnectedException e) {

					e.printStackTrace();
				}
			}
		  }
		
	}
	
	/** 
	 * get the netword info object, read anew on every call.
	 * @param context
	 */
	private void updateNetworkInfoObject(Context context) {
		// The ConnectivityManager is fetched once from the application context and reused.
		// networkInfo is replaced on every call, and getActiveNetworkInfo returns null when no
		// network is active.
		if(connMgr == null) {
			connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		networkInfo = connMgr.getActiveNetworkInfo();
	}
	
	/** 
	 * detects the connectivity
	 * @return returns true if connected to internet , otherwise false
	 */
	public boolean isConnectedtoNetwork() {
		boolean status = false;
		// A null networkInfo means there is no active network, so the result is false.
		if(networkInfo != null && networkInfo.isConnected()) {
			status = true;
		}
		return status;
	}
	@SuppressLint("InlinedApi")
	public int getNetworkType() {
		// The result is -1 when there is no active network or its type matches none of the listed
		// types. Otherwise it is that ConnectivityManager type constant itself, e.g. TYPE_WIFI on
		// Wi-Fi.
		int result = -1;
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			result = ConnectivityManager.TYPE_WIFI;
		}
		else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
		{
			result = ConnectivityManager.TYPE_MOBILE;
		} 
		else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN) 
		{
			result = ConnectivityManager.TYPE_MOBILE_DUN;
		} 
		else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI) 
		{
			result = ConnectivityManager.TYPE_MOBILE_HIPRI;	
		} 
		else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS)
		{
			result = ConnectivityManager.TYPE_MOBILE_MMS;	
		}
		else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL)
		{
			result = ConnectivityManager.TYPE_MOBILE_SUPL;	
		}
		else if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
		{
			result = ConnectivityManager.TYPE_WIMAX;	
		}
		return result;
	}
	
	public int getNetworkStrength() { 
		// The result stays -1 with no connection, on Wi-Fi, and for mobile subtypes not listed,
		// such as LTE. For example, a connected HSDPA network returns SPEED_2_14M, which is 8.
		int result = -1;
		// Unlike isConnectedtoNetwork, a network that is still connecting counts here.
		if(networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			int netType = networkInfo.getType();
			int netSubtype = networkInfo.getSubtype();
			if (netType == ConnectivityManager.TYPE_WIFI) {
				Logger.info(TAG, "Wifi connection");
				
		    } else if (netType == ConnectivityManager.TYPE_MOBILE) {
	        	Logger.info(TAG, "Mobile connection");
				switch (netSubtype) {
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						result = UNKNOWN_MOBILE_NETWORK;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
						result = SPEED_40_50K;
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						result = SPEED_50_100K_EDGE;	
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						result = SPEED_400_7000K;
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA: 
						result = SPEED_14_64K;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						result = SPEED_400_1000K;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						result = SPEED_600_1400K;
						break;
					case TelephonyManager.NETWORK_TYPE_1xRTT:
						result = SPEED_50_100K;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						result = SPEED_2_14M;
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						result = SPEED_1_23M;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPA:
						result = SPEED_700_1700K;
						break;
					default:
						result = -1;
						break;
				}
	        }
	    } else {
	        Logger.info(TAG, "No connection");
	    }
		
		return result ;
	}
}
