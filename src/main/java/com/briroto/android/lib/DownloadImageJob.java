package com.briroto.android.lib;

import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;

class DownloadImageJob extends HttpJob
{
    public DownloadImageJob()
    {

    }

    /**
     * The image enters state 1 as soon as the job is built, before it runs.
     */
    public DownloadImageJob(GBrirotoPrivate briroto, GImagePrivate image, String url, String data)
    {
        _briroto = briroto;
        _image = image;
        _url = url;
        _body = data;
        _image.setState(1);
    }

    @Override
    public void onPreProcess()
    {
        WebImageProvider.prepareConnection(_httpConnection, _url, _body, _contentType);
    }

    @Override
    public void onProcessResponse()
    {
        if (isSucceeded())
        {
            if (_abortOnJson)
            {
                String contentType = _httpConnection.getResponseHeader(Helpers.staticString("Content-Type"));
                // Compares the start of the header, so a value with a charset parameter matches
                // too. A match dumps the body and aborts, which moves the image to state 3.
                if ((!Helpers.isEmpty(contentType))
                        && (contentType.startsWith("application/json")))
                {
                    Debug.dumpPackets(_httpConnection.getResponseDataString());
                    abort();
                    return;
                }
            }

            _drawable = WebImageProvider.fromConnection(_httpConnection);
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        //  if we have not stopped yet, then retry or not now depending
        if (_briroto.isStarted())
        {
            //  if no image was ever loaded, then retry or not
            if (null != _drawable)
            {
                _image.setDrawable(_drawable);
                _image.setState(2);
                _image.eventsOccurred(_briroto, 7, 1, _image);
            }
            else
            {
                // Below this count nothing is reported, leaving retry to the base job; past it the
                // image is marked failed and the job aborted.
                if (_failures > 5)
                {
                    _image.setState(3);
                    _image.eventsOccurred(_briroto, 7, 1, _image);

                    abort();
                }
            }
        }
    }

    @Override
    public void onAbort()
    {
        super.onAbort();

        //  if we have not stopped yet, then let them know that the attempt has failed
        if (_briroto.isStarted())
        {
            _image.setState(3);
            _image.eventsOccurred(_briroto, 7, 1, _image);
        }
    }

    @Override
    public boolean checkResponse(int status, int length)
    {
        return (200 == status && 0 != length);
    }

    protected GBrirotoPrivate _briroto;
    protected String _url;
    protected String _body;
    protected GImagePrivate _image;
    protected String _contentType;
    protected GDrawablePrivate _drawable;
    /**
     * On by default; subclasses may clear it to accept JSON bodies.
     */
    protected boolean _abortOnJson = true;
}
