package com.briroto.android.hal;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GMap;
import com.briroto.android.core.GPrimitive;

public interface GLogger extends GCommon
{
    void init(GContextHolder contextHolder);

    void setTrackingConsent(String state);

    void setVerbosity(int level);

    void setUserInfo(String firstName, String lastName, String email, GMap<String, String> properties);

    void info(String message);

    void dump(String message);

    void notice(String message);

    void warning(String message);

    void error(String message);

    void wtf(String message);

    void reportCondition(String conditionText, GPrimitive accompanyingObject);
}
