package com.briroto.android.mapfragment;

import android.content.Context;

import com.briroto.android.mapprovider.GMapControl;

/**
 * The map providers GMapFragment can pick from, and a proxy per provider that says whether it can
 * run here and creates its map control. Only GoogleV2 has an implementation in this build: the
 * MapQuest SDK and a HERE provider are not available, so those proxies report unsupported, as
 * does None.
 */
public class GMapProviders
{
    public enum MapProvider
    {
        GoogleV2,
        MapQuest,
        Here,
        None
    }

    public interface ProviderProxy
    {
        boolean isSupported(Context context, StringBuilder errorMessage, boolean quiet);
        GMapControl newInstance(Context context, GMapFragment fragment);
    }

    public static final ProviderProxy googleV2Proxy = new ProviderProxy()
    {
        @Override
        public boolean isSupported(Context context, StringBuilder errorMessage, boolean quiet)
        {
            return com.briroto.android.mapprovider.googlev2.GMapControl.isSupported(context, errorMessage, quiet);
        }

        @Override
        public GMapControl newInstance(Context context, GMapFragment fragment)
        {
            return com.briroto.android.mapprovider.googlev2.GMapControl.newInstance(context, fragment);
        }
    };

    public static final ProviderProxy unsupportedProxy = new ProviderProxy()
    {
        @Override
        public boolean isSupported(Context context, StringBuilder errorMessage, boolean quiet)
        {
            return false;
        }

        @Override
        public GMapControl newInstance(Context context, GMapFragment fragment)
        {
            return null;
        }
    };

    public static ProviderProxy getProviderProxy(MapProvider provider)
    {
        return (MapProvider.GoogleV2 == provider) ? googleV2Proxy : unsupportedProxy;
    }
}
