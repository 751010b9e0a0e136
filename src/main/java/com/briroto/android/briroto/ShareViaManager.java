package com.briroto.android.briroto;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The installed apps that take shared text, offered as recipients ("share via"). An invite of
 * type 8 carries the app's signature as its address.
 */
public class ShareViaManager
{
    public static class ShareViaItem
    {
        public String _name;
        public String _signature;
        public Drawable _drawable;
        public ComponentName _component;

        /**
         * Sends the link (after the message, when there is one) to this app. Returns false when the
         * app could not be started.
         */
        public boolean performShare(String url, String message, boolean isBrirotoCreated)
        {
            String text = Helpers.isEmpty(message) ? url : (message + " " + url);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setComponent(_component);
            try
            {
                G.get().startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                Debug.ex(e, false);
                return false;
            }
        }
    }

    private LinkedList<ShareViaItem> _list;

    /**
     * Built on first use from the apps that handle ACTION_SEND of text, sorted by name.
     */
    public List<ShareViaItem> getList()
    {
        if (null == _list)
        {
            LinkedList<ShareViaItem> list = new LinkedList<>();
            PackageManager pm = G.get().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            for (ResolveInfo info : Helpers.emptyIfNull(pm.queryIntentActivities(intent, 0)))
            {
                if ((null == info.activityInfo) || G.get().getPackageName().equals(info.activityInfo.packageName))
                {
                    continue;
                }
                ShareViaItem item = new ShareViaItem();
                item._name = Helpers.safeStr(String.valueOf(info.loadLabel(pm)));
                item._component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                item._signature = item._component.flattenToShortString();
                item._drawable = info.loadIcon(pm);
                list.add(item);
            }
            Collections.sort(list, (a, b) -> a._name.compareToIgnoreCase(b._name));
            _list = list;
        }
        return _list;
    }

    public ShareViaItem findBySignature(String signature)
    {
        for (ShareViaItem item : getList())
        {
            if (Helpers.safeEquals(item._signature, signature))
            {
                return item;
            }
        }
        return null;
    }

    public ShareViaItem findByDisplayName(String name)
    {
        for (ShareViaItem item : getList())
        {
            if ((null != name) && name.equalsIgnoreCase(item._name))
            {
                return item;
            }
        }
        return null;
    }
}
