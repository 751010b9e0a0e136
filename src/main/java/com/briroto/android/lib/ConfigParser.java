/*
 * Receives streaming JSON callbacks for a configuration response and copies known values into
 * public fields. Each field is chosen by the nesting depth passed with a primitive together with
 * the most recent pair name. startPair records that name in currentKey before the pair's primitive
 * arrives, so primitive depends on startPair having run first. A pair named invite_urls at depth 2
 * pushes a separate PrimitiveJsonHandler onto handlerStack to collect its contents, and endObject
 * turns what that handler built into inviteUrlMap. Keys that match no branch are ignored and leave
 * their fields at the defaults declared below.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.GJsonPrimitive;

import unnamed.PrimitiveJsonHandler;

public final class ConfigParser
    extends BaseJsonHandler
{
    /**
     * currentKey is overwritten for every pair at every depth, so a key only takes effect at the
     * depth primitive checks it for. For example, a depth-3 pair named config sets nothing. This
     * method returns true in every case.
     */
    @Override
    // processes start of pair
    public final boolean startPair( int depth, String name )
    {
        currentKey = name;
        if ( depth == 2 )
        {
            // check which container we should parse
            if ( name.equals( "invite_urls" ) )
            {
                // The handler is given the same stack and the current depth, and its root list is
                // read back in endObject.
                inviteUrls = new PrimitiveJsonHandler( handlerStack, depth );
                handlerStack.pushHandler( inviteUrls );
            }
        }
        return true;
    }


    /**
     * Only depths 1, 2 and 3 are examined, and primitives at any other depth are dropped. Text
     * values are taken with ownString(true), counters and intervals with getLong, and flags with
     * getBool.
     */
    @Override
    // processes primitive
    public final boolean primitive( int depth, GJsonPrimitive p )
    {
        switch ( depth )
        {
            case 1:
            {
                if ( currentKey.equals( "result" ) )
                {
                    result = p.ownString( true );
                }
                break;
            }
            case 2:
            {
                if ( currentKey.equals( "config" ) )
                {
                    config = p.ownString( true );
                }
                else if ( currentKey.equals( "max_ticket_duration" ) )
                {
                    maxTicketDuration = p.getLong();
                }
                else if ( currentKey.equals( "post_rate_period" ) )
                {
                    postRatePeriod = p.getLong();
                }
                else if ( currentKey.equals( "max_name_length" ) )
                {
                    maxNameLength = p.getLong();
                }
                else if ( currentKey.equals( "post_rate_plugged_high" ) )
                {
                    postRatePluggedHigh = p.getBool();
                }
                else if ( currentKey.equals( "accuracy_plugged_high" ) )
                {
                    accuracyPluggedHigh = p.getBool();
                }
                else if ( currentKey.equals( "post_rate_stationary_low" ) )
                {
                    postRateStationaryLow = p.getBool();
                }
                else if ( currentKey.equals( "accuracy_stationary_low" ) )
                {
                    accuracyStationaryLow = p.getBool();
                }
                else if ( currentKey.equals( "invite_poll_push_enabled" ) )
                {
                    invitePollPushEnabled = p.getBool();
                }
                else if ( currentKey.equals( "eta_update_interval" ) )
                {
                    etaUpdateInterval = p.getLong();
                }
                else if ( currentKey.equals( "time" ) )
                {
                    time = p.getLong();
                }
                else if ( currentKey.equals( "error" ) )
                {
                    error = p.ownString( true );
                }
                else if ( currentKey.equals( "error_detail" ) )
                {
                    errorDetail = p.ownString( true );
                }
                break;
            }
            case 3:
            {
                if ( currentKey.equals( "url" ) )
                {
                    url = p.ownString( true );
                }
                else if ( currentKey.equals( "file" ) )
                {
                    fileName = p.ownString( true );
                }
                else if ( currentKey.equals( "debug" ) )
                {
                    debugFlag = p.ownString( true );
                }
                else if ( currentKey.equals( "upload_frequency" ) )
                {
                    uploadFrequency = p.getLong();
                }
                break;
            }
        }
        return true;
    }


    /**
     * Depth 1 pops the top handler from handlerStack. At depth 2, once inviteUrls exists,
     * inviteUrlMap is rebuilt from scratch from the handler's root list on every depth-2 object
     * end, with each URL string put as a key mapped to 0L. Example: a root list holding a and b
     * gives two puts, a and b, each with 0L.
     */
    @Override
    // process end of container
    public final boolean endObject( int depth )
    {
        if ( depth == 1 )
        {
            handlerStack.popHandler();
        }
        else if ( depth == 2 )
        {
            if ( inviteUrls != null )
            {
                inviteUrlMap = new Primitive( 2 );
                GPrimitive list = inviteUrls.root;
                for ( int loop=0, len=list.size(); loop<len; loop++ )
                {
                    String url = list.getString( loop );
                    inviteUrlMap.put( url, 0L );
                }
            }
        }

        return true;
    }

    /**
     * Absent keys leave these defaults: the numeric limits start at 0, postRatePluggedHigh,
     * accuracyPluggedHigh and invitePollPushEnabled start true, and the two stationary-low flags
     * start false.
     */
    public long maxTicketDuration = 0;
    public long postRatePeriod = 0;
    public long maxNameLength = 0;
    public String url = Helpers.emptyString();
    public boolean postRatePluggedHigh = true;
    public boolean accuracyPluggedHigh = true;
    public boolean postRateStationaryLow = false;
    public boolean accuracyStationaryLow = false;
    public boolean invitePollPushEnabled = true;
    public long uploadFrequency = 0;
    public long etaUpdateInterval = 60000; // default to 1 minute
    public String debugFlag;
    public String fileName;
    public String config;
    /**
     * Stays null until a depth-2 object ends after an invite_urls pair has been seen.
     */
    public Primitive inviteUrlMap;

    /**
     * Set by startPair, and a non-null value marks that an invite_urls pair was met.
     */
    public PrimitiveJsonHandler inviteUrls;
}
