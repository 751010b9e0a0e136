/*
 * Leaves a group, first asking the user when tickets are still being shared to it. The static
 * leave() is the entry point: it leaves at once when the group has no active tickets, and
 * otherwise pushes this dialog. The positive button expires those tickets before leaving, while
 * the neutral button leaves without touching them. Both buttons then rebuild the options menu of a
 * current Briroto activity and close.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

import java.util.List;

public class DialogLeaveGroup extends DialogBase
{
    public static class Data
    {
        public Data(GGroup group)
        {
            _group = group;
        }

        /**
         * The group to leave, carried through the fragment arguments.
         */
        GGroup _group;
    }

    public static DialogLeaveGroup newInstance(GGroup group)
    {
        DialogLeaveGroup f = new DialogLeaveGroup();
        Bundle args = new Bundle();
        attachFragmentObject(args, new Data(group));
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.ui_bang_confirm_stop_sharing, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Data obj = getFragmentObject(Data.class);

                // Sanity check
                if (obj == null || obj._group == null)
                {
                    dismiss();
                    return;
                }

                // Expire every active ticket sent to the group before leaving it
                List<GTicket> glympses = H.getActiveTicketsToGroup(obj._group);
                // emptyIfNull turns a null list into zero iterations, so the loop needs no null
                // check.
                for (GTicket briroto : Helpers.emptyIfNull(glympses))
                {
                    briroto.modify(0, null, null);
                }

                // The group is left only after its tickets have been modified.
                obj._group.leave();
                GActivity activity = G.get().getWindowManager().getCurrentActivity();
                if (activity instanceof Briroto)
                {
                    // Only a Briroto activity gets its options menu rebuilt after the group is
                    // left.
                    activity.invalidateOptionsMenu();
                }

                dismiss();
            }
        });

        builder.setNeutralButton(R.string.ui_bang_confirm_keep_sharing, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Data obj = getFragmentObject(Data.class);

                // Sanity check
                if (obj == null || obj._group == null)
                {
                    dismiss();
                    return;
                }

                // Unlike the positive button, this leaves the group without modifying any of its
                // active tickets.
                obj._group.leave();
                GActivity activity = G.get().getWindowManager().getCurrentActivity();
                if (activity instanceof Briroto)
                {
                    activity.invalidateOptionsMenu();
                }

                dismiss();
            }
        });

        builder.setTitle(R.string.ui_bang_confirm_leave_group_title);
        builder.setMessage(R.string.ui_bang_confirm_leave_group);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * A null group is ignored. A group with a null or empty list of active tickets is left
     * immediately with no prompt, and only a group with at least one active ticket gets the
     * dialog.
     */
    public static void leave(final GGroup group)
    {
        if (group == null)
        {
            return;
        }

        List<GTicket> active = H.getActiveTicketsToGroup(group);
        if (active == null || active.size() <= 0)
        {
            group.leave();
            return;
        }

        G.get().getWindowManager().pushDialog(DialogLeaveGroup.newInstance(group));
    }
}
