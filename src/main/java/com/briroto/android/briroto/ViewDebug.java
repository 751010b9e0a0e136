/*
 * Shows and edits the platform's test and live connection settings in a scrolling debug screen,
 * and reports diagnostics for the first sent ticket. CreateView inflates the layout into this
 * ScrollView, fills each field from Platform.instance().m_oConfig and wires two wipe buttons.
 * DestroyView copies the edited field values back into that same config object before removing the
 * views. DoUpdate refreshes the post rate and ticket fields when its flags overlap a fixed mask,
 * and does nothing once the views are gone, because the post_rate lookup then yields null.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briroto.platform.Platform;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Ticket;

public class ViewDebug extends ScrollView
{
    public ViewDebug( Context oContext )
    {
        super( oContext );
    }

    /**
     * Inner (non-static) class, so it reaches this ScrollView's getContext, findViewById and
     * removeAllViews directly.
     */
    class MyBrirotoView extends Briroto.BrirotoView
    {
        @Override
        void CreateView()
        {
            // With attachToRoot true, inflate returns this ScrollView itself, so oView and the
            // bare findViewById calls search the same tree.
            View oView = LayoutInflater.from( getContext() ).inflate( R.layout.debug_view, ViewDebug.this, true );
            // Only one of the two section titles gets " (active)": the test title when
            // m_fTestConfigThisRun is set, otherwise the live title.
            TextView oTextTitle = (TextView)oView.findViewById( Platform.instance().m_oConfig.m_fTestConfigThisRun ? R.id.test_title : R.id.live_title );
            oTextTitle.setText( oTextTitle.getText().toString() + " (active)" );
            ((CheckBox)oView.findViewById( R.id.test_config )).setChecked( Platform.instance().m_oConfig.m_fTestConfigPersist );
            ((EditText)oView.findViewById( R.id.test_domain )).setText( Platform.instance().m_oConfig.m_strTestDomain );
            ((EditText)oView.findViewById( R.id.test_http_port )).setText( Integer.toString( Platform.instance().m_oConfig.m_nTestHTTP ) );
            ((EditText)oView.findViewById( R.id.test_https_port )).setText( Integer.toString( Platform.instance().m_oConfig.m_nTestHTTPS ) );
            ((CheckBox)oView.findViewById( R.id.test_use_https )).setChecked( Platform.instance().m_oConfig.m_fTestSSL );
            ((EditText)oView.findViewById( R.id.test_user_id )).setText( Platform.instance().m_oConfig.m_strTestUserId );
            ((EditText)oView.findViewById( R.id.test_password )).setText( Platform.instance().m_oConfig.m_strTestPassword );
            ((EditText)oView.findViewById( R.id.live_user_id )).setText( Platform.instance().m_oConfig.m_strBrirotoUserId );
            ((EditText)oView.findViewById( R.id.live_password )).setText( Platform.instance().m_oConfig.m_strBrirotoPassword );
            ((TextView)oView.findViewById( R.id.agent )).setText( Platform.instance().GetBrowserAgent() );
            // Integer.MIN_VALUE has only the top bit set, and the 0x80001200 mask in DoUpdate
            // includes that bit, so this call fills the diagnostic fields straight away.
            DoUpdate( Integer.MIN_VALUE );
            Button oButtonWipeTest = (Button)oView.findViewById( R.id.wipe_test_credentials );
            oButtonWipeTest.setOnClickListener( new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        // The cleared test credentials are saved at once, and the two fields are
                        // then blanked so that DestroyView does not copy the old text back.
                        Platform.instance().m_oConfig.m_strTestUserId 	= null;
                        Platform.instance().m_oConfig.m_strTestPassword	= null;

                        Platform.instance().m_oConfig.Save();
                        ((EditText)findViewById( R.id.test_user_id )).setText( "" );
                        ((EditText)findViewById( R.id.test_password )).setText( "" );
                    }
                } );
            Button oButtonWipeLive = (Button)oView.findViewById( R.id.wipe_live_account );
            oButtonWipeLive.setOnClickListener( new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        // Wiping the live account is left to WipeAccount; the fields are cleared
                        // for the same reason, since DestroyView would otherwise write the shown
                        // user id and password back.
                        Platform.instance().m_oConfig.WipeAccount();

                        ((EditText) oView.findViewById( R.id.live_user_id )).setText( "" );
                        ((EditText) oView.findViewById( R.id.live_password )).setText( "" );
                    }
                } );
        }

        @Override
        void DestroyView()
        {
            // Reads every field while the child views still exist, so removeAllViews must stay
            // last or these lookups return null. The values go into m_oConfig in memory; no Save
            // call is made here.
            Platform.instance().m_oConfig.m_fTestConfigPersist = ((CheckBox)findViewById( R.id.test_config )).isChecked();
            Platform.instance().m_oConfig.m_strTestDomain = ((EditText)findViewById( R.id.test_domain )).getText().toString();
            Platform.instance().m_oConfig.m_nTestHTTP = Helpers.ParseInt( ((EditText)findViewById( R.id.test_http_port )).getText().toString() );
            Platform.instance().m_oConfig.m_nTestHTTPS = Helpers.ParseInt( ((EditText)findViewById( R.id.test_https_port )).getText().toString() );
            Platform.instance().m_oConfig.m_fTestSSL = ((CheckBox)findViewById( R.id.test_use_https )).isChecked();
            Platform.instance().m_oConfig.m_strTestUserId = ((EditText)findViewById( R.id.test_user_id )).getText().toString();
            Platform.instance().m_oConfig.m_strTestPassword = ((EditText)findViewById( R.id.test_password )).getText().toString();
            Platform.instance().m_oConfig.m_strBrirotoUserId = ((EditText)findViewById( R.id.live_user_id )).getText().toString();
            Platform.instance().m_oConfig.m_strBrirotoPassword = ((EditText)findViewById( R.id.live_password )).getText().toString();
            removeAllViews();
        }

        @Override
        public void DoUpdate( int nUpdateFlags )
        {
            // A refresh happens when any flag bit is shared with 0x80001200; other updates leave
            // the screen untouched.
            if ( 0 != (0x80001200 & nUpdateFlags) )
            {
                EditText oPostRate = (EditText)findViewById( R.id.post_rate );
                if ( null != oPostRate )
                {
                    // Captured once, so every ring's elapsed time below is measured against the
                    // same instant.
                    long		lCurrent = CorrectedTime.GetTime();
                    Ticket 		oTicket;
                    long		lTimeRequirement;
                    float       fltDistRequirement;
                    // Integer division by 1000 drops the remainder, so an interval of 90500 shows
                    // as 90.
                    oPostRate.setText( Integer.toString( Platform.instance().m_oServerPost.m_nPostTimeInterval / 1000 ) );

                    String strCurDistance = "";
                    String strMinDistance = "";
                    String strAutoExpireTime = "";
                    String strProximity = "";
                    String strArrived = "";
                    String strRings = "";

                    // Only the head of the sent-ticket list is inspected. With an empty list, or a
                    // head whose auto-expire time is 0, every field below is set to an empty
                    // string.
                    if ( Platform.instance().m_oSentTickets.m_listTickets.size() > 0 )
                    {
                        oTicket = Platform.instance().m_oSentTickets.m_listTickets.get( 0 );

                        if ( null != oTicket && 0 != oTicket.m_lAutoExpireTime )
                        {
                            // Float.MAX_VALUE is treated as no distance and leaves the field
                            // empty. Distances are truncated to whole meters, so 123.9 shows as
                            // "123 m".
                            if ( Float.MAX_VALUE != oTicket.m_fltCurDistMeters )
                            {
                                strCurDistance = (int)oTicket.m_fltCurDistMeters + " m";
                            }

                            if ( Float.MAX_VALUE != oTicket.m_fltMinDistMeters )
                            {
                                strMinDistance = (int)oTicket.m_fltMinDistMeters + " m";
                            }

                            // Long.MAX_VALUE is skipped in the same way. Otherwise the remaining
                            // time is the expiry minus a fresh clock reading, formatted by
                            // Helpers.DurationToStr.
                            if ( oTicket.m_lAutoExpireTime < Long.MAX_VALUE )
                            {
                                strAutoExpireTime = Helpers.DurationToStr( oTicket.m_lAutoExpireTime - CorrectedTime.GetTime() );
                            }

                            strProximity = oTicket.m_fProximitySatisfied ? "true" : "false";
                            strArrived = oTicket.m_fArrived ? "true" : "false";

                            // Each array slot becomes one line "index,time s,distance m: elapsed
                            // s". With 5 slots, i = 2 gives 300000 - 2 * 75000 = 150000, shown as
                            // 150s, and 1000 - 2 * 237.5 = 525 m. A start time of 0 shows 0
                            // elapsed; otherwise elapsed is (lCurrent - start) / 1000 seconds.
                            for ( int i = 0; i < oTicket.m_alProximityStartTimes.length; i++ )
                            {
                                // Ring times shrink from 300 s and distances from 1000 m down to 50 m
                                lTimeRequirement = (long)(300000.0f -
                                        ((float)i * (300000.0f / (float)(oTicket.m_alProximityStartTimes.length - 1))));

                                fltDistRequirement = (1000.0f -
                                        ((float)i * (950.0f / (float)(oTicket.m_alProximityStartTimes.length - 1))));

                                // A newline goes before every entry but the first, so the text has
                                // no leading break.
                                strRings += Helpers.IsEmpty( strRings ) ? "" : "\n";
                                strRings += i + "," + (lTimeRequirement / 1000) + "s," + (int)fltDistRequirement + "m: " + (0 == oTicket.m_alProximityStartTimes[i] ? 0 : ((lCurrent - oTicket.m_alProximityStartTimes[i]) / 1000) ) + "s";
                            }
                        }
                    }

                    ((EditText)findViewById( R.id.cur_distance )).setText( strCurDistance );
                    ((EditText)findViewById( R.id.min_distance )).setText( strMinDistance );
                    ((EditText)findViewById( R.id.auto_expire_time )).setText( strAutoExpireTime );
                    ((EditText)findViewById( R.id.proximity )).setText( strProximity );
                    ((EditText)findViewById( R.id.arrived )).setText( strArrived );
                    ((EditText)findViewById( R.id.rings )).setText( strRings );
                }
            }
        }
    }

    public MyBrirotoView	m_oBrirotoView = new MyBrirotoView();
}
