/*
 * Models one invite: its channel type, optional subtype, recipient name and address, and the
 * server-assigned code, URL, state, text and view counters. createInvite checks input, infers a
 * zero type from the address with guessType and reduces group addresses through validateGroupName
 * before calling the constructor. An invite can also be filled through the setters or restored
 * with decode from the keys that encode writes. An integer state gates the lifecycle: create-only
 * flag, reference and request ticket change only while it is zero. A client-side send moves it
 * from 3 to 2 and then to 4 or 8, notifying the attached briroto's ticket protocol when one is
 * set.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GServerError;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Implementation of the Briroto API for an invite.
 *
 * @hide
 */
class Invite implements GInvitePrivate
{
    public Invite()
    {
        // State zero is the starting point that keeps setCreateOnly, setReference and
        // setRequestTicket open; the counters stay zero until setters or decode fill them.
        _type = 0;
        _visible = false;
        _createOnly = false;
        _state = 0;
        _createdTime = 0;
        _lastViewTime = 0;
        _viewers = 0;
        _viewing = 0;
    }

    /**
     * Builds an invite without validation; createInvite is the path that checks type, subtype and
     * group names before calling this.
     */
    public Invite(int type, String subtype, String name, String address)
    {
        _type = type;
        _subtype = subtype;
        _visible = false;
        _createOnly = false;
        if ((GInvite.TYPE_SHARE == type) && Helpers.isEmpty(address) && !Helpers.isEmpty(name))
        {
            // handle weirdness where address sometimes becomes the name on share
            _name = null;
            _address = name;
        }
        else
        {
            _name = name;
            _address = address;
        }
        _state = 0;
        _createdTime = 0;
        _lastViewTime = 0;
        _viewers = 0;
        _viewing = 0;
    }

    /**
     * Passes no subtype, so an app-type call here always returns null, since createInvite requires
     * a subtype for app invites.
     */
    public static GInvite createInvite(int type, String name, String address)
    {
        return createInvite(type, null, name, address);
    }

    /**
     * Returns null when the type is zero and cannot be guessed from the address, when an app
     * invite has no subtype, or when a group address fails validation; other types pass through
     * with no address checks.
     */
    public static GInvite createInvite(int type, String subtype, String name, String address)
    {
        // Filter out invalid input
        if (0 == type)
        {
            // Try to guess type based on address
            type = guessType(address);
            if (0 == type)
            {
                // Reached when guessType also yields zero, for example for "hello", which has no
                // group symbol, no '@' and no run of three digits.
                return null;
            }
        }
        // NOTE: Default is invisible
        boolean visible = false;
        // Check for an app invite
        if (GInvite.TYPE_APP == type)
        {
            // An app is required
            if (Helpers.isEmpty(subtype))
            {
                return null;
            }
        }
        // Otherwise check for a group address
        else if (GInvite.TYPE_GROUP == type)
        {
            // Visible for groups is automatic if it begins with #
            if (!Helpers.isEmpty(address) && address.startsWith("#"))
            {
                // The '#' test runs on the raw address before trimming, so " #dev" stays invisible
                // while "#dev" becomes visible; an address starting with '!' is a group too but
                // stays invisible.
                visible = true;
            }
            // Validate the group name
            address = Invite.validateGroupName(address, true);
            // validateGroupName trims and drops one leading '!' or '#', so "#dev" is stored as
            // "dev"; null means the name was empty, had an unsupported character or was only
            // digits.
            if (null == address)
            {
                return null;
            }
        }
        // Make sure subtype is lowercase
        subtype = Helpers.isEmpty(subtype) ? subtype : subtype.toLowerCase();
        // Create object
        Invite invite = new Invite(type, subtype, name, address);
        // Visibility is applied after construction because the constructor starts every invite
        // invisible; the subtype above was lowercased only when non-empty, so null stays null.
        invite.setVisible(visible);
        return invite;
    }

    //---------------------------------------------------------------------
    // GInvite interface
    //---------------------------------------------------------------------

    public int getType()
    {
        return _type;
    }

    public String getSubtype()
    {
        return _subtype;
    }

    public String getAddress()
    {
        return _address;
    }

    public String getName()
    {
        return _name;
    }

    /**
     * Stores the brand lowercased; a null or empty brand is stored unchanged, which leaves the
     * brand empty so a later applyBrand can set it.
     */
    public void setBrand(String brand)
    {
        if (Helpers.isEmpty(brand))
        {
            _brand = brand;
        }
        else
        {
            _brand = brand.toLowerCase();
        }
    }

    /**
     * Sets the brand only if none is set yet, so a brand given earlier through setBrand is kept
     * over one applied later.
     */
    public void applyBrand(String brand)
    {
        if (Helpers.isEmpty(_brand))
        {
            setBrand(brand);
        }
    }

    public String getBrand()
    {
        return _brand;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public boolean isCreateOnly()
    {
        return _createOnly;
    }

    public void setCreateOnly(boolean createOnly)
    {
        // Once the state is non-zero the call is ignored without any signal, so the flag is fixed
        // from then on.
        if (0 == _state)
        {
            _createOnly = createOnly;
        }
    }

    public String getCode()
    {
        return _code;
    }

    public String getReference()
    {
        return _reference;
    }

    public void setReference(String reference)
    {
        // Like setCreateOnly, the reference can change only while the state is zero; later calls
        // are dropped silently.
        if (0 == _state)
        {
            _reference = reference;
        }
    }

    public String getUrl()
    {
        return _url;
    }

    public int getState()
    {
        return _state;
    }

    public long getCreatedTime()
    {
        return _createdTime;
    }

    public long getLastViewTime()
    {
        return _lastViewTime;
    }

    public int getViewers()
    {
        return _viewers;
    }

    public int getViewing()
    {
        return _viewing;
    }

    /**
     * Moves from state 3 to state 2 and reports whether it did; from any other state nothing
     * changes and false is returned, so a second call in a row returns false.
     */
    public boolean initiateClientSideSend()
    {
        if (3 != _state)
        {
            return false;
        }
        _state = 2;
        return true;
    }

    /**
     * Accepts state 3 as well as state 2, so initiateClientSideSend may be skipped, but a code
     * must already be set or the call fails with false and no state change.
     */
    public boolean completeClientSideSend(boolean success)
    {
        if ((3 != _state && 2 != _state) || Helpers.isEmpty(_code))
        {
            return false;
        }
        // 4 and 8 are the values stateStringToEnum gives for "sent" and "failed".
        _state = success ? 4 : 8;
        // The ticket protocol is told about the new state only when this invite is attached to a
        // briroto.
        if (null != _briroto)
        {
            _briroto.getTicketProtocol().updateInvite(Helpers.wrapThis(this));
        }
        return true;
    }

    public String getText()
    {
        return _text;
    }

    public void setRequestTicket(GTicket ticket)
    {
        // only allow if not yet created
        if ((0 == _state) && Helpers.isEmpty(_code))
        {
            // Both a zero state and an empty code are required, so a code set through setCode or
            // decode closes this even while the state is still zero.
            _requestTicket = ticket;
        }
    }

    public GTicket getRequestTicket()
    {
        return _requestTicket;
    }

    public GServerError getError()
    {
        return _error;
    }

    public GInvite clone()
    {
        // Only type, subtype, name and address carry over; brand, visibility, state, code, URL,
        // text and the rest start fresh, and the constructor's share swap is applied again to the
        // copied name and address.
        return new Invite(_type, _subtype, _name, _address);
    }

    //---------------------------------------------------------------------
    // GInvitePrivate interface
    //---------------------------------------------------------------------

    public void setBriroto(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
    }

    public GBrirotoPrivate getBriroto()
    {
        return _briroto;
    }

    public void setState(int state)
    {
        // No transition check here, unlike the client-side send methods; any value is stored as
        // given, including zero, which reopens the state-gated setters.
        _state = state;
    }

    public void setType(int type)
    {
        _type = type;
    }

    public void setSubtype(String subtype)
    {
        _subtype = subtype;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public void setAddress(String address)
    {
        _address = address;
    }

    public void setCode(String code)
    {
        // A non-empty code is what completeClientSideSend requires and what blocks
        // setRequestTicket; unlike decode, the value is stored without
        // TicketCode.cleanupInviteCode.
        _code = code;
    }

    public void setUrl(String url)
    {
        _url = url;
    }

    public void setCreatedTime(long createdTime)
    {
        _createdTime = createdTime;
    }

    public void setLastViewTime(long lastViewTime)
    {
        _lastViewTime = lastViewTime;
    }

    public void setViewers(int viewers)
    {
        _viewers = viewers;
    }

    public void setViewing(int viewing)
    {
        _viewing = viewing;
    }

    public void setMessage(String message)
    {
        _message = message;
    }

    public String getMessage()
    {
        return _message;
    }

    public void setText(String text)
    {
        _text = text;
    }

    public void setError(GServerError error)
    {
        _error = error;
    }

    public void setPerson(GPerson person)
    {
        _person = person;
    }

    public GPerson getPerson()
    {
        return _person;
    }

    public void setAvatar(GImage avatar)
    {
        _avatar = avatar;
    }

    public GImage getAvatar()
    {
        return _avatar;
    }

    public void setTicketId(String ticketId)
    {
        _ticketId = ticketId;
    }

    public String getTicketId()
    {
        return _ticketId;
    }

    public boolean isEqual(GCommon object)
    {
        // Invites match on type plus case-insensitive subtype and address, so name, state and code
        // are ignored; the argument is cast to Invite and is expected to be one.
        Invite invite = (Invite) object;
        if (null == invite)
        {
            // A null argument casts to null and lands here, giving false.
            return false;
        }
        return ((_type == invite._type) &&
                Helpers.safeEqualsIgnoreCase(_subtype, invite._subtype) &&
                Helpers.safeEqualsIgnoreCase(_address, invite._address));
    }

    public void encode(GPrimitive output, int detail)
    {
        // Type, state, created time and visibility are written every time; the string fields below
        // only when non-empty, so decode reads absent keys for the rest.
        output.put(Helpers.staticString("type"), _type);
        output.put(Helpers.staticString("st"), _state);
        output.put(Helpers.staticString("cts"), _createdTime);
        output.put(Helpers.staticString("vis"), _visible);
        if (!Helpers.isEmpty(_subtype))
        {
            output.put(Helpers.staticString("subtype"), _subtype);
        }
        if (!Helpers.isEmpty(_name))
        {
            output.put(Helpers.staticString("name"), _name);
        }
        if (!Helpers.isEmpty(_address))
        {
            output.put(Helpers.staticString("addr"), _address);
        }
        if (!Helpers.isEmpty(_code))
        {
            output.put(Helpers.staticString("code"), _code);
        }
        if (!Helpers.isEmpty(_url))
        {
            output.put(Helpers.staticString("url"), _url);
        }
        if (!Helpers.isEmpty(_text))
        {
            output.put(Helpers.staticString("text"), _text);
        }
    }

    /**
     * Overwrites type, subtype, name, address, visibility, code, URL, state, created time and
     * text; brand, reference, view counters, ticket and attachments keep their current values.
     */
    public void decode(GPrimitive input)
    {
        _type = (int)input.getLong(Helpers.staticString("type"));
        _subtype = input.getString(Helpers.staticString("subtype"));
        _name = input.getString(Helpers.staticString("name"));
        _address = input.getString(Helpers.staticString("addr"));
        _visible = input.getBool(Helpers.staticString("vis"));
        String code = input.getString(Helpers.staticString("code"));
        // The code is normalised through TicketCode.cleanupInviteCode, whereas setCode stores its
        // argument untouched.
        _code = TicketCode.cleanupInviteCode(code);
        _url = input.getString(Helpers.staticString("url"));
        // State is restored as stored, so a decoded invite with a non-zero state has its
        // create-only flag and reference fixed, and a decoded code alone already blocks
        // setRequestTicket.
        _state = (int)input.getLong(Helpers.staticString("st"));
        _createdTime = input.getLong(Helpers.staticString("cts"));
        _text = input.getString(Helpers.staticString("text"));
    }

    //---------------------------------------------------------------------
    // Public static methods
    //---------------------------------------------------------------------

    public static boolean isServerSend(int type)
    {
        // The four types in the first group return true; the second group and any unlisted value
        // reach the shared default and return false.
        switch (type)
        {
            case GInvite.TYPE_ACCOUNT:
            case GInvite.TYPE_EMAIL:
            case GInvite.TYPE_GROUP:
            case GInvite.TYPE_EVERNOTE:
                return true;

            case GInvite.TYPE_TWITTER:
            case GInvite.TYPE_FACEBOOK:
            case GInvite.TYPE_LINK:
            case GInvite.TYPE_SMS:
            case GInvite.TYPE_APP:
            case GInvite.TYPE_SHARE:
            case GInvite.TYPE_CLIPBOARD:
            default:
                return false;
        }
    }

    public static boolean isAddressRequired(int type)
    {
        // Evernote appears in neither group, so like any unlisted value it reaches default and
        // returns false.
        switch (type)
        {
            case GInvite.TYPE_ACCOUNT:
            case GInvite.TYPE_EMAIL:
            case GInvite.TYPE_SMS:
            case GInvite.TYPE_GROUP:
            case GInvite.TYPE_SHARE:
            case GInvite.TYPE_APP:
                return true;

            case GInvite.TYPE_LINK:
            case GInvite.TYPE_FACEBOOK:
            case GInvite.TYPE_TWITTER:
            case GInvite.TYPE_CLIPBOARD:
            default:
                return false;
        }
    }

    public static String typeEnumToString(int typeEnum)
    {
        String typeStr;

        // Each known type maps to the lowercase name that typeStringToEnum accepts, so the two
        // round-trip; any other value becomes "unknown".
        switch (typeEnum)
        {
        case GInvite.TYPE_EMAIL:
            typeStr = Helpers.staticString("email");
            break;

        case GInvite.TYPE_SMS:
            typeStr = Helpers.staticString("sms");
            break;

        case GInvite.TYPE_LINK:
            typeStr = Helpers.staticString("link");
            break;

        case GInvite.TYPE_EVERNOTE:
            typeStr = Helpers.staticString("evernote");
            break;

        case GInvite.TYPE_FACEBOOK:
            typeStr = Helpers.staticString("facebook");
            break;

        case GInvite.TYPE_TWITTER:
            typeStr = Helpers.staticString("twitter");
            break;

        case GInvite.TYPE_ACCOUNT:
            typeStr = Helpers.staticString("account");
            break;

        case GInvite.TYPE_GROUP:
            typeStr = Helpers.staticString("group");
            break;

        case GInvite.TYPE_APP:
            typeStr = Helpers.staticString("app");
            break;

        case GInvite.TYPE_SHARE:
            typeStr = Helpers.staticString("share");
            break;

        case GInvite.TYPE_CLIPBOARD:
            typeStr = Helpers.staticString("clipboard");
            break;

        default:
            typeStr = Helpers.staticString("unknown");
            break;
        }

        return typeStr;
    }

    public static int typeStringToEnum(String typeStr)
    {
        int typeEnum = GInvite.TYPE_UNKNOWN;

        if (!Helpers.isEmpty(typeStr))
        {
            // Lowercasing makes the match case-insensitive, so "Email" maps to TYPE_EMAIL;
            // "unknown" and any unmatched text keep TYPE_UNKNOWN.
            typeStr = typeStr.toLowerCase();

            if (typeStr.equals("email"))
            {
                typeEnum = GInvite.TYPE_EMAIL;
            }
            else if (typeStr.equals("sms"))
            {
                typeEnum = GInvite.TYPE_SMS;
            }
            else if (typeStr.equals("link"))
            {
                typeEnum = GInvite.TYPE_LINK;
            }
            else if (typeStr.equals("evernote"))
            {
                typeEnum = GInvite.TYPE_EVERNOTE;
            }
            else if (typeStr.equals("facebook"))
            {
                typeEnum = GInvite.TYPE_FACEBOOK;
            }
            else if (typeStr.equals("twitter"))
            {
                typeEnum = GInvite.TYPE_TWITTER;
            }
            else if (typeStr.equals("account"))
            {
                typeEnum = GInvite.TYPE_ACCOUNT;
            }
            else if (typeStr.equals("group"))
            {
                typeEnum = GInvite.TYPE_GROUP;
            }
            else if (typeStr.equals("clipboard"))
            {
                typeEnum = GInvite.TYPE_CLIPBOARD;
            }
            else if (typeStr.equals("share"))
            {
                typeEnum = GInvite.TYPE_SHARE;
            }
            else if (typeStr.equals("app"))
            {
                typeEnum = GInvite.TYPE_APP;
            }
        }

        return typeEnum;
    }

    public static int stateStringToEnum(String stateStr)
    {
        // Matching is exact and case-sensitive, and stateStr must be non-null because equals is
        // called on it; "sent" gives 4, "sending" 1, "client" 2, "failed" 8 and any other text 0.
        return stateStr.equals("sent")    ? 4 :
               (stateStr.equals("sending") ? 1 :
               (stateStr.equals("client")  ? 2 :
               (stateStr.equals("failed")  ? 8 :
                                             0)));
    }

    public static int guessType(String address)
    {
        // Checks run in order: group symbol, leading '@', email shape, then a run of digits; the
        // first match wins and an address matching none returns TYPE_UNKNOWN.
        int type = GInvite.TYPE_UNKNOWN;

        if (!Helpers.isEmpty(address))
        {
            address = address.trim();
            if (!Helpers.isEmpty(address))
            {
                // Group names start with "!" or "#"
                char[] addrChars = address.toCharArray();
                int    len = address.length();
                // Only the first character decides the group branch, so "!" alone returns
                // TYPE_UNKNOWN and "!x" returns TYPE_GROUP without the other checks running.
                if (Invite.isGroupFirstSymbol(addrChars[0]))
                {
                    // Assume group if user provided something else after the symbol
                    if (len >= 2)
                    {
                        type = GInvite.TYPE_GROUP;
                    }
                }
                else
                {
                    // A twitter handle is assumed if it starts with @ (ie: @twitter)
                    boolean found = false;
                    int     idx = address.indexOf('@', 0);
                    // For example "@bob" gives idx 0 and TYPE_TWITTER; found then skips the email
                    // and digit checks.
                    if (0 == idx)
                    {
                        type = GInvite.TYPE_TWITTER;
                        found = true;
                    }

                    // An email is defined as something@somethingelse.something.
                    // The last . must follow the @ by at least one character and can't be the last character.
                    int n = address.lastIndexOf('.');
                    if (!found && (idx > 0) && (n > (idx + 1)) && ((n + 1) < len))
                    {
                        type = GInvite.TYPE_EMAIL;
                        found = true;
                    }

                    // A phone number is assumed if it has at least 3 digits in a row, ignoring separators.
                    if (!found)
                    {
                        int numDigits = 0;
                        for (n = 0; n < len; n++)
                        {
                            char c = addrChars[n];
                            // Dots, dashes, spaces and parentheses leave the count unchanged, so
                            // "5-5 5" reaches three digits and gives TYPE_SMS; any other
                            // character, such as a letter, resets it, so "5a5a5" is not SMS.
                            if ((c >= '0') && (c <= '9'))
                            {
                                numDigits++;
                                if (numDigits >= 3)
                                {
                                    type = GInvite.TYPE_SMS;
                                    break;
                                }
                            }
                            else if (('.' != c) && ('-' != c) && (' ' != c) && ('(' != c) && (')' != c))
                            {
                                numDigits = 0;
                            }
                        }
                    }
                }
            }
        }

        return type;
    }

    public static boolean isGroupFirstSymbol(char c)
    {
        return ('!' == c) || ('#' == c);
    }

    /**
     * Returns the code noted at each assignment; a leading group symbol is skipped, so only the
     * characters after it are checked.
     */
    public static int validateGroupName(String name)
    {
        int result = 0;  // Валидно

        // Пустые значения не допустимы
        if (Helpers.isEmpty(name))
        {
            result = 1;  // Пустое значение
        }
        // Выполняем проверку всех остальных символов
        else
        {
            boolean jus = true;
            char[] chars = Helpers.toCharArray(name);
            int first = 0;
            // Only one leading symbol is skipped, so in "!!a" the second '!' is checked as an
            // ordinary character and gives result 2.
            if (isGroupFirstSymbol(chars[first]))
            {
                first++;
            }
            for (int i = first, len = chars.length; i < len; i++)
            {
                char c = chars[i];
                // Digits may appear anywhere and leave jus true; every other accepted character, a
                // letter, '_', '{' or '}', clears it.
                if (Helpers.isDigit(c))
                {
                    continue;
                }
                jus = false;
                if (!Helpers.isLetter(c) && ('_' != c) && ('{' != c) && ('}' != c))
                {
                    result = 2;  // Неподдерживаемый символ
                    break;
                }
            }
            // Значение не должно состоять только из цифр
            if ((0 == result) && jus)
            {
                // Also reached when nothing follows the symbol, as for "#", because the loop does
                // not run and jus stays true; "a1" passes with 0 and "123" fails with 3.
                result = 3;  // Только числа
            }
        }

        return result;
    }

    /**
     * Returns the name without its leading symbol, trimmed when asked, or null if it is empty or
     * invalid; for example "  #team_1 " with trim true gives "team_1".
     */
    public static String validateGroupName(String name, boolean trim)
    {
        // Пустые значения не допустимы
        if (Helpers.isEmpty(name))
        {
            return null;
        }
        String value = trim ? name.trim() : name;
        // Если после подготовки пустых значений не осталось, выходим
        if (Helpers.isEmpty(value))
        {
            return null;
        }
        // Проверяем наличие первого символа
        if (isGroupFirstSymbol(value.charAt(0)))
        {
            value = Helpers.substr(value, 1);
        }
        // Если имя не является валидным, выходим
        if (validateGroupName(trim ? name.trim() : name) != 0)
        {
            // The check runs on the unstripped name, so "##a" is rejected: after the first '#' is
            // skipped, the second counts as an unsupported character.
            return null;
        }
        // Имя является валидным
        return value;
    }

    //---------------------------------------------------------------------
    // Private data.
    //---------------------------------------------------------------------

    private int                 _type;
    /**
     * Lowercased by createInvite when non-empty; app invites made through createInvite always
     * carry one.
     */
    private String              _subtype;
    private String              _name;
    private String              _address;
    /**
     * Lowercase whenever non-empty; applyBrand fills it only while empty, setBrand replaces it at
     * any time.
     */
    private String              _brand;
    /**
     * Settable only while the state is zero and no code is set.
     */
    private GTicket             _requestTicket;

    /**
     * Set automatically by createInvite for group addresses beginning with '#'.
     */
    private boolean             _visible;
    /**
     * Changeable only while the state is zero.
     */
    private boolean             _createOnly;

    /**
     * Zero initially; client-side sending moves it from 3 to 2 and then to 4 or 8, while setState
     * and decode can store any value.
     */
    private int                 _state;
    private long                _createdTime;
    /**
     * Kept only in memory: neither encode nor decode touches the last view time or the viewer
     * counts.
     */
    private long                _lastViewTime;
    private int                 _viewers;
    private int                 _viewing;

    /**
     * Must be non-empty for completeClientSideSend to succeed; once set it blocks
     * setRequestTicket.
     */
    private String              _code;
    private String              _url;
    private String              _reference;
    private String              _message;
    private String              _text;
    private GServerError        _error;

    private GPerson             _person;
    private GImage              _avatar;
    private String              _ticketId;

    /**
     * When non-null, completeClientSideSend reports the invite's new state through its ticket
     * protocol.
     */
    private GBrirotoPrivate     _briroto;
}
