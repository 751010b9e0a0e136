package com.briroto.android.debug.views;

/**
 * One row of an explorer list: a title and the text shown under it.
 */
public class ItemInfo
{
    public String _title;
    public String _data;
}
