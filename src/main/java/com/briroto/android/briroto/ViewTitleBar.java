package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;

/**
 * View that is the title bar for all views.
 */
public class ViewTitleBar extends LinearLayout
{
	//	Data members.
	protected TextView m_oTextTitle = null;
	protected ImageView m_oImageGps = null;
	protected ImageView m_oImageServer = null;
	/**
	 * The initial images match the defaults DoUpdate starts from, so an update only swaps an icon
	 * once the state actually changes.
	 */
	protected int m_nGpsImage = R.drawable.title_location_none;
	protected int m_nServerImage = R.drawable.title_online_disabled;
	
	/**
	 * Construct the title bar.
	 * @param oContext Context for Android.
	 */
	public ViewTitleBar(Context oContext)
	{
		super(oContext);

		setBackgroundResource(R.drawable.title_bg);
		setPadding(6, 1, 4, 0);
		setGravity(Gravity.CENTER_VERTICAL);
	
		m_oTextTitle = new TextView(oContext);
		m_oTextTitle.setTextAppearance(oContext, R.style.BrirotoWindowTitle);
		// The one-pixel downward shadow is set in code on top of the style applied just above.
		m_oTextTitle.setShadowLayer(1.0f, 0.0f, 1.0f, Color.argb(243, 31, 56, 92));
		LinearLayout.LayoutParams oLayoutTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		addView(m_oTextTitle, oLayoutTitle);
		
		LinearLayout oLinearImages = new LinearLayout(oContext);
		// The icon container fills the width left after the title and right-aligns its children,
		// so both icons sit at the far edge of the bar.
		LinearLayout.LayoutParams oLayoutImages = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		oLayoutImages.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		oLinearImages.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		addView(oLinearImages, oLayoutImages);

		m_oImageGps = new ImageView(oContext);
		m_oImageGps.setImageResource(m_nGpsImage);
		// The right padding leaves a 4 px gap between the GPS icon and the server icon.
		m_oImageGps.setPadding(0, 0, 4, 0);
		LinearLayout.LayoutParams oLayoutImageGps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		oLinearImages.addView(m_oImageGps, oLayoutImageGps);

		m_oImageServer = new ImageView(oContext);
		m_oImageServer.setImageResource(m_nServerImage);
		m_oImageServer.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams oLayoutImageServer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		oLinearImages.addView(m_oImageServer, oLayoutImageServer);
	}
	
	/**
	 * Updates the title bar based on the current status.
	 */
	public void DoUpdate()
	{
		int nGpsImage = R.drawable.title_location_none;
		int nServerImage = R.drawable.title_online_disabled;
		
		// With no service instance, both icons stay at "none" and "disabled". The not-sharing
		// check further down then has nothing to replace.
		if (BrirotoService.ms_oThis != null)
		{
			//	Get which image to show in the GPS status.
			long lTime = (null == Platform.instance().m_oLocManager.m_oLastLocPoint) ? 0 : Platform.instance().m_oLocManager.m_oLastLocPoint.GetTime();
			long lCurrent = CorrectedTime.GetTime();

			// A location time later than the corrected clock counts as 0 elapsed, so it is treated
			// as fresh. With no last point, lTime is 0 and the elapsed time equals the whole
			// current time.
			long lElapsed = (lCurrent > lTime) ? lCurrent - lTime : 0;

			int eProvider = (null == Platform.instance().m_oLocManager.m_oLastLocPoint) ? 0 : Platform.instance().m_oLocManager.m_oLastLocPoint.m_eLocProvider;

			//	We have used a location recently (provider 1 has a shorter window).
			if (lElapsed < (1 == eProvider ? 10000 : 300000))
			{
				float fltAccuracy = (null == Platform.instance().m_oLocManager.m_oLastLocPoint) ? Float.MAX_VALUE : Platform.instance().m_oLocManager.m_oLastLocPoint.m_fltAccuracyMeters;
				// The bounds are inclusive. For example, 10.0 m gives 5 bars, 100.0 m gives 4 bars
				// and 100.5 m gives 3 bars. A missing point reads as Float.MAX_VALUE and gives 1
				// bar.
				if (fltAccuracy <= 10.0f)		//	5-bar: up to   10m
				{
					nGpsImage = R.drawable.title_location_5;
				}
				else if (fltAccuracy <= 100.0f)	//	4-bar: up to  100m
				{
					nGpsImage = R.drawable.title_location_4;
				}
				else if (fltAccuracy <= 1000.0f)	//	3-bar: up to 1000m
				{
					nGpsImage = R.drawable.title_location_3;
				}
				else if (fltAccuracy <= 2500.0f)	//	2-bar: up to 2500m
				{
					nGpsImage = R.drawable.title_location_2;
				}
				else							//	1-bar: over 2500m
				{
					nGpsImage = R.drawable.title_location_1;
				}
			}
			
			// A network error takes precedence over a received initial packet. "Enabled" is shown
			// only without an error.
			if (BrirotoService.ms_oThis.IsNetworkError())
			{
				nServerImage = R.drawable.title_online_error;
			}
			else if (Platform.instance().m_fInitalPacketReceived)
			{
				nServerImage = R.drawable.title_online_enabled;
			}
		}
		
		//	Are we are paused?  Set image as such.
		if ((nServerImage == R.drawable.title_online_enabled) && (Platform.instance() != null) && (Platform.instance().m_oConfig != null) && !Platform.instance().m_oConfig.m_fShareMyLocation)
		{
			// Only the "enabled" state becomes "not sharing". The error and disabled icons are
			// left as they are.
			nServerImage = R.drawable.title_online_not_sharing;
		}
		
		{
			//	Set whether the title bar is shown.
			setVisibility(Briroto.ms_oThis.GetCurrentEView() == Briroto.EViews.Splash ? android.view.View.GONE : android.view.View.VISIBLE);

			//	Set the title based on the current view type.
			switch (Briroto.ms_oThis.GetCurrentEView())
			{
				// The Splash title is still set even though the bar is hidden for that view.
				case Splash:
					m_oTextTitle.setText(R.string.view_title_splash);
					break;
				case History:
					m_oTextTitle.setText(R.string.view_title_history);
					break;
				case Destination:
					m_oTextTitle.setText(R.string.view_title_destination);
					break;
				case Help:
					m_oTextTitle.setText(R.string.view_title_help);
					break;
				case Eula:
					m_oTextTitle.setText(R.string.view_title_eula);
					break;
				case Search:
					m_oTextTitle.setText(R.string.view_title_search);
					break;
				case SendBriroto:
					// The SendBriroto view shows the update title while it is modifying and the
					// send title otherwise.
					m_oTextTitle.setText(Briroto.ms_oThis.m_oViewSendBriroto.IsModify() ? R.string.view_title_update_briroto : R.string.view_title_send_briroto);
					break;
				case Map:
					m_oTextTitle.setText(R.string.view_title_map);
					break;
				case Debug:
					m_oTextTitle.setText(R.string.view_title_debug);
					break;
				default:
					m_oTextTitle.setText(R.string.app_name);
					break;
			}
			
			//	Save the new GPS image for the next time we update the title bar.
			if (m_nGpsImage != nGpsImage)
			{
				// The resource is reloaded only when the computed image differs from the cached
				// one.
				m_nGpsImage = nGpsImage;
				m_oImageGps.setImageResource(m_nGpsImage);
			}
			
			//	Save the new server status.
			if (m_nServerImage != nServerImage)
			{
				m_nServerImage = nServerImage;
				m_oImageServer.setImageResource(m_nServerImage);
			}
		}
	}
}
