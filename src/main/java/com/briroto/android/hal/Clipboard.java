package com.briroto.android.hal;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.briroto.android.lib.Debug;

public class Clipboard implements GClipboard
{
    public Clipboard(Context context)
    {
        m_context = context;
    }

    @Override
    public void copy(String text)
    {
        try
        {
            ClipboardManager manager = (ClipboardManager)m_context.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }
    }

    public Context m_context;
}
