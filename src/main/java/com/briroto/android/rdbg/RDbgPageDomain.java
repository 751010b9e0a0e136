/*
 * Answers the Page-domain requests for the resource tree and for a resource's content. Both
 * replies echo the request id, set error to null and put their payload under result. The tree
 * comes from RDbgPageFrameResourceTree.encodeLocalFiles. Content is read by name from the same app
 * root directory, checked against its listing first, and returned as plain text. Files whose names
 * match the `.dat` rule are pretty-printed by reformatJson before they are returned.
 */
package com.briroto.android.rdbg;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GDirectory;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class RDbgPageDomain {
//------------------------------------------------------------------------------
//  Methods
//------------------------------------------------------------------------------
    public static GPrimitive responseGetResourceTree(GPrimitive message, GBrirotoPrivate briroto) {
        long objId = message.getLong(Helpers.staticString("id"));
        GPrimitive responseEncoder = CoreFactory.createPrimitive(2);
        responseEncoder.put(Helpers.staticString("id"), objId);
        responseEncoder.putNull(Helpers.staticString("error"));
        GPrimitive result = CoreFactory.createPrimitive(2);
        GPrimitive frameResourceTree = RDbgPageFrameResourceTree.encodeLocalFiles(briroto);
        result.put(Helpers.staticString("frameTree"), frameResourceTree);
        responseEncoder.put(Helpers.staticString("result"), result);
        return responseEncoder;
    }
    
    public static GPrimitive responseGetResourceContent(GPrimitive message, GBrirotoPrivate briroto) {
        long objId = message.getLong(Helpers.staticString("id"));
        GPrimitive responseEncoder = CoreFactory.createPrimitive(2);
        responseEncoder.put(Helpers.staticString("id"), objId);
        responseEncoder.putNull(Helpers.staticString("error"));
        GPrimitive result = CoreFactory.createPrimitive(2);
        // The request must carry a params map with a url; the url is a bare file name from the
        // resource tree, not a path.
        GPrimitive parameters = message.get(Helpers.staticString("params"));
        String url = parameters.getString(Helpers.staticString("url"));
        
        String content;
        // encodeLocalFiles gives the root frame an empty url, so a content request for the root
        // frame lands here and gets placeholder text instead of a file read.
        if(Helpers.isEmpty(url)) {
            content = Helpers.staticString("This isn't actually a file. It's a weird placeholder for the root frame.");
        } else {
            // Opened with the same arguments as in encodeLocalFiles, so every name listed in the
            // tree resolves against this directory.
            GDirectory root = HalFactory.openDirectory(briroto.getContextHolder().getContext(), null, true);
            // A name missing from the listing and a failed read both yield null. For example, a
            // file deleted after the tree was sent produces the "no longer exists" message.
            content = isDirectoryEntry(root, url) ? root.readText(url) : null;
            if(content == null) {
                content = Helpers.staticString("This file no longer exists.");
            } else if ( url.endsWith(".dat") || url.startsWith(".dat") ) {
                content = reformatJson(content);
            }
        }
        
        result.put(Helpers.staticString("content"), content);
        // Content is always sent as text, including for `.jpg` entries.
        result.put(Helpers.staticString("base64Encoded"), false);
        responseEncoder.put(Helpers.staticString("result"), result);
        return responseEncoder;
    }

    /**
     * Exact, case-sensitive linear match of the name against the directory listing; a null listing
     * counts as not found.
     */
    private static boolean isDirectoryEntry(GDirectory root, String name) {
        GVector<String> contents = root.getContents();
        if (contents == null) {
            return false;
        }
        for (int i = 0; i < contents.length(); i++) {
            if (name.equals(contents.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A character-level pretty-printer: it does not parse or validate, it only re-spaces. Outside
     * strings it drops whitespace, starts a new indented line after `{`, `[` and `,` and before
     * `}` and `]`, and writes ": " for colons. For example, {"a":[1,2]} becomes five indented
     * lines ending with a closing brace at column 0.
     */
    private static String reformatJson(String jsonString) {
        StringBuilder newJson = new StringBuilder();
        String tabChars = Helpers.staticString("    ");
        int indentLevel = 0;
        boolean inString = false;
        char[] jsonChars = jsonString.toCharArray();
        int jsonLength = jsonString.length();
        
        for(int i=0; i<jsonLength; i++)
        {
            char currentChar = jsonChars[i];
            switch(currentChar) {
                case '{':
                case '[':
                    newJson.append(currentChar);
                    if(inString == false) {
                        newJson.append('\n');
                        // Indents by indentLevel + 1 before incrementing, which equals the new
                        // level, so the first member sits one level deeper than its opener.
                        for(int j = 0; j < indentLevel + 1; j++)
                        {
                            newJson.append(tabChars);
                        }
                        indentLevel++;
                    }
                    break;
                case '}':
                case ']':
                    if(inString == false)
                    {
                        // The level is lowered before indenting so the closer aligns with the line
                        // of its opener; on unbalanced input with extra closers the level goes
                        // negative and the loop simply adds no indent.
                        indentLevel--;
                        newJson.append('\n');
                        for(int j = 0; j < indentLevel; j++)
                        {
                            newJson.append(tabChars);
                        }
                    }
                    newJson.append(currentChar);
                    break;
                case ',':
                    newJson.append(currentChar);
                    if(inString == false) {
                        newJson.append('\n');
                        for(int j = 0; j < indentLevel; j++)
                        {
                            newJson.append(tabChars);
                        }
                    }
                    break;
                case ':':
                    if(inString == false) {
                        newJson.append(": ");
                    } else {
                        newJson.append(currentChar);
                    }
                    break;
                case '\t':
                case '\n':
                // Original whitespace outside strings is dropped so it does not stack with the
                // newlines and indents inserted above; inside strings it is kept as is.
                case ' ':
                    if(inString == true) {
                        newJson.append(currentChar);
                    }
                    break;
                case '"':
                    // A quote preceded by a backslash is escaped and does not toggle the string
                    // state; the check reads i - 1, so it is guarded by i > 0.
                    if(i > 0 && jsonChars[i - 1] != '\\') {
                        if(inString == false) {
                            inString = true;
                        } else {
                            inString = false;
                        }
                    }
                    newJson.append(currentChar);
                    break;
                default:
                    newJson.append(currentChar);
            }
        }
        
        return newJson.toString();
    }
}
