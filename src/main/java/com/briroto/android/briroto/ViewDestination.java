/*
 * Lets the user name a destination and check it on the app's shared map, then passes the result to
 * the send screen. SetDestination must run before CreateView, because CreateView reads
 * m_oDestination to center the map and fill in the name. CreateView borrows
 * Briroto.ms_oThis.m_oMapControl, adds its zoom controls and registers a ZoomTimer. DestroyView
 * unregisters the timer and empties the map container. OnDone runs from the Done button or the
 * Enter key; it stores the name and, while the map is panning, its center point, then pops back
 * two views.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.briroto.platform.common.GTimer;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Place;
import com.google.android.maps.GeoPoint;

public class ViewDestination extends LinearLayout
{
    class MyBrirotoView extends Briroto.BrirotoView
    {
        @Override
        void CreateView()
        {
            View oView = LayoutInflater.from( getContext() ).inflate( R.layout.destination_view, ViewDestination.this, true );

            m_oEditName = (EditText)oView.findViewById( R.id.txt_name );
            m_oEditName.setOnKeyListener( new OnKeyName() );
            m_oEditName.setText( Helpers.SafeStr( m_oDestination.m_strName ) );
            m_oEditName.selectAll();

            ImageButton oButtonDone = (ImageButton) oView.findViewById( R.id.btn_done );
            oButtonDone.setOnClickListener( new OnClickDone() );
            oButtonDone.setFocusableInTouchMode( true );

            m_oRelativeLayoutMap = (RelativeLayout)oView.findViewById( R.id.map_container );

            Briroto.ms_oThis.m_oMapControl.MapPlease( m_oRelativeLayoutMap, MapControl.EViewMode.DestinationPicker );
            // GeoPoint takes integer microdegrees, so a latitude of 37.7749 becomes 37774900;
            // intValue drops any fraction beyond six places.
            Briroto.ms_oThis.m_oMapControl.m_oMapController.setCenter( new GeoPoint( Double.valueOf( m_oDestination.m_dLatitude * 1e6 ).intValue(), Double.valueOf( m_oDestination.m_dLongitude * 1e6 ).intValue() ) );
            Briroto.ms_oThis.m_oMapControl.SetPanning( false );
            Briroto.ms_oThis.m_oMapControl.SetMapType( MapControl.EMapTypes.Roads );
            Briroto.ms_oThis.m_oMapControl.m_oMapController.setZoom( 15 );
            Briroto.ms_oThis.m_oMapControl.setClickable(true);
            Briroto.ms_oThis.m_oMapControl.setFocusable(true);

            RelativeLayout.LayoutParams oLayout = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
            oLayout.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
            oLayout.addRule( RelativeLayout.CENTER_HORIZONTAL );

            // The zoom controls are added bottom-centered in the map container and hidden at once;
            // the ZoomTimer hides them again on each OnTimer.
            m_oRelativeLayoutMap.addView( Briroto.ms_oThis.m_oMapControl.getZoomControls(), oLayout );
            Briroto.ms_oThis.m_oMapControl.displayZoomControls( false );

            m_oZoomTimer = new ZoomTimer();
            Briroto.ms_oThis.AddTimer( m_oZoomTimer );
            Briroto.SetFocusDelayed( oButtonDone );
        }

        @Override
        void DestroyView()
        {
            // The null check keeps a second call from removing the timer again.
            if ( null != m_oZoomTimer )
            {
                Briroto.ms_oThis.RemoveTimer( m_oZoomTimer );
                m_oZoomTimer = null;
            }

            m_oEditName = null;
            // Clearing the container also drops the zoom controls added in CreateView.
            m_oRelativeLayoutMap.removeAllViews();
            removeAllViews();
        }
    }

    protected class ZoomTimer extends GTimer
    {
        public ZoomTimer()
        {
            super( 500 );
        }

        @Override
        public void OnTimer()
        {
            Briroto.ms_oThis.m_oMapControl.displayZoomControls( false );
        }
    }

    public ViewDestination( Context context )
    {
        super( context );
    }

    public void SetDestination( String strName, double dLatitude, double dLongitude )
    {
        m_oDestination.m_strName = Helpers.SafeStr( strName );
        m_oDestination.m_dLatitude = dLatitude;
        m_oDestination.m_dLongitude = dLongitude;
    }

    protected void OnDone()
    {
        // The typed name is trimmed, so "  Home " is stored as "Home".
        m_oDestination.m_strName = m_oEditName.getText().toString().trim();

        // While panning, the point under the map's center pixel replaces the stored coordinates.
        // For example, a 480 by 800 map reads pixel (240, 400), and its E6 values are divided by
        // 1e6 back to degrees. Otherwise the coordinates from SetDestination are kept.
        if ( Briroto.ms_oThis.m_oMapControl.m_fPanning )
        {
            GeoPoint oGeoPoint = Briroto.ms_oThis.m_oMapControl.getProjection().fromPixels( Briroto.ms_oThis.m_oMapControl.getWidth() / 2, Briroto.ms_oThis.m_oMapControl.getHeight() / 2 );

            m_oDestination.m_dLatitude = ((double)oGeoPoint.getLatitudeE6()) / 1e6;
            m_oDestination.m_dLongitude = ((double)oGeoPoint.getLongitudeE6()) / 1e6;
        }

        Briroto.ms_oThis.m_oViewSendBriroto.SetDestination( m_oDestination.m_strName, m_oDestination.m_dLatitude, m_oDestination.m_dLongitude );

        // Two pops with no animation leave both this view and the one beneath it.
        Briroto.ms_oThis.PopView( Briroto.EAnimations.None );
        Briroto.ms_oThis.PopView( Briroto.EAnimations.None );
    }

    public class OnKeyName implements View.OnKeyListener
    {
        @Override
        public boolean onKey( View v, int nKeyCode, KeyEvent event )
        {
             // Returning false leaves the key event unconsumed, so the field still receives Enter
             // and other keys.
             if ( KeyEvent.KEYCODE_ENTER == nKeyCode )
             {
                 OnDone();
             }

            return false;
        }
    }

    public class OnClickDone implements View.OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            OnDone();
        }
    }

    public 	MyBrirotoView				m_oBrirotoView			= new MyBrirotoView();
    private EditText					m_oEditName				= null;
    private RelativeLayout				m_oRelativeLayoutMap	= null;
    private Place						m_oDestination			= new Place();
    /**
     * CreateView replaces this with a fresh timer, and that new instance is the one registered and
     * later removed.
     */
    private ZoomTimer					m_oZoomTimer			= new ZoomTimer();
}
