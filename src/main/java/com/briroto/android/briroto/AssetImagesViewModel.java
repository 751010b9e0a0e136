package com.briroto.android.briroto;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared between a branding screen and FragmentPickAssetImages: the built-in images to offer
 * (drawable ids), the colour behind them, the request the pick answers and the picked image's uri.
 */
public class AssetImagesViewModel extends ViewModel
{
    private final MutableLiveData<Uri> _uri = new MutableLiveData<>();
    private int _requestCode;
    private int[] _assetIds = new int[0];
    private int _backgroundColorResource;

    public MutableLiveData<Uri> getUri()
    {
        return _uri;
    }

    public void setUri(Uri uri)
    {
        _uri.setValue(uri);
    }

    public int getRequestCode()
    {
        return _requestCode;
    }

    public void setRequestCode(int requestCode)
    {
        _requestCode = requestCode;
    }

    public int[] getAssetIds()
    {
        return _assetIds;
    }

    public void setAssetIds(int[] assetIds)
    {
        _assetIds = (null != assetIds) ? assetIds : new int[0];
    }

    /**
     * The resolved colour (not a resource id) shown behind the images.
     */
    public int getBackgroundColorResource()
    {
        return _backgroundColorResource;
    }

    public void setBackgroundColorResource(int color)
    {
        _backgroundColorResource = color;
    }
}
