// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.proxy;

import com.smartdevicelink.proxy.rpc.AddCommand;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.ChangeRegistration;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.DeleteCommand;
import com.smartdevicelink.proxy.rpc.DeleteInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.MenuParams;
import com.smartdevicelink.proxy.rpc.SetAppIcon;
import com.smartdevicelink.proxy.rpc.SetDisplayLayout;
import com.smartdevicelink.proxy.rpc.SetGlobalProperties;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SubscribeButton;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;

import java.util.Vector;

//! Builds the 4.x requests from their fields.
public class RPCRequestFactory
{
    public static AddCommand buildAddCommand(Integer commandID, String menuText, Vector<String> vrCommands, Integer correlationID)
    {
        return buildAddCommand(commandID, menuText, null, null, vrCommands, correlationID);
    }

    public static AddCommand buildAddCommand(Integer commandID, String menuText, Integer parentID, Integer position,
                                             Vector<String> vrCommands, Integer correlationID)
    {
        AddCommand msg = new AddCommand();
        msg.setCorrelationID(correlationID);
        msg.setCmdID(commandID);
        msg.setVrCommands(vrCommands);
        if (menuText != null || parentID != null || position != null)
        {
            MenuParams menuParams = new MenuParams();
            menuParams.setMenuName(menuText);
            menuParams.setPosition(position);
            menuParams.setParentID(parentID);
            msg.setMenuParams(menuParams);
        }
        return msg;
    }

    public static Alert buildAlert(String ttsText, String alertText1, String alertText2, String alertText3,
                                   Boolean playTone, Integer duration, Vector<SoftButton> softButtons, Integer correlationID)
    {
        Alert msg = buildAlert(alertText1, alertText2, alertText3, duration, softButtons, correlationID);
        msg.setTtsChunks(TTSChunkFactory.createSimpleTTSChunks(ttsText));
        msg.setPlayTone(playTone);
        return msg;
    }

    public static Alert buildAlert(String alertText1, String alertText2, String alertText3, Integer duration,
                                   Vector<SoftButton> softButtons, Integer correlationID)
    {
        Alert msg = new Alert();
        msg.setCorrelationID(correlationID);
        msg.setAlertText1(alertText1);
        msg.setAlertText2(alertText2);
        msg.setAlertText3(alertText3);
        msg.setDuration(duration);
        msg.setSoftButtons(softButtons);
        return msg;
    }

    public static ChangeRegistration BuildChangeRegistration(Language language, Language hmiDisplayLanguage, Integer correlationID)
    {
        ChangeRegistration msg = new ChangeRegistration();
        msg.setCorrelationID(correlationID);
        msg.setLanguage(language);
        msg.setHmiDisplayLanguage(hmiDisplayLanguage);
        return msg;
    }

    public static CreateInteractionChoiceSet buildCreateInteractionChoiceSet(Vector<Choice> choiceSet, Integer interactionChoiceSetID, Integer correlationID)
    {
        CreateInteractionChoiceSet msg = new CreateInteractionChoiceSet();
        msg.setCorrelationID(correlationID);
        msg.setChoiceSet(choiceSet);
        msg.setInteractionChoiceSetID(interactionChoiceSetID);
        return msg;
    }

    public static DeleteCommand buildDeleteCommand(Integer commandID, Integer correlationID)
    {
        DeleteCommand msg = new DeleteCommand();
        msg.setCorrelationID(correlationID);
        msg.setCmdID(commandID);
        return msg;
    }

    public static DeleteInteractionChoiceSet buildDeleteInteractionChoiceSet(Integer interactionChoiceSetID, Integer correlationID)
    {
        DeleteInteractionChoiceSet msg = new DeleteInteractionChoiceSet();
        msg.setCorrelationID(correlationID);
        msg.setInteractionChoiceSetID(interactionChoiceSetID);
        return msg;
    }

    public static SetAppIcon buildSetAppIcon(String sdlFileName, Integer correlationID)
    {
        SetAppIcon msg = new SetAppIcon();
        msg.setCorrelationID(correlationID);
        msg.setSdlFileName(sdlFileName);
        return msg;
    }

    public static SetDisplayLayout BuildSetDisplayLayout(String displayLayout, Integer correlationID)
    {
        SetDisplayLayout msg = new SetDisplayLayout();
        msg.setCorrelationID(correlationID);
        msg.setDisplayLayout(displayLayout);
        return msg;
    }

    public static SetGlobalProperties buildSetGlobalProperties(String helpPrompt, String timeoutPrompt, Integer correlationID)
    {
        SetGlobalProperties msg = new SetGlobalProperties();
        msg.setCorrelationID(correlationID);
        msg.setHelpPrompt(TTSChunkFactory.createSimpleTTSChunks(helpPrompt));
        msg.setTimeoutPrompt(TTSChunkFactory.createSimpleTTSChunks(timeoutPrompt));
        return msg;
    }

    //! Status bar, media clock, media track and custom presets are not kept by this head unit.
    public static Show buildShow(String mainText1, String mainText2, String mainText3, String mainText4,
                                 String statusBar, String mediaClock, String mediaTrack, Image graphic,
                                 Vector<SoftButton> softButtons, Vector<String> customPresets,
                                 TextAlignment alignment, Integer correlationID)
    {
        Show msg = new Show();
        msg.setCorrelationID(correlationID);
        msg.setMainField1(mainText1);
        msg.setMainField2(mainText2);
        msg.setMainField3(mainText3);
        msg.setMainField4(mainText4);
        msg.setGraphic(graphic);
        msg.setSoftButtons(softButtons);
        msg.setAlignment(alignment);
        return msg;
    }

    public static SubscribeButton buildSubscribeButton(ButtonName buttonName, Integer correlationID)
    {
        SubscribeButton msg = new SubscribeButton();
        msg.setCorrelationID(correlationID);
        msg.setButtonName(buttonName);
        return msg;
    }
}
