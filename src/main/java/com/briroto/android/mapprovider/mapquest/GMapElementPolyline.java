package com.briroto.android.mapprovider.mapquest;

import android.graphics.Paint;

import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.mapquest.android.maps.GeoPoint;
import com.mapquest.android.maps.LineOverlay;
import com.mapquest.android.maps.MapView;

import java.util.ArrayList;

/**
 * Draws a path as a single line overlay. The overlay is built only once path points are available.
 */
public class GMapElementPolyline extends com.briroto.android.mapprovider.GMapElementPolyline
{
	protected Paint				 _paint;
	protected LineOverlay        lineOverlay;
	protected boolean			 attached;
	protected GMapControl		 mapControl;

	GMapElementPolyline(GMapControl mc)
	{
		mapControl = mc;
	}

	@Override
	public boolean applyChanges()
	{
		// Make sure the overlay and points are valid.
		boolean outRefresh = false;
		boolean refresh = true;
		MapView mapView = mapControl.mapView;
		if (mapView != null)
		{
			// Gather points if necessary.
			ArrayList<GeoPoint> points = null;
			// With no path, points stay null. No overlay is built, and an existing one keeps its
			// old data.
			if (_path != null)
			{
				// A path of zero or one point returns false at once. Visibility, refresh and the
				// base class update are all skipped.
				if(_path.length() <= 1) return outRefresh;
				// Get the polyline contents.
				GList<GLocation> locations = _path.getLocations();
				if (locations != null)
				{
					points = new ArrayList<GeoPoint>(locations.length());
					for (GLocation location : locations)
					{
						points.add(new GeoPoint(location.getLatitude(), location.getLongitude()));
					}
				}
			}

			// Create the initial state if necessary, otherwise just update it.
			if ((points != null) && (lineOverlay == null))
			{
				// Prepare the new paint.
				_paint = new Paint();
				_paint.setStyle(Paint.Style.STROKE);
				// Round joins and caps keep corners and line ends smooth at wide stroke widths.
				_paint.setStrokeJoin(Paint.Join.ROUND);
				_paint.setStrokeCap(Paint.Cap.ROUND);
				_paint.setColor(_newLineColor);
				// Width is divided by the map scale: width 6 at scale 2 gives 3.
				_paint.setStrokeWidth(_newLineWidth / mapControl._mapScale);

				// Create initial overlay.
				lineOverlay = new LineOverlay();
				lineOverlay.setLinePaint(_paint);
				lineOverlay.setZIndex(_newZIndex);

				// Do we have path data?
				if (points != null)
				{
					lineOverlay.setData(points);
					// Simplification is turned off, so every point of the path is kept.
					lineOverlay.setSimplify(false, -1);
				}
			}
			else if (lineOverlay != null)
			{
				// Update Z Index.
				if (_zIndex != _newZIndex)
				{
					outRefresh = true;
					lineOverlay.setZIndex(_newZIndex);
				}

				// Update stroke color.
				if (_lineColor != _newLineColor)
				{
					outRefresh = true;
					_paint.setColor(_newLineColor);
				}

				// Update width.
				if (_lineWidth != _newLineWidth)
				{
					outRefresh = true;
					_paint.setStrokeWidth(_newLineWidth / mapControl._mapScale);
				}

				// Do we have path data?
				if (points != null)
				{
					// Any new points count as a change, even if they match the old ones.
					outRefresh = true;
					lineOverlay.setData(points);
				}
				else
				{
					refresh = outRefresh;
				}
			}
			else
			{
				// With no overlay and no points there is nothing to draw. A refresh follows only
				// from changes noted above.
				refresh = outRefresh;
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
		if ((!attached) && (lineOverlay != null))
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().add(lineOverlay);
				attached = true;
			}
		}
	}

	protected void detachFromMap()
	{
		if (attached && lineOverlay != null)
		{
			MapView mapView = mapControl.mapView;
			if (mapView != null)
			{
				mapView.getOverlays().remove(lineOverlay);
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
		lineOverlay = null;
		_paint = null;
	}
}
