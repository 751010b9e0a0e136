/*
 * Filters a contact vector against a search constraint under bit flags and builds merged contacts
 * that carry only the methods the flags accept. With no listener the search runs synchronously
 * inside the constructor, so getContacts has its result at once. With a listener the object starts
 * itself as a worker thread; the result is stored and the listener called from a runnable posted
 * to the GBriroto handler. abort sets a volatile flag that the search checks before each contact,
 * so a background search can end early. Once the search ends it drops its reference to the input
 * vector.
 */
package com.briroto.android.briroto.contacts;


import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class ContactsList extends Thread implements GContactsList
{
    /**
     * Every field is assigned before start() runs, so the worker thread sees the full
     * configuration when run begins.
     */
    public ContactsList(
        		GBriroto briroto,
        		GVector<GContact> contacts,
				String constraint,
				int flags,
				GContactsListChangedListener listener
			)
    {
    	_briroto = briroto;
    	_contactsAll = contacts;
    	_constraint = constraint;
    	_flags = flags;
    	_listener = listener;

    	if (null == _listener) {
        	// The synchronous path never posts a runnable, so the listener is never called and the
        	// result is visible as soon as the constructor returns.
        	_contactsResult = getSearchResults();
    	} else {
    		// Runs one level below the caller's priority but never below the minimum: a caller at
    		// 5 gives 4, and a caller already at Thread.MIN_PRIORITY stays there.
    		setPriority(Math.max(Thread.currentThread().getPriority()-1,Thread.MIN_PRIORITY));
    		start();
    	}
    }

    @Override
    public void abort()
    {
    	_abort = true;
    }

    @Override
    public GArray<GContact> getContacts()
    {
    	// In listener mode this is null until the posted CompleteOnHandlerThread has run.
    	return _contactsResult;
    }

    @Override
    public void run()
    {
    	GVector<GContact> contacts = getSearchResults();
    	if (!_abort) {
    		// Results are handed to the Briroto handler thread, so the listener is always called
    		// there. After abort() nothing is posted, even though a partial list was built.
    		_briroto.getHandler().post(new CompleteOnHandlerThread(contacts));
    	}
    }

    /**
     * Carries one finished result list from the worker thread to the handler thread, where it is
     * published.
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
    		// The result is stored before the listener is notified, so a listener that calls
    		// getContacts gets this list.
    		_contactsResult = _contacts;
    		if (null != _listener) {
    			_listener.onContactsListChanged(ContactsList.this);
    		}
    	}
    	
    	private GVector<GContact> _contacts;
    }

    private GVector<GContact> getSearchResults()
    {
    	// Mode flags
    	boolean matchNameAny = ((_flags & 0x1) != 0);
    	boolean matchNameFull = ((_flags & 0x2) != 0);
    	// Prefix matching wins over equality: flags 0x6 give matchNameFull true and matchNameStart
    	// false, so names are compared by prefix, not by equality.
    	boolean matchNameStart = (!matchNameFull && (_flags & 0x4) != 0);
    	boolean matchPhoneAny = ((_flags & 0x10) != 0);
    	boolean matchPhoneDigits = ((_flags & 0x20) != 0);
    	boolean matchPhoneFuzzy = (!matchPhoneDigits && (_flags & 0x40) != 0);
    	boolean matchEmailAny = ((_flags & 0x100) != 0);
    	boolean matchEmailFull = ((_flags & 0x200) != 0);
    	boolean matchEmailStart = (!matchEmailFull && (_flags & 0x400) != 0);
    	boolean matchPostalAny = ((_flags & 0x1000) != 0);
    	boolean matchPostalFull = ((_flags & 0x2000) != 0);
    	boolean matchPostalStart = (!matchPostalFull && (_flags & 0x4000) != 0);
    	boolean matchNameRequired = ((_flags & 0x10000000) != 0);

    	// Normalized versions of the constraint
    	String normalizedName = null;
    	String normalizedPhone = null;
    	String normalizedPostal = null;
    	String normalizedEmail = null;

    	// Patterns to search for
    	String nameNameAny = null;
    	String nameEmailAny = null;
    	String namePostalAny = null;

    	// Build up constraints
    	if (!Helpers.isEmpty(_constraint)) {
        	if (matchNameFull || matchNameStart) {
        		normalizedName = ContactBase.getNormalizedName(_constraint);
    			if (matchNameFull) {
        			// The leading space lets indexOf find the constraint at the start of any later
        			// word, so a constraint normalized to "jo" matches a name normalized to "mary
        			// jones".
        			nameNameAny = (" " + normalizedName);
    			}
        	}
        	if (matchPhoneDigits) {
        		normalizedPhone = _constraint.replace("-", "").replace(".", "").replace(" ", "").replace("(", "").replace(")", "");
        	}
        	// Bits 0x20 and 0x40 never both apply, because fuzzy matching is disabled when digit
        	// matching is set.
        	if (matchPhoneFuzzy) {
        		normalizedPhone = MethodPhone.getNormalizedAddress(_constraint);
        	}
        	if (matchEmailFull || matchEmailStart) {
        		normalizedEmail = MethodEmail.getNormalizedAddress(_constraint);
        		if (matchEmailFull) {
        			// The "@" prefix lets the constraint also match the part of an address after
        			// the "@".
        			nameEmailAny = ("@" + normalizedEmail);
        		}
        	}
        	if (matchPostalFull || matchPostalStart) {
    			normalizedPostal = MethodPostal.getNormalizedAddress(_constraint);
    			if (matchPostalFull) {
        			namePostalAny = (" " + normalizedPostal);
    			}
        	}
    	}

    	// For all contacts
    	GVector<GContact> contacts = new GVector<GContact>();
    	// The abort check sits before each contact, so an aborted search returns the contacts
    	// gathered so far.
    	for (GContact original : Helpers.emptyIfNull(_contactsAll)) {
    		// Check for abort
    		if (_abort) {
    			break;
    		}

        	// Determine if should even process this contact
        	if (matchNameRequired && Helpers.isEmpty(original.getNormalizedName())) {
        		continue;
        	}

        	// Per-contact state
        	boolean allow = false;
        	boolean matches = false;
        	boolean stop = false;

        	// Match on name?
        	boolean matchName = false;
        	// matchName is worked out once per contact. When it is true, every phone, email and
        	// postal method of the contact counts as matching without its own comparison.
        	if (matchNameFull || matchNameStart) {
            	if (normalizedName != null) {
            		String other = original.getNormalizedName();
            		if (!Helpers.isEmpty(other)) {
                		if (matchNameFull) {
                			matchName = (other.startsWith(normalizedName) || other.indexOf(nameNameAny) >= 0);
                		} else {
                			matchName = other.equals(normalizedName);
                		}
            		}
            	} else {
            		matchName = true;
            	}
           	 	matches |= (matchNameAny && matchName);
        	}

        	// Merged contact, created once the first method is accepted
        	ContactBase parent = null;

        	// Search all methods
        	for (GMethod child : Helpers.emptyIfNull(original.getMethods())) {
        		boolean accept = false;
        		boolean matchMethod = false;

        		switch (child.getType()) {
        		case Phone:
            		// Under the name-required bit, a phone whose normalized address appears inside
            		// the contact's name drops the whole contact, because stop ends the method
            		// loop and blocks the add below.
            		if (matchNameRequired && original.getNormalizedName().contains(child.getNormalizedAddress())) {
            			stop = true;
            			break;
            		}
        			matchMethod = matchName;
        			if (!matchMethod && (matchPhoneDigits || matchPhoneFuzzy)) {
        				String address = child.getNormalizedAddress();
        				if (null == normalizedPhone) {
        					// An empty constraint makes every phone match.
        					matchMethod = true;
        				} else if (!Helpers.isEmpty(address)) {
    						if (matchPhoneDigits) {
    							matchMethod = (address.indexOf(normalizedPhone) >= 0);
    						} else {
								if (address.equals(normalizedPhone)) {
									matchMethod = true;
								} else {
                    				// Suffix rule example: an address of "15551234567" (11
                    				// characters) and a constraint of "5551234567" (10) match. A
                    				// 7-digit constraint never matches by suffix, because the
                    				// shorter side needs at least 10 characters.
                    				int len1 = address.length();
                    				int len2 = normalizedPhone.length();
                    				// Allow one number to be a suffix of the other (e.g. missing country code)
                    				if (len2 >= 10 && len1 > len2 && address.endsWith(normalizedPhone)) {
                    					matchMethod = true;
                    				} else if (len1 >= 10 && len2 > len1 && normalizedPhone.endsWith(address)) {
                    					matchMethod = true;
                    				}
								}
    						}
        				}
        			}
        			// A matching method is kept on the merged contact only when its kind's "Any"
        			// bit (0x10 here) is set.
        			accept = (matchPhoneAny && matchMethod);
        			break;

            	case Email:
            		if (matchNameRequired && original.getNormalizedName().contains(child.getNormalizedAddress())) {
            			stop = true;
            			break;
            		}
            		matchMethod = matchName;
            		if (!matchMethod && (matchEmailFull || matchEmailStart)) {
            			String other = child.getNormalizedAddress();
            			if (null == normalizedEmail) {
            				// An empty constraint makes every email match.
            				matchMethod = true;
            			} else if (!Helpers.isEmpty(other)) {
                    		if (matchEmailFull) {
                    			matchMethod = (other.startsWith(normalizedEmail) || other.indexOf(nameEmailAny) >= 0);
                    		} else {
                    			matchMethod = other.equals(normalizedEmail);
                    		}
            			} else {
            				matchMethod = false;
            			}
            		}
        			accept = (matchEmailAny && matchMethod);
            		break;

            	// Postal methods have no name-containment check, so they never set stop.
            	case Postal:
            		matchMethod = matchName;
            		if (!matchMethod && (matchPostalFull || matchPostalStart)) {
            			String other = child.getNormalizedAddress();
            			if (null == normalizedPostal) {
            				// An empty constraint makes every postal address match.
            				matchMethod = true;
            			} else if (!Helpers.isEmpty(other)) {
                    		if (matchPostalFull) {
                    			matchMethod = (other.startsWith(normalizedPostal) || other.indexOf(namePostalAny) >= 0);
                    		} else {
                    			matchMethod = other.equals(normalizedPostal);
                    		}
            			} else {
            				matchMethod = false;
            			}
            		}
        			accept = (matchPostalAny && matchMethod);
            		break;

            	default:
            		break;
            	}

        		// Should we stop processing?
        		if (stop) {
        			break;
        		}

        		// Under bit 0x1, a method match marks the whole contact as matching, even when the
        		// method itself is not accepted.
        		matches |= (matchNameAny && matchMethod);

        		if (accept) {
        			// The merged contact is created lazily, on the first accepted method, and only
        			// accepted methods are added to it.
        			if (null == parent) {
        				parent = new ContactMerged(original);
        			}
        			parent._methods.add(child);
        		}
        	}

        	// Only allow contacts that matched with something
        	if (!stop) {
            	// A contact that matched under bit 0x1 but had no accepted method is still added,
            	// as a merged contact with no added methods.
            	if (matches && matchNameAny && null == parent) {
            		parent = new ContactMerged(original);
            	}
            	allow = (null != parent);
            	if (allow) {
            		contacts.add(parent);
            	}
        	}
    	}

    	_contactsAll = null;
    	return contacts;
    }

    /**
     * The fields are volatile because the constructor, the worker thread and the handler thread
     * read and write them without locks.
     */
    private volatile GBriroto _briroto = null;
    private volatile GVector<GContact> _contactsAll = null;
    private volatile GVector<GContact> _contactsResult = null;
    private volatile String _constraint = null;
    private volatile int _flags = 0;
    private volatile GContactsListChangedListener _listener = null;
    private volatile boolean _abort = false;
}
