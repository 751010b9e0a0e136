/*
 * Shows a list dialog of eight settings rows and opens the matching prompt, dialog or view when a
 * row is tapped. onCreate adds the rows in a fixed order that the SETTING_ constants mirror, so a
 * row's position is both its adapter index and the case chosen in onItemClick. The adapter
 * inflates each row and stores the view in its Setting. The Set* helpers then fetch that view by
 * index and fill it with live user, Twitter and Facebook state. While the dialog exists it listens
 * to the platform, and matching updates redraw every row.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.Platform;
import com.briroto.platform.common.BrirotoListener;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.User;

import java.util.ArrayList;

public class DlgSettings extends DlgChooser implements BrirotoListener, AdapterView.OnItemClickListener
{
	/**
	 * Row positions. They must match the order in which onCreate adds the rows, because
	 * onItemClick and the Set* helpers use them as adapter indexes.
	 */
	private static final int	SETTING_SET_NICKNAME	= 0;
	private static final int	SETTING_SET_AVATAR		= 1;
	private static final int	SETTING_TWITTER			= 2;
	private static final int	SETTING_FACEBOOK		= 3;
	private static final int	SETTING_ADD_BRIROTO		= 4;
	private static final int	SETTING_PREFERENCES		= 5;
	private static final int	SETTING_HELP			= 6;
	private static final int	SETTING_ABOUT			= 7;
		
	/**
	 * One list row: its label, icon resource, an enabled flag, and the last view the adapter
	 * inflated for it.
	 */
	public static class Setting
	{	
		public String	m_strName	= null;
		public int		m_nImage	= 0;
		public boolean	m_fEnabled	= false;
		
		/**
		 * Replaced on every getView call and null until the row is first drawn; the Set* helpers
		 * check for null before touching it.
		 */
		public View		m_oView		= null;
		
		public Setting(String strName, int nImage, boolean fEnabled)
		{
			m_strName	= strName;
			m_nImage	= nImage;
			m_fEnabled	= fEnabled;
		}
	}
	
	//	Private Members
	private SettingAdapter	m_oSettingAdapter	= null;

	//	Constructor
	public DlgSettings(Context oContext)
	{
		super(oContext, null, R.drawable.dlg_settings, R.string.menu_settings, "");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Context oContext = getContext();
		
		ArrayList<Setting> listSettings = new ArrayList<Setting>();
		
		listSettings.add(new Setting(oContext.getString(R.string.settings_name), R.drawable.settings_nickname, true));
		// The picture row has no icon resource because getView draws the user's avatar or a
		// placeholder in its place.
		listSettings.add(new Setting(oContext.getString(R.string.settings_picture), 0, true));
		listSettings.add(new Setting(oContext.getString(R.string.settings_twitter), R.drawable.settings_twitter, true));
		listSettings.add(new Setting(oContext.getString(R.string.settings_facebook), R.drawable.settings_facebook, true));
		listSettings.add(new Setting(oContext.getString(R.string.settings_view_briroto), R.drawable.settings_add_ticket, true));
		listSettings.add(new Setting(oContext.getString(R.string.settings_preferences), R.drawable.settings_preferences, true));
		listSettings.add(new Setting(oContext.getString(R.string.settings_help), R.drawable.settings_help, true));
		listSettings.add(new Setting(oContext.getString(R.string.settings_about), R.drawable.settings_about, true));
		
		m_oSettingAdapter = new SettingAdapter(getContext(), listSettings);
		
		ListView oListView = setAdapter(m_oSettingAdapter, this, true, false, null);
		setButtonsVisible(false);
		
		// Focus and selection start on the first row so keys work without a tap.
		oListView.requestFocus();
		oListView.setSelection(0);

		// Registered here and removed in onDestroy, so DoUpdate runs only between the two.
		Platform.instance().AddBrirotoListener(this);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		Platform.instance().RemoveBrirotoListener(this);
		
		// With the adapter gone, every Set* helper returns at its first check.
		m_oSettingAdapter = null;
		
		super.onDestroy();
	}
	
	protected class SettingAdapter extends ArrayAdapter<Setting>
	{
		public SettingAdapter(Context oContext, ArrayList<Setting> list)
		{
			// Resource id 0 is passed because getView inflates its own layouts rather than using
			// ArrayAdapter's default row.
			super(oContext, 0, list);
		}
		
		@Override
		public View getView(int nPosition, View convertView, ViewGroup parent)
		{
			Setting oSetting = getItem(nPosition); 
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			
			// The name, Twitter and Facebook rows use a layout with a second text line
			// (txt_nickname) for the current name or sign-in state, and the others use the plain
			// row layout. A fresh view is inflated on every call, and convertView is not reused.
			if (0 == nPosition || 2 == nPosition || 3 == nPosition)			
				oSetting.m_oView = inflater.inflate(R.layout.settings_nickname_item, parent, false);
			else
				oSetting.m_oView = inflater.inflate(R.layout.settings_setting_item, parent, false);
			
			ImageView oImageView = (ImageView)oSetting.m_oView.findViewById(R.id.clip_icon);
			
			if (1==nPosition)
			{
				// A black background plus 1-pixel padding draws a thin frame around the avatar
				// image.
				oImageView.setBackgroundColor(Color.BLACK);
				oImageView.setPadding(1, 1, 1, 1);
				
				// This relies on m_oView having been assigned above, since the helper fetches the
				// row from the adapter and writes into that view.
				SetAvatarIcon();
			}
			else
			{
				oImageView.setImageResource(oSetting.m_nImage);
				
				if (nPosition == 0)
				{
					// SetNickname writes the row label itself, choosing between the set and change
					// texts, so the name is not set here.
					SetNickname();
				}
				else
				{
					// For the Twitter and Facebook rows, the helpers below fill only the second
					// line, so the label is set here first.
					TextView oTextSetting = (TextView)oSetting.m_oView.findViewById(R.id.txt_info);		
					oTextSetting.setText(oSetting.m_strName);
					
					if (2 == nPosition)
					{
						SetTwitter();
					}
					else if (3 == nPosition)
					{
						SetFacebook();
					}
				}
			}
			
			return oSetting.m_oView;
		}
	}
	
	@Override
	public void DoUpdate(int nUpdateFlags)
	{
		// Only updates whose flags share a bit with this mask redraw the list.
		// notifyDataSetChanged makes getView run again, and that re-reads the user and config
		// state into new views.
		if (0!=(nUpdateFlags & 0x80002400))
		{
			m_oSettingAdapter.notifyDataSetChanged();
		}
	}
	
	///////////////////////////////
	// onItemClick Handler
	///////////////////////////////
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int nPos, long id)
	{
		// The tapped position maps straight onto the SETTING_ constants.
		switch (nPos)
		{
			case SETTING_SET_NICKNAME :
			{
				Briroto.ms_oThis.PromptForNickname(false, null);
				break;
			}
			
			case SETTING_SET_AVATAR :
			{
				// IsCreated, keyed by the dialog's class string, stops repeated taps from opening
				// a second picker. This list stays open beneath it.
				if ( ! DlgBase.IsCreated(DlgAvatarPicker.class.toString()) )
				{
					DlgAvatarPicker dlg = new DlgAvatarPicker(getContext());
					dlg.show();
				}
				
				break;
			}				

			case SETTING_TWITTER :
			{
				if ( ! DlgBase.IsCreated(DlgTwitterSettings.class.toString()) )
				{
					// The Twitter and Facebook settings close this list first and go through the
					// app's dialog queue instead of showing at once.
					dismiss();
					DlgTwitterSettings dlg = new DlgTwitterSettings(getContext(), false);
					Briroto.ms_oThis.QueueDialog(dlg);
				}
				
				break;
			}
			
			case SETTING_FACEBOOK :
			{
				if ( ! DlgBase.IsCreated(DlgFacebookSettings.class.toString()) )
				{
					dismiss();
					DlgFacebookSettings dlg = new DlgFacebookSettings(getContext(), false);
					Briroto.ms_oThis.QueueDialog(dlg);
				}
				
				break;
			}
			
			case SETTING_ADD_BRIROTO :
			{
				PromptForTicket();				
				break;
			}
			
			case SETTING_PREFERENCES :
			{
				if ( ! DlgBase.IsCreated(DlgPreferences.class.toString()) )
				{
					DlgPreferences dlg = new DlgPreferences(getContext());
					dlg.show();
				}				
				
				break;
			}
			
			case SETTING_HELP :
			{
				// Help is pushed only if it is not already the current view, so repeated taps do
				// not stack it.
				if (Briroto.EViews.Help != Briroto.ms_oThis.GetCurrentEView())
				{
					dismiss();
					Briroto.ms_oThis.PushView(Briroto.EViews.Help, Briroto.EAnimations.SlideUp, Briroto.EAnimations.SlideDown);
				}
				
				break;
			}
			
			case SETTING_ABOUT :
			{
				OnAbout();

				break;
			}
			
			default :
			{
				break;
			}
		}
	}
	
	public void PromptForTicket()
	{
		// Opens a string prompt with an empty starting text, and the entered text goes to
		// PromptForTicketCallback.Ok.
		Briroto.ms_oThis.PromptForString("PromptForTicket", false, R.string.dialog_viewglympse_title, R.drawable.dlg_add_ticket, R.string.dialog_viewglympse_info, R.string.dialog_btn_ok,  R.string.dialog_btn_cancel, "", true, 100, false, new PromptForTicketCallback());		
	}
	
	public class PromptForTicketCallback implements Briroto.PromptForStringCallback
	{
		public void Ok(String strText)
		{
			// Input is matched case-insensitively against two command words before being treated
			// as a ticket. This first one wipes the account and starts the app's exit.
			if (strText.equalsIgnoreCase("@WipeAccount"))
			{
				// Wipe the user account and exit.
				Platform.instance().m_oConfig.WipeAccount();
				Briroto.ms_oThis.StartExit();
			}
			else if (strText.equalsIgnoreCase("@Susagep"))
			{
				// Toggle debug mode.
				Platform.instance().m_oConfig.m_fDebug = ! Platform.instance().m_oConfig.m_fDebug;
				// Saved at once so the flipped debug flag persists.
				Platform.instance().m_oConfig.Save();
			}
			else
			{
				// Try and save the passed in ticket.
				long lTicketId = Helpers.Base32ToLong(strText);
				// A decoded value of 0 is taken as no ticket, so input that yields 0 is ignored.
				if (0 != lTicketId)
				{
					// Records the ticket for the main screen to focus on, queues it as received,
					// then posts to the server straight away instead of waiting.
					Briroto.ms_oThis.m_lFocusTicket = lTicketId;

					Platform.instance().m_oServerPost.AddReceivedTicket(lTicketId);

					// Send the ticket out to the server immediately.
					Platform.instance().m_oServerPost.PostNow();					
				}
			}
		}
		
		public void Cancel()
		{
		}			

		public void Dismissed(boolean fOk)
		{
			// Check if prompt was dismissed successfully.
			if (fOk)
			{
				// Close settings panel.
				dismiss();
			}
		}			
	}		

    ////////////////////////////////////////////////////////////////
    // Set Avatar Icon
    ////////////////////////////////////////////////////////////////
	protected void SetAvatarIcon()
	{
		// Each guard returns silently: no adapter after onDestroy, no view before the row is
		// drawn, or a layout without these ids.
		if (null != m_oSettingAdapter)
		{
	    	Setting		oSetting		= m_oSettingAdapter.getItem(SETTING_SET_AVATAR);
			
			if ((null != oSetting) && (null != oSetting.m_oView))
			{
				TextView	oTextSetting	= (TextView)oSetting.m_oView.findViewById(R.id.txt_info);
				ImageView	oImageView		= (ImageView)oSetting.m_oView.findViewById(R.id.clip_icon);
				                                            
				if ((null != oTextSetting) && (null != oImageView))
				{
			    	User		oUser		= Platform.instance().m_oUserList.GetSelf();
						 
					// The avatar shows only when the user, its image and that image's drawable all
					// exist. Otherwise the placeholder icon and the set-picture text are used.
					if ((null != oUser) && (null != oUser.m_oImageAvatar) && (null != oUser.m_oImageAvatar.m_oDrawable))
					{
						oTextSetting.setText(R.string.settings_picture_change);
						oImageView.setImageDrawable(oUser.m_oImageAvatar.m_oDrawable);
					}
					else
					{
						oTextSetting.setText(R.string.settings_picture);
						oImageView.setImageResource(R.drawable.user_unknown);
					}
				}		
			}
		}
	}
	
    ////////////////////////////////////
    // Set Nickname
    ////////////////////////////////////
	protected void SetNickname()
	{
		if (null != m_oSettingAdapter)
		{
	    	Setting		oSetting			= m_oSettingAdapter.getItem(SETTING_SET_NICKNAME);
			
			if ((null != oSetting) && (null != oSetting.m_oView))
			{
				TextView	oTextSetting	= (TextView)oSetting.m_oView.findViewById(R.id.txt_info);	
				TextView	oTextNickname	= (TextView)oSetting.m_oView.findViewById(R.id.txt_nickname);
				                                            
				if ((null != oTextSetting) && (null != oTextNickname))
				{
			    	User		oUser		= Platform.instance().m_oUserList.GetSelf();
			    		    	
					// A missing or empty display name hides the second line with GONE, so the row
					// collapses to one line, and also clears its text.
					if ((null != oUser) && (false == Helpers.IsEmpty(oUser.m_strDisplayName)))
					{
						oTextSetting.setText(R.string.settings_name_change);
						oTextNickname.setText(oUser.m_strDisplayName);
						oTextNickname.setVisibility(View.VISIBLE);
					}
					else
					{
						oTextSetting.setText(R.string.settings_name);
						oTextNickname.setVisibility(View.GONE);
						oTextNickname.setText("");
					}
				}		
			}
		}		
	}
	
    ///////////////////////////////
    // Set Twitter Name
    ///////////////////////////////
	protected void SetTwitter()
	{
		if (null != m_oSettingAdapter)
		{
	    	Setting	oSetting = m_oSettingAdapter.getItem(SETTING_TWITTER);
			
			if ((null != oSetting) && (null != oSetting.m_oView))
			{
				TextView oTextNickname = (TextView)oSetting.m_oView.findViewById(R.id.txt_nickname);
								
				if (null != oTextNickname)
				{
					// Twitter sign-in state comes from the credentials stored in the config.
					if (Platform.instance().m_oConfig.HasTwitterCredentials())
					{
						oTextNickname.setText("Signed In: " + Platform.instance().m_oConfig.m_strTwitterName);
					}
					else
					{
						oTextNickname.setText(R.string.settings_optional);
					}
				}
			}
		}
	}
	
    ///////////////////////////////
    // Set Facebook Name
    ///////////////////////////////
	protected void SetFacebook()
	{
		if (null != m_oSettingAdapter)
		{
	    	Setting	oSetting = m_oSettingAdapter.getItem(SETTING_FACEBOOK);
			
			if ((null != oSetting) && (null != oSetting.m_oView))
			{
				TextView oTextNickname = (TextView)oSetting.m_oView.findViewById(R.id.txt_nickname);
								
				if (null != oTextNickname)
				{
					// Facebook sign-in state is read from the running service's Facebook object,
					// while the name shown comes from the config.
					if (BrirotoService.ms_oThis.GetFacebook().IsSignedIn())
					{
						oTextNickname.setText("Signed In: " + Platform.instance().m_oConfig.m_strFacebookName);
					}
					else
					{
						oTextNickname.setText(R.string.settings_optional);
					}
				}
			}
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////
	// Show about information.
	////////////////////////////////////////////////////////////////////////////////////////		
    protected void OnAbout()
    {
        // The about text is built from fixed lines joined with single or double newlines.
        String strAbout =
        	"Version 1.23 (build 104)" +
        	"\n\n" +
        	"\u00a92007-2010 Northwind Labs Inc." +
        	"\n" +
        	"Northwind and the Northwind logos are registered trademarks of Northwind Labs Inc." +
        	"\n" +
        	"All rights reserved." +
        	"\n" +
        	"Patents pending." +
        	"\n\n" +
        	"For details and policies, please go to www.northwind.example";
            
        // Shown through the string prompt with 0 for the OK text id, a close button, no text entry
        // and no callback.
        Briroto.ms_oThis.PromptForString("About", false, R.string.dialog_about_title, R.drawable.dlg_about, strAbout, 0, R.string.dialog_btn_close, null, false, 0, false, null);
    }	
}
