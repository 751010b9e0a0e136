/*
 * Splits a URI string by hand into scheme, slash-separated segments, authority, host, port, path
 * and the text after '?'. Each part is stored in a public field that the getters return as-is.
 * parse does all the work with absolute and relative index arithmetic, and any part it cannot find
 * stays null.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * Implementation of GUri
 */
public class ParsedUri implements GUri {
    /**
     * Parse URI string and construct instance of GUri.
     *
     * @param uri Uri string to parse
     * @return GUri instance
     */
    public static GUri parse( String uri ) {
        ParsedUri parsed = new ParsedUri( uri );
        // Without a ':' the scheme stays null and start becomes 0, so the whole string is treated
        // as the part after the scheme.
        int schemeEnd = uri.indexOf( ':' );
        if( -1 != schemeEnd ) {
            parsed.scheme = Helpers.substrend( uri, 0, schemeEnd );
        }
        int start = schemeEnd + 1;
        if( start <= uri.length() ) {
            String segmentString = Helpers.substr( uri, start );
            // Segments come from everything after the colon, including any leading slashes.
            parsed.segments = Helpers.split( segmentString, "/" );
            int pathStart = start + 2;
            if( pathStart <= uri.length() ) {
                String segment = Helpers.substr( uri, pathStart );
                int pathEnd = segment.indexOf( '/' );
                if( -1 == pathEnd ) {
                    pathEnd = segment.length();
                }
                parsed.authority = Helpers.substrend( segment, 0, pathEnd );
                if( parsed.authority != null ) {
                    // Skip any user info before the host.
                    int hostStart = parsed.authority.indexOf( '@' );
                    // Any user info up to and including '@' is left out of host and port but stays
                    // in authority.
                    if( -1 == hostStart ) {
                        hostStart = 0;
                    } else {
                        ++hostStart;
                    }
                    String host = Helpers.substr( parsed.authority, hostStart );
                    int portIdx = host.indexOf( ':' );

                    // Look for port specification.
                    if( -1 == portIdx ) {
                        portIdx = host.length();
                        parsed.port = null;
                    } else {
                        parsed.port = Helpers.substrend( host, portIdx + 1, host.length() );
                    }
                    parsed.host = Helpers.substrend( host, 0, portIdx );
                }

                int queryDelim;
                // pathEnd was relative to segment, so adding it gives an absolute index: 6 + 7 =
                // 13 in the example, where the path /a/b begins.
                pathStart += pathEnd;
                if( pathStart <= uri.length() ) {
                    segmentString = Helpers.substr( uri, pathStart );
                    queryDelim = segmentString.indexOf( '?' );
                    if( -1 == queryDelim ) {
                        // With no '?' the path runs to the end of the string; queryDelim + 1 then
                        // exceeds the length, so fragment stays null.
                        queryDelim = uri.length();
                    } else {
                        queryDelim += pathStart;
                    }

                    parsed.path = Helpers.substrend( uri, pathStart, queryDelim );

                    pathEnd = queryDelim + 1;
                    if( pathEnd <= uri.length() ) {
                        queryDelim = Helpers.substr( uri, pathEnd ).indexOf( '#' );
                        if( -1 == queryDelim ) {
                            queryDelim = uri.length();
                        } else {
                            queryDelim += pathEnd;
                        }
                        // fragment holds the text between '?' and '#', or up to the end of the
                        // string; in the example it is x=1. getQuery returns this field.
                        parsed.fragment = Helpers.substrend( uri, pathEnd, queryDelim );
                    }
                }
            }
        }

        return parsed;
    }

    public ParsedUri( String uri ) {
        // save our original String.
        this.uriString = uri;
    }

    @Override
    public String getAuthority() {
        return authority;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getPort() {
        return port;
    }

    @Override
    public String getQuery() {
        return fragment;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public GArray<String> getSegments() {
        return segments;
    }

    @Override
    public String getUriString() {
        return uriString;
    }

    public String uriString;
    public String host;
    public String path;
    public String authority;
    public String scheme;
    public String fragment;
    public String port;
    public GVector<String> segments;
}
