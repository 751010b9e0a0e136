/*
 * Provides a test dialog that repeatedly sends a copy of a chosen favorite ticket. The number of
 * sends and the delay between them are read from two text fields. The positive button toggles
 * between start and stop, and the fragment itself is the Runnable that a Handler reposts after
 * each send. _running and _numSent are shared by start, stop, run and updateUI, which relabels the
 * button and shows progress in the title. Dismissing the dialog stops any pending send.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

public class DialogTestSend extends DialogBase implements Runnable
{
    protected static class Data
    {
        public Data()
        {
        }
    }

    /**
     * Wraps a favorite so the spinner, which shows each item's toString, lists it by ticket name.
     */
    private class TicketWrapper
    {
        GTicketPrivate  _ticket;

        @Override
        public String toString()
        {
            return Helpers.safeStr(H.getTicketName(_ticket));
        }

        private TicketWrapper(GTicketPrivate ticket)
        {
            _ticket = ticket;
        }
    }

    /**
     * Reposts run() with a delay; stop removes any pending post from it.
     */
    Handler _handler = new Handler();
    /**
     * True only while another send is scheduled.
     */
    boolean _running;
    /**
     * Sends made since the last start; it also numbers each test message.
     */
    int     _numSent;

    public static DialogTestSend newInstance()
    {
        DialogTestSend f = new DialogTestSend();
        Bundle args = new Bundle();
        DialogFragmentBase.attachFragmentObject(args, new Data());
        f.setArguments(args);
        return f;
    }

    private void start()
    {
        if (!_running)
        {
            // The first send happens right away in this call, not through the handler.
            _numSent = 0;
            run();
        }
    }

    private void stop()
    {
        if (_running)
        {
            _running = false;
            // Drops the next scheduled run so no further ticket is sent.
            _handler.removeCallbacks(this);
            updateUI();
        }
    }

    private void updateUI()
    {
        H.setText(((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE),
                  _running ? R.string.test_send_stop : R.string.test_send_start);
        String title = getString(R.string.test_send_title);
        // For example, after three sends while still going the title ends with " [Running / 3]";
        // with no sends it stays plain.
        if (_numSent > 0)    title += " [" + (_running ? "Running" : "Complete") + " / " + _numSent + "]";
        getDialog().setTitle(title);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = inflateView(R.layout.dialog_test_send, true);

        ArrayAdapter<TicketWrapper> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);

        GFavoritesManager mgr = G.get().getBriroto().getFavoritesManager();
        if (mgr != null)
        {
            for (GTicket ticket : Helpers.emptyIfNull(mgr.getFavorites()))
            {
                // Each favorite must be a GTicketPrivate or this cast throws.
                adapter.add(new TicketWrapper((GTicketPrivate) ticket));
            }
        }

        Spinner sp = (Spinner) view.findViewById(R.id.spinner_favorites);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The label is left empty here and set by updateUI once the button exists.
        builder.setPositiveButton("", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int id)
            {
                G.get().hideKeyboard(DialogTestSend.this);
                if (_running)    stop();
                else            start();
            }
        });
        builder.setTitle("");
        builder.setView(view);

        Dialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(true);
        return dlg;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Stops the loop so no send is left scheduled after the dialog closes.
        stop();
        super.onDismiss(dialog);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The button exists only after super.onStart has shown the dialog, so the first label and
        // title are set here.
        updateUI();
    }

    @Override
    public void run()
    {
        boolean next = false;
        Spinner sp = (Spinner) getDialog().findViewById(R.id.spinner_favorites);
        int idx = sp.getSelectedItemPosition();
        ArrayAdapter<TicketWrapper> adapter = (ArrayAdapter<TicketWrapper>) sp.getAdapter();
        // An empty spinner or no selection gives position -1, which leaves the ticket null.
        GTicketPrivate ticket = ((idx >= 0) && (idx < adapter.getCount())) ? adapter.getItem(idx)._ticket : null;
        // Stays -1 when the count field is empty or not a whole number, so no repeat is scheduled.
        int max = -1;
        try
        {
            max = Integer.parseInt(((EditText) getDialog().findViewById(R.id.edit_count)).getText().toString());
        }
        catch (Throwable ex)
        {
        }

        if ((ticket != null) || (_numSent < max))
        {
            TicketBuilder builder = new TicketBuilder(ticket, TicketBuilder.Type.New, "Test");
            // Appends the running count: an empty message becomes "1", while a message "hi" would
            // become "hi_1".
            builder._message = (Helpers.isEmpty(builder._message) ? "" : (builder._message + "_")) + String.valueOf(++_numSent);
            G.get().sendTicket(builder.toTicket());

            // With a count of 5 and a selected favorite, sends 1 through 4 each schedule another
            // and the fifth does not, so five go out.
            if (_numSent < max)
            {
                next = true;
                // The interval is entered in seconds, so 2 gives a 2000 ms delay; a blank, invalid
                // or negative value sends the next one immediately.
                long interval = -1;
                try
                {
                    interval = Long.parseLong(((EditText) getDialog().findViewById(R.id.edit_interval)).getText().toString());
                }
                catch (Throwable ex)
                {
                }
                // Interval is entered in seconds
                _handler.postDelayed(this, (interval >= 0) ? (interval * 1000) : 0);
            }
        }

        // Ends the run state unless another send was just scheduled, then refreshes the button and
        // title.
        _running = next;
        updateUI();
    }
}
