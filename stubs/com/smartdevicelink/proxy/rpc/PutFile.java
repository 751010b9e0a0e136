// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy.rpc;

import com.smartdevicelink.proxy.RPCRequest;
import com.smartdevicelink.proxy.rpc.enums.FileType;

public class PutFile extends RPCRequest
{
    public PutFile()
    {
        super("PutFile");
    }

    private String _sdlFileName;
    private FileType _fileType;
    private Boolean _persistentFile;
    private Boolean _systemFile;
    private Integer _offset;
    private Integer _length;
    private byte[] _bulkData;

    public String getSdlFileName()
    {
        return _sdlFileName;
    }

    public void setSdlFileName(String sdlFileName)
    {
        this._sdlFileName = sdlFileName;
    }

    public void setFileType(FileType fileType)
    {
        this._fileType = fileType;
    }

    public void setPersistentFile(Boolean persistentFile)
    {
        this._persistentFile = persistentFile;
    }

    public void setSystemFile(Boolean systemFile)
    {
        this._systemFile = systemFile;
    }

    public void setOffset(Integer offset)
    {
        this._offset = offset;
    }

    public void setLength(Integer length)
    {
        this._length = length;
    }

    public byte[] getBulkData()
    {
        return _bulkData;
    }

    public void setBulkData(byte[] bulkData)
    {
        this._bulkData = bulkData;
    }
}
