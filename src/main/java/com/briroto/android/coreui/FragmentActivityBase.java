/*
 * Binds an object passed through the launching Intent to this activity via a private ObjectBind
 * that mirrors create, save, retention and destroy. getActivityObject returns it by type. Only a
 * destroy without a preceding save or retention removes it from the shared map.
 */
package com.briroto.android.coreui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Fragment activity which implements basic functionality like {@link ObjectBind}.
 */
public class FragmentActivityBase extends FragmentActivity
{
    public static int attachActivityObject(Intent intent, Object o)
    {
        return ObjectBind.activityAttachObject(intent, o);
    }

    public <T> T getActivityObject(Class<T> objectClass)
    {
        return objectBind.activityGetObject(this, objectClass);
    }

    //
    // Activity
    //

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Restores the saved index before the superclass creates the activity.
        objectBind.activityOnCreate(this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // The object stays reachable until the superclass teardown has finished.
        super.onDestroy();
        objectBind.activityOnDestroy(this);
    }

    @Nullable
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Flags retention so the following onDestroy does not remove the object.
        objectBind.activityOnRetainCustomNonConfigurationInstance();
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        objectBind.activityOnSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    //
    // Data
    //

    private ObjectBind objectBind = new ObjectBind();
}
