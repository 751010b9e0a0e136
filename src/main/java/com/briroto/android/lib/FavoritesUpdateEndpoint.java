/*
 * API request for users/self/favorites that, when the response result is "ok", passes the response
 * data and version on to the favorites manager.
 */
package com.briroto.android.lib;

public class FavoritesUpdateEndpoint extends BaseApiRequest  {
    //!! Member vars
    public GBrirotoPrivate briroto;
    public ServerResponseHandler response;

    //!! Construction
    public FavoritesUpdateEndpoint(GBrirotoPrivate briroto) {
        this.briroto = briroto;
        // One new handler goes into both the subclass field and the inherited one, keeping them
        // the same object; cancel repeats this to reset both.
        super.response = this.response = new ServerResponseHandler();
    }

    //!! Implementation

    @Override
    public boolean url(StringBuilder builder) {
        builder.append("users/self/favorites");
        return false;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint) {
        // Returns 0 for any other endpoint type and 4 for another favorites update.
        if(!(endpoint instanceof FavoritesUpdateEndpoint)) {
            return 0;
        } else {
            return 4;
        }
    }

    @Override
    public boolean process() {
        if (this.response.result.equals("ok")) {
            GFavoritesManagerPrivate favoritesManager = (GFavoritesManagerPrivate)briroto.getFavoritesManager();
            favoritesManager.updateFavorites(this.response._dataPrimitive, this.response._version, -1);
            return true;
        }
        return false;
    }

    @Override
    public void cancel() {
        super.response = response = new ServerResponseHandler();
    }
}
