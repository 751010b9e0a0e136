package com.briroto.android.mapprovider.mapquest;

import android.graphics.Rect;

import com.briroto.android.mapfragment.GMapLatLng;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.RotatableIconOverlay;

/**
 * Icon pinned to a point. It rotates with the map and is shifted by its anchor.
 */
public class GMapElementGroundOverlay extends com.briroto.android.mapprovider.GMapElementGroundOverlay
{
	protected boolean							attached;
	protected GMapControl						mapControl;
	protected RotatableIconOverlay				iconOverlay;

	GMapElementGroundOverlay(GMapControl mc)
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
		// Needs a map view, a positive icon resource id and a valid position. Otherwise nothing
		// changes and false is returned.
		if ((mapView != null) && (_newIconId > 0) && (GMapLatLng.isValid(_newLatitude, _newLongitude, true)))
		{
			boolean newBounds = false;

			// Create the initial state if necessary, otherwise just update it.
			if (iconOverlay == null)
			{
				// Create initial overlay.
				iconOverlay = new RotatableIconOverlay(new GeoPoint(_newLatitude, _newLongitude), mapView.getResources().getDrawable(_newIconId));
				iconOverlay.setZIndex(_newZIndex);
				iconOverlay.setRotation(_newRotation);
				iconOverlay.setRotateWithMap(true);

				newBounds = true;
			}
			else
			{
				// Update Z Index.
				if (_zIndex != _newZIndex)
				{
					outRefresh = true;
					iconOverlay.setZIndex(_newZIndex);
				}

				// Update icon.
				if (_iconId != _newIconId)
				{
					newBounds = true;
					outRefresh = true;
					iconOverlay.setDrawable(mapView.getResources().getDrawable(_newIconId));
				}

				// Update anchor.
				if ((_anchorX != _newAnchorX) || (_anchorY != _newAnchorY))
				{
					// An anchor change has no setter of its own. It takes effect only through the
					// bounds recomputed below.
					newBounds = true;
					outRefresh = true;
				}

				// Update position.
				if ((_latitude != _newLatitude) || (_longitude != _newLongitude))
				{
					outRefresh = true;
					iconOverlay.setPoint(new GeoPoint(_newLatitude, _newLongitude));
				}

				// Update rotation.
				if (_rotation != _newRotation)
				{
					outRefresh = true;
					iconOverlay.setRotation(_newRotation);
				}
				else
				{
					// A refresh is posted if the rotation changed or if any earlier property
					// changed.
					refresh = outRefresh;
				}
			}

			// See if we need to adjust bounds in order to render properly.
			if (newBounds)
			{
				// The side is 32 times density over map scale. With density 2 and scale 1 that is
				// 64 px, and anchor 0.5/0.5 shifts the rect to -32..32 so the icon is centered on
				// the point.
				int size = (int)(32.0f * mapControl._density / mapControl._mapScale);
				Rect bounds = new Rect(0, 0, size, size);
				bounds.offset(-(int)(size * _newAnchorX), -(int)(size * _newAnchorY));
				iconOverlay.getDrawable().setBounds(bounds);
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
		if ((!attached) && (iconOverlay != null))
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().add(iconOverlay);
				attached = true;
			}
		}
	}

	/**
	 * The flag is cleared even with no map view, so the next attach adds the overlay again.
	 */
	protected void detachFromMap()
	{
		if (attached && iconOverlay != null)
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().remove(iconOverlay);
			}
		}
		attached = false;
	}

	@Override
	protected void destroy()
	{
		// Remove from map.
		detachFromMap();

		// Release all members.
		iconOverlay = null;
	}
}
