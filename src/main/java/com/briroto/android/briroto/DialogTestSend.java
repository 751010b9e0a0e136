/*
 * Debug dialog that sends a chosen favorite ticket a set number of times at a set interval. The
 * button toggles start and stop. run sends one ticket and, through the Handler, schedules itself
 * again while more remain. _running and _numSent are shared by run, stop and updateUI, which shows
 * them in the title and button; dismissal stops a pending run.
 */
package com.briroto.android.briroto;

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
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

/**
 * Debug dialog that repeatedly sends a test ticket
 */
public class DialogTestSend extends DialogBase implements Runnable
{
    /**
     * Posts delayed calls to run on the thread that constructed the fragment; stop removes them.
     */
    Handler     _handler;
    int         _numSent;
    /**
     * True only while a next send is scheduled; run clears it and sets it again after posting.
     */
    boolean     _running;

    public static DialogTestSend newInstance()
    {
        DialogTestSend frag = new DialogTestSend();
        Bundle args = new Bundle();
        attachFragmentObject(args, new DialogTestSend$Data());
        frag.setArguments(args);
        return frag;
    }

    public DialogTestSend()
    {
        _handler = new Handler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = inflateView(R.layout.dialog_test_send, true);

        // Data
        ArrayAdapter<DialogTestSend$TicketWrapper> adapter = new ArrayAdapter<DialogTestSend$TicketWrapper>(getActivity(), android.R.layout.simple_spinner_item);

        GFavoritesManager favoritesManager = G.get().getBriroto().getFavoritesManager();
        if (favoritesManager != null)
        {
            for (GTicket ticket : Helpers.emptyIfNull(favoritesManager.getFavorites()))
            {
                // Each favorite is cast to GTicketPrivate for the wrapper.
                adapter.add(new DialogTestSend$TicketWrapper(this, (GTicketPrivate) ticket));
            }
        }

        // View
        Spinner favoritesView = (Spinner) v.findViewById(R.id.dialog_test_send_tickets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        favoritesView.setAdapter(adapter);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setPositiveButton("", new DialogTestSend$ToggleListener(this));

        dialog.setTitle("");
        dialog.setView(v);

        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The dialog and its button exist by onStart, so the label and title are first set here.
        updateUI();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        stop();
        super.onDismiss(dialog);
    }

    final void start()
    {
        if (!_running)
        {
            // Zero out count and send first ticket
            _numSent = 0;
            // run sends the first ticket right away and schedules any that remain.
            run();
        }
    }

    final void stop()
    {
        if (_running)
        {
            _running = false;
            // Removes any pending scheduled run, so no send happens after stop.
            _handler.removeCallbacks(this);
            updateUI();
        }
    }

    private void updateUI()
    {
        H.setText(((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE), (_running ? R.string.test_send_stop : R.string.test_send_start));

        String title = getString(R.string.test_send_title);
        if (_numSent > 0)
        {
            // For example, after two sends with more pending, the title ends with " [Running /
            // 2]"; before any send it is the plain title.
            title += (" [" + (_running ? "Running" : "Complete") + " / " + _numSent + "]");
        }
        getDialog().setTitle(title);
    }

    @Override
    public void run()
    {
        // Cache favorite
        GTicketPrivate favorite = null;
        Spinner favoritesView = (Spinner) getDialog().findViewById(R.id.dialog_test_send_tickets);
        int position = favoritesView.getSelectedItemPosition();
        ArrayAdapter<DialogTestSend$TicketWrapper> adapter = (ArrayAdapter<DialogTestSend$TicketWrapper>) favoritesView.getAdapter();
        if ((position >= 0) && (position < adapter.getCount()))
        {
            DialogTestSend$TicketWrapper tw = adapter.getItem(position);
            favorite = tw._ticket;
        }

        // See how many to send
        int numTotal = -1;
        try
        {
            // An empty or non-numeric count leaves numTotal at -1. Then only a selected favorite
            // causes a send, and just one.
            numTotal = Integer.parseInt(((EditText) getDialog().findViewById(R.id.dialog_test_send_num_tickets)).getText().toString());
        }
        catch (Throwable t)
        {}

        // Should we send something?
        _running = false;
        // With numTotal 3 and a one-second interval, three calls send tickets numbered 1 to 3 a
        // second apart. After the third, _numSent equals numTotal, nothing is scheduled and the
        // title reads Complete / 3.
        if ((favorite != null) || (_numSent < numTotal))
        {
            // Create ticket
            TicketBuilder tb = new TicketBuilder(favorite, TicketBuilder.Type.New, "Test");
            // The count is appended to the message: a message "hi" becomes "hi_1", and an empty
            // message gives just the number.
            tb._message = (Helpers.isEmpty(tb._message) ? "" : (tb._message + "_")) + (++_numSent);
            // Send ticket
            G.get().sendTicket(tb.toTicket());

            // See if we're done
            if (_numSent < numTotal)
            {
                // Schedule next send
                long delay = -1;
                try
                {
                    delay = Long.parseLong(((EditText) getDialog().findViewById(R.id.dialog_test_send_interval)).getText().toString());
                }
                catch (Throwable t)
                {}
                // The interval is in seconds. An empty, invalid or negative value sends the next
                // ticket with no delay, while 5 gives 5000 ms.
                _handler.postDelayed(this, (delay < 0) ? 0 : delay * 1000L);

                // Still running
                _running = true;
            }
        }

        updateUI();
    }
}
