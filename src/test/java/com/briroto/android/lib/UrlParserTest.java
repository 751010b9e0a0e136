package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The server setting is cut to host[:port] and needs a top-level part of two or more characters. */
public class UrlParserTest
{
    @Test
    public void cleanupBaseUrl()
    {
        assertEquals("api.briroto.test", UrlParser.cleanupBaseUrl("  api.briroto.test/v2/x "));
        assertEquals("127.0.0.1:8443", UrlParser.cleanupBaseUrl("127.0.0.1:8443"));
        assertEquals("a.com", UrlParser.cleanupBaseUrl("a.com"));
        assertNull(UrlParser.cleanupBaseUrl("a.b"));
        assertNull(UrlParser.cleanupBaseUrl("localhost:8443"));
        assertNull(UrlParser.cleanupBaseUrl("/api.briroto.test"));
        assertNull(UrlParser.cleanupBaseUrl("https://api.briroto.test/"));
        assertNull(UrlParser.cleanupBaseUrl("   "));
        assertNull(UrlParser.cleanupBaseUrl(null));
    }
}
