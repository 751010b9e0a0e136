/*
 * Presents a three-row menu on an SDL head unit for choosing between favorites, groups and
 * recents, then opens the matching screen. createSendBrirotoChoiceSet builds the cells and
 * preloads them. show wraps that same list in a ChoiceSet, so the builder has to run first. The
 * selection listener passes the chosen row index to onSelection, which posts the next screen to
 * the main thread. One shared instance is rebound to the caller's SdlManager on every instance
 * call.
 */
package com.briroto.android.briroto.partners.sdl.screens;

import app.AppHelper;

import com.briroto.android.briroto.G;
import com.briroto.android.briroto.R;
import com.briroto.android.briroto.partners.sdl.BaseChoiceSetSelectionListener;
import com.briroto.android.briroto.partners.sdl.SdlCurrentScreenManager;
import com.briroto.android.briroto.partners.sdl.SdlHelper;
import com.smartdevicelink.managers.SdlManager;
import com.smartdevicelink.managers.screen.choiceset.ChoiceCell;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSet;
import com.smartdevicelink.managers.screen.choiceset.ChoiceSetLayout;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.TriggerSource;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SdlSendBrirotoScreen extends SdlBaseScreen {

    /**
     * Created lazily on the first instance call and reused after that.
     */
    private static SdlSendBrirotoScreen _instance;
    /**
     * Holds the cells in display order and is replaced with a new list each time
     * createSendBrirotoChoiceSet runs.
     */
    private List<ChoiceCell> _choiceCellList;
    /**
     * These indices must follow the order in which createSendBrirotoChoiceSet adds the cells,
     * because onSelection receives the row index.
     */
    private static final int CHOICE_INDEX_SEND_FAV = 0;
    private static final int CHOICE_INDEX_SEND_GROUP = 1;
    private static final int CHOICE_INDEX_RECENTS = 2;

    private SdlSendBrirotoScreen() {
        super();
    }

    /**
     * The manager is reassigned on every call, so show and onSelection use whichever manager was
     * passed most recently.
     */
    public static SdlSendBrirotoScreen instance(SdlManager sdlManager) {
        if (_instance == null) {
            _instance = new SdlSendBrirotoScreen();
        }
        _instance._sdlManager = sdlManager;
        return _instance;
    }

    public void createSendBrirotoChoiceSet() {
        _choiceCellList = new LinkedList<>();

        String headerFavorites = loc(R.string.quick_header_favorites);
        String headerFavoritesNumbered = AppHelper.concat(1 + ".", headerFavorites);
        // The voice commands are the number-prefixed label, the plain label and the bare digit, so
        // the driver can say the label or its position (1, 2 or 3).
        ChoiceCell favoritesChoiceCell = new ChoiceCell(headerFavorites, Arrays.asList(headerFavoritesNumbered, headerFavorites, String.valueOf(1)), null);
        _choiceCellList.add(favoritesChoiceCell);

        String groups = loc(R.string.intro_groups);
        String groupsNumbered = AppHelper.concat(2 + ".", groups);
        ChoiceCell groupsChoiceCell = new ChoiceCell(groups, Arrays.asList(groupsNumbered, groups, String.valueOf(2)), null);
        _choiceCellList.add(groupsChoiceCell);

        String recents = loc(R.string.GRI_SDL_RECENTS);
        String recentsNumbered = AppHelper.concat(3 + ".", recents);
        ChoiceCell historyChoiceCell = new ChoiceCell(recents, Arrays.asList(recentsNumbered, recents, String.valueOf(3)), null);
        _choiceCellList.add(historyChoiceCell);

        // Uploads the cells before any ChoiceSet is presented; passing null means the result of
        // the preload is not observed here.
        _sdlManager.getScreenManager().preloadChoices(_choiceCellList, null);
    }

    @Override
     public void show() {
        super.show();

        // The listener ignores the cell and trigger source and forwards only rowIndex, which is
        // why the cell order above must match the CHOICE_INDEX constants.
        ChoiceSet choiceSet = new ChoiceSet(this.loc(R.string.GRI_FORD_DSP_SEND_BRIROTO), _choiceCellList, new BaseChoiceSetSelectionListener() {
            @Override
            public void onChoiceSelected(ChoiceCell choiceCell, TriggerSource triggerSource, int rowIndex) {
                SdlSendBrirotoScreen.this.onSelection(rowIndex);
            }
        });
        // The prompt is spoken through TTS when the choice set opens.
        choiceSet.setInitialPrompt(SdlHelper.buildTextTTSChunkList(this.loc(R.string.GRI_SDL_SAY_FAVS_GROUPS_RECENTS__)));
        choiceSet.setLayout(ChoiceSetLayout.CHOICE_SET_LAYOUT_LIST);
        _sdlManager.getScreenManager().presentChoiceSet(choiceSet, _interactionMode);
    }

    @Override
    public void onSelection(Integer rowIndex) {
        // Indices other than 0, 1 or 2 match no branch, and the selection then does nothing.
        if (rowIndex == CHOICE_INDEX_SEND_FAV) {
            // The delay is 0 ms when _interactionMode is MANUAL_ONLY and 1000 ms otherwise. For
            // example, after a voice-capable interaction the favorites screen appears one second
            // later.
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showFavorites(_interactionMode);
                }
            }, _interactionMode == InteractionMode.MANUAL_ONLY ? 0 : 1000);
        } else if (rowIndex == CHOICE_INDEX_SEND_GROUP) {
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showPrivateGroups(_interactionMode);
                }
            }, _interactionMode == InteractionMode.MANUAL_ONLY ? 0 : 1000);
        } else if (rowIndex == CHOICE_INDEX_RECENTS) {
            G.get().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    SdlCurrentScreenManager.instance(_sdlManager).showHistory(_interactionMode);
                }
            }, _interactionMode == InteractionMode.MANUAL_ONLY ? 0 : 1000);
        }
    }
}
