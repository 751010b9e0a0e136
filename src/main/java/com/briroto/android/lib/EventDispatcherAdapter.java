/*
 * Adapts a HandoffSink to a PremiumInvitesManager, and the type field picks the behaviour of both
 * callbacks. send fires an event on the manager with a per-type code and the message, except that
 * type 1 passes null. dispatch hands the result to a per-type handler on the manager. For any type
 * outside 0 to 3, dispatch only fires an event with a null payload.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

public final class EventDispatcherAdapter implements HandoffSink {

	/**
	 * Fixed for the life of the instance. Values 0 to 3 pick a specific branch in both send and
	 * dispatch, and every other value takes the default branch.
	 */
	public final int type;
    /**
     * Builds the type 0 adapter, which passes results from dispatch to handleInviteUpdated.
     */
    public EventDispatcherAdapter(PremiumInvitesManager dispatcher) {
    	this.type = 0;
    	_dispatcher = dispatcher;
    }

    @Override
    public final void send(String errorMessage) {
    	switch (this.type) {
		case 0:
			PremiumInvitesManager.fireEvent(_dispatcher, 524288, errorMessage);
			break;
		case 1:
			PremiumInvitesManager.fireEvent(_dispatcher, 1, null);
			break;
		case 2:
			PremiumInvitesManager.fireEvent(_dispatcher, 4, errorMessage);
			break;
		case 3:
			PremiumInvitesManager.fireEvent(_dispatcher, 16, errorMessage);
			break;
		default:
			PremiumInvitesManager.fireEvent(_dispatcher, 131072, errorMessage);
			break;
		}
    }

    @Override
    public final void dispatch(JsonCommand command, GPrimitive result, GPrimitive props) {
    	switch (this.type) {
		case 0:
			PremiumInvitesManager.handleInviteUpdated(_dispatcher, result);
			break;
		case 1:
			PremiumInvitesManager.handleInvitesLoaded(_dispatcher, result);
			break;
		case 2:
			PremiumInvitesManager.handleInviteCreated(_dispatcher, result);
			break;
		case 3:
			PremiumInvitesManager.handleInviteConfirmed(_dispatcher, result);
			break;
		default:
			PremiumInvitesManager.fireEvent(_dispatcher, 65536, null);
			break;
		}
    }

	public EventDispatcherAdapter(final int type) {
		this.type = type;
	}

	public PremiumInvitesManager _dispatcher;
}
