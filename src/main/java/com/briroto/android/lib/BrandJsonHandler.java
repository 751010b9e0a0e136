/*
 * Reads a brand response as one handler on a JSON handler stack. Primitive values are routed by
 * nesting depth into this class's public fields and into the inherited result, time and error
 * fields. When the outermost object closes, the handler pops itself off the stack. Values under
 * keys it does not recognize are ignored.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonPrimitive;

/**
 * Json handler for a Brand result.
 */
public final class BrandJsonHandler extends BaseJsonHandler {
    @Override
    public final boolean endObject( int level ) {
        // Only the closing of the top-level object pops this handler; objects closing at deeper
        // levels leave it in place.
        if( 1 == level ) {
            handlerStack.popHandler();
        }
        return( true );
    }

    @Override
    public final boolean primitive( int level, GJsonPrimitive primitive ) {
        // currentKey is the key of the latest pair, so a key counts only at its depth: result is
        // read at depth 1, the brand, time and error fields at depth 2, and favorites at depth 3.
        switch( level ) {
            case 1:
                if( currentKey.equals( "result" ) ) {
                    result = primitive.ownString( true );
                }
                break;

            case 2:
                if( currentKey.equals( "name" ) ) {
                   name = primitive.ownString( false );
                } else if( currentKey.equals( "avatar" ) ) {
                    avatar = primitive.ownString( false );
                } else if( currentKey.equals( "logo" ) ) {
                    logo = primitive.ownString( false );
                } else if( currentKey.equals( "primaryColor" ) ) {
                    primaryColor = primitive.ownString( false );
                } else if( currentKey.equals( "secondaryColor" ) ) {
                    secondaryColor = primitive.ownString( false );
                } else if( currentKey.equals( "created_time" ) ) {
                    createdTime = primitive.getLong();
                } else if( currentKey.equals( "time" ) ) {
                    time = primitive.getLong();
                } else if( currentKey.equals( "error" ) ) {
                    error = primitive.ownString( true );
                } else if( currentKey.equals( "error_detail" ) ) {
                    errorDetail = primitive.ownString( true );
                }
                break;

            case 3:
                if( currentKey.equals( "favorites" ) ) {
                    favorites = primitive.ownString( false );
                }
                break;
        }
        return( true );
    }

    public String name;
    public String avatar;
    public String logo;
    public String primaryColor;
    public String secondaryColor;
    public String favorites;
    /**
     * Stays 0 when the response carries no created_time at depth 2.
     */
    public long createdTime = 0;
}
