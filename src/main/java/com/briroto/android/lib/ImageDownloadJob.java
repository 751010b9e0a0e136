package com.briroto.android.lib;

import com.briroto.android.hal.GDrawablePrivate;
import com.briroto.android.hal.Helpers;

public class ImageDownloadJob extends HttpJob
{
    public GBrirotoPrivate    briroto;
    public GImagePrivate      image;
    public String          url;
    public String          path;
    public String          cookie;
    public GDrawablePrivate   drawable;

    /**
     * On by default, so a 200 response whose body is JSON is treated as a failure.
     */
    public boolean       checkJson = true;

    public ImageDownloadJob()
    {
    }

    public ImageDownloadJob(GBrirotoPrivate gglympse, GImagePrivate gimage, String gurl, String gpath)
    {
        briroto = gglympse;
        image = gimage;
        url = gurl;
        path = gpath;

        // The image is in loading state 1 from construction, before the job runs.
        image.setState(1);
    }

    @Override
    public void onAbort()
    {
        // After a stop the image is left untouched.
        super.onAbort();

        //  Don't do anything if we've stopped
        if(!briroto.isStarted())
            return;

        //  Mark Briroto Image as failed
        image.setState(3);
        // Failure fires the same event as success, so listeners must read the state.
        image.eventsOccurred(briroto, 7, 1, image);
    }

    @Override
    public boolean checkResponse(int status, int contentLen)
    {
        // A 200 with zero length is rejected. Any other length, including a negative unknown
        // length, passes.
        return (200 == status) && (contentLen != 0);
    }

    @Override
    public void onPreProcess()
    {
        //  Set up the request
        HttpLoader.configureRequest(_httpConnection, url, path, cookie);
    }

    @Override
    public void onProcessResponse()
    {
        if(!isSucceeded())
        {
            return;
        }

        if(checkJson)
        {
            //  Verify it isn't a JSON object
            String contentType = _httpConnection.getResponseHeader(Helpers.staticString("Content-Type"));
            // Compares the start of the header, so "application/json; charset=utf-8" is
            // caught here too.
            if(!Helpers.isEmpty(contentType) && contentType.startsWith("application/json"))
            {
                //  We were expecting an image!
                Debug.dumpPackets(_httpConnection.getResponseDataString());
                // The body is logged before the abort.
                abort();
                return;
            }
        }

        //  Read into drawable object
        drawable = HttpLoader.readDrawable(_httpConnection);
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        //  Don't do anything if we've stopped
        if(!briroto.isStarted())
            return;

        //  Update the GImage
        if(null != drawable)
        {
            image.setDrawable(drawable);
            image.setState(2);
            image.eventsOccurred(briroto, 7, 1, image);
        }
        else if(_failures > 5)
        {
            //  Response was bad and we've tried enough
            image.setState(3);
            image.eventsOccurred(briroto, 7, 1, image);
            abort();
        }
    }
}
