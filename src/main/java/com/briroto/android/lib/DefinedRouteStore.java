/*
 * Caches defined routes by path and persists the cache through a file storage unit named
 * defined_routes. start must run first, because it sets _briroto and _storage and loads any saved
 * routes. extract fills the caller's route from the cache, or queues a JsonResponseJob when the
 * path is not cached. When a load finishes, notifyLoaded applies the data, caches the route and
 * saves, while notifyLoadFailed only tells the route. invalidateCache and stop also write the
 * cache back.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDefinedRoute;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

public class DefinedRouteStore implements GDefinedRouteStorage
{
	//	GDefinedRouteStorage implementation.
	@Override
	public void invalidateCache(String path)
	{
		// Storage is rewritten only when an entry was actually removed.
		if (_routes.containsKey(path))
		{
			_routes.remove(path);
			saveRoutes();
		}
	}

	@Override
	public void extract(GDefinedRoute definedRoute, String path)
	{
		// If we have route's data, send it and don't hit the server.
		if (_routes.containsKey(path))
		{
			// A cache hit is cloned into the caller's route, and no job is queued.
			definedRoute.clone(_routes.get(path));
			return;
		}

		// Otherwise, load the data from the server and make route draw itself.
		GJobQueue jobQueue = _briroto.getJobQueue();
		DefinedRouteItem item = new DefinedRouteItem();
		// The item pairs this store with the route that asked, the same pair that notifyLoaded and
		// notifyLoadFailed take.
		item.holder = Helpers.wrapThis(this);
		item.definedRoute = definedRoute;
		jobQueue.addJob(new JsonResponseJob(path, item));
	}

	@Override
	public void start(GBrirotoPrivate briroto)
	{
		_briroto = briroto;
		_storage = new FileStorageUnit();
		_storage.startFromBriroto(briroto, null, Helpers.staticString("defined_routes"));
		GPrimitive data = _storage.load();
		// With nothing loaded, the cache starts empty.
		if (data != null)
		{
			GArray<GPrimitive> array = data.getArray();
			for (int i = 0, len = array.length(); i < len; ++i)
			{
				GPrimitive route = array.at(i);
				// Each stored entry is decoded into a fresh route and keyed by the path it decodes
				// to.
				DefinedRouteImpl dr = new DefinedRouteImpl(null, null, null);
				dr.decode(route);
				_routes.put(dr.getPath(), dr);
			}
		}
	}

	@Override
	public void stop()
	{
		// Saving must come before the storage unit is stopped and nulled, since saveRoutes writes
		// through _storage.
		saveRoutes();
		_storage.stop();
		_storage = null;
		_briroto = null;
	}

	public final void saveRoutes()
	{
		// Each save rewrites the whole cache as one list of encoded routes, so an empty cache
		// writes an empty list.
		GPrimitive data = new Primitive(1);
		Enumeration<String> keys = _routes.keys();
		while (keys.hasMoreElements())
		{
			String key = keys.nextElement();
			GDefinedRoute route = _routes.get(key);
			Primitive item = new Primitive(2);
			((GPersistable)route).encode(item, 0);
			data.put(item);
		}
		_storage.save(data);
	}

	public static void notifyLoadFailed(DefinedRouteStore store, GDefinedRoute definedRoute, String path)
	{
		store.onRouteLoadFailed(definedRoute, path);
	}

	public static void notifyLoaded(DefinedRouteStore store, GDefinedRoute definedRoute, GPrimitive data)
	{
		store.applyRouteAndCache(definedRoute, data);
	}

	public final void onRouteLoadFailed(GDefinedRoute definedRoute, String path)
	{
		definedRoute.onLoadFailed();
	}

	public final void applyRouteAndCache(GDefinedRoute definedRoute, GPrimitive data)
	{
		// Filter data through route.
		definedRoute.applyGeoJSONData(data);

		// Save the route.
		_routes.put(definedRoute.getPath(), definedRoute);
		// A route whose path is already cached replaces the old entry, and the whole store is
		// rewritten.
		saveRoutes();
	}

	public GBrirotoPrivate _briroto;
	public GHashtable<String, GDefinedRoute> _routes = new GHashtable<String, GDefinedRoute>();
	public FileStorageUnit _storage;
}
