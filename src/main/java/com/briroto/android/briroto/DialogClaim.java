/*
 * Confirms claiming a ticket by showing the ticket owner's icon and name, when present, with a
 * claim message. Its one button calls own() on the ticket passed to newInstance and then dismisses
 * the dialog.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.api.GAppProfile;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.controls.ImageViewEx;
import com.briroto.android.hal.Helpers;

public class DialogClaim extends DialogBase
{
	public static class Data
	{
		/**
		 * May be null; each use checks it before touching it.
		 */
		GTicket _ticket;
		
		public Data(GTicket ticket)
		{
			_ticket = ticket;
		}
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC STATIC
//////////////////////////////////////////////////////////////////////////////////////////

	public static DialogClaim newInstance(GTicket ticket)
	{
		DialogClaim instance = new DialogClaim();
		Bundle bundle = new Bundle();
		attachFragmentObject(bundle, new Data(ticket));
		instance.setArguments(bundle);
		return instance;
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC
//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = inflateView(R.layout.dialog_claim, true);
		boolean hasOwner = false;
		final Data fragmentObject = getFragmentObject(Data.class);
		if ((fragmentObject != null) && (fragmentObject._ticket != null))
		{
			GAppProfile owner = fragmentObject._ticket.getOwner();
			if (owner != null)
			{
				GImage icon = owner.getIcon();
				if (null != icon)
				{
					ImageViewEx image = (ImageViewEx)view.findViewById(R.id.image);
					image.attachImage(icon);
					hasOwner = true;
				}
				String name = owner.getName();
				if (!Helpers.isEmpty(name))
				{
					TextView claimObjectNameText = (TextView)view.findViewById(R.id.text_name);
					claimObjectNameText.setText(name);
					hasOwner = true;
				}
			}
		}
		// The sender section shows if the owner has an icon or a non-empty name. For example, a
		// name with no icon still shows the section, with only the text filled.
		H.setVisibility(view.findViewById(R.id.section_sender), (hasOwner) ? View.VISIBLE : View.GONE);
		H.setText((TextView)view.findViewById(R.id.text_claim_confirmation), R.string.dialog_claim_message);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(R.string.dialog_claim_claim, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// The data is read again from the arguments at click time. If it or its ticket is
				// missing, nothing is claimed, but the dialog still closes.
				Data fragmentData = getFragmentObject(Data.class);
				if ((fragmentData != null) && (fragmentData._ticket != null))
				{
					fragmentData._ticket.own();
				}
				dismiss();
			}
		});
		builder.setTitle(R.string.report_title);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		// There is no cancel button; a touch outside closes the dialog without claiming.
		dialog.setCanceledOnTouchOutside(true);
		return (dialog);
	}
}
