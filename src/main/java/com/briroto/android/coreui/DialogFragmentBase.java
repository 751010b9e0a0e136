/*
 * Dialog fragment that keeps its instance across configuration changes and forwards attach,
 * create, save and detach to a private ObjectBind. An object put into the arguments with
 * attachFragmentObject is fetched by type with getFragmentObject. It is dropped on a detach that
 * no state save preceded.
 */
package com.briroto.android.coreui;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment which implements basic functionality like {@link ObjectBind}.
 */
public class DialogFragmentBase extends DialogFragment
{
    {
        // Instance initializer, so every instance of any subclass is retained.
        setRetainInstance(true);
    }

    public static int attachFragmentObject(Bundle args, Object o)
    {
        return ObjectBind.fragmentAttachObject(args, o);
    }

    public <T> T getFragmentObject(Class<T> objectClass)
    {
        return _objectBind.fragmentGetObject(this, objectClass);
    }

    //
    // Fragment
    //

    @Override
    public void onAttach(Activity activity)
    {
        // Resets the retaining flag, so a later detach releases the object unless state is saved
        // in between.
        _objectBind.fragmentOnAttach();
        super.onAttach(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The style is set before super.onCreate so it is in place when the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BrirotoBaseTheme_Dialog);
        _objectBind.fragmentOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // Keep a retained dialog from being dismissed when its view is destroyed.
        if ((null != getDialog()) && getRetainInstance())
        {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Runs after the superclass detach, so the object is still reachable during it.
        _objectBind.fragmentOnDetach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        _objectBind.fragmentOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    //
    // Data
    //

    private ObjectBind _objectBind = new ObjectBind();
}
