/*
 * Sends a newly added card object to the server and reconciles the card with the result.
 * CardImpl.addObject adds the object to the card locally and then calls start. start posts a
 * CardObjectsEndpoint whose results go to a dispatcher aimed at this task. The static helpers act
 * on a task's card and object: removeInternal takes the object off the card, and applyPrimitive
 * updates the object with returned data.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class AddCardObjectTask
	extends CardEventHandler
{
	public AddCardObjectTask(GBrirotoPrivate briroto,
							 GCardPrivate card,
							 GCardObjectPrivate object)
	{
		this.briroto = briroto;
		this.card = card;
		this.cardObject = object;
	}

	public void start()
	{
		GServerPost post = briroto.getServerPost();
		GCardPrivate card = this.card;
		GCardObjectPrivate object = this.cardObject;

		ResultDispatcher resultDispatcher = new CallbackDispatcher(21);
		resultDispatcher.target = Helpers.wrapThis(this);

		CardObjectsEndpoint endpoint = new CardObjectsEndpoint(resultDispatcher, card, object);
		post.invokeEndpoint(endpoint, true, true);
	}

	public static void runTask(AddCardObjectTask task)
	{
		task.dismissCard();
	}

	public static void removeInternal(AddCardObjectTask task)
	{
		GCardPrivate card = task.card;
		GCardObjectPrivate object = task.cardObject;

		card.removeObjectInternal(object);
	}

	public static void applyPrimitive(AddCardObjectTask task, GPrimitive primitive)
	{
		// Merging comes first so that listeners handling event 2048 see the updated object.
		CardDataMerger.merge(task.cardObject, primitive);

		GCardPrivate card = task.card;
		GBrirotoPrivate briroto = task.briroto;
		GCardObjectPrivate object = task.cardObject;
		card.eventsOccurred(briroto, 22, 2048, object);
	}

	public GCardObjectPrivate cardObject;
}
