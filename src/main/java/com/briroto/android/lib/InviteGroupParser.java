/*
 * A nested JSON handler reads a group id and its owner's id, nickname and avatar URL, then pops
 * itself off the handler stack when the object at its own depth closes. A value under group at
 * depth 2 gives the group id, and depth-3 values fill the owner; any other depth or key is
 * ignored. Results stay in the public _groupId and _owner fields for the caller to read.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.GJsonHandlerStack;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonHandlerBasic;

class InviteGroupParser extends JsonHandlerBasic {
    ///////////////////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    public InviteGroupParser( GJsonHandlerStack handlerStack, int indent ) {
        //  Initialize members.
        _handlerStack = handlerStack;
        _indent       = indent;
        // The owner is created up front, so _owner is non-null even when the response has no owner
        // fields.
        _owner        = new User();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // GHandler Interface Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean startPair( int indent, String key ) {
        // Only the latest key is kept, and primitive() matches against it, so each new pair
        // replaces the previous key.
        _jsonKey = key;
        return true;
    }

    @Override
    public boolean endPair( int indent ) {
        return true;
    }

    @Override
    public boolean primitive( int indent, GJsonPrimitive value ) {
        switch( indent ) {
            case 2:
                if( _jsonKey.equals( "group" ) ) {
                    _groupId = value.ownString( true );
                }
                break;

            case 3:
                if( _jsonKey.equals( "id" ) ) {
                    _owner.setId( value.ownString( true ) );
                } else if( _jsonKey.equals( "name" ) ) {
                    _owner.setNicknameCore( value.ownString( false ) );
                } else if( _jsonKey.equals( "avatar" ) ) {
                    GImagePrivate avatar = ( GImagePrivate )_owner.getAvatar();
                    avatar.setUrl( value.ownString( false ) );
                }
                break;
        }
        return true;
    }

    /**
     * Objects that close at other depths, such as the owner object, keep this handler active; only
     * the depth given to the constructor ends it.
     */
    @Override
    public boolean endObject( int indent ) {
        //  Stop processing this object if we are at the supplied indent.
        if( indent == _indent ) {
            //  Now that we're done with object, pop back to previous handler.
            _handlerStack.popHandler();
        }
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Public Members
    //
    ///////////////////////////////////////////////////////////////////////////////
    public String          _groupId;
    public GUserPrivate _owner;

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Private Members
    //
    ///////////////////////////////////////////////////////////////////////////////
    private String             _jsonKey;
    private GJsonHandlerStack _handlerStack;
    /**
     * Depth of the object this handler owns, compared in endObject.
     */
    private int                _indent;
}
