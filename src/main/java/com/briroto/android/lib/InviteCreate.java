/*
 * Creates an invite for a ticket through a server request and then either lets the server send it,
 * leaves sending to the app, or sends it from the device, depending on the recipient type and the
 * response. initiateSend must run first: it sets the invite state, decides between server and
 * client sending, and copies the invite's fields into members. url() turns those members into
 * query parameters, and post() builds a JSON body from the invite's request ticket. The response
 * is fed to the nested ResponseParser, and process() reads its fields to update the invite and
 * fire the sent, created or failed event on the sink. For device SMS sends, SmsListener reports
 * the provider's outcome back through completeSend, and subclasses hook in through appendUrl,
 * appendArguments and postProcess.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GC;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GClipboard;
import com.briroto.android.hal.GSmsListener;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.lib.json.GJsonPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * _briroto, _ticket, _invite, _sink, _sinkType and the three event codes are read but never
 * assigned in this class, so a subclass or caller must set them before initiateSend, url() or
 * process() run.
 */
class InviteCreate extends ApiEndpointBasic {
    ///////////////////////////////////////////////////////////////////////////////
    //
    // Convenience Classes
    //
    ///////////////////////////////////////////////////////////////////////////////
    private static class SmsListener implements GSmsListener {
        /**
         * The endpoint whose completeSend receives the SMS outcome.
         */
        private InviteCreate _inviteCreate;

        public SmsListener( InviteCreate inviteCreate ) {
            _inviteCreate = inviteCreate;
        }

        /**
         * Only the success flag is forwarded; eventType, description and nativeEvent are dropped.
         */
        @Override
        public void complete( boolean success, int eventType, String description, GCommon nativeEvent ) {
            _inviteCreate.completeSend( success );
        }

        /**
         * A provider that goes away before finishing is reported as a failed send.
         */
        @Override
        public void serviceNoLongerAvailable() {
            _inviteCreate.completeSend( false );
        }
    }

    /**
     * Collects the create response into public fields that process() reads: the top-level result
     * at depth 1 and invite fields at depth 2. _result, _time, _error, _errorDetail, _jsonKey and
     * _handlerStack are not declared here, so they come from ApiEndpointHandler.
     */
    private static class ResponseParser extends ApiEndpointHandler {
        //  Members.
        public long   _createdTime = 0;
        /**
         * Starts at 4 and keeps that value when the response has no status key; only a server send
         * copies it onto the invite.
         */
        public int    _state       = 4;
        public String _code;
        public String _url;
        public String _text;

        //  Create the response parser.
        public ResponseParser() {
        }

        @Override
        public boolean endObject( int indent ) {
            // Depth 1 is the top-level response object, so its close removes this parser from the
            // handler stack and hands later events back to the previous handler.
            if( 1 == indent ) {
                _handlerStack.popHandler();
            }
            return true;
        }

        @Override
        public boolean primitive( int indent, GJsonPrimitive value ) {
            // Only depths 1 and 2 are inspected, and every call returns true, so deeper values and
            // unknown keys are skipped without stopping the parse.
            switch( indent ) {
                case 1:
                    if( _jsonKey.equals( "result" ) ) {
                        _result = value.ownString( true );
                    }
                    break;

                case 2:
                    // process() treats a null _code as failure, so a response with no id at depth
                    // 2 fails even when result is ok.
                    if( _jsonKey.equals( "id" ) ) {
                        String code  = value.ownString( true );
                        _code = TicketCode.cleanupInviteCode( code );
                    } else if( _jsonKey.equals( "status" ) ) {
                        String status = value.getString( true );
                        _state = Invite.stateStringToEnum( status );
                    } else if( _jsonKey.equals( "url" ) ) {
                        _url = value.ownString( true );
                    } else if( _jsonKey.equals( "text" ) ) {
                        _text = value.ownString( true );
                    } else if( _jsonKey.equals( "created" ) ) {
                        // created becomes the invite's creation time in process(); a missing key
                        // leaves it at 0.
                        _createdTime = value.getLong();
                    } else if( _jsonKey.equals( "time" ) ) {
                        _time = value.getLong();
                    } else if( _jsonKey.equals( "error" ) ) {
                        _error = value.ownString( true );
                    } else if( _jsonKey.equals( "error_detail" ) ) {
                        _errorDetail = value.ownString( true );
                    }
                    break;
            }
            return true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Matching GApiEndpoint Interface Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public int methodType() {
        return 2;
    }

    @Override
    public boolean process() {
        //  Now process the result.
        boolean success = true;
        // Success needs result ok plus both a code and a url. Text and created time are optional
        // and copied as parsed, so a missing text sets null and a missing created time sets 0.
        if( _parser._result.equals( "ok" ) && ( null != _parser._code ) && ( null != _parser._url ) ) {
            //  We have everything we need, populate the new invite.
            _invite.setCode( _parser._code );
            _invite.setUrl( _parser._url );
            _invite.setText( _parser._text );
            _invite.setCreatedTime( _parser._createdTime );

            // The three branches exclude each other. A server send takes the reported state and
            // fires sent. Create-only and client send both set state 3; create-only fires created,
            // while client send picks a channel by recipient type.
            if( _serverSend ) {
                //  Server sent the invite, take over the state it reported.
                _invite.setState( _parser._state );
                if( _sink != null ) {
                    _sink.eventsOccurred( _briroto, _sinkType, _eventSent, _sink );
                }
            } else if( _createOnly ) {
                //  Invite created, but sending it is up to the caller.
                _invite.setState( 3 );
                if( _sink != null ) {
                    _sink.eventsOccurred( _briroto, _sinkType, _eventCreated, _sink );
                }
            } else {
                //  Invite created, it still has to be sent from the client.
                _invite.setState( 3 );
                int sendStatus;
                // Example: an invite of type 9 is copied to the clipboard and reported sent at
                // once, while types 4, 5, 6, 8 and 10 only report created and leave the send to
                // the app.
                switch( _recipientType ) {
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                    case 10:
                        //  Sending is left to the app.
                        if( _sink != null ) {
                            _sink.eventsOccurred( _briroto, _sinkType, _eventCreated, _sink );
                        }
                        break;

                    case 3:
                        // Device capability is checked again here rather than reused from
                        // initiateSend. Status 1 sends from the device, 2 fires created so the app
                        // sends, and any other value fires no event.
                        sendStatus = _briroto.canDeviceSendSms();
                        if( 1 == sendStatus ) {
                            // The client-side send is started before sendSms, so it is under way
                            // before the listener can report back.
                            _invite.initiateClientSideSend();

                            //  Send through the SMS provider, completion is reported to the listener.
                            boolean sent = _briroto.getSmsProvider().sendSms( _invite.getAddress(), _invite.getText(), new SmsListener( Helpers.wrapThis( this ) ) );
                            // A false return counts as an immediate failure: the client-side send
                            // is completed as failed and the failed event fires here, not through
                            // SmsListener.
                            if( !sent ) {
                                _invite.completeClientSideSend( false );
                                if( _sink != null ) {
                                    _sink.eventsOccurred( _briroto, _sinkType, _eventFailed, _sink );
                                }
                            }
                        } else if( 2 == sendStatus ) {
                            //  App will need to send the SMS.
                            if( _sink != null ) {
                                _sink.eventsOccurred( _briroto, _sinkType, _eventCreated, _sink );
                            }
                        }
                        break;

                    case 9:
                        //  Copy the invite to the clipboard.
                        GClipboard clipboard = HalFactory.createClipboard( _briroto.getContextHolder().getContext() );
                        // Only the URL goes to the clipboard, not the invite text.
                        clipboard.copy( _invite.getUrl() );

                        //  We've completed sending the invite.
                        _invite.completeClientSideSend( true );
                        if( _sink != null ) {
                            _sink.eventsOccurred( _briroto, _sinkType, _eventSent, _sink );
                        }
                        break;

                    case 11:
                        //  Delegate application-related tasks to apps manager.
                        GApplicationsManagerPrivate applicationManager = ( GApplicationsManagerPrivate )_briroto.getApplicationsManager();
                        // This boolean decides both how the client-side send is completed and
                        // whether sent or failed fires.
                        boolean result = applicationManager.send( _ticket, _invite );

                        //  Mark the relevant event type.
                        int eventType = result ? _eventSent : _eventFailed;
                        _invite.completeClientSideSend( result );
                        if( _sink != null ) {
                            _sink.eventsOccurred( _briroto, _sinkType, eventType, _sink );
                        }
                        break;

                    // Any other recipient type keeps state 3 and fires no event.
                    default:
                        break;
                }
            }

            //  Perform any extra work the subclass might want to do.
            postProcess();
        } else {
            //  Record the error and notify the sink.
            int errorType = 1;
            // invalid_linked_account_token and not_linked map to error types 8 and 7 and also
            // refresh the linked accounts; any other error keeps type 1.
            if( _parser._error.equals( "invalid_linked_account_token" ) ) {
                errorType = 8;
                _briroto.getLinkedAccountsManager().refresh();
            } else if( _parser._error.equals( "not_linked" ) ) {
                errorType = 7;
                _briroto.getLinkedAccountsManager().refresh();
            }

            // State 7 is set on every failed create, whatever the error string.
            _invite.setState( 7 );
            _invite.setError( new ServerError( errorType, _parser._error, _parser._errorDetail ) );
            if( _sink != null ) {
                _sink.eventsOccurred( _briroto, _sinkType, _eventFailed, _sink );
            }
            success = false;
        }

        return success;
    }

    @Override
    public void cancel() {
        //  Clear the parser.
        _parser = new ResponseParser();
        // A new parser drops any partially parsed fields. _handler must point at the same
        // instance, or later JSON events would fill the old parser while process() reads the new
        // one.
        _handler = _parser;
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Public Functions
    //
    ///////////////////////////////////////////////////////////////////////////////
    public InviteCreate() {
        // _handler and _parser refer to one object: _handler as the generic handler, _parser with
        // the concrete type whose fields process() reads.
        _parser = new ResponseParser();
        _handler = _parser;
    }

    /**
     * Called first in url(), before the query string starts, so a subclass appends the path here.
     */
    public void appendUrl( StringBuilder url ) {
        // NOTE: override in subclass
    }

    /**
     * Called last in url(), after all built-in parameters, so a subclass adds further &-prefixed
     * arguments.
     */
    public void appendArguments( StringBuilder url ) {
        // NOTE: override in subclass
    }

    /**
     * Called by process() only on success, after the invite is updated and any event has fired.
     */
    public void postProcess() {
        // NOTE: override in subclass
    }

    /**
     * Must run before url(). It fixes _recipientType, _serverSend and the recipient fields that
     * url() encodes, starting from Invite.isServerSend and then overriding it per type.
     */
    public void initiateSend() {
        //  Initiate sending, preventing others from trying to do it too.
        _invite.setState( 1 );

        //  Determine how to send the invite.
        _recipientType = _invite.getType();
        // Any type not handled in the switch below keeps this default.
        _serverSend    = Invite.isServerSend( _recipientType );
        switch( _recipientType ) {
            default:
                break;

            case 3:
                //  Choose server or device sending based on the SMS send mode.
                int canSendSms = _briroto.canDeviceSendSms();
                // Example: with SMS send mode 1 and canSendSms 2, server send is chosen, because
                // in mode 1 only status 1 keeps the send on the device. In mode 2 only status 3
                // moves it to the server, mode 3 always uses the server, and any other mode keeps
                // the isServerSend default.
                switch( _briroto.getSmsSendMode() ) {
                    case 1:
                        _serverSend = ( 1 != canSendSms );
                        break;

                    case 2:
                        _serverSend = ( 3 == canSendSms );
                        break;

                    case 3:
                        _serverSend = true;
                        break;
                }
                break;

            case 4:
                //  Pull server-side tokens, preferring the ones from the linked accounts manager over the GBriroto ones.
                GLinkedAccountsManager accountsManager = _briroto.getLinkedAccountsManager();
                // When any linked account exists, server send is chosen unless the client-send
                // account property is present and true. The social-manager tokens are then never
                // read, so they stay unset and url() adds no data parameter for this type.
                if( accountsManager.getAccounts().length() > 0 ) {
                    //  Client send always supersedes server send.
                    GPrimitive clientSend = accountsManager.getAccountProperty( GC.LINKED_ACCOUNT_TYPE_TWITTER(), GC.LINKED_ACCOUNT_PROPERTY_INVITE_CLIENT_SEND() );
                    _serverSend = ( null == clientSend || !clientSend.getBool() );
                }
                else {
                    //  Extract the Twitter tokens if they're available.
                    GSocialManagerPrivate social = ( GSocialManagerPrivate )_briroto.getSocialManager();
                    _twitterConsumerKey       = social.getTwitterConsumerKey();
                    _twitterConsumerSecret    = social.getTwitterConsumerSecret();
                    _twitterOauthToken        = social.getTwitterOauthToken();
                    _twitterOauthTokenSecret  = social.getTwitterOauthTokenSecret();
                    // Server send needs all four credentials non-empty; if any one is empty,
                    // sending is left to the client.
                    _serverSend               = ( !Helpers.isEmpty( _twitterConsumerKey ) && !Helpers.isEmpty( _twitterConsumerSecret ) && !Helpers.isEmpty( _twitterOauthToken ) && !Helpers.isEmpty( _twitterOauthTokenSecret ) );
                }
                break;

            case 5:
                //  Pull server-side tokens, preferring the ones from the linked accounts manager over the GBriroto ones.
                accountsManager = _briroto.getLinkedAccountsManager();
                // Same rule as type 4, but the fallback needs only one token from the social
                // manager.
                if( accountsManager.getAccounts().length() > 0 ) {
                    //  Client send always supersedes server send.
                    GPrimitive clientSend = accountsManager.getAccountProperty( GC.LINKED_ACCOUNT_TYPE_FACEBOOK(), GC.LINKED_ACCOUNT_PROPERTY_INVITE_CLIENT_SEND() );
                    _serverSend = ( null == clientSend || !clientSend.getBool() );
                } else {
                    //  Only need the token.
                    GSocialManagerPrivate social = ( GSocialManagerPrivate )_briroto.getSocialManager();
                    _facebookToken = social.getFacebookToken();
                    _serverSend = !Helpers.isEmpty( _facebookToken );
                }
                break;

            // Same rule as type 5, using this type's linked-account constant and its single
            // social-manager token.
            case 10:
                //  Pull server-side token, preferring the one from the linked accounts manager over the GBriroto one.
                accountsManager = _briroto.getLinkedAccountsManager();
                if( accountsManager.getAccounts().length() > 0 ) {
                    //  Client send always supersedes server send.
                    GPrimitive clientSend = accountsManager.getAccountProperty( GC.LINKED_ACCOUNT_TYPE_EVERNOTE(), GC.LINKED_ACCOUNT_PROPERTY_INVITE_CLIENT_SEND() );
                    _serverSend = ( null == clientSend || !clientSend.getBool() );
                } else {
                    //  Only need the token.
                    GSocialManagerPrivate social = ( GSocialManagerPrivate )_briroto.getSocialManager();
                    _evernoteToken = social.getEvernoteToken();
                    _serverSend = !Helpers.isEmpty( _evernoteToken );
                }
                break;
        }

        //  Update members.
        _recipientSubtype = _invite.getSubtype();
        _recipientName    = _invite.getName();
        _recipientAddress = _invite.getAddress();
        _recipientCode    = _invite.getCode();
        _brand            = _invite.getBrand();
        _visible          = _invite.isVisible();
        _createOnly       = _invite.isCreateOnly();
        _referenceCode    = _invite.getReference();

        //  Can't send if we're create only.
        if( _createOnly ) {
            // Create-only overrides every choice made above, so url() always asks for a client
            // send.
            _serverSend = false;
        }
    }

    /**
     * Builds the query string from the fields captured in initiateSend and always returns true.
     * Each optional value is added only when non-empty, and URL-encoded.
     */
    @Override
    public boolean url( StringBuilder url ) {
        //  Start building the url, allow subclass to append something first.
        appendUrl( url );

        //  Update the URL with parameters.
        url.append( "?locale=" );
        url.append( Platform.getLanguage() );
        url.append( "&region=" );
        url.append( Platform.getRegion() );
        url.append( "&type=" );
        url.append( Invite.typeEnumToString( _recipientType ) );

        //  Specify how to send the data.
        if( _serverSend ) {
            //  Supply any required auth data.
            switch( _recipientType ) {
                default:
                    break;

                case 4:
                    // Example: key k, secret s, token t and token secret u become
                    // consumer_key=k&consumer_secret=s&oauth_token=t&oauth_token_secret=u. That
                    // whole string is URL-encoded into one data parameter, and only the token is
                    // checked for null.
                    if( null != _twitterOauthToken ) {
                        StringBuilder sb = new StringBuilder( 1024 );
                        sb.append( "consumer_key=" );
                        sb.append( _twitterConsumerKey );
                        sb.append( "&consumer_secret=" );
                        sb.append( _twitterConsumerSecret );
                        sb.append( "&oauth_token=" );
                        sb.append( _twitterOauthToken );
                        sb.append( "&oauth_token_secret=" );
                        sb.append( _twitterOauthTokenSecret );
                        String s = sb.toString();
                        String enc = Helpers.urlEncode( s );
                        url.append( "&data=" );
                        url.append( enc );
                    }
                    break;

                case 5:
                    if( null != _facebookToken ) {
                        url.append( "&data=" );
                        url.append( Helpers.urlEncode( _facebookToken ) );
                    }
                    break;

                case 10:
                    if( null != _evernoteToken ) {
                        url.append( "&data=" );
                        url.append( Helpers.urlEncode( _evernoteToken ) );
                    }
                    break;
            }
            // The data parameter, if any, comes before send=server.
            url.append( "&send=server" );
        } else {
            url.append( "&send=client" );
        }

        //  Add all data associated with the invite.
        if( !Helpers.isEmpty( _recipientSubtype ) ) {
            url.append( "&subtype=" );
            url.append( Helpers.urlEncode( _recipientSubtype ) );
        }
        if( !Helpers.isEmpty( _recipientAddress ) ) {
            url.append( "&address=" );
            url.append( Helpers.urlEncode( _recipientAddress ) );
        }
        if( !Helpers.isEmpty( _recipientCode ) ) {
            // The recipient code goes out under the key bot.
            url.append( "&bot=" );
            url.append( Helpers.urlEncode( _recipientCode ) );
        }
        if( !Helpers.isEmpty( _recipientName ) ) {
            url.append( "&name=" );
            url.append( Helpers.urlEncode( _recipientName ) );
        }
        // Visibility is sent only when true; false is expressed by leaving the parameter out.
        if( _visible ) {
            url.append( "&visible=all" );
        }
        // _text is not assigned in this class, so this parameter appears only when a subclass or
        // caller sets it.
        if( !Helpers.isEmpty( _text ) ) {
            url.append( "&text=" );
            url.append( Helpers.urlEncode( _text ) );
        }
        if( !Helpers.isEmpty( _brand ) ) {
            url.append( "&brand=" );
            url.append( Helpers.urlEncode( _brand ) );
        }
        if( !Helpers.isEmpty( _referenceCode ) ) {
            url.append( "&reference=" );
            url.append( Helpers.urlEncode( _referenceCode ) );
        }

        //  Allow subclass to append its own arguments.
        appendArguments( url );

        return true;
    }

    /**
     * Returns the JSON body built from the invite's request ticket, or null when there is no
     * request ticket. The first build is cached in _post and returned unchanged on later calls.
     */
    @Override
    public String post() {
        GTicketPrivate ticket = ( GTicketPrivate )_invite.getRequestTicket();
        if( null == ticket ) {
            return null;
        }

        //  Fetch the original value of the post body if it exists.
        if( !Helpers.isEmpty( _post ) ) {
            return _post;
        }

        //  Start building a ticket JSON body.
        GPrimitive data = new Primitive( 2 );

        //  Serialize in order, starting with duration.
        data.put( Helpers.staticString( "duration" ), ticket.getDurationRaw() );

        //  Add optional end time if it has been set.
        long endTime = ticket.getExpireTime();
        // An expire time of 0 means none, and end_time is left out.
        if( 0 != endTime ) {
            data.put( Helpers.staticString( "end_time" ), endTime );
        }

        // add the message if we have one
        String s = ticket.getMessage();
        if( !Helpers.isEmpty( s ) ) {
            data.put( Helpers.staticString( "message" ), s );
        }

        //  If there is a destination, add it as well.
        GPlace destination = ticket.getDestination();
        // A destination without a location is skipped entirely, its name included.
        if( ( null != destination ) && destination.hasLocation() ) {
            //  We have a destination, add the destination data.
            GPrimitive destData = new Primitive( 2 );
            destData.put( Helpers.staticString( "lat" ), destination.getLatitude() );
            destData.put( Helpers.staticString( "lng" ), destination.getLongitude() );
            s = destination.getName();
            if( !Helpers.isEmpty( s ) ) {
                destData.put( Helpers.staticString( "name" ), s );
            }
            data.put( Helpers.staticString( "destination" ), destData );
        }

        //  If there are invites, then add them in as well.
        GArray<GInvite> invites = ticket.getInvites();
        int invitesLength = invites.length();
        if( invitesLength > 0 ) {
            //  Add an array which will hold multiple invite objects.
            GPrimitive invitesData = new Primitive( 1 );
            // Every invite the ticket returns is written with type and address always present;
            // name and subtype are added only when non-empty.
            for( int i = 0; i < invitesLength; ++i ) {
                //  Add the basic data we know about an invite.
                GPrimitive inviteData = new Primitive( 2 );
                GInvite invite = invites.at( i );
                inviteData.put( Helpers.staticString( "type" ), Invite.typeEnumToString( invite.getType() ) );
                inviteData.put( Helpers.staticString( "address" ), invite.getAddress() );
                s = invite.getName();
                if( !Helpers.isEmpty( s ) ) {
                    inviteData.put( Helpers.staticString( "name" ), s );
                }
                s = invite.getSubtype();
                if( !Helpers.isEmpty( s ) ) {
                    inviteData.put( Helpers.staticString( "subtype" ), s );
                }

                //  Add this invite to the array.
                invitesData.put( inviteData );
            }
            data.put( Helpers.staticString( "invites" ), invitesData );
        }

        //  Pass optional parameters.
        data.put( Helpers.staticString( "no_reply" ), ticket.getRequestNoReply() );
        // no_reply is always written. scenario is added whenever it is not null, so an empty
        // string is still sent.
        s = ticket.getRequestScenario();
        if( null != s ) {
            data.put( Helpers.staticString( "scenario" ), s );
        }

        //  Output the JSON payload to the ticket post string.
        _post = JsonSerializer.toString( data, data.size() * 128 );

        //  That's it.
        return _post;
    }

    /**
     * Reached from SmsListener. It acts only while the owner is started and the invite is in state
     * 2, so a callback arriving in any other state, or after the owner stopped, fires no event.
     */
    public void completeSend( boolean success ) {
        if( _briroto.isStarted() && ( 2 == _invite.getState() ) ) {
            //  Mark the client side send as done and report the outcome.
            _invite.completeClientSideSend( success );
            int eventType = success ? _eventSent : _eventFailed;
            if( _sink != null ) {
                _sink.eventsOccurred( _briroto, _sinkType, eventType, _sink );
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // Members
    //
    ///////////////////////////////////////////////////////////////////////////////
    protected GBrirotoPrivate  _briroto;
    /**
     * Used in process() to hand the invite to the applications manager for recipient type 11.
     */
    protected GTicketPrivate   _ticket;
    protected GInvitePrivate   _invite;
    protected GEventSink       _sink;
    protected String           _recipientCode;
    protected String           _recipientAddress;
    protected String           _recipientSubtype;
    protected int              _recipientType;
    protected String           _text;
    /**
     * Sink type and event codes passed to the sink; the three event codes select sent, failed or
     * created.
     */
    protected int              _sinkType;
    protected int              _eventSent;
    protected int              _eventFailed;
    protected int              _eventCreated;
    protected String           _referenceCode;
    /**
     * Same object as _handler; replaced in cancel().
     */
    private ResponseParser     _parser;
    private String             _recipientName;
    /**
     * Decided in initiateSend, then read by url() to pick send=server or send=client, and by
     * process() to pick the branch.
     */
    private boolean            _serverSend;
    private boolean            _visible;
    private boolean            _createOnly;
    private String             _brand;
    /**
     * Cached serialized body; it starts null, so the first post() call builds it.
     */
    private String             _post;
    /**
     * These credentials are read from the social manager only when no linked account exists, and
     * url() sends them only for server sends.
     */
    private String             _twitterConsumerKey;
    private String             _twitterConsumerSecret;
    private String             _twitterOauthToken;
    private String             _twitterOauthTokenSecret;
    private String             _facebookToken;
    private String             _evernoteToken;
}
