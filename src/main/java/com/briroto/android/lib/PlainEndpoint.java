/*
 * Adds no members of its own; all of its behavior comes from AbstractCommonRecord.
 */
package com.briroto.android.lib;

public final class PlainEndpoint extends AbstractCommonRecord {
}
