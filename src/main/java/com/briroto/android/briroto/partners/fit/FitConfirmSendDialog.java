/*
 * Shows a summary of an existing ticket, with a confirm button that sends a new ticket built from
 * it. The summary has the name, avatar, duration, message and destination, with bracketed
 * placeholders where the message or destination is absent. On confirm, a fresh ticket gets the
 * source ticket's duration, message and destination, plus a rebuilt copy of each invite. The new
 * ticket is sent, and the app returns to its home screen. onCreate adds the title, the action
 * button, the summary and the back button, in that order, then registers the dialog in the app's
 * dialog list.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.projectb.AvatarHelpers;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.ui.GDrawableExt;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

public class FitConfirmSendDialog extends FitDialogBase
{
    public FitConfirmSendDialog(Context context, FitApp fitApp, GTicket ticket)
    {
        super(context, 3);

        _context = context;
        _fitApp = fitApp;
        _ticket = (GTicketPrivate)ticket;
    }

    private void showActionButton()
    {
        setActionButton(R.drawable.fit_confirm_button);
        setActionButtonClickListener(new ActionButtonClickListener() {
			@Override
			public void onClick(final ScupDialog scupDialog) 
			{
				// A new ticket is built rather than sending the shown one; the shown ticket is
				// only read here.
				GTicketPrivate ticketPrivate = LibFactory.createTicket(false);
	            ticketPrivate.setDuration(_ticket.getDuration());
	            ticketPrivate.setMessage(_ticket.getMessage());
	
	            for (GInvite invite : _ticket.getInvites())
	            {
	            	// Copy each invite onto the new ticket with the service's brand.
	                GInvite newInvite = BrirotoFactory.createInvite(invite.getType(), invite.getName(), invite.getAddress());
	                newInvite.setBrand(FitService.getBrand());
	                ticketPrivate.addInvite(newInvite);
	            }
	            
	            // The destination is set after the invites, by reference to the source ticket's
	            // destination object.
	            ticketPrivate.setDestination(_ticket.getDestination());

	            G.get().getBriroto().sendTicket(ticketPrivate);
	            
	            // After sending, every dialog is cleared rather than going back one step.
	            _fitApp.clearToHomeScreen();
			}
        });
    }

    private void showTicketInfo()
    {
        ScupLabel nameLabel	= new ScupLabel(this);
        nameLabel.setAlignment(192);
        nameLabel.setWidth(-1);
        nameLabel.setHeight(-2);
        nameLabel.setTextSize(7.0f);
        nameLabel.setMargin(0.0f, 0.0f, 0.0f, 0.0f);
        nameLabel.setPadding(0.0f, 0.0f, 0.0f, 0.0f);
        String name = _ticket.getName();
        // As in the active list, a nameless ticket falls back to its first invite's name, so it
        // needs at least one invite.
        if(name == null)
	    {
	    	GInvite invite = _ticket.getInvites().at(0);
	    	name = invite.getName();
	    }
        nameLabel.setText("" + name);
        nameLabel.show();
        
        ScupLabel detailsLabel = new ScupLabel(this);
        detailsLabel.setAlignment(64);
        detailsLabel.setWidth(-1);
        detailsLabel.setHeight(-2);
        detailsLabel.setIconPosition(1);
        detailsLabel.setTextSize(6.0f);
        detailsLabel.setMargin(0.0f, 0.0f, 0.0f, 0.0f);
        detailsLabel.setPadding(0.0f, 0.0f, 0.0f, 0.0f);
        detailsLabel.setTextColor(_context.getResources().getColor(R.color.fit_title_color));

        GDrawablePrivate privateAvatarDrawable = (GDrawablePrivate)AvatarHelpers.getImage(_context, _ticket);
        if (privateAvatarDrawable != null)
        {
        	// The avatar is scaled to 75 by 75 and round-tripped through compress and decompress
        	// before its bitmap is used. If compress fails, or there is no avatar, the placeholder
        	// icon is used. The cast assumes the object returned is also a GDrawableExt.
        	privateAvatarDrawable.setScale(true, 2, 75, 75);
        	if (privateAvatarDrawable.compress())
        	{
        		privateAvatarDrawable.decompress(false);
        		GDrawableExt drawableExt = (GDrawableExt)privateAvatarDrawable;
        		detailsLabel.setIcon(drawableExt.getImage().getBitmap());
        	}
            else
        	{
        		detailsLabel.setIcon(R.drawable.fit_avatar_placeholder);
        	}
        }
        else
    	{
    		detailsLabel.setIcon(R.drawable.fit_avatar_placeholder);
    	}

        String labelText	= _context.getResources().getString(R.string.fit_share_location_for_label) + " ";

        // The duration is split the same way as the remaining time in the confirm-modify dialog.
        // For example, 2700000 ms gives 0 hours and 45 minutes, so only "45 minutes" follows the
        // label. A duration under one minute adds nothing after the label.
        int hours = (int)(_ticket.getDuration() / (60 * 60 * 1000));
        int minutes = (int)(_ticket.getDuration() / (60 * 1000)) % 60;
        StringBuilder builder = new StringBuilder();
        if(hours > 0)
        {
                builder.append(hours);
                builder.append(" ");
                builder.append((hours > 1) ? _context.getString(R.string.timer_hours) : _context.getString(R.string.timer_hour));
                if(minutes > 0)
                    {
                        builder.append(" ");
                    }
        }
        if(minutes > 0)
        {
                builder.append(minutes);
                builder.append(" ");
                builder.append((minutes > 1) ? _context.getString(R.string.timer_minutes) : _context.getString(R.string.timer_minute));
        }

        labelText += builder.toString();

        // The details text has three lines: duration, message, and destination.
        labelText += "\n" + _context.getString(R.string.fit_message_label) + ": ";
        
        String message	= _ticket.getMessage();
        if(message != null)
        {
            labelText += message;
        }
        else
        {
            labelText += "[" + _context.getString(R.string.user_details_no_message) + "]";
        }

        labelText += "\n" + _context.getString(R.string.fit_destination_label) + ": ";
        
        if(_ticket.getDestination() != null)
        {
            labelText	+= _ticket.getDestination().getName();
        }
        else
        {
            labelText	+= "[" + _context.getString(R.string.auto_no_destination) + "]";
        }

        detailsLabel.setText(labelText);
        detailsLabel.show();
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();

        setWidgetGap(0.0f);
        setWidgetAlignment(2);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));
    
        ScupLabel label	= new ScupLabel(this);
        label.setAlignment(192);
        label.setWidth(-1);
        label.setHeight(-2);
        label.setBackgroundColor(_context.getResources().getColor(R.color.fit_title_bg));
        label.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        label.setTextSize(6.0f);
        String text	= _context.getString(R.string.fit_send_location);
        label.setText(text);
        label.show();
    
        showActionButton();
        showTicketInfo();
            
        showBackButton(_context, _fitApp);

        _fitApp._dialogList.add(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private final Context _context;
    private final FitApp _fitApp;
    private GTicketPrivate _ticket;
}
