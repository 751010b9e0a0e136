package com.briroto.android.core;

public interface GStorageUnit extends GCommon
{
    GPrimitive load();
    void remove();
    void save(GPrimitive prim);
}
