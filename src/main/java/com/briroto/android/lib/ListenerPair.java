/*
 * A CardSubmitListener that only holds a card sync handler and a state holder, with no behaviour
 * of its own.
 */
package com.briroto.android.lib;

public final class ListenerPair implements CardSubmitListener {

    public CardSyncHandler cardSyncHandler;

    public StateHolder stateHolder;
}
