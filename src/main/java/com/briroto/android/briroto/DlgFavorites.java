/*
 * A dialog lists the platform's saved favorite tickets and switches between an open mode and an
 * edit mode. In open mode, tapping a row loads its ticket into the send view and closes the
 * dialog. The OK button, labelled Edit or Done, flips m_fEditMode and redraws the rows. In edit
 * mode a row tap opens a rename prompt and the row icon deletes the favorite. The adapter is built
 * over the favorite list's own vector, so Rename and Remove on that list show up after
 * notifyDataSetChanged without rebuilding the adapter.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.platform.GVector;
import com.briroto.platform.Platform;
import com.briroto.platform.common.Ticket;

public class DlgFavorites extends DlgChooser
    implements AdapterView.OnItemClickListener,
               Briroto.PromptForStringCallback
{
    public DlgFavorites(Context oContext)
    {
        super(oContext,
              null,
              R.drawable.dlg_favorites,
              R.string.menu_favorites,
              "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The adapter is created here rather than in the constructor and cleared in onDestroy, so
        // it exists only while the dialog is created.
        m_oTicketAdapter = new TicketAdapter(this.getContext(), Platform.instance().m_oFavoriteList.m_listTickets);
        ListView oListView = setAdapter(m_oTicketAdapter, this, true, true, null);
        oListView.setFastScrollEnabled(true);
        oListView.requestFocus();
        oListView.setSelection(0);

        m_txtEmpty.setText(R.string.dialog_favorites_info_nofaves);

        // The Edit button, and this dialog as its callback, are set up only when at least one
        // favorite exists. With an empty list only Close is labelled.
        if (Platform.instance().m_oFavoriteList.m_listTickets.size() > 0)
        {
            setOkLabel(R.string.dialog_btn_edit, false);
            setPromptForStringCallback(this);
        }
        setCancelLabel(R.string.dialog_btn_close);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // After this, the null checks in onItemClick and Ok make them do nothing if they are
        // called late.
        m_oTicketAdapter = null;
        super.onDestroy();
    }

    // AdapterView.OnItemClickListener implementation
    @Override
    public void onItemClick(AdapterView<?> oAdapterView, View oView, int nPos, long lRow)
    {
        if (null != m_oTicketAdapter)
        {
            Ticket oTicket = m_oTicketAdapter.getItem(nPos);
            // In edit mode a tap opens a rename prompt seeded with the current name. Otherwise the
            // ticket opens in the send view, which is pushed only when it is not already current.
            if (m_fEditMode)
            {
                // The callback holds the tapped ticket, so the rename applies to that ticket even
                // though the prompt finishes after this method returns. The prompt starts with the
                // current name.
                Briroto.ms_oThis.PromptForString("RenameFavorite",
                                                   false,
                                                   R.string.dialog_rename_favorite,
                                                   R.drawable.dlg_favorites,
                                                   R.string.rename_favorite,
                                                   R.string.dialog_btn_ok,
                                                   R.string.dialog_btn_cancel,
                                                   oTicket.m_strName,
                                                   false,
                                                   1000,
                                                   true,
                                                   new PromptForFavoriteCallback(oTicket));
            }
            else
            {
                // The ticket is handed to the send view before the dialog is dismissed and before
                // any view switch.
                Briroto.ms_oThis.m_oViewSendBriroto.SetTicket(oTicket, true, false);
                dismiss();
                if (Briroto.EViews.SendBriroto != Briroto.ms_oThis.GetCurrentEView())
                {
                    Briroto.ms_oThis.PushView(Briroto.EViews.SendBriroto, Briroto.EAnimations.FadeIn, Briroto.EAnimations.FadeIn);
                }
            }
        }
    }

    // Briroto.PromptForStringCallback implementation
    @Override
    public void Ok(String strText)
    {
        // OK acts as an Edit/Done toggle rather than a confirmation, and strText is ignored. The
        // first press sets edit mode and the label Done; the next press restores Edit. The redraw
        // makes getView choose the delete icon or the plain icon for every row.
        m_fEditMode = !m_fEditMode;
        setOkLabel((m_fEditMode ? R.string.dialog_btn_done : R.string.dialog_btn_edit), false);
        if (null != m_oTicketAdapter)
        {
            m_oTicketAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void Cancel()
    {
    }

    @Override
    public void Dismissed(boolean fOk)
    {
    }

    protected class PromptForFavoriteCallback implements Briroto.PromptForStringCallback
    {
        protected PromptForFavoriteCallback(Ticket oTicket)
        {
            m_oTicket = oTicket;
        }

        // PromptForStringCallback
        @Override
        public void Ok(String strText)
        {
            // The rename goes through the shared favorite list, and then the outer dialog's
            // adapter redraws from that same list.
            Platform.instance().m_oFavoriteList.Rename(m_oTicket, strText);
            DlgFavorites.this.m_oTicketAdapter.notifyDataSetChanged();
        }

        @Override
        public void Cancel()
        {
        }

        @Override
        public void Dismissed(boolean fOk)
        {
        }

        protected Ticket m_oTicket = null;
    }

    /**
     * A per-row listener is attached to the icon only while in edit mode. Each instance holds the
     * ticket of its own row.
     */
    protected class TicketClick implements View.OnClickListener
    {
        protected TicketClick(Ticket oTicket)
        {
            m_oTicket = oTicket;
        }

        @Override
        public void onClick(View v)
        {
            // Edit mode is checked again at click time, so the icon deletes only while editing.
            if (m_fEditMode)
            {
                Platform.instance().m_oFavoriteList.Remove(m_oTicket);
                m_oTicket = null;

                DlgFavorites.this.m_oTicketAdapter.notifyDataSetChanged();

                // Removing the last favorite hides the Edit/Done button, but m_fEditMode keeps its
                // current value.
                if (DlgFavorites.this.m_oTicketAdapter.getCount() <= 0)
                {
                    DlgFavorites.this.m_btnOk.setVisibility(View.GONE);
                }
            }
        }

        protected Ticket m_oTicket = null;
    }

    protected class TicketAdapter extends ArrayAdapter<Ticket>
    {
        public TicketAdapter(Context oContext, GVector.Tickets listTickets)
        {
            super(oContext, 0, listTickets);
            m_oLayoutInflater = LayoutInflater.from(oContext);
        }

        @Override
        public View getView(int nPosition, View oConvertView, ViewGroup oParent)
        {
            // A fresh row is inflated on every call and oConvertView is not reused, so each redraw
            // reflects the current m_fEditMode.
            View oView = m_oLayoutInflater.inflate(R.layout.favorite_item, null, false);

            ImageView oImageView = (ImageView)oView.findViewById(R.id.image);
            if (m_fEditMode)
            {
                oImageView.setOnClickListener(new TicketClick((Ticket)getItem(nPosition)));
                oImageView.setImageResource(R.drawable.fav_delete);
            }
            else
            {
                oImageView.setImageResource(R.drawable.fav_item);
            }

            TextView txtName = (TextView)oView.findViewById(R.id.txt_name);
            txtName.setText(getItem(nPosition).m_strName);

            return oView;
        }

        private LayoutInflater m_oLayoutInflater = null;
    }


    TicketAdapter m_oTicketAdapter = null;
    /**
     * Read by getView, onItemClick and TicketClick; only Ok changes it.
     */
    boolean m_fEditMode = false;
}
