package com.briroto.android.hal;

import android.content.Intent;
import android.net.Uri;

/**
 * GIntent backed by an android Intent. Data and type are applied together in getIntent, as
 * Intent.setData and setType each clear the other.
 */
public class AndroidIntent implements GIntent
{
    @Override
    public void setAction(String action)
    {
        if (!Helpers.isEmpty(action)) m_intent.setAction(action);
    }

    @Override
    public void setPackage(String packageName)
    {
        if (!Helpers.isEmpty(packageName)) m_intent.setPackage(packageName);
    }

    @Override
    public void setClassName(String className)
    {
        m_className = className;
    }

    @Override
    public void setType(String type)
    {
        m_type = type;
    }

    @Override
    public void setFlags(int flags)
    {
        m_intent.setFlags(flags);
    }

    @Override
    public void setData(String uri)
    {
        m_data = uri;
    }

    @Override
    public void putExtra(String name, boolean value)
    {
        m_intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, int value)
    {
        m_intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, long value)
    {
        m_intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, float value)
    {
        m_intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, double value)
    {
        m_intent.putExtra(name, value);
    }

    @Override
    public void putExtra(String name, String value)
    {
        m_intent.putExtra(name, value);
    }

    public String getPackage()
    {
        return m_intent.getPackage();
    }

    public String getData()
    {
        return m_data;
    }

    public Intent getIntent()
    {
        Intent intent = new Intent(m_intent);
        Uri data = Helpers.isEmpty(m_data) ? null : Uri.parse(m_data);
        String type = Helpers.isEmpty(m_type) ? null : m_type;
        if ((null != data) || (null != type))
        {
            intent.setDataAndType(data, type);
        }
        if (!Helpers.isEmpty(m_className) && !Helpers.isEmpty(intent.getPackage()))
        {
            intent.setClassName(intent.getPackage(), m_className);
        }
        return intent;
    }

    public final Intent m_intent = new Intent();
    public String m_className;
    public String m_type;
    public String m_data;
}
