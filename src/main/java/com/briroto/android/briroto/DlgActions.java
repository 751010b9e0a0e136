/*
 * Shows a chooser of actions for one user and carries out the one tapped. onCreate builds Action
 * rows from the user's state and tickets, ActionAdapter renders them, and onItemClick dispatches
 * on each row's image resource, which doubles as the action kind. Routing goes through DoRoute,
 * which tries ProviderVerizon.DoRoute and falls back to a maps web intent. GetDestinationName
 * captions both the rows and the route. The dialog registers for Platform updates in onCreate and
 * unregisters in onDestroy, which also nulls m_oUser and the adapter, so the handlers check for
 * null.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.platform.Platform;
import com.briroto.platform.ProviderVerizon;
import com.briroto.platform.common.CorrectedTime;
import com.briroto.platform.common.BrirotoListener;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Place;
import com.briroto.platform.common.Ticket;
import com.briroto.platform.common.User;

import java.util.ArrayList;
import java.util.Iterator;

public class DlgActions extends DlgChooser implements BrirotoListener, AdapterView.OnItemClickListener
{
    private ActionAdapter   m_oActionAdapter = null;
    private User            m_oUser = null;

    /**
     * One chooser row. m_nImage is both the icon and the key that getView and onItemClick switch
     * on. m_oPlace holds the ticket destination for route-to-destination rows and is null for all
     * other rows.
     */
    public static class Action
    {
        public String   m_strName = null;
        public int      m_nImage = 0;
        public Place    m_oPlace = null;
        /**
         * Set by getView to the row view it most recently inflated for this action.
         */
        public View     m_oView = null;

        public Action(String strName, int nImage, Place oPlace)
        {
            m_strName = strName;
            m_nImage = nImage;
            m_oPlace = oPlace;
        }
    }

    protected class ActionAdapter extends ArrayAdapter<Action>
    {
        public ActionAdapter(Context oContext, ArrayList<Action> oList)
        {
            super(oContext, 0, oList);
        }

        @Override
        public View getView(int nPosition, View oConvertView, ViewGroup oParent)
        {
            // Get the data item for this position
            Action oAction = getItem(nPosition);
            LayoutInflater oInflater = LayoutInflater.from(getContext());
            // A fresh row is inflated on every call. The stop-watching row uses the setting
            // layout; every other row uses the nickname layout, whose txt_nickname field shows
            // coordinates or a destination caption.
            View oView = oInflater.inflate(oAction.m_nImage == R.drawable.action_stop_watching ?
                                                R.layout.settings_setting_item : R.layout.settings_nickname_item,
                                           oParent, false);
            oAction.m_oView = oView;

            ImageView oClip = (ImageView) oView.findViewById(R.id.clip_icon);
            oClip.setImageResource(oAction.m_nImage);

            TextView oName = (TextView) oView.findViewById(R.id.txt_info);
            oName.setText(oAction.m_strName);
            TextView oText;
            // Coordinates are re-read on each bind, so a notifyDataSetChanged from DoUpdate shows
            // the latest position. The display uses precision 5, while the clipboard copy uses 7.
            if (R.drawable.action_copy_location == oAction.m_nImage && null != m_oUser) {
                oText = (TextView) oView.findViewById(R.id.txt_nickname);
                oText.setText(Helpers.DoubleToStr(m_oUser.GetLocPoint().m_dLatitude, 5) + ", "
                        + Helpers.DoubleToStr(m_oUser.GetLocPoint().m_dLongitude, 5) );
            }
            else if (R.drawable.action_route_to_user == oAction.m_nImage || R.drawable.action_route_to_dest == oAction.m_nImage || R.drawable.action_route_with_vznav == oAction.m_nImage) {
                // When the navigator icon is on, route-to-user and route-to-destination rows carry
                // the same image. GetDestinationName tells them apart by m_oPlace.
                oText = (TextView) oView.findViewById(R.id.txt_nickname);
                oText.setText(GetDestinationName(oAction));
            }

            return oView;
        }
    }

    public DlgActions(Context oContext, User oUser)
    {
        super(oContext, null, 0, 0, "");

        m_oUser = oUser;
        String strTitle = "Actions for ";
        if (!Helpers.IsEmpty(oUser.m_strDisplayName))
        {
            strTitle += oUser.m_strVisibleDisplayName;
        }
        else if (oUser.IsSelf())
        {
            strTitle += "Me";
        }
        else
        {
            strTitle += "this user";
        }
        setTitleText(strTitle);
        m_icon.setBackgroundColor(0xFF000000);
        m_icon.setPadding(1, 1, 1, 1);

        if (oUser != null && oUser.m_oImageAvatar != null && oUser.m_oImageAvatar.m_oDrawable != null)
        {
            setTitleIcon(oUser.m_oImageAvatar.m_oDrawable);
        }
        else
        {
            setTitleIcon(R.drawable.user_unknown);
        }
    }

    @Override
    protected void onCreate(Bundle oSavedInstanceState)
    {
        Context oContext = getContext();
        ArrayList<Action> oList = new ArrayList<Action>();

        // Rows are added in a fixed order: stop watching, route to user, routes to destinations,
        // copy location. A self user with no location and no live located tickets gets an empty
        // list.
        if (!m_oUser.IsSelf())
        {
            oList.add(new Action(oContext.getString(R.string.action_stop_watching),
                                 R.drawable.action_stop_watching,
                                 null));
        }

        // Read once; when true, every route row uses the navigator image.
        boolean fShowVZNavigatorIcon = ProviderVerizon.ShowVZNavigatorIcon();

        if (!m_oUser.IsSelf() && m_oUser.HasLocation())
        {
            oList.add(new Action(oContext.getString(R.string.action_route),
                                 fShowVZNavigatorIcon ? R.drawable.action_route_with_vznav :
                                                        R.drawable.action_route_to_user,
                                 null));
        }

        if (m_oUser.IsSelf())
        {
            // Build list of destinations
            long lCurrent = CorrectedTime.GetTime();
            // The loop stops at the first ticket whose expiry is not after now, so it relies on
            // the list's order. With expiries now+10 min, now-1 min and now+5 min, only the first
            // ticket is considered. Unexpired tickets without a location are skipped without
            // stopping the loop.
            Iterator<Ticket> iter = Platform.instance().m_oSentTickets.m_listTickets.iterator();
            while (iter.hasNext())
            {
                Ticket oTicket = iter.next();
                if (oTicket.m_lExpireTime > lCurrent)
                {
                    if (oTicket.HasLocation())
                    {
                        oList.add(new Action(oContext.getString(R.string.action_route),
                                             fShowVZNavigatorIcon ? R.drawable.action_route_with_vznav :
                                                                    R.drawable.action_route_to_dest,
                                             oTicket.m_oDestination));
                    }
                }
                else
                {
                    break;
                }
            }
        }
        else
        {
            // For another user, only the ticket with the latest start time is offered, and only if
            // it has a location.
            Ticket oTicket = m_oUser.GetTicketWithLatestStartTime();
            if (oTicket != null && oTicket.HasLocation())
            {
                oList.add(new Action(oContext.getString(R.string.action_route),
                                     fShowVZNavigatorIcon ? R.drawable.action_route_with_vznav :
                                                            R.drawable.action_route_to_dest,
                                     oTicket.m_oDestination));
            }
        }

        if (m_oUser.HasLocation())
        {
            oList.add(new Action(oContext.getString(R.string.action_copy_location),
                    R.drawable.action_copy_location,
                    null));
        }

        m_oActionAdapter = new ActionAdapter(getContext(), oList);
        ListView oListView = setAdapter(m_oActionAdapter, this, true, false, null);
        setButtonsVisible(false);
        oListView.requestFocus();
        oListView.setSelection(0);

        // Registered before super.onCreate so updates reach DoUpdate while the dialog shows.
        Platform.instance().AddBrirotoListener(this);
        super.onCreate(oSavedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // DlgBase calls this from onStop on any stop not caused by hide(). Clearing the fields
        // makes DoUpdate and onItemClick do nothing for late callbacks.
        super.onDestroy();
        Platform.instance().RemoveBrirotoListener(this);
        m_oActionAdapter = null;
        m_oUser = null;
    }

    @Override
    public void DoUpdate(int nUpdateFlags)
    {
        // Only updates with a bit in this mask redraw the rows. The null check covers updates
        // after onDestroy.
        if (m_oActionAdapter != null &&
            (nUpdateFlags & 0x80002600) != 0)
        {
            m_oActionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The target is the action's place when set, otherwise the user's current point; with neither,
     * the method returns without routing. Exceptions are not caught here; onItemClick catches and
     * logs them.
     */
    public void DoRoute(Action oAction)
    {
        double dLat;
        double dLng;

        if (oAction.m_oPlace != null)
        {
            dLat = oAction.m_oPlace.m_dLatitude;
            dLng = oAction.m_oPlace.m_dLongitude;
        }
        else if (m_oUser != null)
        {
            dLat = m_oUser.GetLocPoint().m_dLatitude;
            dLng = m_oUser.GetLocPoint().m_dLongitude;
        }
        else
        {
            return;
        }

        if (!ProviderVerizon.DoRoute(dLat, dLng, GetDestinationName(oAction)))
        {
            // If the provider call returns false, the device's last known position becomes saddr
            // when it has one, and the target becomes daddr, each at precision 7. Without a fix,
            // the URL carries only daddr.
            String strUrl = "http://maps.google.com/maps?";

            if (Platform.instance().m_oLocManager.m_oLastLocPoint.HasLocation())
            {
                strUrl += "saddr=" +
                    Helpers.DoubleToStr(Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLatitude, 7) +
                    "," +
                    Helpers.DoubleToStr(Platform.instance().m_oLocManager.m_oLastLocPoint.m_dLongitude, 7) +
                    "&";
            }
            strUrl += "daddr=" +
                       Helpers.DoubleToStr(dLat, 7) +
                       "," +Helpers.DoubleToStr(dLng, 7);

            Context oContext = getContext();
            oContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
        }
    }

    /**
     * Builds a possessive owner: "My" for the local user, "This user's" when the user is null or
     * unnamed, otherwise the display name plus "'" if it ends in s or S, else "'s" ("Boss" gives
     * "Boss'", "Team" gives "Team's"). A null place then gives owner + " location", an unnamed
     * place owner + " destination", and a named place its name alone.
     */
    public String GetDestinationName(Action oAction)
    {
        String strName = null;
        if (null == m_oUser) {
            strName = "This user's";
        }
        else if (m_oUser.IsSelf()) {
            strName = "My";
        }
        else {
            if (Helpers.IsEmpty(m_oUser.m_strDisplayName)) {
                strName = "This user's";
            } else {
                strName = m_oUser.m_strDisplayName;
                char cLast = Character.toLowerCase(strName.charAt(strName.length() - 1));
                if (cLast == 's') {
                    strName = strName + "'";
                } else {
                    strName = strName + "'s";
                }
            }
        }
        String strDst;
        if (null == oAction.m_oPlace) {  // this means it must be a "Route to User" action
            strDst = strName + " location";
        }
        else if (Helpers.IsEmpty(oAction.m_oPlace.m_strName)) {
            strDst = strName + " destination";
        }
        else {
            strDst = oAction.m_oPlace.m_strName;
        }
        return strDst;
    }

    @Override
    public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPos, long lRow)
    {
        if (m_oActionAdapter != null)
        {
            Action oAction = m_oActionAdapter.getItem(nPos);
            if (oAction != null)
            {
                // Dispatch is on the image resource, so a new action kind needs its own drawable.
                // The three route images share one branch.
                switch (oAction.m_nImage)
                {
                    case R.drawable.action_route_with_vznav:
                    case R.drawable.action_route_to_user:
                    case R.drawable.action_route_to_dest:
                        try
                        {
                            DoRoute(oAction);
                        }
                        catch (Exception ex)
                        {
                            Helpers.Log(ex);
                        }
                        // Dismissed whether routing succeeded or threw.
                        dismiss();
                        break;
                    case R.drawable.action_copy_location:
                        if (m_oUser != null) {
                            try {
                                // Copies "lat,lng" with no space at precision 7 through the text
                                // clipboard service. The dialog closes only when a user is set.
                                ClipboardManager clipBoard = (ClipboardManager)
                                        getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                clipBoard.setText(Helpers.DoubleToStr(m_oUser.GetLocPoint().m_dLatitude, 7) + ","
                                        + Helpers.DoubleToStr(m_oUser.GetLocPoint().m_dLongitude, 7));
                            }
                            catch (Exception ex)
                            {
                                Helpers.Log(ex);
                            }
                            dismiss();
                        }
                        break;
                    case R.drawable.action_stop_watching:
                        if (m_oUser != null) {
                            // Queues the drop for this user, then posts at once instead of leaving
                            // it queued.
                            Platform.instance().m_oServerPost.AddDropFriend(m_oUser);
                            Platform.instance().m_oServerPost.PostNow();
                            dismiss();
                        }
                        break;

                }
            }
        }
    }
}
