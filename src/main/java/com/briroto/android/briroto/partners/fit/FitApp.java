package com.briroto.android.briroto.partners.fit;

import android.content.Context;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.lib.GTicketPrivate;
import com.samsung.android.sdk.cup.ScupDialog;

import java.util.ArrayList;

/**
 * The band application: opens the band dialogs and keeps the list of those on screen (each
 * dialog adds itself once created and removes itself when it goes back). The first main dialog
 * is the home screen.
 */
public class FitApp
{
    final Context _context;
    final ArrayList<ScupDialog> _dialogList = new ArrayList<ScupDialog>();

    public FitApp(Context context)
    {
        _context = context;
    }

    public FitSplashDialog showSplash()
    {
        return new FitSplashDialog(_context, this);
    }

    public FitDialogBase showMainDialog()
    {
        return new FitMainDialog(_context, this);
    }

    public FitDialogBase showActiveBrirotoDialog(GTicket ticket)
    {
        return new FitActiveBrirotoDialog(_context, this, ticket);
    }

    public FitDialogBase showActiveBrirotoListDialog()
    {
        return new FitActiveBrirotoListDialog(_context, this);
    }

    public FitDialogBase showReceivedBrirotoDialog(GTicket ticket)
    {
        return new FitReceivedBrirotoDialog(_context, this, ticket);
    }

    public FitDialogBase showReceivedBrirotoListDialog()
    {
        return new FitReceivedBrirotoListDialog(_context, this);
    }

    public FitDialogBase showSendDialog()
    {
        return new FitSendDialog(_context, this);
    }

    public FitDialogBase showConfirmSendDialog(GTicketPrivate ticket)
    {
        return new FitConfirmSendDialog(_context, this, ticket);
    }

    //! modification: 0 adds time, 1 shortens.
    public FitConfirmModifyDialog showConfirmModifyDialog(GTicket ticket, int modification)
    {
        return new FitConfirmModifyDialog(_context, this, ticket, modification);
    }

    public FitDialogBase showNetworkError()
    {
        return new FitErrorDialog(_context, this, FitErrorDialog.NETWORK_ERROR);
    }

    public FitDialogBase showReceivedInviteNotification(GUserTicket userTicket)
    {
        return new FitReceivedInviteNotification(_context, this, userTicket);
    }

    public FitDialogBase showReceivedRequestNotification(GUserTicket userTicket)
    {
        return new FitReceivedRequestNotification(_context, this, userTicket);
    }

    //! Closes every dialog above the home screen; with no home screen, opens it.
    public void clearToHomeScreen()
    {
        ScupDialog home = findHome();
        if (null == home)
        {
            destroyAllDialogs();
            showMainDialog();
            return;
        }
        for (ScupDialog dialog : new ArrayList<ScupDialog>(_dialogList))
        {
            if (dialog != home)
            {
                _dialogList.remove(dialog);
                dialog.finish();
            }
        }
    }

    /**
     * After acting on a notification: back to the home screen when the app was open, else the
     * notification was all that was shown and everything closes.
     */
    public void clearToHomeScreenFromNotification()
    {
        if (null != findHome())
        {
            clearToHomeScreen();
        }
        else
        {
            destroyAllDialogs();
        }
    }

    //! Home screen with the received share's dialog on top of it.
    public void clearAndShowMap(GTicket ticket)
    {
        clearToHomeScreen();
        showReceivedBrirotoDialog(ticket);
    }

    public void destroyAllDialogs()
    {
        for (ScupDialog dialog : new ArrayList<ScupDialog>(_dialogList))
        {
            dialog.finish();
        }
        _dialogList.clear();
    }

    private ScupDialog findHome()
    {
        for (ScupDialog dialog : _dialogList)
        {
            if (dialog instanceof FitMainDialog)
            {
                return dialog;
            }
        }
        return null;
    }
}
