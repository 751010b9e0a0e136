/*
 * Fetches the phone's favorites once and sends them back over RPC. fetchFavorites builds a
 * favorite provider from the briroto context, registers a new listener holding the gateway,
 * connection, briroto and provider, then asks for a refresh. When the provider reports ready, the
 * listener reads the favorites, stops the provider and replies through PhoneFavoritesReply.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.hal.GPhoneFavoriteListener;
import com.briroto.android.hal.GPhoneFavoriteProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GPhoneFavorite;

public class PhoneFavoritesListener implements GPhoneFavoriteListener {

    public PhoneFavoritesListener(GMessageGateway gateway,
                                  GConnection connection,
                                  GBrirotoPrivate briroto,
                                  GPhoneFavoriteProvider provider) {
        gateway_ = gateway;
        connection_ = connection;
        briroto_ = briroto;
        provider_ = provider;
    }

    public static void fetchFavorites(GMessageGateway gateway,
                                      GConnection connection,
                                      GBrirotoPrivate briroto) {
        GPhoneFavoriteProvider provider = HalFactory.createPhoneFavoriteProvider(briroto.getContextHolder().getContext());
        // The provider is started with this listener before refresh is asked for, so the ready
        // callback has a target. Callbacks run on the briroto handler.
        provider.start(new PhoneFavoritesListener(gateway, connection, briroto, provider), briroto.getHandler());
        provider.refresh(false);
    }

    // GPhoneFavoriteListener
    @Override
    public void phoneFavoritesReady(GPhoneFavoriteProvider provider) {
        // The stored provider is read and then stopped, so each listener serves a single fetch.
        GArray<GPhoneFavorite> favorites = provider_.getPhoneFavorites();
        provider_.stop();

        // A null or empty favorites list sends no reply at all, so the requester gets nothing
        // back.
        if( null != favorites && 0 != favorites.length() )
            new PhoneFavoritesReply().call( gateway_, connection_, RpcMessages.packParameters( briroto_, favorites ) );
    }

    public GBrirotoPrivate briroto_;
    public GPhoneFavoriteProvider provider_;
    public GMessageGateway gateway_;
    public GConnection connection_;
}
