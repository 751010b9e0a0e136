/*
 * Value type for a travel mode: an int mode code plus optional settings. parseMode and modeName
 * convert between text and codes 0 to 5, with 0 standing for both default and unknown. encode and
 * decode store the mode under type and the settings under settings. isEqual compares the mode
 * first and then the settings.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

public class TravelMode implements GTravelMode {

    public int mode;
    public GPrimitive settings;

    //--------------------------------------------------------------------------
    // GTravelMode Interface
    //--------------------------------------------------------------------------
    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public GPrimitive getSettings() {
        return settings;
    }

    //--------------------------------------------------------------------------
    // Internal Static Functions
    //--------------------------------------------------------------------------
    public static int parseMode(String mode) {
        // Check for valid mode
        if(Helpers.isEmpty(mode))
            return 0;

        // Look for known type
        if(mode.equals("drive") || mode.equals("driving"))
            return 1;
        // Both the short and the long spelling map to the same code, but modeName returns only the
        // short one, so parseMode("bicycling") gives 2 and modeName(2) gives "cycle".
        if(mode.equals("cycle") || mode.equals("bicycling"))
            return 2;
        if(mode.equals("walk") || mode.equals("walking"))
            return 3;
        if(mode.equals("airline"))
            return 4;
        if(mode.equals("transit"))
            return 5;

        // Unknown
        return 0;
    }

    /**
     * Any code outside 1 to 5, including negatives, falls to "default". parseMode("default")
     * matches no name and returns 0, so a round trip through text keeps every code from 0 to 5.
     */
    public static String modeName(int mode) {
        switch(mode) {
        default:
        case 0: return Helpers.staticString("default");
        case 1: return Helpers.staticString("drive");
        case 2: return Helpers.staticString("cycle");
        case 3: return Helpers.staticString("walk");
        case 4: return Helpers.staticString("airline");
        case 5: return Helpers.staticString("transit");
        }
    }

    //--------------------------------------------------------------------------
    // Serialization
    //--------------------------------------------------------------------------
    /**
     * @inheritDoc
     */
    @Override
    public void decode(GPrimitive source)
    {
        // Restore attributes from serialized string; encode writes the mode under "type"
        mode = (int)source.getLong(Helpers.staticString("type"));
        // decode sets both fields from the source and does not merge with earlier values.
        settings = source.get(Helpers.staticString("settings"));
    }

    /**
     * @inheritDoc
     */
    @Override
    public void encode(GPrimitive target, int verbosity)
    {
        // Serialize all attribute names and values
        target.put(Helpers.staticString("type"), mode);
        // Settings are written only when present; the mode is always written.
        if(settings != null)
            target.put(Helpers.staticString("settings"), settings);
    }

    //--------------------------------------------------------------------------
    // GCommon Interface
    //--------------------------------------------------------------------------
    @Override
    public boolean isEqual(GCommon arg) {
        // Sanity check
        TravelMode test = (TravelMode)arg;
        // The cast runs before the null check, so an argument of another type throws
        // ClassCastException rather than returning false.
        if(test == null)
            return false;

        // Check mode first
        if(mode != test.mode)
            return false;

        // Next check settings
        GPrimitive testSettings = test.settings;
        // Settings match when both are null, or when both are present and isEqual holds; one null
        // and one present means unequal.
        if(settings == null) {
            if(testSettings != null)
                return false;
        } else {
            if(testSettings == null)
                return false;
            if(!settings.isEqual(testSettings))
                return false;
        }

        // Everything is the same
        return true;
    }

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------
    public TravelMode(int mode, GPrimitive settings) {
        this.mode = mode;
        this.settings = settings;
    }

    /**
     * Leaves mode at 0 and settings null until decode or direct assignment fills them.
     */
    public TravelMode() {
    }
}
