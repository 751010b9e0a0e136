/*
 * Supplies the device's address-book contacts to a GContactsListener by loading them off the
 * calling thread and caching the result. refresh submits a LocalContactsRefreshJob to the shared
 * thread pool. The job reads phone, email and postal rows through three cursors, merges them by
 * contact id into PersonLocal entries, sorts them by name, and posts a
 * LocalContactsRefreshComplete to the handler given to start. That completion swaps in the cached
 * list, clears the running-job marker and notifies the listener. While the provider is inactive, a
 * content observer only flags that contacts changed, and the next setActive(true) turns that flag
 * into a refresh.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.ContactEmail;
import com.briroto.android.lib.ContactPhone;
import com.briroto.android.lib.ContactPostal;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GPerson;
import com.briroto.android.lib.PersonLocal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Future;

/**
 * start must run before any refresh, because the job posts its result through _handler and only
 * start assigns it.
 */
class LocalContactsProvider implements GContactsProvider
{
    /**
     * Handle of the submitted job, kept so stop can cancel it with interruption.
     */
    private Future                      _futureTask;
    /**
     * Non-null while a refresh job is outstanding. refresh uses it to ignore overlapping requests,
     * and complete or stop clear it.
     */
    private LocalContactsRefreshJob     _refreshThread;
    protected Context                   _context;
    private GHandler                    _handler;
    private GContactsListener           _listener;
    /**
     * Last completed result; it stays the empty vector made here until the first refresh
     * completes.
     */
    private GVector<GPerson>            _people;

    /**
     * Set by the observer while inactive and consumed by setActive(true), which then refreshes
     * once however many changes arrived.
     */
    private boolean _changedInTheBackground = false;
    /**
     * Non-null only while an observer is registered, that is, while the provider is inactive and a
     * contacts URI was available.
     */
    private ContactsObserver            _contactsObserver = null;

    public LocalContactsProvider(Context context)
    {
        _context = context;
        _people = new GVector<GPerson>();
    }

    @Override
    public void start(GContactsListener listener, GHandler handler)
    {
        _listener = listener;
        _handler = handler;
        // Must run before refresh, since the job reads ContactsHelper's URIs, column lists,
        // filters and sort orders.
        ContactsHelper.Initialize();
        refresh();
    }

    @Override
    public void stop()
    {
        // Only an outstanding job needs cancelling; a null _refreshThread means nothing is
        // running.
        if (null != _refreshThread)
        {
            try
            {
                // Interrupts the pool thread. The job checks the interrupt flag before each query
                // and each merge step, and then skips posting its result.
                _futureTask.cancel(true);
            }
            catch (Throwable ex)
            {
            }
            // Clearing these lets a later refresh submit a new job even if the cancelled one is
            // still unwinding.
            _futureTask = null;
            _refreshThread = null;
        }
        // A completion that was already posted still replaces _people, but with no listener it
        // notifies nobody.
        _listener = null;
    }

    @Override
    public void setActive(boolean active)
    {
        if(active)
        {
            // While active, changes are picked up by explicit refreshes, so the observer is
            // removed.
            unregistrerObserver();
            if(this._changedInTheBackground)
            {
                this._changedInTheBackground = false;
                // A single refresh covers every change seen while inactive.
                refresh();
            }
        }
        else{
            //Register observer to catch contacts changes
            registerObserver();
        }
    }
    @Override
    public void refresh()
    {
        /*
         * If existing processing thread is running, just ignore this
         * request
         */
        if (null == _refreshThread)
        {
            // Without READ_CONTACTS, complete runs synchronously with an empty list. The listener
            // is then notified on the calling thread and _refreshThread stays null.
            if(!ContextHolder.checkPermission(_context, Manifest.permission.READ_CONTACTS)){
                complete(new GVector<GPerson>());
                return;
            }

            _refreshThread = new LocalContactsRefreshJob(this);
            // The job runs on a pool thread; its result returns through _handler, not through this
            // call.
            _futureTask    = BrirotoThreadPool.instance().submit(_refreshThread);
        }
    }

    public void registerObserver(){
        if(null == _contactsObserver){
            Uri contentUri;
            // When the reflected URI is null no observer is created, so changes made while
            // inactive go unnoticed.
            contentUri = Reflection._Contacts.CONTENT_URI();
            if(null != contentUri){
                _contactsObserver = new ContactsObserver();
                // Passing true also reports changes to URIs beneath contentUri, such as a single
                // contact's URI.
                _context.getContentResolver().registerContentObserver(contentUri, true, _contactsObserver);
            }
        }
    }

    public void unregistrerObserver(){
        if(_contactsObserver != null){
            // Nulling the field lets a later registerObserver create and register a fresh
            // observer.
            _context.getContentResolver().unregisterContentObserver(_contactsObserver);
            _contactsObserver = null;
        }
    }

    @Override
    public GVector<GPerson> getPeople()
    {
        // Returns the cached list itself; each completion replaces the reference rather than
        // modifying this list.
        return _people;
    }

    @Override
    public GDrawable loadAvatar(long id)
    {
        if(!ContextHolder.checkPermission(_context, Manifest.permission.READ_CONTACTS)) {
            return null;
        }

        // Passed unchanged to openContactPhotoInputStream; its meaning is defined by
        // Reflection._Contacts.
        boolean photo = false;

        CompressibleBitmap drawable = null;


        // The method returns null for a missing permission, a null contacts URI, no photo stream,
        // or an image that fails to decode.
        Uri uriContent = Reflection._Contacts.CONTENT_URI();
        if(null == uriContent)
        {
            return drawable;
        }
        // Appends the id as a final path segment; for example, id 42 adds /42.
        Uri uri = ContentUris.withAppendedId(uriContent, id);

        InputStream inputStream = Reflection._Contacts.openContactPhotoInputStream(this._context.getContentResolver(), uri, photo);

        if (inputStream != null)
        {
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                // The stream is closed right after decoding. A close failure is only logged, and
                // the decoded bitmap is still used.
                inputStream.close();
            } catch (IOException e) {
                Debug.ex(e, false);
            }

            if (bitmap != null)
            {
                drawable = new CompressibleBitmap(bitmap);
            }
        }

        return drawable;
    }

    /********************************************************
     *                         HELPERS                      *
     ********************************************************/

    protected void complete(GVector<GPerson> people)
    {
        /*
         * Cache the results, clear the thread and notify the listeners
         */
        _people = people;
        // Clearing the marker here lets the next refresh submit a new job.
        _refreshThread = null;
        if (null != _listener)
        {
            _listener.contactsProviderUpdateComplete(this);
        }
    }

    /********************************************************
     *                 WORK / COMPLETION THREADS            *
     ********************************************************/

    private static class LocalContactsRefreshJob implements Runnable
    {
        /**
         * Selector values for getTypeAsString, choosing between the phone and email type tables.
         */
        private final int PHONE_TYPE = 0;

        private final int EMAIL_TYPE = 1;

        private LocalContactsProvider _contactsProvider;
        /**
         * Filled on the pool thread, then handed to the completion, where it becomes the
         * provider's cached list.
         */
        private GVector<GPerson> _people;

        public LocalContactsRefreshJob(LocalContactsProvider contactsProvider)
        {
            _contactsProvider = contactsProvider;
            _people = new GVector<GPerson>();
        }

        @Override
        public void run()
        {
            queryLocalContacts();
            // An interrupted job, as after stop, discards its list instead of posting it.
            if (! Thread.currentThread().isInterrupted())
            {
                // Posting moves complete onto the handler's thread, so _people and the listener
                // are updated there rather than on the pool thread.
                _contactsProvider._handler.post(new LocalContactsRefreshComplete(_contactsProvider, _people));
            }
        }

        private void queryLocalContacts()
        {
            Cursor phoneCursor = null;
            Cursor emailCursor = null;
            Cursor postalCursor = null;
            ContentResolver contentResolver = _contactsProvider._context.getContentResolver();

            try
            {
                // Person that the previous row was added to; consecutive rows with the same id
                // extend it instead of adding a new entry.
                GPerson lastContact = null;

                // Integer.MAX_VALUE marks a cursor with no row pending, so it loses every id
                // comparison.
                int phoneContactId = Integer.MAX_VALUE;
                String phoneContactFirstName = null;
                String phoneContactLastName = null;
                // A null name means the cursor's current row has not yet been read into these
                // variables.
                String phoneContactName = null;

                int emailContactId = Integer.MAX_VALUE;
                String emailContactFirstName = null;
                String emailContactLastName = null;
                String emailContactName = null;

                int postalContactId = Integer.MAX_VALUE;
                String postalContactFirstName = null;
                String postalContactLastName = null;
                String postalContactName = null;

                boolean havePhone;
                boolean haveEmail;
                boolean havePostal;

                if (! Thread.currentThread().isInterrupted())
                {
                    // Each query is skipped after an interrupt; its cursor then stays null and
                    // counts as empty below.
                    phoneCursor = contentResolver.query(ContactsHelper.ms_uriPhone, ContactsHelper.ms_astrPhoneColumns, null, null, ContactsHelper.ms_strOrderByPhone);
                }
                if (! Thread.currentThread().isInterrupted())
                {
                    emailCursor = contentResolver.query(ContactsHelper.ms_uriEmail, ContactsHelper.ms_astrEmailColumns, ContactsHelper.ms_strWhereEmail, null, ContactsHelper.ms_strOrderByEmail);
                }
                if (! Thread.currentThread().isInterrupted())
                {
                    postalCursor = contentResolver.query(ContactsHelper.ms_uriPostal, ContactsHelper.ms_astrPostalColumns, ContactsHelper.ms_strWherePostal, null, ContactsHelper.ms_strOrderByPostal);
                }
                // moveToFirst returns false for an empty cursor, so that source takes no part in
                // the merge.
                havePhone = (null == phoneCursor) ? false : phoneCursor.moveToFirst();
                haveEmail = (null == emailCursor) ? false : emailCursor.moveToFirst();
                havePostal = (null == postalCursor) ? false : postalCursor.moveToFirst();

                // Merge the three cursors, always consuming the row with the lowest contact id next
                while ((havePhone || haveEmail || havePostal) && ! Thread.currentThread().isInterrupted())
                {
                    // Each cursor's current row is read only once, and its values persist across
                    // iterations until that row is consumed.
                    if (haveEmail && (null == emailContactName))
                    {
                        emailContactId = emailCursor.getInt(0);
                        emailContactName = Helpers.safeStr(emailCursor.getString(1));
                        emailContactFirstName = Helpers.safeStr(emailCursor.getString(2));
                        emailContactLastName = Helpers.safeStr(emailCursor.getString(3));
                    }
                    if (havePhone && (null == phoneContactName))
                    {
                        phoneContactId = phoneCursor.getInt(0);
                        phoneContactName = Helpers.safeStr(phoneCursor.getString(1));
                        phoneContactFirstName = Helpers.safeStr(phoneCursor.getString(2));
                        phoneContactLastName = Helpers.safeStr(phoneCursor.getString(3));
                    }
                    if (havePostal && (null == postalContactName))
                    {
                        postalContactId = postalCursor.getInt(0);
                        postalContactName = Helpers.safeStr(postalCursor.getString(1));
                        postalContactFirstName = Helpers.safeStr(postalCursor.getString(2));
                        postalContactLastName = Helpers.safeStr(postalCursor.getString(3));
                    }

                    // On equal ids phone rows go first, then email, then postal, which keeps one
                    // contact's rows adjacent. The merge relies on every cursor being ordered by
                    // the id in column 0. With phone ids 3 and 7, email id 3 and postal id 5, rows
                    // are consumed as phone 3, email 3, postal 5, phone 7, giving persons 3, 5 and
                    // 7 in that order.
                    if (havePhone && phoneContactId <= emailContactId && phoneContactId <= postalContactId)
                    {
                        lastContact = addPhones(_people, lastContact, phoneCursor, phoneContactId, phoneContactFirstName, phoneContactLastName, phoneContactName);
                        // Resetting id and name makes the next iteration read this cursor's new
                        // current row.
                        phoneContactId = Integer.MAX_VALUE;
                        phoneContactName = null;
                        havePhone = phoneCursor.moveToNext();
                    }
                    else if (haveEmail && emailContactId <= phoneContactId && emailContactId <= postalContactId)
                    {
                        // Same step as for phones: the email row joins lastContact or starts a new
                        // person, and the cursor advances.
                        lastContact = addEmails(_people, lastContact, emailCursor, emailContactId, emailContactFirstName, emailContactLastName, emailContactName);
                        emailContactId = Integer.MAX_VALUE;
                        emailContactName = null;
                        haveEmail = emailCursor.moveToNext();
                    }
                    else if (havePostal && postalContactId <= phoneContactId && postalContactId <= emailContactId)
                    {
                        // Postal rows are consumed only after phone and email rows with the same
                        // id.
                        lastContact = addPostal(_people, lastContact, postalCursor, postalContactId, postalContactFirstName, postalContactLastName, postalContactName);
                        postalContactId = Integer.MAX_VALUE;
                        postalContactName = null;
                        havePostal = postalCursor.moveToNext();
                    }
                }
            }
            catch (Throwable ex)
            {
                // Any failure ends the merge early. The persons gathered so far are still sorted
                // and, unless the thread was interrupted, posted.
                Debug.ex(ex, false);
            }
            // The cursors are closed outside the try block, so a failed query or merge still
            // releases them.
            if (null != phoneCursor)
            {
                phoneCursor.close();
            }
            if (null != emailCursor)
            {
                emailCursor.close();
            }
            if (null != postalCursor)
            {
                postalCursor.close();
            }
            // Sorting by name happens only after the merge, because the merge needs id order to
            // group rows.
            if (_people.length() > 1)
            {
                Collections.sort(_people, new ContactComparator());
            }
        }

        private GPerson addPostal(GVector<GPerson> people, GPerson lastContact, Cursor postalCursor, int postalContactId, String postalContactFirstName, String postalContactLastName, String postalContactName)
        {
            // A new PersonLocal is added whenever the id differs from the previous row's. This
            // gives one entry per id only because the merged rows arrive in id order.
            if ((null == lastContact) || (lastContact.getId() != postalContactId))
            {
                lastContact = new PersonLocal(postalContactId, postalContactFirstName, postalContactLastName, postalContactName, null);
                people.addElement(lastContact);
            }
            // Postal rows keep the raw type text from column 5, unlike phone and email rows, which
            // map a numeric type from column 4.
            String type = postalCursor.getString(5);
            String address = postalCursor.getString(6);
            // A row with an empty address still creates the person, just without a postal entry.
            if (! Helpers.isEmpty(address))
            {
                lastContact.addContact(new ContactPostal(type, address));
            }
            return lastContact;
        }

        private GPerson addPhones(GVector<GPerson> people, GPerson lastContact, Cursor phoneCursor, int phoneContactId, String phoneContactFirstName, String phoneContactLastName, String phoneContactName)
        {
            if ((null == lastContact) || (lastContact.getId() != phoneContactId))
            {
                lastContact = new PersonLocal(phoneContactId, phoneContactFirstName, phoneContactLastName, phoneContactName, null);
                people.addElement(lastContact);
            }
            // getTypeAsString gives null for unmapped codes, so the ContactPhone may receive a
            // null type.
            String type = getTypeAsString(PHONE_TYPE, phoneCursor.getInt(4));
            // Column 6 holds the number for phone rows, as it holds the address for email and
            // postal rows.
            String address = phoneCursor.getString(6);
            if (! Helpers.isEmpty(address))
            {
                lastContact.addContact(new ContactPhone(type, address));
            }
            return lastContact;
        }

        private GPerson addEmails(GVector<GPerson> people, GPerson lastContact, Cursor emailCursor, int emailContactId, String emailContactFirstName, String emailContactLastName, String emailContactName)
        {
            if ((null == lastContact) || (lastContact.getId() != emailContactId)
                )
            {
                lastContact = new PersonLocal(emailContactId, emailContactFirstName, emailContactLastName, emailContactName, null);
                people.addElement(lastContact);
            }
            // Email rows use the email table of getTypeAsString, whose codes differ from the phone
            // table.
            String type = getTypeAsString(EMAIL_TYPE, emailCursor.getInt(4));
            String address = emailCursor.getString(6);
            if (! Helpers.isEmpty(address))
            {
                lastContact.addContact(new ContactEmail(type, address));
            }
            return lastContact;
        }

        /**
         * Maps the contacts contract's numeric type codes to fixed labels and returns null for an
         * unknown code or selector.
         */
        private String getTypeAsString(int contactType, int type)
        {
            String result = null;
            switch (contactType)
            {
                case PHONE_TYPE:
                    switch (type)
                    {
                        case Phone.TYPE_ASSISTANT:
                            result = "assistant";
                            break;
                        case Phone.TYPE_CALLBACK:
                            result = "callback";
                            break;
                        case Phone.TYPE_CAR:
                            result = "car";
                            break;
                        case Phone.TYPE_COMPANY_MAIN:
                            result = "company main";
                            break;
                        case Phone.TYPE_CUSTOM:
                            result = "custom";
                            break;
                        case Phone.TYPE_FAX_HOME:
                            result = "home fax";
                            break;
                        case Phone.TYPE_FAX_WORK:
                            result = "work fax";
                            break;
                        case Phone.TYPE_HOME:
                            result = "home";
                            break;
                        case Phone.TYPE_ISDN:
                            result = "ISDN";
                            break;
                        case Phone.TYPE_MAIN:
                            result = "main";
                            break;
                        case Phone.TYPE_MMS:
                            result = "MMS";
                            break;
                        case Phone.TYPE_MOBILE:
                            result = "mobile";
                            break;
                        case Phone.TYPE_OTHER:
                            result = "other";
                            break;
                        case Phone.TYPE_OTHER_FAX:
                            result = "other fax";
                            break;
                        case Phone.TYPE_PAGER:
                            result = "pager";
                            break;
                        case Phone.TYPE_RADIO:
                            result = "radio";
                           break;
                        case Phone.TYPE_TELEX:
                            result = "telex";
                            break;
                        case Phone.TYPE_TTY_TDD:
                            result = "TTY/TDD";
                            break;
                        case Phone.TYPE_WORK:
                            result = "work";
                            break;
                        case Phone.TYPE_WORK_MOBILE:
                            result = "work mobile";
                            break;
                        case Phone.TYPE_WORK_PAGER:
                            result = "work pager";
                            break;
                    }
                    break;
                case EMAIL_TYPE:
                    switch (type)
                    {
                        case Email.TYPE_CUSTOM:
                            result = "custom";
                            break;
                        case Email.TYPE_HOME:
                            result = "home";
                            break;
                        case Email.TYPE_MOBILE:
                            result = "mobile";
                            break;
                        case Email.TYPE_OTHER:
                            result = "other";
                            break;
                        case Email.TYPE_WORK:
                            result = "work";
                            break;
                    }
                    break;
            }
            return result;
        }

        private static class ContactComparator implements Comparator<GPerson>
        {
            @Override
            public int compare(GPerson c1, GPerson c2)
            {
                // Primary order is the normalized name, with safeStr applied to both names before
                // comparing.
                int result = Helpers.safeStr(c1.getNormalizedName()).compareTo(Helpers.safeStr(c2.getNormalizedName()));
                if ((0 == result) && (0 == result))
                {
                    // Equal names fall back to class rank, putting PersonLocal (rank 0) before any
                    // other GPerson subclass (rank 2).
                    result = getRank(c1.getClass()) - getRank(c2.getClass());
                }
                return result;
            }

            int getRank(Class<? extends GPerson> type)
            {
                return (PersonLocal.class == type) ? 0 : 2;
            }
        }
    }

    /**
     * Carries a finished job's list onto the handler thread and hands it to complete.
     */
    private static class LocalContactsRefreshComplete implements Runnable
    {
        private LocalContactsProvider _contactsProvider;
        private GVector<GPerson> _people;

        public LocalContactsRefreshComplete(LocalContactsProvider contactsProvider, GVector<GPerson> people)
        {
            _contactsProvider = contactsProvider;
            _people = people;
        }

        @Override
        public void run()
        {
            _contactsProvider.complete(_people);
        }
    }

    private class ContactsObserver extends ContentObserver {

        public ContactsObserver()
        {
            // A null handler means onChange runs on the thread that delivers the notification
            // rather than being posted through a Handler.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // Only sets a flag; the refresh itself waits until the provider becomes active.
            super.onChange(selfChange);

            // contacts changed - mark cache to be invalidated
            LocalContactsProvider.this._changedInTheBackground = true;
        }

        @Override
        public boolean deliverSelfNotifications()
        {
            // Returning true means changes made by this process also set the flag.
            return true;
        }
    }
}
