package com.briroto.android.briroto;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.briroto.android.coreui.DialogFragmentBase;

public class DialogBase extends DialogFragmentBase
{
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Every subclass is unregistered from the window manager here, so overrides must call
		// super.onDestroy().
		G.get().getWindowManager().stopDialog(this);
	}

	public boolean isShowing()
	{		
		// False until onCreateDialog has run, because getDialog() is null before then.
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
		// With a ScrollView, the layout is attached to it and the ScrollView is returned;
		// otherwise the layout is inflated without a parent.
		View view = inflater.inflate(layout, scrollView, viewToReturn != null);
		if (null == viewToReturn)
		{
			viewToReturn = view;
		}
		return (viewToReturn);
	}	
}
