package com.briroto.android.briroto;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared between a branding screen and FragmentLoadBrandingImages: the request the pick answers
 * and the uri of the image picked from the device.
 */
public class BrandingImageViewModel extends ViewModel
{
    private final MutableLiveData<Uri> _uri = new MutableLiveData<>();
    private int _requestCode;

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
}
