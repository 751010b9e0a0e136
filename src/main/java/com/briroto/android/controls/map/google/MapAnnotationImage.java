package com.briroto.android.controls.map.google;

import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.RemoteException;

import com.briroto.android.core.GCommon;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.common.internal.Preconditions;

import unnamed.BitmapDescriptors;
import unnamed.BitmapFactoryProxy;
import unnamed.MapMarker;
import unnamed.MarkerDelegate;
import unnamed.MarkerProxy;
import unnamed.ParcelHelper;
import unnamed.RemoteExceptions;
import unnamed.RemoteProxy;
import unnamed.WrappedObject;
import unnamed.WrappedObjectStub;

/**
 * A marker that shows one image, supplied through id 7. setMarker first gives it the empty
 * drawable.
 */
public class MapAnnotationImage extends MapAnnotation
{
    public MapAnnotationImage()
    {
        super(1);
    }

    @Override
    public void setMarker(MapMarker marker)
    {
        marker.reset();
        marker.setAnchor(0.5f);
        int iconId = com.briroto.android.map.glympsemapresources.R.drawable.empty;
        WrappedObject icon;
        // build the icon descriptor for the empty drawable through the maps factory binder
        try {
            // checkNotNull throws NullPointerException with this message when
            // BitmapDescriptors.factory has not been set.
            RemoteProxy factory = (BitmapFactoryProxy) Preconditions.checkNotNull(BitmapDescriptors.factory,
                    "IBitmapDescriptorFactory is not initialized");
            Parcel data = factory.obtainData();
            data.writeInt(iconId);
            Parcel reply = factory.transact(1, data);
            WrappedObject result = WrappedObjectStub.asInterface(reply.readStrongBinder());
            // The reply is recycled only after the strong binder has been read from it.
            reply.recycle();
            icon = Preconditions.checkNotNull(result);
        } catch (RemoteException e) {
            RemoteExceptions.handle(e);
            // Returns before this.marker is assigned, so a failed call leaves the stored marker as
            // it was.
            return;
        }
        // hand the icon to the marker delegate
        MarkerDelegate delegate = marker.delegate;
        try {
            RemoteProxy proxy = (MarkerProxy) delegate;
            Parcel data = proxy.obtainData();
            ParcelHelper.writeStrongInterface(data, icon);
            proxy.transactVoid(18, data);
        } catch (RemoteException e) {
            RemoteExceptions.handle(e);
            return;
        }
        this.marker = marker;
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
        if (7 == id) {
            if (value != null) {
                BitmapDrawable image = ((GDrawableExt)value).getImage();
                marker.setIcon(BitmapDescriptors.fromBitmap(image.getBitmap()));
            }
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        // This and the alpha overload use marker directly, so setMarker must have stored one
        // first.
        if (3 == id) {
            marker.setVisible(value);
        }
        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, float value)
    {
        if (9 == id) {
            marker.setAlpha(value);
        }
        super.setProperty(id, value);
    }

    @Override
    public void remove()
    {
        // The null check lets remove run even when setMarker never stored a marker.
        if (marker != null) {
            marker.remove();
        }
    }

}
