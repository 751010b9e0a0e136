// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen.choiceset;

import com.smartdevicelink.managers.file.filetypes.SdlArtwork;

import java.util.List;

//! One row of a choice set; the screen manager gives it a choice id when it is loaded.
public class ChoiceCell
{
    private final String _text;
    private final List<String> _voiceCommands;
    private final SdlArtwork _artwork;
    private int _choiceId = -1;

    public ChoiceCell(String text, List<String> voiceCommands, SdlArtwork artwork)
    {
        _text = text;
        _voiceCommands = voiceCommands;
        _artwork = artwork;
    }

    public String getText()
    {
        return _text;
    }

    public List<String> getVoiceCommands()
    {
        return _voiceCommands;
    }

    public SdlArtwork getArtwork()
    {
        return _artwork;
    }

    int getChoiceId()
    {
        return _choiceId;
    }

    void setChoiceId(int choiceId)
    {
        _choiceId = choiceId;
    }
}
