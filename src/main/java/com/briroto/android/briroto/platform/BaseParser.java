/*
 * Splits a URL such as scheme:value?name=value&name into its scheme and a series of name/value
 * pairs, passing each pair, undecoded and in order of appearance, to the subclass's
 * ProcessRawPair; the part before '?' is reported under the caller's default name.
 */
package com.briroto.android.briroto.platform;

import com.briroto.android.hal.Helpers;

import java.util.Vector;

public abstract class BaseParser
{
    public void ProcessUrl(String url, String strDefName)
    {
        if (!Helpers.isEmpty(url)) {
            int pos = url.indexOf(':');
            // Without a colon nothing is parsed and m_strScheme stays empty.
            if (pos >= 0) {
                m_strScheme = Helpers.substrend(url, 0, pos);
                int len = url.length();
                for (++pos; ((pos < len) && ('/' == url.charAt(pos))); ++pos) {}
                if (pos < len) {
                    int posSign = url.indexOf('?', pos);
                    if (posSign < 0) {
                        // With default name "to", "mailto:a@b" gives ProcessRawPair("to", "a@b").
                        ProcessRawPair(strDefName, Helpers.substr(url, pos));
                    } else {
                        // An empty part before '?', as in "mailto:?subject=x", produces no default
                        // pair.
                        if (posSign > pos) {
                            ProcessRawPair(strDefName, Helpers.substrend(url, pos, posSign));
                        }
                        pos = posSign + 1;
                        if (pos < len) {
                            // Empty pieces from "&&" are skipped; "x" and "x=" both give an empty
                            // value.
                            Vector<String> pairs = Helpers.emptyIfNull(Helpers.strSplit(Helpers.substr(url, pos), '&'));
                            for (String pair : pairs) {
                                if (!Helpers.isEmpty(pair)) {
                                    int posEq = pair.indexOf('=');
                                    if (posEq >= 0) {
                                        String name = Helpers.substrend(pair, 0, posEq);
                                        String value = "";
                                        ++posEq;
                                        if (posEq < pair.length()) {
                                            value = Helpers.substr(pair, posEq);
                                        }
                                        ProcessRawPair(name, value);
                                    } else {
                                        ProcessRawPair(pair, "");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public abstract void ProcessRawPair(String strName, String strValue);

    public String m_strScheme = "";
}
