package com.briroto.android.briroto;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.LocPoint;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.Ticket;
import com.briroto.platform.common.User;

public class ViewUserBar extends LinearLayout 
{
	public ImageView m_oImageLeft = null;
	public ImageView m_oImageRight = null;
	public ImageView m_oImageUser = null;
	public TextView m_oTextUser = null;
	public TextView m_oTextStatus1 = null;
	public TextView m_oTextStatus2 = null;
	
	/**
	 * NaN means no swipe is being tracked. Any other value is the X position of the ACTION_DOWN.
	 */
	public float m_fltDownX = Float.NaN;
	/**
	 * The threshold is 15 dp converted to pixels. For example, density 2.0 gives 30 px. Field
	 * initializers run after super(context), so getContext() is available here.
	 */
	public float m_fltThreshold = 15.0f * getContext().getResources().getDisplayMetrics().density;

	/**
	 * ViewUserBar constructor.  
	 */
	public ViewUserBar(Context context)
	{
		super(context);

		// Inflating with attachToRoot true returns this bar itself, so the center click listener
		// covers the whole bar.
		final View oView = LayoutInflater.from(getContext()).inflate(R.layout.user_bar_view, this, true);
		m_oImageLeft = (ImageView) oView.findViewById(R.id.arrow_left);
		m_oImageRight = (ImageView) oView.findViewById(R.id.arrow_right);
		m_oImageUser = (ImageView) oView.findViewById(R.id.image_avatar);
		m_oTextUser = (TextView) oView.findViewById(R.id.txt_name);
		m_oTextStatus1 = (TextView) oView.findViewById(R.id.txt_status1);
		m_oTextStatus2 = (TextView) oView.findViewById(R.id.txt_status2);
		oView.setOnClickListener(new OnClickCenter());
		m_oImageLeft.setOnClickListener(new OnClickLeft());
		m_oImageRight.setOnClickListener(new OnClickRight());

		SetAvatarSize();
	}
	
	/**
	 * getHeight() reports 0 until the view has been laid out. The call from DoUpdate is what gives
	 * the avatar a width equal to its real height.
	 */
	private void SetAvatarSize()
	{
		//	Get the size of the view.
		final ViewGroup.LayoutParams oLayoutParams = m_oImageUser.getLayoutParams();

		//	We want the width to match the height.
		oLayoutParams.width = m_oImageUser.getHeight();
		m_oImageUser.setLayoutParams(oLayoutParams);
	}
	
	/**
	 * Handles horizontal swipes by forwarding them as DPAD left/right key presses.
	 * @param oEvent Motion event containing the touch handling.
	 * @return whether the event was consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent oEvent)
	{
		//	Figure out what type of touch event we are.
		switch (oEvent.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
			{
				//	Store where we started the motion.
				m_fltDownX = oEvent.getX();
	    		break;
	    	}
	    	
			case MotionEvent.ACTION_MOVE:
			{
				//	See if we had previously recorded a movement start.
				if (!Float.isNaN(m_fltDownX))
				{
					//	Has the X position changed?
					final float fltCurX = oEvent.getX();
					// A finger moving right sends DPAD_LEFT and a finger moving left sends
					// DPAD_RIGHT. Resetting to NaN makes one swipe give exactly one step. Further
					// moves are ignored until the next ACTION_DOWN.
					if (fltCurX >= (m_fltDownX + m_fltThreshold))
					{
						//	We are trying to move right.
						Briroto.ms_oThis.GetIView(Briroto.ms_oThis.GetCurrentEView()).OnKeyDownForward(KeyEvent.KEYCODE_DPAD_LEFT, null);
						
						//	Reset here to start again.
						m_fltDownX = Float.NaN;
					}
					else if (fltCurX <= (m_fltDownX - m_fltThreshold))
					{
						//	We are trying to move left.
						Briroto.ms_oThis.GetIView(Briroto.ms_oThis.GetCurrentEView()).OnKeyDownForward(KeyEvent.KEYCODE_DPAD_RIGHT, null);

						//	Reset here to start again.
						m_fltDownX = Float.NaN;
					}
				}

				break;
			}
			
			// After a swipe fired, the down position is NaN and the event is consumed here, so the
			// parent does not also treat it as a click. Without a swipe, super handles the up
			// event and may raise the center click.
			case MotionEvent.ACTION_UP:
			{
				//	If a movement start is still recorded, reset it and let the super class
				//	handle the event.  Otherwise, consume the event here.
				if (!Float.isNaN(m_fltDownX))
				{
					//	Reinitialize so we start at a clean state next time.
					m_fltDownX = Float.NaN;
				}
				else
				{
					return true;
				}
				
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			{
				//	Reinitialize.
				m_fltDownX = Float.NaN;
				break;
			}
		}

		//	Have the super class handle the touch event.
		return super.onTouchEvent(oEvent);
	}
	
	/**
	 * The active user must not be null and the user list must not be empty. With a single user,
	 * both arrows show as disabled.
	 */
	public void DoUpdate(Briroto.EViews eView)
	{
		//	Get the currently select user.
		User oSelectedUser = Platform.instance().m_oUserList.m_oActiveUser;
		{
			//	Check whether there is an image for this user.
			if ((null != oSelectedUser.m_oImageAvatar) && (null != oSelectedUser.m_oImageAvatar.m_oDrawable))
			{
				m_oImageUser.setImageDrawable(oSelectedUser.m_oImageAvatar.m_oDrawable);
			}
			else
			{
				m_oImageUser.setImageResource(R.drawable.user_unknown);
			}

			//	Set the size since this could change as the layout changes.
			SetAvatarSize();
			
			//	Set the left image based on whether this is the first user.
			m_oImageLeft.setImageResource((Platform.instance().m_oUserList.m_listUsers.firstElement() == oSelectedUser) ? R.drawable.arrow_disabled : R.drawable.arrow_left);
			
			//	Set the right image based on whether this is the last user.
			m_oImageRight.setImageResource((Platform.instance().m_oUserList.m_listUsers.lastElement() == oSelectedUser) ? R.drawable.arrow_disabled : R.drawable.arrow_right);
			
			//	Set the text for the current user.
			m_oTextUser.setText(oSelectedUser.m_strVisibleDisplayName);

			if (Briroto.EViews.Map == eView)
			{
				//	Let's build the update status text depending on whether the user is self or is a
				//	friend for whom we have a location.
				final LocPoint oLocPoint = oSelectedUser.GetLocPoint();
				if (oLocPoint.HasLocation())
				{
					if (oSelectedUser.IsSelf())
					{
						if (oLocPoint.HasSpeed())
						{
							m_oTextStatus1.setText(Helpers.SpeedToStr(oLocPoint.m_fltSpeedMetersPerSecond));
						}
						else
						{
							m_oTextStatus1.setText("");
						}
					}
					else
					{
						if (oLocPoint.HasSpeed())
						{
							m_oTextStatus1.setText(Helpers.SpeedToStr(oLocPoint.m_fltSpeedMetersPerSecond) + ", " + Helpers.ElapsedToStr(oSelectedUser.m_lElapsed));
						}
						else
						{
							m_oTextStatus1.setText(Helpers.ElapsedToStr(oSelectedUser.m_lElapsed));
						}
					}
				}
				else
				{
					// For self, the app's current location text is shown. For others, the fixed
					// no-location string is shown.
					m_oTextStatus1.setText(oSelectedUser.IsSelf() ? Briroto.ms_oThis.GetLocationText() : R.string.location_nolocation);
				}
			}
			else
			{
				m_oTextStatus1.setText(oSelectedUser.m_strActivity);
			}
			
			//	Set the second line of text depending on the user.
			final long lCurrent = CorrectedTime.GetTime();
			if (oSelectedUser.IsSelf())
			{
				//	Count the number of watchers who are currently watching.
				int nWatchers = 0;
				int nWatchings = 0;
				int nWatchingMax = 0;
				// Counting stops at the first expired ticket. Tickets after it are never counted,
				// even unexpired ones, so the counts rely on unexpired tickets coming first in the
				// list.
				for (Ticket oTicket : Platform.instance().m_oSentTickets.m_listTickets)
				{
					//	Stop at the first expired ticket.
					if (oTicket.m_lExpireTime <= lCurrent)
					{
						break;
					}
					
					for (Recipient oRecipient : oTicket.m_listRecipients)
					{
						// Every recipient of an unexpired ticket is counted, used or not. "No
						// active Glympses" therefore also appears when the active tickets have no
						// recipients.
						nWatchingMax++;
						if (oRecipient.m_nUse > 0)
						{
							nWatchers++;
							// A recipient is recent if its last use is in the future or at most
							// 180000 ms (3 min) ago. For example, 120000 ms ago counts and 200000
							// ms ago does not.
							if ((oRecipient.m_lLastUseTime >= lCurrent) || ((lCurrent - oRecipient.m_lLastUseTime) <= 180000))
							{
								nWatchings++;
							}
						}
					}
				}
				
				//	Show the viewer counts if there are any recipients.
				if (nWatchingMax > 0)
				{
					m_oTextStatus2.setText("Viewers: " + nWatchings + " recent, " + nWatchers + " total");
				}
				else
				{
					m_oTextStatus2.setText("No active Glympses");
				}
			}
			else
			{
				//	Print out the remaining time if the Briroto is not completed.
				if ((oSelectedUser.m_listTickets.size() > 0) && (oSelectedUser.m_listTickets.get(0).m_lExpireTime > lCurrent))
				{
					// Only the first ticket of the user is checked for the remaining time.
					m_oTextStatus2.setText(Helpers.DurationToStr(oSelectedUser.m_listTickets.get(0).m_lExpireTime - lCurrent) + " remaining");
				}
				else
				{
					m_oTextStatus2.setText("Completed Briroto");
				}
			}
		}
	}	

	/**
	 * OnClickLeft class that is runs when the left button is pressed.  
	 */
	private static class OnClickLeft implements View.OnClickListener
	{
		/**
		 * This class is static, so it reaches the current view through Briroto.ms_oThis rather
		 * than through the bar.
		 */
		public void onClick(View v)
		{
			//	Forward the DPAD left button event.
			Briroto.ms_oThis.GetIView(Briroto.ms_oThis.GetCurrentEView()).OnKeyDownForward(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}
	};

	/**
	 * OnClickRight class that is runs when the right button is pressed.  
	 */
	private static class OnClickRight implements View.OnClickListener
	{
		public void onClick(View v)
		{
			//	Forward the DPAD right button event.
			Briroto.ms_oThis.GetIView(Briroto.ms_oThis.GetCurrentEView()).OnKeyDownForward(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
	};

	/**
	 * OnClickCenter class that is runs when the center button is pressed.  
	 */
	private static class OnClickCenter implements View.OnClickListener
	{
		public void onClick(View v)
		{
			//	Forward the DPAD center button event.
			Briroto.ms_oThis.GetIView(Briroto.ms_oThis.GetCurrentEView()).OnKeyDownForward(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
	};
}
