/*
 * Declares no members; it is an empty abstract base type.
 */
package com.briroto.android.briroto;

public abstract class DispatchBase {
}
