/*
 * Shows a map circle as two MapQuest CircleOverlays with the same center and radius: one painted
 * with FILL_AND_STROKE in the fill color and one with STROKE in the stroke color. applyChanges
 * builds both overlays and their Paints on its first successful call and later only pushes the
 * pending values that differ from the applied ones. The _visible flag then decides whether both
 * overlays are attached to or detached from the map view. destroy removes them and drops every
 * reference, so a later applyChanges builds everything again.
 */
package com.briroto.android.mapprovider.mapquest;

import android.graphics.Paint;

import com.briroto.android.mapfragment.GMapLatLng;
import com.mapquest.android.maps.CircleOverlay;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.MapView;
import com.mapquest.android.maps.Overlay;

public class GMapElementCircle extends com.briroto.android.mapprovider.GMapElementCircle
{
	/**
	 * True while the matching overlay is in mapView's overlay list, which stops attachOverlay from
	 * adding it twice.
	 */
	protected boolean							strokeAttached;
	protected boolean							fillAttached;
	protected GMapControl						mapControl;
	protected CircleOverlay						strokeCircle;
	protected CircleOverlay						fillCircle;
	protected Paint								strokePaint;
	protected Paint								fillPaint;

	GMapElementCircle(GMapControl mc)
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
		// With no map view or with invalid coordinates, nothing is built or changed and false is
		// returned.
		if ((mapView != null) && (GMapLatLng.isValid(_newLatitude, _newLongitude, true)))
		{
			// Create the initial state if necessary, otherwise just update it.
			if (fillCircle == null)
			{
				// Create the new fill paint.
				fillPaint = new Paint();
				fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				fillPaint.setColor(_newFillColor);

				// Prepare the new stroke paint.
				strokePaint = new Paint();
				strokePaint.setStyle(Paint.Style.STROKE);
				strokePaint.setColor(_newStrokeColor);
				// The width is divided by the control's map scale, so a width of 4 at scale 2
				// gives a paint width of 2.
				strokePaint.setStrokeWidth(_newStrokeWidth / mapControl._mapScale);

				// Create initial overlays.
				GeoPoint center = new GeoPoint(_newLatitude, _newLongitude);
				fillCircle = new CircleOverlay(center, _newRadius, fillPaint);
				fillCircle.setZIndex(_newZIndex);
				strokeCircle = new CircleOverlay(center, _newRadius, strokePaint);
				strokeCircle.setZIndex(_newZIndex);

				// Add the easy overlays.
				mapView.getOverlays().add(fillCircle);
				// Both overlays are added here; if _visible is false they are removed again
				// further down in the same call.
				fillAttached = true;
				mapView.getOverlays().add(strokeCircle);
				strokeAttached = true;
			}
			else
			{
				// Update Z Index.
				if (_zIndex != _newZIndex)
				{
					outRefresh = true;
					fillCircle.setZIndex(_newZIndex);
					strokeCircle.setZIndex(_newZIndex);
				}

				// Update center.
				if ((_latitude != _newLatitude) || (_longitude != _newLongitude))
				{
					outRefresh = true;
					GeoPoint center = new GeoPoint(_newLatitude, _newLongitude);
					// One GeoPoint is shared by both overlays so the fill and the ring stay
					// concentric.
					fillCircle.setCenter(center);
					strokeCircle.setCenter(center);
				}

				// Update radius.
				if (_radius != _newRadius)
				{
					outRefresh = true;
					fillCircle.setRadiusMeters(_newRadius);
					strokeCircle.setRadiusMeters(_newRadius);
				}

				// Update colors.
				if (_fillColor != _newFillColor)
				{
					outRefresh = true;
					// Each Paint is mutated in place, so its overlay uses the new color on the
					// next draw.
					fillPaint.setColor(_newFillColor);
				}
				if (_strokeColor != _newStrokeColor)
				{
					outRefresh = true;
					strokePaint.setColor(_newStrokeColor);
				}
				// Here refresh is true when the stroke width changed, and otherwise it is true
				// only if some other property changed.
				if (_strokeWidth != _newStrokeWidth)
				{
					refresh = true;
					strokePaint.setStrokeWidth(_newStrokeWidth / mapControl._mapScale);
				}
				else
				{
					refresh = outRefresh;
				}
			}

			if (_visible)
			{
				fillAttached = attachOverlay(fillCircle, fillAttached);
				strokeAttached = attachOverlay(strokeCircle, strokeAttached);
			}
			else
			{
				fillAttached = detachOverlay(fillCircle, fillAttached);
				strokeAttached = detachOverlay(strokeCircle, strokeAttached);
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

	/**
	 * Returns the new attached state; the overlay is added only when it is not attached and both
	 * it and the map view exist, otherwise the given flag comes back unchanged.
	 */
	protected boolean attachOverlay(Overlay overlay, boolean attached)
	{
		if (!attached && overlay != null)
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().add(overlay);
				attached = true;
			}
		}
		return attached;
	}

	/**
	 * Always returns false, even when the map view is null and nothing could be removed.
	 */
	protected boolean detachOverlay(Overlay overlay, boolean attached)
	{
		if (attached && overlay != null)
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().remove(overlay);
			}
		}
		return false;
	}

	/**
	 * The overlays are detached before their references are cleared, because detachOverlay needs
	 * them to remove them from the map.
	 */
	@Override
	protected void destroy()
	{
		// Remove from map.
		fillAttached = detachOverlay(fillCircle, fillAttached);
		strokeAttached = detachOverlay(strokeCircle, strokeAttached);

		// Release all members.
		fillCircle = null;
		strokeCircle = null;
		fillPaint = null;
		strokePaint = null;
	}
}
