/*
 * Holds a start and end time for a pickup day, parsed either from "start-end" text in 12-hour
 * am/pm form or read from a primitive's "start" and "end" strings. parseTime turns one 12-hour
 * time into 24-hour "H:MM:00" text.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPickupDay;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import unnamed.Strings;

public class WorkHours implements GPickupDay
{
    public WorkHours(String hours)
    {
        GVector<String> times = Helpers.split(hours, "-");

        // With fewer than two parts both times stay null.
        if (null != times && times.size() >= 2) {

            m_start = parseTime(times.at(0));
            m_end = parseTime(times.at(1));
        }
    }

    public WorkHours(GPrimitive hours)
    {
        m_start = hours.getString(Helpers.staticString("start"));
        m_end = hours.getString(Helpers.staticString("end"));
    }

    @Override
    public String getStart()
    {
        return m_start;
    }

    @Override
    public String getEnd()
    {
        return m_end;
    }

    public final String parseTime(String rawTime)
    {
        String usefulTime = null;

        rawTime = rawTime.replace(" ", "");
        rawTime = rawTime.toLowerCase();

        int posAm = rawTime.indexOf('a');
        int posPm = rawTime.indexOf('p');
        // A letter counts as am/pm only past the first character, so text starting with 'a' or 'p'
        // enters the branch below yet returns null.
        boolean am = posAm > 0;
        boolean pm = posPm > 0;

        // Text with neither an 'a' nor a 'p' returns null.
        if (posAm >= 0 || posPm >= 0) {

            int time12Format = am ? posAm : posPm;
            // Cuts the text at the am/pm letter, e.g. "9:30pm" becomes "9:30".
            rawTime = Helpers.substrlen(rawTime, 0, time12Format);

            int posDelimeter = rawTime.indexOf(':');
            String hour = Helpers.staticString("00");
            String minute = Helpers.staticString("00");
            StringBuilder mutableString = CoreFactory.createStringBuilder(8);

            if (posDelimeter > 0) {
                hour = Helpers.substrlen(rawTime, 0, posDelimeter++);
                minute = Helpers.substr(rawTime, posDelimeter);
            } else {
                hour = rawTime;
            }

            long hourVal = Helpers.toLong(hour);

            // 12am becomes "00:MM:00"; other am hours and 12pm keep the hour as written ("9am"
            // gives "9:00:00"); pm hours add 12 ("9:30pm" gives "21:30:00"); hour 0 returns null.
            if (am && hourVal == 12) {

                Strings.append(mutableString, "00:", minute, ":00");
            } else if ((am && hourVal >= 1) || (pm && hourVal == 12)) {

                Strings.append(mutableString, hour, ":", minute, ":00");
            } else if (pm && hourVal >= 1) {

                mutableString.append(Helpers.toString(hourVal + 12));
                Strings.append(mutableString, ":", minute, ":00");
            } else {
                return null;
            }

            usefulTime = mutableString.toString();
        }

        return usefulTime;
    }

    public String m_start;
    public String m_end;
}
