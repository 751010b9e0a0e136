/*
 * Holds objects in a static map keyed by an int index, so an Intent extra or argument Bundle only
 * needs to carry the index. Each component owns one ObjectBind: it resolves the index lazily from
 * saved state, the Intent or the arguments, caches the object on first lookup, and removes the map
 * entry on destroy or detach unless a save or retention set _retaining first. Example: attach
 * gives index 1; on rotation the save stores 1 and sets _retaining, onDestroy keeps entry 1, and
 * the new instance reads 1 back in onCreate.
 */
package com.briroto.android.coreui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * Binds Activity/Fragments to Java objects
 */
public class ObjectBind
{
    public final static String OBJECT_BIND_INDEX = "ObjectBindIndex";

    /**
     * Attach object to intent.
     * Object will be released when activity is destroyed.
     */
    public static int activityAttachObject(Intent intent, Object o)
    {
        // Pre-increment from 0 makes the first index 1, so 0 can mean unresolved and -1 none.
        int index = ++lastObjectIndex;
        objectMap.put(index, o);
        intent.putExtra(OBJECT_BIND_INDEX, index);
        return index;
    }

    public <T> T activityGetObject(Activity activity, Class<T> objectClass)
    {
        if (null == _boundObject)
        {
            int index = activityGetObjectIndex(activity);
            // An unmatched or empty map entry leaves the cache null, so the lookup is retried on
            // the next call.
            if (0 < index)
            {
                //noinspection unchecked
                _boundObject = (T)objectMap.get(index);
            }
        }

        // Null when nothing is bound or the object is not of the requested class.
        return (objectClass.isInstance(_boundObject) ? objectClass.cast(_boundObject) : null);
    }

    public int activityGetObjectIndex(Activity activity)
    {
        if (0 == _objectIndex)
        {
            // Set to -1 before looking, so a missing extra is remembered as none and not looked up
            // again.
            _objectIndex = -1;

            Intent intent = activity.getIntent();
            if (null != intent)
            {
                _objectIndex = intent.getIntExtra(OBJECT_BIND_INDEX, _objectIndex);
            }
        }

        return _objectIndex;
    }

    public void activityOnCreate(Activity activity, Bundle savedInstanceState)
    {
        _retaining = false;

        if (null != savedInstanceState)
        {
            // The current value is the default, so 0 stays when nothing was saved and the call
            // below falls back to the Intent.
            _objectIndex = savedInstanceState.getInt(OBJECT_BIND_INDEX, _objectIndex);
        }

        activityGetObjectIndex(activity);
    }

    public void activityOnDestroy(Activity activity)
    {
        // Skipped while retaining, so the object survives a save or configuration change.
        if (!_retaining)
        {
            if (0 < activityGetObjectIndex(activity))
            {
                objectMap.remove(_objectIndex);
            }
        }
    }

    public void activityOnRetainCustomNonConfigurationInstance()
    {
        _retaining = true;
    }

    public void activityOnSaveInstanceState(Activity activity, Bundle outState)
    {
        // Any state save counts as retaining, since a recreated instance may read the index back
        // from outState.
        _retaining = true;

        if (0 < activityGetObjectIndex(activity))
        {
            if (null != outState)
            {
                outState.putInt(OBJECT_BIND_INDEX, _objectIndex);
            }
        }
    }

    /**
     * Attach object to fragment args.
     * Object will be released when fragment is detached.
     */
    public static int fragmentAttachObject(Bundle args, Object o)
    {
        int index = ++lastObjectIndex;
        objectMap.put(index, o);
        args.putInt(OBJECT_BIND_INDEX, index);
        return index;
    }

    @SuppressWarnings("unchecked")
    public <T> T fragmentGetObject(Fragment fragment, Class<T> objectClass)
    {
        if (null == _boundObject)
        {
            int index = fragmentGetObjectIndex(fragment);
            if (0 < index)
            {
                _boundObject = (T)objectMap.get(index);
            }
        }

        return (objectClass.isInstance(_boundObject) ? objectClass.cast(_boundObject) : null);
    }

    public int fragmentGetObjectIndex(Fragment fragment)
    {
        if (0 == _objectIndex)
        {
            _objectIndex = -1;

            Bundle args = fragment.getArguments();
            if (null != args)
            {
                _objectIndex = args.getInt(OBJECT_BIND_INDEX, _objectIndex);
            }
        }

        return _objectIndex;
    }

    public void fragmentOnAttach()
    {
        _retaining = false;
    }

    public void fragmentOnCreate(Fragment fragment, Bundle savedInstanceState)
    {
        if (null != savedInstanceState)
        {
            _objectIndex = savedInstanceState.getInt(OBJECT_BIND_INDEX, _objectIndex);
        }

        fragmentGetObjectIndex(fragment);
    }

    public void fragmentOnDetach(Fragment fragment)
    {
        if (!_retaining)
        {
            if (0 < fragmentGetObjectIndex(fragment))
            {
                objectMap.remove(_objectIndex);
            }
        }
    }

    public void fragmentOnSaveInstanceState(Fragment fragment, Bundle outState)
    {
        _retaining = true;

        if (0 < fragmentGetObjectIndex(fragment))
        {
            if (null != outState)
            {
                outState.putInt(OBJECT_BIND_INDEX, _objectIndex);
            }
        }
    }

    //
    // Data
    //

    private static int lastObjectIndex;
    /**
     * Shared by all activities and fragments; an entry stays until its owner releases it.
     */
    private static HashMap objectMap = new HashMap();

    private boolean _retaining;
    /**
     * 0 unresolved, -1 none, above 0 the bound index.
     */
    private int _objectIndex;

    private Object _boundObject;
}
