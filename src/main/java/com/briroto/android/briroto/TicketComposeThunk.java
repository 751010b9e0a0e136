/*
 * Defers one of two FragmentFavoritesCompose calls on a stored ticket. invoke passes the GTicket,
 * the fragment and a Function0 action, in that order, to bindFavoriteTicket for selector 0 or to
 * openFavoriteTicket for any other value.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GTicket;

import kotlin.jvm.functions.Function0;

public final class TicketComposeThunk implements Function0 {

    public final int mSelector;
    public final GTicket mTicket;
    public final FragmentFavoritesCompose mCompose;
    /**
     * Forwarded, not run here; whether it is invoked depends on the called method.
     */
    public final Function0 mAction;

    public TicketComposeThunk(GTicket ticket, FragmentFavoritesCompose compose, Function0 action, int selector) {
        mSelector = selector;
        mTicket = ticket;
        mCompose = compose;
        mAction = action;
    }

    @Override
    public final Object invoke() {
        int selector = mSelector;
        Function0 action = mAction;
        FragmentFavoritesCompose compose = mCompose;
        GTicket ticket = mTicket;
        switch (selector) {
            case 0: return FragmentFavoritesCompose.bindFavoriteTicket(ticket, compose, action);
            default: return FragmentFavoritesCompose.openFavoriteTicket(ticket, compose, action);
        }
    }
}
