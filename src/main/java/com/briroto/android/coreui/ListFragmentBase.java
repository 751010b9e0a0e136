/*
 * List fragment counterpart of FragmentBase. It is retained across configuration changes, and
 * attach, create, save and detach are forwarded to a private ObjectBind. An object passed in the
 * arguments can then be read by type and is freed on a detach that no save preceded.
 */
package com.briroto.android.coreui;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

/**
 * List fragment which implements basic functionality like {@link ObjectBind}.
 */
public class ListFragmentBase extends ListFragment
{
    {
        // Instance initializer retaining every instance.
        setRetainInstance(true);
    }

    public static int attachFragmentObject(Bundle args, Object o)
    {
        return ObjectBind.fragmentAttachObject(args, o);
    }

    public <T> T getFragmentObject(Class<T> objectClass)
    {
        return objectBind.fragmentGetObject(this, objectClass);
    }

    //
    // ListFragment
    //

    @Override
    public void onAttach(Activity activity)
    {
        // Starts the attachment with the retaining flag cleared.
        objectBind.fragmentOnAttach();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        objectBind.fragmentOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Release comes after the superclass detach has run.
        objectBind.fragmentOnDetach(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        objectBind.fragmentOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    //
    // Data
    //

    private ObjectBind objectBind = new ObjectBind();
}
