/*
 * Applies one change to a ticket, chosen by the modification constant: either 15 more minutes or
 * immediate expiry. It then walks the screen through its states. onCreate subscribes to the
 * ticket's events, builds a title, two message labels and a progress bar, shows the "in progress"
 * state, and only then starts the change. When eventsOccurred reports the change, the dialog shows
 * the finished state and posts a runnable on the shared Handler. Four seconds later that runnable
 * either goes back one dialog or clears to the home screen. The back button posts the same
 * runnables, and onDestroy unsubscribes from the ticket.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.os.Handler;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.lib.GTicketPrivate;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;
import com.samsung.android.sdk.cup.ScupProgressBar;

public class FitConfirmModifyDialog extends FitDialogBase implements GEventListener
{

    public FitConfirmModifyDialog(Context context, FitApp fitApp, GTicket ticket, int modification)
    {
        super(context, 3);

        _context = context;
        _fitApp = fitApp;
        _ticket = (GTicketPrivate)ticket;
        _modification = modification;
        _isShowing = false;
        _handler = new Handler();
        _clearToHomeRunnable = new ClearToHomeRunnable();
        _normalBackRunnable = new NormalBackRunnable();
    }

    private void add15Minutes()
    {
        final long now = G.get().getBriroto().getTime();

        // The value passed to modify is the time from now until the new expiry. A ticket with 10
        // minutes left (600000 ms) gets 600000 + 900000 = 1500000 ms, which is 25 minutes. The int
        // cast holds values only up to Integer.MAX_VALUE ms, about 24.8 days.
        long remaining = _ticket.getExpireTime() - now + 900000L;
        int duration = (int)remaining;

        _ticket.modify(duration, null, null);
    }

    private void expire()
    {
        _ticket.expire();
    }
    
    private String formatRemainingTime(GTicket ticket)
    {
        // Format duration.
        final long now = G.get().getBriroto().getTime();

        // Hours come from whole hours of the remaining time, and minutes from what is left over.
        // For example, 5400000 ms gives 1 hour and 30 minutes, so the text reads "1 hour 30
        // minutes remaining" built from the string resources. Below one minute, or when the
        // remaining time is negative, both parts are zero and only the space and the "remaining"
        // word are produced.
        long remaining = ticket.getExpireTime() - now;
        int hours = (int)(remaining / (60 * 60 * 1000));
        int minutes = (int)(remaining / (60 * 1000)) % 60;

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

        // The leading space is always appended, so the "remaining" word is separated from any
        // number before it.
        builder.append(" ");
        builder.append(_context.getString(R.string.history_text_remaining).toLowerCase());

        return builder.toString();
    }

    private int getRemainingTimeAsPercentage(GTicket ticket)
    {
        final long now = G.get().getBriroto().getTime();
        long remaining = ticket.getExpireTime() - now;

        // Remaining time of zero or less yields 1 rather than 0. This matches the fixed value that
        // showExpired sets on the bar.
        int percentage = 1;
        if(remaining > 0)
        {
            // The percentage is remaining time over the ticket's duration, truncated. For example,
            // 30 minutes left of a 120-minute duration gives 25.
            float exactPercentage = (float)remaining / (float)ticket.getDuration() * 100.0f;
            percentage = (int)exactPercentage;
        }

        return percentage;
    }
    
    private void initializeScreen()
    {
        // Only the title is shown here. The message labels and the progress bar are shown by
        // whichever state method runs next, each of which sets their text and colours first.
        _titleLabel = new ScupLabel(this);
        _titleLabel.setAlignment(192);
        _titleLabel.setWidth(-1);
        _titleLabel.setHeight(-2);
        _titleLabel.setBackgroundColor(_context.getResources().getColor(R.color.fit_title_bg));
        _titleLabel.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _titleLabel.setTextSize(6.0f);
        _titleLabel.show();

        _messageLabel1 = new ScupLabel(this);
        _messageLabel1.setAlignment(64);
        _messageLabel1.setWidth(-2);
        _messageLabel1.setHeight(-2);
        _messageLabel1.setMargin(10.0f, 4.0f, 0.0f, 0.0f);
        _messageLabel1.setPadding(0.0f, 0.0f, 0.0f, 0.0f);
        _messageLabel1.setTextSize(6.0f);

        _messageLabel2 = new ScupLabel(this);
        _messageLabel2.setAlignment(64);
        _messageLabel2.setWidth(-1);
        _messageLabel2.setHeight(-2);
        _messageLabel2.setMargin(0.0f, 4.0f, 0.0f, 0.0f);
        _messageLabel2.setPadding(0.0f, 0.0f, 0.0f, 0.0f);
        _messageLabel2.setTextSize(6.0f);

        _progressBar = new ScupProgressBar(this, 0);
        _progressBar.setWidth(-1);
        _progressBar.setProgressColor(_context.getResources().getColor(R.color.fit_progress_bar));
        _progressBar.setBackgroundColor(_context.getResources().getColor(R.color.fit_progress_bar_bg));
        _progressBar.setMargin(10.0f, 2.0f, 10.0f, 6.0f);
        // The 0–100 range matches the whole-number percentages from getRemainingTimeAsPercentage.
        _progressBar.setMax(100);
        _progressBar.setMin(0);
    }

    private void showAdded15Mins()
    {
        String labelText = _context.getString(R.string.fit_fifteen_minutes_added);
        _messageLabel1.setText(labelText);
        _messageLabel1.setTextColor(_context.getResources().getColor(R.color.fit_orange_text));
        _messageLabel1.show();

        labelText = _context.getString(R.string.fit_to_active_briroto);
        _messageLabel2.setText(labelText);
        _messageLabel2.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _messageLabel2.show();

        int percentage = getRemainingTimeAsPercentage(_ticket);
        _progressBar.setProgress(percentage);
        _progressBar.show();

        labelText = formatRemainingTime(_ticket);
        _titleLabel.setText(labelText);

        update();

        // Any pending back runnable, for example one posted by the back button, is removed first,
        // so only one back runs, four seconds after the change is reported.
        _handler.removeCallbacks(_normalBackRunnable);
        _handler.postDelayed(_normalBackRunnable, 1000 * 4);
    }

    private void showAdding15Mins()
    {
        String labelText = _context.getString(R.string.fit_adding);
        _messageLabel1.setText(labelText);
        _messageLabel1.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _messageLabel1.show();

        labelText = _context.getString(R.string.fit_fifteen_minutes);
        _messageLabel2.setText(labelText);
        _messageLabel2.setTextColor(_context.getResources().getColor(R.color.fit_orange_text));
        _messageLabel2.show();

        int percentage = getRemainingTimeAsPercentage(_ticket);
        _progressBar.setProgress(percentage);
        _progressBar.show();

        labelText = formatRemainingTime(_ticket);
        _titleLabel.setText(labelText);

        update();
    }

    private void showCustomBackButton()
    {
        // After an expiry, back goes to the home screen instead of the previous dialog. For any
        // other modification it goes back one dialog, through the same runnables that the timed
        // steps post.
        setBackEnabled(true);
        setBackPressedListener(new BackPressedListener() {
			@Override
			public void onBackPressed(final ScupDialog scupDialog) 
			{
                                if(EXPIRE == _modification)
				{
	                _handler.removeCallbacks(_clearToHomeRunnable);
	                _handler.post(_clearToHomeRunnable);
                                }
				else
				{
	                _handler.removeCallbacks(_normalBackRunnable);
	                _handler.post(_normalBackRunnable);
				}

			}
        });
    }

    private void showExpired()
    {
        String labelText = _context.getString(R.string.fit_current_briroto_has_been);
        _messageLabel1.setText(labelText);
        _messageLabel1.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _messageLabel1.show();

        labelText = _context.getString(R.string.history_ticket_state_expired).toLowerCase();
        _messageLabel2.setText(labelText);
        _messageLabel2.setTextColor(_context.getResources().getColor(R.color.fit_orange_text));
        _messageLabel2.show();

        // The bar is fixed at 1 instead of reading the ticket's time.
        _progressBar.setProgress(1);
        _progressBar.show();

        labelText = _context.getString(R.string.history_ticket_state_expired);
        _titleLabel.setText(labelText);

        update();

        // This post does not clear earlier posts of the same runnable first, unlike the path in
        // showAdded15Mins.
        _handler.postDelayed(_clearToHomeRunnable, 1000 * 4);
    }

    private void showExpiring()
    {
        String labelText = _context.getString(R.string.ford_post_expire_briroto_line_2);
        _messageLabel1.setText(labelText);
        _messageLabel1.setTextColor(_context.getResources().getColor(R.color.fit_orange_text));
        _messageLabel1.show();

        // The second line is a literal word rather than a string resource.
        labelText = "Briroto";
        _messageLabel2.setText(labelText);
        _messageLabel2.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _messageLabel2.show();

        int percentage = getRemainingTimeAsPercentage(_ticket);
        _progressBar.setProgress(percentage);
        _progressBar.show();

        labelText = formatRemainingTime(_ticket);
        _titleLabel.setText(labelText);

        update();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj)
    {
        // Only type 4 is handled. Bit 0x10 of the code is tested before bit 2, so a code with both
        // set, such as 0x12, takes the first branch. When the modification is EXPIRE, that branch
        // does nothing, and the expired state is not shown for that event. Case 4 falls through to
        // default, which only breaks.
        switch(type)
        {
            case 4:
                if(0 != (code & 0x10))
                {
                    if(ADD_15_MINUTES == _modification)
                    {
                        showAdded15Mins();
                    }
                }
                else if(0 != (code & 2))
                {
                    showExpired();
                }
            default:
                break;
        }
    }

    public boolean isShowing()
    {
        // True from onCreate until onDestroy.
        return _isShowing;
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();

        _isShowing = true;
        setWidgetGap(0.0f);
        setWidgetAlignment(2);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        // The listener is attached before add15Minutes or expire runs, so any event the change
        // raises reaches eventsOccurred.
        _ticket.addListener(this);
        initializeScreen();
        switch(_modification)
        {
        	case ADD_15_MINUTES:
            {
                // The "in progress" state is drawn before the change starts, so its title and bar
                // show the time left before the change.
                showAdding15Mins();
                add15Minutes();
            }
            break;
        	
        	case EXPIRE:
            {
        		showExpiring();
                expire();
            }
            break;

        	// Any other modification value changes nothing on the ticket and shows none of the
        	// state screens; the back button still works and goes back one dialog.
        	default:
        		break;
        }
        showCustomBackButton();

        _fitApp._dialogList.add(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        _isShowing = false;
        // Unsubscribing here stops eventsOccurred from updating widgets after the dialog is
        // destroyed. Runnables already posted on the Handler are not removed.
        _ticket.removeListener(this);
    }

    private class ClearToHomeRunnable implements Runnable
    {
		@Override
		public void run()
		{
			// Used after an expiry, both by the timed step and by the back button.
			_fitApp.clearToHomeScreen();
		}
    }

    private class NormalBackRunnable implements Runnable
    {
		@Override
		public void run()
		{
			// The dialog leaves the app's dialog list before finishing, the same two steps as the
			// back button in FitDialogBase.
			_fitApp._dialogList.remove(FitConfirmModifyDialog.this);
			finish();
		}
    }

    private Context _context;
    private FitApp _fitApp;
    private boolean _isShowing;
    private Handler _handler;
    private ClearToHomeRunnable _clearToHomeRunnable;
    private NormalBackRunnable _normalBackRunnable;

    private ScupLabel _titleLabel;
    private ScupLabel _messageLabel1;
    private ScupLabel _messageLabel2;
    private ScupProgressBar _progressBar;

    private GTicketPrivate _ticket;
    /**
     * Expected to be ADD_15_MINUTES or EXPIRE. It picks both the change made in onCreate and where
     * the back button leads.
     */
    private int _modification;
    public static final int ADD_15_MINUTES	= 0;
    public static final int EXPIRE			= 1;
}
