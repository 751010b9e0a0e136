/*
 * A dialog shows the progress of a send for each recipient, listing only the recipients after the
 * first nSkipRecipients. It registers as a platform listener while created. Each DoUpdate whose
 * flags overlap 0x1010 recomputes the title and redraws the rows, and onCreate makes one such call
 * itself to show the current state. OK is labelled add to favorites only when the ticket is not
 * already a favorite; it opens a name prompt whose callback adds the ticket and pops the current
 * view. m_oTicket is shared with that callback and is nulled on cancel or after adding, so the
 * ticket is added at most once.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.platform.Platform;
import com.briroto.platform.common.BrirotoListener;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.Ticket;

import java.util.ArrayList;
import java.util.List;

public class DlgSendComplete extends DlgChooser
    implements Briroto.PromptForStringCallback,
               BrirotoListener
{
    public DlgSendComplete(Context oContext, Ticket oTicket, int nSkipRecipients)
    {
        // Title example: four recipients with two skipped gives the sending title, and two
        // recipients with two skipped gives the updating title.
        super(oContext,
              null,
              R.drawable.dlg_send_complete,
              ( (oTicket.m_listRecipients.size() > nSkipRecipients) ? R.string.sending_briroto : R.string.updating_briroto ),
              "");

        m_oTicket = oTicket;
        m_nSkipRecipients = nSkipRecipients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Example: five recipients with two skipped gives nCount 3, copying indices 2, 3 and 4.
        // The new list holds the same Recipient objects, so later state changes on them show when
        // the rows are redrawn.
        int nCount = m_oTicket.m_listRecipients.size() - m_nSkipRecipients;
        m_listRecipients = new ArrayList<Recipient>(nCount);
        for (int ii=0; ii<nCount; ii++)
        {
            m_listRecipients.add(m_oTicket.m_listRecipients.get(m_nSkipRecipients + ii));
        }

        m_oRecipientAdapter = new RecipientAdapter(this.getContext(), m_listRecipients);

        setAdapter(m_oRecipientAdapter, null, true, false, this);

        setCancelLabel(R.string.dialog_btn_close);
        m_btnCancel.requestFocus();

        // Paired with RemoveBrirotoListener in onDestroy.
        Platform.instance().AddBrirotoListener(this);

        if (null == Platform.instance().m_oFavoriteList.FindMatch(m_oTicket))
        {
            setOkLabel(R.string.add_to_favorites, true);
        }

        // This call must follow the building of m_listRecipients and the adapter, because DoUpdate
        // iterates the list and notifies the adapter.
        DoUpdate(Integer.MIN_VALUE | 0x1010);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before the list and adapter are nulled keeps later updates from reaching
        // them.
        Platform.instance().RemoveBrirotoListener(this);
        m_oRecipientAdapter = null;
        m_listRecipients = null;
        super.onDestroy();
    }

    // BrirotoListener implementation
    @Override
    public void DoUpdate(int nFlags)
    {
        // Calls whose flags carry none of these bits are ignored.
        if (0 != (nFlags & 0x1010))
        {
            // Complete once every recipient has failed (3) or reached state 4
            boolean fSuccess = true;
            // fSuccess starts true, so an empty list counts as complete and gets the succeeded
            // title.
            boolean fFailed = false;
            for (Recipient oRecipient : m_listRecipients)
            {
                if (3 == oRecipient.m_eSendState)
                {
                    fFailed = true;
                }

                if (3 != oRecipient.m_eSendState &&
                    4 != oRecipient.m_eSendState)
                {
                    fSuccess = false;
                }
            }

            // Example: states 4 and 3 give fSuccess and fFailed, so the failed title is shown.
            // States 4 and anything else leave the title unchanged.
            if (fSuccess)
            {
                setTitleText(fFailed ? R.string.send_failed : R.string.send_succeeded);
            }

            // Rows are redrawn on every qualifying update, even when the title did not change.
            m_oRecipientAdapter.notifyDataSetChanged();
        }
    }

    // Briroto.PromptForStringCallback implementation
    @Override
    public void Ok(String strText)
    {
        // The prompt starts with the ticket's generated name. Its callback reads the outer
        // m_oTicket when it finishes, not a copy taken here.
        Briroto.ms_oThis.PromptForString("AddToFavorites",
                                           true,
                                           R.string.dialog_addfaves_title,
                                           R.drawable.dlg_save_favorite,
                                           R.string.dialog_addfaves_info,
                                           R.string.dialog_btn_ok,
                                           R.string.dialog_btn_cancel,
                                           m_oTicket.CreateName(),
                                           false,
                                           1000,
                                           true,
                                           new PromptForFavoriteCallback());
    }

    @Override
    public void Cancel()
    {
        // With the ticket cleared, a later favorite callback Ok only pops the view.
        m_oTicket = null;
    }

    @Override
    public void Dismissed(boolean fOk)
    {
    }

    protected class RecipientAdapter extends ArrayAdapter<Recipient>
    {
        public RecipientAdapter(Context oContext, List<Recipient> listRecipients)
        {
            super(oContext, 0, listRecipients);
            m_oLayoutInflater = LayoutInflater.from(oContext);
        }

        @Override
        public View getView(int nPosition, View oConvertView, ViewGroup oParent)
        {
            Recipient oRecipient = getItem(nPosition);

            // Each call inflates a new row, so icons and animations are rebuilt from the
            // recipient's state on every redraw.
            View view = m_oLayoutInflater.inflate(R.layout.send_complete_recipient_item, oParent, false);

            ImageView iv = (ImageView)view.findViewById(R.id.img_type);
            iv.setImageResource(Briroto.GetRecipientImage(oRecipient));

            TextView txt = (TextView)view.findViewById(R.id.text);
            txt.setText(oRecipient.GetDisplayText());

            ImageView oImageResult = (ImageView)view.findViewById(R.id.img_result);

            // State 3 shows the failure icon. The success icon needs a nonzero created time
            // together with state 0 or 4. Anything else gets the spinning animation.
            if (3 == oRecipient.m_eSendState)
            {
                oImageResult.setImageResource(R.drawable.send_failed);
                oImageResult.setVisibility(View.VISIBLE);
            }
            else if (0 != oRecipient.m_lCreatedTime && (0 == oRecipient.m_eSendState || 4 == oRecipient.m_eSendState))
            {
                oImageResult.setImageResource(R.drawable.send_success);
                oImageResult.setVisibility(View.VISIBLE);
            }
            else
            {
                // Still pending, keep spinning
                Animation oAni = new RotateAnimation(0.0f, (360.0f * 100.0f),
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                oAni.setRepeatCount(Animation.INFINITE);
                oAni.setInterpolator(new LinearInterpolator());
                // 36000 degrees is 100 turns over 110000 ms, so each turn takes 1.1 seconds,
                // repeated without end.
                oAni.setDuration(100 * 1100);
                oImageResult.startAnimation(oAni);
            }

            // The result text is shown only when it is non-empty; otherwise text_error keeps the
            // visibility set in the layout.
            if (!Helpers.IsEmpty(oRecipient.m_strResult))
            {
                TextView oText = (TextView)view.findViewById(R.id.text_error);
                oText.setText(oRecipient.m_strResult);
                oText.setVisibility(View.VISIBLE);
            }

            return view;
        }

        private LayoutInflater m_oLayoutInflater = null;
    }

    public class PromptForFavoriteCallback implements Briroto.PromptForStringCallback
    {
        // PromptForStringCallback
        @Override
        public void Ok(String strText)
        {
            // The null check covers a ticket already cleared by Cancel or by an earlier add.
            // strText is the name the user entered.
            if (null != m_oTicket)
            {
                Platform.instance().m_oFavoriteList.Add(m_oTicket, strText);
                m_oTicket = null;
            }
            // The view is popped even when nothing was added.
            Briroto.ms_oThis.PopView();
        }

        @Override
        public void Cancel()
        {
            m_oTicket = null;
        }

        @Override
        public void Dismissed(boolean fOk)
        {
        }
    }

    protected Ticket m_oTicket = null;
    /**
     * Set once in the constructor; it is used both for the title choice and as the start index of
     * the copy in onCreate.
     */
    protected int m_nSkipRecipients = 0;
    protected RecipientAdapter m_oRecipientAdapter = null;
    protected ArrayList<Recipient> m_listRecipients = null;
}
