/*
 * Tracks live activities and a queue of dialogs, and shows the dialog at the head of the queue on
 * the activity at the front of the list. pushActivity moves an activity to the front, so the most
 * recently pushed one hosts dialogs. pushDialog, queueDialog, stopDialog and resumeDialogs all
 * retry showing the head, so a finished dialog is removed with stopDialog and the next one then
 * appears.
 */
package com.briroto.android.briroto;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.briroto.android.briroto.dialogs.DialogBase;
import com.briroto.android.briroto.dialogs.DialogSharePrompt;
import com.briroto.android.briroto.platform.ReceivedInvites;
import com.briroto.android.hal.Helpers;

import java.util.Iterator;
import java.util.LinkedList;

public class WindowManager {
    // GActivity and the second generation's ActivityBase
    private LinkedList<FragmentActivity> _activites = new LinkedList<>();
    private LinkedList<DialogBase> _dialogs = new LinkedList<>();
    /**
     * Becomes true on the first pushActivity and never resets.
     */
    private boolean _initialized = false;

    /**
     * Matches the exact runtime class, not subclasses. The first match goes through
     * Helpers.tryCast and the scan stops there.
     */
    public GActivity findActivity(Class<?> class_) {
        GActivity result = null;
        for (FragmentActivity activity : _activites) {
            if (activity.getClass() == class_) {
                result = Helpers.tryCast(activity, GActivity.class);
                break;
            }
        }
        return result;
    }

    public GActivity getCurrentActivity() {
        // The last GActivity passed to pushActivity.
        for (FragmentActivity activity : _activites) {
            if (activity instanceof GActivity) {
                return (GActivity) activity;
            }
        }
        return null;
    }

    public DialogBase getCurrentDialog() {
        DialogBase result = null;
        if (_dialogs.size() > 0) {
            DialogBase dialog = _dialogs.getFirst();
            if (dialog.isShowing()) {
                result = dialog;
            }
        }
        return result;
    }

    /**
     * Handles showing dialog if any are in the queue.
     */
    private void showDialogIfPossible() {
        if (_dialogs.size() > 0) {
            DialogBase dialog = _dialogs.getFirst();
            if (!dialog.isShowing()) {
                //  Only show it when there is an activity to host it and it is not already added.
                FragmentActivity activity = getDialogActivity(dialog);
                if ((null != activity) && !dialog.isAdded()) {
                    try {
                        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().toString());
                        FragmentManager fragmentMgr = activity.getSupportFragmentManager();
                        fragmentMgr.executePendingTransactions();
                    } catch(Exception ex) {
                        //  Ignored; the dialog stays queued.
                    }
                }
            }
        }
    }

    public boolean isDialogQueued() {
        // Returns true even while the head dialog is not yet showing, unlike isDialogUp.
        return _dialogs.size() > 0;
    }

    public boolean isDialogUp() {
        boolean result = false;
        if (_dialogs.size() > 0) {
            DialogBase dialog = _dialogs.getFirst();
            if (dialog.isShowing()) {
                result = true;
            }
        }
        return result;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (DialogBase dialog : Helpers.emptyIfNull(_dialogs)) {
            dialog.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Stops tracking the given activity.
     */
    public void popActivity(FragmentActivity activity) {
        // Removing an activity does not retry dialogs, so a queued dialog waits for the next push,
        // stop or resumeDialogs call.
        _activites.remove(activity);
    }

    /**
     * Moves the activity to the top of the tracked activities. Returns true
     * only for the first activity ever pushed.
     */
    public boolean pushActivity(FragmentActivity activity) {
        boolean firstActivity = !_initialized;
        _initialized = true;

        // Removing first prevents duplicates, so pushing an activity again only moves it to the
        // front.
        _activites.remove(activity);
        _activites.addFirst(activity);

        return firstActivity;
    }

    public void pushDialog(DialogBase dialog) {
        // The new head is shown at once even if another dialog is already up, because only the new
        // head's state is checked.
        _dialogs.addFirst(dialog);

        showDialogIfPossible();
    }

    public void queueDialog(DialogBase dialog) {
        // The dialog is shown immediately only if the queue was empty; otherwise it waits behind
        // the head.
        _dialogs.addLast(dialog);

        showDialogIfPossible();
    }

    public void removeRequestInviteDialog(ReceivedInvites.RequestInvite request) {
        Iterator it = _dialogs.iterator();
        while (it.hasNext()) {
            DialogBase dialog = (DialogBase) it.next();
            // The class must match exactly, and the request is compared by reference. Only the
            // first matching dialog is dismissed and stopped.
            if (dialog.getClass() == DialogSharePrompt.class) {
                if (((DialogSharePrompt)dialog).getRequestInvite() == request) {
                    dialog.dismiss();
                    stopDialog(dialog);
                    //  The list was modified, so stop iterating.
                    break;
                }
            }
        }
    }

    public void resumeDialogs() {
        showDialogIfPossible();
    }

    public FragmentActivity getDialogActivity(DialogBase dialog) {
        // The dialog argument is unused, so every dialog is hosted by the front activity.
        return (_activites.size() > 0) ? _activites.getFirst() : null;
    }

    public void stopDialog(DialogBase dialog) {
        _dialogs.remove(dialog);

        //  Attempt to show any other waiting dialogs if present.
        showDialogIfPossible();
    }
}
