package com.briroto.android.briroto;

/**
 * Shared between a branding screen and FragmentPickAssetImages: the built-in images to offer
 * (drawable ids) and the colour behind them, besides the request and the picked image's uri.
 */
public class AssetImagesViewModel extends BrandingImageViewModel
{
    private int[] _assetIds = new int[0];
    private int _backgroundColorResource;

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
