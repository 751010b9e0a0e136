/*
 * Writes Page-frame fields into a GPrimitive map and creates new frames with defaults.
 * createFramePrimitive sets the id from the map's hashCode as a string, uses the given name for
 * both name and url, and sets loaderId "0", an empty mimeType and a fixed security origin. Callers
 * may overwrite any of these afterwards with the setters; encodeLocalFiles, for instance, replaces
 * the root frame's id with "0" and its url with an empty string.
 */
package com.briroto.android.rdbg;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class RDbgPageFrame {
//------------------------------------------------------------------------------
//  Frame Setters
//------------------------------------------------------------------------------
    public static void setId(GPrimitive frame, String frameId) {
        frame.put( Helpers.staticString("id"), frameId);
    }
    
    public static void setLoaderId(GPrimitive frame, String loaderId) {
        frame.put( Helpers.staticString("loaderId"), loaderId);
    }
    
    public static void setMimeType(GPrimitive frame, String mimeType) {
        frame.put( Helpers.staticString("mimeType"), mimeType);
    }
    
    public static void setUrl(GPrimitive frame, String url) {
        frame.put( Helpers.staticString("url"), url);
    }
    
    public static void setParentId(GPrimitive frame, String parentId) {
        frame.put( Helpers.staticString("parentId"), parentId);
    }
    
    public static void setName(GPrimitive frame, String name) {
        frame.put( Helpers.staticString("name"), name);
    }
    
    public static void setSecurityOrigin(GPrimitive frame, String securityOrigin) {
        frame.put( Helpers.staticString("securityOrigin"), securityOrigin);
    }
//------------------------------------------------------------------------------
//  Constructor Functions
//------------------------------------------------------------------------------
    public static GPrimitive createFramePrimitive(String name) {
        GPrimitive framePrimitive = CoreFactory.createPrimitive(2);
        // The id is the decimal string of the hashCode, so it is unique only as far as hash codes
        // differ.
        RDbgPageFrame.setId( framePrimitive, Helpers.toString(framePrimitive.hashCode()));
        RDbgPageFrame.setName(framePrimitive, name);
        // The url starts out equal to the name; RDbgPageDomain treats an empty url as the root
        // frame, so a root frame must have its url cleared explicitly.
        RDbgPageFrame.setUrl(framePrimitive, name);
        RDbgPageFrame.setLoaderId(framePrimitive, Helpers.staticString("0"));
        RDbgPageFrame.setMimeType(framePrimitive, Helpers.emptyString());
        RDbgPageFrame.setSecurityOrigin(framePrimitive, Helpers.staticString("com.briroto.clientapi.rdbg"));
        return framePrimitive;
    }    
}
