/*
 * Shows a dialog offering to claim a ticket. The ticket travels in a Data object attached to the
 * fragment arguments. onCreateDialog fills an app banner with the ticket owner's icon and name
 * when either exists. The single claim button calls own() on the ticket and dismisses the dialog.
 */
package com.briroto.android.briroto.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.coreui.DialogFragmentBase;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.hal.Helpers;

public class DialogClaim extends DialogBase
{
    public static DialogClaim newInstance(GTicket ticket)
    {
        DialogClaim fragment = new DialogClaim();
        Bundle arguments = new Bundle();
        Data data = new Data(ticket);
        DialogFragmentBase.attachFragmentObject(arguments, data);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View contentView = inflateView(R.layout.dialog_claim, true);

        // The banner starts hidden and becomes visible if either the icon or the name is present.
        // A name with no icon shows the banner with only the name; neither leaves it GONE.
        int visibility = View.GONE;

        Data data = getFragmentObject(Data.class);
        // Missing data, ticket or owner profile is tolerated, and the dialog then shows only the
        // message.
        if ((null != data) && (null != data._ticket))
        {
            GAppProfile profile = data._ticket.getOwner();
            if (null != profile)
            {
                GImage icon = profile.getIcon();
                if (null != icon)
                {
                    ImageViewEx imageViewEx = (ImageViewEx)contentView.findViewById(R.id.photo);
                    imageViewEx.attachImage(icon);
                    visibility = View.VISIBLE;
                }

                String name = profile.getName();
                if (!Helpers.isEmpty(name))
                {
                    TextView appName = (TextView)contentView.findViewById(R.id.text_app_name);
                    appName.setText(name);
                    visibility = View.VISIBLE;
                }
            }
        }
        H.setVisibility(contentView.findViewById(R.id.layout_app_banner), visibility);

        TextView message = (TextView)contentView.findViewById(R.id.text_message);
        H.setText(message, R.string.dialog_claim_message);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton(R.string.dialog_claim_button, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Data is read again at click time. A missing ticket skips the claim, but the
                // dialog still dismisses.
                Data data = getFragmentObject(Data.class);
                if ((null != data) && (null != data._ticket))
                {
                    data._ticket.own();
                }
                dismiss();
            }
        });

        builder.setTitle(R.string.dialog_claim_title);
        builder.setView(contentView);

        Dialog ret = builder.create();
        // There is no cancel button, so touching outside closes the dialog without calling own().
        ret.setCanceledOnTouchOutside(true);

        return ret;
    }

    protected static class Data
    {
        private GTicket _ticket;

        public Data(GTicket ticket)
        {
            _ticket = ticket;
        }
    }

}
