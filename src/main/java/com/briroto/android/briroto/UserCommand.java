/*
 * Classifies one line of user input by its leading character or prefix and validates it entirely
 * in the constructor, leaving the results in public fields. Prefix dispatch runs first and sets
 * the type. The shared hash and bang rules run next, then a catch-all for unknown or blank input.
 * Only the first error found is kept, and each error also posts an analytics event with a matching
 * key through ScreenEvent.
 */
package com.briroto.android.briroto;

import com.briroto.android.api.GGroupManager;
import com.briroto.android.briroto.firebase.analytics.ScreenEvent;

/**
 * UserCommand works out what the user meant by the text they entered: a hash,
 * a bang, a Briroto code, a URL or a debug command. Invalid input leaves an
 * error message in _error.
 */
public class UserCommand {

    public enum Type {
        Unknown,
        Hash,
        Bang,
        Code,
        Url,
        Debug,
    }

    public Type _type = Type.Unknown;
    /**
     * For hash, bang and debug input this is the input minus its prefix. For URLs and codes it is
     * the whole trimmed input, and for Unknown it stays null.
     */
    public String _text;
    public String _error;
    /**
     * Set only when the type is Debug.
     */
    public DebugHelpers.DebugCommand _debug;

    public UserCommand(String text) {
        // Null counts as empty input, so it ends as a blank-command error.
        String value = (null == text) ? "" : text.trim();
        if (value.startsWith("#")) {
            _type = Type.Hash;
        } else if (value.startsWith("!")) {
            _type = Type.Bang;
        } else if (value.startsWith("@") || value.startsWith("*")) {
            // The rest is trimmed and lower-cased before lookup. A name that is not recognised
            // leaves the type Unknown.
            String command = value.substring(1).trim().toLowerCase();
            DebugHelpers.DebugCommand debug = DebugHelpers.getDebugCommand(command);
            if (DebugHelpers.DebugCommand.Unknown != debug) {
                _type = Type.Debug;
                _text = command;
                _debug = debug;
            }
        } else if (value.startsWith("http:") || value.startsWith("https:") || value.startsWith("www.") || value.startsWith("briroto.") || value.startsWith("sandbox.") || value.startsWith("dev.") || value.startsWith("briroto:")) {
            _type = Type.Url;
            _text = value;
        } else if ((value.length() > 0) && isBrirotoLetterOrNumber(value.charAt(0))) {
            _type = Type.Code;
            _text = value;

            int letters = 0;
            // Hyphens are allowed but not counted, and any other character stops the scan with an
            // error.
            for (int ii = 0; ii < value.length(); ++ii) {
                char ch = value.charAt(ii);
                if (isBrirotoLetterOrNumber(ch)) {
                    ++letters;
                } else if ('-' != ch) {
                    _error = G.getStr(R.string.error_briroto_code_invalid_character);
                    ScreenEvent.instance().postError("error_briroto_code_invalid_character");
                    break;
                }
            }

            if (null == _error) {
                // "ab-cd-ef" counts six characters and passes, while "abc-de" counts five and is
                // too short.
                if (letters < 6) {
                    _error = G.getStr(R.string.error_briroto_code_too_short);
                    ScreenEvent.instance().postError("error_briroto_code_too_short");
                }
            }
        }

        //  Apply generic rules to a hash or a bang.
        if ((Type.Bang == _type) || (Type.Hash == _type)) {
            // For example, "#  foo" yields "foo".
            _text = value.substring(1).trim();

            GGroupManager groupMgr = BrirotoUtils.getGroupManager();
            // A name the group manager accepts skips every check below. Otherwise every path below
            // sets an error, including when there is no group manager.
            if ((null == groupMgr) || !groupMgr.isValidGroup(_text)) {
                //  Verify group contents. Only the first error is reported.
                int letters = 0;
                for (int ii=0; ii<_text.length(); ++ii) {
                    char ch = _text.charAt(ii);
                    // Character.isLetter also counts non-ASCII letters, unlike the ASCII-only
                    // check used for codes.
                    if (('_' == ch) || ('{' == ch) || ('}' == ch) || Character.isDigit(ch)) {
                        //  Fall through.
                    } else if (Character.isLetter(ch)) {
                        ++letters;
                    } else {
                        if (Type.Bang == _type) {
                            _error = G.getStr(R.string.error_bang_invalid_character);
                            ScreenEvent.instance().postError("error_bang_invalid_character");
                        } else {
                            _error = G.getStr(R.string.error_hash_invalid_character);
                            ScreenEvent.instance().postError("error_hash_invalid_character");
                        }
                        break;
                    }
                }

                //  Braces are allowed, but at least one letter is required.
                if (null == _error) {
                    if (letters < 1) {
                        if (Type.Bang == _type) {
                            _error = G.getStr(R.string.error_bang_too_short);
                            ScreenEvent.instance().postError("error_bang_too_short");
                        } else {
                            _error = G.getStr(R.string.error_hash_too_short);
                            ScreenEvent.instance().postError("error_hash_too_short");
                        }
                    }
                }

                // Well-formed names that are not known groups, such as "#team_1", are still
                // rejected here.
                if (null == _error) {
                    if (Type.Bang == _type) {
                        _error = G.getStr(R.string.error_bang_invalid);
                        ScreenEvent.instance().postError("error_bang_invalid");
                    } else {
                        _error = G.getStr(R.string.error_hash_invalid);
                        ScreenEvent.instance().postError("error_hash_invalid");
                    }
                }
            }
        }

        //  Report an unknown or blank command if no more specific error was found.
        if ((null == _error) && (Type.Unknown == _type)) {
            // The Unknown type never carries an error of its own, so this branch catches all input
            // that no earlier branch claimed.
            if (value.length() > 0) {
                _error = G.getStr(R.string.error_unknown_command);
                ScreenEvent.instance().postError("error_unknown_command");
            } else {
                _error = G.getStr(R.string.error_blank_command);
                ScreenEvent.instance().postError("error_blank_command");
            }
        }
    }

    /**
     * Only ASCII letters and digits qualify, so an accented letter makes a code invalid.
     */
    public static boolean isBrirotoLetterOrNumber(char ch) {
        return
            ((ch >= 'a') && (ch <= 'z')) ||
            ((ch >= 'A') && (ch <= 'Z')) ||
            ((ch >= '0') && (ch <= '9'));
    }
}
