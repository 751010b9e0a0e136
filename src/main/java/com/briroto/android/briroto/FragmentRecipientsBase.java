package com.briroto.android.briroto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.briroto.components.ContactPickerButtons;
import com.briroto.android.briroto.controls.ContactPicker;
import com.briroto.android.briroto.controls.EditTextEx;

import java.util.List;

/**
 * Common screen of the recipient pickers (FragmentRecipients, FragmentSelectMembers): a search
 * field whose typed address can be added, the contact picker list, buttons for the system
 * contact/phone/email pickers and a bar that shows (and expands to list) the recipients added so
 * far. The recipients live in the TicketBuilder held by FragmentViewModel.
 */
public abstract class FragmentRecipientsBase extends GFragment implements ContactPicker.ContactPickerListener
{
    /**
     * Activity-scoped state of the picker: the ticket builder being edited and whether the
     * picker closes after the first recipient is added.
     */
    public static class FragmentViewModel extends ViewModel
    {
        private TicketBuilder _ticketBuilder;
        private boolean _autoDismiss;

        public TicketBuilder getTicketBuilder()
        {
            return _ticketBuilder;
        }

        public void setTicketBuilder(TicketBuilder ticketBuilder)
        {
            _ticketBuilder = ticketBuilder;
        }

        public boolean isAutoDismiss()
        {
            return _autoDismiss;
        }

        public void setAutoDismiss(boolean autoDismiss)
        {
            _autoDismiss = autoDismiss;
        }
    }

    protected ContactPicker _contactPicker;
    protected ContactPickerButtons _contactPickerButtons;
    // Lower-cased text of the search field that the picker last searched for.
    protected String _filterString = "";
    // Set when the typed text changed since the last add, so one text is added once.
    protected boolean _isOkToAdd = false;
    // Whether the added-recipients bar shows its list.
    protected boolean _expanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recipients, container, false);
        _contactPicker = view.findViewById(R.id.contact_picker);
        _contactPickerButtons = view.findViewById(R.id.contact_picker_buttons);
        _contactPickerButtons.setListener(new ContactPickerButtons.ContactPickerButtonListener()
        {
            @Override
            public void onContactsSelected(List<? extends GInvite> contacts)
            {
                TicketBuilder ticketBuilder = getTicketBuilder();
                if ((null == ticketBuilder) || (null == contacts))
                {
                    return;
                }
                for (GInvite contact : contacts)
                {
                    InviteBuilder invite = new InviteBuilder(true, contact.getType(), contact.getAddress(), contact.getName());
                    if ((null == ticketBuilder.findInvite(invite)) && invite.canSendTo())
                    {
                        ticketBuilder.add(invite);
                        onInviteAdded(ticketBuilder, invite);
                    }
                }
            }
        });
        return view;
    }

    protected TicketBuilder getTicketBuilder()
    {
        return new ViewModelProvider(viewModelStoreOwner()).get(FragmentViewModel.class).getTicketBuilder();
    }

    /**
     * Adds the address typed in the search field as a recipient, once per typed text, when its
     * type can be told (phone, email, user name ...).
     */
    protected void addRecipientIfPossible()
    {
        View view = getView();
        TicketBuilder ticketBuilder = getTicketBuilder();
        if (!_isOkToAdd || (null == view) || (null == ticketBuilder))
        {
            return;
        }
        EditTextEx cet = view.findViewById(R.id.cet);
        String text = cet.getText().toString().trim();
        if (text.isEmpty() || (0 == BrirotoTools.guessInviteType(text)))
        {
            return;
        }
        InviteBuilder invite = new InviteBuilder(true, GInvite.TYPE_UNKNOWN, text, null);
        if (null != ticketBuilder.findInvite(invite))
        {
            return;
        }
        _isOkToAdd = false;
        ticketBuilder.add(invite);
        onInviteAdded(ticketBuilder, invite);
    }

    /**
     * Shows how many recipients were added; the list under the bar is shown while expanded.
     */
    protected void updateAddedBar()
    {
        View view = getView();
        TicketBuilder ticketBuilder = getTicketBuilder();
        if ((null == view) || (null == ticketBuilder))
        {
            return;
        }
        int count = ticketBuilder._invites.size();
        TextView text = view.findViewById(R.id.text);
        H.setText(text, (count > 0) ? G.getStr(R.string.recipients_selected, String.valueOf(count)) : G.getStr(R.string.recipients_none));
        H.setVisibility(view.findViewById(R.id.list_added), (_expanded && (count > 0)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Empties the search field and shows the full picker list again.
     */
    protected void updateSearchBar()
    {
        View view = getView();
        if (null == view)
        {
            return;
        }
        EditTextEx cet = view.findViewById(R.id.cet);
        if (cet.getText().length() > 0)
        {
            cet.setText("");
        }
        cet.updateClearView();
    }

    @Override
    public void onNewTag(FragmentCreateOrJoinTag.CreateOrJoinTagListener listener)
    {
        pushFragment(FragmentCreateOrJoinTag.newInstance(listener));
    }

    @Override
    public void onInviteAdded(TicketBuilder builder, InviteBuilder invite)
    {
        updateAddedBar();
        updateSearchBar();
    }

    @Override
    public void onInviteRemoved(TicketBuilder builder, InviteBuilder invite)
    {
        updateAddedBar();
    }
}
