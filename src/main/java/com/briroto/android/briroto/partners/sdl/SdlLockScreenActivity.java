package com.briroto.android.briroto.partners.sdl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.smartdevicelink.proxy.rpc.enums.LockScreenStatus;

public class SdlLockScreenActivity extends Activity
{
	private static boolean ACTIVITY_LIFECYCLE_REGISTERED = false;
	static Bitmap lockscreenIcon;
	private static boolean ACTIVITY_RUNNING = false;
	private static LockScreenStatus LOCKSCREEN_STATUS = LockScreenStatus.OFF;
	private static Application.ActivityLifecycleCallbacks ACTIVITY_LIFECYCLE_CALLBACK;
	private static Application APPLICATION;
	private static Activity LOCKSCREEN_INSTANCE;

    /**
     * Registers activity lifecycle callbacks with the application. These track whether an activity of the app
     * is in the foreground, so the lockscreen is only started while the app is visible.
     * @param app The application reference
     */
	public static void registerActivityLifecycle(Application app) 
	{
    	// Guards against registering the callbacks twice when called more than once.
    	if (!ACTIVITY_LIFECYCLE_REGISTERED)
    	{
    		ACTIVITY_LIFECYCLE_REGISTERED = true;
        	// Activity lifecycle callbacks exist only from API level 14 onward.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
        	{
        		ACTIVITY_LIFECYCLE_CALLBACK = new Application.ActivityLifecycleCallbacks() 
        		{
        		    @Override
        		    public void onActivityResumed(Activity instance) 
        		    {		    	
        		    	// Reapplying the stored status starts a lockscreen that was requested
        		    	// while the app was in the background.
        		    	ACTIVITY_RUNNING = true;
        		    	updateLockScreenStatus(LOCKSCREEN_STATUS);
        		    	
        		    	// If we have a previously cached lockscreen image, set it now
        		    	final ImageView iv = (ImageView) instance.findViewById(R.id.logo);
        		    	if(null != lockscreenIcon && null != iv)
        		    	{
        		    		iv.setImageBitmap(lockscreenIcon);
        		    	}
        		    	
        		        ImageView img = (ImageView)instance.findViewById(R.id.animate_me);
        		        if (img != null)
        		        {
        		            ((AnimationDrawable)img.getDrawable()).start();
        		        }
        		    }

        		    @Override public void onActivityPaused(Activity instance) 
        		    {
        		    	ACTIVITY_RUNNING = false;
        		    }
        		    
        		    @Override public void onActivityCreated(Activity instance, Bundle savedInstanceState) { }
        		    @Override public void onActivityStarted(Activity instance) { }
        		    @Override public void onActivityStopped(Activity instance) { }
        		    @Override public void onActivityDestroyed(Activity instance) { }
        		    @Override public void onActivitySaveInstanceState(Activity instance, Bundle outState) { }
        		};

        		APPLICATION = app;
        		app.registerActivityLifecycleCallbacks(ACTIVITY_LIFECYCLE_CALLBACK);
        	}
        	else
        	{
        		// If the SDK is below 14, we'll just assume we're active
        		ACTIVITY_RUNNING = true;
        	}
    	}
	}
	
	public static void updateLockScreenStatus(LockScreenStatus status)
	{
		// Stored first so a later resume or onCreate can reapply the latest status.
		LOCKSCREEN_STATUS = status;
		
		if(status.equals(LockScreenStatus.OFF))
		{
		    if(null != LOCKSCREEN_INSTANCE)
			{
		        LOCKSCREEN_INSTANCE.finish();
		    }
			G.get().getBriroto().setSmsSendMode(2);
		}
		else
		{
            // Do not spawn the lockscreen if the phone is in the 'background'
			if(null == LOCKSCREEN_INSTANCE && ACTIVITY_RUNNING)
			{
                Intent i = new Intent(APPLICATION, SdlLockScreenActivity.class);
                // Required because the activity is started from the application context, not an
                // activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The lockscreen leaves no back-stack entry once the user navigates away from it.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                APPLICATION.startActivity(i);
            }
		
			G.get().getBriroto().setSmsSendMode(3);
		}
	}

	public static void updateLockScreenImage(Bitmap bmp)
	{
		// Cached here and applied when an activity resumes
		lockscreenIcon = bmp;
	}

    /**
     * Back presses are ignored, so only an OFF status or leaving the screen closes it.
     */
    @Override public void onBackPressed() {}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sdl_lock_screen);

        // Set before reapplying the status so this call does not start a second copy, and an OFF
        // status finishes it at once.
        LOCKSCREEN_INSTANCE = this;
        
        updateLockScreenStatus(LOCKSCREEN_STATUS);
        // Set app as 'active' for Briroto SDK since we're triggered by the lockscreen
        G.get().setActive(true);
    }

    @Override
    protected void onDestroy() 
    {
        // Set app as 'not active' for Briroto SDK
        G.get().setActive(false);
        
        // Cleared so the next non-OFF status can start a new lockscreen.
        LOCKSCREEN_INSTANCE = null;

        super.onDestroy();
    }
}
