/*
 * Shows a map marker as a MapQuest itemized overlay that holds exactly one overlay item.
 * applyChanges creates the overlay and its item on the first call where an icon id and valid
 * coordinates exist, and later copies only the pending values that changed. When the icon or
 * hotspot changes, the marker drawable is given a square size that scales with density and map
 * scale, shifted so the hotspot lands on the geographic point. Visibility adds or removes the
 * overlay. A tap on the overlay is passed to the map control, and detaching also hides any
 * annotation shown for the item.
 */
package com.briroto.android.mapprovider.mapquest;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.briroto.android.hal.Helpers;
import com.briroto.android.mapfragment.GMapLatLng;
import com.mapquest.android.maps.DefaultItemizedOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.OverlayItem;

public class GMapElementMarker extends com.briroto.android.mapprovider.GMapElementMarker
{
	protected boolean							attached;
	protected GMapControl						mapControl;
	protected MyItemizedOverlay					itemizedOverlay;
	protected MyOverlayItem						overlayItem;

	GMapElementMarker(GMapControl mc)
	{
		mapControl = mc;
	}
	
	@Override
	public boolean applyChanges()
	{
		// Apply changes if we have a working state.
		boolean outRefresh = false;
		boolean refresh = true;
		MapView mapView = mapControl.mapView;
		// A zero or negative icon id leaves the marker unbuilt and returns false.
		if ((mapView != null) && (_newIconId > 0) && (GMapLatLng.isValid(_newLatitude, _newLongitude, true)))
		{
			boolean newBounds = false;

			// Create the initial state if necessary, otherwise just update it.
			if (itemizedOverlay == null)
			{
				// Create initial overlay.
				Drawable drawable = mapView.getResources().getDrawable(_newIconId);
				// The icon drawable is also the overlay's default marker; newBounds then sizes the
				// item's marker.
				itemizedOverlay = new MyItemizedOverlay(drawable);
				itemizedOverlay.setZIndex(_newZIndex);
				overlayItem = new MyOverlayItem(new GeoPoint(_newLatitude, _newLongitude), _newTitle, _newSnippet);
				itemizedOverlay.addItem(overlayItem);

				newBounds = true;
			}
			else
			{
				// Update Z Index.
				if (_zIndex != _newZIndex)
				{
					outRefresh = true;
					itemizedOverlay.setZIndex(_newZIndex);
				}

				// Update icon.
				if (_iconId != _newIconId)
				{
					newBounds = true;
					outRefresh = true;
					overlayItem.setMarker(mapView.getResources().getDrawable(_newIconId));
				}

				// Update anchor.
				if ((_hotspotX != _newHotspotX) || (_hotspotY != _newHotspotY))
				{
					newBounds = true;
					outRefresh = true;
				}

				// Update position.
				if ((_latitude != _newLatitude) || (_longitude != _newLongitude))
				{
					outRefresh = true;
					overlayItem.setPoint(new GeoPoint(_newLatitude, _newLongitude));
				}

				// Update title/snippet.
				if (!Helpers.safeStr(_title).equals(Helpers.safeStr(_newTitle)))
				{
					outRefresh = true;
					overlayItem.setTitle(_newTitle);
				}
				if (!Helpers.safeStr(_snippet).equals(Helpers.safeStr(_newSnippet)))
				{
					outRefresh = true;
					overlayItem.setSnippet(_newSnippet);
				}
				else
				{
					refresh = outRefresh;
				}
			}

			// See if we need to adjust bounds in order to render properly.
			if (newBounds)
			{
				// Example: density 2 and map scale 1 give size 64; with hotspot (0.5, 1.0) the
				// bounds become (-32, -64, 32, 0), which puts the bottom center of the icon on the
				// point.
				int size = (int)(32.0f * mapControl._density / mapControl._mapScale);
				Rect bounds = new Rect(0, 0, size, size);
				bounds.offset(-(int)(size * _newHotspotX), -(int)(size * _newHotspotY));
				overlayItem.getMarker().setBounds(bounds);
			}

			if (_visible)
			{
				attachToMap();
			}
			else
			{
				detachFromMap();
			}

			// See if another refresh is needed.
			if (refresh)
			{
				mapControl.postRefresh();
			}

			// Make sure base class updates as well.
			outRefresh = super.applyChanges();
		}

		return outRefresh;
	}

	protected void attachToMap()
	{
		if ((!attached) && (itemizedOverlay != null))
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().add(itemizedOverlay);
				attached = true;
			}
		}
	}

	protected void detachFromMap()
	{
		if (attached && itemizedOverlay != null)
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().remove(itemizedOverlay);
			}
			// Any annotation shown for this item is hidden together with the overlay.
			if (overlayItem != null)
			{
				mapControl.hideAnnotationFor(overlayItem);
			}
		}
		attached = false;
	}

	@Override
	protected void destroy()
	{
		// The overlay is detached first, then its items are cleared and the references dropped.
		detachFromMap();

		if (itemizedOverlay != null)
		{
			itemizedOverlay.clear();
			itemizedOverlay = null;
		}
		overlayItem = null;
	}

	/**
	 * Exposes the protected marker drawable and point of OverlayItem so bounds can be set on the
	 * drawable and the position moved in place.
	 */
	public static class MyOverlayItem extends OverlayItem
	{
		public MyOverlayItem(GeoPoint geoPoint, String title, String snippet)
		{
			super(geoPoint, title, snippet);
		}

		public Drawable getMarker()
		{
			return mMarker;
		}

		public void setPoint(GeoPoint point)
		{
			mPoint = point;
		}
	}

	/**
	 * An inner class, not static, so onTap can reach mapControl and the enclosing marker.
	 */
	public class MyItemizedOverlay extends DefaultItemizedOverlay
	{
		public MyItemizedOverlay(Drawable defaultMarker)
		{
			super(defaultMarker);
		}

		/**
		 * Returns true for any index, reporting the single marker as touched and the tap as
		 * handled.
		 */
		@Override
		protected boolean onTap(int pointIndex)
		{
			mapControl.onMarkerTouched(GMapElementMarker.this);
			return true;
		}
	}
}
