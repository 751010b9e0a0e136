/*
 * A settings dialog shows whether the service's Facebook wrapper is signed in, offers one button
 * that signs in or out, and lets the user pick a permission scope from a spinner. The constructor
 * binds the controls, selects the stored scope, registers itself for wrapper status changes and
 * then fills the controls. StatusChanged re-runs UpdateControls whenever the wrapper reports a
 * change. Dismissed unregisters, saves the scope only if it changed, may add a recipient to the
 * send view, and then drops the control references. The spinner position is stored directly as the
 * scope value, so the item order in the layout must match the config's scope numbering.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.briroto.android.glympseservice.FacebookWrapper;
import com.briroto.android.glympseservice.BrirotoService;
import com.briroto.platform.Platform;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Recipient;

public class DlgFacebookSettings extends DlgChooser
    implements Briroto.PromptForStringCallback,
               FacebookWrapper.FacebookStatusChange
{
    /**
     * fAddRecipientWhenDone is read only in Dismissed, and only together with two other checks
     * there: the send view must be current and the wrapper must report signed in when the dialog
     * closes.
     */
    public DlgFacebookSettings(Context oContext, boolean fAddRecipientWhenDone)
    {
        super(oContext,
              null,
              R.style.BrirotoTheme_Dialog_SmallSpinner,
              R.drawable.dlg_facebook,
              R.string.dlg_facebook,
              "");

        // Store if we should attempt to add a facebook recipient when the settings dialog is done
        m_fAddRecipientWhenDone = fAddRecipientWhenDone;

        // Prompt for string callback
        setPromptForStringCallback(this);

        // Set custom layout and get controls
        ViewGroup oViewGroup = setCustomView(R.layout.panel_facebook_settings);
        m_oTextStatus = (TextView)oViewGroup.findViewById(R.id.status);
        m_oTextName = (TextView)oViewGroup.findViewById(R.id.name);
        m_oSpinnerScope = (Spinner)oViewGroup.findViewById(R.id.permissions);
        m_oButtonAction = (Button)oViewGroup.findViewById(R.id.action);

        // Setup sign in/out action
        m_oButtonAction.setOnClickListener(new OnClickListenerSignInOut());

        // Set initial scope selected
        m_oSpinnerScope.setSelection(Platform.instance().m_oConfig.m_eFacebookScope);

        // Set callback for facebook status change
        BrirotoService.ms_oThis.GetFacebook().SetFacebookStatusChange(this);

        // Set the message
        TextView oTextMessage = (TextView)oViewGroup.findViewById(R.id.message);
        // The message resource is parsed as HTML, so any markup in it renders as styling rather
        // than as literal tags.
        oTextMessage.setText(Html.fromHtml(getContext().getResources().getString(R.string.facebook_message)));

        // Update controls
        UpdateControls();
    }

    /**
     * Reads the sign-in state from the wrapper and the cached name from config, and writes
     * neither. It runs at construction, on each status change and at the start of each button
     * click.
     */
    protected void UpdateControls()
    {
        if (BrirotoService.ms_oThis.GetFacebook().IsSignedIn())
        {
            // When the user is signed in but no name is stored, the plain status is shown and the
            // name row is hidden and emptied, so a name from an earlier state does not stay on
            // screen.
            if (Helpers.IsEmpty(Platform.instance().m_oConfig.m_strFacebookName))
            {
                m_oTextStatus.setText(R.string.signed_in);
                m_oTextName.setVisibility(View.GONE);
                m_oTextName.setText("");
            }
            else
            {
                m_oTextStatus.setText(R.string.signed_in_as);
                m_oTextName.setText(Platform.instance().m_oConfig.m_strFacebookName);
                m_oTextName.setVisibility(View.VISIBLE);
            }
            // The button label follows the state, so the same listener reads as sign out here and
            // as sign in in the other branch.
            m_oButtonAction.setText(R.string.sign_out);
        }
        else
        {
            m_oTextStatus.setText(R.string.signed_out);
            m_oTextName.setVisibility(View.GONE);
            m_oTextName.setText("");
            m_oButtonAction.setText(R.string.sign_in);
        }
    }

    // Briroto.PromptForStringCallback implementation
    @Override
    public void Ok(String strText)
    {
    }

    @Override
    public void Cancel()
    {
    }

    /**
     * fOk is not read, so the spinner's scope is applied however the dialog closed. Clearing the
     * status callback first stops StatusChanged from reaching UpdateControls after the control
     * fields below are set to null.
     */
    @Override
    public void Dismissed(boolean fOk)
    {
        // Clear callback for facebook status change
        BrirotoService.ms_oThis.GetFacebook().SetFacebookStatusChange(null);

        // Check if anything changed
        int eFacebookScope = m_oSpinnerScope.getSelectedItemPosition();

        // If permissions changed, update the config and save
        if (Platform.instance().m_oConfig.m_eFacebookScope != eFacebookScope)
        {
            // Example: with a stored scope of 0 and the spinner at position 1, config becomes 1
            // and is saved. If the position is unchanged, no save happens.
            Platform.instance().m_oConfig.m_eFacebookScope = eFacebookScope;
            Platform.instance().m_oConfig.Save();
        }

        // If we should attempt to add facebook as a recipient, do it now
        if (m_fAddRecipientWhenDone &&
            Briroto.EViews.SendBriroto == Briroto.ms_oThis.GetCurrentEView() &&
            BrirotoService.ms_oThis.GetFacebook().IsSignedIn())
        {
            Briroto.ms_oThis.m_oViewSendBriroto.AddRecipient(new Recipient(5));
        }

        // Clear flag
        m_fAddRecipientWhenDone = false;

        // Clear controls
        m_oTextStatus = null;
        // The views are released only after the wrapper callback was cleared at the top of this
        // method, which keeps UpdateControls from running against null fields.
        m_oTextName = null;
        m_oButtonAction = null;
        m_oSpinnerScope = null;
    }

    // FacebookWrapper.FacebookStatusChange implementation
    @Override
    public void StatusChanged()
    {
        Helpers.Log("###: StatusChanged");
        UpdateControls();
    }

    /**
     * Set once by the constructor and reset on dismissal, so the recipient is added at most once
     * per dialog.
     */
    private boolean m_fAddRecipientWhenDone = false;
    private TextView m_oTextStatus = null;
    private TextView m_oTextName = null;
    private Button m_oButtonAction = null;
    private Spinner m_oSpinnerScope = null;

    private class OnClickListenerSignInOut implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // The refresh runs before the wrapper call, so it still shows the state from before
            // the click. The new state appears when StatusChanged runs.
            UpdateControls();

            // The state the wrapper reports at click time decides between SignOut and SignIn.
            if (BrirotoService.ms_oThis.GetFacebook().IsSignedIn())
            {
                BrirotoService.ms_oThis.GetFacebook().SignOut();
            }
            else
            {
                BrirotoService.ms_oThis.GetFacebook().SignIn();
            }
        }
    }
}
