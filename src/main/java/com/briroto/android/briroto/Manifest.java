/*
 * Holds a single permission-name string constant, nested under a permission class.
 */
package com.briroto.android.briroto;

public final class Manifest
{
    public static final class permission
    {
        /**
         * The value is prefixed with the app's own package name.
         */
        public static final String RECEIVE_ADM_MESSAGE = "com.briroto.android.briroto.permission.RECEIVE_ADM_MESSAGE";
    }
}
