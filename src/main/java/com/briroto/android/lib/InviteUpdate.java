/*
 * Reports an invite's delivery outcome with a POST to invites/<code>/update, sending status=sent
 * when the invite's state was 4 and status=failed for any other state. Code and state are read
 * once in the constructor, so later changes to the invite do not reach the request. process()
 * succeeds only when the parsed result equals ok, and cancel() installs a fresh parser.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;

class InviteUpdate extends ApiEndpointBasic
{
    public InviteUpdate( GBrirotoPrivate briroto, GInvite recipient )
    {
        _recipient      = recipient;
        _recipientCode  = _recipient.getCode();
        _recipientState = _recipient.getState();
        _parser         = new ApiResponseParser();
        _handler        = _parser;
    }

    @Override
    public boolean url( StringBuilder url )
    {
        url.append( "invites/" );
        url.append( _recipientCode );
        url.append( "/update?status=" );
        if( 4 == _recipientState )
        {
            url.append( "sent" );
        }
        else
        {
            url.append( "failed" );
        }
        return true;
    }

    @Override
    public int methodType()
    {
        return BaseApiRequest.METHOD_POST;
    }

    @Override
    public boolean process()
    {
        return _parser.result.equals( "ok" );
    }

    @Override
    public void cancel()
    {
        _parser  = new ApiResponseParser();
        _handler = _parser;
    }

    private GInvite _recipient;
    private String _recipientCode;
    private int _recipientState;
    private ApiResponseParser _parser;
}
