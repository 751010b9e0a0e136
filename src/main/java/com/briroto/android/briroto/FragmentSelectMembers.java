/*
 * Lets the user pick contacts as members of a card, then either invites them to an existing card
 * or asks for a new card to be created. onViewCreated builds a TicketBuilder, stores it in the
 * base recipients view model, and shares it with the contact picker and the added-members list.
 * Typed text drives the picker's search, and it is added directly when its guessed invite type
 * passes CardInviteFilter. newInstance must run first so that the target card, which may be null,
 * is placed in this class's own view model. The done menu item is gated by consent; it sends each
 * collected invite to that card, or opens DialogCreateCard when there is no card, and the result
 * of that dialog arrives in cardCreated.
 */
package com.briroto.android.briroto;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.briroto.controls.ContactPicker;
import com.briroto.android.briroto.controls.EditTextEx;
import com.briroto.android.briroto.dialogs.DialogCreateCard;
import com.briroto.android.briroto.dialogs.DialogMsgBox;
import com.briroto.android.briroto.firebase.analytics.NewGroupSummary;
import com.briroto.android.lib.GRecipientsManager;

import unnamed.Assert;
import kotlin.reflect.KClass;
import kotlin.jvm.JvmClassMappingKt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

public class FragmentSelectMembers extends FragmentRecipientsBase
                                   implements DialogCreateCard.DialogCreateCardListener,
                                              ContactPicker.ContactPickerListener
{
    /**
     * The entry field is assigned in onViewCreated, so checkFilterAndAdd and getCet need the view
     * to have been created first.
     */
    private EditTextEx _cet;

    /**
     * Accepts only invites whose type code is 3. The picker uses the filter through
     * isInviteSupported and typed text uses it through isTypeOk, so both paths share one rule.
     */
    public class CardInviteFilter implements ContactPicker.InviteFilter
    {
        @Override
        public boolean isInviteSupported(GInvite invite)
        {
            return isTypeOk(invite.getType());
        }

        public boolean isTypeOk(int type)
        {
            // For example, a type of 3 returns true, and every other value, including negatives,
            // returns false.
            return 3 == type;
        }
    }

    private CardInviteFilter _inviteFilter;

    /**
     * Trims the typed text, lets BrirotoTools guess its invite type, and adds it only when the
     * filter accepts that type; otherwise nothing happens here.
     */
    private void checkFilterAndAdd()
    {
        String value = _cet.getText().toString().trim();
        int type = BrirotoTools.guessInviteType(value);
        if(_inviteFilter.isTypeOk(type))
        {
            addRecipientIfPossible();
        }
    }

    @Override
    public String getTitle()
    {
        return getContext().getString(R.string.add_members);
    }

    @Override
    public String getRightButtonLabel()
    {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Fetches the recipients view model under the same default key that
        // ViewModelProvider.get(Class) would use, so every lookup of this class in this file
        // resolves to one shared instance per owner.
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentRecipientsBase.FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        // getQualifiedName is null only for local or anonymous classes, which cannot be keyed; in
        // that case the assertion fires and setup stops before any views are wired.
        if (null == className)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentRecipientsBase.FragmentViewModel viewModelTarget = (FragmentRecipientsBase.FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // A fresh TicketBuilder is made each time the view is created. Storing it in the view
        // model lets onDestroyView, the done handler and cardCreated read the same instance later.
        TicketBuilder ticketBuilder = new TicketBuilder();
        viewModelTarget.setTicketBuilder(ticketBuilder);
        _inviteFilter = new CardInviteFilter();
        ContactPicker picker = (ContactPicker) getView().findViewById(R.id.contact_picker);
        // The picker is limited to plain contacts: groups, share-via, email, Briroto users and
        // private groups are all turned off.
        picker.enableGroups(false);
        picker.enableShareVia(false);
        picker.enableEmail(false);
        picker.enableBrirotoUser(false);
        picker.enablePrivateGroups(false);
        // Picker results and typed text are both checked against this one filter instance.
        picker.setInviteFilter(_inviteFilter);
        picker.setTicketBuilder(ticketBuilder);
        // Starts the picker with a null query before any text is typed; later queries come from
        // the text watcher.
        picker.performSearch(null);
        picker.setListener(this);
        _contactPickerButtons.setShowPhone(true);

        ListView lisvoAdded = (ListView) getView().findViewById(R.id.list_added);
        // The adapter wraps ticketBuilder._invites itself, which is the same list the done handler
        // and onDestroyView later read.
        lisvoAdded.setAdapter(new InviteBuilderAdapter(getContext(), ticketBuilder._invites));
        // Draws the added bar once for its initial state; the bar's click handler redraws it after
        // toggling _expanded.
        updateAddedBar();

        _cet = (EditTextEx) getView().findViewById(R.id.cet);
        _cet.setClearView(getView().findViewById(R.id.imgbut_clear), true);
        _cet.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // The lowercased text is compared, so case-only edits do nothing: changing "ann"
                // to "Ann" still yields "ann", which equals _filterString, so no search runs and
                // _isOkToAdd is left as it was.
                String str = FragmentSelectMembers.this._cet.getText().toString().toLowerCase();
                if (str.compareTo(FragmentSelectMembers.this._filterString) != 0)
                {
                    FragmentSelectMembers.this._filterString = str;
                    picker.performSearch(str);
                    FragmentSelectMembers.this._isOkToAdd = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        _cet.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Masking keeps only the action bits, so flag bits in actionId are ignored; for
                // example, IME_ACTION_DONE submits while IME_ACTION_UNSPECIFIED does nothing.
                int masked = (actionId & EditorInfo.IME_MASK_ACTION);
                if (masked != EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    submitTypedRecipient(FragmentSelectMembers.this);
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        _cet.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down events act, so one Enter press submits once rather than again on
                // key-up.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    if (KeyEvent.KEYCODE_ENTER == keyCode)
                    {
                        submitTypedRecipient(FragmentSelectMembers.this);
                    }
                    else if (KeyEvent.KEYCODE_SEARCH == keyCode)
                    {
                        G.get().hideKeyboard(FragmentSelectMembers.this.getActivity());
                    }
                }
                // The key is never consumed, so the field still gets its normal key handling.
                return false;
            }
        });

        _cet.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // hasFocus is ignored, so the typed text is submitted both when the field gains
                // focus and when it loses it.
                submitTypedRecipient(FragmentSelectMembers.this);
            }
        });

        //  Added list bar.
        getView().findViewById(R.id.layout_added).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FragmentSelectMembers.this._expanded = !FragmentSelectMembers.this._expanded;
                updateAddedBar();
            }
        });
    }

    /**
     * Static entry point used by the listeners above; it only forwards to the private
     * checkFilterAndAdd.
     */
    public static void submitTypedRecipient(FragmentSelectMembers fragmentSelectMembers)
    {
        fragmentSelectMembers.checkFilterAndAdd();
    }

    public static FragmentSelectMembers newInstance(GCard card)
    {
        FragmentSelectMembers fragment = new FragmentSelectMembers();
        // The card goes into a view model scoped to the current activity rather than into fragment
        // arguments. The done handler later reads it back through viewModelStoreOwner() with the
        // same key.
        GActivity activity = BrirotoUtils.requireCurrentActivity();
        ViewModelProvider provider = new ViewModelProvider(activity);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null == className)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            // When the key cannot be built, the caller gets null instead of a fragment.
            return null;
        }
        FragmentViewModel viewModel = (FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // A null card is allowed; the done handler then offers to create a card instead.
        viewModel.setCard(card);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentRecipientsBase.FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null == className)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentRecipientsBase.FragmentViewModel viewModelTarget = (FragmentRecipientsBase.FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // Reports how many invites were collected when the view goes away. No event is saved if
        // the view model holds no ticket builder or no invite list.
        TicketBuilder ticketBuilder = viewModelTarget.getTicketBuilder();
        if(null != ticketBuilder)
        {
            if((null != ticketBuilder._invites))
            {
                NewGroupSummary.instance().saveEvent(ticketBuilder._invites.size());
            }
        }
    }

    /**
     * Static accessor for the entry field; it returns null before onViewCreated has run.
     */
    public static EditTextEx getCet(FragmentSelectMembers fragmentSelectMembers)
    {
        return fragmentSelectMembers._cet;
    }

    /**
     * Holds the target card for this screen, separately from the base class's recipients view
     * model; newInstance writes the card and the done handler reads it.
     */
    public static class FragmentViewModel extends ViewModel
    {
        private GCard _card;

        public static GCard getCard(FragmentViewModel fragmentViewModel) {
            return fragmentViewModel._card;
        }

        public void setCard(GCard card) {
            this._card = card;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.select_members, menu);
        H.recolorMenuItem(getContext(), menu.findItem(R.id.done));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Without consent the menu action is deferred: the dialog is shown and the tap is
        // consumed. On grant the same item is handled again, which re-checks consent before
        // acting, and denial does nothing.
        if(!G.get().getBriroto().getConsentManager().hasConsent())
        {
            G.get().showConsentDialog(new FragmentConsent.ConsentListener()
            {
                @Override
                public void onConsentGranted()
                {
                    onOptionsItemSelected(item);
                }

                @Override
                public void onConsentDenied()
                {

                }
            });

            return true;
        }
        else
        {
            if (item.getItemId() == R.id.done)
            {
                // Two view models are needed here: this class's one for the card and the base
                // class's one for the collected invites.
                ViewModelStoreOwner owner = viewModelStoreOwner();
                ViewModelProvider provider = new ViewModelProvider(owner);
                KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentViewModel.class);
                String className = modelClass.getQualifiedName();
                if (null == className)
                {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return false;
                }
                FragmentViewModel viewModelTarget = (FragmentViewModel) provider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);

                ViewModelStoreOwner ownerForBase = viewModelStoreOwner();
                ViewModelProvider baseProvider = new ViewModelProvider(ownerForBase);
                KClass baseModelClass = JvmClassMappingKt.getKotlinClass(FragmentRecipientsBase.FragmentViewModel.class);
                String baseClassName = baseModelClass.getQualifiedName();
                if (null == baseClassName)
                {
                    Assert.fail("Local and anonymous classes can not be ViewModels");
                    return false;
                }
                FragmentRecipientsBase.FragmentViewModel viewModelOwner = (FragmentRecipientsBase.FragmentViewModel) baseProvider.get(
                        "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(baseClassName), baseModelClass);

                GCard card = FragmentViewModel.getCard(viewModelTarget);
                if (null != card)
                {
                    GRecipientsManager recipientsManager = G.get().getBriroto().getRecipientsManager();
                    // Each collected invite is recorded with the recipients manager and then sent
                    // to the card as a card invite. An empty list sends nothing, but it still
                    // records the action and leaves the screen.
                    for (InviteBuilder o : viewModelOwner.getTicketBuilder()._invites)
                    {
                        GInvite invite = o.toInvite();
                        recipientsManager.addRecipient(invite);
                        card.sendCardInvite(BrirotoFactory.createCardInvite(invite));
                    }

                    // cardCreated records the same "Next" action when a new card is made.
                    NewGroupSummary.instance().setAction("Next");

                    // A Briroto activity navigates to the card; any other host just pops this
                    // fragment.
                    if (getActivity() instanceof Briroto)
                    {
                        ((Briroto) getActivity()).navigate(card);
                    }
                    else
                    {
                        popFragment();
                    }
                } else
                {
                    // With no card yet, any collected invite opens DialogCreateCard. This fragment
                    // is passed as its DialogCreateCardListener, so cardCreated below receives the
                    // new card. With zero invites only a message box is shown and nothing is sent.
                    if (viewModelOwner.getTicketBuilder()._invites.size() > 0)
                    {
                        FragmentSelectMembers fragment = (FragmentSelectMembers) this;
                        DialogCreateCard dialog = DialogCreateCard.newInstance(fragment);
                        G.get().getWindowManager().pushDialog(dialog);
                    } else
                    {
                        DialogMsgBox dialog = DialogMsgBox.newInstance(null, getString(R.string.send_no_recipients), getString(android.R.string.ok), null, false, null);
                        G.get().getWindowManager().pushDialog(dialog);
                    }
                }
                // Done is consumed whichever branch ran; other items fall through to the base
                // class.
                return true;
            } else
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Stores the new card and the current ticket builder as active. Invites are sent from this
     * method only when the activity is not a Briroto. In that branch it then pops; otherwise it
     * only navigates to the card.
     */
    @Override
    public void cardCreated(GCard card)
    {
        ViewModelStoreOwner owner = viewModelStoreOwner();
        ViewModelProvider provider = new ViewModelProvider(owner);
        KClass modelClass = JvmClassMappingKt.getKotlinClass(FragmentRecipientsBase.FragmentViewModel.class);
        String className = modelClass.getQualifiedName();
        if (null == className)
        {
            Assert.fail("Local and anonymous classes can not be ViewModels");
            return;
        }
        FragmentRecipientsBase.FragmentViewModel viewModelTarget = (FragmentRecipientsBase.FragmentViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(className), modelClass);
        // This is the builder created in onViewCreated, so it holds the invites collected on this
        // screen, and the same instance is handed to the active card manager.
        TicketBuilder ticketBuilder = viewModelTarget.getTicketBuilder();
        G.get().getActiveCardManager().setActiveCard(card);
        G.get().getActiveCardManager().setTicketBuilder(ticketBuilder);

        NewGroupSummary.instance().setAction("Next");

        if (getActivity() instanceof Briroto)
        {
            ((Briroto) getActivity()).navigate(card);
        }
        else
        {
            GRecipientsManager recipientsManager = G.get().getBriroto().getRecipientsManager();
            // Same loop as the done handler's existing-card branch: each invite is recorded and
            // then sent to the newly created card.
            for (InviteBuilder o : ticketBuilder._invites)
            {
                GInvite invite = o.toInvite();
                recipientsManager.addRecipient(invite);
                card.sendCardInvite(BrirotoFactory.createCardInvite(invite));
            }

            popFragment();
        }
    }
}
