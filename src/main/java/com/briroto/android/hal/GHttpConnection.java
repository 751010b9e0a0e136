package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GHttpConnection extends GCommon
{
    void setUrl(String url);

    String getUrl();

    void setConnectTimeout(int timeout);

    void setReadTimeout(int timeout);

    void setFollowRedirects(boolean follow);

    void setRequestMethod(int methodType);

    int methodType();

    void setRequestHeader(String field, String value);

    void setCookie(String name, String value);

    String getCookie(String name);

    void setRequestData(String data);

    void setRequestData(byte[] data, int length);

    void establish();

    int getResponseCode();

    String getResponseHeader(String field);

    String getResponseDataString();

    byte[] getResponseData();

    int getResponseDataLength();

    void close();
}
