/*
 * Lets the user pick a tag name, reserve it on the server, and pay for it with an annual or
 * monthly subscription before a premium group is created under that name. Text edits clear any
 * reservation, and the availability button calls reservePremiumGroup. Group-manager events reach
 * eventsOccurred, which feeds onReserveResponse and onCreateResponse. A successful reservation
 * sets _reservedName and schedules a reset timer, and the payment buttons enable only while a name
 * is reserved and the category spinner holds a valid choice. Billing completion sends the purchase
 * and offer tokens with createPremiumGroup, and the purchase is acknowledged only after the server
 * reports the group created.
 */
package com.briroto.android.briroto;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.components.CategorySpinner;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GGroupPrivate;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewModelProvider;
import unnamed.Joiner;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;

public class FragmentCreatePremiumTag extends GFragment implements GEventListener {
    private View _btnAnnual;
    private View _btnMonthly;
    private ProgressBar _loading;
    private Button _checkAvailabilityButton;
    private EditText _tagName;
    private TextView _reserveStatus;
    private TextView _expirationLabel;
    private CategorySpinner _categorySpinner;
    /**
     * Name currently held on the server; non-null only after a successful reservation reply, and
     * set back to null by any text edit, a failed reply or the reset timer, so it gates both
     * payment and group creation.
     */
    private String _reservedName;

    // Purchase flow state
    private Purchase _purchase;
    /**
     * True while a finished purchase waits for a fresh reservation; onReserveResponse clears it
     * and retries onPurchaseCompleted.
     */
    private boolean _completeAfterClaim;
    /**
     * Offer returned when the purchase flow starts; its offer token is sent along with the
     * purchase token, and a null value means the flow could not start.
     */
    private ProductDetails.SubscriptionOfferDetails _pendingOffer;

    // Expiration timer
    private Handler _handler;
    /**
     * At most one reset task is pending: a new reservation reply removes the previous one before
     * posting, and onDestroyView removes it.
     */
    private Runnable _expirationRunnable;

    public static FragmentCreatePremiumTag newInstance() {
        return new FragmentCreatePremiumTag();
    }

    /**
     * Carries a reservation handed over by newInstance(String, long) into onViewCreated; it only
     * stores the two values.
     */
    public static class FragmentViewModel extends ViewModel {
        private String _reservedName;
        private long _expiration;

        public void setReservedName(String name) { _reservedName = name; }

        public void setExpiration(long expiration) { _expiration = expiration; }
    }

    /**
     * Parks the reservation in a ViewModel from the current activity's provider rather than in
     * fragment arguments. The key is built by hand from the Kotlin qualified class name, the same
     * string onViewCreated uses, so both lookups reach one stored model when they use the same
     * owner. A class without a qualified name goes to Assert.fail and yields null.
     */
    public static FragmentCreatePremiumTag newInstance(String reserveName, long expiration) {
        FragmentCreatePremiumTag fragmentCreatePremiumTag = new FragmentCreatePremiumTag();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            viewModel.setReservedName(reserveName);
            viewModel.setExpiration(expiration);
            return fragmentCreatePremiumTag;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
        return null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.purchase_premium_tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_premium_tag, container, false);
    }

    @Override
    public boolean shouldShowUpButton() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each inserted chunk is kept only when every character is an ASCII letter, digit or
        // underscore; otherwise the whole chunk becomes empty. Pasting "ab-c" inserts nothing,
        // while typing it key by key drops only the hyphen. A deletion has an empty source, which
        // fails the match and returns the empty string, so deletions still go through.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String validCharRegex = "[A-Za-z0-9_]+";
                Pattern p = Pattern.compile(validCharRegex);
                Matcher m = p.matcher(source);
                return m.matches() ? source : "";
            }
        };

        _handler = new Handler();
        _completeAfterClaim = false;

        TextView tagPreview = view.findViewById(R.id.url_preview);
        _tagName = view.findViewById(R.id.tag_name);
        _checkAvailabilityButton = view.findViewById(R.id.btn_check_availability);
        _categorySpinner = view.findViewById(R.id.category_spinner);

        _tagName.setFilters(new InputFilter[]{inputFilter});
        _tagName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String tag = _tagName.getText().toString().trim();
                tagPreview.setText("https://share.example/!" + tag);

                enableCheckAvailabilityButton(!tag.isEmpty());
                _reservedName = null;
                _reserveStatus.setVisibility(View.GONE);
                _expirationLabel.setVisibility(View.GONE);
                updatePaymentButton();
            }
        });

        // Category and description changes can flip the rules in updatePaymentButton, so each one
        // rechecks the payment buttons.
        _categorySpinner.setCategorySpinnerListener(new CategorySpinner.CategorySpinnerListener() {
            @Override
            public void onSelection(String selectedItem) {
                updatePaymentButton();
            }

            @Override
            public void onDescriptionChange() {
                updatePaymentButton();
            }
        });

        _reserveStatus = view.findViewById(R.id.reserve_status);
        _expirationLabel = view.findViewById(R.id.expiration_label);

        _checkAvailabilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckAvailability();
            }
        });

        _btnAnnual = view.findViewById(R.id.btn_annual);
        _btnAnnual.setOnClickListener(this::annualClicked);

        _btnMonthly = view.findViewById(R.id.btn_monthly);
        _btnMonthly.setOnClickListener(this::monthlyClicked);

        // Sets the initial disabled state, since no name is reserved yet.
        updatePaymentButton();

        // Populate prices from the product details
        ProductDetails.SubscriptionOfferDetails annualDetails = BillingManager.instance().getTagProductDetails(true);
        // A missing offer leaves its price label as laid out; true selects the annual offer and
        // false the monthly one, the same flag launchPayment passes.
        if (annualDetails != null) {
            TextView annualPriceLabel = view.findViewById(R.id.annual_price);
            annualPriceLabel.setText(G.getStr(R.string.per_year_1s, BillingManager.getRecurringPrice(annualDetails)));
        }

        ProductDetails.SubscriptionOfferDetails monthlyDetails = BillingManager.instance().getTagProductDetails(false);
        if (monthlyDetails != null) {
            TextView monthlyPriceLabel = view.findViewById(R.id.monthly_price);
            monthlyPriceLabel.setText(G.getStr(R.string.per_month_1s, BillingManager.getRecurringPrice(monthlyDetails)));
        }

        _loading = view.findViewById(R.id.loading);

        // Reads the handed-over reservation under the same key as newInstance and, when a name is
        // present, shows it as already reserved with its remaining time.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (className != null) {
            FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                    "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
            if (!Helpers.isEmpty(viewModel._reservedName)) {
                prefillTagName(viewModel._reservedName, viewModel._expiration);
                // The handed-over reservation is used once, so a recreated view does not restore it.
                viewModel.setReservedName(null);
            }
            // Returning here skips the Assert.fail below, which is reached only when the model
            // class has no qualified name.
            return;
        }
        Assert.fail("Local and anonymous classes can not be ViewModels");
    }

    @Override
    public void onResumeEx() {
        super.onResumeEx();
        // Paired with removal in onPauseEx, so reservation and creation replies arriving while the
        // fragment is paused are not delivered here.
        G.get().getBriroto().getGroupManager().addListener(this);
    }

    @Override
    public void onPauseEx() {
        super.onPauseEx();
        G.get().getBriroto().getGroupManager().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending reset so resetReservation never touches views from a destroyed layout.
        if (_expirationRunnable != null) {
            _handler.removeCallbacks(_expirationRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object obj) {
        // Group manager events
        if (type == 9) {
            // Tag reserved
            if (0 != (code & 0x4000)) {
                GPrimitive prim = (GPrimitive) obj;
                String name = prim.getString("name");
                long expiration = prim.getLong("expiration");
                onReserveResponse(true, name, expiration);
            }

            // Tag reservation failed
            if (0 != (code & 0x8000)) {
                String errorMessage = (String) obj;
                // The message takes the name slot, so the unavailable text is formatted with the
                // server's message, and expiration 0 skips the timer.
                onReserveResponse(false, errorMessage, 0L);
            }

            // Premium group created
            if (0 != (code & 0x40)) {
                showWaiting(false);
                GGroupPrivate group = (GGroupPrivate) obj;
                onCreateResponse(true, group, null);
            }

            // Premium group creation failed
            if (0 != (code & 0x80)) {
                showWaiting(false);
                String errorMessage = (String) obj;
                onCreateResponse(false, null, errorMessage);
            }
        }
    }

    /**
     * Shared by server replies and prefillTagName. Success stores the name and colours the status
     * blue; failure clears it. A positive expiration shows the remaining time and replaces any
     * pending reset timer.
     */
    private void onReserveResponse(boolean success, String name, long expiration) {
        _reservedName = success ? name : null;
        _reserveStatus.setVisibility(View.VISIBLE);
        @SuppressLint("ResourceAsColor") int resId = success ? getContext().getColor(R.color.blue_text) : getContext().getColor(R.color.history_expire_delete_button_text);
        _reserveStatus.setTextColor(resId);
        String reserveText = success ? G.getStr(R.string.tag_available_1s, name) : G.getStr(R.string.tag_unavailable_1s, name);
        _reserveStatus.setText(reserveText);

        if (expiration > 0) {
            String timeLeft = H.ElapsedToStr(expiration, false, false);
            _expirationLabel.setVisibility(View.VISIBLE);
            _expirationLabel.setText(getString(R.string.expiration_label_1s, timeLeft));

            if (_expirationRunnable != null) {
                _handler.removeCallbacks(_expirationRunnable);
            }
            _expirationRunnable = () -> resetReservation();
            // The delay is expiration minus 10000 when above 10000, else expiration itself: 60000
            // resets after 50000, while 8000 resets after the full 8000. A longer reservation is
            // therefore dropped locally 10000 earlier than the value given.
            _handler.postDelayed(_expirationRunnable, expiration > 10000 ? (expiration - 10000) : expiration);
        }

        updatePaymentButton();

        // Fire deferred completion if we needed to claim before subscribing
        if (_completeAfterClaim) {
            _completeAfterClaim = false;
            onPurchaseCompleted();
        }
    }

    void annualClicked(View v) {
        launchPayment(true);
    }

    void monthlyClicked(View v) {
        launchPayment(false);
    }

    /**
     * Does nothing without a reservation. The spinner shows before the flow starts and hides on
     * cancel or when no offer is found; after a purchase it stays until a creation reply arrives.
     */
    private void launchPayment(boolean isAnnual) {
        if (_reservedName != null) {
            showWaiting(true);
            _pendingOffer = BillingManager.instance().initiateTagSubscriptionPurchaseFlow(isAnnual, getActivity(), new BillingManager.BillingResultListener() {
                @Override
                public void onPurchaseCompleted(List<Purchase> purchases) {
                    // Only the first purchase in the list is kept; a null or empty list is
                    // ignored.
                    if (purchases != null && purchases.size() > 0) {
                        _purchase = purchases.get(0);
                        FragmentCreatePremiumTag.this.onPurchaseCompleted();
                    }
                }

                @Override
                public void onPurchaseCancelled() {
                    showWaiting(false);
                }
            });

            if (_pendingOffer == null) {
                showWaiting(false);
                G.get().showSnack("Subscription unavailable", 3000);
            }
        }
    }

    /**
     * Reached from the billing callback and from onReserveResponse. With a name reserved it sends
     * name, store identifier, purchase token, offer token and the category fields to
     * createPremiumGroup, whose outcome returns as an event. Without one, it re-reserves the text
     * currently in the field and lets the reply call back here, with purchase and offer kept
     * stored meanwhile.
     */
    private void onPurchaseCompleted() {
        if (_reservedName != null) {
            // Report purchase details to the server
            String purchaseToken = _purchase.getPurchaseToken();
            String offerToken = _pendingOffer.getOfferToken();

            ((GGroupManagerPrivate) BrirotoUtils.getGroupManager()).createPremiumGroup(
                    _reservedName,
                    "google_play",
                    purchaseToken,
                    null,
                    offerToken,
                    _categorySpinner.getSelectedCategoryEnglish(),
                    _categorySpinner.getOtherDescription()
            );
        } else {
            // Need to claim name first
            _completeAfterClaim = true;
            onCheckAvailability();
        }
    }

    /**
     * The purchase is acknowledged and dropped only after the server confirms the group, and the
     * confirmation screen is added only when the host is a GActivity. On failure the purchase
     * stays unacknowledged and a dialog shows the server message.
     */
    private void onCreateResponse(boolean success, GGroupPrivate group, String errorMessage) {
        if (success) {
            // Acknowledge the purchase now that the server has confirmed creation
            BillingManager.instance().acknowledgePurchase(_purchase);
            _purchase = null;

            GActivity activity = Helpers.tryCast(getActivity(), GActivity.class);
            if (activity != null) {
                activity.addRemoveFragment(1,
                    FragmentPurchaseConfirmation.newInstance(group));
            }
        } else {
            // Show dialog with the error
            DialogMsgBox boxDialog = DialogMsgBox.newInstance(getString(R.string.unable_to_create_tag),
                    Joiner.join("Error: ", errorMessage, ". Purchase will be refunded automatically"),
                    getString(android.R.string.ok),
                    null, false, null);
            G.get().getWindowManager().pushDialog(boxDialog);
        }
    }

    /**
     * The button stays disabled after the reply arrives; only a text edit with non-blank content
     * or resetReservation re-enables it.
     */
    private void onCheckAvailability() {
        String tag = _tagName.getText().toString().trim();
        // Disable button during check
        enableCheckAvailabilityButton(false);
        ((GGroupManagerPrivate) BrirotoUtils.getGroupManager()).reservePremiumGroup(tag);
    }

    /**
     * setText fires the text watcher, which clears any reservation and enables the check button;
     * the reserved state and the disabled button are applied after it, so this order matters.
     */
    private void prefillTagName(String reserveName, long expiration) {
        _tagName.setText(reserveName);
        onReserveResponse(true, reserveName, expiration);
        enableCheckAvailabilityButton(false);
    }

    /**
     * Run by the timer; clearing _expirationRunnable marks that no reset is pending.
     */
    void resetReservation() {
        _reservedName = null;
        _reserveStatus.setVisibility(View.GONE);
        _expirationLabel.setVisibility(View.GONE);
        enableCheckAvailabilityButton(true);
        updatePaymentButton();
        _expirationRunnable = null;
    }

    /**
     * Also rechecks the payment buttons, whose state depends only on the reservation and the
     * category fields.
     */
    private void showWaiting(boolean visible) {
        _loading.setVisibility(visible ? View.VISIBLE : View.GONE);
        updatePaymentButton();
    }

    private void enableCheckAvailabilityButton(boolean enabled) {
        ColorStateList enabledState = ColorStateList.valueOf(getContext().getColor(R.color.blue_text));
        ColorStateList disabledState = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));
        _checkAvailabilityButton.setEnabled(enabled);
        _checkAvailabilityButton.setBackgroundTintList(enabled ? enabledState : disabledState);
    }

    /**
     * Payment needs a reserved name, a chosen category, and a description when the category
     * demands one. With "news" reserved and a category that needs a description left blank, both
     * buttons stay grey and disabled until text is entered. Both buttons always share one state.
     */
    private void updatePaymentButton() {
        boolean enabled = !Helpers.isEmpty(_reservedName) &&
                !Helpers.isEmpty(_categorySpinner.getSelectedCategoryEnglish()) &&
                (!_categorySpinner.isDescriptionRequired() || !Helpers.isEmpty(_categorySpinner.getOtherDescription()));

        ColorStateList enabledState = ColorStateList.valueOf(getContext().getColor(R.color.dark_orange_text));
        ColorStateList disabledState = ColorStateList.valueOf(getContext().getColor(R.color.grey_204));
        ColorStateList colorState = enabled ? enabledState : disabledState;
        _btnAnnual.setEnabled(enabled);
        _btnAnnual.setBackgroundTintList(colorState);
        _btnMonthly.setEnabled(enabled);
        _btnMonthly.setBackgroundTintList(colorState);
    }
}
