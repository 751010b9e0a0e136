/*
 * Lets a signed-in user buy or change a premium-invite subscription through Play Billing.
 * onViewCreated binds the views, shows prices from BillingManager and calls updateCurrentPlan.
 * That method uses currentPlan() to find an owned invite whose product is a known offer, and
 * preselects that tier. Choosing a tier and a category enables the monthly and annual buttons.
 * launchPayment then starts the billing flow. onPurchaseCompleted either creates a new invite
 * through the invites manager or updates the invite held in FragmentViewModel. The outcome reaches
 * onCreateResponse either directly or via eventsOccurred, which only gets manager events while the
 * fragment is resumed.
 */
package com.briroto.android.briroto;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPremiumInvite;
import com.briroto.android.api.GPremiumInvitesManager;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.account.FragmentAccountDecision;
import com.briroto.android.briroto.components.CategorySpinner;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPremiumInvitePrivate;
import com.briroto.android.lib.GPremiumInvitesManagerPrivate;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.BillingFlowParams;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class FragmentCreatePremiumInvite extends GFragment implements GEventListener
{
    private AppCompatImageView _singleUserCheckbox;
    private AppCompatImageView _fiveUserCheckbox;
    private CategorySpinner _categorySpinner;
    private View _singleUserSection;
    private View _fiveUserSection;
    private View _btnMonthly;
    private View _btnAnnual;
    private View _btnSignIn;
    private View _btnCancelPlan;
    private View _msgSignIn;
    /**
     * Stays null until a tier section is tapped or updateCurrentPlan preselects one; while null,
     * updatePaymentButton keeps both payment buttons disabled.
     */
    private Plan _selectedPlan;
    /**
     * Set only by updateCurrentPlan when an existing subscription is found; a non-null value hides
     * the category spinner and drops the category requirement.
     */
    private Plan _currentPlan;
    private boolean _currentPlanIsAnnual = false;
    /**
     * Set by currentPlan() when an owned invite exists whose product id matches no known offer;
     * updateCurrentPlan then shows the other-platform warning.
     */
    private boolean _hasAnotherPlatformSubscription = false;
    private ProgressBar _loading;
    private View _freeTrialMsg;
    /**
     * Holds the first purchase returned by the billing callback until a successful
     * onCreateResponse acknowledges it and clears it.
     */
    private Purchase _purchase;

    /**
     * Offer chosen at launch time; its offer id becomes the product id sent when the invite is
     * created or updated.
     */
    private ProductDetails.SubscriptionOfferDetails _pendingProduct;

    public enum Plan
    {
        SINGLE_USER,
        FIVE_USERS
    }

    /**
     * The invite is not put in fragment arguments but in the FragmentViewModel of the current
     * activity. A null invite means a new one will be created; a non-null one is upgraded in place
     * after purchase.
     */
    public static FragmentCreatePremiumInvite newInstance( GPremiumInvite premiumInvite )
    {
        FragmentCreatePremiumInvite fragment = new FragmentCreatePremiumInvite();
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        FragmentViewModel viewModel = new ViewModelProvider( activity ).get( FragmentViewModel.class );
        viewModel.setPremiumInvite(premiumInvite);
        return fragment;
    }

    @Nullable
    @Override
    public String getTitle()
    {
        return getString( R.string.purchase_premium_invite );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.fragment_create_premium_invite, container, false );
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public boolean shouldShowUpButton()
    {
        return true;
    }

    @Override
    public void onPauseEx()
    {
        super.onPauseEx();
        // Paired with the addListener in onResumeEx, so manager events are only delivered while
        // the fragment is resumed.
        G.get().getBriroto().getPremiumInvitesManager().removeListener( this );
    }

    @Override
    public void onResumeEx()
    {
        super.onResumeEx();
        G.get().getBriroto().getPremiumInvitesManager().addListener( this );
        // Re-run on every resume so that, after returning from the sign-in screen, the payment
        // buttons replace the sign-in prompt.
        updateSignInButtonVisibility();
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );

        _btnMonthly = view.findViewById( R.id.btn_monthly );
        _btnMonthly.setOnClickListener( this::onMonthlyClicked );

        _btnAnnual = view.findViewById( R.id.btn_annual );
        _btnAnnual.setOnClickListener( this::onAnnualClicked );

        _categorySpinner = view.findViewById( R.id.category_spinner );

        // Runs before the tier sections are bound; it only touches the spinner and the two payment
        // buttons, which are already found, and with no plan selected it disables both.
        updatePaymentButton();

        _singleUserSection = view.findViewById( R.id.single_user_section );
        _singleUserSection.setOnClickListener( this::onSingleUserClicked );

        _fiveUserSection = view.findViewById( R.id.five_user_section );
        _fiveUserSection.setOnClickListener( this::onFiveUsersClicked );

        _singleUserCheckbox = view.findViewById( R.id.single_user_checkbox );
        _fiveUserCheckbox = view.findViewById( R.id.five_user_checkbox );

        _msgSignIn = view.findViewById( R.id.msg_sign_in );

        _btnSignIn = view.findViewById( R.id.btn_sign_in );
        _btnSignIn.setOnClickListener( this::onSignInClicked );

        _btnCancelPlan = view.findViewById( R.id.btn_cancel );
        _btnCancelPlan.setOnClickListener( this::onCancelPlanClicked );

        _loading = view.findViewById( R.id.loading );

        _freeTrialMsg = view.findViewById( R.id.free_trial_msg );


        // configuration costs part
        ProductDetails.SubscriptionOfferDetails singleUserMonthly = BillingManager.instance().getShareProductDetails( false, false );
        // Prices for a tier are written only when both its monthly and annual offers are
        // available; otherwise the layout's own text remains.
        ProductDetails.SubscriptionOfferDetails singleUserAnnual = BillingManager.instance().getShareProductDetails( true, false );
        if ( singleUserMonthly != null && singleUserAnnual != null )
        {
            String singleUserMonthlyPriceText = BillingManager.getRecurringPrice( singleUserMonthly );
            String singleUserAnnualPriceText = BillingManager.getRecurringPrice( singleUserAnnual );
            // Both recurring prices go into one formatted string, monthly first, then annual.
            String costsSingleUserText = G.getStr( R.string.share_prices_1s_2s, singleUserMonthlyPriceText, singleUserAnnualPriceText );
            TextView singleUserCosts = view.findViewById( R.id.single_user_prices );
            singleUserCosts.setText( costsSingleUserText );
        }

        ProductDetails.SubscriptionOfferDetails fiveUsersMonthly = BillingManager.instance().getShareProductDetails( false, true );
        ProductDetails.SubscriptionOfferDetails fiveUsersAnnual = BillingManager.instance().getShareProductDetails( true, true );
        if ( fiveUsersMonthly != null && fiveUsersAnnual != null )
        {
            String fiveUsersMonthlyPriceText = BillingManager.getRecurringPrice( fiveUsersMonthly );
            String fiveUsersAnnualPriceText = BillingManager.getRecurringPrice( fiveUsersAnnual );
            String costsMultiUserText = G.getStr( R.string.share_prices_1s_2s, fiveUsersMonthlyPriceText, fiveUsersAnnualPriceText );
            TextView fiveUsersCosts = view.findViewById( R.id.multi_user_prices );
            fiveUsersCosts.setText( costsMultiUserText );
        }

        if ( BillingManager.instance().isEligibleForNewSubscriberOffer() )
        {
            _freeTrialMsg.setVisibility( View.VISIBLE );
        }

        // Must come after all views are bound, because it may call selectPlan, which changes
        // section backgrounds and checkboxes, and it shows the cancel button.
        updateCurrentPlan();

        // Any category or description change re-checks the buttons, since a new purchase needs a
        // category and, when required, a description.
        _categorySpinner.setCategorySpinnerListener(new CategorySpinner.CategorySpinnerListener()
        {
            @Override
            public void onSelection( String categoryEnglishKey )
            {
                updatePaymentButton();
            }

            @Override
            public void onDescriptionChange()
            {
                updatePaymentButton();
            }
        });
    }

    /**
     * Returns the offer of the subscription the user already has, or null. It also sets
     * _hasAnotherPlatformSubscription and may store the matched invite in the view model.
     */
    private ProductDetails.SubscriptionOfferDetails currentPlan()
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        FragmentViewModel viewModel = new ViewModelProvider( owner ).get( FragmentViewModel.class );
        // An invite handed in through newInstance takes priority. If its product id is not a known
        // offer, it is flagged as another platform's subscription and null is returned without
        // scanning the other invites.
        if ( viewModel._premiumInvite != null )
        {
            ProductDetails.SubscriptionOfferDetails inviteProduct = BillingManager.instance().findOfferByName( viewModel._premiumInvite.getProductId() );
            if ( inviteProduct != null )
            {
                return inviteProduct;
            }
            else
            {
                this._hasAnotherPlatformSubscription = true;
                return null;
            }
        }

        GPremiumInvitesManager invitesManager = G.get().getBriroto().getPremiumInvitesManager();
        Date now = new Date(BrirotoUtils.currentTime());
        GPremiumInvite premiumInvite = null;
        // Unowned invites and invites whose expiration is before now are skipped. The first
        // remaining invite with a known offer wins and is stored in the view model, so the next
        // purchase updates it instead of creating one. Example: A is owned but expired, B is owned
        // and valid with an unknown product, C is owned and valid with a known offer. The result
        // is C's offer, and the flag is not set because the method returns before the check below.
        for ( GPremiumInvite invite : invitesManager.getPremiumInvites() )
        {
            if ( !invite.isOwned() )
            {
                continue;
            }
            Date inviteExpires = new Date( invite.getExpirationTime() );
            // skip expired invites
            if ( inviteExpires.before( now ) )
            {
                continue;
            }
            ProductDetails.SubscriptionOfferDetails inviteProduct = BillingManager.instance().findOfferByName( invite.getProductId() );
            if ( inviteProduct != null )
            {
                viewModel.setPremiumInvite( invite );
                return inviteProduct;
            }
            else if ( premiumInvite == null )
            {
                premiumInvite = invite;
            }
        }

        // Reached only when no valid owned invite matched an offer; a remembered unmatched one
        // marks a subscription held elsewhere.
        if ( premiumInvite != null )
        {
            this._hasAnotherPlatformSubscription = true;
        }
        return null;
    }

    /**
     * Picks a name that no owned invite uses. Names of unowned invites do not block a candidate.
     */
    public static String generateName( Context context )
    {
        String defaultNewInviteName = context.getString( R.string.base_configuration_name );

        GPremiumInvitesManager invitesManager = G.get().getBriroto().getPremiumInvitesManager();
        GArray<GPremiumInvite> invites = invitesManager.getPremiumInvites();
        // With no invites at all the bare base name is used. Once any invite exists, even an
        // unowned one, numbering starts at 2 and the bare name is never returned.
        if ( invites.length() == 0 )
        {
            return defaultNewInviteName;
        }

        String newName;
        // Tries suffixes 2 through 52 in order and returns the first free one. Example: owned
        // invites named "base 2" and "base 3" give "base 4".
        for ( int i = 2; i <= 52; i++ )
        {
            // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale is, so
            // names compare consistently.
            newName = String.format( Locale.ENGLISH, "%s %d", defaultNewInviteName, i );
            boolean isTaken = false;
            for ( GPremiumInvite invite : invites )
            {
                if ( !invite.isOwned() )
                {
                    continue;
                }
                if ( Helpers.safeEquals( invite.getName(), newName ) )
                {
                    isTaken = true;
                }
            }

            if ( !isTaken )
            {
                return newName;
            }
        }

        // If all 51 numbered names are taken, a random UUID suffix is used instead.
        return String.format( Locale.ENGLISH, "%s %s", defaultNewInviteName, UUID.randomUUID().toString() );
    }

    private void onMonthlyClicked( View view )
    {
        launchPayment( false );
    }

    private void onAnnualClicked( View view )
    {
        launchPayment( true );
    }

    private void cancelPlan()
    {
        // Opens the store's subscription management page through an ACTION_VIEW intent, started
        // from the window manager's current activity.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=premium_invite_branding&package=com.briroto.android.briroto"));
        GActivity activity = G.get().getWindowManager().getCurrentActivity();
        activity.startActivity(intent);
    }

    private void onSingleUserClicked( View view )
    {
        selectPlan( Plan.SINGLE_USER );
    }

    private void onFiveUsersClicked( View view )
    {
        selectPlan( Plan.FIVE_USERS );
    }

    private void onSignInClicked( View view )
    {
        pushFragment( FragmentAccountDecision.newInstance() );
    }

    private void onCancelPlanClicked( View view )
    {
        cancelPlan();
    }

    /**
     * Shows the spinner first. Every path that cannot reach a purchase hides it again and shows a
     * 3000 ms snack. The tier comes from whether _selectedPlan is FIVE_USERS.
     */
    private void launchPayment( boolean annual )
    {
        showWaiting( true );

        _pendingProduct = BillingManager.instance().getShareProductDetails( annual, _selectedPlan == Plan.FIVE_USERS );
        BillingFlowParams.ProductDetailsParams params = BillingManager.instance().getShareProductParams( annual, _selectedPlan == Plan.FIVE_USERS );
        if ( params != null )
        {
            // Returns whether the billing UI could be shown. The listener may be called later,
            // after the user acts.
            boolean couldShowUI = BillingManager.instance().initiateInviteSubscriptionPurchaseFlow( getActivity(), params, new BillingManager.BillingResultListener()
            {
                @Override
                public void onPurchaseCompleted( List<Purchase> purchases )
                {
                    // Only the first purchase in the list is used. A null or empty list leaves the
                    // spinner showing.
                    if ( purchases != null && purchases.size() > 0 )
                    {
                        _purchase = purchases.get( 0 );
                        FragmentCreatePremiumInvite.this.onPurchaseCompleted();
                    }
                }

                @Override
                public void onPurchaseCancelled()
                {
                    // A cancelled purchase only clears waiting; no state is changed.
                    showWaiting( false );
                }
            } );

            if ( !couldShowUI )
            {
                showWaiting( false );
                G.get().showSnack( R.string.subscription_unavailable, 3000);
            }
        }
        else
        {
            showWaiting( false );
            G.get().showSnack( R.string.subscription_unavailable, 3000);
        }
    }

    /**
     * Requires _purchase and _pendingProduct from launchPayment.
     */
    private void onPurchaseCompleted()
    {
        // purchase completed, call create invite API
        String purchaseToken = _purchase.getPurchaseToken();
        String productId = _pendingProduct.getOfferId();

        ViewModelStoreOwner owner = viewModelStoreOwner();
        FragmentViewModel viewModel = new ViewModelProvider( owner ).get( FragmentViewModel.class );
        // With no invite in the view model, a new one is created under a generated name, tagged
        // "google_play", with the purchase token, offer id, category and description. The spinner
        // stays on until the manager reports back in eventsOccurred.
        if ( viewModel._premiumInvite == null )
        {
            String configurationName = generateName( getContext() );

            ((GPremiumInvitesManagerPrivate)G.get().getBriroto().getPremiumInvitesManager()).createPremiumInvite( configurationName, "google_play", purchaseToken, productId, _categorySpinner.getSelectedCategoryEnglish(), _categorySpinner.getOtherDescription() );
        }
        else
        {
            // invite already exists, update its product and move on to success screen
            showWaiting( false );

            // The existing invite only gets its product id changed locally, and success is handled
            // at once without waiting for a manager event.
            GPremiumInvite invite = viewModel._premiumInvite;
            ( (GPremiumInvitePrivate)invite ).setProductId( productId );
            onCreateResponse( true, viewModel._premiumInvite, null );
        }
    }

    /**
     * On success the purchase is acknowledged first and then _purchase is cleared, and the
     * confirmation screen is shown if the activity is a GActivity. On failure a dialog shows the
     * error, and _purchase is left as it is without being acknowledged.
     */
    private void onCreateResponse( boolean success, GPremiumInvite invite, String error )
    {
        if ( success )
        {
            BillingManager.instance().acknowledgePurchase( _purchase );

            GActivity activity = Helpers.tryCast( getActivity(), GActivity.class );
            _purchase = null;
            if ( activity != null )
            {
                activity.addRemoveFragment(1, FragmentPurchaseConfirmation.newInstance(invite));
            }
        }
        else
        {
            // display message box
            String message = "Error: " + error + ". Purchase will be refunded automatically";

            WindowManager wm = G.get().getWindowManager();
            wm.pushDialog( DialogMsgBox.newInstance( "Unable to create", message, getString( android.R.string.ok ), null, false, null ) );
        }
    }

    private void selectPlan( Plan plan )
    {
        // Both sections are restyled on each call, so the highlight and checkbox states always
        // match the single selected tier.
        _selectedPlan = plan;

        switch ( plan )
        {
            case SINGLE_USER:
                _singleUserSection.setBackgroundResource( R.drawable.outline_container_selected );
                _fiveUserSection.setBackgroundResource( R.drawable.url_container );
                _singleUserCheckbox.setImageResource( R.drawable.ic_check_circle_outline_24 );
                _fiveUserCheckbox.setImageResource( R.drawable.ic_outline_circle_24 );
                break;

            case FIVE_USERS:
                _singleUserSection.setBackgroundResource( R.drawable.url_container );
                _fiveUserSection.setBackgroundResource( R.drawable.outline_container_selected );
                _singleUserCheckbox.setImageResource( R.drawable.ic_outline_circle_24 );
                _fiveUserCheckbox.setImageResource( R.drawable.ic_check_circle_outline_24 );
                break;
        }

        // Re-evaluates the buttons, since selecting a tier is one of their enabling conditions.
        updatePaymentButton();
    }

    private void showWaiting( boolean waiting )
    {
        _loading.setVisibility( waiting ? View.VISIBLE : View.GONE );
        // Re-applies button state after each waiting change.
        updatePaymentButton();
    }

    private void updateCurrentPlan()
    {
        GFragment fragment = this;
        // The offer found also decides the preselected tier. currentPlan() must run before the
        // else-branch check because it is what sets _hasAnotherPlatformSubscription.
        ProductDetails.SubscriptionOfferDetails currentPlan = currentPlan();
        if ( currentPlan != null )
        {
            String productId = currentPlan.getOfferId();
            // The plan kind is read from substrings of the offer id. For example, an id containing
            // both "multi" and "annual" marks the five-user tier, annual period, and writes the
            // current-plan text into the multi-user label.
            boolean multiUser = productId.contains( "multi" );
            boolean annual = productId.contains( "annual" );

            // getView() is non-null here because this method is only called from onViewCreated.
            View view = fragment.getView();

            TextView planInfo = view.findViewById( multiUser ? R.id.multi_user_current_plan : R.id.single_user_current_plan );
            int currentPlanResId = annual ? R.string.annual_plan : R.string.monthly_plan;
            String currentPlanName = G.getStr( currentPlanResId );

            planInfo.setText( G.getStr( R.string.currently_subscribed_1s, currentPlanName ) );
            planInfo.setVisibility( View.VISIBLE );

            _currentPlan = multiUser ? Plan.FIVE_USERS : Plan.SINGLE_USER;
            _currentPlanIsAnnual = annual;
            // Preselecting the current tier lets updatePaymentButton disable the period already
            // held.
            selectPlan( _currentPlan );

            _btnCancelPlan.setVisibility( View.VISIBLE );
        }
        else if (_hasAnotherPlatformSubscription)
        {
            View other_platform_warning = fragment.getView().findViewById( R.id.other_platform_warning );
            other_platform_warning.setVisibility( View.VISIBLE );
        }
    }

    /**
     * The spinner is shown only when there is no current plan. A new purchase needs a selected
     * category and, when the spinner requires one, a description; upgrades skip both checks.
     */
    private void updatePaymentButton()
    {
        boolean categoryPresent = _currentPlan == null;

        _categorySpinner.setVisibility( categoryPresent ? View.VISIBLE : View.GONE );

        if ( _currentPlan == null )
        {
            categoryPresent = !Helpers.isEmpty( _categorySpinner.getSelectedCategoryEnglish() ) &&
                    ( !_categorySpinner.isDescriptionRequired() || !Helpers.isEmpty( _categorySpinner.getOtherDescription() ) );
        }
        else
        {
            categoryPresent = true;
        }

        ColorStateList activeColor = ColorStateList.valueOf( getContext().getColor( R.color.dark_orange_text ) );
        ColorStateList disabledColor = ColorStateList.valueOf( getContext().getColor( R.color.grey_204 ) );

        // Each button is enabled when a tier is selected and the category rule passes, except for
        // the period already held on that same tier. Example: current plan FIVE_USERS monthly with
        // FIVE_USERS selected gives monthly off and annual on; selecting SINGLE_USER turns both
        // on.
        boolean monthly = _selectedPlan != null && categoryPresent;
        if ( _currentPlan != null && _currentPlan == _selectedPlan && !_currentPlanIsAnnual )
        {
            monthly = false;
        }
        _btnMonthly.setEnabled( monthly );
        _btnMonthly.setBackgroundTintList( monthly ? activeColor : disabledColor );

        boolean annual = _selectedPlan != null && categoryPresent;
        if ( _currentPlan != null && _currentPlan == _selectedPlan && _currentPlanIsAnnual )
        {
            annual = false;
        }
        _btnAnnual.setEnabled( annual );
        _btnAnnual.setBackgroundTintList( annual ? activeColor : disabledColor );
    }

    /**
     * Verification only switches visibility between the sign-in prompt and the payment buttons;
     * whether the buttons are enabled is still set by updatePaymentButton.
     */
    private void updateSignInButtonVisibility()
    {
        boolean verified = G.get().isUserVerified();
        _msgSignIn.setVisibility( verified ? View.GONE : View.VISIBLE );
        _btnSignIn.setVisibility( verified ? View.GONE : View.VISIBLE );
        _btnMonthly.setVisibility( verified ? View.VISIBLE : View.GONE );
        _btnAnnual.setVisibility( verified ? View.VISIBLE : View.GONE );
    }

    @Override
    public void eventsOccurred( GBriroto briroto, int theEvent, int theType, Object theObj )
    {
        // Only event 33 is handled. Each flag bit of theType is tested on its own, so one call can
        // run several branches.
        if ( 33 == theEvent )
        {
            // With these two bits, theObj is the created invite (bit 8) or an error string (bit
            // 4).
            if ( (theType & 8) != 0 )
            {
                showWaiting( false );
                onCreateResponse( true, (GPremiumInvite) theObj, null );
            }

            if ( (theType & 4) != 0 )
            {
                showWaiting( false );
                onCreateResponse( false, null, (String) theObj );
            }

            // These two bits report on the invite held in the view model. For the failure bit,
            // theObj is the error string.
            if ( (theType & 0x10000) != 0 )
            {
                showWaiting(false);
                onCreateResponse( true, new ViewModelProvider( viewModelStoreOwner() ).get( FragmentViewModel.class )._premiumInvite, null );
            }

            if ( (theType & 0x20000) != 0 )
            {
                showWaiting(false);
                String error = (String) theObj;
                onCreateResponse( false, new ViewModelProvider( viewModelStoreOwner() ).get( FragmentViewModel.class )._premiumInvite, error );
            }
        }
    }

    /**
     * Holds the invite being upgraded. A null value means a purchase creates a new invite.
     * currentPlan() may fill it after the screen opens.
     */
    public static class FragmentViewModel extends ViewModel
    {
        private GPremiumInvite _premiumInvite;

        public void setPremiumInvite( GPremiumInvite premiumInvite )
        {
            _premiumInvite = premiumInvite;
        }
    }
}
