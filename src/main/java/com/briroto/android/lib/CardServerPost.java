/*
 * Queues card API endpoints and sends them to the card server as batched HTTP requests of at most
 * sixteen endpoints. invokeEndpoint merges each new endpoint into the queue or appends it,
 * schedulePost posts a PostTimer to the main handler, and the timer's doPost cuts a batch from the
 * front of the queue and hands it to a BatchRequest. BatchRequest issues one request and, on its
 * response event, passes each result to the endpoint at the same position. Auth state and token
 * are copied from the main server post in start and refreshed on activation or a matching event.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GNetworkManager;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class CardServerPost implements GCardServerPost, GEventListener {
	private GEventListener wrapEventListener() { return Helpers.wrapThis(this); }
    private GCardServerPost wrapCardServerPost() { return Helpers.wrapThis(this); }

    private GBrirotoPrivate _briroto;
    private GNetworkManager _networkManager;
    private String _baseUrl;
    private String _userAgent;
    /**
     * Pending endpoints in send order; batches are taken from the front, while merge scans run
     * from the back.
     */
    private GVector<GApiEndpoint> _apiQueue;
	/**
	 * Copied from the main server post; schedulePost does nothing unless it equals 3.
	 */
	private int _authState;
    private String _accessToken;
    /**
     * Non-null while a PostTimer has been posted and not yet cleared by doPost or stop; it keeps
     * schedulePost from posting a second timer.
     */
    private Runnable _postScheduler;
    private HttpJob _batchJob;


    public CardServerPost()
    {
        _apiQueue = new GVector<GApiEndpoint>(16);
    }


// GCardServerPost
    @Override
    public void start( GBrirotoPrivate briroto ) {
    	_briroto = briroto;
    	_briroto.addListener( wrapEventListener() );
        _networkManager = _briroto.getNetworkManager();
    	_authState      = _briroto.getServerPost().getAuthState();
    	_accessToken    = _briroto.getServerPost().getAccessToken();
    	// The base URL is prepared once here; BatchRequest appends "batch" to it for every
    	// request.
    	_baseUrl        = UrlParser.prepareBaseCardsUrlServer( _briroto.getCardBaseUrl() );
        _userAgent      = SystemInfo.getUserAgent( _briroto.getContextHolder() );
    }

    @Override
	public void stop() {
        _briroto.removeListener( wrapEventListener() );
        // Clearing the reference lets a later start schedule again.
        cancelScheduledPost();
        _briroto           = null;
        _networkManager = null;
        _accessToken    = null;
	}

    @Override
	public void setActive( boolean active ) {
		// Only activation refreshes the token; passing false changes nothing.
		if( active ) {
			checkAndUpdateAccessToken();
		}
	}

    @Override
	public void invokeEndpoint( GApiEndpoint endpoint, boolean limitExceededPost, boolean startTimerIfNotStarted ) {
        // forced endpoints are always appended
        if (!limitExceededPost) {
            // look to see if there is an endpoint in the queue which we should
            // replace or join after
            int operation = 0;
            // Scans from newest to oldest and stops at the first queued endpoint whose shouldAdd
            // returns non-zero, leaving i at that endpoint; if none matches, operation stays 0 and
            // the new endpoint is appended.
            int queueLength = _apiQueue.size();
            int i = queueLength - 1;
            for( ; i >= 0; i-- ) {
                GApiEndpoint queueEndpoint = _apiQueue.elementAt( i );
                operation = queueEndpoint.shouldAdd( endpoint );
                if( operation != 0 ) {
                    break;
                }
            }

            // Example: queue [A, B, C] where C.shouldAdd returns 0 and B returns 3 becomes [A, C,
            // new]; if B returned 2 it would become [A, new, C].
            switch( operation ) {
                case 0:
                case 1: {
                    _apiQueue.addElement( endpoint );
                    break;
                }
                case 2: {
                    // replace the matching endpoint
                    _apiQueue.setElementAt( endpoint, i );
                    break;
                }
                case 3: {
                    // drop the matching endpoint and append the new one
                    _apiQueue.removeElementAt( i );
                    _apiQueue.addElement( endpoint );
                    break;
                }
            }
        }
        else {
            _apiQueue.addElement( endpoint );
        }

        // Scheduling is still gated by schedulePost, so a timer is posted only if none is pending
        // and the auth state is 3.
        if (startTimerIfNotStarted) {
            schedulePost();
        }
	}

    @Override
	public boolean cancelEndpoint( GApiEndpoint endpoint, int type ) {
		return false;
	}

    @Override
	public boolean removeEndpoint( GApiEndpoint endpoint ) {
	    return false;
	}

    @Override
	public void doPost( int msecs ) {
	}

    @Override
    public void schedulePost() {
		// Example: with auth state 3 and no pending timer a PostTimer is posted; a second call
		// before doPost runs finds _postScheduler set and does nothing.
		if( _postScheduler == null && _authState == 3 ) {
			_postScheduler = new PostTimer( wrapCardServerPost() );
			_briroto.getHandler().post( _postScheduler );
		}
	}

    @Override
	public void doPost() {
		// A post queued before stop() finds no network manager and does nothing.
		if( _networkManager == null ) {
			return;
		}
		// Clearing the reference first lets a later invokeEndpoint schedule the next post even
		// while this batch is in flight.
		cancelScheduledPost();
        startBatch();
	}

    @Override
    public boolean isPosting() {
		return false;
	}

    @Override
    public void sendEvents() {}

// GEventListener
	@Override
	public void eventsOccurred( GBriroto briroto, int listenerId, int events, Object obj0 ) {
		// Only listener id 1 with bit 8 set triggers a token refresh; other bits are ignored.
		if( 1 == listenerId ) {
			if( 8 == ( events & 8 ) ) {
				checkAndUpdateAccessToken();
			}				
		}
	}


// CardServerPost
    private void cancelScheduledPost() {
        // Only drops the reference; a runnable already posted to the handler is not removed and
        // still runs doPost.
        _postScheduler = null;
    }

	private void checkAndUpdateAccessToken() {
		// An event delivered after stop() finds no main object and does nothing.
		if( _briroto == null ) {
			return;
		}
		_authState    = _briroto.getServerPost().getAuthState();
		_accessToken  = _briroto.getServerPost().getAccessToken();
		
		// A post is attempted only once a token exists; schedulePost still also requires auth
		// state 3.
		if( null != _accessToken ) {
			schedulePost();
		}
	}

    private void startBatch() {
        // The network manager is notified with id 5 and flag 32 on every call, even when the queue
        // turns out to be empty.
        _networkManager.eventsOccurred(
                        _briroto,
                        5,
                        32,
                        null );

        // send at most 16 endpoints per batch
        int queueLength = _apiQueue.size();
        // Example: 20 queued endpoints send elements 0 to 15 now and leave 4 queued; exactly 16
        // falls to the next branch and is sent whole.
        if( 16 < queueLength ) {
            Debug.log( 3,
                    "[CardServerPost.startBatch] First chunk of api endpoints is prepared" );

            GVector<GApiEndpoint> endpointList
                    = new GVector<GApiEndpoint>( 16 );

            for( int i = 0; i < 16; i++ ) {
                GApiEndpoint endpoint = _apiQueue.elementAt( i );
                endpointList.addElement( endpoint );
            }

            _apiQueue.removeRange( 0, 16 );

            dispatchBatch( endpointList );
        }
        else if (queueLength != 0) {
            // The batch takes over the old vector and the queue gets a fresh one, so endpoints
            // added while the request is pending never join this batch.
            GVector<GApiEndpoint> endpointList = _apiQueue;
            _apiQueue = new GVector<GApiEndpoint>();
            dispatchBatch( endpointList );
        }
    }
    private void dispatchBatch( GVector<GApiEndpoint> endpoints ) {
    	// The constructor builds and issues the request and registers the object as a network
    	// listener, so no reference is kept here.
    	new BatchRequest( _briroto, endpoints, _userAgent, _baseUrl, _accessToken );
    }

    /**
     * Static, so it holds no hidden reference to the outer object and reaches it only through the
     * wrapped interface it was given.
     */
    private static class PostTimer implements Runnable {
        public PostTimer( GCardServerPost cardServerPost ) {
        	_cardServerPost = cardServerPost;
        }

        public void run() {
        	_cardServerPost.doPost();
        }

        private GCardServerPost _cardServerPost;
    }


    /**
     * Sends one batch and maps its response back onto the endpoints; it keeps its own main object
     * and network manager, so it still works after stop nulls the outer fields.
     */
    private class BatchRequest implements GEventListener {
    	public BatchRequest(
    			GBrirotoPrivate           briroto,
    			GVector<GApiEndpoint>     endpoints,
    			String                    userAgent,
    			String                    baseUrl,
    			String                    accessToken ) {
    		_briroto = briroto;
    		_networkManager = (GNetworkManagerPrivate)_briroto.getNetworkManager();
    		_endpoints = endpoints;

    		// prepare request
    		_httpRequest = new Primitive( 2 );
            _httpRequest.put( Helpers.staticString( "criterion" ),
                    50L );
    		
    		int endpointsCount = _endpoints.size();
		    // With no endpoints or an empty token nothing is sent or registered, and since
		    // startBatch has already taken them off the queue, those endpoints are not processed.
		    if( 0 != endpointsCount && !Helpers.isEmpty( accessToken ) ) {
		        // prepare url
		        StringBuilder url = new StringBuilder( 256 );
		        url.append( StaticConfig.HTTP() );
		        url.append( baseUrl );
		        url.append( "batch" );
                String urlStr = url.toString();

                _httpRequest.put( Helpers.staticString( "url" ), urlStr );
                _httpRequest.put( Helpers.staticString( "method" ),
                        2L );

                GPrimitive headers = new Primitive( 2 );
                headers.put( Helpers.staticString( "Content-Type" ),
                        Helpers.staticString( "application/json" ) );

                // Out parameter for generateBody. The X-BrirotoAgent header is added only if it
                // comes back true.
                GPrimitive userAgentNeeded = CoreFactory.createPrimitive( false );

                String bodyStr = BatchQueue.generateBody(
                        endpoints, null, userAgentNeeded, StaticConfig.CARDS_BASE_URL_SUFFIX() );

                _httpRequest.put( Helpers.staticString( "body" ), bodyStr );
                if ( userAgentNeeded.getBool() != false ) {
                    headers.put( Helpers.staticString( "X-BrirotoAgent" ), userAgent );
                }

                String authorization = HttpJob.authorizationString( accessToken );
                if( null != authorization ) {
                    headers.put( Helpers.staticString( "Authorization" ),
                            authorization );
                }

                _httpRequest.put( Helpers.staticString( "headers" ), headers );

                Debug.dumpPackets( bodyStr );

                // do request
                _networkManager.addListener( Helpers.wrapThis( this ) );
                _networkManager.issueHttpRequest( _httpRequest );
		    }
    	}


	// GEventlistener
		@Override
		public void eventsOccurred( GBriroto briroto, int listenerId, int events, Object obj0 ) {
			// Only events with id 5 and bit 0x40 are handled, and the response's request must be
			// this very object, so responses to other batches are ignored.
			if( 5 == listenerId ) {
		        if( 0x40 == ( events & 0x40 ) ) {
		            GPrimitive response = (GPrimitive)obj0;
		            GPrimitive request = response.get( Helpers.staticString( "request" ) );
		            if( request == _httpRequest ) {
		                // The listener is removed before results are looked at, whether the
		                // request succeeded or not.
		                _networkManager.removeListener( Helpers.wrapThis( this ) );

		                boolean success = response.getBool( Helpers.staticString( "success" ) );
		                // On failure only a log line is written; no endpoint is processed or
		                // requeued.
		                if( !success ) {
		                    Debug.log( 5, "[CardServerPost]: card http failed" );
		                }
		                else {
			                GPrimitive body = response.get( Helpers.staticString( "body" ) );
			                GPrimitive resultArray = body.get(
			                        Helpers.staticString( "body" ) );

			                int batchResultSize = resultArray.size();
			                // Results are matched to endpoints by position, so a count mismatch
			                // processes none. Example: 3 endpoints and 3 results call process on
			                // each pair; 3 endpoints and 2 results call none.
			                if( _endpoints.size() != batchResultSize ) {
			                	Debug.log( 5,
			                			"[CardServerPost]: batch came back with a different size." );
			                	success = false;
			                }

			                if (success) {
			                	for( int i = 0; i < batchResultSize; ++i ) {
			                		GPrimitive result = resultArray.get( i );
			                		GApiEndpoint endpoint = _endpoints.elementAt( i );
			                		endpoint.process( result );
			                	}
			                }
		                }
		            }
		        }
			}
		}


    	private GBrirotoPrivate       _briroto;
		private GNetworkManagerPrivate       _networkManager;
    	private GVector<GApiEndpoint> _endpoints;
		private GPrimitive            _httpRequest;
    }
}
