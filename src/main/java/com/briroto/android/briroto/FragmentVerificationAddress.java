/*
 * Collects a phone number or email address to link to the account, chosen by the account type in
 * Data. For phone, the number field may be prefilled from the device's line number. The country is
 * looked up on a background thread and applied on the main thread. onDone normalizes phone input
 * to E.164, builds an account profile and starts a confirm request with this fragment as listener.
 * eventsOccurred then either replaces the screen with code entry or shows an error and re-enables
 * input. Analytics tap counters are updated along the way and saved when the view is destroyed.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.coreui.FragmentBase;
import com.briroto.android.briroto.controls.FragmentCountryPicker;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.PhoneNumberEntryEvent;
import com.briroto.android.briroto.firebase.analytics.VerificationEvent;
import com.briroto.android.hal.BrirotoThreadPool;
import com.briroto.android.hal.Helpers;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class FragmentVerificationAddress extends GFragment
        implements GEventListener, FragmentCountryPicker.CountryPickerListener {

    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;

    /**
     * Creation arguments, attached to the bundle by newInstance and read in onViewCreated and
     * getTitle.
     */
    protected static class Data {
        private Class<?> _returnScreen;
        private int      _accountType;
        private boolean  _showGroupModal;

        public Data(int accountType, Class<?> returnScreen, boolean showGroupModal) {
            _accountType = accountType;
            _returnScreen = returnScreen;
            _showGroupModal = showGroupModal;
        }
    }

    private Class<?> _returnScreen;

    /**
     * Set true when the view is created and cleared only by the confirm event with bit 1 set; if
     * still true on destroy, an opt-out is recorded.
     */
    private boolean  _optOut;

    private TextView _countryPicker;
    private EditText _countryCode;
    private EditText _address;

    /**
     * Scans the country_codes array, splitting each entry on "|" into at most three fields. The
     * first entry whose first field contains the given name wins, so array order matters. Returns
     * {display name, code}, where the display name is the third field if present, else the first.
     * For example, "Name|+12|Label" gives {"Label", "+12"}. Returns null when nothing matches.
     */
    private String[] lookupCountry(String country) {
        String[] country_items = getResources().getStringArray(R.array.country_codes);
        for ( String item: country_items ) {
            String[] entries = item.split("\\|", 3);
            if ( entries[0].contains(country) ) {
                String[] ret = new String[2];
                if ( entries.length > 2 )
                    ret[0] = entries[2];
                else
                    ret[0] = entries[0];
                ret[1] = entries[1];
                return ret;
            }
        }
        return null;
    }

    public static FragmentVerificationAddress newInstance(int accountType, Class<?> returnScreen, boolean showGroupModal) {
        FragmentVerificationAddress fragmentVerificationAddress = new FragmentVerificationAddress();

        Bundle bundle = new Bundle();
        FragmentBase.attachFragmentObject(bundle, new Data(accountType, returnScreen, showGroupModal));
        fragmentVerificationAddress.setArguments(bundle);

        return fragmentVerificationAddress;
    }

    /**
     * Phone input is joined with the country code and checked before any request is made; email
     * input is passed through unchecked. Loading is shown only once a profile has been built.
     */
    private void onDone(String address, String countryCode, int linkedAccountType) {
        PhoneNumberEntryEvent.instance().incrementVerifyTappedCount();

        GPrimitive primitive;
        String linkedAccountTypeString;
        if (linkedAccountType == TYPE_PHONE) {
            String e164Number = null;
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Region "ZZ" means no default region, so the number must carry its own "+code"
                // prefix. Country code "44" and address "7700900123" parse as "+447700900123". Any
                // parse failure leaves e164Number null.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse("+" + countryCode + address, "ZZ");
                e164Number = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            } catch (Exception ignored) {
            }

            if (e164Number == null) {
                Toast.makeText(getContext(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
                return;
            }

            primitive = BrirotoFactory.createPhoneAccountProfile(e164Number);
            linkedAccountTypeString = BrirotoConstants.LINKED_ACCOUNT_TYPE_PHONE();
        } else {
            primitive = BrirotoFactory.createEmailAccountProfile(address);
            linkedAccountTypeString = BrirotoConstants.LINKED_ACCOUNT_TYPE_EMAIL();
        }

        // Disables the done button and address field while the confirm request is pending, so it
        // cannot be resubmitted.
        showLoading(true);

        // Results arrive through eventsOccurred on this fragment.
        G.get().getBriroto().getLinkedAccountsManager().confirm(linkedAccountTypeString, primitive).addListener(this);
    }

    private void setDefaultCountry() {
        // The country lookup runs on a pool thread. Its result is posted back to the main thread
        // with zero delay, because onCountrySelected changes views.
        BrirotoThreadPool.instance().submit(new Runnable() {
            @Override
            public void run() {
                final String country = H.getCountryName(getContext());
                if (country != null) {
                    final String[] countryData = lookupCountry(country);
                    if (countryData != null) {
                        G.get().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                onCountrySelected(countryData[0], countryData[1]);
                            }
                        }, 0);
                    }
                }
            }
        });
    }

    private void showLoading(boolean show) {
        final View layout = getView();
        if (layout != null) {
            layout.findViewById(R.id.loading).setVisibility(show ? View.VISIBLE : View.GONE);
            layout.findViewById(R.id.done).setEnabled(!show);
            layout.findViewById(R.id.address).setEnabled(!show);
            layout.findViewById(R.id.address).setFocusable(!show);
            layout.findViewById(R.id.address).setFocusableInTouchMode(!show);
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int eventId, int extra, Object object) {
        // Only event id 20 is handled. If bit 1 of extra is set, the screen moves on and bit 2 is
        // ignored. Bit 2 alone shows the invalid-number toast and re-enables input.
        if (20 == eventId) {
            if ((extra & 1) != 0) {
                _optOut = false;
                // Clearing opt-out first means the onDestroyView triggered by this replacement
                // does not record an opt-out.
                replaceCurrentFragment(FragmentVerificationCode.newInstance(Helpers.tryCast(object, GPrimitive.class)));

            } else if ((extra & 2) != 0) {
                Toast.makeText(getContext(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
                showLoading(false);
            }
        }
    }

    @Override
    protected String getTitle() {
        return G.getStr((getFragmentObject(Data.class))._accountType == TYPE_PHONE ?
                                 R.string.phone_title : R.string.email_title);
    }

    @Override
    public void onCountrySelected(String name, String code) {
        _countryPicker.setText(name);
        // The "+" is stripped because onDone adds it back when building the full number.
        _countryCode.setText(code.replace("+", ""));
        _address.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verification_address, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves the opt-out event only if the flag was never cleared by a confirm event; the entry
        // event is saved in every case.
        if (_optOut) {
            VerificationEvent.instance().setOptOut(true);
            VerificationEvent.instance().saveEvent();
        }

        PhoneNumberEntryEvent.instance().saveEvent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                popFragment();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Data data = getFragmentObject(Data.class);
        _returnScreen = data._returnScreen;
        // Opt-out is assumed until a confirm event clears it.
        _optOut = true;

        final TextView messageView = (TextView) view.findViewById(R.id.message);
        messageView.setText(data._accountType == TYPE_PHONE ?
                            R.string.verification_message_phone : R.string.verification_message_email);

        _countryPicker = (TextView) view.findViewById(R.id.country_picker);
        _countryPicker.setBackgroundResource(R.drawable.text_bg_country_picker);
        _countryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneNumberEntryEvent.instance().incrementCountryTappedCount();
                pushFragment(FragmentCountryPicker.newInstance(FragmentVerificationAddress.this));
            }
        });

        _countryCode = (EditText) view.findViewById(R.id.country_code);
        _countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
        _countryCode.setBackgroundResource(R.drawable.edit_text_bg_border_country_code);
        _countryCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    PhoneNumberEntryEvent.instance().incrementPrefixTappedCount();
                }
            }
        });

        _address = (EditText) view.findViewById(R.id.address);
        _address.setHint(data._accountType == TYPE_PHONE ? R.string.phone_number : R.string.email_address);
        _address.setInputType(data._accountType == TYPE_PHONE ? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        _address.setBackgroundResource(R.drawable.edit_text_bg_border_phone);
        _address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action with nonzero action bits submits. Returning false leaves the
                // event unconsumed, so the editor's default handling still runs.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != 0) {
                    onDone(_address.getText().toString().trim(), _countryCode.getText().toString().trim(), data._accountType);
                }
                return false;
            }
        });
        _address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    PhoneNumberEntryEvent.instance().incrementAddressTappedCount();
                }
            }
        });

        view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDone(_address.getText().toString().trim(), _countryCode.getText().toString().trim(), data._accountType);
            }
        });

        if (data._accountType == TYPE_PHONE) {
            // getLine1Number can throw SecurityException when the phone permission is not granted;
            // that is caught below, leaving the field empty.
            final TelephonyManager tMgr = (TelephonyManager) G.get().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                String deviceID = tMgr.getLine1Number();
                if (deviceID != null) {
                    if (PhoneNumberUtils.isWellFormedSmsAddress(deviceID)) {
                        try {
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            // With region "ZZ" this parses only numbers that include a "+code"
                            // prefix. On success only the national digits go into the address
                            // field, since the country code has its own field; otherwise the raw
                            // number is used.
                            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(deviceID, "ZZ");
                            _address.setText(String.valueOf(phoneNumber.getNationalNumber()));
                        } catch (Exception ignored) {
                            _address.setText(deviceID);
                        }
                    }
                }
            } catch (SecurityException ignored) {
            }

            setDefaultCountry();

        } else {
            // Email mode hides the country controls. The picker keeps its space (INVISIBLE) while
            // the code field collapses (GONE).
            _countryPicker.setVisibility(View.INVISIBLE);
            _countryCode.setVisibility(View.GONE);
        }

        if (data._showGroupModal) {
            DialogMsgBox msgBox = DialogMsgBox.newInstance(
                    getString(R.string.verify_your_phone_number),
                    getString(R.string.private_groups_intro_message_3),
                    getString(R.string.verify),
                    getString(R.string.common_cancel),
                    false,
                    new DialogMsgBox.MsgBoxListener() {
                        @Override
                        public boolean onAction(DialogMsgBox dialog, int buttonId) {
                            // Button id 2 pops this screen. Every action returns true.
                            if (buttonId == 2) {
                                popFragment();
                            }
                            return true;
                        }
                    });
            G.get().getWindowManager().pushDialog(msgBox);
        }
    }
}
