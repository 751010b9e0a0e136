package com.alvatec.map.data;

import com.alvatec.common.NBIObject;

import nbisdk.bc;
import nbisdk.er;
import nbisdk.fi;
import nbisdk.st;

/**
 * This class represents formatted text having different colors and fonts displayed to the end user.
 * The different text styles and fonts can be used for specifying the text associated with traffic,
 * text associated with POI summary etc.
 *
 */
public class FormattedText implements NBIObject {
    /**
     * Bold style font.
     */
    public static final byte BOLD_STYLE = 1;
    
    /**
     * Italic style font.
     */
    public static final byte ITALIC_STYLE = 3;
    
    /**
     * Large font size.
     */
    public static final byte LARGE_SIZE = 3;
    
    /**
     * String with value space
     */
    public static final String NEW_LINE = " ";
    
    /**
     * Normal font size.
     */
    public static final byte NORMAL_SIZE = 2;
    
    /**
     * Normal font style
     */
    public static final byte NORMAL_STYLE = 2;
    
    /**
     * Small font size.
     */
    public static final byte SMALL_SIZE = 1;

    // implementation
    private fi formattedText;

    /**
     * Constructor for an empty formatted text
     */
    public FormattedText() {
    }

    /**
     * Constructor for formatted text.
     * @param text A string representing the plain text.
     * @param color An integer representing the color of the text string.
     * @param fontStyle A byte representing the style of the text string.
     * @param fontSize A byte representing the font size of the text string.
     * @param newLine whether the text should begin in a new line
     */
    public FormattedText(String text, int color,
                         byte fontStyle, byte fontSize, boolean newLine) {
        // This builds a new fi from plain text with explicit colour, style, size and line flag.
        formattedText = new fi(text, color, fontStyle, fontSize, newLine);
    }

    /**
     * Constructor for formatted text.
     * @param loc A MapLocation representing the location string.
     * @param color An integer representing the color of the text string.
     * @param fontStyle A byte representing the style of the text string.
     * @param fontSize A byte representing the font size of the text string.
     * @param newLine A boolean used to indicate if the text should begin in a new line.
     */
    public FormattedText(MapLocation loc, int color, byte fontStyle,
                         byte fontSize, boolean newLine) {
        // loc must wrap an st for this cast to succeed; a null loc throws NullPointerException.
        formattedText = new fi((st) loc.getInternalObject(),
                                    color, fontStyle, fontSize, newLine);
    }

    /**
     * Constructor for formatted text.
     * @param route A RouteOptions representing the route setting string.
     * @param color An integer representing the color of the text string.
     * @param fontStyle A byte representing the style of the text string.
     * @param fontSize A byte representing the font size of the text string.
     * @param newLine A boolean used to indicate if the text should begin in a new line.
     */
    public FormattedText(RouteOptions route, int color, byte fontStyle,
                         byte fontSize, boolean newLine) {
        // route must wrap a bc for this cast to succeed; a null route throws NullPointerException.
        formattedText = new fi((bc) route.getInternalObject(),
                                    color, fontStyle, fontSize, newLine);
    }

    /**
     * Constructor for formatted text.
     * @param phone A Phone representing the phone number.
     * @param color An integer representing the color of the text string.
     * @param fontStyle A byte representing the style of the text string.
     * @param fontSize A byte representing the font size of the text string.
     * @param newLine A boolean used to indicate if the text should begin in a new line.
     */
    public FormattedText(Phone phone, int color, byte fontStyle, byte fontSize,
                         boolean newLine) {
        // phone must wrap an er for this cast to succeed; a null phone throws
        // NullPointerException.
        formattedText = new fi((er) phone.getInternalObject(), color, fontStyle, fontSize,
                             newLine);
    }

    /**
     * Constructor for formatted text.
     * @param text A string representing the text string.
     * @param color An integer representing the color of the text string.
     * @param href A url representing the url string.
     * @param newLine A boolean used to indicate if the text should begin in a new line.
     */
    public FormattedText(String text, int color, String href, boolean newLine) {
        // This form carries a link target in place of font style and size.
        formattedText = new fi(text, color, href, newLine);
    }

    /**
     * Constructor wrapping an internal formatted text object.
     * @param formattedText The internal formatted text object.
     */
    public FormattedText(Object formattedText) {
        // The object must be an fi, otherwise the cast throws ClassCastException.
        this.formattedText = (fi) formattedText;
    }

    /**
     * Get the font size name identified by an integer constant
     * @param fontSizeName A string representing the font size name corresponding to
     * an integer constant identifying the font size
     * @return the font size identified by an integer constant. The font size is returned
     * as a string. This can be used to parse the IDs associated with the font size.
     */
    public static byte getFontSize(String fontSizeName) {
        // The name is lowercased first so matching ignores case; a null name throws
        // NullPointerException.
        fontSizeName = fontSizeName.toLowerCase();

        // Matching is by substring and "large" is tested first. For example, "x-large" gives
        // LARGE_SIZE, and a name holding both words also gives LARGE_SIZE.
        if (fontSizeName.indexOf("large") >= 0) {
            return LARGE_SIZE;
        } else if (fontSizeName.indexOf("small") >= 0) {
            return SMALL_SIZE;
        }

        // Any name containing neither word falls back to NORMAL_SIZE.
        return NORMAL_SIZE;
    }

    /**
     * Get the font style name identified by an integer constant
     * @param fontStyleName A string identifying the font style name corresponding to
     * an integer constant identifying the font style. (BOLD | ITALIC) can be combined
     * to get BOLD ITALIC.
     * @return the font style identified by an integer constant. The font style is
     * returned as a string. This can be used to parse the IDs associated with the
     * font size.
     */
    public static byte getFontStyle(String fontStyleName) {
        // The name is lowercased first so matching ignores case; a null name throws
        // NullPointerException.
        fontStyleName = fontStyleName.toLowerCase();

        // "bold" is tested first, so "bold italic" returns BOLD_STYLE only; the two styles are not
        // merged into one value.
        if (fontStyleName.indexOf("bold") >= 0) {
            return BOLD_STYLE;
        } else if (fontStyleName.indexOf("italic") >= 0) {
            return ITALIC_STYLE;
        }
        // Any name containing neither word falls back to NORMAL_STYLE.
        return NORMAL_STYLE;
    }

    /**
     * Get the color of formatted text.
     * @return An integer representing the color of the formatted text.
     */
    public int getColor() {
        // Every getter reads the wrapped fi. After the no-argument constructor that field is null,
        // so these getters throw NullPointerException.
        return formattedText.getColor();
    }

    /**
     * Get the font size of formatted text.
     * @return A byte representing the font size of the formatted text.
     */
    public byte getFontSize() {
        return formattedText.getFontSize();
    }

    /**
     * Get the font style of formatted text.
     * @return A byte representing the font style of the formatted text.
     */
    public byte getFontStyle() {
        return formattedText.getFontStyle();
    }

    /**
     * Get the href value on the formatted text.
     * @return The href of the formatted text.
     */
    public String getHref() {
        return formattedText.getHref();
    }

    /**
     * @see com.alvatec.common.NBIObject#getInternalObject()
     */
    public Object getInternalObject() {
        return formattedText;
    }

    /**
     * Get the location of formatted text.
     * @return A MapLocation representing the location of the formatted text.
     */
    public MapLocation getLocation() {
        // Returns null when y gives null; otherwise a new MapLocation wrapper is built on each
        // call.
        if (formattedText.y() == null) {
            return null;
        } else {
            return new MapLocation(formattedText.y());
        }
    }

    /**
     * Get the phone number of formatted text.
     * @return A Phone representing the phone number of formatted text.
     */
    public Phone getPhoneNumber() {
        // Returns null when eO gives null; otherwise a new Phone wrapper is built on each call.
        if (formattedText.eO() == null) {
            return null;
        } else {
            return new Phone(formattedText.eO());
        }
    }

    /**
     * Get the route option of formatted text.
     * @return The route option of formatted text.
     */
    public RouteOptions getRouteSettings() {
        // Returns null when eP gives null; otherwise a new RouteOptions wrapper is built on each
        // call.
        if (formattedText.eP() == null) {
            return null;
        } else {
            return new RouteOptions(formattedText.eP());
        }
    }

    /**
     * Get the text of formatted text.
     * @return A string representing the text of formatted text.
     */
    public String getText() {
        return formattedText.getText();
    }

    /**
     * Whether the text is a new line.
     * @return true if the text is a new line.
     */
    public boolean isNewLine() {
        return formattedText.isNewLine();
    }
}
