/*
 * Marks a private handoff provider type that declares no members of its own.
 */
package com.briroto.android.lib;

interface GMojioService extends GHandoffProviderPrivate
{
}
