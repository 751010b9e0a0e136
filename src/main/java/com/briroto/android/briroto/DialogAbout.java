/*
 * Builds a button-less about dialog that shows the build version and two links. Each link opens a
 * web page through an ACTION_VIEW intent started from the window manager's current activity. A
 * touch outside the dialog closes it.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DialogAbout extends DialogBase
{
	public static class Data
	{
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC STATIC
//////////////////////////////////////////////////////////////////////////////////////////

	public static DialogAbout newInstance()
	{
		DialogAbout instance = new DialogAbout();
		Bundle bundle = new Bundle();
		attachFragmentObject(bundle, new Data());
		instance.setArguments(bundle);
		return instance;
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC
//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Passing true wraps the layout in a ScrollView, so view is that scroll view and the ids
		// below are found through it.
		View view = inflateView(R.layout.dialog_about, true);
		TextView buildNumberText = (TextView)view.findViewById(R.id.build_number);
		// The message resource is formatted with the version name and the version code as its two
		// arguments, in that order.
		String buildText = G.getStr(R.string.dialog_about_message,
									G._buildVersionName,
									G._buildVersionCode);
		H.setText(buildNumberText, buildText);		
		View termsView = view.findViewById(R.id.terms_link);
		termsView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_VIEW on a parsed URL lets the system choose the app that opens it. The
				// activity comes from the window manager rather than from this fragment.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(com.briroto.android.api.BrirotoConstants.TERMS_AND_CONDITIONS_URL()));
				G.get().getWindowManager().getCurrentActivity().startActivity(browserIntent);  
			}
		});
		View trusteView = view.findViewById(R.id.trustee_link);
		trusteView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(com.briroto.android.api.BrirotoConstants.PRIVACY_POLICY_URL()));
				G.get().getWindowManager().getCurrentActivity().startActivity(browserIntent);  
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return (dialog);
	}
}
