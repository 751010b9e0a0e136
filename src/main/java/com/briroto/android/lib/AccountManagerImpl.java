package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * At most one account action runs at a time. A non-null mProvider or mJob means one is in
 * progress, and create and login refuse to start another. Callbacks that arrive after stop() are
 * ignored because mBriroto is then null.
 */
public class AccountManagerImpl implements GAccountManager,
                                           GAccountListener,
                                           GAccountImportListener {
    @Override
    public void accountCreated( String id, String token ) {
        // Has the account manager been stopped?
        if( null == mBriroto ) {
            // Yes, don't do anything.
            return;
        }

        // We are no longer waiting for the account to be created.
        mProvider = null;
        // Clearing both lets create and login accept a new request.
        mJob = null;

        // If we have a listener, notify them that the account was all set up.
        if( null != mListener ) {
            mListener.accountCreated( id, token );
        }
    }

    @Override
    public void accountImported( GPrimitive jsonProfile ) {
        // Has the account manager been stopped?
        if( null == mBriroto ) {
            // Yes, don't do anything.
            return;
        }

        // We are no longer waiting for the account to be imported.
        mProvider = null;
        mJob = null;

        // Just pass this straight along based on the type passed in.
        createFromPrimitive( jsonProfile );
    }

    /**
     * The "type" field selects the path. A missing type, or an "account" without id or password,
     * is reported as a retryable failure and nothing is created.
     */
    public final void createFromPrimitive( GPrimitive jsonProfile ) {
        // Get the type of the account to create.
        String type = jsonProfile.getString( Helpers.staticString( "type" ) );

        // Did we get a type?
        if( Helpers.isEmpty( type ) ){
            // No, this account can't be created.
            failedToCreate( true, 2, null );
            return;
        }

        // Check the type and how we create the account.
        if( type.equals( "account" ) ) {
            // Normal account, set it up directly.
            String id = jsonProfile.getString( Helpers.staticString( "id" ) );
            // The "password" field is used as the account token.
            String token = jsonProfile.getString( Helpers.staticString( "password" ) );
            String deviceId = jsonProfile.getString( Helpers.staticString( "device_id" ) );
            // deviceId is not checked and is saved exactly as given.
            if( Helpers.isEmpty( id ) || Helpers.isEmpty( token ) ) {
                // No, this account can't be created.
                failedToCreate( true, 2, null );
                return;
            }

            // Save off new device id associated with new account.
            mBriroto.getConfigPrivate().saveCurrentDeviceId( deviceId );

            // All good, set up the account.
            accountCreated( id, token );
		} else {
            // Other account types, run a batch of endpoints.
            GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>();

            // Check if this account is paired or not.
            if( BrirotoConstants.LINKED_ACCOUNT_TYPE_PAIRING().equals( type ) && !jsonProfile.hasKey( Helpers.staticString( "code" ) ) ) {
                // Yes, first endpoint is the pairing request.
                PairingCodeRequest code = new PairingCodeRequest( mBriroto, getListener(), jsonProfile );
                // A pairing account without a code gets a pairing request first, so the batch runs
                // pairing and then creation. When a code is already present, only creation runs.
                endpoints.addElement( code );
            }

            // Last endpoint is always the account creation.
            AccountCreateRequest create = new AccountCreateRequest( mBriroto, getListener(), jsonProfile );
            endpoints.addElement( create );

            // Run the endpoints.
            runEndpoints( endpoints );
		}
    }

    @Override
    public void cancel() {
        // Do we have an account provider?
        if( null != mProvider ) {
            // Yes, cancel the provider.
            mProvider.cancel();
            // The provider is cancelled before being dropped so that it stops its own work.
            mProvider = null;
        }

        // Don't care about any job.
        mJob = null;
    }

    @Override
    public boolean create( String brand ) {
        // Must not already be creating an account.
        if(( null != mProvider ) || ( null != mJob ) ) {
            // Already creating an account.
            return( false );
        }

        // See if we have account import data.
        GPrimitive jsonProfile = mBriroto.getAccountProfile();
        // Stored import data selects the import provider. Otherwise a NullAccountProvider is used.
        if( null != jsonProfile ) {
            AccountImportProvider importProvider = new AccountImportProvider();
            importProvider.handler = mBriroto.getHandler();
            importProvider.data = jsonProfile;
            mProvider = importProvider;
        } else {
            mProvider = new NullAccountProvider();
        }
        // The listener is set before create so that provider callbacks reach this manager.
        mProvider.setAccountListener( getImportListener() );

        // Create a new account, either with a provider or with a job.
        if( !mProvider.create( brand ) ) {
            // Nothing special to create, just create a basic account.
            mProvider = null;
            // A provider that returns false is dropped, and a default account creation job runs
            // instead. Either way true is returned.
            startDefaultCreate();
        }

        // Waiting for a job or a provider.
        return( true );
    }

    @Override
    public void failedToCreate( boolean retryable, int error, GServerError errorData ) {
        // Has the account manager been stopped?
        if( null == mBriroto ) {
            // Yes, don't do anything.
            return;
        }

        // Whether a provider was active is recorded before both fields are cleared.
        boolean provider = ( null != mProvider );
        mProvider = null;
        mJob = null;

        // Was the account creation from a provider and it's not a retryable failure?
        if( provider && !retryable ) {
            // Yes, fall back to default account creation.
            startDefaultCreate();
            // A non-retryable provider failure falls back to default creation, and the listener is
            // not told of it.
            return;
        }

        // We've failed.  If we have a listener, notify them of our failure.
        if( null != mListener ) {
            mListener.failedToCreate( retryable, error, errorData );
        }
    }

    @Override
    public void failedToImport( boolean retryable, int error ) {
        // Import failures take the same path as creation failures, with no error data.
        failedToCreate( retryable, error, null );
    }

    @Override
    public void failedToLogin( int error, GServerError errorData ) {
        // Has the account manager been stopped?
        if( null == mBriroto ) {
            // Yes, don't do anything.
            return;
        }

        // We are no longer waiting for the account to be logged in.
        mJob = null;

        // If we have a listener, notify them that we didn't log in.
        if( null != mListener ) {
            mListener.failedToLogin( error, errorData );
        }
    }

    @Override
    public void loggedIn( String token, long time ) {
        // Has the account manager been stopped?
        if( null == mBriroto ) {
            // Yes, don't do anything.
            return;
        }

        // We are no longer waiting for the account to be logged in.
        mJob = null;

        // If we have a listener, notify them.
        if( null != mListener ) {
            mListener.loggedIn( token, time );
        }
    }

    @Override
    public boolean login( String brand, String token, String deviceId ) {
        // Must not already be creating an account.
        if(( null != mProvider ) || ( null != mJob ) ) {
            // Already creating an account.
            return( false );
        }

        // No provider, so log in directly.
        loginWith( token, deviceId );
        // The brand is not used when logging in.
        return( true );
    }

    @Override
    public void retryAccountCreate( GPrimitive jsonProfile ) {
        // Just pass this straight along based on the type passed in.
        createFromPrimitive( jsonProfile );
    }

    @Override
    public void setAccountListener( GAccountListener listener ) {
        // Save the listener.
        mListener = listener;
    }

    @Override
    public void start( GBrirotoPrivate briroto ) {
        // Save off a pointer to the Briroto object.
        mBriroto = briroto;
    }

    /**
     * cancel runs first, while mBriroto is still set. Clearing mBriroto afterwards makes any late
     * callbacks return early.
     */
    @Override
    public void stop() {
        // Cancel any active account actions.
        cancel();

        // No more listener.
        mListener = null;

        // No more briroto object.
        mBriroto = null;
    }

    public final void importAccount( String account, String secret, String deviceId ) {
        // Start the account creation job.
        AccountCreateRequest create = new AccountCreateRequest( mBriroto, getListener(), account, secret, deviceId );
        runEndpoint( create );
    }

    public final void loginWith( String accessToken, String deviceId ) {
        // Start the login job.
        LoginJob login = new LoginJob( mBriroto, accessToken, deviceId, getListener() );
        runEndpoint( login );
    }

    public final void startDefaultCreate() {
        // Start the default account creation job.
        AccountCreateRequest create = new AccountCreateRequest( mBriroto, getListener() );
        runEndpoint( create );
    }

    @Override
    public void accountImported( String account, String secret ) {
        // The two-argument import treats the credentials as an already created account, and no job
        // is run.
        accountCreated( account, secret );
    }

    @Override
    public void accountImported( String account, String secret, String deviceId ) {
        // Has the account manager been stopped?
        if( null == mBriroto ) {
            // Yes, don't do anything.
            return;
        }

        // We are no longer waiting for the account to be imported.
        mProvider = null;
        mJob = null;

        // Import the account.
        importAccount( account, secret, deviceId );
    }

    public final void runEndpoint( GApiEndpoint endpoint ) {
        GVector<GApiEndpoint> endpoints = new GVector<GApiEndpoint>();
        endpoints.addElement( endpoint );
        runEndpoints( endpoints );
    }

    /**
     * Every endpoint runs inside one BatchRequest job. mJob holds that job so create and login
     * report busy until a callback clears it. Results reach this manager through the listener
     * given to each endpoint, not through the batch's result listener.
     */
    public final void runEndpoints( GVector<GApiEndpoint> endpoints ) {
        BatchRequest request = new BatchRequest( mBriroto, new EmptyResultListener(), endpoints );
        BrirotoRequest job = new BrirotoRequest( mBriroto, request );
        job.m_baseUrl = UrlParser.prepareAuthUrlServer( mBriroto.getBaseUrl() );
        // The backoff multiplier of 2.5 applies only to this job.
        job.backOff.setMultiplier( 2.5 );
        mJob = job;
        mBriroto.getJobQueue().addJob( mJob );
    }

    public final GAccountListener getListener() {
        // Returns this manager, so endpoint callbacks arrive at the methods above.
        return( Helpers.wrapThis( this ) );
    }

    public final GAccountImportListener getImportListener() {
        return( Helpers.wrapThis( this ) );
    }

    /**
     * Returns null unless brand is non-empty, info is non-null and info's "type" equals brand. The
     * confirmation runs on its own job queue, apart from the instance's job queue and from mJob,
     * and the caller receives the event sink that reports it.
     */
    public static GEventSink startConfirmation( GBrirotoPrivate briroto, String brand, GPrimitive info ) {
        // Must have valid parameters.
        if( Helpers.isEmpty( brand ) || ( null == info ) || !Helpers.safeEquals( brand, info.getString( Helpers.staticString( "type" ) ) ) ) {
            // Won't be processing confirmation request.
            return( null );
        }

        // Create a shutdown listener.
        ShutdownEventListener listener = new ShutdownEventListener();
        listener.briroto = briroto;
        listener.settings = info;
        listener.listeners = new EventSinkWrapper( Helpers.staticString( "ConfirmationCode" ) );
        // The shutdown listener subscribes to its own sink, so it also receives the confirmation
        // events.
        listener.listeners.addListener( Helpers.wrapThis( listener ) );

        // Prepare an account confirm request.
        listener.jobQueue = new ThreadPoolJobQueue( briroto.getHandler() );
        listener.jobQueue.start( 1 );
        listener.jobQueue.setActive( true );
        String url = UrlParser.prepareAuthUrlServer( briroto.getBaseUrl() );
        AccountConfirmRequest confirm = new AccountConfirmRequest( briroto, listener.listeners, brand, info );
        listener.jobQueue.addJob( new ApiEndpointJob( url, confirm ) );

        // Return the event sink.
        return( listener.listeners );
    }

    public GAccountProvider mProvider;
    public GAccountListener mListener;
    public GBrirotoPrivate mBriroto;
    public HttpJob mJob;
}
