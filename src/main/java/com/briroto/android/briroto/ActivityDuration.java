/*
 * Shows a timer screen where the user picks a duration for a new ticket or changes the expiry of
 * an existing one. The TicketBuilder travels through the launching Intent via attachActivityObject
 * and is read back in onCreate, which uses its type to set the TimerControl's mode and the title
 * and button text. While the screen is in the foreground the control reports expiry changes to
 * onExpireTimeChanged, which refreshes the expiry label. onPause detaches the listener and writes
 * the control's duration back into the shared builder, so the chosen value survives however the
 * screen is closed.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.briroto.controls.TimerControl.TimerListener;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.Date;

public class ActivityDuration extends ActivityBase
    implements TimerListener
{
    /**
     * A null parent falls back to the current activity from the window manager. The builder is
     * passed by attaching it to the Intent, not by copying fields, so this screen edits the
     * caller's builder directly.
     */
    public static void start(android.app.Activity parent, TicketBuilder builder)
    {
        // Use default parent if we didn't get one.
        if (null == parent)
        {
            parent = G.get().getWindowManager().getCurrentActivity();
        }

        // Launch Activity with duration data.
        Intent intent = new Intent(parent, ActivityDuration.class);
        // The object must be attached before startActivity, because the new instance reads it back
        // in onCreate.
        attachActivityObject(intent, builder);
        parent.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // If Activity is started without TicketBuilder, it's fatal.  Exit immediately.
        _ticketBuilder = Helpers.tryCast(getActivityObject(), TicketBuilder.class);
        // A missing or wrongly typed activity object leaves nothing to edit, so the screen closes
        // before any layout is inflated.
        if (null == _ticketBuilder)
        {
            Debug.log(Debug.WARNING, "ActivityDuration created with no TicketBuilder");
            finish();
            return;
        }

        // Set content view.
        setContentView(R.layout.activity_duration);

        // Find timer control.
        TimerControl control = (TimerControl)findViewById(R.id.timer_control);
        control.setListener(this);
        control.setBriroto(G.get().getBriroto());
        control.setTypefaces(G.get().getTypeface(0), G.get().getTypeface(1));

        // Set default mode.
        boolean modify = (TicketBuilder.Type.Modify == _ticketBuilder._type);
        // Modify mode seeds the control with the original ticket's expiry time. Create mode seeds
        // it with a stored duration only when that is not -1; otherwise the control keeps its own
        // starting value.
        if (modify)
        {
            control.setModifyMode(_ticketBuilder._originalTicket.getExpireTime());
        }
        else
        {
            if (-1 != _ticketBuilder._durationMs)
            {
                control.setDurationMode(_ticketBuilder._durationMs);
            }
        }

        // Modify UI based on type of ticket we are making (modify/create).
        H.setText((TextView)findViewById(R.id.label_duration), modify ? R.string.text_activity_duration_title_change : R.string.text_activity_duration_title_start);
        Button button = (Button)findViewById(R.id.button_save);
        H.setText(button, modify ? R.string.text_action_done : R.string.text_action_save);
        button.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Finishing is enough to save, because onPause copies the control's value into
                    // the builder as the activity leaves the foreground.
                    finish();
                }
            }
        );
}

    @Override
    protected void onResume()
    {
        super.onResume();

        // The control calls into this activity again while it is in the foreground.
        TimerControl control = (TimerControl)findViewById(R.id.timer_control);
        // onPause clears the listener, so it is attached again on every resume.
        control.setListener(this);
    }

    @Override
    protected void onPause()
    {
        TimerControl control = (TimerControl)findViewById(R.id.timer_control);
        // Detached first so the control stops calling back into an activity that is no longer in
        // the foreground.
        control.setListener(null);

        //  Save duration or expiry time.
        boolean changed = (TicketBuilder.Type.Modify != _ticketBuilder._type) ||
                          (control.getExpireTime() != _ticketBuilder._originalTicket.getExpireTime());
        if (changed)
        {
            // The builder gets a duration even in Modify mode, not the expiry time the comparison
            // used.
            _ticketBuilder._durationMs = control.getDuration();
    }

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    //
    // ActivityBase overrides
    //

    @Override
    protected boolean wantLocation()
    {
        // Tells ActivityBase that this screen wants location, with no condition.
        return true;
    }

    //
    // TimerListener implementation
    //

    @Override
    public void onDurationChanged(long duration)
    {
    }

    @Override
    public void onExpireTimeChanged(long expiryMs)
    {
        // The time is formatted with the device's 12- or 24-hour time format, lower-cased, and
        // shown in bold after the prefix string with one space between them.
        H.setText((TextView)findViewById(R.id.label_expires),
            new FormattedTextBuilder()
            .append(getString(R.string.text_activity_duration_current_expiry_prefix))
                .beginBold()
                .append(' ' + (DateFormat.getTimeFormat(this))
                                .format(new Date(expiryMs)).toLowerCase()
                       )
                .endBold()
            );
    }

    @Override
    public void onUserActionComplete()
    {
        // Finishing here leads to onPause, which saves the control's duration into the builder.
        _modified = true;
        finish();
    }

    //
    // Private bits
    //

    private TicketBuilder _ticketBuilder;
    private boolean _modified = false;
}
