/*
 * Builds a watch dialog that shows an invite someone sent: a title label, then a label with the
 * sender's name, and a label with the avatar, the invite message and the time the invite has left.
 * onCreate sets the layout and title, installs the action button, fills in the ticket details,
 * adds the back button and then adds the dialog to the app's shared _dialogList. Pressing the
 * action button marks the ticket as viewed and opens the map for that ticket.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.text.format.DateUtils;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.projectb.AvatarHelpers;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.ui.GDrawableExt;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

/**
 * Notification dialog for a received invite
 */

public class FitReceivedInviteNotification extends FitDialogBase
{
	/**
	 * The app and user ticket given at construction are used both while building the labels and
	 * later inside the action button's click handler.
	 */
	private final Context _context;
	private final FitApp _fitApp;
	private final GUserTicket _userTicket;

	public FitReceivedInviteNotification(Context context, FitApp fitApp, GUserTicket userTicket)
	{
		super(context, 0);
		_context = context;
		_fitApp = fitApp;
		_userTicket = userTicket;
	}

	private void setTicketInfo()
	{
		ScupLabel name = new ScupLabel(this);
		name.setAlignment(192);

		name.setWidth(-1);
		name.setHeight(-2);
		name.setTextSize(7);
		name.setMargin(0, 0, 0, 0);
		name.setPadding(0, 0, 0, 0);
		// Uses the user's nickname if it is not null; otherwise it uses the first invite's name,
		// which requires the ticket to hold at least one invite.
		name.setText("" + (_userTicket.getUser().getNickname() != null ? _userTicket.getUser().getNickname() : _userTicket.getTicket().getInvites().at(0).getName()));
		name.show();

		ScupLabel message = new ScupLabel(this);
		message.setAlignment(64);
		message.setWidth(-1);
		message.setHeight(-2);
		message.setIconPosition(1);
		message.setTextSize(7);
		message.setTextColor(_context.getResources().getColor(R.color.fit_title_color));

		// The avatar is used only if it exists and compress() succeeds; in the other two cases the
		// placeholder drawable is shown instead.
		GDrawablePrivate inviterAvatar = (GDrawablePrivate)AvatarHelpers.getImage(_context, _userTicket.getTicket());
		if(inviterAvatar != null) {
			inviterAvatar.setScale(true, 2, 50, 50);
			if (inviterAvatar.compress()) {
				inviterAvatar.decompress(false);
				message.setIcon(((GDrawableExt)inviterAvatar).getImage().getBitmap());
			} else {
				message.setIcon(R.drawable.fit_avatar_placeholder);
			}
		} else {
			message.setIcon(R.drawable.fit_avatar_placeholder);
		}

		StringBuilder messageText = new StringBuilder();
		// The message label reads "-- message", then a new line, then the remaining time in
		// parentheses.
		messageText.append("-- ").append(_userTicket.getTicket().getMessage());
		messageText.append("\n").append("(");

		GBriroto gBriroto = G.get().getBriroto();
		long currentTime = gBriroto.getTime();
		// The time left is measured against the Briroto clock, not the device clock, in
		// milliseconds.
		long timeToLive = _userTicket.getTicket().getExpireTime() - currentTime;

		int hoursLeft = (int) (timeToLive / DateUtils.HOUR_IN_MILLIS);
		// The minute count wraps at 60 so it only holds what is left over after the hours. For
		// example, 5,400,000 ms gives 1 hour and 90 % 60 = 30 minutes, which becomes "1
		// <timer_hour> 30 <timer_minutes> ".
		int minutesLeft = (int) (timeToLive / DateUtils.MINUTE_IN_MILLIS)%60;

		StringBuilder sb = new StringBuilder();
		// A zero part is left out, and the singular string is used only for exactly 1.
		if (hoursLeft > 0) {
			sb.append(hoursLeft);
			sb.append(" " );
			sb.append(hoursLeft > 1 ? _context.getString(R.string.timer_hours) :
					_context.getString(R.string.timer_hour));
			sb.append(" ");
		}
		if (minutesLeft > 0) {
			sb.append(minutesLeft );
			sb.append(" " );
			sb.append(minutesLeft > 1 ? _context.getString(R.string.timer_minutes) :
					_context.getString(R.string.timer_minute));
			sb.append(" ");
		}
		// The lowercased "remaining" string and the closing parenthesis come after the hours and
		// minutes, and they are added even when both parts are zero.
		messageText.append(sb.append(_context.getString(R.string.history_text_remaining).toLowerCase()).append(")").toString());
		message.setText("" + messageText);
		message.show();
	}

	private void showActionButton()
	{
		setActionButton(R.drawable.fit_map_button);
		setActionButtonClickListener(new ActionButtonClickListener() {
			@Override
			public void onClick(ScupDialog scupDialog) {
				// The ticket is marked as viewed before the map is cleared and redrawn around it.
				G.get().getBriroto().viewTicket(_userTicket);
				_fitApp.clearAndShowMap(_userTicket.getTicket());
			}
		});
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
		title.setText(_context.getString(R.string.fit_briroto_from)+":");
		title.show();

		showActionButton();
		// The action button is set before the ticket labels are built, and the back button is
		// added after them.
		setTicketInfo();

		showBackButton(_context, _fitApp);

		// The dialog adds itself to the app's shared list of open dialogs once it is built.
		_fitApp._dialogList.add(this);
	}
}
