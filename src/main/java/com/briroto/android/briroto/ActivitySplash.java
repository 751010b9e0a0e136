/*
 * Shows a splash layout for two seconds when didStartPlatform returns true, and otherwise moves on
 * at once. Either way, navigate opens the intro when the stored IntroVersionViewed is 0 or less
 * and neither auto nor car mode is on; otherwise it starts the main Briroto activity.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.partners.bosch.BoschUtils;

public class ActivitySplash extends ActivityBase implements Runnable
{
	private Handler _handler = new Handler();

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setAllowUseWhileDriving(true);

		if (didStartPlatform())
		{
			setContentView(R.layout.activity_splash);
			_handler.postDelayed(this, 2000);
		}
		else
		{
			navigate();
		}
	}

	@Override protected void onDestroy()
	{
		// Removing the pending callback keeps navigate from running after the splash is destroyed.
		_handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override public void run()
	{
		navigate();
	}

	private void navigate()
	{
        BoschUtils.checkAutoMode(this);
		int introVersion = G.get().getIntPref("IntroVersionViewed", 0);
		if (introVersion<=0
            && !AutoState.getInstance().isAutoMode()
            && !AutoState.getInstance().isCarMode(this))
		{
			ActivityIntro.showIntro(this);
		}
		else
		{
			startActivity(new Intent(this, Briroto.class));
		}
	}

}
