/*
 * Pairs a defined route with the DefinedRouteStore that holds it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;

public final class DefinedRouteItem implements RouteLoadCallback
{
    public GDefinedRoute definedRoute;
    public DefinedRouteStore holder;
}
