package com.briroto.android.lib;

/**
 * Fields stay null until a subclass assigns them; the getters return them as stored.
 */
abstract class ContactLocal extends ContactBase {
    protected String _label;

    protected String _address;

    /**
     * Kept apart from _address, so both the raw and the normalized form stay available.
     */
    protected String _normalizedAddress;

    ContactLocal() {
		//	Nothing to do
    }

    /**
	 * Gets the address for the contact.
	 * @return Contact address.
	 */
    public String getAddress() {
        return _address;
    }

    /**
     * Gets the normalized address for the contact.
     * @return Contact normalized address.
     */
    public String getNormalizedAddress() {
        return _normalizedAddress;
    }
}
