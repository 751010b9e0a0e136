/*
 * Shows the map screen for the active user: an inflated layout with a message banner, the shared
 * map control's zoom controls with an added centre button, and a map kept centred on the user's
 * location. The inner view class builds the layout when the screen gains focus and attaches the
 * zoom controls. When focus is lost it detaches them and saves the map type and label mode.
 * DoUpdate reads the active user on each call and keeps per-user zoom and message state in a
 * UserData object stored on that user. It then re-zooms, animates or re-centres depending on
 * whether the user or their location status changed. Key presses, the centre button and a runnable
 * all lead back into DoUpdate with Integer.MIN_VALUE.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButton;
import android.widget.ZoomControls;

import com.briroto.platform.GRunnable;
import com.briroto.platform.LocManager;
import com.briroto.platform.Platform;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Ticket;
import com.briroto.platform.common.User;

public class
        ViewMap

        extends LinearLayout

{
    /**
     * Single callback object for the screen host; OnMapCenterClick and DoUpdateOnMainThread reach
     * the update logic through it.
     */
    public                  MyBrirotoView
            m_oBrirotoView =
            new MyBrirotoView();

    /**
     * Starting zoom for new UserData objects until ZoomChanged records another level.
     */
    public static final int                 DEFAULT_ZOOM_LEVEL = 15;
    /**
     * Applied whenever the active user has no location, whatever zoom is saved for them.
     */
    public static final int                 UNKNOWN_ZOOM_LEVEL = 3;


    /**
     * The map control lives on Briroto.ms_oThis rather than in this view, so this copy and the
     * label mode below carry this screen's settings across focus changes.
     */
    protected               MapControl.EMapTypes
            m_eMapType =
            MapControl.EMapTypes.Roads;

    protected               MapControl.ELabelMode
            m_eLabelMode =
            MapControl.ELabelMode.Avatar;

    /**
     * Last zoom chosen while a located user was shown; it seeds each new UserData and is the
     * fallback in SetZoom when no UserData is given.
     */
    protected               int
            m_nLastSetZoomLevel =
            DEFAULT_ZOOM_LEVEL;

    /**
     * User shown at the last update, compared by reference in DoUpdate to detect a switch;
     * OnLoseFocus clears it so the next update treats the user as new.
     */
    protected               User
            m_oUser =
            null;

    /**
     * Location status of that user at the last update; a change forces a re-zoom.
     */
    protected               boolean
            m_fUserLocation =
            false;

    protected               boolean
            m_fAdVisible =
            false;

    /**
     * Root of the inflated layout; null means the layout is not built, which CreateView and
     * OnGainFocus both test.
     */
    protected   RelativeLayout		m_oRelativeLayoutMap =
                                                            null;

    /**
     * Non-null only between gaining and losing focus; DoUpdateOnMainThread uses that as its sign
     * that updates are wanted.
     */
    protected   ZoomControls		m_oZoomControls =
                                                            null;

    /**
     * Centre button inserted between the zoom-in and zoom-out buttons.
     */
    protected   ZoomButton			m_oZoomButton =
                                                            null;

    protected   LinearLayout		m_oLinearLayoutMessage =
                                                            null;

    protected   ImageView			m_oImageMessage =
                                                            null;

    protected   TextView			m_oTextMessage =
                                                            null;


    /**
     * Only passes the context on; the layout is built later by CreateView.
     */
    public
    ViewMap

    (
        Context

                oContext
    )

    {
        super

                (
                        oContext
                );


    }

    /**
     * Briroto view callbacks for the map screen: building the layout, focus changes, updates and
     * key handling.
     */
    class

            MyBrirotoView

            extends Briroto.BrirotoView

    {

        /**
         * Inflates the layout once, since the null check skips it while it exists, and looks up
         * the message views. Clicking the envelope icon passes -1, which toggles the message text.
         */
        @Override
        void
        CreateView

                (
                )

        {
            if (null == m_oRelativeLayoutMap)
            {
                // With attachToRoot true, inflate returns the root, this ViewMap, so the lookups
                // below search the whole inflated tree.
                final View oView = LayoutInflater.from(getContext())
                        .inflate(R.layout.map_view, ViewMap.this, true);
                m_oRelativeLayoutMap = (RelativeLayout)oView.findViewById(R.id.map_container);

                m_oLinearLayoutMessage = (LinearLayout)m_oRelativeLayoutMap.findViewById(R.id.message_layout);
                m_oImageMessage = (ImageView)m_oRelativeLayoutMap.findViewById(R.id.message_icon);

                m_oTextMessage = (TextView)m_oRelativeLayoutMap.findViewById(R.id.message_text);

                m_oImageMessage.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(final View v)
                    {
                        ShowHideMessage(-1);
                    }

                });
            }
        }

        /**
         * Removes all children and drops the view references, so the next OnGainFocus rebuilds the
         * layout through CreateView.
         */
        @Override
        void
        DestroyView

                (
                )

        {
            ViewMap.this.removeAllViews();

            m_oLinearLayoutMessage = null;
            m_oImageMessage = null;
            m_oTextMessage = null;

            m_oRelativeLayoutMap = null;

        }

        //!! OnGainFocus
        @Override
        public void
        OnGainFocus

                (
                        Briroto.EViews
                                ePreviousView
                )

        {
            //!! if our view is not created
            if (null == m_oRelativeLayoutMap)
            {
                // Building here covers a prior DestroyView, so m_oRelativeLayoutMap is non-null
                // for the MapPlease call below.
                CreateView();
            }

            //!! begin MapPlease mode
            Briroto.ms_oThis.m_oMapControl.MapPlease(m_oRelativeLayoutMap, MapControl.EViewMode.MainMap);

            //!! make sure the map is interactive
            Briroto.ms_oThis.m_oMapControl.setClickable(true);
            Briroto.ms_oThis.m_oMapControl.setFocusable(false);

            //!! restore our setting
            Briroto.ms_oThis.m_oMapControl.SetMapType(m_eMapType);
            // Label mode is a plain field on the map control, so it is restored by direct
            // assignment.
            Briroto.ms_oThis.m_oMapControl.m_eLabelMode = m_eLabelMode;


            //!! if we have not yet created our zoom controls
            if (null == m_oZoomControls)
            {
                // OnLoseFocus nulls this field, so each gain of focus fetches the controls again
                // and re-adds them to the layout.
                m_oZoomControls = (ZoomControls)Briroto.ms_oThis.m_oMapControl.getZoomControls();

                // A failure while wiring the centre button is logged, and the controls are still
                // added to the layout below, possibly without that button.
                try
                {
                    m_oZoomControls.setOnZoomInClickListener(Briroto.ms_oThis.m_oMapControl.m_oOnClickZoomIn);
                    m_oZoomControls.setOnZoomOutClickListener(Briroto.ms_oThis.m_oMapControl.m_oOnClickZoomOut);

                    m_oZoomButton = new ZoomButton(getContext());

                    m_oZoomButton.setImageResource(R.drawable.btn_zoom_center);

                    final ViewGroup.LayoutParams oZoomLayout = new ViewGroup.LayoutParams
                            (
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );

                    m_oZoomButton.setFocusable(false);
                    m_oZoomButton.setOnClickListener(new OnMapCenterClick());

                    // Sets the new button's enabled state from the current panning flag; the
                    // button must be assigned first, because PanningChanged does nothing while it
                    // is null.
                    PanningChanged();

                    // These two children are the existing zoom buttons. This runs before the
                    // centre button is inserted at index 1, which would shift the second of them
                    // to index 2.
                    m_oZoomControls.getChildAt(0).setFocusable(false);
                    m_oZoomControls.getChildAt(1).setFocusable(false);

                    //!! we want to insert this between these corresponding
                    //!! zoom controls so that they are laid out linearly
                    m_oZoomControls.addView(m_oZoomButton, 1, oZoomLayout);
                }
                catch(Exception eX)
                {
                    Helpers.Log(eX);
                }


                final RelativeLayout.LayoutParams oLayout =
                        new RelativeLayout.LayoutParams
                                (
                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT
                                );

                // Pins the zoom controls to the bottom centre of the map layout.
                oLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                oLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);

                m_oRelativeLayoutMap.addView
                        (
                                m_oZoomControls,
                                oLayout
                        )
                ;

            }

            // Keeps the message banner above the zoom controls and any map views added after it.
            m_oLinearLayoutMessage.bringToFront();

            // Integer.MIN_VALUE has only the top bit set, and that bit is inside the mask DoUpdate
            // tests, so this always forces a full refresh.
            DoUpdate(Integer.MIN_VALUE);
        }

        //!! OnLoseFocus
        @Override
        public boolean
        OnLoseFocus

                (
                        Briroto.EViews
                                eNextView
                )

        {
            //!! save our map settings
            m_eMapType = Briroto.ms_oThis.m_oMapControl.GetMapType();
            // Saved so OnGainFocus can restore it after other screens have used the shared map
            // control.
            m_eLabelMode = Briroto.ms_oThis.m_oMapControl.m_eLabelMode;

            // Clearing the user makes the next DoUpdate take the user-switch path: panning off,
            // saved zoom applied, animated move.
            m_oUser = null;
            m_fUserLocation = false;

            if (null != m_oRelativeLayoutMap &&
                    null != m_oZoomControls)
            {
                // Detaches the controls from the layout and the centre button from the controls
                // before the references are dropped, so a fresh set can attach next time.
                m_oRelativeLayoutMap.removeView(m_oZoomControls);
            }

            if (null != m_oZoomControls &&
                    null != m_oZoomButton)
            {
                m_oZoomControls.removeView(m_oZoomButton);
            }

            m_oZoomControls = null;
            m_oZoomButton = null;

            //!! and return
            return (true);
        }

        /**
         * Does nothing unless a flag inside the mask is set. Otherwise it refreshes the message
         * banner, then moves the map: an animated move on a user switch, a re-zoom on a location
         * status change, and a re-centre while not panning.
         */
        @Override
        public void
        DoUpdate

                (
                        int
                                nUpdateFlags
                )

        {
            //!! if something we care about has updated
            if (0 != (nUpdateFlags & 0x80002600))
            {
                // Dereferenced without a null check, so an active user must exist whenever a
                // matching flag arrives.
                final User oUser = Platform.instance().m_oUserList.m_oActiveUser;

                final boolean fUserLocation = oUser.HasLocation();

                final UserData oUserData = GetUserData(oUser);

                Ticket oTicket = null;

                // Messages come only from other users' tickets; for the self user oTicket stays
                // null and the banner is hidden.
                if (!oUser.IsSelf())
                {
                    oTicket = oUser.GetTicketWithLatestStartTime();
                }

                if (null != oTicket &&
                        !Helpers.IsEmpty(oTicket.m_strMessage))
                {
                    Briroto.SetTextIfChanged(m_oTextMessage, oTicket.m_strMessage);

                    // A closed message reopens only when its text differs from the last one stored
                    // for this user. For example, with "hi" stored, a ticket saying "hi" stays
                    // closed, while one saying "bye" opens.
                    if (!oUserData.m_fMessageVisible &&
                            !oTicket.m_strMessage.equals(Helpers.SafeStr(oUserData.m_strMessage)))
                    {
                        oUserData.m_fMessageVisible = true;
                    }

                    // Passes 1 or 0 so ShowHideMessage sets the state rather than toggling it.
                    ShowHideMessage(oUserData.m_fMessageVisible ? 1 : 0);

                    Briroto.SetVisibilityIfChanged(m_oLinearLayoutMessage, VISIBLE);
                }
                else
                {
                    Briroto.SetVisibilityIfChanged(m_oLinearLayoutMessage, GONE);
                }

                if (null != oTicket)
                {
                    // Stored after the comparison above so that comparison sees the previous text.
                    oUserData.m_strMessage = oTicket.m_strMessage;
                }

                //!! handle discontinuity cases
                if (m_oUser != oUser)
                {
                    // A user switch cancels panning and applies the new user's saved zoom before
                    // animating to their location.
                    Briroto.ms_oThis.m_oMapControl.SetPanning(false);

                    //!! update the users zoom
                    SetZoom(oUserData);

                    //!! animate to the new user's location
                    Briroto.ms_oThis.m_oMapControl.m_oMapController.animateTo
                            (
                                    LocManager.LocPointToGeoPoint
                                            (
                                                    oUser.GetLocPoint()
                                            )
                            );

                }
                else
                {
                    //!! if location status has changed w.r.t. active
                    if (m_fUserLocation != fUserLocation)
                    {
                        // Location appearing or disappearing switches between the saved zoom and
                        // UNKNOWN_ZOOM_LEVEL through SetZoom.
                        Briroto.ms_oThis.m_oMapControl.SetPanning(false);

                        //!! update the users zoom
                        SetZoom(oUserData);
                    }

                    //!! if we are not panning
                    if (!Briroto.ms_oThis.m_oMapControl.m_fPanning)
                    {
                        // Jumps without animation on every matching update unless the user is
                        // panning, so the map follows the user's location.
                        Briroto.ms_oThis.m_oMapControl.m_oMapController.setCenter
                                (
                                        LocManager.LocPointToGeoPoint
                                                (
                                                        oUser.GetLocPoint()
                                                )
                                );
                    }
                }

                m_oUser = oUser;
                m_fUserLocation = fUserLocation;

                Briroto.ms_oThis.m_oMapControl.invalidate();
            }
        }

        /**
         * Returns false for unhandled keys so the caller can pass them on.
         */
        @Override
        public boolean
        OnKeyDownForward

                (
                        int
                                nKeyCode,
                        KeyEvent
                                oEvent
                )

        {
            //!! presume processed
            boolean fResult = true;

            switch (nKeyCode)
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                    Briroto.ms_oThis.m_oMapControl.ZoomIn();
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    Briroto.ms_oThis.m_oMapControl.ZoomOut();
                    break;

                case KeyEvent.KEYCODE_DPAD_CENTER:
                {
                    //!! if we are focused on a rational user
                    final User oUser = Platform.instance().m_oUserList.m_oActiveUser;

                    // IsCreated, keyed by the dialog's class string, stops a second actions dialog
                    // from opening.
                    if (null != oUser &&
                            !DlgBase.IsCreated(DlgActions.class.toString()))
                    {
                        final DlgActions oActions = new DlgActions(getContext(), oUser);

                        oActions.show();
                    }

                    break;
                }

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    //!! activate the previous bar user
                    if (Platform.instance().m_oUserList.ActivatePrevious())
                    {
                        //!! animate from the left
                        Briroto.ms_oThis.AnimateUserBar(Briroto.EAnimations.SlideRight);

                        // Runs only when activation reports success, so DoUpdate reacts to the
                        // newly active user.
                        DoUpdate(Integer.MIN_VALUE);
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    //!! activate the next bar user
                    if (Platform.instance().m_oUserList.ActivateNext())
                    {
                        //!! animate from the right
                        Briroto.ms_oThis.AnimateUserBar(Briroto.EAnimations.SlideLeft);

                        DoUpdate(Integer.MIN_VALUE);
                    }

                    break;

                case KeyEvent.KEYCODE_SPACE:
                    // Space ends panning, and the forced update then re-centres on the user.
                    Briroto.ms_oThis.m_oMapControl.SetPanning(false);

                    DoUpdate(Integer.MIN_VALUE);

                    break;

                default:
                    //!! not processed (forward it on)
                    fResult = false;
            }

            return (fResult);
        }
    }

    /**
     * The centre button hides the map's built-in zoom controls, ends panning and forces an update
     * so the map re-centres on the active user.
     */
    protected class OnMapCenterClick implements OnClickListener
    {

        @Override
        public void onClick(final View v)
        {
            Briroto.ms_oThis.m_oMapControl.displayZoomControls(false);

            Briroto.ms_oThis.m_oMapControl.SetPanning(false);

            m_oBrirotoView.DoUpdate(Integer.MIN_VALUE);
        }

    }

    //!! per-user map state
    class

            UserData

    {
        /**
         * Each new UserData starts with the most recent zoom, so a user seen for the first time
         * gets the zoom used last.
         */
        public              int
                m_nZoomLevel =
                m_nLastSetZoomLevel;

        public              String
                m_strMessage =
                null;

        public              boolean
                m_fMessageVisible =
                false;
    }

    /**
     * Picks the zoom for the active user. For example, with a location and a saved 12 it sets 12;
     * with a null argument it uses m_nLastSetZoomLevel; without a location it sets
     * UNKNOWN_ZOOM_LEVEL whatever is saved.
     */
    public void
    SetZoom

            (
                    UserData
                            oUserData
            )

    {
        final int nZoomLevel = (null == oUserData ? m_nLastSetZoomLevel : oUserData.m_nZoomLevel);

        Briroto.ms_oThis.m_oMapControl.m_oMapController.setZoom
                (
                        (Platform.instance().m_oUserList.m_oActiveUser.HasLocation() ? nZoomLevel : UNKNOWN_ZOOM_LEVEL)
                );
    }

    /**
     * Keeps the centre button enabled only while the map control reports panning; it is a no-op
     * while the button does not exist.
     */
    public void
    PanningChanged

            (
            )

    {
        if (null != m_oZoomButton)
        {
            m_oZoomButton.setEnabled(Briroto.ms_oThis.m_oMapControl.m_fPanning);
        }
    }

    /**
     * Records the zoom only for a located user, so the fixed UNKNOWN_ZOOM_LEVEL shown for a user
     * without a location never overwrites saved levels.
     */
    public void
    ZoomChanged

            (
            )

    {
        //!! if we are looking at a user with a defined location
        if (Platform.instance().m_oUserList.m_oActiveUser.HasLocation())
        {
            m_nLastSetZoomLevel = Briroto.ms_oThis.m_oMapControl.getZoomLevel();

            GetUserData(Platform.instance().m_oUserList.m_oActiveUser).m_nZoomLevel = m_nLastSetZoomLevel;
        }
    }

    /**
     * Lazily attaches a UserData to the user; the cast relies on m_oUserData holding only objects
     * created here.
     */
    private UserData
    GetUserData

            (
                    User
                            oUser
            )

    {
        //!! if no UserData
        if (null == oUser.m_oUserData)
        {
            oUser.m_oUserData = new UserData();
        }

        return ((UserData)oUser.m_oUserData);
    }

    private void
    ShowHideMessage

            (
                    int
                            nAction
            )

    {
        // Does nothing until CreateView has found the message views.
        if (null != m_oTextMessage)
        {
            //!! get the data out of this for this user
            final UserData oUserData = GetUserData(Platform.instance().m_oUserList.m_oActiveUser);

            // Current state is read from the text view rather than UserData. For example, -1 with
            // the text visible stores false, hides the text and shows the closed envelope.
            final boolean fMessageVisible = (VISIBLE == m_oTextMessage.getVisibility());

            //!! positive shows, zero hides, negative toggles
            oUserData.m_fMessageVisible = (nAction > 0 ? true : (0 == nAction ? false : !fMessageVisible));

            //!! if the message is changing visibility
            if (fMessageVisible != oUserData.m_fMessageVisible)
            {
                //!! force text visibility
                m_oTextMessage.setVisibility(oUserData.m_fMessageVisible ? VISIBLE : GONE);

                //!! swap the envelope icon
                m_oImageMessage.setImageResource(oUserData.m_fMessageVisible ? R.drawable.message_envelope_opened : R.drawable.message_envelope_closed);
            }
        }
    }

    /**
     * Runs a full update only while the zoom controls are attached, which is between gaining and
     * losing focus, and only once the shared map control exists.
     */
    class

            DoUpdateOnMainThread

            extends GRunnable

    {

        @Override
        public void
        Run

                (
                )

        {
            try
            {
                //!! if the view and map can receive updates
                if (null != m_oBrirotoView &&
                        null != m_oZoomControls &&
                        null != Briroto.ms_oThis &&
                        null != Briroto.ms_oThis.m_oMapControl)
                {
                    m_oBrirotoView.DoUpdate(Integer.MIN_VALUE);
                }
            }

            catch(Exception eX)
            {
                // Exceptions from the update are logged so they do not escape the runnable.
                Helpers.Log(eX);
            }
        }
    }

}
