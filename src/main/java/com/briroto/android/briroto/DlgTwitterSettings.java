/*
 * Signs the user in to Twitter with a username and password, or signs them out. The constructor
 * looks up the panel's controls and wires the button and text watchers. After that, every state
 * change goes through UpdateControls, which builds the whole panel from the stored credentials,
 * m_fIsSigningIn and m_strSignInError. A button tap either clears the credentials or starts a
 * platform sign-in that reports back through SignInComplete. Dismissed unhooks the watchers, may
 * add a Twitter recipient to the send view, and nulls the controls, which SignInComplete checks
 * for when a result arrives late.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.platform.Platform;
import com.briroto.platform.common.Helpers;
import com.briroto.platform.common.Recipient;
import com.briroto.platform.common.TwitterJobs;

public class DlgTwitterSettings extends DlgChooser implements Briroto.PromptForStringCallback, TextWatcher, TwitterJobs.SignInCallback
{
	/**
	 * Set by the caller. When true, a successful sign-in closes the dialog, and Dismissed then
	 * adds a Twitter recipient.
	 */
	private boolean 		m_fAddRecipientWhenDone = false;
	/**
	 * True from the button tap until SignInComplete. It shows progress and disables the button and
	 * the edit boxes.
	 */
	private boolean			m_fIsSigningIn			= false;
	private boolean			m_fAnimating			= false;
	/**
	 * Error text from the last failed sign-in, shown in red while signed out. It is cleared when a
	 * new sign-in starts.
	 */
	private String			m_strSignInError		= null;

	private LinearLayout	m_oLayoutProgress		= null;
	private ImageView		m_oImageProgress		= null;
	private TextView		m_oTextProgress			= null;
	private TextView		m_oTextUsernamePrompt	= null;
	private TextView		m_oTextPasswordPrompt	= null;
	private EditText		m_oEditUsername			= null;
	private EditText		m_oEditPassword			= null;
	private TextView		m_oTextStatus			= null;
	private TextView		m_oTextName				= null;
	private Button			m_oButtonAction			= null;
	
	/////////////////////////////////////
	// Constructor
	/////////////////////////////////////
	public DlgTwitterSettings(Context oContext, boolean fAddRecipientWhenDone)
	{
		super(oContext, null, R.drawable.dlg_twitter, R.string.dlg_twitter, "");

		// Save parameters.
		m_fAddRecipientWhenDone = fAddRecipientWhenDone;

		// Set callback for dialog.
		setPromptForStringCallback(this);

		// Set custom view for this dialog.
		ViewGroup oViewGroup = setCustomView(R.layout.panel_twitter_settings);

		// Find controls.
		m_oLayoutProgress		= (LinearLayout)oViewGroup.findViewById(R.id.layout_progress);
		m_oImageProgress		= (ImageView)oViewGroup.findViewById(R.id.img_progress);
		m_oTextProgress			= (TextView)oViewGroup.findViewById(R.id.txt_progress);
		m_oTextUsernamePrompt	= (TextView)oViewGroup.findViewById(R.id.username_prompt);
		m_oTextPasswordPrompt	= (TextView)oViewGroup.findViewById(R.id.password_prompt);
		m_oEditUsername			= (EditText)oViewGroup.findViewById(R.id.username);
		m_oEditPassword			= (EditText)oViewGroup.findViewById(R.id.password);
		m_oTextStatus			= (TextView)oViewGroup.findViewById(R.id.status);
		m_oTextName				= (TextView)oViewGroup.findViewById(R.id.name);
		m_oButtonAction			= (Button)oViewGroup.findViewById(R.id.action);

		// Hook clicks.
		m_oButtonAction.setOnClickListener(new OnClickListenerSignInOut());

		// Hook watchers for text boxes.
		m_oEditUsername.addTextChangedListener(this);
		m_oEditPassword.addTextChangedListener(this);

		// Set text for dialog message.
		((TextView)oViewGroup.findViewById(R.id.message)).setText(Html.fromHtml(getContext().getResources().getString(R.string.twitter_message)));
		
		// Synchronize controls.
		UpdateControls();
	}

	/////////////////////////////////////
	// onCreate
	/////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Let parent call continue.
		super.onCreate(savedInstanceState);
	}

	//////////////////////////////////////////////
	// TextWatcher
	//////////////////////////////////////////////
	public void afterTextChanged(Editable s) {};
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {};
	/**
	 * Each keystroke in either box re-runs UpdateControls, so the button enables as soon as both
	 * fields hold non-blank text.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		UpdateControls();
	}

	//////////////////////////////
	// Update Controls
	//////////////////////////////
	protected void UpdateControls()
	{
		boolean fUsernameAndPasswordEntered	= false;
		boolean fEnableControls				= false;
		// The state is decided from stored credentials, so the panel also reflects a sign-in or
		// sign-out made elsewhere.
		boolean fSignedIn					= Platform.instance().m_oConfig.HasTwitterCredentials();

		if (fSignedIn)
		{
			Briroto.SetVisibilityIfChanged(m_oLayoutProgress, View.GONE);
			Briroto.SetTextIfChanged(m_oTextProgress, "");

			m_fAnimating = false;
			m_oImageProgress.clearAnimation();
			m_oImageProgress.setImageResource(R.drawable.send_success);

			Briroto.SetVisibilityIfChanged(m_oTextUsernamePrompt, View.GONE);
			Briroto.SetVisibilityIfChanged(m_oEditUsername, View.GONE);
			Briroto.SetVisibilityIfChanged(m_oTextPasswordPrompt, View.GONE);
			Briroto.SetVisibilityIfChanged(m_oEditPassword, View.GONE);

			// Typed credentials are wiped from the boxes once signed in.
			Briroto.SetTextIfChanged(m_oEditUsername, "");
			Briroto.SetTextIfChanged(m_oEditPassword, "");

			// With no stored screen name, only the plain signed-in text is shown and the name line
			// is hidden.
			if (Helpers.IsEmpty(Platform.instance().m_oConfig.m_strTwitterName))
			{
				Briroto.SetTextIfChanged(m_oTextStatus, R.string.signed_in);
				Briroto.SetVisibilityIfChanged(m_oTextStatus, View.VISIBLE);

				Briroto.SetVisibilityIfChanged(m_oTextName, View.GONE);
				Briroto.SetTextIfChanged(m_oTextName, "");
			}
			else
			{
				Briroto.SetTextIfChanged(m_oTextStatus, R.string.signed_in_as);
				Briroto.SetVisibilityIfChanged(m_oTextStatus, View.VISIBLE);

				Briroto.SetTextIfChanged(m_oTextName, Platform.instance().m_oConfig.m_strTwitterName);
				Briroto.SetVisibilityIfChanged(m_oTextName, View.VISIBLE);
			}

			Briroto.SetTextIfChanged(m_oButtonAction, R.string.sign_out);
		}
		else
		{
			// The three signed-out states are checked in order. Signing in shows a spinning busy
			// icon, a stored error shows in red with the failed icon, and otherwise the progress
			// area is hidden.
			if (m_fIsSigningIn)
			{
				if ( ! m_fAnimating)
				{
					m_oImageProgress.setImageResource(R.drawable.send_busy);
					// Rotates 36000 degrees (100 turns) about the image centre over 110000 ms.
					// That is one turn every 1.1 seconds at a linear rate, repeated until
					// clearAnimation stops it.
					Animation oAni = new RotateAnimation(0.0f, 36000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					oAni.setRepeatCount(Animation.INFINITE);
					oAni.setInterpolator(new LinearInterpolator());
					oAni.setDuration(110000L);
					m_oImageProgress.startAnimation(oAni);
				}

				Briroto.SetTextIfChanged(m_oTextProgress, "Signing in...");
				m_oTextProgress.setTextColor(Color.rgb(32, 32, 32));
				Briroto.SetVisibilityIfChanged(m_oLayoutProgress, View.VISIBLE);
			}
			else if ( ! Helpers.IsEmpty(m_strSignInError))
			{
				Briroto.SetTextIfChanged(m_oTextProgress, m_strSignInError);
				m_oTextProgress.setTextColor(Color.argb(224, 255, 0, 0));

				m_fAnimating = false;
				m_oImageProgress.clearAnimation();
				m_oImageProgress.setImageResource(R.drawable.send_failed);
				Briroto.SetVisibilityIfChanged(m_oLayoutProgress, View.VISIBLE);
			}
			else
			{
				Briroto.SetVisibilityIfChanged(m_oLayoutProgress, View.GONE);
				Briroto.SetTextIfChanged(m_oTextProgress, "");
	
				m_fAnimating = false;
				m_oImageProgress.clearAnimation();
				m_oImageProgress.setImageResource(R.drawable.send_success);
			}

			Briroto.SetVisibilityIfChanged(m_oTextUsernamePrompt, View.VISIBLE);
			Briroto.SetVisibilityIfChanged(m_oTextPasswordPrompt, View.VISIBLE);
			Briroto.SetVisibilityIfChanged(m_oEditUsername, View.VISIBLE);
			Briroto.SetVisibilityIfChanged(m_oEditPassword, View.VISIBLE);

			Briroto.SetVisibilityIfChanged(m_oTextStatus, View.GONE);
			Briroto.SetTextIfChanged(m_oTextStatus, R.string.signed_out);

			Briroto.SetVisibilityIfChanged(m_oTextName, View.GONE);
			Briroto.SetTextIfChanged(m_oTextName, "");

			Briroto.SetTextIfChanged(m_oButtonAction, R.string.sign_in);
		}

		// Enable action button.
		if ( ! m_fIsSigningIn)
		{
			// When signed in, the button acts as sign-out and needs no typed text.
			if (fSignedIn)
			{
				// If signed in, enable regardless of entered username and password.
				fUsernameAndPasswordEntered = true;
			}
			else
			{
				// If not signed in, enable only if username and password have been entered.
				fUsernameAndPasswordEntered = (m_oEditUsername.getText().toString().trim().length() > 0) && (m_oEditPassword.getText().toString().trim().length() > 0);
			}
		}
		
		// While signing in the flag keeps its false start value, so the button stays greyed out
		// until SignInComplete clears m_fIsSigningIn.
		m_oButtonAction.setEnabled(fUsernameAndPasswordEntered);
		m_oButtonAction.setTextColor(fUsernameAndPasswordEntered ? Color.rgb(105, 148, 217) : Color.rgb(192, 192, 192));

		// Edit boxes are usable only while signed out and not signing in.
		fEnableControls = ! fSignedIn && ! m_fIsSigningIn;
		m_oEditUsername.setEnabled(fEnableControls);
		m_oEditPassword.setEnabled(fEnableControls);
		m_oEditUsername.setFocusable(fEnableControls);
		m_oEditPassword.setFocusable(fEnableControls);
		m_oEditUsername.setFocusableInTouchMode(fEnableControls);
		m_oEditPassword.setFocusableInTouchMode(fEnableControls);
		m_oEditUsername.setTextColor(fEnableControls ? Color.rgb(26, 26, 26) : Color.rgb(192, 192, 192));
		m_oEditPassword.setTextColor(fEnableControls ? Color.rgb(26, 26, 26) : Color.rgb(192, 192, 192));
	}

	///////////////////////////////////////////////////
	// Sign In Complete
	///////////////////////////////////////////////////
    public void SignInComplete(boolean fSuccess, String strError)
    {
    	// Cleared before the null check, so the flag is reset even when the dialog was already
    	// dismissed.
    	m_fIsSigningIn = false;

    	// The dialog may already have been dismissed and its controls released.
    	if (null == m_oButtonAction)
    	{
    		return;
    	}
    	
    	if ( ! fSuccess)
    	{
    		// On success the error stays null, because the button tap cleared it.
    		m_strSignInError = strError;
    	}

    	// The keyboard is hidden through the soft-input mode of both the activity window and this
    	// dialog's window. It is then hidden again through the input manager for each control's
    	// window token.
    	Briroto.ms_oThis.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | LayoutParams.SOFT_INPUT_ADJUST_PAN);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(m_oButtonAction.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(m_oEditUsername.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(m_oEditPassword.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(m_oEditPassword.getApplicationWindowToken(), 0);

		UpdateControls();    	

    	// Only a dialog opened to add a recipient closes itself after a successful sign-in, and
    	// Dismissed then adds the recipient.
    	if (fSuccess && m_fAddRecipientWhenDone)
    	{
    		dismiss();
    	}
	}
 
	//////////////////////////////////
	// Ok
	//////////////////////////////////
	public void Ok(String strText)
	{
		// No-op.
	}

	//////////////////////////////////
	// Cancel
	//////////////////////////////////
	public void Cancel()
	{
		// No-op.
	}

	//////////////////////////////////
	// Dismissed
	//////////////////////////////////
	public void Dismissed(boolean fOk)
	{
		// Unhook watchers for text boxes.
		if (null != m_oEditUsername)
		{
			m_oEditUsername.removeTextChangedListener(this);
		}

		if (null != m_oEditPassword)
		{
			m_oEditPassword.removeTextChangedListener(this);
		}

		// Add a Twitter recipient if requested and signed in.
		if (m_fAddRecipientWhenDone && (Briroto.ms_oThis.GetCurrentEView() == Briroto.EViews.SendBriroto) && Platform.instance().m_oConfig.HasTwitterCredentials())
		{
			// Added only when the send view is current and credentials are stored, so a cancelled
			// or failed sign-in adds nothing.
			Briroto.ms_oThis.m_oViewSendBriroto.AddRecipient(new Recipient(4));
		}
		
    	// Clean up.
		m_fAddRecipientWhenDone = false;

		// Nulling the controls marks the dialog as gone for SignInComplete, which returns early
		// when the button is null.
		m_fAnimating			= false;
		m_strSignInError		= null;
		m_oLayoutProgress		= null;
		m_oImageProgress		= null;
		m_oTextProgress			= null;
		m_oTextUsernamePrompt	= null;
		m_oTextPasswordPrompt	= null;
		m_oEditUsername			= null;
		m_oEditPassword			= null;
		m_oTextStatus			= null;
		m_oTextName				= null;
		m_oButtonAction			= null;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// OnClickListener for sign in/out.
	////////////////////////////////////////////////////////////////////////////////////
	private class OnClickListenerSignInOut implements View.OnClickListener
	{
		public void onClick(View v)
		{
			// Check if signed in.
			if (Platform.instance().m_oConfig.HasTwitterCredentials())
			{
				// Signing out only clears the stored credentials, and UpdateControls then shows
				// the sign-in form again.
				Platform.instance().m_oConfig.ClearTwitterCredentials();
				UpdateControls();
			}
			else
			{
				// The flags are set and the panel redrawn before the call, so the button and
				// fields are locked while the sign-in runs.
				m_fIsSigningIn   = true;
				m_strSignInError = null;
				UpdateControls();

				// Both fields are trimmed, matching the non-blank check that enabled the button.
				// This dialog receives SignInComplete.
				Platform.instance().StartTwitterSignIn(m_oEditUsername.getText().toString().trim(), m_oEditPassword.getText().toString().trim(), DlgTwitterSettings.this);
			}
		}
	}
}
