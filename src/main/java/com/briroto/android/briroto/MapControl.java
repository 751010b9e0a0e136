/*
 * Hosts a single map view that can be moved between containers and shown in three modes: the main
 * map, a send screen and a destination picker. It flags a drag as panning once a touch moves far
 * enough, and it switches the satellite and traffic layers. Its one overlay redraws on every frame
 * from the user list, tracks and tickets held by Platform.instance(), projecting each location to
 * pixels. m_eViewMode and m_fltDensity are set by MapPlease and read by the overlay on each draw.
 * Changes in panning and zoom are reported to Briroto.ms_oThis.m_oViewMap only while the map view
 * is the current one.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.GVector;
import com.briroto.platform.LocManager;
import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.LocPoint;
import com.briroto.platform.common.Ticket;
import com.briroto.platform.common.Track;
import com.briroto.platform.common.User;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class MapControl extends com.google.android.maps.MapView
{
    // Distance in pixels a touch must move before it counts as panning
    protected static final float m_fltPanThreshhold = (Helpers.ParseInt(Build.VERSION.SDK) >= 3) ? 25: 12;

    /**
     * Roads means both the satellite and traffic flags are off; SetMapType and GetMapType
     * translate between this enum and those two flags.
     */
    public enum                                 EMapTypes                                           { Roads, Satellite, Traffic };
    /**
     * DestinationPicker draws only a pin at the view centre, SendBriroto draws the user's own
     * marker inside a bezel, and MainMap adds every user, their tracks and destinations.
     */
    public enum                                 EViewMode                                           { MainMap, SendBriroto, DestinationPicker };
    /**
     * Chooses what DrawUser paints above each marker; with None, only the marker is drawn.
     */
    public enum                                 ELabelMode                                          { Avatar, Name, None };

    /**
     * Fetched once in the constructor and used by ZoomIn and ZoomOut.
     */
    protected MapController                     m_oMapController                                    = null;

    /**
     * A value of -1 means no gesture is armed. ACTION_DOWN sets both values, while ACTION_UP and
     * every SetPanning call reset them, so a gesture can trigger SetPanning(true) at most once.
     */
    protected float                             m_fltDownX                                          = -1;
    protected float                             m_fltDownY                                          = -1;
    /**
     * onTouchEvent only ever sets this to true; clearing it is left to callers of SetPanning.
     */
    protected boolean                           m_fPanning                                          = false;

    protected ELabelMode                        m_eLabelMode                                        = ELabelMode.Avatar;
    protected EViewMode                         m_eViewMode                                         = EViewMode.MainMap;
    /**
     * Converts dip sizes to pixels; for example, at density 1.5 the 18 dip minimum accuracy radius
     * becomes 27 pixels.
     */
    protected float                             m_fltDensity                                        = getContext().getResources().getDisplayMetrics().density;

    /**
     * Kept as fields so the same listener instances can be attached to zoom buttons.
     */
    protected OnClickZoomIn                     m_oOnClickZoomIn                                    = new OnClickZoomIn();
    protected OnClickZoomOut                    m_oOnClickZoomOut                                   = new OnClickZoomOut();

    public MapControl(Context oContext)
    {
        super(oContext, "YOUR_MAPS_API_KEY");

        // Starts at zoom level 15, with the reticle hidden until panning begins.
        m_oMapController = getController();
        m_oMapController.setZoom (15);

        setFocusable(false);

        setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);

        // This is the only overlay added, so all custom drawing happens in LocationOverlay.draw.
        getOverlays().add(new LocationOverlay());
    }
    
    @Override
    public boolean onKeyDown(final int nKey, final KeyEvent oEvent)
    {
        // Keys go to the map view's forwarder only in MainMap mode while the Map view is current.
        // If the forwarder returns false, or either condition fails, MapView's own key handling
        // runs.
        return ((EViewMode.MainMap == m_eViewMode && Briroto.EViews.Map == Briroto.ms_oThis.GetCurrentEView()) && Briroto.ms_oThis.m_oViewMap.m_oBrirotoView.OnKeyDownForward(nKey, oEvent)) ? true: super.onKeyDown(nKey, oEvent);
    }

    public void MapPlease(ViewGroup oViewGroup, EViewMode eViewMode)
    {
        // Density is read again here because this instance may be re-parented under a different
        // context configuration.
        m_fltDensity = getContext().getResources().getDisplayMetrics().density;
        m_eViewMode = eViewMode;

        // A view can have only one parent, and Android rejects addView for a view that still has
        // one, so the map is detached first. Passing a null group just detaches it.
        if (null != getParent())
        {
            ((ViewGroup)getParent()).removeView(this);
        }

        if (null != oViewGroup)
        {
            oViewGroup.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        try
        {
            // The threshold is measured from the ACTION_DOWN point. For example, a down at
            // (100,100) followed by a move to (110,130) gives dy=30, which is at least 25, so
            // SetPanning(true) runs and rearms nothing until the next down.
            if (ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                m_fltDownX = ev.getX();
                m_fltDownY = ev.getY();
            }
            else
            {
                if ((ev.getAction() == MotionEvent.ACTION_MOVE) && ((m_fltDownX >= 0 && Math.abs(ev.getX()-m_fltDownX) >= m_fltPanThreshhold) || (m_fltDownY >= 0 && Math.abs(ev.getY()-m_fltDownY) >= m_fltPanThreshhold)))
                {
                    SetPanning(true);
                }
            }
            
            // Clearing on up keeps a stray MOVE without a fresh DOWN from being measured against
            // an old point.
            if (ev.getAction() == MotionEvent.ACTION_UP)
            {
                m_fltDownX = -1;
                m_fltDownY = -1;
            }
        }
        catch (Exception er)
        {
            Helpers.Log(er);
        }

        // Defaults to true, so the event still counts as consumed if MapView's handler throws.
        boolean fEventHandled = true;

        try
        {
            fEventHandled = super.onTouchEvent(ev);
        }
        catch (Exception ez)
        {
            Helpers.Log(ez);
        }
        
        return fEventHandled;
    }
    
    @Override
    public void draw(Canvas oCanvas)
    {
        // Any exception thrown while drawing the map or its overlay is logged here rather than
        // ending the draw pass with an uncaught error.
        try
        {
            super.draw(oCanvas);
        }
        catch (Exception ere)
        {
            Helpers.Log(ere);
        }
    }

    /**
     * The down point is reset on every call, even when the state does not change. The reticle and
     * the map view are updated only on an actual change.
     */
    public void SetPanning(boolean fPanning)
    {
        m_fltDownX = -1;
        m_fltDownY = -1;
        
        if (m_fPanning != fPanning)
        {
            m_fPanning = fPanning;

            // DestinationPicker keeps the reticle off because it draws its own pin at the centre.
            if (m_fPanning && EViewMode.DestinationPicker != m_eViewMode)
            {
                setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_UNDER);
            }
            else
            {
                setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_NEVER);
            }

            if (Briroto.EViews.Map == Briroto.ms_oThis.GetCurrentEView() && Briroto.ms_oThis.m_oViewMap != null)
            {
                Briroto.ms_oThis.m_oViewMap.PanningChanged();
            }
        }
    }

    public void SetMapType(EMapTypes eMapType)
    {
        // Each branch turns off the conflicting layer before turning on the wanted one, and calls
        // a setter only when the flag differs. As a result, this method never leaves satellite and
        // traffic both on.
        switch (eMapType)
        {
            case Roads:
                if (isSatellite())
                {
                    setSatellite(false);
                }
                if (isTraffic())
                {
                    setTraffic(false);
                }
                break;

            case Satellite:
                if (isTraffic())
                {
                    setTraffic(false);
                }
                if (!isSatellite())
                {
                    setSatellite(true);
                }
                break;

            case Traffic:
                if (isSatellite())
                {
                    setSatellite(false);
                }
                if (!isTraffic())
                {
                    setTraffic(true);
                }
                break;

            default:
                break;
        }
    }

    public EMapTypes GetMapType()
    {
        // Traffic is tested first, so if both flags were on, this reports Traffic.
        if (isTraffic())
        {
            return EMapTypes.Traffic;
        }

        if (isSatellite())
        {
            return EMapTypes.Satellite;
        }

        return EMapTypes.Roads;
    }

    protected void ZoomIn()
    {
        try
        {
            // A failing zoom is logged, and ZoomChanged is still sent afterwards.
            m_oMapController.zoomIn();
        }
        catch (Exception e)
        {
            Helpers.Log(e);
        }

        if (Briroto.EViews.Map == Briroto.ms_oThis.GetCurrentEView() && Briroto.ms_oThis.m_oViewMap != null)
        {
            Briroto.ms_oThis.m_oViewMap.ZoomChanged();
        }
    }

    protected void ZoomOut()
    {
        try
        {
            m_oMapController.zoomOut();
        }
        catch (Exception e)
        {
            Helpers.Log(e);
        }

        if (Briroto.EViews.Map == Briroto.ms_oThis.GetCurrentEView() && Briroto.ms_oThis.m_oViewMap != null)
        {
            Briroto.ms_oThis.m_oViewMap.ZoomChanged();
        }
    }

    /**
     * Delegates to ZoomIn so a button can share the same zoom path and notification.
     */
    protected class OnClickZoomIn implements OnClickListener
    {
        public void onClick(View v)
        {
            ZoomIn();
        }
    }

    protected class OnClickZoomOut implements OnClickListener
    {
        public void onClick(View v)
        {
            ZoomOut();
        }
    }
    
    /**
     * Draws only in the non-shadow pass; the shadow pass adds nothing beyond the base Overlay.
     */
    protected class LocationOverlay extends Overlay 
    {
        @Override 
        public void draw(Canvas oCanvas, MapView oMapView, boolean fShadow) 
        {
            try
            {
                super.draw(oCanvas,  oMapView, fShadow);

                if (Briroto.ms_oThis == null)
                {
                    Helpers.Log("MapControl.LocationOverlay.draw() - found a null Briroto.ms_oThis, Map: " + this);
                }
                else if (!fShadow)
                {
                    // A new Paint is created each frame, and the helper methods change its style,
                    // colour, stroke and text settings one after another. The order of the calls
                    // therefore decides what each later draw inherits.
                    Paint oPaint = new Paint();
                    oPaint.setAntiAlias(true);

                    if (EViewMode.DestinationPicker == m_eViewMode)
                    {
                        DrawDestinationPicker(oCanvas, oMapView, oPaint);
                    }
                    else
                    {
                        DrawMainMapOrSendBriroto(oCanvas, oMapView, oPaint);
                    }

                    // The frame is drawn after the markers so it sits above them: a bezel in
                    // SendBriroto, otherwise a shadow strip at the top plus one at the bottom
                    // while the ad is visible.
                    int cxView = oMapView.getWidth();
                    int cyView = oMapView.getHeight();

                    if (EViewMode.SendBriroto == m_eViewMode)
                    {
                        Drawable oDrawable = getResources().getDrawable(R.drawable.map_bezel);
                        oDrawable.setBounds(0, 0, cxView, cyView);
                        oDrawable.draw(oCanvas);
                    }
                    else
                    {
                        Drawable oDrawable = getResources().getDrawable(R.drawable.user_shadow);
                        // The strip keeps the drawable's intrinsic height and is stretched only in
                        // width.
                        oDrawable.setBounds(0, 0, cxView, oDrawable.getIntrinsicHeight());
                        oDrawable.draw(oCanvas);

                        if (Briroto.EViews.Map == Briroto.ms_oThis.GetCurrentEView() && null != Briroto.ms_oThis.m_oViewMap && Briroto.ms_oThis.m_oViewMap.m_fAdVisible)
                        {
                            oDrawable = getResources().getDrawable(R.drawable.ad_shadow);
                            // The strip is anchored to the bottom edge by subtracting its
                            // intrinsic height from the view height.
                            oDrawable.setBounds(0, cyView - oDrawable.getIntrinsicHeight(), cxView, cyView);
                            oDrawable.draw(oCanvas);
                        }
                    }
                }
            }
            catch (Exception ere)
            {
                Helpers.Log(ere);
            }
        }

        private void DrawUser(User oUser, boolean fActive, Projection oProjection, Canvas oCanvas, Paint oPaint)
        {
            // Nothing is drawn for a user whose LocPoint has no location. An arrow marker, rotated
            // by the bearing, is used when a bearing exists; otherwise a dot is used.
            LocPoint oLocPoint = oUser.GetLocPoint();

            if (oLocPoint.HasLocation())
            {
                Point oPoint = new Point();
                oProjection.toPixels(LocManager.LocPointToGeoPoint(oLocPoint), oPoint);

                // For the user's own marker, the network-error marker takes precedence over any
                // staleness state.
                if (oUser.IsSelf() && BrirotoService.ms_oThis.IsNetworkError())
                {
                    DrawResource(oCanvas, oPoint.x, oPoint.y, oLocPoint.m_fltBearingDegrees, 255, oLocPoint.HasBearing() ? R.drawable.marker_arrow_error : R.drawable.marker_dot_error);
                }
                else
                {
                    int nAlpha = oUser.GetAlpha();

                    // A negative alpha shows the expired marker. Alpha 0 shows only the stale
                    // marker, and 255 only the fresh one. Between those, for example 128, the
                    // fresh marker is drawn at half alpha over an opaque stale one, so it fades
                    // into it.
                    if (nAlpha < 0)
                    {
                        DrawResource(oCanvas, oPoint.x, oPoint.y, oLocPoint.m_fltBearingDegrees, 255, oLocPoint.HasBearing() ? R.drawable.marker_arrow_expired : R.drawable.marker_dot_expired);
                    }
                    else
                    {
                        if (nAlpha < 255)
                        {
                            DrawResource(oCanvas, oPoint.x, oPoint.y, oLocPoint.m_fltBearingDegrees, 255, oLocPoint.HasBearing() ? R.drawable.marker_arrow_stale : R.drawable.marker_dot_stale);
                        }

                        if (nAlpha > 0)
                        {
                            DrawResource(oCanvas, oPoint.x, oPoint.y, oLocPoint.m_fltBearingDegrees, nAlpha, oLocPoint.HasBearing() ? R.drawable.marker_arrow_fresh: R.drawable.marker_dot_fresh);
                        }
                    }
                }

                if (ELabelMode.Avatar == m_eLabelMode)
                {
                    if (oUser.m_oImageAvatar != null && oUser.m_oImageAvatar.m_oDrawable != null)
                    {
                        Drawable oDrawable = oUser.m_oImageAvatar.m_oDrawable;

                        // The avatar is centred 32 dip above the point and is 30 dip square. At
                        // density 2, the centre is 64 pixels up and the radius is 30, and a 62
                        // pixel black square behind it forms a 1 pixel border.
                        int yCenter = oPoint.y - (int)(32 * m_fltDensity);
                        int nRadius = (int)(15 * m_fltDensity);

                        oPaint.setStyle(Paint.Style.FILL);
                        oPaint.setARGB(255, 0, 0, 0);
                        oCanvas.drawRect(oPoint.x - (nRadius+1), yCenter - (nRadius+1), oPoint.x + (nRadius+1), yCenter + (nRadius+1), oPaint);

                        // The drawable's bounds are restored afterwards, so the user's avatar
                        // drawable keeps the bounds it had before this draw.
                        Rect rcBounds = oDrawable.copyBounds();
                        oDrawable.setBounds(oPoint.x - nRadius, yCenter - nRadius, oPoint.x + nRadius, yCenter + nRadius);
                        oDrawable.draw(oCanvas);
                        oDrawable.setBounds(rcBounds);
                    }
                }
                else if (ELabelMode.Name == m_eLabelMode)
                {
                    // These offsets are raw pixels, not scaled by density. The text baseline is 16
                    // pixels above the point, and the pill extends 3 pixels past the text on each
                    // side and 4 pixels below the baseline.
                    float fltWidth = oPaint.measureText(oUser.m_strVisibleDisplayName);
                    float fltHeight = oPaint.getTextSize();

                    RectF rcf = new RectF(oPoint.x - 3 - (fltWidth / 2), oPoint.y - 16 - 1 - fltHeight, oPoint.x + 3 + (fltWidth / 2), oPoint.y - 16 + 4);

                    oPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // Filled orange first, then outlined in half-transparent black over the same
                    // rounded rect.
                    oPaint.setARGB(255, 255, 146, 0);
                    oCanvas.drawRoundRect(rcf, 3, 3, oPaint);
                    oPaint.setStyle(Paint.Style.STROKE);
                    oPaint.setARGB(127, 0, 0, 0);
                    oCanvas.drawRoundRect(rcf, 3, 3, oPaint);

                    oPaint.setStyle(Paint.Style.FILL);
                    oPaint.setARGB(255, 0, 0, 0);
                    oCanvas.drawText(oUser.m_strVisibleDisplayName, oPoint.x, oPoint.y - 16, oPaint);
                }
            }
        }

        private void DrawDestinationPicker(Canvas oCanvas, MapView oMapView, Paint oPaint)
        {
            // The name passed is null, so only the pin is drawn, with no label.
            DrawDestination(oCanvas, oPaint, null, oMapView.getWidth() / 2, oMapView.getHeight() / 2);
        }

        private void DrawMainMapOrSendBriroto(Canvas oCanvas, MapView oMapView, Paint oPaint)
        {
            Point oPoint = new Point();
            // The focus user is the user's own entry in SendBriroto and the active user otherwise.
            // It is drawn last, so it sits above every other marker.
            User  oUserFocus = null;

            if (EViewMode.SendBriroto == m_eViewMode)
            {
                oUserFocus = Platform.instance().m_oUserList.GetSelf();
            }
            else
            {
                oUserFocus = Platform.instance().m_oUserList.m_oActiveUser;
            }

            LocPoint oLocPoint = oUserFocus.GetLocPoint();
            Projection oProjection = oMapView.getProjection();

            if (oLocPoint.HasLocation())
            {
                oProjection.toPixels(LocManager.LocPointToGeoPoint(oLocPoint), oPoint);

                float fltMin = 18 * m_fltDensity;
                float fltRadiusPixels = fltMin;

                if (oLocPoint.HasAccuracy())
                {
                    // Accuracy in metres is converted with the equator scale. The radius is then
                    // never smaller than 18 dip; for example, 10 pixels at density 1.5 is raised
                    // to 27.
                    fltRadiusPixels = oProjection.metersToEquatorPixels(oLocPoint.m_fltAccuracyMeters);
                }

                if (fltRadiusPixels < fltMin)
                {
                    fltRadiusPixels = fltMin;
                }

                oPaint.setARGB(45, 90, 90, 255);
                oPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                oCanvas.drawCircle(oPoint.x, oPoint.y, fltRadiusPixels, oPaint);

                oPaint.setStrokeWidth(2.5f * m_fltDensity);
                oPaint.setARGB(175, 90, 90, 255);
                oPaint.setStyle(Paint.Style.STROKE);
                oCanvas.drawCircle(oPoint.x, oPoint.y, fltRadiusPixels, oPaint);

                // Fill the part of the accuracy circle that falls outside the inset view edges
                Path oPath = new Path();
                oPath.addCircle(oPoint.x, oPoint.y, fltRadiusPixels, Path.Direction.CW);

                Region oRegion = new Region();
                // The circle is first clipped to the view. The inner rect is inset 3 dip at the
                // left, right and bottom and 4 dip at the top; for example, (3,4)-(477,797) for a
                // 480x800 view at density 1. Only the band between the two is filled, using the
                // outline's alpha 175.
                oRegion.setPath(oPath, new Region(0, 0, oMapView.getWidth(), oMapView.getHeight()));
                oRegion.op(new Region((int)(3*m_fltDensity), (int)(4*m_fltDensity), (int)(oMapView.getWidth()-3*m_fltDensity), (int)(oMapView.getHeight()-3*m_fltDensity)), Region.Op.DIFFERENCE);

                oPaint.setStyle(Paint.Style.FILL);
                oCanvas.drawPath(oRegion.getBoundaryPath(), oPaint);
            }

            // Tracks are drawn before any marker, so the markers paint over them. The local track
            // is lighter (alpha 100) than the server track (alpha 140).
            if (EViewMode.MainMap == m_eViewMode)
            {
                oPaint.setStrokeJoin(Paint.Join.ROUND);
                oPaint.setStrokeCap(Paint.Cap.ROUND);
                oPaint.setStyle(Paint.Style.STROKE);
                oPaint.setStrokeWidth(6 * m_fltDensity);

                for (User oUser: Platform.instance().m_oUserList.m_listUsers)
                {
                    boolean fPathLocal = oUser.IsSelf() && Platform.instance().m_oServerPost.m_oTrackLocal.size() > 0;
                    boolean fPathServer = oUser.m_oTrackServer.size() > 0;

                    if (fPathLocal)
                    {
                        Path oPath = new Path();
                        boolean fFirst = true;

                        // When a server track exists, the local path starts at its last point, so
                        // the two tracks join into one line.
                        if (fPathServer)
                        {
                            oProjection.toPixels(oUser.m_oTrackServer.lastElement().m_oLocPointE6, oPoint);
                            oPath.moveTo(oPoint.x, oPoint.y);
                            fFirst = false;
                        }

                        for (Track.TrackLoc oLoc: Platform.instance().m_oServerPost.m_oTrackLocal)
                        {
                            oProjection.toPixels(oLoc.m_oLocPointE6, oPoint);

                            if (fFirst)
                            {
                                oPath.moveTo(oPoint.x, oPoint.y);
                                fFirst = false;
                            }
                            else
                            {
                                oPath.lineTo(oPoint.x, oPoint.y);
                            }
                        }

                        oPaint.setARGB(100, 0, 91, 176);
                        oCanvas.drawPath(oPath, oPaint);
                    }

                    if (fPathServer)
                    {
                        Path oPath = new Path();
                        boolean fFirst = true;

                        for (Track.TrackLoc oLoc: oUser.m_oTrackServer)
                        {
                            oProjection.toPixels(oLoc.m_oLocPointE6, oPoint);

                            if (fFirst)
                            {
                                oPath.moveTo(oPoint.x, oPoint.y);
                                fFirst = false;
                            }
                            else
                            {
                                oPath.lineTo(oPoint.x, oPoint.y);
                            }
                        }

                        oPaint.setARGB(140, 0, 91, 176);
                        oCanvas.drawPath(oPath, oPaint);
                    }
                }
            }

            // A stroke width of 0 gives hairline strokes. Centred alignment makes drawText centre
            // labels on the marker's x.
            oPaint.setStrokeWidth(0);
            oPaint.setTextAlign(Paint.Align.CENTER);
            oPaint.setFakeBoldText(false);

            if (EViewMode.MainMap == m_eViewMode)
            {
                // Offline users are drawn before online ones, so online markers paint on top where
                // they overlap.
                for (User oUser: Platform.instance().m_oUserList.m_listUsers)
                {
                    if (oUser != oUserFocus && !oUser.IsOnline())
                    {
                        DrawUser(oUser, false, oProjection, oCanvas, oPaint);
                    }
                }

                for (User oUser: Platform.instance().m_oUserList.m_listUsers)
                {
                    if (oUser != oUserFocus && oUser.IsOnline())
                    {
                        DrawUser(oUser, false, oProjection, oCanvas, oPaint);
                    }
                }
            }

            if (EViewMode.MainMap == m_eViewMode)
            {
                // When the active user is the user's own entry, every unexpired sent ticket is
                // shown. Otherwise, only the ticket with the latest start time is shown.
                User oActiveUser = Platform.instance().m_oUserList.m_oActiveUser;

                if (oActiveUser.IsSelf())
                {
                    DrawActiveDestinations(oCanvas, oPaint, oProjection, Platform.instance().m_oSentTickets.m_listTickets);
                }
                else
                {
                    DrawDestination(oCanvas, oPaint, oProjection, oActiveUser.GetTicketWithLatestStartTime());
                }
            }

            if (oUserFocus.HasLocation())
            {
                DrawUser(oUserFocus, true, oProjection, oCanvas, oPaint);
            }
            else
            {
                // Without a location, a message box is centred in the view instead of the marker.
                // The user's own entry gets its text resource from Briroto; others get the fixed
                // no-location string.
                oPoint.x = getWidth() / 2;
                oPoint.y = getHeight() / 2;

                String strText = getContext().getResources().getString(oUserFocus.IsSelf() ? Briroto.ms_oThis.GetLocationText(): R.string.location_nolocation);
                DrawTextBox(oCanvas, oPaint, R.drawable.toast_frame, strText, Color.rgb(0xff, 0xff, 0xff), 16, oPoint.x, oPoint.y, false);
            }
        }

        private void DrawActiveDestinations(Canvas oCanvas, Paint oPaint, Projection oProjection, GVector.Tickets listTickets)
        {
            long lCurrent = CorrectedTime.GetTime();

            for (Ticket oTicket: listTickets)
            {
                // The loop stops at the first ticket whose expiry is at or before the corrected
                // current time, so tickets listed after it are not drawn.
                if (oTicket.m_lExpireTime <= lCurrent) break;

                DrawDestination(oCanvas, oPaint, oProjection, oTicket);
            }
        }

        private void DrawDestination(Canvas oCanvas, Paint oPaint, Projection oProjection, Ticket oTicket)
        {
            // Draws nothing for a null ticket or a destination without a location. Degrees are
            // scaled to the int microdegrees GeoPoint takes; for example, 12.5 becomes 12500000.
            if (oTicket != null && oTicket.m_oDestination.HasLocation())
            {
                Point oPoint = new Point();
                oProjection.toPixels(new GeoPoint((int)(oTicket.m_oDestination.m_dLatitude*1000000), (int)(oTicket.m_oDestination.m_dLongitude*1000000)), oPoint);

                DrawDestination(oCanvas, oPaint, oTicket.m_oDestination.m_strName, oPoint.x, oPoint.y);
            }
        }

        private void DrawDestination(Canvas oCanvas, Paint oPaint, String strName, int x, int y)
        {
            // The pin's height is used to place the label; it is 0 only when DrawResource draws
            // nothing.
            int nHeight = DrawResource(oCanvas, x, y, 0, 255, R.drawable.map_destination);

            if (EViewMode.MainMap == m_eViewMode && !Helpers.IsEmpty(strName))
            {
                // The label's bottom edge sits 2 dip above the pin's top. For a 40 pixel pin at
                // y=300 and density 1, nBottom is 300-(20+2)=278.
                int nBottom = y - ((nHeight / 2) + (int)(2*m_fltDensity));
                DrawTextBox(oCanvas, oPaint, R.drawable.destination_bg, strName, Color.rgb(0, 0, 0), 13, x, nBottom, true);
            }
        }

        private void DrawTextBox(Canvas oCanvas, Paint oPaint, int nRes, String strText, int nColor, int nTextSize, int x, int y, boolean fBottom)
        {
            // Leaves the Paint's colour, subpixel flag and text size changed for any later text
            // drawn with it.
            float fltTextHeight = nTextSize * m_fltDensity;

            oPaint.setColor(nColor);
            oPaint.setSubpixelText(true);
            oPaint.setTextSize(fltTextHeight);
            float fltTextWidth = oPaint.measureText(strText);

            // The cast throws ClassCastException for a resource that is not a nine-patch; the
            // exception is caught by the overlay's draw.
            android.graphics.drawable.NinePatchDrawable oDrawable = (android.graphics.drawable.NinePatchDrawable)getResources().getDrawable(nRes);
            Rect rcPadding = new Rect(0, 0, 0, 0);
            oDrawable.getPadding(rcPadding);

            // The box is the text plus the nine-patch padding, plus 0.6 times the text height
            // vertically and 0.8 times horizontally. With 16 dip text at density 1 and 4 pixel
            // padding all round, the height is 4+16+4+9=33.
            int nHeight = rcPadding.top + (int)fltTextHeight + rcPadding.bottom + (int)(0.6f*fltTextHeight);
            int nWidth = rcPadding.left + (int)fltTextWidth + rcPadding.right + (int)(0.8f*fltTextHeight);

            // With fBottom set, y is treated as the box's bottom edge, so the centre is moved up
            // by half the height.
            if (fBottom)
            {
                y -= nHeight / 2;
            }

            Rect rcBounds = oDrawable.copyBounds();
            oDrawable.setBounds(x - (nWidth / 2), y - (nHeight / 2), (nWidth / 2) + x, (nHeight / 2) + y);
            oDrawable.draw(oCanvas);
            oDrawable.setBounds(rcBounds);

            // The text is centred on the padded content area rather than the whole box, so uneven
            // padding shifts it.
            int xCenter = x + ((rcPadding.left - rcPadding.right) / 2);
            int yCenter = y + ((rcPadding.top - rcPadding.bottom) / 2);

            // The baseline is placed 0.35 times the text height below the centre, so the glyphs
            // sit roughly centred vertically.
            oCanvas.drawText(strText, xCenter, (int)((0.35f*fltTextHeight)) + yCenter, oPaint);
        }

        /**
         * Returns the drawable's intrinsic height, or 0 when alpha is 0 or below and nothing is
         * drawn. The drawable is centred on (xCenter, yCenter) at its intrinsic size.
         */
        public int DrawResource(Canvas oCanvas, int xCenter, int yCenter, float fltRotation, int nAlpha, int nResource)
        {
            int cy = 0;

            if (nAlpha > 0)
            {
                Drawable oDrawable = MapControl.this.getResources().getDrawable(nResource);
                int cx = oDrawable.getIntrinsicWidth();
                cy = oDrawable.getIntrinsicHeight();
                int x = xCenter - (cx / 2);
                int y = yCenter - (cy / 2);

                oDrawable.setBounds(x, y, x + cx, y + cy);

                if (nAlpha < 255)
                {
                    oDrawable.setAlpha(nAlpha);
                }

                // A rotation of zero or NaN is skipped. Otherwise the canvas is rotated about the
                // marker centre and rotated back after the draw, so later draws are not turned.
                if (0 != fltRotation && !Float.isNaN(fltRotation))
                {
                    oCanvas.rotate(fltRotation, xCenter, yCenter);
                    oDrawable.draw(oCanvas);
                    oCanvas.rotate(-fltRotation, xCenter, yCenter);
                }
                else
                {
                    oDrawable.draw(oCanvas);
                }

                // Drawables loaded from one resource share state unless mutated, so alpha is reset
                // to 255 before the same resource is drawn again.
                if (nAlpha < 255)
                {
                    oDrawable.setAlpha(255);
                }
            }

            return cy;
        }
    }
}
