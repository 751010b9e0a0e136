// Stand-in for com.samsung.android.sdk.cup.ParcelData of the Samsung CUP ("Scup") SDK (vendor jar,
// not on Maven Central): the byte block passed over the band host's binder interface
// (IcupIPCInterface / IcupIPCCallback, copied in src/main/java).
package com.samsung.android.sdk.cup;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelData implements Parcelable
{
    private byte[] _data;

    public ParcelData(byte[] data)
    {
        _data = data;
    }

    public byte[] getData()
    {
        return _data;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeByteArray(_data);
    }

    public static final Creator<ParcelData> CREATOR = new Creator<ParcelData>()
    {
        @Override
        public ParcelData createFromParcel(Parcel in)
        {
            return new ParcelData(in.createByteArray());
        }

        @Override
        public ParcelData[] newArray(int size)
        {
            return new ParcelData[size];
        }
    };
}
