/*
 * Keeps a stack of dialogs in which only the newest shows. Starting a dialog hides the visible one
 * and remembers it. A stop not caused by hide() makes the remembered dialog current, calls the
 * onDestroy hook, reshows that dialog and notifies the main activity. A static name list backs
 * IsCreated.
 */
package com.briroto.android.briroto;

import android.app.Dialog;
import android.content.Context;

import com.briroto.platform.common.Helpers;

import java.util.LinkedList;

public class DlgBase extends Dialog
{
    private static DlgBase          ms_oDlgVisible = null;
    private static LinkedList<String>   ms_listCreated = new LinkedList<String>();

    private DlgBase         m_oDlgBelow = null;
    /**
     * True only between hide() and the next show() or dismiss(). It lets onStop ignore the stop
     * caused by hiding for a dialog above, so the stack is not unwound.
     */
    private boolean         m_fHidden = false;
    private String          m_strName = null;

    public DlgBase(Context oContext, String strName, int nTheme)
    {
        super(oContext, nTheme);
        m_strName = Helpers.IsEmpty(strName) ? getClass().toString() : strName;
        if (!ms_listCreated.contains(m_strName))
        {
            ms_listCreated.add(m_strName);
        }
    }

    @Override
    protected void onStart()
    {
        // Hide any currently visible dialogs
        if (ms_oDlgVisible != null && this != ms_oDlgVisible)
        {
            m_oDlgBelow = ms_oDlgVisible;
            m_oDlgBelow.hide();
        }

        ms_oDlgVisible = this;

        // Now do other work
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (!m_fHidden)
        {
            // Update current visible dialog
            if (ms_oDlgVisible == this)
            {
                // Updated before the lower dialog's show(), so that dialog's onStart sees itself
                // as current and hides nothing.
                ms_oDlgVisible = m_oDlgBelow;
            }

            // Delayed delete
            onDestroy();

            // Then show any lower dialogs
            if (m_oDlgBelow != null)
            {
                Dialog oDlgBelow = m_oDlgBelow;
                m_oDlgBelow = null;
                oDlgBelow.show();
            }

            // Tell Briroto that dialog is stopping
            if (Briroto.ms_oThis != null)
            {
                Briroto.ms_oThis.StoppingDialog(this);
            }
        }

        // Runs on every stop, including one caused by hide(), so IsCreated is false for a dialog
        // hidden beneath another.
        ms_listCreated.remove(m_strName);
    }

    public static boolean IsCreated(String strName)
    {
        return ms_listCreated.contains(strName);
    }

    protected void onDestroy()
    {
    }

    @Override
    public void hide()
    {
        m_fHidden = true;
        super.hide();
    }

    @Override
    public void show()
    {
        m_fHidden = false;
        super.show();
    }

    @Override
    public void dismiss()
    {
        m_fHidden = false;
        super.dismiss();
    }
}
