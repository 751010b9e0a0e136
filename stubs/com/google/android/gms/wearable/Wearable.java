// Stand-in for com.google.android.gms.wearable.Wearable (Google Play services' Wearable data layer; see DataLayer).
// Its API's client joins this device to the in-process data layer instead of binding to Play services, so a
// GoogleApiClient (play-services-base) built with it connects; NodeApi and MessageApi work on DataLayer.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

public class Wearable
{
    //! Play services' status code for a message to a node that is not connected.
    private static final int TARGET_NODE_NOT_CONNECTED = 4000;

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Wearable.API",
            new Api.AbstractClientBuilder<Link, Api.ApiOptions.NoOptions>()
            {
                @Override
                public Link buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                        GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed)
                {
                    return new Link(context, looper, callbacks);
                }
            }, new Api.ClientKey<Link>());

    public static final NodeApi NodeApi = new NodeApi()
    {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client)
        {
            final List<Node> nodes = DataLayer.connectedNodes();
            return PendingResults.immediatePendingResult((GetConnectedNodesResult)new GetConnectedNodesResult()
            {
                @Override
                public List<Node> getNodes()
                {
                    return nodes;
                }

                @Override
                public Status getStatus()
                {
                    return Status.RESULT_SUCCESS;
                }
            }, client);
        }
    };

    public static final MessageApi MessageApi = new MessageApi()
    {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data)
        {
            final int requestId = DataLayer.send(nodeId, path, data);
            final Status status = (requestId < 0) ? new Status(TARGET_NODE_NOT_CONNECTED, "TARGET_NODE_NOT_CONNECTED") : Status.RESULT_SUCCESS;
            return PendingResults.immediatePendingResult((SendMessageResult)new SendMessageResult()
            {
                @Override
                public int getRequestId()
                {
                    return requestId;
                }

                @Override
                public Status getStatus()
                {
                    return status;
                }
            }, client);
        }
    };

    /** The client a GoogleApiClient holds for this API: connecting joins the data layer (on the client's looper). */
    static final class Link implements Api.Client
    {
        private final Context _context;
        private final Handler _handler;
        private final GoogleApiClient.ConnectionCallbacks _callbacks;
        private boolean _connecting;
        private boolean _connected;

        Link(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks)
        {
            _context = context;
            _handler = new Handler(looper);
            _callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress)
        {
            _connecting = true;
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    DataLayer.attach(_context);
                    _connecting = false;
                    _connected = true;
                    progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    _callbacks.onConnected((Bundle)null);
                }
            });
        }

        @Override
        public void disconnect()
        {
            _connected = false;
        }

        @Override
        public boolean isConnected()
        {
            return _connected;
        }

        @Override
        public boolean isConnecting()
        {
            return _connecting;
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes)
        {
        }

        @Override
        public boolean requiresSignIn()
        {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks)
        {
        }

        @Override
        public boolean requiresAccount()
        {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices()
        {
            return false;
        }

        @Override
        public boolean providesSignIn()
        {
            return false;
        }

        @Override
        public Intent getSignInIntent()
        {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args)
        {
        }

        @Override
        public IBinder getServiceBrokerBinder()
        {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures()
        {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName()
        {
            return _context.getPackageName();
        }

        @Override
        public int getMinApkVersion()
        {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures()
        {
            return new Feature[0];
        }
    }
}
