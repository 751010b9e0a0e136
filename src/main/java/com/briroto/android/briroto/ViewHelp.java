/*
 * Shows an online help page in a WebView and keeps link navigation and the Back key inside it.
 * CreateView builds and loads the WebView only when none exists. DestroyView drops it, so the next
 * CreateView reloads the page. OnKeyDownForward lets Back step through the page history before
 * falling back to the base handling.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.briroto.platform.Platform;

public class ViewHelp extends LinearLayout
{
    public ViewHelp( Context oContext )
    {
        super( oContext );
    }

    class MyBrirotoView extends Briroto.BrirotoView
    {
        @Override
        public void CreateView()
        {
            Context oContext = getContext();

            setOrientation( LinearLayout.VERTICAL );
            setBackgroundColor( Color.rgb( 0, 10, 41 ) );

            // The null guard stops a second CreateView from stacking another WebView and reloading
            // the page.
            if ( null == m_oWebView )
            {
                // The OS version from Platform.GetOsVer is appended as the last query value.
                String strUrl = "http://www.help-site.example/help/?bt=Android&bn=104&os=android&osver=" + Platform.GetOsVer();

                m_oWebView = new WebView( oContext );
                m_oWebView.setWebViewClient( new MyWebViewClient() );
                m_oWebView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
                m_oWebView.loadUrl( strUrl );
                addView( m_oWebView, new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
            }
        }

        @Override
        public void DestroyView()
        {
            removeAllViews();
            m_oWebView = null;
        }

        @Override
        public boolean OnKeyDownForward( int nKeyCode, KeyEvent oEvent )
        {
            boolean	fHandled = false;

            // Back moves within the WebView only when it has history; any other key, or Back on
            // the first page, goes to the base class.
            if ( KeyEvent.KEYCODE_BACK == nKeyCode && null != m_oWebView && m_oWebView.canGoBack() )
            {
                m_oWebView.goBack();
                fHandled = true;
            }
            else
            {
                fHandled = super.OnKeyDownForward( nKeyCode, oEvent );
            }

            return fHandled;
        }

        class MyWebViewClient extends WebViewClient
        {
            @Override
            public boolean shouldOverrideUrlLoading( WebView oWebView, String strUrl )
            {
                // Loading the URL here and returning true keeps followed links inside this WebView
                // instead of handing them to another app.
                oWebView.loadUrl( strUrl );
                return true;
            }
        }
    }

    public MyBrirotoView m_oBrirotoView = new MyBrirotoView();
    private WebView m_oWebView = null;
}
