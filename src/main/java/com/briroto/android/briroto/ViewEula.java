/*
 * Shows the bundled EULA page above Accept and Decline buttons and passes the choice to the main
 * activity: Accept calls EulaAccepted and Decline calls StartExit. CreateView builds the whole
 * layout in code and DestroyView tears it down.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class ViewEula extends LinearLayout
{
    public ViewEula( final Context context )
    {
        super( context );
    }

    class MyBrirotoView extends Briroto.BrirotoView
    {
        @Override
        public void CreateView()
        {
            Context	oContext = getContext();

            setOrientation( LinearLayout.VERTICAL );
            setBackgroundColor( Color.rgb( 0, 10, 41 ) );

            WebView oWebView = new WebView( oContext );
            oWebView.setBackgroundColor( Color.rgb( 0, 10, 41 ) );
            oWebView.loadUrl( "file:///android_asset/eula.html" );
            oWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
            // A weight of 1.0 lets the page take all the height left over after the button row.
            addView( oWebView, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f ) );

            LinearLayout oLinearButtons = new LinearLayout( oContext );
            oLinearButtons.setOrientation( LinearLayout.HORIZONTAL );
            oLinearButtons.setPadding(5, 10, 5, 5);
            addView( oLinearButtons, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT ) );

            Button oButtonAccept = new Button( oContext );
            oButtonAccept.setText( "Accept" );
            oButtonAccept.setOnClickListener( new OnClickAccept() );
            // Both buttons get a weight of 1.0 in the horizontal row, so they split its width
            // evenly.
            oLinearButtons.addView( oButtonAccept, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f ) );

            Button oButtonDecline = new Button( oContext );
            oButtonDecline.setText( "Decline" );
            oButtonDecline.setOnClickListener( new OnClickDecline() );
            oLinearButtons.addView( oButtonDecline, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f ) );
        }

        @Override
        public void DestroyView()
        {
            // Removes the page and the buttons; a later CreateView builds them again from scratch.
            removeAllViews();
        }
    }

    /**
     * These handlers are static and hold no reference to this view. They act through
     * Briroto.ms_oThis.
     */
    protected static class OnClickAccept implements OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            Briroto.ms_oThis.EulaAccepted();
        }
    }

    protected static class OnClickDecline implements OnClickListener
    {
        @Override
        public void onClick( View v )
        {
            Briroto.ms_oThis.StartExit();
        }
    }

    public MyBrirotoView	m_oBrirotoView = new MyBrirotoView();
}
