// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen.choiceset;

import com.smartdevicelink.managers.CompletionListener;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads choice cells on the head unit (one choice set per cell, each with a new choice id) and
 * presents a choice set as a PerformInteraction; the pick goes to the set's selection listener
 * with the row it is in.
 */
public class ChoiceSetManager
{
    private static int _nextChoiceId = 1;

    private final SdlManager _sdlManager;

    public ChoiceSetManager(SdlManager sdlManager)
    {
        _sdlManager = sdlManager;
    }

    public void preloadChoices(List<ChoiceCell> choices, final CompletionListener listener)
    {
        List<ChoiceCell> toLoad = new ArrayList<>();
        for (ChoiceCell cell : choices)
        {
            if (cell.getChoiceId() < 0)
            {
                toLoad.add(cell);
            }
        }
        if (toLoad.isEmpty())
        {
            if (listener != null)
            {
                listener.onComplete(true);
            }
            return;
        }
        final int[] pending = { toLoad.size() };
        final boolean[] success = { true };
        for (ChoiceCell cell : toLoad)
        {
            cell.setChoiceId(_nextChoiceId++);
            Choice choice = new Choice();
            choice.setChoiceID(cell.getChoiceId());
            choice.setMenuName(cell.getText());
            choice.setVrCommands(cell.getVoiceCommands());
            CreateInteractionChoiceSet create = new CreateInteractionChoiceSet();
            create.setCorrelationID(CorrelationIdGenerator.generateId());
            create.setInteractionChoiceSetID(cell.getChoiceId());
            create.setChoiceSet(Collections.singletonList(choice));
            create.setOnRPCResponseListener(new OnRPCResponseListener()
            {
                @Override
                public void onResponse(int correlationId, RPCResponse response)
                {
                    success[0] &= response.getSuccess();
                    if (--pending[0] == 0 && listener != null)
                    {
                        listener.onComplete(success[0]);
                    }
                }
            });
            _sdlManager.sendRPC(create);
        }
    }

    public void presentChoiceSet(final ChoiceSet choiceSet, final InteractionMode mode)
    {
        preloadChoices(choiceSet.getChoices(), new CompletionListener()
        {
            @Override
            public void onComplete(boolean success)
            {
                List<Integer> ids = new ArrayList<>();
                for (ChoiceCell cell : choiceSet.getChoices())
                {
                    ids.add(cell.getChoiceId());
                }
                PerformInteraction interaction = new PerformInteraction();
                interaction.setCorrelationID(CorrelationIdGenerator.generateId());
                interaction.setInitialText(choiceSet.getTitle());
                interaction.setInitialPrompt(choiceSet.getInitialPrompt());
                interaction.setInteractionMode(mode);
                interaction.setInteractionChoiceSetIDList(ids);
                interaction.setOnRPCResponseListener(new OnRPCResponseListener()
                {
                    @Override
                    public void onResponse(int correlationId, RPCResponse response)
                    {
                        onInteractionResponse(choiceSet, (PerformInteractionResponse) response);
                    }
                });
                _sdlManager.sendRPC(interaction);
            }
        });
    }

    private static void onInteractionResponse(ChoiceSet choiceSet, PerformInteractionResponse response)
    {
        ChoiceSetSelectionListener listener = choiceSet.getChoiceSelectionListener();
        if (listener == null)
        {
            return;
        }
        if (response.getResultCode() == Result.SUCCESS && response.getChoiceID() != null)
        {
            List<ChoiceCell> choices = choiceSet.getChoices();
            for (int row = 0; row < choices.size(); row++)
            {
                if (choices.get(row).getChoiceId() == response.getChoiceID())
                {
                    listener.onChoiceSelected(choices.get(row), response.getTriggerSource(), row);
                    return;
                }
            }
        }
        listener.onError("Presenting the choice set ended: " + response.getResultCode());
    }
}
