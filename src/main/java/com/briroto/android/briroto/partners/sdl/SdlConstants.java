/*
 * Holds the fixed numeric ids and settings shared by the SmartDeviceLink integration.
 * SdlAppCommandsHelper.refreshCommand matches command ids 0 to 4 to rebuild each command, and
 * MENU_ID_SETTINGS is the parent of the speed and units items.
 */
package com.briroto.android.briroto.partners.sdl;

public class SdlConstants {
    public static final int TIMEOUT_MAX = 100000;
    public static final int VR_DELAY = 1000;

    public static final boolean ENABLE_LOGGING = true;

    public static final int MODIFY_MODE_NONE = 0;
    public static final int MODIFY_MODE_NEW = 1;
    public static final int MODIFY_MODE_ACTIVE = 2;

    /**
     * Parent id used by the settings submenu and by both of its items.
     */
    public static final int MENU_ID_SETTINGS = 1;

    /**
     * These must stay distinct from each other and below 100, where getNextFreeCommandId starts
     * counting.
     */
    public static final int COMMAND_ID_SETTINGS_SPEED = 0;
    public static final int COMMAND_ID_SETTINGS_UNITS = 1;
    public static final int COMMAND_ID_SEND_BRIROTO = 2;
    public static final int COMMAND_ID_FAVORITE = 3;
    public static final int COMMAND_ID_ACTIVES = 4;

    public static final int SOFT_BUTTON_ID_ACTIVE = 1;
    public static final int SOFT_BUTTON_ID_SEND = 2;
    public static final int SOFT_BUTTON_ID_FAVORITES = 3;
    public static final int SOFT_BUTTON_ID_CONFIRM_SEND = 4;
    public static final int SOFT_BUTTON_ID_MODIFY = 5;
    public static final int SOFT_BUTTON_ID_ETA = 6;
    public static final int SOFT_BUTTON_ID_ETA_WITH_BUFFER = 7;
    public static final int SOFT_BUTTON_ID_ETA_OTHER = 8;
    public static final int SOFT_BUTTON_ID_EXTEND = 9;
    public static final int SOFT_BUTTON_ID_ADD_DEST = 10;
    public static final int SOFT_BUTTON_ID_CHANGE_MSG = 11;
    public static final int SOFT_BUTTON_ID_NAV = 12;
    public static final int SOFT_BUTTON_ID_DO_NAV = 13;
    public static final int SOFT_BUTTON_ID_DISMISS = 14;
    public static final int SOFT_BUTTON_ID_REPLY = 15;
}
