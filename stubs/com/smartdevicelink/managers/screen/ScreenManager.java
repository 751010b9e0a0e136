// Stand-in for the SmartDeviceLink library (sdl_android) and the car head unit it talks to, which
// can't be had here: only the members this app calls.
package com.smartdevicelink.managers.screen;

import android.content.Context;

import com.smartdevicelink.managers.CompletionListener;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.file.filetypes.SdlArtwork;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetManager;
import com.smartdevicelink.proxy.RPCNotification;
import com.smartdevicelink.proxy.RPCResponse;
import com.smartdevicelink.proxy.rpc.Alert;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.Show;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.TTSChunk;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.SoftButtonType;
import com.smartdevicelink.proxy.rpc.enums.SpeechCapabilities;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.proxy.rpc.listeners.OnRPCResponseListener;
import com.smartdevicelink.util.CorrelationIdGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the app's screen (text fields, primary graphic, soft buttons), alerts and choice sets into
 * the head unit's Show, PutFile, Alert and choice-set requests, and calls a soft button's listener
 * when the head unit reports a press on it.
 */
public class ScreenManager
{
    private final SdlManager _sdlManager;
    private final Context _context;
    private final ChoiceSetManager _choiceSetManager;
    private final Set<String> _uploadedFiles = new HashSet<>();

    private String _textField1;
    private String _textField2;
    private String _textField3;
    private String _textField4;
    private SdlArtwork _primaryGraphic;
    private List<SoftButtonObject> _softButtonObjects = Collections.emptyList();
    private List<SoftButtonObject> _alertSoftButtonObjects = Collections.emptyList();
    private TextAlignment _textAlignment;
    private boolean _inTransaction;

    public ScreenManager(SdlManager sdlManager, Context context)
    {
        _sdlManager = sdlManager;
        _context = context;
        _choiceSetManager = new ChoiceSetManager(sdlManager);
    }

    public void beginTransaction()
    {
        _inTransaction = true;
    }

    public void setTextField1(String textField1)
    {
        _textField1 = textField1;
        updateIfNotInTransaction();
    }

    public void setTextField2(String textField2)
    {
        _textField2 = textField2;
        updateIfNotInTransaction();
    }

    public void setTextField3(String textField3)
    {
        _textField3 = textField3;
        updateIfNotInTransaction();
    }

    public void setTextField4(String textField4)
    {
        _textField4 = textField4;
        updateIfNotInTransaction();
    }

    public void setPrimaryGraphic(SdlArtwork primaryGraphic)
    {
        _primaryGraphic = primaryGraphic;
        updateIfNotInTransaction();
    }

    public void setSoftButtonObjects(List<SoftButtonObject> softButtonObjects)
    {
        _softButtonObjects = (softButtonObjects == null) ? Collections.<SoftButtonObject>emptyList() : softButtonObjects;
        updateIfNotInTransaction();
    }

    public void setTextAlignment(TextAlignment textAlignment)
    {
        _textAlignment = textAlignment;
        updateIfNotInTransaction();
    }

    //! Sends the screen set since beginTransaction() as one update.
    public void commit(CompletionListener listener)
    {
        _inTransaction = false;
        update(listener);
    }

    public void presentAlert(AlertView alertView, final AlertCompletionListener listener)
    {
        Alert alert = new Alert();
        alert.setCorrelationID(CorrelationIdGenerator.generateId());
        alert.setAlertText1(alertView.getText());
        alert.setAlertText2(alertView.getSecondaryText());
        alert.setDuration(alertView.getTimeout() * 1000);
        AlertAudioData audio = alertView.getAudio();
        if (audio != null)
        {
            TTSChunk chunk = new TTSChunk();
            chunk.setText(audio.getSpokenString());
            chunk.setType(SpeechCapabilities.TEXT);
            alert.setTtsChunks(Collections.singletonList(chunk));
            alert.setPlayTone(audio.isPlayTone());
        }
        _alertSoftButtonObjects = (alertView.getSoftButtons() == null) ? Collections.<SoftButtonObject>emptyList() : alertView.getSoftButtons();
        alert.setSoftButtons(toSoftButtons(_alertSoftButtonObjects));
        alert.setOnRPCResponseListener(new OnRPCResponseListener()
        {
            @Override
            public void onResponse(int correlationId, RPCResponse response)
            {
                _alertSoftButtonObjects = Collections.emptyList();
                if (listener != null)
                {
                    listener.onComplete(response.getSuccess(), null);
                }
            }
        });
        _sdlManager.sendRPC(alert);
    }

    public void preloadChoices(List<ChoiceCell> choices, CompletionListener listener)
    {
        _choiceSetManager.preloadChoices(choices, listener);
    }

    public void presentChoiceSet(ChoiceSet choiceSet, InteractionMode mode)
    {
        _choiceSetManager.presentChoiceSet(choiceSet, mode);
    }

    //! A press on a soft button of the screen or of the alert on display goes to its listener.
    public void onNotification(RPCNotification notification)
    {
        if (!(notification instanceof OnButtonPress))
        {
            return;
        }
        OnButtonPress press = (OnButtonPress) notification;
        if (press.getButtonName() != ButtonName.CUSTOM_BUTTON || press.getCustomButtonID() == null)
        {
            return;
        }
        List<SoftButtonObject> buttons = new ArrayList<>(_softButtonObjects);
        buttons.addAll(_alertSoftButtonObjects);
        for (SoftButtonObject button : buttons)
        {
            if (button.getButtonId() == press.getCustomButtonID() && button.getOnEventListener() != null)
            {
                button.getOnEventListener().onPress(button, press);
            }
        }
    }

    private void updateIfNotInTransaction()
    {
        if (!_inTransaction)
        {
            update(null);
        }
    }

    private void update(final CompletionListener listener)
    {
        uploadArtwork(_primaryGraphic);
        Show show = new Show();
        show.setCorrelationID(CorrelationIdGenerator.generateId());
        show.setMainField1(_textField1);
        show.setMainField2(_textField2);
        show.setMainField3(_textField3);
        show.setMainField4(_textField4);
        show.setAlignment(_textAlignment);
        show.setGraphic(toImage(_primaryGraphic));
        show.setSoftButtons(toSoftButtons(_softButtonObjects));
        show.setOnRPCResponseListener(new OnRPCResponseListener()
        {
            @Override
            public void onResponse(int correlationId, RPCResponse response)
            {
                if (listener != null)
                {
                    listener.onComplete(response.getSuccess());
                }
            }
        });
        _sdlManager.sendRPC(show);
    }

    private List<SoftButton> toSoftButtons(List<SoftButtonObject> objects)
    {
        List<SoftButton> buttons = new ArrayList<>();
        for (SoftButtonObject object : objects)
        {
            SoftButtonState state = object.getCurrentState();
            SoftButton button = new SoftButton();
            button.setSoftButtonID(object.getButtonId());
            button.setText(state == null ? null : state.getText());
            SdlArtwork artwork = state == null ? null : state.getArtwork();
            uploadArtwork(artwork);
            button.setImage(toImage(artwork));
            button.setType(artwork == null ? SoftButtonType.SBT_TEXT : SoftButtonType.SBT_BOTH);
            buttons.add(button);
        }
        return buttons;
    }

    private static Image toImage(SdlArtwork artwork)
    {
        if (artwork == null)
        {
            return null;
        }
        Image image = new Image();
        image.setValue(artwork.getName());
        image.setImageType(ImageType.DYNAMIC);
        return image;
    }

    //! Each file goes up once; the Show that names it is sent after it.
    private void uploadArtwork(SdlArtwork artwork)
    {
        if (artwork == null || _uploadedFiles.contains(artwork.getName()))
        {
            return;
        }
        PutFile putFile = new PutFile();
        putFile.setCorrelationID(CorrelationIdGenerator.generateId());
        putFile.setSdlFileName(artwork.getName());
        putFile.setFileType(artwork.getType());
        putFile.setPersistentFile(artwork.isPersistent());
        putFile.setBulkData(artwork.getFileData(_context));
        _uploadedFiles.add(artwork.getName());
        _sdlManager.sendRPC(putFile);
    }
}
