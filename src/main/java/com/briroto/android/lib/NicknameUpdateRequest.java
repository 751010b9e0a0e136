/*
 * Sends the user's nickname, optionally with the previous nickname and a reason, as a POST to the
 * self-update path. On an ok result it marks the local nickname as synced and saves the user
 * manager. The constructor fixes the values to send, cutting both names to the configured maximum
 * length.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

///////////////////////////////////////////////////////////////////////////////////////////
// NicknameUpdateRequest
///////////////////////////////////////////////////////////////////////////////////////////

public class NicknameUpdateRequest
    extends BaseApiRequest
{
    /**
     * Constructor.
     */
    public NicknameUpdateRequest( GBrirotoPrivate briroto, GUserPrivate user, String oldNickname, String reason )
    {
        this.nicknameResponse = new ResponseParser();
        this.briroto = briroto;
        this.user = user;
        this.reason = reason;

        int limit = briroto.getConfig().getMaximumNicknameLength();

        nickname = Helpers.substrlen( this.user.getNickname(), 0, limit );
        // True only when the limit actually shortened the name. In that case process() writes the
        // shortened form back to the user.
        nicknameTruncated = !Helpers.safeEquals( nickname, this.user.getNickname() );

        // An empty old nickname leaves oldNickname null, which makes url() omit old_name.
        if ( !Helpers.isEmpty( oldNickname ) )
        {
            this.oldNickname = Helpers.substrlen( oldNickname, 0, limit );
        }

        response = nicknameResponse;
    }

    //-----------------------------------
    // BaseApiRequest Overrides
    //-----------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel()
    {
        // Both response and nicknameResponse point at a fresh parser afterwards, so process()
        // reads that parser's result.
        response = nicknameResponse = new ResponseParser();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int methodType()
    {
        return METHOD_POST;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean url( StringBuilder buffer )
    {
        // name= is always present, even with an empty value, while old_name and reason are added
        // only when non-empty, and every value is URL-encoded.
        buffer.append( "users/self/update?name=" );
        if ( !Helpers.isEmpty( nickname ) )
        {
            buffer.append( Helpers.urlEncode( nickname ) );
        }
        if ( !Helpers.isEmpty( oldNickname ) )
        {
            buffer.append( "&old_name=" );
            buffer.append( Helpers.urlEncode( oldNickname ) );
        }
        if ( !Helpers.isEmpty( reason ) )
        {
            buffer.append( "&reason=" );
            buffer.append( Helpers.urlEncode( reason ) );
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean process()
    {
        if ( nicknameResponse.result.equals( "ok" ) )
        {
            // Without truncation the name is stored only if the user's nickname still equals what
            // was sent, so a nickname changed meanwhile isn't overwritten. With truncation the
            // shorter sent name replaces the local one.
            if ( nicknameTruncated ||
                 Helpers.safeEquals( nickname, user.getNickname() ) )
            {
                user.setNicknameCore( nickname );
                user.setNicknameSynced( true );
                GUserManagerPrivate um = (GUserManagerPrivate)briroto.getUserManager();
                um.save();
            }
            return true;
        }
        return false;
    }

    public GBrirotoPrivate briroto;
    public GUserPrivate user;
    public String nickname;
    public String oldNickname;
    public String reason;
    public ResponseParser nicknameResponse;
    public boolean nicknameTruncated;
}
