/*
 * Shows a splash screen with a centered logo on a dark background while sign-in runs, then
 * switches to the map. CreateView starts sign-in, flags the splash as shown and posts a two-second
 * timer. Whichever comes first moves on via GoToMap: the timer firing, or a DoUpdate that finds
 * the user signed in. DestroyView cancels any pending timer and drops the child views.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.briroto.android.briroto.Briroto.EViews;
import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.GRunnable;
import com.briroto.platform.Platform;

public class ViewSplash extends FrameLayout
{
    class MyBrirotoView extends Briroto.BrirotoView
	{
	    //
	    // IBrirotoView
	    //

		@Override
		public void CreateView()
		{
            // create controls and add to view in order for drawing
            ViewSplash.this.setBackgroundColor(Color.rgb(0x00, 0x0a, 0x29));

            ImageView oImageLogo = new ImageView(ViewSplash.this.getContext());
            oImageLogo.setImageResource(R.drawable.logo_title);

            // The third argument is a FrameLayout gravity, which the next line replaces with
            // CENTER.
            LayoutParams oLayoutLogo = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
            oLayoutLogo.gravity = Gravity.CENTER;
            ViewSplash.this.addView(oImageLogo, oLayoutLogo);

            // DoUpdate checks the sign-in state started here and may leave the splash before the
            // timer fires.
            BrirotoService.ms_oThis.StartSignIn();
            BrirotoService.ms_oThis.m_fSplashShown = true;

            StartTimer();
		}

		@Override
		public void DestroyView()
		{
        	StopTimer();
            // release resources (images)
            ViewSplash.this.removeAllViews();
		}

        @Override
        public void DoUpdate(int nUpdateFlags)
        {
            if (Platform.instance().IsSignedIn())
            {
                GoToMap();
            }
        }
    }

    public MyBrirotoView m_oBrirotoView = new MyBrirotoView();

    private SplashTimer m_oSplashTimer = null;

    public ViewSplash(Context oContext)
    {
    	super(oContext);
    }

    private void StartTimer()
    {
        // The null check keeps a repeated CreateView from posting a second timer.
        if (null == m_oSplashTimer)
        {
            m_oSplashTimer = new SplashTimer();

            // show the splash screen for at most two seconds
            Platform.instance().PostToMainThreadDelayed(m_oSplashTimer, 2000L);
        }
    }

    private void StopTimer()
    {
        if (null != m_oSplashTimer)
        {
            Platform.instance().CancelPost(m_oSplashTimer);
            // Clearing the field lets a later StartTimer post a new timer.
            m_oSplashTimer = null;
        }
    }

    public void GoToMap()
    {
        StopTimer();

        if (null != Briroto.ms_oThis)
        {
            // Only leaves the splash if it is still showing, so a second call from the other path
            // changes nothing.
            if (EViews.Splash == Briroto.ms_oThis.GetCurrentEView())
            {
                Briroto.ms_oThis.SetView(EViews.Map, Briroto.EAnimations.None);
            }
        }
    }

    private class SplashTimer extends GRunnable
    {
        @Override
        public void Run()
        {
            GoToMap();
        }
    }
}
