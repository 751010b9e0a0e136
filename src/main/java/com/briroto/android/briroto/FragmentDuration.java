/*
 * Lets the user set or change a ticket's trip duration through a TimerControl and writes the
 * result back into the TicketBuilder that the caller supplied. The builder travels in the fragment
 * arguments inside a Data holder; onCreateView recovers it and onViewCreated configures the timer
 * from it. The timer then calls back into this fragment to update the help and expiry texts as the
 * user adjusts it. The set button and the timer's completion callback both copy the chosen
 * duration into the builder before the fragment is popped.
 */
package com.briroto.android.briroto;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.lib.Debug;

import java.util.Date;

/**
 *
 * Fragment to modify trip duration.
 *
 */
public class FragmentDuration extends GFragment implements TimerControl.TimerListener {
    /**
     *
     * Container to hold data to persist across reconfigurations.
     *
     */
    protected static class Data {
        /*package*/ TicketBuilder _ticketBuilder;

        /**
         * Holds the caller's TicketBuilder by reference, so edits made by this fragment land in
         * the caller's object.
         */
        public Data(final TicketBuilder ticketBuilder) {
            _ticketBuilder = ticketBuilder;
        }
    }

    /**
     *
     * Creates new fragment instance
     *
     * @param configurator TicketBuilder instance to modify
     * @return New fragment instance
     */
    public static FragmentDuration newInstance(final TicketBuilder configurator){
        FragmentDuration fragmentDuration = new FragmentDuration();

        Bundle args = new Bundle();
        // The Data object rides in the arguments bundle so that onCreateView can recover the
        // builder with getFragmentObject.
        FragmentBase.attachFragmentObject(args, new Data(configurator));

        fragmentDuration.setArguments(args);
        return fragmentDuration;
    }

    @Override
    protected boolean wantLocation() {
        return true;
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.duration_title);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Data data = getFragmentObject(Data.class);
        // Without a builder there is nothing to edit, so no view is inflated; with a null view
        // Android does not call onViewCreated, which would otherwise dereference _ticketBuilder.
        if (data == null || data._ticketBuilder == null) {
            Debug.log(Debug.WARNING, "FragmentDuration created with no TicketBuilder");
            return null;
        }
        _ticketBuilder = data._ticketBuilder;
        return layoutInflater.inflate(R.layout.fragment_duration, viewGroup, false);
    }

    /**
     * Update help text and color based on trip duration
     * @param durationMs Duration in milliseconds
     */
    private void updateHelpTextAndColor(long durationMs) {
        // Warn about durations longer than 4 hours
        boolean isHighDuration = durationMs > 14400000L;
        _textHelp = getView().findViewById(R.id.text_help);
        // The test is strictly greater than 14400000 ms (4 × 3600 × 1000): exactly 4 h shows
        // normal help, and 4 h plus 1 ms shows the warning. The warning outranks both help texts,
        // and the colour uses the same test, so magenta appears only with the warning.
        if (isHighDuration) {
            H.setText(_textHelp, R.string.high_duration_warning);
        }
        else if (_isModify) {
            H.setText(_textHelp, R.string.timer_modify_help);
        }
        else {
            H.setText(_textHelp, R.string.timer_set_help);
        }
        _textHelp.setTextColor(isHighDuration
                ? ContextCompat.getColor(getContext(), R.color.magenta_text)
                : ContextCompat.getColor(getContext(), R.color.grey_179));
    }

    /**
     *  Updates time in ticket if user changed it.
     */
    private void updateTicketTime() {
        TimerControl timerControl = getView().findViewById(R.id.timer);
        // The listener is detached first, so no duration or expire callbacks reach this fragment
        // while it is being popped.
        timerControl.setListener(null);
        // Unless we're modifying the ticket and the expire time was not changed, update the duration
        if (TicketBuilder.Type.Modify != _ticketBuilder._type || timerControl.getExpireTime() != _ticketBuilder._originalTicket.getExpireTime()) {
            // The write is skipped only when modifying and the expire time still equals the
            // original ticket's; a new ticket always takes the timer's duration.
            _ticketBuilder._durationMs = timerControl.getDuration();
        }
    }

    @Override
    public void onDurationChanged(long durationMs) {
        // Callbacks can arrive after the view is gone, and updateHelpTextAndColor calls getView()
        // without a check.
        if (getView() != null) {
            updateHelpTextAndColor(durationMs);
        }
    }

    @Override
    public void onExpireTimeChanged(long expireTime) {
        if (getView() != null) {
            // The label is followed by the bold time in the device's 12/24-hour format,
            // lowercased, so "3:05 PM" shows as "3:05 pm".
            H.setText((TextView) getView().findViewById(R.id.text_expires), new FormattedTextBuilder()
                    .append(getString(R.string.timer_expires_at))
                    .beginBold()
                    .append(" " + DateFormat.getTimeFormat(getContext()).format(new Date(expireTime)).toLowerCase())
                    .endBold());
        }
    }

    @Override
    public void onUserActionComplete() {
        // Timer has completed its user action - apply the time and go back
        _modified = true;
        // Same order as the button: the builder is updated before popping, so the previous screen
        // reads the new duration.
        updateTicketTime();
        popFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        TimerControl timerControl = getView().findViewById(R.id.timer);
        // The listener is attached before the mode is set, so any callbacks those setters raise
        // already update the texts.
        timerControl.setListener(this);
        timerControl.setBriroto(G.get().getBriroto());
        timerControl.setTypefaces(G.get().getTypeface(Typeface.NORMAL), G.get().getTypeface(Typeface.BOLD));
        // Must be set before updateHelpTextAndColor, which reads it to choose the help string.
        _isModify = TicketBuilder.Type.Modify == _ticketBuilder._type;
        if (_isModify) {
            timerControl.setModifyMode(_ticketBuilder._originalTicket.getExpireTime());
        }
        else if (-1 != _ticketBuilder._durationMs) {
            // A value of -1 marks a builder with no chosen duration; the timer then keeps its own
            // starting state.
            timerControl.setDurationMode(_ticketBuilder._durationMs);
        }

        // Seeds the help text from the stored duration; -1 is below the threshold, so it yields
        // the normal help text.
        updateHelpTextAndColor(_ticketBuilder._durationMs);

        Button timeButton = getView().findViewById(R.id.button_set_time);
        H.setText(timeButton, _isModify? R.string.timer_button_modify : R.string.timer_button_set);

        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTicketTime();
                popFragment();
            }
        });
    }

    private TextView _textHelp;
    private boolean _modified = false;

    /**
     * The caller's builder instance, edited in place by updateTicketTime.
     */
    private TicketBuilder _ticketBuilder;
    /** true if modifying ticket, false if creating new one */
    private boolean _isModify;

}
