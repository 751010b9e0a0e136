// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.file.filetypes;

import android.content.Context;

import com.smartdevicelink.proxy.rpc.enums.FileType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

//! An image file for the head unit, from an app resource or from bytes.
public class SdlArtwork
{
    private final String _name;
    private final FileType _fileType;
    private final int _resourceId;
    private final byte[] _data;
    private final boolean _persistentFile;

    public SdlArtwork(String fileName, FileType fileType, int id, boolean persistentFile)
    {
        _name = fileName;
        _fileType = fileType;
        _resourceId = id;
        _data = null;
        _persistentFile = persistentFile;
    }

    public SdlArtwork(String fileName, FileType fileType, byte[] data, boolean persistentFile)
    {
        _name = fileName;
        _fileType = fileType;
        _resourceId = 0;
        _data = data;
        _persistentFile = persistentFile;
    }

    public String getName()
    {
        return _name;
    }

    public FileType getType()
    {
        return _fileType;
    }

    public boolean isPersistent()
    {
        return _persistentFile;
    }

    //! The file's bytes: the given data, or the resource's raw bytes.
    public byte[] getFileData(Context context)
    {
        if (_data != null || _resourceId == 0)
        {
            return _data;
        }
        try (InputStream in = context.getResources().openRawResource(_resourceId))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        catch (IOException | RuntimeException e)
        {
            return null;
        }
    }
}
