/*
 * Base dialog fragment that tells the window manager when a dialog is destroyed and offers
 * inflateView for scrollable content. It also keeps an older hook-style API. Under that API,
 * onCreateDialog stores the dialog and then calls onCreate(), and onDismiss reports whether the
 * activity is only changing configuration.
 */
package com.briroto.android.briroto;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.briroto.android.coreui.DialogFragmentBase;

public class DialogBase extends com.briroto.android.briroto.dialogs.DialogBase
{
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The window manager is told after the superclass teardown, on every destroy.
		G.get().getWindowManager().stopDialog(this);
	}

	// The older dialog API that DialogUserDetails and ActivityRequest's confirmation are written
	// on: onCreate() fills the dialog (setDialogContentView, findDialogViewById) and
	// onDismiss(boolean) lets go of what it holds (true when only the configuration changes).
	private Dialog _dialog;

	public void onCreate()
	{
	}

	public void onDismiss(boolean configChange)
	{
	}

	public void setDialogContentView(int layout)
	{
		_dialog.setContentView(layout);
	}

	public View findDialogViewById(int id)
	{
		return _dialog.findViewById(id);
	}

	public enum ButtonId { Button_1, Button_2, Button_3 }

	public void setDialogTitle(int title)
	{
		_dialog.setTitle(title);
	}

	// The button slots sit in a row under the content, each made when first asked for.
	public Button getDialogButton(ButtonId id)
	{
		// On the first call, the content's first child is moved into a vertical column with a
		// horizontal button row below it, and that column becomes the content view.
		if (_buttons == null)
		{
			View content = _dialog.findViewById(android.R.id.content);
			View view = ((ViewGroup) content).getChildAt(0);
			((ViewGroup) content).removeView(view);
			LinearLayout column = new LinearLayout(getActivity());
			column.setOrientation(LinearLayout.VERTICAL);
			column.addView(view);
			_buttons = new LinearLayout(getActivity());
			column.addView(_buttons);
			_dialog.setContentView(column);
		}
		// Buttons are found by their ButtonId tag, so asking twice for one id returns the same
		// button. A new button gets width 0 and weight 1, so all buttons share the row equally.
		Button button = (Button) _buttons.findViewWithTag(id);
		if (button == null)
		{
			button = new Button(getActivity());
			button.setTag(id);
			_buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		return button;
	}

	private LinearLayout _buttons;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		_dialog = super.onCreateDialog(savedInstanceState);
		// _dialog is set before onCreate() runs, so the hook methods can reach it.
		onCreate();
		return _dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		onDismiss((getActivity() != null) && getActivity().isChangingConfigurations());
		super.onDismiss(dialog);
	}

	public boolean isShowing()
	{		
		return ((isAdded()) && (!isHidden()) && (null != getDialog()));
	}

	public View inflateView(int layout, boolean bAddScrollView)
	{
		ScrollView scrollView = null;
		View viewToReturn = null;
		if (bAddScrollView)
		{
			scrollView = new ScrollView(getActivity());
			viewToReturn = scrollView;
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// With a scroll view, the layout is attached to it and inflate returns the scroll view,
		// which is what gets returned. Without one, nothing is attached and the inflated layout
		// itself is returned.
		View view = inflater.inflate(layout, scrollView, viewToReturn != null);
		if (null == viewToReturn)
		{
			viewToReturn = view;
		}
		return (viewToReturn);
	}	
}
