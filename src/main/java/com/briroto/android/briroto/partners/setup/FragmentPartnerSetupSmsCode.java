/*
 * Runs the screen where the user enters the code sent to their phone or email during partner
 * setup. newInstance packs the profile and PartnerIntentHolder into a Data object on the
 * arguments, and onViewCreated and getTitle read it back. Submitting, by keyboard action or the
 * Next button, goes through onDone, which checks the code locally, adds it to the profile and asks
 * the linked-accounts manager to link, with this fragment registered as listener. eventsOccurred
 * receives the results: it finishes the activity and hands off to the app or the partner intent,
 * opens a decision dialog for an account conflict, or counts a failed attempt. _failureCount is
 * shared by local and server rejections, and _optOut stays true until the link branch clears it so
 * onPauseEx can record an opt-out.
 */
package com.briroto.android.briroto.partners.setup;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.GFragment;
import com.briroto.android.briroto.Briroto;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.dialogs.DialogAccountDecision;
import com.briroto.android.briroto.firebase.analytics.SessionSummary;
import com.briroto.android.briroto.firebase.analytics.VerificationEvent;
import com.briroto.android.briroto.partners.setup.brand.SetupBranding;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GLinkedAccountPrivate;

/**
 * Implements GEventListener so one instance can be registered both with the linked-accounts
 * manager and with the core object, and both deliver to eventsOccurred.
 */
public class FragmentPartnerSetupSmsCode extends GFragment implements GEventListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View viewRoot = inflater.inflate(R.layout.fragment_partner_setup_sms_code, container, false);
        return viewRoot;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The Data object is the one newInstance attached, and its profile must contain "address"
        // and "type" strings.
        final Data data = getFragmentObject(Data.class);
        _address = data._profile.getString("address");
        _partnerData = data._partnerData;
        // Both values are reset on every view creation, so a recreated view starts with a fresh
        // attempt count and opt-out recorded by default.
        _failureCount = 0;
        _optOut = true;

        EditText address = (EditText) view.findViewById(R.id.address);
        // The formatted number is for display only; submissions use the unformatted _address kept
        // above.
        address.setText(android.telephony.PhoneNumberUtils.formatNumber(_address));

        _code = (EditText) view.findViewById(R.id.code);
        _code.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Masking to the action bits accepts any editor action with a nonzero id, so a
                // hardware Enter reporting 0 does not submit; returning false leaves the default
                // handling for that action in place.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0)
                {
                    String code = v.getText().toString().trim();
                    onDone(code, data._profile);
                }
                return false;
            }
        });

        _code.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                String code = editable.toString().trim();

                // Only the colour follows the length, and only exactly six trimmed characters
                // count, e.g. "12345" shows the disabled colour and "123456" the enabled one; Next
                // still responds at any length because onDone does its own check.
                enableNextButton(code.length() == 6);
            }
        });

        _changeNumber = (TextView) view.findViewById(R.id.change_number);
        _changeNumber.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        view.findViewById(R.id.change_number).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // go back to the phone number entry screen
                replaceCurrentFragment(FragmentPartnerSetupVerify.newInstance(_partnerData), true);
            }
        });

        _nextButton = (Button) view.findViewById(R.id.next_button);
        _nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = _code.getText().toString().trim();
                // Same submission path as the keyboard action, using the profile captured when the
                // view was created.
                onDone(code, data._profile);
            }
        });

        // Branding is null for a brand PartnerIntentHolder does not know; the layout's own colours
        // and texts then stay as they are.
        SetupBranding branding = _partnerData.getBranding();
        if (branding != null)
        {
            applyBranding(view, branding);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
        {
            // Only the Up button is handled here; any other item goes to the base class.
            return super.onOptionsItemSelected(item);
        }
        popFragment();
        return true;
    }

    @Override
    protected String getTitle()
    {
        // Any type other than the phone constant gets the email title, and a profile without
        // "type" would fail on equals.
        String type = getFragmentObject(Data.class)._profile.getString("type");
        if (type.equals(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE()))
        {
            return G.getStr(R.string.phone_title);
        }
        else
        {
            return G.getStr(R.string.email_title);
        }
    }

    ////////////////////////////////
    //////////// Private ///////////
    ////////////////////////////////
    private boolean _optOut;
    /**
     * Incremented both by codes rejected locally in onDone and by rejections reported in
     * eventsOccurred, so both kinds count toward MAX_ATTEMPTS.
     */
    private int _failureCount;
    private PartnerIntentHolder _partnerData;
    private EditText _code;
    private Button _nextButton;
    private TextView _changeNumber;
    private String _address;

    ////////////////////////////////
    ////////////// Data ////////////
    ////////////////////////////////
    protected static class Data
    {
        public Data(GPrimitive profile, PartnerIntentHolder partnerSetupData)
        {
            _profile = profile;
            _partnerData = partnerSetupData;
        }

        private GPrimitive _profile;
        private PartnerIntentHolder _partnerData;
    }

    public static FragmentPartnerSetupSmsCode newInstance(GPrimitive profile, PartnerIntentHolder partnerData)
    {
        FragmentPartnerSetupSmsCode fragment = new FragmentPartnerSetupSmsCode();
        Bundle args = new Bundle();
        FragmentBase.attachFragmentObject(args, new Data(profile, partnerData));
        fragment.setArguments(args);
        return fragment;
    }

    ////////////////////////////////
    ////////// Branding ////////////
    ////////////////////////////////
    private void applyBranding(View viewRoot, SetupBranding branding)
    {
        // Runs after _changeNumber and _nextButton are assigned in onViewCreated, which it depends
        // on; the Next button starts in the disabled colour because the code field is empty.
        viewRoot.findViewById(R.id.background).setBackgroundColor(ContextCompat.getColor(getContext(), branding.backgroundColorRes()));
        ((TextView) viewRoot.findViewById(R.id.sent_sms_to)).setTextColor(ContextCompat.getColor(getContext(), branding.paragraphColorRes()));
        ((TextView) viewRoot.findViewById(R.id.phone_instructions)).setTextColor(ContextCompat.getColor(getContext(), branding.phoneInstructionsColorRes()));
        _changeNumber.setTextColor(ContextCompat.getColor(getContext(), branding.changeNumberColorRes()));
        _nextButton.setBackgroundColor(ContextCompat.getColor(getContext(), branding.disabledButtonRes()));
        ((ImageView) viewRoot.findViewById(R.id.briroto_logo)).setImageResource(branding.brirotoLogoRes());
        ((ImageView) viewRoot.findViewById(R.id.partner_logo)).setImageResource(branding.brandLogoRes());
    }

    private void enableNextButton(boolean enabled)
    {
        // Without branding the button keeps the layout's own background.
        SetupBranding branding = _partnerData.getBranding();
        if (branding == null)
        {
            return;
        }
        _nextButton.setBackgroundColor(ContextCompat.getColor(getContext(), enabled ? branding.enabledButtonRes() : branding.disabledButtonRes()));
    }

    private void showLoading(boolean show)
    {
        // After the view is destroyed there is nothing to update, so late calls return quietly.
        View root = getView();
        if (root == null)
        {
            return;
        }

        root.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
        // The button and code field are disabled while a request is pending, so a second
        // submission cannot start until loading is hidden again.
        root.findViewById(R.id.next_button).setEnabled(!show);
        root.findViewById(R.id.code).setEnabled(!show);
    }

    ////////////////////////////////
    /////////// Process ////////////
    ////////////////////////////////
    private int MAX_ATTEMPTS = 5;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Undoes the addListener calls from onDone and restoreOldAccount, so results arriving after
        // the view is gone are not delivered here.
        G.get().getBriroto().getLinkedAccountsManager().removeListener(this);
        // This listener is added only by restoreOldAccount.
        G.get().getBriroto().removeListener(this);
    }

    private void onDone(String code, GPrimitive addProfile)
    {
        if (isValidCode(code))
        {
            showLoading(true);
            // This stores the code in the shared profile, so the later link call in
            // keepCurrentAccount and the restoreAccount call both send a profile that already
            // contains it.
            addProfile.put("code", code);
            GLinkedAccountsManager manager = G.get().getBriroto().getLinkedAccountsManager();
            // Registering before calling link makes sure the result is delivered to
            // eventsOccurred.
            manager.addListener(this);
            manager.link(addProfile.getString("type"), addProfile);
        }
        else
        {
            // Pre-increment counts this failure before the comparison, e.g. with 4 earlier
            // failures the count becomes 5 and the screen is popped without showing the message.
            if (++_failureCount >= MAX_ATTEMPTS)
            {
                popFragment();
                return;
            }

            TextView instructionsText = (TextView) getView().findViewById(R.id.phone_instructions);
            instructionsText.setText(getText(R.string.invalid_code));
            instructionsText.setTextColor(getResources().getColor(R.color.x_redBadge));
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object reason)
    {
        // Type 13 results are split by bits of code: bit 1 takes the verified branch, and bit 2
        // the error branch, where reason carries the account.
        if (13 == type)
        {
            if (0 != (code & 1))
            {
                final Data data = getFragmentObject(Data.class);
                // Clearing _optOut before the activity finishes keeps the pause that follows from
                // recording an opt-out.
                _optOut = false;
                G.get().putPref("ftue_create_account", false);
                G.get().commitPrefs();
                SessionSummary.instance().incrementPhoneVerified();
                VerificationEvent.instance().saveEvent();
                // Without partner data the app's launcher activity is started; otherwise the
                // intent that began partner setup is started again.
                if (_partnerData == null)
                {
                    launchMainActivity();
                }
                else
                {
                    getActivity().finish();
                    startActivity(_partnerData.getIntent());
                }
            }
            else if (0 != (code & 2))
            {
                GLinkedAccountPrivate acct = Helpers.tryCast(reason, GLinkedAccountPrivate.class);
                // The account's error type picks the handling: 6 opens the decision dialog, 4
                // counts as a wrong code, and any other value only hides the loading indicator.
                if (6 == acct.getError().getType())
                {
                    // exists on another account, ask the user what to do
                    resolveExistingLink(acct);
                    showLoading(false);
                }
                else if (4 == acct.getError().getType())
                {
                    View view = getView();
                    // If the view is already gone the rejection is neither counted nor shown.
                    if (view != null)
                    {
                        // Uses the same counter as onDone, so for example two malformed entries
                        // followed by three rejected codes also reach 5 and pop the screen.
                        if (++_failureCount >= MAX_ATTEMPTS)
                        {
                            popFragment();
                            VerificationEvent.instance().saveEvent();
                            return;
                        }

                        TextView instructionsText = (TextView) getView().findViewById(R.id.phone_instructions);
                        instructionsText.setText(getText(R.string.invalid_code));
                        instructionsText.setTextColor(getResources().getColor(R.color.x_redBadge));

                        showLoading(false);
                    }
                }
                else
                {
                    showLoading(false);
                }
            }
        }
        else if (1 == type)
        {
            // Type 1 events are ignored when bit 2 of code is set; otherwise bit 1 recreates the
            // main activity, and failing that, bit 0x80 schedules the hand-off.
            if (0 == (code & 2))
            {
                if (0 != (code & 1))
                {
                    ((Briroto) getActivity()).recreateAndShowMap();
                    // Unregistering after handling stops later core events from repeating the
                    // recreate.
                    G.get().getBriroto().removeListener(this);
                }
                else if (0 != (code & 0x80))
                {
                    // The hand-off runs 500 ms later, so the Runnable first checks that the
                    // fragment is still attached to an activity.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (getActivity() == null)
                            {
                                return;
                            }
                            if (_partnerData == null)
                            {
                                launchMainActivity();
                                G.get().setActive(true);
                            }
                            else
                            {
                                getActivity().finish();
                                startActivity(_partnerData.getIntent());
                            }
                        }
                    }, 500);
                    // Removal happens right away, before the delayed Runnable runs, so only one
                    // hand-off is scheduled.
                    G.get().getBriroto().removeListener(this);
                }
            }
        }
    }

    private boolean isValidCode(String code)
    {
        // A valid code has only digits and at least 4 of them with no upper limit, e.g. "1234" and
        // "1234567" pass while "123", "12a4" and "" fail.
        if (code == null || !code.matches("[0-9]+") || code.length() < 4)
        {
            return false;
        }
        return true;
    }

    private void launchMainActivity()
    {
        // The launch intent of this app's own package with FLAG_ACTIVITY_CLEAR_TOP; the current
        // activity is finished before it starts.
        Intent intent = G.get().getBaseContext().getPackageManager().getLaunchIntentForPackage(G.get().getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
        startActivity(intent);
    }

    private void resolveExistingLink(GLinkedAccountPrivate acct)
    {
        // The entered address becomes the account's display name before the account is handed to
        // the dialog.
        acct.setDisplayName(_address);
        G.get().getWindowManager().pushDialog(DialogAccountDecision.newInstance(acct, new DialogAccountDecision.AccountDecisionListener()
        {
            @Override
            public void keepCurrentAccount()
            {
                G.get().putPref("ftue_create_account", false);
                G.get().commitPrefs();
                Data data = getFragmentObject(Data.class);
                // Links again with the same profile, which still holds the code from onDone,
                // passing the extra true argument.
                G.get().getBriroto().getLinkedAccountsManager().link(data._profile.getString("type"), data._profile, true);

                if (_partnerData != null)
                {
                    getActivity().finish();
                    // Marks the stored intent with the skip-verify extra before it is restarted,
                    // so the restarted flow reads isSkipVerify as true.
                    _partnerData.skipVerify();
                    startActivity(_partnerData.getIntent());
                }
            }

            @Override
            public void restoreOldAccount()
            {
                G.get().putPref("ftue_create_account", false);
                G.get().commitPrefs();
                // Registering with the core object lets the type 1 events that follow
                // restoreAccount reach eventsOccurred; onDestroyView or the type 1 handling
                // removes it again.
                G.get().getBriroto().addListener(FragmentPartnerSetupSmsCode.this);

                Data data = getFragmentObject(Data.class);
                G.get().restoreAccount(data._profile);
                G.get().showConsentFragmentIfNeeded(false, null);

                if (_partnerData != null)
                {
                    getActivity().finish();
                    _partnerData.skipVerify();
                    startActivity(_partnerData.getIntent());
                }
            }

            @Override
            public void cancel()
            {
                // Cancelling records the opt-out explicitly before leaving this screen.
                VerificationEvent.instance().setOptOut(true);
                VerificationEvent.instance().saveEvent();
                popFragment();
            }
        }));
    }

    @Override
    protected void onPauseEx()
    {
        super.onPauseEx();
        // _optOut stays true unless the verified branch ran, so pausing for any other reason
        // records an opt-out.
        if (_optOut)
        {
            VerificationEvent.instance().setOptOut(true);
            VerificationEvent.instance().saveEvent();
        }
    }
}
