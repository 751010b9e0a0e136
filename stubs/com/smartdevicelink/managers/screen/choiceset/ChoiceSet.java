// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen.choiceset;

import com.smartdevicelink.proxy.rpc.TTSChunk;

import java.util.List;

public class ChoiceSet
{
    private final String _title;
    private final List<ChoiceCell> _choices;
    private final ChoiceSetSelectionListener _selectionListener;
    private List<TTSChunk> _initialPrompt;
    private ChoiceSetLayout _layout = ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST;

    public ChoiceSet(String title, List<ChoiceCell> choices, ChoiceSetSelectionListener listener)
    {
        _title = title;
        _choices = choices;
        _selectionListener = listener;
    }

    public String getTitle()
    {
        return _title;
    }

    public List<ChoiceCell> getChoices()
    {
        return _choices;
    }

    public ChoiceSetSelectionListener getChoiceSelectionListener()
    {
        return _selectionListener;
    }

    public List<TTSChunk> getInitialPrompt()
    {
        return _initialPrompt;
    }

    public void setInitialPrompt(List<TTSChunk> initialPrompt)
    {
        _initialPrompt = initialPrompt;
    }

    public void setLayout(ChoiceSetLayout layout)
    {
        _layout = layout;
    }
}
