/*
 * Logs Android UI and intent state through Helpers.Log for inspection. DumpViewHierarchy walks a
 * view tree depth first. DumpIntent prints an intent's fields and categories, then passes its
 * extras to DumpBundle, which prints each key and value. None of them change what they inspect.
 */
package com.briroto.platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.platform.common.Helpers;

import java.util.Set;

public abstract class Debug
{
    /**
     * Logs only descendants: the root group itself is not printed, and its direct children appear
     * at depth 0.
     */
    public static void DumpViewHierarchy(ViewGroup oViewGroup)
    {
        DumpViewHierarchy(oViewGroup, 0);
    }

    private static void DumpViewHierarchy(ViewGroup oViewGroup, int nDepth)
    {
        int nCount = oViewGroup.getChildCount();

        for (int nChild = 0; nChild < nCount; ++nChild)
        {
            View oViewChild = oViewGroup.getChildAt(nChild);

            Helpers.Log(nDepth + ": " + oViewChild.getClass().toString());

            // The cast throws ClassCastException for a child that is not a ViewGroup. The empty
            // catch lets such leaf views end the recursion instead of aborting the dump.
            try
            {
                ViewGroup oViewGroupChild = (ViewGroup) oViewChild;
                DumpViewHierarchy(oViewGroupChild, nDepth + 1);
            }
            catch (Exception ex)
            {
            }
        }
    }

    public static void DumpIntent(Intent oIntent)
    {
        Helpers.Log("-=- INTENT -=-");

        if (null == oIntent)
        {
            Helpers.Log("Intent: null");
        }
        else
        {
            Helpers.Log("toString: " + oIntent.toString());
            Helpers.Log("toURI: " + oIntent.toURI());
            Helpers.Log("describeContents: " + oIntent.describeContents());
            Helpers.Log("getAction: " + oIntent.getAction());
            Helpers.Log("getDataString: " + oIntent.getDataString());
            Helpers.Log("getFlags: " + oIntent.getFlags());
            Helpers.Log("getPackage: " + oIntent.getPackage());
            Helpers.Log("getScheme: " + oIntent.getScheme());
            Helpers.Log("getType: " + oIntent.getType());
            Helpers.Log("getComponent: " + oIntent.getComponent());
            Helpers.Log("getData: " + oIntent.getData());
            Helpers.Log("getSourceBounds: " + oIntent.getSourceBounds());
            Helpers.Log("hasFileDescriptors: " + oIntent.hasFileDescriptors());

            // getCategories returns null when the intent has no categories, hence the check.
            Set<String> setCats = oIntent.getCategories();
            if (null != setCats)
            {
                for (String strCat : setCats)
                {
                    Helpers.Log("Category: " + strCat);
                }
            }

            // A null extras bundle is reported by DumpBundle as "Bundle: null".
            DumpBundle(oIntent.getExtras());
        }
    }

    public static void DumpBundle(Bundle oBundle)
    {
        Helpers.Log("-=- BUNDLE -=-");

        if (null == oBundle)
        {
            Helpers.Log("Bundle: null");
        }
        else
        {
            Helpers.Log("toString: " + oBundle.toString());
            Helpers.Log("describeContents: " + oBundle.describeContents());
            Helpers.Log("size: " + oBundle.size());
            Helpers.Log("hasFileDescriptors: " + oBundle.hasFileDescriptors());

            Set<String> setKeys = oBundle.keySet();
            if (null != setKeys)
            {
                for (String strKey : setKeys)
                {
                    // Values are printed through string concatenation, so a null value shows as
                    // "null".
                    Helpers.Log("Key: " +  strKey + ", Value: " + oBundle.get(strKey));
                }
            }
        }
    }
}
