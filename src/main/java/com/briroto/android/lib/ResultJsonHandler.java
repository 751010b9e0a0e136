/*
 * Collects the result, time, error and error_detail values of an endpoint response into inherited
 * fields, and pops itself from the handler stack once the top-level object closes.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Json handler for an endpoint result.
 */
public final class ResultJsonHandler extends BaseJsonHandler {
    @Override
    public final boolean endObject( int level ) {
        if( 1 == level ) {
            handlerStack.popHandler();
        }
        return( true );
    }

    @Override
    public final boolean primitive( int level, GJsonPrimitive primitive ) {
        // Keys are matched at any depth, so a later nested key with one of these names overwrites
        // an earlier value.
        if( currentKey.equals( "result" ) ) {
            result = primitive.ownString( true );
        } else if( currentKey.equals( "time" ) ) {
            time = primitive.getLong();
        } else if( currentKey.equals( "error" ) ) {
            error = primitive.ownString( true );
        } else if( currentKey.equals( "error_detail" ) ) {
            errorDetail = primitive.ownString( true );
        }
        return( true );
    }
}
