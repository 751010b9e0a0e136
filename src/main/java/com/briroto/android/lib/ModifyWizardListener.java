package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.GUiControlListener;
import com.briroto.android.lite.GTicketLite;

/**
 * Wizard listener used for modify events
 */
/* package */ class ModifyWizardListener
	implements GUiControlListener
{
	public ModifyWizardListener(GTicketLite ticketLite, GBriroto parent)
	{
		// Save off briroto and owner
		_ticketLite = ticketLite;
		_briroto = parent;
	}

	/**
	 * Wizard has been completed by user
	 */
	public void onCompleted()
	{
		// Clear our data
		_ticketLite = null;
		_briroto = null;
	}

	/**
	 * Wizard has been cancelled by user
	 */
	public void onCancelled()
	{
		// Forward to send wizard listener method to finish everything off
		SendWizardListener.wizardCancelled(_ticketLite, _briroto);

		// And clear our data immediately afterwards
		_ticketLite = null;
		_briroto = null;
	}

	private GTicketLite _ticketLite;
	private GBriroto _briroto;
}
