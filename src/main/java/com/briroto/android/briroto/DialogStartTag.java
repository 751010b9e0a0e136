/*
 * Offers to start a briroto for a group tag. newInstance stores the group in the fragment
 * arguments, and onCreateDialog shows the group's name and wires the start and cancel buttons.
 * onCreate reports the dialog's screen to the tracking events, and onDestroy reports its
 * dismissal.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.GGroup;
import com.briroto.android.briroto.localytics.LocalyticsScreenEvent;

/**
 * Dialog offering to start a briroto to a group tag
 */
public class DialogStartTag extends DialogBase
{
    /**
     * Create a new instance of DialogStartTag
     *
     * @return  DialogStartTag instance
     */
    public static DialogStartTag newInstance(GGroup group)
    {
        DialogStartTag frag = new DialogStartTag();
        Bundle args = new Bundle();
        attachFragmentObject(args, new DialogStartTag$Data(group));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Track events
        LocalyticsScreenEvent.instance().setCurrentScreen("Dialog Start Tag");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = inflateView(R.layout.dialog_start_tag, true);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        final DialogStartTag$Data data = getFragmentObject(DialogStartTag$Data.class);

        // Without data or a group, the dialog gets neither button and the message keeps the
        // layout's own text; it can still be closed by touching outside.
        if (data != null && data._group != null) {
            ((TextView)v.findViewById(R.id.dialog_start_tag_message)).setText(getString(R.string.start_a_tag, data._group.getName()));

            // The listener is handed the data directly instead of reading it from the fragment at
            // click time.
            dialog.setPositiveButton(R.string.share_prompt_button, new DialogStartTag$StartListener(this, data));

            dialog.setNegativeButton(R.string.cancel, new DialogStartTag$CancelListener(this));
        }
        dialog.setView(v);

        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(true);

        return alert;
    }

    @Override
    public void onDestroy()
    {
        // Track dismissal
        LocalyticsScreenEvent.instance().dialogDismissing();

        super.onDestroy();
    }
}
