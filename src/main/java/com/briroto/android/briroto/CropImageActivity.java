package com.briroto.android.briroto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.briroto.android.lib.Debug;
import com.canhub.cropper.CropImageView;

/**
 * Crops a picked branding image before it is used: the picture from extra "uri" is shown in a
 * crop frame shaped for extra "shape" (an avatar is a circle with a fixed 1:1 ratio). "Done" hands
 * the cropped bitmap to the configure screen that asked, chosen by extra "requestCode" (559-561
 * premium tag logo/avatar/ad, 562-564 premium share logo/avatar/ad), which shows it when resumed.
 */
public class CropImageActivity extends Activity
{
    public enum ShapeMode
    {
        AD,
        LOGO,
        AVATAR
    }

    private CropImageView _cropImageView;
    private int _requestCode;
    private Uri _uri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        _requestCode = getIntent().getIntExtra("requestCode", 0);
        _uri = getIntent().getParcelableExtra("uri");
        ShapeMode shape = (ShapeMode)getIntent().getSerializableExtra("shape");

        _cropImageView = findViewById(R.id.crop_image_view);
        if (ShapeMode.AVATAR == shape)
        {
            _cropImageView.setCropShape(CropImageView.CropShape.OVAL);
            _cropImageView.setAspectRatio(1, 1);
            _cropImageView.setFixedAspectRatio(true);
        }
        else
        {
            _cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
            _cropImageView.setFixedAspectRatio(false);
        }
        _cropImageView.setOnSetImageUriCompleteListener(new CropImageView.OnSetImageUriCompleteListener()
        {
            @Override
            public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error)
            {
                onImageUriSet(CropImageActivity.this, view, uri, error);
            }
        });
        if (null != _uri)
        {
            _cropImageView.setImageUriAsync(_uri);
        }
        findViewById(R.id.done).setOnClickListener(new CropImageClickListener(this, 0));
        findViewById(R.id.button_cancel).setOnClickListener(new CropImageClickListener(this, 1));
    }

    public static void onCropConfirmed(CropImageActivity activity, View view)
    {
        activity.onCropDone();
    }

    public static void onCropCancelled(CropImageActivity activity, View view)
    {
        activity.finish();
    }

    /**
     * A picture that can not be loaded ends the screen.
     */
    public static void onImageUriSet(CropImageActivity activity, CropImageView view, Uri uri, Exception error)
    {
        if (null != error)
        {
            Debug.ex(error, false);
            activity.finish();
        }
    }

    private void onCropDone()
    {
        Bitmap bitmap = _cropImageView.getCroppedImage();
        if (null != bitmap)
        {
            String name = (null != _uri) ? _uri.getLastPathSegment() : null;
            if ((_requestCode >= 559) && (_requestCode <= 561))
            {
                FragmentConfigurePremiumTag.onCropComplete(bitmap, name, _requestCode);
            }
            else if ((_requestCode >= 562) && (_requestCode <= 564))
            {
                FragmentConfigurePremiumInvite.onCropComplete(bitmap, name, _requestCode);
            }
        }
        finish();
    }
}
