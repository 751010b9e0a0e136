/*
 * Shows an active ticket on a ScupDialog screen. The title is the time left until the ticket
 * expires; below it, invitees appear two at a time with left and right arrows, and two buttons
 * open a confirm dialog to shorten or extend the ticket. onCreate builds the widgets, registers as
 * the ticket's event listener and starts a one-minute timer, and both the timer and ticket events
 * redraw the remaining time. Flicks page the invitee pair by two. onDestroy stops the timer and
 * unregisters the listener, so these two lifecycle methods must stay paired.
 */
package com.briroto.android.briroto.partners.fit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.projectb.AvatarHelpers;
import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.ui.GDrawableExt;
import com.samsung.android.sdk.cup.ScupButton;
import com.samsung.android.sdk.cup.ScupDialog;
import com.samsung.android.sdk.cup.ScupLabel;

public class FitActiveBrirotoDialog extends FitDialogBase implements GEventListener
{
    private final FitApp _fitApp;
    private final Context _context;

    private final GTicket _ticket;

    private ScupLabel _leftIndicator;
    private ScupLabel _rightIndicator;

    private ScupLabel _titleLabel;

    private ScupLabel _invite1Label;
    private ScupLabel _invite2Label;

    /**
     * Index of the invitee shown in the first label. It starts at 0 and moves only in steps of
     * two, so it is always even, and after any scroll it stays below the invite count.
     */
    private int _currentInviteShowing;

    /**
     * Created with the dialog, so the timer runnables run on the looper of the thread that built
     * it.
     */
    private Handler _handler = new Handler();
    private TimerUpdate _timerRunnable;

    /**
     * The last confirm dialog opened from the buttons; eventsOccurred reads it so it does not
     * leave the screen while that dialog is up.
     */
    private FitConfirmModifyDialog _confirmDialog;

    /**
     * Repaints and then reposts itself every minute, forming a chain that runs until
     * cancelTimerUpdate removes the pending post.
     */
    private class TimerUpdate implements Runnable
    {
        @Override
        public void run()
        {
            showRemainingTime();
            update();
            _handler.postDelayed(_timerRunnable, 60000);
        }
    }

    public FitActiveBrirotoDialog(Context context, FitApp fitApp, GTicket ticket)
    {
        super(context, 3);

        _fitApp = fitApp;
        _context = context;
        _ticket = ticket;
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int flags, Object instance)
    {
        // Only type 4 events are handled. Bit 0x10 is tested first, so an event carrying both 0x10
        // and 2 refreshes the time and does not go home.
        if (type == 4)
        {
            if ((flags & 0x10) != 0)
            {
                // Refresh the remaining time display
                showRemainingTime();
                update();
            }
            else if ((flags & 2) != 0)
            {
                // Return to the home screen unless the confirm dialog is showing
                if (_confirmDialog == null || !_confirmDialog.isShowing())
                {
                    _fitApp.clearToHomeScreen();
                }
            }
        }
    }

    private void cancelTimerUpdate()
    {
        // Removing the pending post of _timerRunnable also ends its self-reposting chain.
        _handler.removeCallbacks(_timerRunnable);
    }

    private void scheduleTimerUpdate()
    {
        _timerRunnable = new TimerUpdate();
        _handler.postDelayed(_timerRunnable, 60000);	// 60000ms = 1minute
    }

    private void setupFlickListener()
    {
        setGestureListener(new ScupDialog.GestureListener()
        {
            @Override public void onSingleTap(ScupDialog dialog, float x, float y) { }
            @Override public void onDoubleTap(ScupDialog dialog, float x, float y) { }

            @Override
            public void onFlick(ScupDialog dialog, int x, int y)
            {
                // A flick with negative x moves toward later invitees; a zero or positive x moves
                // toward earlier ones.
                boolean goToTheRight = (x < 0);
                scrollInvites( goToTheRight );
            }
        });
    }



    private void scrollInvites( boolean goToTheRight )
    {
        // Pages by two because two invitee labels are shown at once.
        int bulkInc = 2;
        if (!goToTheRight)
        {
            bulkInc *= -1;
        }

        // We want to scroll here
        if (((_currentInviteShowing + bulkInc) >= 0) &&       // Not less than the first set
            (_ticket.getInvites().length() > _currentInviteShowing + bulkInc))  // we have enough backing data to support the incremented set
        {
            // Okay go for it
            _currentInviteShowing += bulkInc;

            // Example with 5 invites: from 2, a right flick gives 4 (5 > 4 passes) and shows
            // invite 4 with the second label cleared. Another right flick needs 5 > 6 and is
            // ignored, and so is a left flick from 0.
            refreshInvites(_currentInviteShowing, _currentInviteShowing + 1);
            refreshPageIndicators();
            update();
        }
    }

    /**
     * Fills the two labels from the invite indexes first and second. The first label keeps its old
     * contents when first is out of range, which happens only with no invites; the second label is
     * blanked when second is out of range.
     */
    private void refreshInvites( int first, int second )
    {
        if ( _ticket.getInvites().length() > first )
        {
            GInvite invite = _ticket.getInvites().at(first);
            String inviteText = createInviteLabelText(invite);
            _invite1Label.setText(inviteText);

            // After setScale, a successful compress is followed by decompress and the bitmap is
            // read from the drawable. When there is no image or compress fails, the placeholder
            // icon is used.
            GDrawablePrivate avatarImage = (GDrawablePrivate) AvatarHelpers.getImage(_context, invite);
            if (null != avatarImage)
            {
                avatarImage.setScale(true, 2, 50, 50);
                if (avatarImage.compress())
                {
                    avatarImage.decompress(false);
                    BitmapDrawable image = ((GDrawableExt)avatarImage).getImage();
                    _invite1Label.setIcon(image.getBitmap());
                }
                else
                {
                    _invite1Label.setIcon( R.drawable.fit_avatar_placeholder );
                }
            }
            else
            {
                _invite1Label.setIcon( R.drawable.fit_avatar_placeholder );
            }
        }

        if ( _ticket.getInvites().length() > second )
        {
            GInvite invite = _ticket.getInvites().at(second);
            String inviteText = createInviteLabelText(invite);
            _invite2Label.setText(inviteText);
            // Same avatar steps as for the first label.
            GDrawablePrivate avatarImage = (GDrawablePrivate) AvatarHelpers.getImage(_context, invite);
            if (null != avatarImage)
            {
                avatarImage.setScale(true, 2, 50, 50);
                if (avatarImage.compress())
                {
                    avatarImage.decompress(false);
                    BitmapDrawable image = ((GDrawableExt)avatarImage).getImage();
                    _invite2Label.setIcon(image.getBitmap());
                }
                else
                {
                    _invite2Label.setIcon( R.drawable.fit_avatar_placeholder );
                }
            }
            else
            {
                _invite2Label.setIcon( R.drawable.fit_avatar_placeholder );
            }
        }
        else
        {
            _invite2Label.setText("");
            _invite2Label.setIcon(null);
        }
    }

    private void refreshPageIndicators()
    {
        // Example: with 5 invites at index 2 both arrows show (2 > 0 and 5 > 4); at index 4 only
        // the left one does, since 5 > 6 fails.
        boolean canGoLeft = (_currentInviteShowing > 0);
        boolean canGoRight = (_ticket.getInvites().length() > (_currentInviteShowing + 2));

        _leftIndicator.setText((canGoLeft) ? "<" : "");
        _rightIndicator.setText((canGoRight) ? ">" : "");
    }

    private String createInviteLabelText(GInvite invite)
    {
        StringBuilder contactNameBuilder = new StringBuilder();

        // Falls back to the address when there is no name, and keeps at most the first 10
        // characters.
        String name = invite.getName();
        if ( name == null )
            name = invite.getAddress();

        if ( name != null && name.length() > 10 )
            name = name.substring(0, 10);

        contactNameBuilder.append(name);
        contactNameBuilder.append("\n");

        // A last view time of zero or less is shown as never viewed.
        if ( invite.getLastViewTime() > 0 )
        {
            long viewedAtTime = invite.getLastViewTime();
            // Elapsed milliseconds since the last view, taken from the same clock as the
            // remaining-time title.
            long viewedTimeFinal = G.get().getBriroto().getTime() - viewedAtTime;

            // Example: 7,500,000 ms elapsed gives hoursAgo 2 and minsAgo 5, and only the hours are
            // shown; 300,000 ms gives 0 hours and shows 5 minutes.
            int hoursAgo = (int) (viewedTimeFinal / (1000 * 60 * 60));
            int minsAgo = (int) (viewedTimeFinal / (1000 * 60)) % 60;

            if (hoursAgo > 0)
            {
                String hourName = String.valueOf(hoursAgo) +
                    " " +
                    ((hoursAgo > 1) ? _context.getString(R.string.timer_hours) : _context.getString(R.string.timer_hour));
                contactNameBuilder.append(_context.getString(R.string.common_ago_1s,hourName));
            }
            else
            {
                // Zero minutes takes the plural word, so a view less than a minute ago reads as 0
                // minutes ago.
                String minName = String.valueOf(minsAgo) +
                    " " +
                    ((minsAgo > 1 || minsAgo == 0) ? _context.getString(R.string.timer_minutes) : _context.getString(R.string.timer_minute));
                contactNameBuilder.append(_context.getString(R.string.common_ago_1s,minName));
            }
        }
        else
        {
            contactNameBuilder.append(_context.getResources().getString(R.string.viewers_never_viewed));
        }

        return contactNameBuilder.toString();
    }

    @Override
    protected void onCreate()
    {
        super.onCreate();

        setWidgetGap(0);
        setWidgetAlignment(2);
        setBackgroundColor(_context.getResources().getColor(R.color.fit_bg));

        // Registered before any widget exists; onDestroy removes it.
        _ticket.addListener(this);

        _leftIndicator = new ScupLabel(this);
        _leftIndicator.setAlignment(240);
        _leftIndicator.setWidth(10);
        _leftIndicator.setHeight(-2);
        _leftIndicator.setMargin(0, 0, 0, 0);
        _leftIndicator.setPadding(0, 0, 0, 0);
        _leftIndicator.setTextSize(8);
        _leftIndicator.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _leftIndicator.show();

        _titleLabel = new ScupLabel(this);
        _titleLabel.setAlignment(192);
        _titleLabel.setWidth(80);
        _titleLabel.setHeight(-2);
        _titleLabel.setMargin(0, 0, 0, 0);
        _titleLabel.setPadding(0, 0, 0, 0);
        _titleLabel.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        // Needs _titleLabel to exist, so this call must stay after the label is created.
        showRemainingTime();
        _titleLabel.show();

        _rightIndicator = new ScupLabel(this);
        _rightIndicator.setAlignment(240);
        _rightIndicator.setWidth(10);
        _rightIndicator.setHeight(-2);
        _rightIndicator.setMargin(0, 0, 0, 0);
        _rightIndicator.setPadding(0, 0, 0, 0);
        _rightIndicator.setTextSize(8);
        _rightIndicator.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        _rightIndicator.show();

        // Starts the one-minute refresh chain; cancelTimerUpdate in onDestroy stops it.
        scheduleTimerUpdate();

        setupInviteLabels();

        // Labels and initial contacts displayed
        refreshInvites(0, 1);
        // Index 0 matches the pair just drawn, and the indicator refresh below reads it.
        _currentInviteShowing = 0;
        refreshPageIndicators();

        showActionButtons();

        showBackButton(_context, _fitApp);

        // Listen for flicks
        setupFlickListener();

        // Add this page to the dialog stack
        _fitApp._dialogList.add(this);
    }

    private void setupInviteLabels()
    {
        _invite1Label = new ScupLabel(this);
        _invite1Label.setAlignment(64);
        _invite1Label.setWidth(47);
        _invite1Label.setMargin(6,0,0,0);
        _invite1Label.setPadding(0,0,0,0);
        _invite1Label.setIconPosition(1);
        _invite1Label.setTextSize(6);
        _invite1Label.show();

        _invite2Label = new ScupLabel(this);
        _invite2Label.setAlignment(64);
        _invite2Label.setWidth(-1);
        _invite2Label.setMargin(0,0,0,0);
        _invite2Label.setPadding(0,0,0,0);
        _invite2Label.setIconPosition(1);
        _invite2Label.setTextSize(6);
        _invite2Label.show();
    }

    private void showRemainingTime()
    {
        long currentTime = G.get().getBriroto().getTime();

        // Convert milliseconds to remaining hours and remaining minutes
        long actualMilliseconds = _ticket.getExpireTime() - currentTime;
        // Example: 7,500,000 ms left gives 2 hours and 5 minutes, shown with the resource words
        // for hours and minutes. Exactly 3,600,000 ms shows only the hour part. With under a
        // minute left, or past expiry, both values are zero or negative, so the title becomes
        // empty.
        int hours = (int) (actualMilliseconds / (3600 * 1000));							// Figure out how many hours are remaining
        int minsLeft = (int) (actualMilliseconds / (1000 * 60)) % 60;		// Figure out the remaining minutes after we use the hours
        StringBuilder minAndHourLabel = new StringBuilder();

        if (hours > 0)
        {
            minAndHourLabel.append(hours);
            minAndHourLabel.append(" ");
            minAndHourLabel.append((hours > 1) ? _context.getString(R.string.timer_hours) : _context.getString(R.string.timer_hour));
            minAndHourLabel.append(" ");
        }
        if (minsLeft > 0)
        {
            minAndHourLabel.append(minsLeft);
            minAndHourLabel.append(" ");
            minAndHourLabel.append((minsLeft > 1) ?  _context.getString(R.string.timer_minutes) : _context.getString(R.string.timer_minute));
        }

        _titleLabel.setText(minAndHourLabel.toString());
    }

    private void showActionButtons()
    {
        // Three background colors per button; the middle entry is PRESSED_BG and the other two use
        // the normal button color.
        int [] textColorSet = new int [3];
        textColorSet[0] = _context.getResources().getColor(R.color.fit_button_bg);
        textColorSet[1] = PRESSED_BG;
        textColorSet[2] = _context.getResources().getColor(R.color.fit_button_bg);

        // Shorten button
        ScupButton shortenButton = new ScupButton( this );
        shortenButton.setBackgroundColor( textColorSet );
        shortenButton.setText(_context.getString(R.string.history_button_expire));
        shortenButton.setTextColor(_context.getResources().getColor(R.color.fit_title_color));
        shortenButton.setAlignment( 240 );
        shortenButton.setMargin(8, 1, 2, 0);
        shortenButton.setWidth(45);
        shortenButton.setHeight(-1);
        // The shorten button passes 1 and the add-time button passes 0. The returned dialog is
        // kept so eventsOccurred can check whether it is showing.
        shortenButton.setClickListener( new ScupButton.ClickListener() { @Override public void onClick(ScupButton button) {
            _confirmDialog = _fitApp.showConfirmModifyDialog(_ticket, 1);
        }} );
        shortenButton.show();

        // Add time button
        ScupButton addTimeButton = new ScupButton( this );

        textColorSet = new int [3];
        textColorSet[0] = _context.getResources().getColor(R.color.fit_button_bg);
        textColorSet[1] = PRESSED_BG;
        textColorSet[2] = _context.getResources().getColor(R.color.fit_button_bg);

        addTimeButton.setBackgroundColor( textColorSet );
        addTimeButton.setText( _context.getString( R.string.history_button_add_15 ) );
        addTimeButton.setTextColor(_context.getResources().getColor(R.color.fit_orange_text));
        addTimeButton.setAlignment( 240 );
        addTimeButton.setMargin( 0, 1, 0, 0 );
        addTimeButton.setWidth(-1);
        addTimeButton.setHeight(-1);
        addTimeButton.setClickListener( new ScupButton.ClickListener() { @Override public void onClick(ScupButton button) {
            _confirmDialog = _fitApp.showConfirmModifyDialog(_ticket, 0);
        }} );
        addTimeButton.show();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the timer and detaches from the ticket, so neither timer posts nor ticket events
        // reach this dialog afterwards.
        super.onDestroy();

        cancelTimerUpdate();

        _ticket.removeListener(this);
    }
}
