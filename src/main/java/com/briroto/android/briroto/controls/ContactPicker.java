/*
 * Shows a searchable list of invite targets in a ListView and keeps it in step with a
 * TicketBuilder's invite list. performSearch builds up to four sections: private groups from
 * cards, recent recipients, tags and groups, and share-via entries plus a clipboard entry. Each
 * section is filtered by the lowercased search text, and setResults joins the sections, with
 * headers when more than one is non-empty, into a new PickerAdapter. Tapping an item toggles its
 * InviteBuilder in the ticket, notifies the ContactPickerListener and reruns the search so
 * selection marks follow. Outside changes to the ticket's invites reach listChanged, which only
 * redraws the current rows.
 */
package com.briroto.android.briroto.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.H;
import com.briroto.android.briroto.FormattedTextBuilder;
import com.briroto.android.briroto.FragmentCreateOrJoinTag;
import com.briroto.android.briroto.G;
import com.briroto.android.briroto.BrirotoUtils;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.ObservableList;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.ShareViaManager;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GGroupManagerPrivate;
import com.briroto.android.lib.GRecipientsManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.Strings;

/**
 * List view that owns the search state and section lists read by its inner PickerAdapter through
 * the static getters below. It registers itself as a change listener on the current ticket
 * builder's invite list.
 */
public class ContactPicker extends ListView implements ObservableList.ChangeListener
{
    // Fields
    private boolean                         _enableShareVia;
    /**
     * Each enable flag gates one section or invite type. They are read only while performSearch
     * builds items, so changing one has no visible effect until the next search.
     */
    private boolean                         _enableGroups;
    private boolean                         _enableEmail;
    private boolean                         _enableBrirotoUser;
    private boolean                         _enablePrivateGroups;
    /**
     * Consulted only for recent recipients. Defaults to DefaultInviteFilter, which accepts every
     * invite.
     */
    private InviteFilter                    _inviteFilter;
    /**
     * String resource shown in the empty view. It is kept so setEmptyView can apply it to a view
     * attached later.
     */
    private int                             _emptyTextId;
    private ContactPickerListener           _listener;
    private TicketBuilder                   _ticketBuilder;
    /**
     * Section lists are null rather than empty when a section has nothing to show. setResults
     * treats null and empty the same way.
     */
    private LinkedList<PickerItem>          _privateGroupPickerItems;
    private LinkedList<PickerItem>          _recentPickerItems;
    private LinkedList<PickerItem>          _tagPickerItems;
    private LinkedList<PickerItem>          _shareViaPickerItems;
    private LayoutInflater                  _layoutInflater;
    /**
     * Lowercased search text, or null when the search is empty. getSpanned skips highlighting when
     * it is null.
     */
    private String                          _textSearch;
    /**
     * Search text with '-', '.', ' ', '(' and ')' removed, used for phone-number matching that
     * ignores formatting.
     */
    private String                          _phoneSearch;
    /**
     * True when the search text holds at least one decimal digit. It turns on the phone-number
     * pass in getSpanned.
     */
    private boolean                         _hasDigits;
    /**
     * True when any invite in the ticket is a private group. performSearch then builds only the
     * private group section.
     */
    private boolean                         _privateGroupSelected;

    // Search separators
    private static final char[] SEPARATORS = { ' ', '@', '!', '(' };

    // ObservableList.ChangeListener
    @Override
    public void listChanged(ObservableList<?> list)
    {
        // Only redraws the existing rows so their selection state matches the ticket. The sections
        // are not rebuilt here.
        refresh();
    }

    /**
     * Callbacks for the hosting screen. Every call site checks for a null listener first, so
     * setting one is optional.
     */
    public static interface ContactPickerListener
    {
        /**
         * Called when the empty-address group row is tapped. The host collects a tag name and
         * passes it to the supplied callback, which then adds the new invite.
         */
        public void onNewTag(FragmentCreateOrJoinTag.CreateOrJoinTagListener listener);
        public void onInviteAdded(TicketBuilder builder, InviteBuilder invite);
        public void onInviteRemoved(TicketBuilder builder, InviteBuilder invite);
    }

    /**
     * Lets the host hide recent recipients it cannot handle. Return false to skip an invite.
     */
    public static interface InviteFilter
    {
        public boolean isInviteSupported(GInvite invite);
    }

    /**
     * One list row, either a section header or an invite. A header has a non-zero string resource
     * and no builder. An invite row has a builder and a header resource of 0. PickerItem does not
     * override equals, so getView's same test compares identity.
     */
    public static class PickerItem
    {
        private PickerItem(int headerResId)
        {
            _headerRes = headerResId;
        }

        public static int getHeaderRes(PickerItem pickerItem)
        {
            return pickerItem._headerRes;
        }

        public static InviteBuilder getInviteBuilder(PickerItem pickerItem)
        {
            return pickerItem._inviteBuilder;
        }

        public static boolean isHeaderItem(PickerItem pickerItem)
        {
            return pickerItem.isHeader();
        }

        private boolean isHeader()
        {
            return 0 != _headerRes;
        }

        /**
         * Invite rows leave _headerRes at 0, which is what makes isHeader false.
         */
        private PickerItem(InviteBuilder inviteBuilder)
        {
            _inviteBuilder = inviteBuilder;
        }

        private InviteBuilder   _inviteBuilder;
        private int             _headerRes;
    }

    /**
     * Adapter over the flattened item list from setResults. It also handles taps on rows and on
     * each recent row's remove button. It reads the search state of the outer picker, so
     * highlighting always follows the most recent performSearch.
     */
    public class PickerAdapter extends ArrayAdapter<PickerItem> implements AdapterView.OnItemClickListener, View.OnClickListener
    {
        public PickerAdapter(Context context, List<PickerItem> objects)
        {
            super(context, 0, objects);

            // The adapter registers itself as the outer ListView's item click listener. Because
            // setResults builds a new adapter on each search, the latest adapter is always the one
            // receiving taps.
            setOnItemClickListener(this);
        }

        /**
         * Toggles an invite in the ticket. Type 8 is looked up by type alone, so the ticket holds
         * at most one invite of that type. Tapping a different type 8 entry removes the old one
         * and adds the new one, while tapping the same entry only removes it. Other types are
         * looked up by builder: an existing invite is removed, a missing one is added. A
         * cannot-remove invite is left alone, and nothing is refreshed.
         */
        private void onInviteClicked(InviteBuilder inviteBuilder)
        {
            InviteBuilder existingInvite;
            int inviteType = inviteBuilder.getType();
            boolean inviteRemoved = false;
            boolean inviteAdded = false;

            //  Is builder already in list?
            if (8 == inviteType)
            {
                existingInvite = getTicketBuilder(ContactPicker.this).findInvite(inviteType);
            }
            else
            {
                existingInvite = getTicketBuilder(ContactPicker.this).findInvite(inviteBuilder);
            }
            if (null != existingInvite)
            {
                if (!existingInvite.isCannotRemove())
                {
                    //  Remove builder from list.
                    getTicketBuilder(ContactPicker.this).remove(existingInvite);
                    inviteRemoved = true;
                    if (null != getListener(ContactPicker.this))
                    {
                        getListener(ContactPicker.this).onInviteRemoved(getTicketBuilder(ContactPicker.this), existingInvite);
                    }
                    //  If a different invite of this type was there, replace it.
                    if ((8 == inviteType) && (!existingInvite.isBasicallyTheSameAs(inviteBuilder)))
                    {
                        inviteAdded = true;
                    }
                }
            }
            else
            {
                //  Does not exist, add to list.
                inviteAdded = true;
            }
            if (inviteAdded)
            {
                getTicketBuilder(ContactPicker.this).add(inviteBuilder);
                if (null != getListener(ContactPicker.this))
                {
                    getListener(ContactPicker.this).onInviteAdded(getTicketBuilder(ContactPicker.this), inviteBuilder);
                }
            }

            //  If we added or removed, refresh search screen because 'check' may have been added to or removed from one of the items.
            if (inviteAdded || inviteRemoved)
            {
                // Rebuilds every section with the stored search text, which is already lowercased.
                // The rebuild gives each row a fresh PickerItem, so getView redraws the check
                // state.
                performSearch(getTextSearch(ContactPicker.this));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Out-of-range positions give a null item. The method then returns either the recycled
            // view or an empty View.
            PickerItem item = (position >= 0 && position < getCount() ? getItem(position) : null);

            // Try to reuse existing view
            View view = convertView;
            Object tag = (view != null) ? view.getTag(R.id.view_tag) : null;

            if (item != null)
            {
                boolean same = (tag != null && tag.equals(item));
                // The view is inflated again only when nothing can be reused or the recycled row
                // is of the other kind. Header and invite rows use different layouts, so a header
                // view can never be filled as an invite row.
                boolean recreate = (view == null || tag == null || PickerItem.isHeaderItem(item) != PickerItem.isHeaderItem((PickerItem) tag));

                // Process header
                if (PickerItem.isHeaderItem(item))
                {
                    // Create view
                    if (recreate)
                    {
                        view = _layoutInflater.inflate(R.layout.contact_picker_header, parent, false);
                    }

                    // Update view
                    if (!same)
                    {
                        // A header row's only content is its string resource.
                        H.setText((TextView) view.findViewById(R.id.text), PickerItem.getHeaderRes(item));
                    }
                }
                // Process item
                else
                {
                    if (recreate)
                    {
                        view = _layoutInflater.inflate(R.layout.contact_picker_item, parent, false);
                    }

                    int inviteType = PickerItem.getInviteBuilder(item).getType();

                    // Name, photo and remove button are only set when the recycled view showed a
                    // different item. The address and selection state below are always set,
                    // because the ticket can change while the item stays the same.
                    if (!same)
                    {
                        // Name
                        String name = (7 == inviteType && Helpers.isEmpty(PickerItem.getInviteBuilder(item).getRawAddress())) ? getContext().getString(R.string.contact_picker_briroto_group) : ((9 == inviteType) ? getContext().getString(R.string.contact_picker_clipboard) : PickerItem.getInviteBuilder(item).getDisplayName(false));
                        // Picks the label. A type 7 row with an empty raw address shows the group
                        // placeholder string, a type 9 row shows the clipboard string, and every
                        // other row shows the builder's display name.
                        PickerItem.getInviteBuilder(item).setPhoto((ImageViewEx) view.findViewById(R.id.photo), true);
                        H.setText((TextView)view.findViewById(R.id.text_name), getSpanned(null, name));

                        // Cancel
                        InviteBuilder.INVITE_SOURCE inviteSource = PickerItem.getInviteBuilder(item).getInviteSource();
                        // Only rows built from recent recipients, with or without a search, get
                        // the remove button.
                        int visibility = (((inviteSource == InviteBuilder.INVITE_SOURCE.RECENT) || (inviteSource == InviteBuilder.INVITE_SOURCE.SEARCH_RECENT)) ? View.VISIBLE : View.GONE);
                        View buttonView = view.findViewById(R.id.button_remove);
                        H.setVisibility(buttonView, visibility);
                        if (visibility == View.VISIBLE)
                        {
                            // The button's tag carries the GInvite so onClick can find the same
                            // recipient in the recipients manager.
                            buttonView.setTag(PickerItem.getInviteBuilder(item).getInvite());
                            buttonView.setOnClickListener(this);
                        }
                    }

                    // Add background color on selected, add 'cannot remove' icon if locked.
                    View backgroundView = view.findViewById(R.id.background);
                    TextView addressView = (TextView)view.findViewById(R.id.text_address);
                    ImageView imageView = (ImageView)view.findViewById(R.id.image_check);
                    String address = PickerItem.getInviteBuilder(item).getDisplayAddress();
                    if (Helpers.isEmpty(address))
                    {
                        H.setText(addressView, "");
                    }
                    else
                    {
                        H.setText(addressView, getSpanned(null, PickerItem.getInviteBuilder(item).getDisplayAddress()));
                    }
                    // The address line is hidden when it is blank after trimming, so rows without
                    // an address take up less space.
                    H.setVisibility(addressView, addressView.getText().toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
                    // A row counts as selected when the ticket holds a matching invite. A selected
                    // row gets the themed background, plus a lock icon when that invite cannot be
                    // removed.
                    InviteBuilder invite = getTicketBuilder(ContactPicker.this).findInvite(PickerItem.getInviteBuilder(item));
                    if (invite != null)
                    {
                        backgroundView.setBackgroundColor(H.getColorForCurrentTheme(getContext(), R.attr.floatingButtonBackgroundColor));
                        if (invite.isCannotRemove())
                        {
                            imageView.setImageResource(R.drawable.ic_lock_black_24dp);
                            H.setVisibility(imageView, View.VISIBLE);
                        }
                        else
                        {
                            H.setVisibility(imageView, View.GONE);
                        }
                    }
                    else
                    {
                        H.setVisibility(imageView, View.GONE);
                    }
                }
            }

            if (view != null)
            {
                // Stores the item so the next getView call for this recycled view can compute same
                // and recreate.
                view.setTag(R.id.view_tag, item);
                return view;
            }
            return new View(getContext());
        }

        /**
         * Handles the remove button on a recent row. It looks for the first recipient equal to the
         * tagged GInvite, removes that index from the recipients manager and reruns the search so
         * the row drops out. The loop stops after the first match, and the list stays as it is
         * when no recipient matches.
         */
        @Override
        public void onClick(View view)
        {
            GRecipientsManager recipientsManager = G.get().getBriroto().getRecipientsManager();
            GArray<GInvite> recipients = recipientsManager.getRecipients();
            GInvite targetInvite = (GInvite)view.getTag();
            boolean found = false;
            int i=0;
            while ((!found) && (i<recipients.length()))
            {
                if (recipients.at(i).isEqual(targetInvite))
                {
                    //  Remove from recipients manager.
                    recipientsManager.removeRecipient(i);
                    found = true;

                    performSearch(getTextSearch(ContactPicker.this));
                }
                i++;
            }
        }

        /**
         * Header rows carry no builder and are ignored, as are all taps while no ticket builder is
         * set.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PickerItem item = (position >= 0 && position < getCount() ? getItem(position) : null);
            if ((null != item) && (null != PickerItem.getInviteBuilder(item))  && (null != getTicketBuilder(ContactPicker.this)))
            {
                // A type 7 builder with an empty raw address is the placeholder row made in
                // getTagPickerItems. Tapping it asks the listener for a new tag instead of
                // toggling the placeholder.
                if   ((7 == PickerItem.getInviteBuilder(item).getType()) && (Helpers.isEmpty(PickerItem.getInviteBuilder(item).getRawAddress())))
                {
                    //  This is 'create new tag'
                    if (null != getListener(ContactPicker.this))
                    {
                        //  Grab tag name.
                        getListener(ContactPicker.this).onNewTag(new FragmentCreateOrJoinTag.CreateOrJoinTagListener()
                        {
                            @Override
                            public void onCreateOrJoin(String tag)
                            {
                                if (null != getTicketBuilder(ContactPicker.this))
                                {
                                    InviteBuilder newInvite = new InviteBuilder(true, 7, tag, null);
                                    // This check is needed because onInviteClicked toggles.
                                    // Without it, entering a tag already in the ticket would
                                    // remove that invite instead of adding it.
                                    if (null == getTicketBuilder(ContactPicker.this).findInvite(newInvite))
                                    {
                                        onInviteClicked(newInvite);
                                    }
                                }
                            }
                        });
                    }
                }
                else
                {
                    onInviteClicked(PickerItem.getInviteBuilder(item));
                }
            }
        }

        /**
         * Builds a display string with the parts that match the current search highlighted. Text
         * matches come from FormattedTextBuilder.find with the picker's separators. When the
         * search holds digits, a second pass marks phone-number matches that ignore formatting
         * characters. text must be non-null whenever a search is active, since its length sizes
         * the highlight array.
         */
        private FormattedTextBuilder getSpanned(String prefix, String text)
        {
            FormattedTextBuilder builder = new FormattedTextBuilder();

            // Add prefix
            if (!Helpers.isEmpty(prefix))
            {
                builder.beginBold().append(prefix + ": ").endBold();
            }

            // Process simple case
            if (getTextSearch(ContactPicker.this) == null)
            {
                builder.append(text);
                return builder;
            }

            // Find search string
            boolean[] values = new boolean[text.length()];
            FormattedTextBuilder.find(text, values, getTextSearch(ContactPicker.this), getSeparators());

            // Find exact phone number match
            String strTypeId = text.toLowerCase();
            if (getHasDigits(ContactPicker.this))
            {
                int searchPhoneLength = getPhoneSearch(ContactPicker.this).length();

                // Last start position where the stripped phone search could still fit, counted
                // before any separators in the text are skipped.
                int searchLength = strTypeId.length() - searchPhoneLength;
                int searchPos = 0;
                while (searchPos <= searchLength)
                {
                    // Reject separators
                    char searchPosStart = strTypeId.charAt(searchPos);
                    // A match never starts on a formatting character, so highlights begin on a
                    // digit or other real character.
                    if ('-' == searchPosStart || '.' == searchPosStart || ' ' == searchPosStart || '(' == searchPosStart || ')' == searchPosStart)
                    {
                        searchPos++;
                        continue;
                    }

                    int matchExactPos = searchPos;
                    int digitMatchCount = 0;
                    char searchChar = getPhoneSearch(ContactPicker.this).charAt(digitMatchCount);
                    char digitMatchChar = searchPosStart;
                    // Walks the text and the phone search together, skipping formatting characters
                    // in the text between compared characters. matchExactPos ends on the last
                    // matched character of the text.
                    while (digitMatchCount < searchPhoneLength && matchExactPos < strTypeId.length() && digitMatchChar == searchChar)
                    {
                        // Digit match
                        digitMatchCount++;
                        if (digitMatchCount < searchPhoneLength)
                        {
                            searchChar = getPhoneSearch(ContactPicker.this).charAt(digitMatchCount);

                            // Try next digit
                            matchExactPos++;
                            if (matchExactPos < strTypeId.length())
                            {
                                digitMatchChar = strTypeId.charAt(matchExactPos);

                                // Skip separators, stopping at the last character
                                while ('-' == digitMatchChar || '.' == digitMatchChar || ' ' == digitMatchChar || '(' == digitMatchChar || ')' == digitMatchChar)
                                {
                                    // The skip stops at the text's last character so charAt stays
                                    // in range. The outer loop then ends because that character
                                    // fails the comparison or the bounds check.
                                    if (matchExactPos + 1 >= strTypeId.length())
                                    {
                                        break;
                                    }
                                    matchExactPos++;
                                    digitMatchChar = strTypeId.charAt(matchExactPos);
                                }
                            }
                        }
                    }

                    // Highlight
                    if (digitMatchCount >= searchPhoneLength)
                    {
                        while (searchPos <= matchExactPos)
                        {
                            values[searchPos] = true;
                            searchPos++;
                        }
                    }
                    // Skip
                    else
                    {
                        // After a partial match the scan advances only one position, so a match
                        // starting inside the failed run can still be found.
                        searchPos++;
                    }
                }
            }

            // Highlight result
            builder.appendHighlighted(text, values);

            return builder;
        }
    }

    public ContactPicker(Context context)
    {
        this(context, null);
    }

    public ContactPicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContactPicker(Context context, AttributeSet attrs, int defStyle)
    {
        // The flags start enabled and _emptyTextId starts at the no-contacts string. All section
        // lists stay null until the first performSearch, so the list is empty until then.
        super(context, attrs, defStyle);

        // Save fields
        _enableShareVia = true;
        _enableGroups = true;
        _enableEmail = true;
        _enableBrirotoUser = true;
        _enablePrivateGroups = true;
        _inviteFilter = new DefaultInviteFilter();
        _emptyTextId = R.string.contacts_none;

        // Set default values
        _listener = null;
        _ticketBuilder = null;
        _privateGroupPickerItems = null;
        _recentPickerItems = null;
        _tagPickerItems = null;
        _shareViaPickerItems = null;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _textSearch = null;
        _phoneSearch = null;
        _hasDigits = false;
        _privateGroupSelected = false;
    }

    public void setListener(ContactPickerListener listener)
    {
        _listener = listener;
    }

    public static TicketBuilder getTicketBuilder(ContactPicker contactPicker)
    {
        return contactPicker._ticketBuilder;
    }

    /**
     * Moves the change listener from the old ticket's invite list to the new one, so only the
     * current ticket triggers listChanged. Passing null detaches without attaching. The refresh
     * only redraws rows; call performSearch to rebuild sections for the new ticket.
     */
    public void setTicketBuilder(TicketBuilder ticketBuilder)
    {
        // Unregister listeners from old ticket builder
        if (_ticketBuilder != null)
        {
            _ticketBuilder._invites.removeListener(this);
        }

        // Save ticket builder
        _ticketBuilder = ticketBuilder;

        // Register listener for new ticket builder
        if (ticketBuilder != null)
        {
            ticketBuilder._invites.addListener(this);
        }

        // Refresh
        refresh();
    }

    public void setInviteFilter(InviteFilter inviteFilter)
    {
        _inviteFilter = inviteFilter;
    }

    /**
     * Recomputes the private-group flag and redraws the rows. Sections are not rebuilt, so a new
     * private group selection only narrows the list on the next performSearch.
     */
    public void refresh()
    {
        _privateGroupSelected = false;
        if (_ticketBuilder != null)
        {
            for (InviteBuilder inviteBuilder : _ticketBuilder._invites)
            {
                if (inviteBuilder.isPrivateGroup())
                {
                    _privateGroupSelected = true;
                    break;
                }
            }
        }

        PickerAdapter pickerAdapter = (PickerAdapter) getAdapter();
        if (pickerAdapter != null)
        {
            pickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The enable setters only store the flag. It is read on the next performSearch.
     */
    public void enableShareVia(boolean enabled)
    {
        _enableShareVia = enabled;
    }

    public void enableGroups(boolean enabled)
    {
        _enableGroups = enabled;
    }

    public void enableEmail(boolean enabled)
    {
        _enableEmail = enabled;
    }

    public void enableBrirotoUser(boolean enabled)
    {
        _enableBrirotoUser = enabled;
    }

    public void enablePrivateGroups(boolean enabled)
    {
        _enablePrivateGroups = enabled;
    }
    
    /**
     * Reapplies the stored empty text so an empty view attached after a search shows the right
     * message.
     */
    @Override
    public void setEmptyView(View emptyView)
    {
        super.setEmptyView(emptyView);

        // Process empty text id
        if (_emptyTextId != 0)
        {
            setEmptyText(_emptyTextId);
        }
    }

    private void setEmptyText(int emptyTextId)
    {
        // Save text id
        _emptyTextId = emptyTextId;

        // Set empty text
        View emptyView = getEmptyView();
        // Only a TextView empty view gets the text. Any other empty view is shown unchanged, but
        // the id is still stored.
        if (emptyView != null && emptyView instanceof TextView)
        {
            TextView emptyTextView = (TextView) emptyView;
            H.setText(emptyTextView, emptyTextId);
        }
    }

    /**
     * Builds one type 6 invite row per card whose name matches the search. When the ticket has no
     * invites, every matching card is listed. Otherwise only cards already in the ticket are
     * listed, so once a choice is made the other private groups are hidden. Returns null when
     * private groups are disabled, there is no ticket, or nothing qualifies.
     */
    private LinkedList<PickerItem> getPrivateGroupPickerItems(String textSearch)
    {
        LinkedList<PickerItem> pickerItems = null;

        // Process all cards
        if (_enablePrivateGroups && _ticketBuilder != null)
        {
            boolean initialCheck = _ticketBuilder._invites.isEmpty();

            // Process all user cards
            for (GCard card : Helpers.emptyIfNull(G.get().getBriroto().getCardManager().getCards()))
            {
                // Search user card name
                if ((!Helpers.isEmpty(textSearch)) && (!FormattedTextBuilder.find(card.getName(), null, textSearch, getSeparators())))
                {
                    continue;
                }

                // Create invite builder for private group and add to list
                InviteBuilder inviteBuilder = new InviteBuilder(true, 6, card.getId(), card.getName(), false, true);
                inviteBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.CONTACT : InviteBuilder.INVITE_SOURCE.SEARCH_CONTACT);

                //  If not initial check and its not already in list, don't add it.
                if ((!initialCheck) && (_ticketBuilder.findInvite(inviteBuilder) == null))
                {
                    continue;
                }

                if (pickerItems == null)
                {
                    pickerItems = new LinkedList<PickerItem>();
                }
                pickerItems.add(new PickerItem(inviteBuilder));
            }
        }

        return pickerItems;
    }

    /**
     * Lists recent recipients, capped at five rows after filtering and de-duplication. A recipient
     * is skipped when its type is disabled, when it is type 6, or when the invite filter rejects
     * it. During a search it also needs a name or address that matches. A recipient basically the
     * same as a row already taken is dropped too. Skipped recipients do not count toward the cap.
     */
    private LinkedList<PickerItem> getRecentPickerItems(String textSearch)
    {
        LinkedList<PickerItem> pickerItems = null;
        GRecipientsManager recipientsManager = G.get().getBriroto().getRecipientsManager();
        GArray<GInvite> recipients = (recipientsManager == null ? null : recipientsManager.getRecipients(null));
        if ((recipients != null) && (recipients.length() > 0))
        {
            // Create invite builders for all recipients and add to list
            for (GInvite invite : Helpers.emptyIfNull(recipients))
            {
                // Limit to five
                if ((pickerItems != null) && (pickerItems.size() >= 5))
                {
                    // The cap is checked before each recipient, so the loop stops as soon as five
                    // rows exist.
                    break;
                }

                // Skip invites that we are filtering out because they're disabled.
                int type = invite.getType();
                if (
                        ((!_enableShareVia) && (8 == type))
                        ||
                        ((!_enableGroups) && (7 == type))
                        ||
                        ((!_enableEmail) && (2 == type))
                        ||
                        ((!_enableBrirotoUser) && (1 == type))
                        ||
                        //  Private group invites are always skipped.
                        ((6 == type))
                        ||
                        (!_inviteFilter.isInviteSupported(invite))
                )
                {
                    continue;
                }

                // Create invite builder for recipient and search
                InviteBuilder inviteBuilder = new InviteBuilder(true, invite,false);
                inviteBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.RECENT : InviteBuilder.INVITE_SOURCE.SEARCH_RECENT);
                String name = inviteBuilder.getDisplayName(false);
                String address = inviteBuilder.getDisplayAddress();
                // During a search a recipient stays only if its non-empty name or its non-empty
                // address matches. A recipient with neither is always skipped.
                if ((!Helpers.isEmpty(textSearch)) && (Helpers.isEmpty(name) || !FormattedTextBuilder.find(name, null, textSearch, getSeparators())) && (Helpers.isEmpty(address) || !FormattedTextBuilder.find(address, null, textSearch, getSeparators())))
                {
                    continue;
                }

                // Try to find similar invite
                boolean found = false;
                if (pickerItems != null)
                {
                    for (PickerItem item : pickerItems)
                    {
                        // Compares against rows already built, so of two near-equal recipients
                        // only the first in the manager's order is kept.
                        if (PickerItem.getInviteBuilder(item).isBasicallyTheSameAs(inviteBuilder))
                        {
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                {
                    continue;
                }

                // Add to list
                if (pickerItems == null)
                {
                    pickerItems = new LinkedList<PickerItem>();
                }
                pickerItems.add(new PickerItem(inviteBuilder));
            }
        }

        return pickerItems;
    }

    /**
     * Builds the group section in a fixed order: the new-group placeholder (type 7, null address),
     * then owned tags, then named groups, each filtered by the search. Owned tags with empty names
     * are not excluded, but a null name is searched as a safe string. Returns null when groups are
     * disabled or nothing matches.
     */
    private LinkedList<PickerItem> getTagPickerItems(String textSearch)
    {
        LinkedList<PickerItem> pickerItems = null;

        // Process Briroto groups
        if (_enableGroups)
        {
            // Create invite builder for new group and add to list
            if (Helpers.isEmpty(textSearch) || FormattedTextBuilder.find(getContext().getString(R.string.contact_picker_briroto_group), null, textSearch, getSeparators()))
            {
                if (pickerItems == null)
                {
                    pickerItems = new LinkedList<PickerItem>();
                }
                InviteBuilder inviteBuilder = new InviteBuilder(true, 7, (String) null, (String) null);
                inviteBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.CONTACT : InviteBuilder.INVITE_SOURCE.SEARCH_CONTACT);
                pickerItems.add(new PickerItem(inviteBuilder));
            }

            // Get group and tag manager
            GGroupManagerPrivate groupManagerPrivate = (GGroupManagerPrivate) BrirotoUtils.getGroupManager();

            // Process all user tags
            for (GGroup group : Helpers.emptyIfNull(groupManagerPrivate.getOwnedTags()))
            {
                // Search tag name
                if ((!Helpers.isEmpty(textSearch)) && (!FormattedTextBuilder.find(Helpers.safeStr(group.getName()), null, textSearch, getSeparators())))
                {
                    continue;
                }

                // Create invite builder for group and add to list
                if (pickerItems == null)
                {
                    pickerItems = new LinkedList<PickerItem>();
                }
                InviteBuilder inviteBuilder = new InviteBuilder(true, 7, group.getName(), group.getName());
                inviteBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.CONTACT : InviteBuilder.INVITE_SOURCE.SEARCH_CONTACT);
                pickerItems.add(new PickerItem(inviteBuilder));
            }

            // Process all groups
            for (GGroup group : Helpers.emptyIfNull(groupManagerPrivate.getGroups()))
            {
                // Exclude groups without names
                if (Helpers.isEmpty(group.getName()))
                {
                    continue;
                }

                // Search tag name
                if ((!Helpers.isEmpty(textSearch)) && (!FormattedTextBuilder.find(Helpers.safeStr(group.getName()), null, textSearch, getSeparators())))
                {
                    continue;
                }

                // Create invite builder for group and add to list
                if (pickerItems == null)
                {
                    pickerItems = new LinkedList<PickerItem>();
                }
                InviteBuilder inviteBuilder = new InviteBuilder(true, 7, group.getName(), group.getName());
                inviteBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.CONTACT : InviteBuilder.INVITE_SOURCE.SEARCH_CONTACT);
                pickerItems.add(new PickerItem(inviteBuilder));
            }
        }

        return pickerItems;
    }

    /**
     * Builds the share-via section: a type 9 clipboard row when no search is active or the search
     * matches the clipboard string, then one row per share-via entry whose name matches. Returns
     * null when share-via is disabled or nothing matches.
     */
    private LinkedList<PickerItem> getShareViaPickerItems(String textSearch)
    {
        LinkedList<PickerItem> pickerItems = null;

        if (!_enableShareVia)
        {
            return pickerItems;
        }

        //  Search for 'clipboard' string.
        if (Helpers.isEmpty(textSearch) || FormattedTextBuilder.find(getContext().getString(R.string.clipboard), null, textSearch, getSeparators()))
        {
            pickerItems = new LinkedList<PickerItem>();
            InviteBuilder clipboardBuilder = new InviteBuilder(true, 9, (String) null, (String) null);
            clipboardBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.CONTACT : InviteBuilder.INVITE_SOURCE.SEARCH_CONTACT);
            pickerItems.add(new PickerItem(clipboardBuilder));
        }

        //  Process Share Via list
        for (ShareViaManager.ShareViaItem item : Helpers.emptyIfNull(G.get().getShareViaManager().getList()))
        {
            //  Search entry name
            if ((!Helpers.isEmpty(textSearch)) && (!FormattedTextBuilder.find(Helpers.safeStr(item._name), null, textSearch, getSeparators())))
            {
                continue;
            }

            //  Create invite builder for ShareVia entry and add to list
            if (pickerItems == null)
            {
                pickerItems = new LinkedList<PickerItem>();
            }

            InviteBuilder inviteBuilder = new InviteBuilder(true, item);
            inviteBuilder.setInviteSource(Helpers.isEmpty(textSearch) ? InviteBuilder.INVITE_SOURCE.CONTACT : InviteBuilder.INVITE_SOURCE.SEARCH_CONTACT);
            pickerItems.add(new PickerItem(inviteBuilder));
        }

        return pickerItems;
    }

    /**
     * Rebuilds every section for the given search and installs a new adapter. An empty or null
     * search lists everything, and the stored search fields are left null. A private group in the
     * ticket limits the result to the private group section. The searching text is set and
     * restored within this call.
     */
    public void performSearch(String textSearch)
    {
        // Set empty text
        setEmptyText(R.string.contacts_searching);

        // Reset fields
        _textSearch = null;
        _phoneSearch = null;
        _hasDigits = false;
        _recentPickerItems = null;
        _tagPickerItems = null;
        _shareViaPickerItems = null;
        _privateGroupSelected = false;

        //  Is current ticket for a private group?
        if (_ticketBuilder != null)
        {
            for (InviteBuilder inviteBuilder : _ticketBuilder._invites)
            {
                if (inviteBuilder.isPrivateGroup())
                {
                    _privateGroupSelected = true;
                    break;
                }
            }
        }

        // Process search
        if (!Helpers.isEmpty(textSearch))
        {
            // Save text search
            _textSearch = textSearch.toLowerCase();

            // Find digits and save phone search
            _phoneSearch = _textSearch.replace("-", "").replace(".", "").replace(" ", "").replace("(", "").replace(")", "");
            for (char ch : _textSearch.toCharArray())
            {
                // One decimal digit is enough to run the phone pass, so a search like "a1" runs
                // both text and phone matching.
                if (ch >= '0' && ch <= '9')
                {
                    _hasDigits = true;
                    break;
                }
            }
        }
        //  Search needed for all data items in the picker or just private group items?
        if (!_privateGroupSelected)
        {
            // Setup picker items
            _privateGroupPickerItems = getPrivateGroupPickerItems(textSearch);
            _recentPickerItems = getRecentPickerItems(textSearch);
            _tagPickerItems = getTagPickerItems(textSearch);
            _shareViaPickerItems = getShareViaPickerItems(textSearch);
        }
        else
        {
            //  Only show private group items.
            _privateGroupPickerItems = getPrivateGroupPickerItems(textSearch);
        }

        // Set results
        setResults();

        // Restore empty text
        setEmptyText(R.string.contacts_none);
    }

    /**
     * Joins the non-empty sections in a fixed order: private groups, recents, tags, share-via.
     * Example: three recents and two tags give a section count of 2, so both headers are added and
     * the list holds 7 rows. Four tags alone give no header and 4 rows. A new adapter replaces the
     * old one each time, which resets the list's scroll position.
     */
    private void setResults()
    {
        // Check if we have display data
        boolean hasPrivateGroups = (_privateGroupPickerItems != null && _privateGroupPickerItems.size() > 0);
        boolean hasRecent = (_recentPickerItems != null && _recentPickerItems.size() > 0);
        boolean hasTags = (_tagPickerItems != null && _tagPickerItems.size() > 0);
        boolean hasShareVia = (_shareViaPickerItems != null && _shareViaPickerItems.size() > 0);

        //  Don't display header texts if only one kind of data generator has data to display.
        int sectionCount = Strings.sum(hasPrivateGroups ? 1 : 0, hasRecent ? 1 : 0, hasTags ? 1 : 0, hasShareVia ? 1 : 0);
        boolean showHeaders = sectionCount > 1;

        // Setup list size
        int listSize = sectionCount;
        listSize += (hasPrivateGroups ? _privateGroupPickerItems.size() : 0);
        listSize += (hasRecent ? _recentPickerItems.size() : 0);
        listSize += (hasTags ? _tagPickerItems.size() : 0);
        listSize += (hasShareVia ? _shareViaPickerItems.size() : 0);

        // Create list
        List<PickerItem> items = new ArrayList<PickerItem>(listSize);
        if (hasPrivateGroups)
        {
            if (showHeaders)
            {
                items.add(new PickerItem(R.string.contact_picker_header_private_groups));
            }
            items.addAll(_privateGroupPickerItems);
        }
        if (hasRecent)
        {
            if (showHeaders)
            {
                items.add(new PickerItem(R.string.contact_picker_header_recents));
            }
            items.addAll(_recentPickerItems);
        }
        if (hasTags)
        {
            if (showHeaders)
            {
                items.add(new PickerItem(R.string.nav_tags));
            }
            items.addAll(_tagPickerItems);
        }
        if (hasShareVia)
        {
            if (showHeaders)
            {
                items.add(new PickerItem(R.string.contact_picker_header_share_via));
            }
            items.addAll(_shareViaPickerItems);
        }

        // Set list
        setAdapter(new PickerAdapter(getContext(), items));
    }

    /**
     * The static getters let the inner adapter read the picker's private state. Each one needs a
     * non-null picker.
     */
    public static LayoutInflater getLayoutInflater(ContactPicker contactPicker)
    {
        return contactPicker._layoutInflater;
    }

    public static String getTextSearch(ContactPicker contactPicker)
    {
        return contactPicker._textSearch;
    }

    public static String getPhoneSearch(ContactPicker contactPicker)
    {
        return contactPicker._phoneSearch;
    }

    public static boolean getHasDigits(ContactPicker contactPicker)
    {
        return contactPicker._hasDigits;
    }

    public static ContactPickerListener getListener(ContactPicker contactPicker)
    {
        return contactPicker._listener;
    }

    public static char[] getSeparators()
    {
        return SEPARATORS;
    }

    /**
     * Default filter that accepts every invite, so by default recent recipients are limited only
     * by the enable flags.
     */
    public class DefaultInviteFilter implements InviteFilter
    {
        private DefaultInviteFilter()
        {
        }

        @Override
        public boolean isInviteSupported(GInvite brirotoInvite)
        {
            return true;
        }
    }

    /**
     * Stops listening to the ticket's invites and drops the ticket so no listChanged reaches a
     * detached view. After reattaching, setTicketBuilder must be called again before taps change
     * any ticket.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Unregister listener from ticket builder
        if (_ticketBuilder != null)
        {
            _ticketBuilder._invites.removeListener(this);
            _ticketBuilder = null;
        }
    }
}
