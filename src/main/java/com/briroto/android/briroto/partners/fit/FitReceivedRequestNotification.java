/*
 * Builds a watch dialog for a received location request: a title, the requester's name, and their
 * avatar with the question "share location for <duration>?". When the confirm button is pressed,
 * it builds a new ticket with the same duration and the request's invites, tags each invite with
 * the watch brand and sends it. After sending, it returns to the home screen. onCreate builds
 * these parts in order and then adds the dialog to the app's shared _dialogList.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.text.format.DateUtils;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.projectb.AvatarHelpers;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;
import com.briroto.android.ui.GDrawableExt;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

/**
 * Notification dialog for a received location request
 */

public class FitReceivedRequestNotification extends FitDialogBase
{

	private final Context _context;
	private final FitApp _fitApp;
	private final GUserTicket _userTicket;

	public FitReceivedRequestNotification(Context context, FitApp fitApp, GUserTicket userTicket)
	{
		super(context, 0);
		_context = context;
		_fitApp = fitApp;
		_userTicket = userTicket;
	}

	private void showActionButton()
	{
		setActionButton(R.drawable.fit_confirm_button);
		setActionButtonClickListener(new ActionButtonClickListener() {
			@Override
			public void onClick(ScupDialog scupDialog) {
				// The reply is a new ticket, not the received one. Only its duration and invites
				// are copied across.
				GTicketPrivate ticket = LibFactory.createTicket(false);
				ticket.setDuration(_userTicket.getTicket().getDuration());
                for (GInvite invite : _userTicket.getTicket().getInvites()) {
                    // Each invite is tagged with the brand from FitService.getBrand() before it is
                    // added, so the sent ticket is marked as coming from the watch.
                    invite.setBrand(FitService.getBrand());
                    ticket.addInvite(invite);
                }
				G.get().getBriroto().sendTicket(ticket);
                // The home screen is shown only after sendTicket returns.
                _fitApp.clearToHomeScreenFromNotification();
			}
		});
	}

	private void showRequestInfo()
	{
		ScupLabel name = new ScupLabel(this);
		name.setAlignment(192);

		name.setWidth(-1);
		name.setHeight(-2);
		name.setTextSize(7);
		name.setMargin(0, 0, 0, 0);
		name.setPadding(0, 0, 0, 0);
		// Uses the nickname if it is not null; otherwise it falls back to the first invite's name,
		// so the ticket needs at least one invite.
		name.setText("" + (_userTicket.getUser().getNickname() != null ? _userTicket.getUser().getNickname() : _userTicket.getTicket().getInvites().at(0).getName()));
		name.show();

		ScupLabel request = new ScupLabel(this);
		request.setAlignment(64);
		request.setWidth(-1);
		request.setHeight(-2);
		request.setIconPosition(1);
		request.setTextSize(7);
		request.setTextColor(_context.getResources().getColor(R.color.fit_title_color));

		GDrawablePrivate inviterAvatar = (GDrawablePrivate)AvatarHelpers.getImage(_context, _userTicket.getTicket());
		if(inviterAvatar != null) {
			// The avatar here is scaled with 70, 70, while the invite dialog uses 50, 50.
			inviterAvatar.setScale(true, 2, 70, 70);
			// The decompressed bitmap is used only when compress() succeeds; a missing avatar or a
			// failed compress both show the placeholder.
			if (inviterAvatar.compress()) {
				inviterAvatar.decompress(false);
				request.setIcon(((GDrawableExt)inviterAvatar).getImage().getBitmap());
			} else {
				request.setIcon(R.drawable.fit_avatar_placeholder);
			}
		} else {
			request.setIcon(R.drawable.fit_avatar_placeholder);
		}

        StringBuilder sb = new StringBuilder();
        sb.append(_context.getResources().getString(R.string.fit_share_location_for_label)+" ");

        // The requested duration is split into whole hours and the minutes left over after them.
        int hours = (int) (_userTicket.getTicket().getDuration() / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int)(_userTicket.getTicket().getDuration() / DateUtils.MINUTE_IN_MILLIS)%60;

        StringBuilder sb2 = new StringBuilder();
        if (hours > 0) {
            sb2.append(hours);
            sb2.append(" " );
            sb2.append(hours > 1 ? _context.getString(R.string.timer_hours) :
                    _context.getString(R.string.timer_hour));

            // The space between hours and minutes is added only when minutes follow, so a
            // whole-hour duration ends with no space before "?".
            if(minutes > 0){
                sb2.append(" ");
            }
        }

        // Both branches end with "?". For example, a 2 h duration gives "2 <timer_hours>?", 45 min
        // gives "45 <timer_minutes>?", and a duration under one minute gives just "?".
        if (minutes > 0) {
            sb2.append(minutes);
            sb2.append(" ");
            sb2.append(minutes > 1 ? _context.getString(R.string.timer_minutes) :
                    _context.getString(R.string.timer_minute));
            sb2.append("?");
        }else{
            sb2.append("?");
        }


        sb.append(sb2.toString());

		request.setText("" + sb.toString());
		request.show();
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();
		setWidgetGap(0);
		setWidgetAlignment(2);

		setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

		ScupLabel title = new ScupLabel(this);
		title.setAlignment(192);

		title.setWidth(-1);
		title.setHeight(-2);
		title.setBackgroundColor(_context.getResources().getColor(R.color.fit_title_bg));
        title.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
		title.setTextSize(6);
		title.setText(_context.getString(R.string.fit_briroto_request_from)+":");
		title.show();

		showActionButton();
		showRequestInfo();

		showBackButton(_context, _fitApp);

		_fitApp._dialogList.add(this);
	}
}
