package com.briroto.android.lib;

/**
 * Superclass implementation of contact.
 */
abstract class ContactBase implements GContact {
    /**
     * Holds no state of its own.
     */
    ContactBase() {
        // Nothing to do
    }
}
