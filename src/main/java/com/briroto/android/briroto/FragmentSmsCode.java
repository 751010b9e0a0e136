/*
 * Verifies a phone number or email address with a code the user types, linking the account through
 * the linked accounts manager and then leaving for the main activity or a partner intent. onDone
 * checks the input locally and starts the link, and the outcome arrives later in eventsOccurred.
 * There it either finishes the flow, counts a failure, or opens DialogAccountDecision for an
 * address that is already linked. Local rejects and server rejects share one failure counter, and
 * reaching MAX_ATTEMPTS pops the screen. The fragment listens on the linked accounts manager from
 * onDone and on the Briroto object when restoring, and onDestroyView removes both.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.dialogs.DialogAccountDecision;
import com.briroto.android.briroto.firebase.analytics.SessionSummary;
import com.briroto.android.briroto.firebase.analytics.VerificationEvent;
import com.briroto.android.briroto.partners.setup.PartnerIntentHolder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GLinkedAccountPrivate;

public class FragmentSmsCode extends GFragment implements GEventListener
{
    /**
     * Shared limit for local and server-side rejections of the code; the fifth failure pops the
     * fragment instead of showing the error.
     */
    private int MAX_ATTEMPTS = 5;

    /**
     * Accepts only digits, at least four of them: "1234" and "000000" pass, while "123" and "12a4"
     * fail. Null fails before matches is called.
     */
    private boolean isValidCode(String code)
    {
        return code != null && code.matches("[0-9]+") && code.length() >= 4;
    }

    /**
     * Finishes the host activity and starts the app's launch activity with
     * FLAG_ACTIVITY_CLEAR_TOP. It is used when there is no partner intent to go to.
     */
    private void launchMainActivity() {
        Intent intent = G.get().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(G.get().getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().finish();
        startActivity(intent);
    }


    /**
     * All inputs travel inside one Data object in the arguments. The profile must carry a "type"
     * string, read by getTitle and onViewCreated, and an "address" string.
     */
    public static FragmentSmsCode newInstance(GPrimitive profile, Class<?> returnScreen, PartnerIntentHolder partnerData)
    {
        FragmentSmsCode fragment = new FragmentSmsCode();
        Bundle bundle = new Bundle();
        FragmentBase.attachFragmentObject(bundle, new Data(profile, returnScreen, partnerData));
        fragment.setArguments( bundle );
        return fragment;
    }

    private void onDone(String code, GPrimitive profile)
    {
        // The prompt is reset before the code is judged, so an earlier error message does not stay
        // on screen.
        View view = getView();
        if ( null != view)
        {
            TextView messageText = (TextView)view.findViewById( R.id.enter_code_text );
            messageText.setText( getText( R.string.please_enter_code ) );
            messageText.setTextColor(H.getColorForCurrentTheme( getContext(), R.attr.primaryTextColor));
        }

        if (isValidCode(code))
        {
            showLoading(true);
            // A valid code is written into the shared profile under "code" before linking. The
            // listener added here stays until onDestroyView removes it.
            profile.put("code", code);
            GLinkedAccountsManager linkedAccountsManager = G.get()
                    .getBriroto()
                    .getLinkedAccountsManager();
            linkedAccountsManager.addListener(this);
            linkedAccountsManager.link(profile.getString("type"), profile);
        }
        else
        {
            // The counter is incremented before the check: with MAX_ATTEMPTS at 5, attempts one to
            // four show the error and the fifth pops the fragment. The same counter also counts
            // server rejections from eventsOccurred.
            if ( ++_failureCount >= MAX_ATTEMPTS )
            {
                popFragment();
            }
            else
            {
                TextView messageText = (TextView)getView().findViewById( R.id.enter_code_text );
                messageText.setText( getText( R.string.invalid_code ) );
                messageText.setTextColor( getResources().getColor( R.color.x_redBadge ) );
            }

        }
    }

    /**
     * Starts true in onViewCreated and is cleared only on a successful link, so pausing before
     * success records an opt-out event.
     */
    private boolean _optOut;

    @Override
    protected void onPauseEx()
    {
        super.onPauseEx();
        if ( _optOut )
        {
            VerificationEvent.instance().setOptOut( true );
            VerificationEvent.instance().saveEvent();
        }
    }

    @Override
    protected String getTitle() {
        Data data = getFragmentObject(Data.class);
        // A phone profile gets the phone title, and any other type gets the email title.
        return G.getStr(data._profile.getString("type").equals(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE())
                ? R.string.phone_title
                : R.string.email_title);
    }

    /**
     * Opens the keep-or-restore dialog for an address that is already linked, after labelling the
     * account with the entered address. Both choices clear the ftue_create_account pref and, when
     * partner data is present, call skipVerify, finish the host and start the partner intent.
     * Cancel records an opt-out and pops the fragment.
     */
    private void resolveExistingLink(final GLinkedAccountPrivate linkedAccount)
    {
        linkedAccount.setDisplayName( _address );

        G.get().getWindowManager().pushDialog( DialogAccountDecision.newInstance( linkedAccount, new DialogAccountDecision.AccountDecisionListener()
        {
            @Override
            public void keepCurrentAccount()
            {
                G.get().putPref( "ftue_create_account", false );
                G.get().commitPrefs();

                GPrimitive profile = getFragmentObject(Data.class)._profile;
                G.get().getBriroto().getLinkedAccountsManager().link( profile.getString( "type" ), profile, true );

                if (_partnerData != null) {
                    getActivity().finish();
                    _partnerData.skipVerify();
                    startActivity(_partnerData.getIntent());
                }
            }

            @Override
            public void restoreOldAccount()
            {
                G.get().putPref( "ftue_create_account", false );
                G.get().commitPrefs();

                // Registered before restoreAccount so that the type 1 events from the restore
                // reach eventsOccurred; those branches remove the listener again.
                G.get().getBriroto().addListener( FragmentSmsCode.this );

                Data data = getFragmentObject(Data.class);
                G.get().restoreAccount(data._profile);
                G.get().showConsentFragmentIfNeeded( false, null );

                if (_partnerData != null) {
                    getActivity().finish();
                    _partnerData.skipVerify();
                    startActivity(_partnerData.getIntent());
                }
            }

            @Override
            public void cancel()
            {
                VerificationEvent.instance().setOptOut( true );
                VerificationEvent.instance().saveEvent();
                popFragment();
            }
        } ) );
    }

    /**
     * Disables the done button and the code field while loading and hides them from input again
     * when loading stops. It is skipped when getView() is null.
     */
    private void showLoading(boolean loading) {
        View doneAction, numbers;
        View view;
        if ((view = getView()) != null) {
            View loadingView = view.findViewById(R.id.loading);
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
            doneAction = view.findViewById(R.id.done);
            doneAction.setEnabled(!loading);
            numbers = view.findViewById(R.id.code);
            numbers.setEnabled(!loading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate( R.layout.fragment_sms_code, container, false );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Data data = getFragmentObject(Data.class);
        // 1 = phone, 2 = email
        _type = data._profile.getString("type").equals(BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE())
                ? 1
                : 2;
        // The address is shown formatted for phones and later becomes the display name in
        // resolveExistingLink.
        _address = data._profile.getString("address");
        _returnScreen = data._returnScreen;
        _partnerData = data._partnerData;
        // Reset each time the view is built, so the attempt count and the opt-out flag start fresh
        // on each visit.
        _failureCount = 0;
        _optOut = true;

        TextView skipText = (TextView) view.findViewById(R.id.start_using);
        // Only the account-creation host offers the skip link. Elsewhere it is made INVISIBLE,
        // which keeps its layout space.
        if (getActivity() instanceof CreateAccountActivity) {

            SpannableString spanString = new SpannableString(G.getStr(R.string.start_using_now));
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);

            skipText.setText(spanString);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping clears ftue_create_account too, the same pref cleared on success
                    // and by both account-decision choices.
                    G.get().putPref("ftue_create_account", false);
                    G.get().commitPrefs();

                    Intent startIntent = new Intent(G.get().getApplicationContext(),
                            com.briroto.android.briroto.Briroto.class);

                    G.get().startActivity(startIntent);

                    // When the host is not Briroto it is finished. When it is, only this fragment
                    // is popped.
                    if (!(getActivity() instanceof com.briroto.android.briroto.Briroto)) {
                        getActivity().finish();
                    } else {
                        popFragment();
                    }
                }
            });
        } else {
            skipText.setVisibility(View.INVISIBLE);
        }

        TextView text;
        text = (TextView) view.findViewById(R.id.message);
        text.setText(G.getStr(_type == 1 ? R.string.code_message_phone : R.string.code_message_email));
        text = (TextView) view.findViewById(R.id.address);
        text.setText(_type == 1 ? PhoneNumberUtils.formatNumber(_address) : _address);
        _code = (EditText) view.findViewById(R.id.code);
        _code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action id with bits inside IME_MASK_ACTION counts as done, not only
                // IME_ACTION_DONE. Returning false leaves the editor's default handling in place.
                boolean done  = (actionId & EditorInfo.IME_MASK_ACTION) != 0;
                if (done)
                {
                    String code = v.getText().toString().trim();
                    onDone(code, data._profile);
                }
                return false;
            }
        });
        // The done button and the keyboard action both trim the text and go through onDone, so
        // both count toward the failure limit.
        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String code = _code.getText().toString().trim();
                onDone(code, data._profile);
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Removes the linked accounts listener added in onDone and the Briroto listener added
        // on restore.
        G.get().getBriroto().getLinkedAccountsManager().removeListener(this);
        G.get().getBriroto().removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                popFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object object)
    {
        // Event type 13 with bit 1 set is handled as a success, and with bit 2 set as an error
        // whose object is read as a GLinkedAccountPrivate. Type 1 is handled in its own branch
        // below.
        if (13 == type)
        {
            if ((code & 1) != 0)
            {
                Data data = getFragmentObject(Data.class);
                // Clearing _optOut stops onPauseEx from recording an opt-out after this success.
                _optOut = false;
                G.get().putPref("ftue_create_account", false);
                G.get().commitPrefs();

                SessionSummary.instance().incrementPhoneVerified();
                VerificationEvent.instance().saveEvent();
                // Without partner data the main activity is relaunched; with it, the host is
                // finished and the partner intent is started.
                if (_partnerData == null) {
                    launchMainActivity();
                } else {
                    getActivity().finish();
                    startActivity(_partnerData.getIntent());
                }
            }
            else if ((code & 2) != 0)
            {
                GLinkedAccountPrivate linkedAccount = Helpers.tryCast(object, GLinkedAccountPrivate.class);
                // Error type 6 opens the existing-account dialog. Type 4 counts as a failed
                // attempt. Other error types only stop the loading state.
                if (6 == linkedAccount.getError().getType())
                {
                    resolveExistingLink(linkedAccount);
                    showLoading(false);
                }
                else if (4 == linkedAccount.getError().getType())
                {
                    // A failure that arrives after the view is gone is not counted and changes
                    // nothing on screen.
                    if (null != getView())
                    {
                        if ( ++_failureCount >= MAX_ATTEMPTS )
                        {
                            popFragment();

                            // The event is saved before returning, so the final failure is
                            // recorded even though no error message is shown.
                            VerificationEvent.instance().saveEvent();

                            return;
                        }

                        TextView messageText = (TextView)getView().findViewById( R.id.enter_code_text );
                        messageText.setText( getText( R.string.invalid_code ) );
                        messageText.setTextColor( getResources().getColor( R.color.x_redBadge ) );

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
            // When bit 2 is set the listener is removed and nothing else is done, even if bit 1
            // or 0x80 is also set.
            if ((code & 2) != 0)
            {
                G.get().getBriroto().removeListener(this);
                return;
            }

            if ((code & 1) != 0)
            {
                if (getActivity() instanceof com.briroto.android.briroto.Briroto) {
                    ((Briroto) getActivity()).recreateAndShowMap();
                }

                G.get().getBriroto().removeListener(this);
            }
            else if ((code & 0x80) != 0)
            {
                // give the dialogs and fragments a chance to get in place before we reload the activity
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The fragment may be detached during the 500 ms delay, and then nothing
                        // is launched.
                        if (getActivity() == null) {
                            return;
                        }
                        if (_partnerData == null) {
                            launchMainActivity();
                            G.get().setActive(true);
                        } else {
                            getActivity().finish();
                            startActivity(_partnerData.getIntent());
                        }
                    }
                }, 500);

                // Removed at once rather than inside the delayed runnable, so events that arrive
                // during the wait are ignored.
                G.get().getBriroto().removeListener(this);
            }
        }
    }

    /**
     * Looked up once in onViewCreated and read again by the done button's click handler.
     */
    private EditText _code;
    private int _type;
    private int _failureCount;
    private String _address;
    private Class<?> _returnScreen;
    private PartnerIntentHolder _partnerData;

    /**
     * Argument payload read back through getFragmentObject. Its profile is also changed by onDone,
     * which adds the entered code before linking.
     */
    protected static class Data
    {
        private Class<?> _returnScreen;
        private GPrimitive _profile;
        private PartnerIntentHolder _partnerData;

        public Data(GPrimitive profile, Class<?> returnScreen, PartnerIntentHolder partnerData)
        {
            _profile = profile;
            _returnScreen = returnScreen;
            _partnerData = partnerData;
        }

    }
}
