/*
 * Drives a phone-number entry screen. A country-code field and a national-number field are
 * combined and parsed with libphonenumber after every edit to set the next button's look. On
 * submit, the pair is normalised to E.164 and sent to the linked-accounts manager for
 * confirmation. The fragment listens on the returned event sink: a success event swaps in a
 * code-entry fragment chosen by the concrete subclass, and a failure event restores the form. At
 * view creation a default country is looked up off the main thread, and the device's own number is
 * pre-filled once phone permission is granted; tap counters are saved when the view is destroyed.
 */
package com.briroto.android.briroto;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.controls.FragmentCountryPicker;
import com.briroto.android.briroto.firebase.analytics.PhoneNumberEntryEvent;
import com.briroto.android.briroto.partners.setup.FragmentPartnerSetupSmsCode;
import com.briroto.android.briroto.partners.setup.FragmentPartnerSetupVerify;
import com.briroto.android.briroto.partners.setup.PartnerIntentHolder;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

public abstract class AbstractPhoneEntryFragment extends GFragment
        implements FragmentCountryPicker.CountryPickerListener, GEventListener
{
    /**
     * Both fields start null; subclasses that need them assign them, and they are only read when
     * the next fragment is built in eventsOccurred.
     */
    public AbstractPhoneEntryFragment()
    {
        _returnClass = null;
        _partnerData = null;
    }

    /**
     * Re-checks the combined number after every country-code edit, including the programmatic
     * setText done in onCountrySelected.
     */
    public class CountryCodeTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s)
        {
            detectValidPhoneNumber();
        }
    }

    // Callback for PhoneTextWatcher
    public class MyPhoneNumberTextWatcher extends PhoneNumberFormattingTextWatcher
    {
        /**
         * The superclass call comes first so the number is reformatted with separators before it
         * is re-parsed; the parser ignores those separators.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            super.afterTextChanged(s);
            detectValidPhoneNumber();
        }
    }

    protected void setDefaultCountry()
    {
        // The lookup reads resources on the shared pool, and only the resulting UI update is
        // posted back, because views may only be touched on the main thread.
        BrirotoThreadPool.instance().submit(new Runnable()
        {
            @Override
            public void run()
            {
                String iso = H.getCountryName(getContext());
                if (iso != null)
                {
                    // A null lookup result leaves the picker and code fields as they were.
                    String[] countryInfo = lookupCountry(iso);
                    if (null != countryInfo)
                    {
                        G.get().postToMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                onCountrySelected(countryInfo[0], countryInfo[1]);
                            }
                        }, 0);
                    }
                }
            }
        });
    }

    private void confirmNumber(GPrimitive profile)
    {
        // Hides the entry and shows the spinner before the request is sent; a failure event or
        // onResumeEx reverses both.
        fadeAddressEntry(true);
        showLoading(true);

        G.get().shouldSetFTUXFlag(false);

        GEventSink sink = G.get().getBriroto().getLinkedAccountsManager().confirm(
                BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE(),
                profile
        );
        if (null != sink)
        {
            // Results arrive through eventsOccurred on this fragment.
            sink.addListener(this);
        }
    }

    /**
     * Region "ZZ" means the text must carry its own leading plus, which is why one is prepended.
     * Only parse success decides the state. Code "1" with address "650 555" parses, so the button
     * turns green although the number is short. Two empty fields give just "+", which throws and
     * leaves the button grey.
     */
    private void detectValidPhoneNumber()
    {
        boolean showAsEnabled = false;

        try
        {
            if (PhoneNumberUtil.getInstance().parse("+" + _countryCode.getText().toString().trim() + _address.getText().toString().trim(), "ZZ") != null)
            {
                showAsEnabled = true;
            }
        }
        catch(NumberParseException ex) {}

        showNextButtonAsEnabled(showAsEnabled);
    }

    /**
     * setFillAfter keeps the end alpha after the 300 ms animation; without it the layout would
     * snap back to fully visible. true runs alpha from 1 to 0 and false from 0 to 1, so false on
     * an already visible view still replays a fade-in.
     */
    private void fadeAddressEntry(boolean fade)
    {
        float startAlpha = fade ? 1.f : 0.f;
        float endAlpha = fade ? 0.f : 1.f;

        AlphaAnimation alphaAnimation = new AlphaAnimation(startAlpha, endAlpha);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        _addressLayout.startAnimation(alphaAnimation);
    }

    /*
     * Methods
     */
    private String[] lookupCountry(String iso)
    {
        // Each country_codes entry is split on "|" into at most three tokens. The first entry
        // whose first token contains iso wins, so matching is a substring test and list order
        // matters. The result is {display name, dialing code}: "AA|+12|Name" gives {"Name",
        // "+12"}, and "AA|+12" falls back to {"AA", "+12"}. No match returns null.
        String[] countries = getResources().getStringArray(R.array.country_codes);
        for (String s: countries)
        {
            String[] tokens = s.split("\\|", 3);
            if (tokens[0].contains(iso))
            {
                String[] country = new String[2];
                if (tokens.length > 2)
                {
                    country[0] = tokens[2];
                }
                else
                {
                    country[0] = tokens[0];
                }
                country[1] = tokens[1];

                return country;
            }
        }
        return null;
    }

    private void askPhoneStatePermission()
    {
        String permissionLevel;
        // From API 26 the narrower READ_PHONE_NUMBERS is enough for getLine1Number; older releases
        // need READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            permissionLevel = Manifest.permission.READ_PHONE_NUMBERS;
        }
        else
        {
            permissionLevel = Manifest.permission.READ_PHONE_STATE;
        }

        // On denial, a five-second snackbar offers OK, which calls this method again, so the
        // request repeats each time the user taps it.
        PermissionListener snakBarPermissionListener =
                SnackbarOnDeniedPermissionListener.Builder.with(getView(), R.string.phone_state_rationale)
                        .withDuration(5_000)
                        .withButton(android.R.string.ok, new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                askPhoneStatePermission();
                            }
                        })
                        .build();

        BasePermissionListener basePermissionListener = new BasePermissionListener(){
            @Override
            public void onPermissionGranted(PermissionGrantedResponse p0) {
                populatePhoneNumberField();
            }
        };

        // The composite listener passes the result to both listeners: a grant fills the number
        // field, and a denial shows the snackbar.
        Dexter.withContext(getActivity())
                .withPermission(permissionLevel)
                .withListener(new CompositePermissionListener(basePermissionListener, snakBarPermissionListener))
                .check();
    }

    private void populatePhoneNumberField()
    {
        // getLine1Number can return null or a string that is not a usable address, hence the
        // checks below.
        TelephonyManager tMgr = (TelephonyManager) G.get().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String line1Number = tMgr.getLine1Number();
        if (null != line1Number && PhoneNumberUtils.isWellFormedSmsAddress(line1Number))
        {
            try
            {
                // With region "ZZ", only numbers with a leading plus parse. On success only the
                // national part is kept, so "+16505551234" becomes "6505551234" and the
                // country-code field is untouched. Any failure puts the raw string in instead.
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(line1Number, "ZZ");
                _address.setText(String.valueOf(phoneNumber.getNationalNumber()));
            }
            catch (Exception e)
            {
                _address.setText(line1Number);
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object obj)
    {
        // Only listener id 20 with event bit 1 or 2 is acted on. Bit 1 is tested first, so if both
        // bits are set the success branch runs.
        if (listener == 20)
        {
            if ((events & 1) != 0)
            {
                GPrimitive account = Helpers.tryCast(obj, GPrimitive.class);
                if (this instanceof FragmentPhoneNumberEntry)
                {
                    // The next screen is chosen by the runtime subclass. Only the last branch
                    // passes both _returnClass and _partnerData, and only it replaces the fragment
                    // without the extra true argument.
                    replaceCurrentFragment(FragmentVerificationCode.newInstance(account), true);
                }
                else if (this instanceof FragmentPartnerSetupVerify)
                {
                    replaceCurrentFragment(FragmentPartnerSetupSmsCode.newInstance(account, _partnerData), true);
                }
                else
                {
                    replaceCurrentFragment(FragmentSmsCode.newInstance(account, _returnClass, _partnerData));
                }
            }
            else if ((events & 2) != 0)
            {
                // Undoes confirmNumber's UI changes so the user can edit the number and submit
                // again.
                Toast.makeText(getContext(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
                showLoading(false);
                fadeAddressEntry(false);
            }
        }

    }

    // methods that may be overridden in derived classes
    protected View getNextButton()
    {
        // default to standard phone number entry button
        return getView().findViewById(R.id.login_with_sms);
    }
    /**
     * Casts _nextButton to ImageView, so a subclass whose getNextButton returns another view type
     * must override this method too.
     */
    protected void showNextButtonAsEnabled(boolean enabled)
    {
        ((ImageView) _nextButton).setImageResource(enabled ? R.drawable.submit_arrow_in_circle_green : R.drawable.submit_arrow_in_circle_grey);
    }

    /**
     * Guarded on getView() because it can run when no view exists. While loading, the address
     * field also loses focusability so the keyboard cannot target it.
     */
    protected void showLoading(boolean show)
    {
        View v = getView();
        if (null != v)
        {
            v.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
            v.findViewById(R.id.login_with_sms).setEnabled(!show);
            v.findViewById(R.id.address).setEnabled(!show);
            v.findViewById(R.id.address).setFocusable(!show);
            v.findViewById(R.id.address).setFocusableInTouchMode(!show);
        }
    }

    protected void onDone(String phone, String countryCode)
    {
        // we hit the verify button; update our counter
        PhoneNumberEntryEvent.instance().incrementVerifyTappedCount();

        // normalize data
        String address = null;
        try
        {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Prepending "+" lets the code pick the region. Code "1" with phone "(650) 555-1234"
            // parses from "+1(650) 555-1234" and formats as "+16505551234". Any exception leaves
            // address null, which the check below catches.
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse("+" + countryCode + phone, "ZZ");
            address = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        catch (Exception ex) {}

        // The toast is the only feedback here: no request is made and the form stays enabled. The
        // verify-tap counter above was already bumped.
        if (null == address)
        {
            Toast.makeText(getContext(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return;
        }

        GPrimitive profile = BrirotoFactory.createPhoneAccountProfile(address);
        confirmNumber(profile);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Saves the tap counters gathered during this view's lifetime.
        PhoneNumberEntryEvent.instance().saveEvent();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        _addressLayout = view.findViewById(R.id.address_layout);

        // Subclasses pick the next button through getNextButton; the click handler and
        // showNextButtonAsEnabled both act on this reference.
        _nextButton = getNextButton();
        _nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDone(_address.getText().toString().trim(), _countryCode.getText().toString().trim());
            }
        });

        _countryPicker = view.findViewById(R.id.country_picker);
        _countryPicker.setBackgroundResource(R.drawable.text_bg_country_picker);
        _countryPicker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PhoneNumberEntryEvent.instance().incrementCountryTappedCount();
                pushFragment(FragmentCountryPicker.newInstance(AbstractPhoneEntryFragment.this));
            }
        });

        _countryCode = view.findViewById(R.id.country_code);
        _countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
        _countryCode.setBackgroundResource(R.drawable.edit_text_bg_country_code);
        _countryCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    PhoneNumberEntryEvent.instance().incrementPrefixTappedCount();
                }
            }
        });
        // With a watcher on each field, the button state follows edits to either one.
        _countryCode.addTextChangedListener(new CountryCodeTextWatcher());

        _address = view.findViewById(R.id.address);
        _address.setInputType(InputType.TYPE_CLASS_PHONE);
        _address.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Masking keeps only the action bits. A hardware Enter key reports IME_NULL, so
                // only a soft-keyboard action submits. Returning false leaves the keyboard's
                // default handling in place.
                int code = (actionId & EditorInfo.IME_MASK_ACTION);
                if (code != EditorInfo.IME_NULL)
                    onDone(_address.getText().toString().trim(), _countryCode.getText().toString().trim());
                return false;
            }
        });
        _address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    PhoneNumberEntryEvent.instance().incrementAddressTappedCount();
                }
            }
        });
        _address.addTextChangedListener(new MyPhoneNumberTextWatcher());
        // _address must already be assigned, since a grant writes to it. The default-country
        // lookup runs last, once all watchers are attached, so its setText also updates the
        // button.
        askPhoneStatePermission();

        setDefaultCountry();
    }

    @Override
    public void onCountrySelected(String countryName, String countryCode)
    {
        // Strips the plus because both parse paths add their own, so "+44" is stored as "44".
        // Setting the text fires CountryCodeTextWatcher, and focus then moves to the number field.
        _countryPicker.setText(countryName);
        String cc = countryCode.replace("+", "");
        _countryCode.setText(cc);
        _address.requestFocus();
    }

    @Override
    public void onResumeEx()
    {
        // Clears confirmNumber's loading state when the screen resumes, such as after coming back
        // from a pushed fragment.
        showLoading(false);
        fadeAddressEntry(false);
    }

    /*
     * Fields
     */
    private TextView   _countryPicker;
    private EditText   _countryCode;
    private EditText   _address;
    /**
     * Assigned from getNextButton in onViewCreated, so it may be a subclass's own view.
     */
    private View       _nextButton;
    private View       _addressLayout;
    protected Class    _returnClass;
    protected PartnerIntentHolder _partnerData;
}
