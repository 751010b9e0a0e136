/*
 * Shows a text field where the user types a tag. The keyboard action, the Enter key and the
 * positive button each pass the trimmed text to viewTag. viewTag turns it into a UserCommand and
 * either opens that group, or runs a debug action that may push a debug or settings fragment, or
 * does nothing, and in every case dismisses. Screen tracking marks the dialog when it is created
 * and its dismissal when it is destroyed.
 */
package com.briroto.android.briroto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.localytics.LocalyticsScreenEvent;
import com.briroto.android.hal.Helpers;

public class DialogAddTag extends DialogBase
{
//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC STATIC
//////////////////////////////////////////////////////////////////////////////////////////

	public static DialogAddTag newInstance()
	{
		return (new DialogAddTag());
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PUBLIC
//////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		LocalyticsScreenEvent.instance().setCurrentScreen("Dialog Add Tag");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = inflateView(R.layout.dialog_add_tag, true);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final EditTextEx editText = (EditTextEx)view.findViewById(R.id.edit_text);
		editText.setClearView(view.findViewById(R.id.clear_btn), true);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Any IME action other than none or unspecified submits the text, since those two
				// leave the masked bits zero. Returning false lets the default editor handling run
				// as well.
				if ((actionId & EditorInfo.IME_MASK_ACTION) != 0)
				{
					viewTag( editText.getText().toString().trim() );
				}
				return (false); 
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down half of Enter submits, so the down and up events of one press
				// do not both submit.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (KeyEvent.KEYCODE_ENTER == keyCode)
					{
						viewTag( editText.getText().toString().trim() );
					}
				}
				return (false); 
			}
		});
		builder.setPositiveButton(R.string.dialog_button_add_tag, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				viewTag( editText.getText().toString().trim() );
			}
		});
		builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dismiss();
			}
		});
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		return (dialog);
	}

	@Override
	public void onDestroy()
	{
		LocalyticsScreenEvent.instance().dialogDismissing();
		super.onDestroy();
	}

	@Override
	public void dismiss()
	{
		// The soft keyboard is hidden before closing, so it does not stay up over the screen
		// beneath.
		G.get().hideKeyboard(this);
		super.dismiss();
	}

//////////////////////////////////////////////////////////////////////////////////////////
//// PRIVATE
//////////////////////////////////////////////////////////////////////////////////////////

	final void viewTag(String trimmedText)
	{
		Class<?> windowToShow = null;
		if (null != trimmedText)
		{
			// Plain text gets a "!" prefix, so "cats" becomes "!cats". "#cats", "@cats", "!cats"
			// and "*cats" pass unchanged, and an empty string stays empty.
			if ((!Helpers.isEmpty(trimmedText)) 
					&& (!trimmedText.startsWith("#")) 
					&& (!trimmedText.startsWith("!")) 
					&& (!trimmedText.startsWith("@")))
			{
				if (!trimmedText.startsWith("*"))
				{
					// Needs "!" if nothing else
					trimmedText = "!" + trimmedText;
				}
			}
			UserCommand command = new UserCommand(trimmedText);
			// Only a command that parsed with no error acts. Bang and Hash both open the group
			// named by the command text, and a Debug command may return a window class to show.
			if (Helpers.isEmpty(command._error))
			{
				if ((UserCommand.Type.Bang == command._type) || (UserCommand.Type.Hash == command._type))
				{
					G.get().viewGroup(command._text);
				}
				else if (UserCommand.Type.Debug == command._type)
				{
					windowToShow = DebugHelpers.performDebugAction(command._debug);
				}
			}
		}
		// Only FragmentDebug and FragmentSettings are opened here; any other returned class is
		// ignored. The dialog is dismissed whether or not anything was opened.
		if (null != windowToShow)
		{
			if (FragmentDebug.class == windowToShow)
			{
				G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentDebug.newInstance());				
			}
			else if (FragmentSettings.class == windowToShow)
			{
				G.get().getWindowManager().getCurrentActivity().pushFragment(FragmentSettings.newInstance());				
			}			
		}
		dismiss();
	}
}
