/*
 * Answers contact lookups by phone, e-mail or postal address and keeps a merged list of device
 * contacts. start() runs QueryLocalContacts, whose callback stores the local list and launches a
 * BuildMergedList thread. That thread posts its result to the handler thread, which publishes it
 * as the merged list, clears the lookup cache and notifies the refresh listener. Until both lists
 * exist, lookups query the content resolver directly; after that they search the merged list.
 * Results are cached by address, including placeholder contacts created on request. A content
 * observer registered while inactive flags changes, so the next activation reloads.
 */
package com.briroto.android.briroto.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.R;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Reflection;
import com.briroto.android.lib.Debug;

import java.util.Collections;
import java.util.HashMap;

/*package*/ class ContactsManager implements GContactsManager, QueryLocalContacts.QueryLocalContactsListener
{
    /**
     * Fixed entry that replaces a created e-mail contact when the looked-up address matches one of
     * its addresses; the label text is derived once from the label type.
     */
    public static class DemoContact
    {
        public DemoContact(String address, String name, int avatarResId, int labelType)
        {
            _address = address;
            _name = name;
            _avatarResId = avatarResId;
            _labelType = labelType;
            _label = MethodEmail.getLabel(labelType);
        }

        private String _label;
        private int _labelType;
        private String _address;
        private String _name;
        private int _avatarResId;
    }

    /**
     * Searched only by getDemoContact, and only for normalized addresses starting with "demo"; the
     * first two entries share a name and avatar.
     */
    private static final DemoContact[] DEMO_CONTACTS =
    {
        new DemoContact("demo@company.example",  "Sylvia", R.drawable.demo_sylvia, 1),
        new DemoContact("demo1@company.example", "Sylvia", R.drawable.demo_sylvia, 1),
        new DemoContact("demo2@company.example", "Roger" , R.drawable.demo_roger ,  2),
        new DemoContact("demo3@company.example", "Kelly" , R.drawable.demo_kelly ,  4),
        new DemoContact("demo4@company.example", "Egor"  , R.drawable.demo_egor  ,  3),
        new DemoContact("demo5@company.example", "Luke"  , R.drawable.demo_luke  ,  0),
    };

    public ContactsManager(Context context, GBriroto briroto)
    {
        _briroto = briroto;
        // The application context is kept so the manager does not hold on to whatever
        // shorter-lived context was passed in.
        _context = context.getApplicationContext();
    }

    /**
     * Wraps the current merged vector, which is null until a merge has published a non-empty list.
     */
    @Override
    public GContactsList getContactsList(String search, int search_flags, GContactsListChangedListener listener)
    {
        return new ContactsList(_briroto, _contactsMerged, search, search_flags, listener);
    }

    @Override
    public GContact getContactAndMethod(GContact contact, GMethod method)
    {
        // Returns a new ContactMerged built from the contact, with the given method appended to
        // its methods.
        ContactBase ret = new ContactMerged(contact);
        ret._methods.add(method);
        return ret;
    }

    @Override
    public GContact getContactAndMethod(GInvite invite)
    {
        GContact ret = null;
        // Invite type 2 is e-mail, 3 is phone
        switch (invite.getType())
        {
        case 2:
            ret = getContactAndMethod(GMethod.Type.Email, invite.getAddress(), invite.getName(), true);
            break;
        case 3:
            ret = getContactAndMethod(GMethod.Type.Phone, invite.getAddress(), invite.getName(), true);
            break;
        }
        // Invite types other than 2 and 3 fall through and return null.
        return ret;
    }

    @Override
    public GContact getContactAndMethod(GMethod.Type type, String address, String display, boolean create)
    {
        return getContactAndMethod(type, address, display, create, false);
    }

    @Override
    public GContact getContactAndMethod(GMethod.Type type, String address, String display, boolean create, boolean needImage)
    {
        // Empty addresses and types other than Phone, Email, Postal and Unknown return null before
        // any cache or provider access.
        if (Helpers.isEmpty(address))
            return null;

        if (GMethod.Type.Phone != type && GMethod.Type.Email != type && GMethod.Type.Postal != type && GMethod.Type.Unknown != type)
            return null;                                                                // do not lookup anything that does not fit the requirements

        // On a cache hit the entry is returned at once when no image is needed; when an image is
        // needed it is returned only if it already has one, otherwise the lookup runs again and
        // may overwrite the entry.
        if (_lookupCache.containsKey(address))
        {
            GContact contact = _lookupCache.get(address);
            if (!needImage)
                return contact;
            else if (needImage && contact.hasImage(_briroto))
                return _lookupCache.get(address);
        }

        // Unknown is resolved from the address shape; if the guess is neither phone nor e-mail it
        // stays Unknown, so the direct lookup tries phone before e-mail and no contact is created
        // further down.
        GMethod.Type targetType = type;
        if (GMethod.Type.Unknown == type)
        {
            // Guessed invite type 3 is phone, 2 is e-mail
            switch (BrirotoTools.guessInviteType(address))
            {
            case 3:
                targetType = GMethod.Type.Phone;
                break;
            case 2:
                targetType = GMethod.Type.Email;
                break;
            }
        }

        GArray<GContact> contacts = null;
        GContact contact = null;
        // Before the first merged list is published, the contacts provider is queried directly.
        if (null == _contactsLocal || null == _contactsMerged)
        {
            if (GMethod.Type.Postal == targetType)
                contact = LookupPostalAddress(address);
            else
                contact = LookupPhoneAndEmail(address, targetType);
        }
        else
        {
            // Once loaded, the merged list is searched, and only a single match is accepted; zero
            // or several matches leave contact null.
            contacts = ((GMethod.Type.Postal == targetType) ? getContactsList(address, 20480, null) : getContactsList(address, 1360, null)).getContacts();
            if (null != contacts && 1 == contacts.length())
            {
                contact = contacts.at(0);
                GArray<GMethod> methods = contact.getMethods();
                GMethod desired = null;
                // Prefer the first method of the wanted type, else fall back to the contact's
                // first method; a contact with no methods is rejected.
                for(GMethod method : Helpers.emptyIfNull(methods))
                    if (method.getType() == targetType)
                    {
                        desired = method;
                        break;
                    }

                if (null == desired && null != methods && methods.length() > 0)
                    desired = methods.at(0);

                if (null != desired)
                {
                    // Trims the found contact's method vector in place so the chosen method is the
                    // only one it reports.
                    if (null != desired && methods.length() > 1)
                    {
                        ContactBase base = (ContactBase)contact;
                        base._methods.clear();
                        base._methods.add(desired);
                    }
                }
                else
                    contact = null;
            }
            else
                contact = null;
        }

        // With no match and create set, a contact is built from the display text, with
        // parenthesised parts removed: "Ann (work)" becomes "Ann".
        if (null == contact && create)
        {
            if (null != display)
                display = display.replaceAll("\\(.+?\\)", "").trim();

            DemoContact dc = getDemoContact(targetType, address);
            String name = display;
            int avatarResId = 0;
            int labelType = -1;
            String label = null;

            // A demo match overrides name, avatar and label and also replaces address, so the
            // cache key below becomes the demo entry's address.
            if (null != dc)
            {
                name = dc._name;
                address = dc._address;
                avatarResId = dc._avatarResId;
                labelType = dc._labelType;
                label = dc._label;
            }
            else if (needImage && null != contacts)
                for (GContact c : contacts)
                {
                    ContactLocal local = Helpers.tryCast(c, ContactLocal.class);
                    if (null != local)
                        if (0 != local._avatarResId)
                        {
                            avatarResId = local._avatarResId;
                            break;
                        }

                    ContactMerged merged = Helpers.tryCast(c, ContactMerged.class);
                    if (null != merged)
                        if (merged.hasImage(_briroto))
                        {
                            _lookupCache.put(address, merged);
                            return merged;
                        }
                }

            // Created contacts get id 0; an Unknown target type matches no branch and leaves
            // contact null.
            if (GMethod.Type.Phone == targetType)
            {
                contact = new ContactLocal(0, name, avatarResId);
                ContactLocal base = (ContactLocal)contact;
                base._methods.add(new MethodPhone(labelType, label, address));
            }
            else if (GMethod.Type.Email == targetType)
            {
                contact = new ContactLocal(0, name, avatarResId);
                ContactLocal base = (ContactLocal)contact;
                base._methods.add(new MethodEmail(labelType, label, address));
            }
            else if (GMethod.Type.Postal == targetType)
            {
                contact = new ContactLocal(0, name, avatarResId);
                ContactLocal base = (ContactLocal)contact;
                base._methods.add(new MethodPostal(labelType, label, address));
            }
        }

        // Cached until the next merged list is published, which clears the cache.
        if (null != contact)
            _lookupCache.put(address, contact);

        return contact;
    }

    @Override
    public GContact getContactAndMethod(GMethod.Type type, Uri address)
    {
        // Only Postal URIs are resolved, and the URI's string form is the cache key.
        if (null == address || GMethod.Type.Postal != type)
            return null;

        String key = address.toString();
        if (!Helpers.isEmpty(key) && _lookupCache.containsKey(key))
            return _lookupCache.get(key);

        GContact contact = LookupPostalAddress(address);
        if (null != contact)
            _lookupCache.put(key, contact);

        return contact;
    }

    @Override
    public void refresh(RefreshListener listener)
    {
        // Each call replaces the listener, so only the latest caller is notified when the merge
        // completes.
        _refreshListener = listener;
        start();
    }

    @Override
    public void onQueryLocalContacts(GVector<GContact> contacts)
    {
        // Storing the new local list and rebuilding means the merged list is replaced only after a
        // full query has finished.
        _contactsLocal = contacts;
        buildMergedList();
    }

    /**
     * Each call starts a fresh query; its result arrives through onQueryLocalContacts.
     */
    @Override
    public void start()
    {
        (new QueryLocalContacts()).execute(_briroto, _context, this);
    }

    @Override
    public void stop()
    {
        // Only the merge thread is aborted; a query already running still reports back and starts
        // a new merge.
        if (null != _buildMergedList)
        {
            _buildMergedList.abort();
            _buildMergedList = null;
        }
    }

    @Override
    public void setActive(boolean isActive)
    {
        // No observer is held while active; a change flagged while inactive triggers one reload on
        // reactivation, and going inactive registers the observer.
        if (isActive)
        {
            unregistrerObserver();
            if (_changedInTheBackground)
            {
                _changedInTheBackground = false;
                start();
            }
        }
        else
            registrerObserver();
    }

    public void unregistrerObserver()
    {
        // Does nothing when no observer is registered, so repeated calls are harmless.
        if (null != _contactsObserver)
        {
            _context.getContentResolver().unregisterContentObserver(_contactsObserver);
            _contactsObserver = null;
        }
    }

    public void registrerObserver()
    {
        if (null == _contactsObserver)
        {
            // The contacts URI is obtained through reflection and may be null, in which case no
            // observer is registered and background changes go unnoticed.
            Uri uri = Reflection._Contacts.CONTENT_URI();
            if (null != uri)
            {
                _contactsObserver = new ContactsObserver();
                _context.getContentResolver().registerContentObserver(uri, true, _contactsObserver);
            }
        }
    }

    /**
     * Reads columns 0 to 4 as id, name, label type, label and address; all rows must belong to one
     * contact id, otherwise the result is null. The cursor is closed on every path, and a phone,
     * e-mail or postal method is built only when some row had a non-empty address.
     */
    private GContact LookupCommon(GMethod.Type type, Cursor cursor)
    {
        if (null == cursor)
            return null;

        int id = 0;
        String name = null;
        // -1: no label type seen yet, -2: rows have differing label types
        int labelType = -1;
        String label = null;
        String address = null;
        try
        {
            if (cursor.moveToFirst()) 
            {
                int newId;
                int newType;
                String newLabel;
                String newAddress;
                String newName;
                do
                {
                    newId = cursor.getInt(0);
                    newName = cursor.getString(1);
                    newType = cursor.getInt(2);
                    newLabel = cursor.getString(3);
                    newAddress = cursor.getString(4);

                    // A second contact id makes the match ambiguous; the finally block still
                    // closes the cursor.
                    if ((0 != id) && (newId != id))
                        return null;

                    // Example: label types 2 then 2 keep 2, while 2 then 3 give -2, after which
                    // the label below becomes null.
                    labelType = ((-1 == labelType) || (newType == labelType)) ? newType : -2;

                    // Keeps the last non-empty label while all label types agree so far.
                    label = ((labelType < 0) || Helpers.isEmpty(newLabel)) ? null : newLabel;
                    // The first non-empty name wins.
                    name = ((null == name) && !Helpers.isEmpty(newName)) ? newName : name;
                    // keep the longest non-empty address
                    address = (!Helpers.isEmpty(newAddress) && ((null == address) || (newAddress.length() > address.length()))) ? newAddress : address;
                    id = newId;
                } 
                while (cursor.moveToNext());
            }
        }
        catch (Throwable ex)
        {
            // Errors are logged only; whatever fields were gathered before the failure are still
            // used below.
            Debug.ex(ex, false);
        }
        finally
        {
            if (null != cursor)
                cursor.close();
        }

        GContact ret = null;
        // Without an address no contact is built; an Unknown type also yields null because no case
        // matches.
        if (!Helpers.isEmpty(address))
        {
            MethodLocal local = null;
            switch (type)
            {
            case Phone:
                local = new MethodPhone(labelType, label, address);
                break;
            case Email:
                local = new MethodEmail(labelType, label, address);
                break;
            case Postal:
                local = new MethodPostal(labelType, label, address);
                break;
            }

            if (null != local)
            {
                ret = new ContactLocal(id, name);
                ContactLocal base = (ContactLocal)ret;
                base._methods.add(local);
            }
        }
        return ret;
    }

    private GContact LookupPhone(String address)
    {
        // ContactsHelper must be initialized before its static URIs and columns are read; the
        // address is URI-encoded and appended to the lookup URI.
        ContactsHelper.Initialize();

        GContact ret = null;
        try
        {
            ContentResolver resolver = _context.getContentResolver();
            ret = LookupCommon(GMethod.Type.Phone, resolver.query(Uri.withAppendedPath(ContactsHelper.ms_uriPhoneLookup, Uri.encode(address)), ContactsHelper.ms_astrPhoneLookupColumns, null, null, ContactsHelper.ms_strOrderByPhone));
        }
        catch(Throwable ex)
        {
            Debug.ex(ex, false);
        }
        return ret;
    }

    private GContact LookupEmail(String address)
    {
        ContactsHelper.Initialize();

        GContact ret = null;
        try
        {
            ContentResolver resolver = _context.getContentResolver();

            // Uses the e-mail lookup URI when one is available, else a selection query on the
            // e-mail table with the address as the argument.
            if (null != ContactsHelper.ms_uriEmailLookup)
                ret = LookupCommon(GMethod.Type.Email, resolver.query(Uri.withAppendedPath(ContactsHelper.ms_uriEmailLookup, Uri.encode(address)), ContactsHelper.ms_astrEmailLookupColumns, null, null, ContactsHelper.ms_strOrderByEmail));
            else
            {
                String[] args = new String[1];
                args[0] = address;
                ret = LookupCommon(GMethod.Type.Email, resolver.query(ContactsHelper.ms_uriEmail, ContactsHelper.ms_astrEmailColumns, ContactsHelper.ms_strWhereEmailArg, args, ContactsHelper.ms_strOrderByEmail));
            }
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
        return ret;
    }

    private GContact LookupPhoneAndEmail(String address, GMethod.Type type)
    {    
        // The requested type is tried first, then the other; any type other than Email, including
        // Unknown, starts with phone.
        GContact ret = (GMethod.Type.Email == type) ? LookupEmail(address) : LookupPhone(address);
        if (null == ret)
            ret = (GMethod.Type.Email == type) ? LookupPhone(address) : LookupEmail(address);
        return ret;
    }

    private GContact LookupPostalAddress(String address)
    {
        ContactsHelper.Initialize();

        GContact ret = null;
        try
        {
            ContentResolver resolver = _context.getContentResolver();
            String[] args = new String[1];
            args[0] = address;
            // Postal addresses are matched by a selection on the postal table with the address
            // string as argument.
            ret = LookupCommon(GMethod.Type.Postal, resolver.query(ContactsHelper.ms_uriPostal, ContactsHelper.ms_astrPostalColumns, ContactsHelper.ms_strWherePostalArg, args, ContactsHelper.ms_strOrderByPostal));
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
        return ret;
    }

    private GContact LookupPostalAddress(Uri address)
    {
        ContactsHelper.Initialize();

        GContact ret = null;
        try
        {
            ContentResolver resolver = _context.getContentResolver();
            // Here the URI itself is queried, with no selection.
            ret = LookupCommon(GMethod.Type.Postal, resolver.query(address, ContactsHelper.ms_astrPostalColumns, null, null, ContactsHelper.ms_strOrderByPostal));
        }
        catch (Throwable ex)
        {
            Debug.ex(ex, false);
        }
        return ret;
    }

    private void buildMergedList()
    {
        // The running merge is aborted before a new one starts; the constructor starts the new
        // thread.
        if (null != _buildMergedList)
        {
            _buildMergedList.abort();
            _buildMergedList = null;
        }

        _buildMergedList = new BuildMergedList();
    }

    private DemoContact getDemoContact(GMethod.Type type, String address)
    {
        DemoContact ret = null;
        if (GMethod.Type.Email == type)
        {
            // Only e-mail addresses are compared, after normalization; the "demo" prefix check
            // skips the table scan for every other address.
            address = MethodEmail.getNormalizedAddress(address);
            if (null != address && address.startsWith("demo"))
                for(DemoContact dc : DEMO_CONTACTS)
                    if (address.equals(dc._address))
                    {
                        ret = dc;
                        break;
                    }
        }
        return ret;
    }

    /**
     * Runs the merge off the calling thread. With the single source slot filled here, count is at
     * most 1, so the local list is posted unchanged and an empty or null local list posts null,
     * which keeps lookups on the direct provider path.
     */
    public class BuildMergedList extends Thread
    {
        @SuppressWarnings("unchecked")
        private volatile GVector<GContact>[] _contactlists = new GVector[1];
        private volatile boolean _abort = false;

        public BuildMergedList()
        {
            // Takes the local list reference on the constructing thread, before the thread starts.
            _contactlists[0] = _contactsLocal;

            // One step below the caller's priority, clamped at MIN_PRIORITY.
            setPriority(Math.max(Thread.currentThread().getPriority() - 1, Thread.MIN_PRIORITY));
            start();
        }

        private void abort()
        {
            _abort = true;
        }

        @Override
        public void run()
        {
            if (!_abort)
            {
                int count = 0;
                int total = 0;
                GVector<GContact> single = null;
                for(GVector<GContact> vec : _contactlists)
                    if ((null != vec) && (vec.size() > 0))
                    {
                        count++;
                        total += vec.size();
                        single = vec;
                    }

                if (count > 1)
                {
                    // Concatenates all non-null lists into a vector presized to the total.
                    GVector<GContact> merged = new GVector<GContact>(total);
                    for(GVector<GContact> vec : _contactlists)
                        if (null != vec)
                            merged.addAll(vec);

                    mergeDuplicateContacts(merged);
                    single = merged;
                }

                // Posting to the handler means the manager's fields are written on that thread,
                // not this one.
                if (!_abort)
                    _briroto.getHandler().post(new CompleteOnHandlerThread(single));
            }
        }

        /**
         * Sorts with the ContactBase comparator, then folds each run of adjacent contacts with
         * equal normalized names: the run head becomes a ContactMerged, and every further match is
         * added as a sub-contact, its methods appended, and removed from the vector. Example:
         * sorted [Ann, Ann, Bob] becomes [Merged Ann, Bob].
         */
        private void mergeDuplicateContacts(GVector<GContact> vec)
        {
            if ((null == vec) || (vec.size() <= 0))
                return;

            boolean merged = false;
            Collections.sort(vec, ContactBase.getComparator());
            ContactBase focus = (ContactBase)vec.get(0);
            int count = vec.size();
            if (count > 1)
                for(int i = 1; !_abort && (i < count); i++)
                {
                    ContactBase next = (ContactBase)vec.get(i);
                    if (Helpers.safeEquals(focus.getNormalizedName(), next.getNormalizedName()))
                    {
                        if (!merged)
                        {
                            ContactMerged merge = new ContactMerged(focus);
                            merge._methods.addAll(focus._methods);
                            // The head sits at i - 1 because every earlier match in this run was
                            // removed.
                            vec.setElementAt(merge, i - 1);
                            focus = merge;
                            merged = true;
                        }

                        ((ContactMerged)focus)._contacts.add(next);
                        focus._methods.addAll(next._methods);
                        // Removing the element and decrementing count and i re-examines whatever
                        // shifted into slot i.
                        vec.remove(i);
                        count--;
                        i--;
                    }
                    else
                    {
                        // Methods are deduplicated once a run ends, and for the final focus after
                        // the loop.
                        sortAndDeleteDuplicateMethods(focus._methods);
                        focus = next;
                        merged = false;
                    }
                }

            sortAndDeleteDuplicateMethods(focus._methods);
        }

        /**
         * Sorts with the MethodBase comparator and drops each method whose type and normalized
         * address equal the one kept before it; e.g. two phone methods normalizing to the same
         * number leave one.
         */
        private void sortAndDeleteDuplicateMethods(GVector<GMethod> methods)
        {
            if ((null == methods) || (methods.size() <= 0))
                return;

            if (methods.size() > 1)
            {
                Collections.sort(methods, MethodBase.getComparator());
                GMethod focus = methods.get(0);
                
                int count = methods.size();
                for(int i = 1; !_abort && (i < count); i++)
                {
                    GMethod next = methods.get(i);
                    if ((focus.getType() == next.getType()) && Helpers.safeEquals(focus.getNormalizedAddress(), next.getNormalizedAddress()))
                    {
                        methods.remove(i);
                        count--;
                        i--;
                    }
                    else
                        focus = next;
                }
            }
        }
    }

    /**
     * Runs on the handler thread: publishes the list, forgets the finished thread and clears the
     * cache, since cached contacts may come from the previous list.
     */
    public class CompleteOnHandlerThread implements Runnable
    {
        public CompleteOnHandlerThread(GVector<GContact> contacts)
        {
            _contacts = contacts;
        }

        @Override
        public void run()
        {
            _contactsMerged = _contacts;
            _buildMergedList = null;
            _lookupCache.clear();

            if (null != _refreshListener)
                _refreshListener.onRefreshDone();
        }

        private GVector<GContact> _contacts;
    }

    public class ContactsObserver extends ContentObserver
    {
        public ContactsObserver()
        {
            // With a null handler, onChange is called on a binder thread; it only sets a flag, and
            // the reload waits for setActive(true).
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() 
        {
            // Changes made by this app itself also count as background changes.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) 
        {
            super.onChange(selfChange);
            _changedInTheBackground = true;
        }
    }

    private Context _context = null;
    private GBriroto _briroto = null;
    /**
     * The last list delivered by QueryLocalContacts.
     */
    private GVector<GContact> _contactsLocal = null;
    /**
     * Published by CompleteOnHandlerThread; null until a merge posts a non-empty list.
     */
    private GVector<GContact> _contactsMerged = null;
    private BuildMergedList _buildMergedList = null;
    private RefreshListener _refreshListener;
    /**
     * Keyed by address string or postal URI string.
     */
    private HashMap<String, GContact> _lookupCache = new HashMap<String, GContact>();
    /**
     * Set by ContactsObserver, consumed by setActive(true).
     */
    private boolean _changedInTheBackground = false;
    private ContactsObserver _contactsObserver = null;
}
