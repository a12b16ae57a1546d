/*
 * Base for the app's screens: it tracks through static flags whether the app left the foreground,
 * and binds to SinchService. isAppInBackground is set to true in every onStop and cleared in
 * onCreate and onBackPressed. Subclasses read it in onRestart to decide whether to show the lock
 * screen. stopConnectionOnStack is 1 from onPostResume until onPause and 0 otherwise. The service
 * binding is made through the application context on the first resume that succeeds and is
 * released in onDestroy, with hooks that tell subclasses when the service interface appears or
 * goes away.
 */
package com.chat.pintel;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.chat.pintel.sinch.SinchService;

/**
 * Base activity that tracks foreground/background state and binds to the SinchService.
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Null until the service connects and again after it disconnects, so subclasses must check it
     * before use.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;
    public static int stopConnectionOnStack = 0;
    /**
     * Static, so one flag is shared by all screens. When any screen stops it becomes true, and the
     * next screen to restart sees it.
     */
    public static boolean isAppInBackground = false; 
    /** This screen's binding to the SinchService: made on its first resume, released at destroy. */
    private boolean sinchBound = false;

    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("in onstart of sherlock activity"+stopConnectionOnStack);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	System.out.println("in onCreate of sherlock activity"+stopConnectionOnStack);
    	isAppInBackground = false;
    	
    }
    
    @Override
	protected void onResume() {
		super.onResume();

        // bindService returns false when the bind fails, so a failed attempt is retried on the
        // next resume. The unbind must use the same application context.
        if (!sinchBound)
            sinchBound = getApplicationContext().bindService(new Intent(this, SinchService.class), this,
                BIND_AUTO_CREATE);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sinchBound) {
            getApplicationContext().unbindService(this);
            sinchBound = false;
        }
    }
    
    @Override
	protected void onPostResume() {
		super.onPostResume();
		System.out.println("in onresume of sherlock activity"+stopConnectionOnStack);
        // Reset to 0 in onPause, so the value is 1 only while some screen is in the foreground.
        stopConnectionOnStack = 1;
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		System.out.println("in onpause of sherlock activity"+stopConnectionOnStack);
        stopConnectionOnStack = 0;
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Cleared so the screen being returned to does not open the lock screen in its onRestart.
    	isAppInBackground = false;
    	System.out.println("in onbackpress of sherlock activity"+isAppInBackground);
    	finish();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        isAppInBackground = true;
        System.out.println("in onstop of sherlock activity"+stopConnectionOnStack);
    }

  

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The class name is checked so only the SinchService binding sets the interface and calls
        // the subclass hook.
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    protected void onServiceConnected() {
        // for subclasses
    }

    protected void onServiceDisconnected() {
        // for subclasses
    }

    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
            onServiceDisconnected();
        }
    }

   
}
