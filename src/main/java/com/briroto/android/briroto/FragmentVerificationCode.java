/*
 * Asks for a verification code sent to an address and submits it to link an account. A view model
 * holds the account profile and the elapsedRealtime moment after which a new code may be
 * requested; newInstance sets both, and the view setup, resend countdown, submit and event
 * handling read them back by the same class key. Submitting checks the code locally, writes it
 * into the profile and calls link on the linked-accounts manager, while resends go through
 * confirm; both report back through eventsOccurred. Success moves to the verified screen, repeated
 * failure closes this one, and pausing without success records an opt-out event.
 */
package com.briroto.android.briroto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.account.ReviewerLogin;
import com.briroto.android.briroto.firebase.analytics.VerificationEvent;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GLinkedAccountPrivate;

import java.util.Locale;

import kotlin.reflect.KClass;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Assert;
import androidx.lifecycle.ViewModelStoreOwner;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;

/**
 * Listens to both the linked-accounts manager and the sink of the latest resend request;
 * onDestroyView undoes both registrations.
 */
public class FragmentVerificationCode extends GFragment implements GEventListener
{
    /**
     * Stores the profile in the current activity's view model and starts the first resend wait, so
     * the resend link stays disabled for RESEND_DELAY_MS after creation. Returns null instead of a
     * fragment when the model class has no qualified name.
     */
    public static FragmentVerificationCode newInstance(GPrimitive profile)
    {
        FragmentVerificationCode instance = new FragmentVerificationCode();

        // The view model is shared through the current activity's store.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        viewModel.setProfile(profile);
        viewModel._resendAvailableAt = SystemClock.elapsedRealtime() + RESEND_DELAY_MS;

        return instance;
    }


    @Override
    public String getTitle()
    {
        return G.getStr(R.string.email_title);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_verification_code, container, false);
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Stopping the tick and clearing _resendCode make any later updateResendCode call return
        // early instead of touching a view that is gone.
        _handler.removeCallbacks(_resendTick);
        _resendCode = null;

        GEventListener eventListener = this;
        // The manager listener is removed even when onDone never added it.
        G.get().getBriroto().getLinkedAccountsManager().removeListener(eventListener);
        if (_confirmationSink != null) {
            _confirmationSink.removeListener(eventListener);
            _confirmationSink = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            popFragment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPauseEx()
    {
        super.onPauseEx();

        // The countdown runs only while the screen is resumed; onResumeEx restarts it.
        _handler.removeCallbacks(_resendTick);

        // _optOut is still true unless a success path cleared it, so a pause after success records
        // nothing, while any other pause saves the event with opt-out set.
        if (_optOut) {
            VerificationEvent.instance().setOptOut(true);
            VerificationEvent.instance().saveEvent();
        }
    }


    @Override
    public void onResumeEx()
    {
        super.onResumeEx();

        updateResendCode();
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts with a fresh failure count and assumes opt-out until verification
        // succeeds or the reviewer path is taken.
        _failureCount = 0;
        _optOut = true;

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        final FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

        GPrimitive data = viewModel._profile;
        // Without a profile there is no address to show or verify, so the screen closes at once.
        if (data == null) {
            popFragment();
            return;
        }

        String address = data.getString("address");
        ((TextView)view.findViewById(R.id.address)).setText(address);

        _code = view.findViewById(R.id.code);
        _code.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int flags, KeyEvent keyEvent)
            {
                // IME_MASK_ACTION keeps the action-id bits of the value passed as flags, so any
                // nonzero editor action submits; returning false leaves the default editor
                // handling in place.
                if ((flags & EditorInfo.IME_MASK_ACTION) != 0) {
                    onDone(textView.getText().toString().trim(), viewModel._profile);
                }

                return false;
            }
        });

        _resendCode = view.findViewById(R.id.resend_code);
        _resendCode.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onResendCode();
            }
        });
        // Draws the resend link's starting state and starts the countdown if the wait is not yet
        // over.
        updateResendCode();

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = _code.getText().toString().trim();
                onDone(code, viewModel._profile);
            }
        });
    }


    /**
     * Redraws the resend link from the time left before the view model's resend moment. While time
     * remains, the link is disabled and grey and shows the remaining time as minutes:seconds. Once
     * that moment has passed, the link is enabled, blue and underlined.
     */
    private void updateResendCode()
    {
        // Any pending tick is removed first, so at most one tick is queued at a time.
        _handler.removeCallbacks(_resendTick);

        if (_resendCode == null) {
            return;
        }

        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        long ms = viewModel._resendAvailableAt - SystemClock.elapsedRealtime();
        if (ms > 0) {
            // Rounds up: with 61500 ms left this gives 62 seconds, shown as 1:02, and the next
            // tick waits 61500 - 61000 = 500 ms, when 61 seconds remain. A final 200 ms still
            // shows 0:01, not 0:00.
            int seconds = (int)((ms + 999) / 1000);
            _resendCode.setEnabled(false);
            _resendCode.setTextColor(getContext().getColor(R.color.grey_188));
            _resendCode.setText(String.format(Locale.getDefault(), "%s (%d:%02d)", G.getStr(R.string.resend_code), seconds / 60, seconds % 60));

            // Tick again when the displayed second count changes.
            _handler.postDelayed(_resendTick, ms - ((seconds - 1) * 1000L));
        }
        else {
            SpannableString text = new SpannableString(G.getStr(R.string.resend_code));
            text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            _resendCode.setEnabled(true);
            _resendCode.setTextColor(getContext().getColor(R.color.blue_button_text_enabled));
            _resendCode.setText(text);
        }
    }


    /**
     * Restores the account from the profile held in the view model.
     */
    private void restoreOldAccount()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        restoreOldAccount(viewModel._profile);
    }


    /**
     * Submits a code for the given profile. The heading is first reset to the plain prompt in
     * orange so an earlier invalid-code message does not linger.
     */
    private void onDone(String code, GPrimitive profile)
    {
        View view = getView();
        if (null != view) {
            TextView title = view.findViewById(R.id.enter_code_text);
            title.setText(getText(R.string.please_enter_code));
            title.setTextColor(getContext().getColor(R.color.fit_orange_text));
        }
        // The app-review account signs in without an emailed code.
        if (ReviewerLogin.isReviewerLogin(profile.getString("address"), code)) {
            showLoading(true);
            _optOut = false;
            restoreOldAccount(ReviewerLogin.createLoginProfile());
            return;
        }
        // Local rejections count toward the same MAX_ATTEMPTS limit as server rejections; with the
        // limit of 5, failures one to four show the invalid-code message and the fifth closes the
        // screen.
        if (!isValidCode(code)) {
            _failureCount++;
            if (_failureCount < MAX_ATTEMPTS) {
                TextView textView = getView().findViewById(R.id.enter_code_text);
                textView.setText(getText(R.string.invalid_code));
                textView.setTextColor(getContext().getColor(R.color.x_redBadge));
            } else {
                popFragment();
            }
            return;
        }

        showLoading(true);

        // The code is written into the profile object itself, which is the view model's instance
        // when called from this screen, so it stays there after this call.
        profile.put("code", code);

        GLinkedAccountsManager accountsManager = G.get().getBriroto().getLinkedAccountsManager();
        // The fragment registers before calling link, and the registration lasts until
        // onDestroyView.
        accountsManager.addListener(this);
        accountsManager.link(profile.getString("type"), profile);
    }

    /**
     * Requests a fresh code. It does nothing without a profile, before the wait has elapsed, while
     * a submission is loading, for an empty address or for the reviewer address.
     */
    private void onResendCode()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className == null) {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        if (viewModel._profile == null) {
            return;
        }
        if (SystemClock.elapsedRealtime() < viewModel._resendAvailableAt || _loading) {
            return;
        }

        String address = viewModel._profile.getString("address");
        if (Helpers.isEmpty(address) || ReviewerLogin.isReviewerEmail(address)) {
            return;
        }
        // The code goes to the address the screen verifies: a phone number or an e-mail address.
        String type = viewModel._profile.getString("type");
        GPrimitive account = BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE().equals(type) ? BrirotoFactory.createPhoneAccountProfile(address) : BrirotoFactory.createEmailAccountProfile(address);
        GLinkedAccountsManager linkedAccountsManager = G.get().getBriroto().getLinkedAccountsManager();
        GEventSink confirmationSink = linkedAccountsManager.confirm(account.getString("type"), account);
        // A null sink means no request was started, so the previous sink and the timer are left as
        // they were.
        if (null == confirmationSink) {
            return;
        }
        // Only the latest sink is listened to; the old one is detached first so its events stop
        // reaching this fragment.
        if (_confirmationSink != null) {
            _confirmationSink.removeListener(this);
        }
        _confirmationSink = confirmationSink;
        _confirmationSink.addListener(this);
        // The wait restarts from now, giving another 60 seconds before the next request is
        // allowed.
        viewModel._resendAvailableAt = SystemClock.elapsedRealtime() + RESEND_DELAY_MS;
        updateResendCode();
    }


    private boolean isValidCode(String code)
    {
        // Accepts only codes of four or more ASCII digits; for example 1234 and 000000 pass, while
        // 123 and 12a4 fail.
        return (code != null) && code.matches("[0-9]+") && (code.length() >= 4);
    }


    private void showLoading(boolean b)
    {
        // _loading also blocks resend requests in onResendCode.
        _loading = b;

        View view = getView();
        if (view != null) {
            view.findViewById(R.id.loading).setVisibility((_loading) ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.done).setEnabled(!_loading);
            view.findViewById(R.id.code).setEnabled(!_loading);
        }
    }


    /**
     * Clears the first-run account flag, commits it, restores the given profile and, 500 ms later,
     * relaunches the app from its launch intent. The delayed step does nothing if the fragment has
     * no activity by then.
     */
    private void restoreOldAccount(final GPrimitive profile)
    {
        G.get().putPref("ftue_create_account", false);
        G.get().commitPrefs();

        G.get().restoreAccount(profile);

        new Handler().postDelayed(new Runnable()
        {
            public void run() {
                if (getActivity() == null) {
                    return;
                }

                G.get().showConsentFragmentIfNeeded(false, null);
                Intent intent = G.get().getBaseContext().getPackageManager().
                        getLaunchIntentForPackage( G.get().getBaseContext().getPackageName() );
                // Closes any activities above the launch activity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The current activity finishes before the launch intent starts, and CLEAR_TOP
                // closes any activities above the launch activity.
                getActivity().finish();
                startActivity(intent);

            }
        }, 500);
    }


    /**
     * The branch for listener value 20 updates the profile and the resend timer, and the branch
     * for 13 completes or fails the link. Within each branch, bit 1 is tested before bit 2, so
     * when both bits are set only the bit 1 branch runs.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        if (20 == listener) {
            ViewModelStoreOwner owner = viewModelStoreOwner();
            ViewModelProvider provider = new ViewModelProvider(owner);
            KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
            String className = modelClass.getQualifiedName();
            if (className == null) {
                Assert.fail("Local and anonymous classes can not be ViewModels");
                return;
            }
            FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            if ((events & 1) != 0) {
                GPrimitive profile = Helpers.tryCast(obj, GPrimitive.class);
                if (null != profile) {
                    // A profile in the event replaces the stored one and resets the failure count;
                    // the heading returns to the prompt in blue even when no profile came with the
                    // event.
                    viewModel.setProfile(profile);
                    _failureCount = 0;
                }
                View view = getView();
                if (null != view) {
                    TextView title = view.findViewById(R.id.enter_code_text);
                    title.setText(getText(R.string.please_enter_code));
                    title.setTextColor(getContext().getColor(R.color.blue_button_text_enabled));
                }
            } else if ((events & 2) != 0) {
                GServerError error = Helpers.tryCast(obj, GServerError.class);
                if (null != error) {
                    // For this server error only a snack is shown, and the resend wait keeps
                    // running.
                    if (Helpers.safeEquals(error.getError(), "too_many_confirmation_codes_requested")) {
                        G.get().showSnack(R.string.too_many_attempts, 3000);
                        return;
                    }
                }
                // Any other failure ends the wait at once, so the resend link is enabled again
                // right away.
                viewModel._resendAvailableAt = SystemClock.elapsedRealtime();
                updateResendCode();
            }
        }
        else if (13 == listener) {
            if ((events & 1) != 0) {
                G.get().putPref("ftue_create_account", false);
                G.get().commitPrefs();

                G.get().showConsentFragmentIfNeeded(false, null);

                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if (className == null) {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return;
                }
                FragmentViewModel viewModel = (FragmentViewModel)provider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
                // Clearing _optOut before replacing the fragment keeps the pause that follows from
                // recording an opt-out.
                _optOut = false;
                replaceCurrentFragment(FragmentVerificationVerified.newInstance(viewModel._profile, true, null), true);

                VerificationEvent.instance().saveEvent();
            }
            else if ((events & 2) != 0) {
                GLinkedAccountPrivate account = Helpers.tryCast(obj, GLinkedAccountPrivate.class);
                // Error type 6 leads to restoring the stored account instead of counting a
                // failure.
                if (6 == account.getError().getType()) {
                    restoreOldAccount();
                    return;
                }
                // Failures count only while the view exists; below the limit loading is turned off
                // so another code can be entered, and at the limit the screen closes and the event
                // is saved.
                if (getView() != null) {
                    _failureCount++;
                    if (_failureCount < MAX_ATTEMPTS) {
                        TextView textView = getView().findViewById(R.id.enter_code_text);
                        textView.setText(getText(R.string.invalid_code));
                        textView.setTextColor(getContext().getColor(R.color.x_redBadge));
                        showLoading(false);
                    } else {
                        popFragment();
                        VerificationEvent.instance().saveEvent();
                    }
                }
            }
        }
    }

    /**
     * Wait between code requests, in elapsedRealtime milliseconds.
     */
    private static final long RESEND_DELAY_MS = 60000;  // 60 seconds between attempts.

    private EditText   _code;
    private GEventSink _confirmationSink;
    private TextView   _resendCode;
    /**
     * Shared by local and server rejections; reaching this many failures closes the screen.
     */
    private int        MAX_ATTEMPTS           = 5;
    private int        _failureCount;
    /**
     * True from view creation until a success path clears it; read in onPauseEx.
     */
    private boolean    _optOut;
    private boolean    _loading;

    /**
     * Runs countdown ticks on the main thread, where the resend view is updated.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private final Runnable _resendTick = new Runnable() {
        @Override
        public void run() {
            updateResendCode();
        }
    };

    /**
     * Holds the profile and the resend moment so they outlive this fragment and its view within
     * the store owner. A resend moment left at its default of zero is already in the past, so
     * resend is available at once when newInstance did not set it.
     */
    public static class FragmentViewModel extends ViewModel
    {
        public void setProfile(GPrimitive profile) {
            _profile = profile;
        }


        private GPrimitive _profile;
        private long       _resendAvailableAt;
    }
}
