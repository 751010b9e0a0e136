/*
 * Holds one JSON value as a tagged union, where m_kind selects whether a scalar field, the vector
 * or the hashtable is meaningful. Containers hold further GPrimitive values, so trees are built
 * with the put and insert methods and read back with the get methods. Those getters fall back to
 * false, 0, 0.0 or null when the kind, key or index does not fit. Equality, hashing and cloning
 * recurse through the tree. merge folds another value into this one and uses isCompatible to
 * refuse kind changes unless the caller forces them.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GComparable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Primitive implementation.  Used to store JavaScript primitive values (as used in JSON).
 */
public class Primitive implements GPrimitive
{
    // Kind codes, as returned by type().
    private static final int TYPE_ARRAY     = 1;
    /**
     * The codes are distinct powers of two, 1 through 64, and every check in this class compares
     * them with == or a switch, never as masks.
     */
    private static final int TYPE_OBJECT    = 2;
    private static final int TYPE_NUMBER_F  = 4;
    private static final int TYPE_NUMBER_I  = 8;
    private static final int TYPE_BOOL      = 16;
    private static final int TYPE_STRING    = 32;
    private static final int TYPE_NULL      = 64;

    /**
     * Constructor.
     *
     * @param    kind                    kind of this primitive
     */
    public Primitive(int kind)
    {
        // m_array and m_entries are created only for their matching kinds and stay null otherwise,
        // which is how size, get, put and remove tell containers apart. Scalar fields stay at Java
        // defaults, so new Primitive(TYPE_BOOL) reads as false.
        m_kind = kind;
        m_array = (TYPE_ARRAY == kind) 
            ? new GVector<GPrimitive>() 
            : null;
        m_entries = (TYPE_OBJECT == kind) 
            ? new GHashtable<String,GPrimitive>() 
            : null;
    }

    /**
     * Checks whether right can be merged into left without changing types.
     */
    public static boolean isCompatible(GPrimitive left, GPrimitive right)
    {
        // Only the left side's kind chooses the rule. An array on the left accepts anything, since
        // merge appends to arrays. Objects need an object on the right, and scalars need exactly
        // the same kind.
        switch (left.type())
        {
            case TYPE_OBJECT:
                if (right.type() == TYPE_OBJECT) {
                // Keys present only on the right count as compatible because merge adds them as
                // fresh clones, so only keys on both sides are checked recursively. Example: left
                // {"a":1} and right {"a":"x","b":true} fail on "a" (integer against string), while
                // "b" is never tested.
                boolean ret = true;
                Enumeration<String> it = right.getKeys();
                    while (it.hasMoreElements())
                    {
                        String key = it.nextElement();
                        GPrimitive rightprim = right.get(key);
                        GPrimitive leftprim = left.get(key);
                        if (null != leftprim)
                        {
                            // &= keeps scanning after a mismatch instead of returning early, but
                            // the result is the same: false once any shared key fails.
                            ret &= isCompatible(leftprim, rightprim);
                        }
                    }
                    return ret;
                } else {
                    return false;
                }
            case TYPE_ARRAY:
                return true;
            default:
                return (right.type() == left.type());
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE
    ////////////////////////////////////////////////////////////////////////

    /*! @see GPrimitive#size */
    public int size()
    {
        // Scalars and null report 0, because only containers have a size.
        if (null != m_array)
            return m_array.size();
        if (null != m_entries)
            return m_entries.size();
        return 0;
    }

    ////////////////////////////////////////////////////////////////////////
    // STANDARD INTERFACE
    ////////////////////////////////////////////////////////////////////////

    /*! @see GPrimitive#isEqual */
    public boolean isEqual(GCommon obj)
    {
        Primitive other = (Primitive)obj;
        if (null == other)
            return false;
        // Kinds must match first, so an integer 1 and a float 1.0 are unequal even though both
        // hold 1 in m_long and 1.0 in m_double.
        if (m_kind != other.m_kind)
            return false;

        switch (m_kind)
        {
            case TYPE_NULL:
                return true;
            case TYPE_BOOL:
                return (m_bool == other.m_bool);
            case TYPE_STRING:
                return Helpers.safeEquals(m_string, other.m_string);
            case TYPE_NUMBER_F:
                // Plain == on doubles means a float holding NaN is not equal even to itself, while
                // 0.0 and -0.0 compare equal.
                return (m_double == other.m_double);
            case TYPE_NUMBER_I:
                return (m_long == other.m_long);
            case TYPE_ARRAY:
                {
                    // Arrays are equal only element by element in the same order, so [1,2] and
                    // [2,1] differ.
                    int len = m_array.size();
                    if (len != other.m_array.size())
                        return false;
                    for (int ii = 0; ii < len; ++ii)
                    {
                        GPrimitive lp = m_array.elementAt(ii);
                        GPrimitive rp = other.m_array.elementAt(ii);
                        if (! lp.isEqual(rp))
                            return false;
                    }
                    return true;
                }
            case TYPE_OBJECT:
                {
                    // With equal sizes, finding every key of this object in the other with an
                    // equal value is enough, and key order plays no part.
                    if (m_entries.size() != other.m_entries.size())
                        return false;
                    Enumeration<String> it = m_entries.keys();
                    while (it.hasMoreElements())
                    {
                        String key = it.nextElement();
                        GComparable lp = m_entries.get(key);
                        GPrimitive rp = other.m_entries.get(key);
                        if ((null == rp) || (! lp.isEqual(rp)))
                            return false;
                    }
                    return true;
                }
            default:
                return true;
        }
    }

    /**
     * Bridges to java.lang equality so Primitive can sit in hashed collections; anything that is
     * not a Primitive, including null, is unequal.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof Primitive))
            return false;
        return isEqual((GCommon)obj);
    }

    /*! @see GPrimitive#hashCode */
    public int hashCode()
    {
        // m_hash is assigned only here and is rebuilt on every call, so it follows later changes.
        m_hash = null;
        if (null == m_hash)
        {
            m_hash = new HashCodeBuilder();

            switch (m_kind)
            {
                case TYPE_ARRAY:
                    {
                        int count = m_array.size();
                        // Appending element hashes in index order mirrors the order-sensitive
                        // comparison in isEqual.
                        for (int ii = 0; ii < count; ++ii)
                        {
                            GPrimitive item = m_array.elementAt(ii);
                            m_hash.append(item.hashCode());
                        }
                    }
                    break;
                case TYPE_OBJECT:
                    {
                        Enumeration<String> it = m_entries.keys();
                        // Values are summed so the result does not depend on the hashtable's
                        // enumeration order. Keys are not hashed, which still agrees with isEqual
                        // because equal objects have equal values.
                        int sum = 0;
                        while (it.hasMoreElements()) {
                            String key = it.nextElement();
                            GPrimitive value = m_entries.get(key);
                            sum += value.hashCode();
                        }
                        m_hash.append(sum);
                    }
                    break;
                case TYPE_NUMBER_F:
                    m_hash.append(m_double);
                    break;
                case TYPE_NUMBER_I:
                    m_hash.append(m_long);
                    break;
                case TYPE_BOOL:
                    // true contributes 0 and false contributes 1.
                    m_hash.append(m_bool ? 0 : 1);
                    break;
                case TYPE_STRING:
                    m_hash.appendString(m_string);
                    break;
                case TYPE_NULL:
                    m_hash.append(0);
                    break;
                default:
                    break;
            }
        }
        return m_hash.toHashCode();
    }

    /*! @see GPrimitive#clone */
    public GPrimitive clone()
    {
        // The constructor allocates an empty container of the same kind, which the switch below
        // fills.
        Primitive clonedObj = new Primitive(m_kind);

        // All scalar fields are copied whatever the kind, so values left over from earlier set
        // calls carry into the clone too.
        clonedObj.m_long = m_long;
        clonedObj.m_bool = m_bool;
        clonedObj.m_double = m_double;
        clonedObj.m_string = m_string;
        switch (m_kind)
        {
            case TYPE_ARRAY:
            {
                int size = m_array.size();
                for (int ii = 0; ii < size; ++ii) {
                    GPrimitive item = m_array.elementAt(ii);
                    // Each element is copied through its own clone, which gives a deep copy when
                    // every node is a Primitive.
                    clonedObj.m_array.addElement(item.clone());
                }
                break;
            }
            case TYPE_OBJECT:
            {
                Enumeration<String> iter = m_entries.keys();
                while (iter.hasMoreElements()) {
                    String key = iter.nextElement();
                    GPrimitive item = m_entries.get(key);
                    clonedObj.m_entries.put(key, item.clone());
                }
                break;
            }
        default:
            break;
        }
        return clonedObj;
    }

    ////////////////////////////////////////////////////////////////////////
    // GPRIMITIVE INTERFACE
    ////////////////////////////////////////////////////////////////////////

    /*! @see GPrimitive#isBool */
    public boolean isBool() { return (TYPE_BOOL == m_kind); }

    /*! @see GPrimitive#isNull */
    public boolean isNull() { return (TYPE_NULL == m_kind); }

    /*! @see GPrimitive#isDouble */
    public boolean isDouble() { return (TYPE_NUMBER_F == m_kind); }

    /*! @see GPrimitive#isLong */
    public boolean isLong() { return (TYPE_NUMBER_I == m_kind); }

    /*! @see GPrimitive#isString */
    public boolean isString() { return (TYPE_STRING == m_kind); }

    /*! @see GPrimitive#isArray */
    public boolean isArray() { return (TYPE_ARRAY == m_kind); }

    /*! @see GPrimitive#isObject */
    public boolean isObject() { return (TYPE_OBJECT == m_kind); }

    /*! @see GPrimitive#type */
    public int type() { return m_kind; }

    /*! @see GPrimitive#getBool */
    public boolean getBool() { return m_bool; }

    /*! @see GPrimitive#getDouble */
    public double getDouble() { return m_double; }

    /*! @see GPrimitive#getLong */
    public long getLong() { return m_long; }

    /*! @see GPrimitive#getString */
    public String getString() { return m_string; }

    /*! @see GPrimitive#getArray */
    public GArray<GPrimitive> getArray() { return m_array; }

    /*! @see GPrimitive#getKeys */
    public Enumeration<String> getKeys()
    {
        // Non-objects return null rather than an empty enumeration, so callers must check before
        // iterating.
        if (null == m_entries)
        {
            return null;
        }
        return m_entries.keys();
    }

    /*! @see GPrimitive#get(int) */
    public GPrimitive get(int index)
    {
        if (null == m_array)
        {
            return null;
        }
        // An index at or past the end gives null instead of reaching the vector.
        if (m_array.size() <= index)
        {
            return null;
        }
        return m_array.elementAt(index);
    }

    /*! @see GPrimitive#get(String) */
    public GPrimitive get(String key)
    {
        if (null == m_entries)
        {
            return null;
        }
        return m_entries.get(key);
    }

    /*! @see GPrimitive#hasKey */
    public boolean hasKey(String key)
    {
        if (null == m_entries)
        {
            return false;
        }
        return m_entries.containsKey(key);
    }

    /*! @see GPrimitive#put */
    public void putNull(String key)
    {
        if (null == m_entries)
        {
            return;
        }
        // Stores a fresh null primitive under the key, replacing any existing entry; on a
        // non-object the call does nothing.
        m_entries.put(key, new Primitive());
    }

    /*! @see GPrimitive#put */
    public void putNull(int index)
    {
        // The index forms only overwrite an existing slot, and an index at or past the size is
        // ignored rather than growing the array. Example: on [1,2], putNull(2) leaves the array
        // unchanged, so use the value-only put to append.
        if ((null == m_array) || (m_array.size() <= index))
        {
            return;
        }
        m_array.setElementAt(new Primitive(), index);
    }

    /*! @see GPrimitive#put */
    public void put(String key, double value)
    {
        if (null == m_entries)
        {
            return;
        }
        // Scalar puts wrap the value in a new Primitive of the matching kind before storing it.
        m_entries.put(key, new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(int index, double value)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return;
        }
        m_array.setElementAt(new Primitive(value), index);
    }

    /*! @see GPrimitive#put */
    public void put(double value)
    {
        if (null == m_array)
        {
            return;
        }
        // The value-only forms append to the end of an array and are ignored on any other kind.
        m_array.addElement(new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(String key, long value)
    {
        if (null == m_entries)
        {
            return;
        }
        m_entries.put(key, new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(int index, long value)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return;
        }
        m_array.setElementAt(new Primitive(value), index);
    }

    /*! @see GPrimitive#put */
    public void put(long value)
    {
        if (null == m_array)
        {
            return;
        }
        m_array.addElement(new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(String key, boolean value)
    {
        if (null == m_entries)
        {
            return;
        }
        m_entries.put(key, new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(int index, boolean value)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return;
        }
        m_array.setElementAt(new Primitive(value), index);
    }

    /*! @see GPrimitive#put */
    public void put(boolean value)
    {
        if (null == m_array)
        {
            return;
        }
        m_array.addElement(new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(String key, String value)
    {
        if (null == m_entries)
        {
            return;
        }
        m_entries.put(key, new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(int index, String value)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return;
        }
        m_array.setElementAt(new Primitive(value), index);
    }

    /*! @see GPrimitive#put */
    public void put(String value)
    {
        if (null == m_array)
        {
            return;
        }
        m_array.addElement(new Primitive(value));
    }

    /*! @see GPrimitive#put */
    public void put(String key, GPrimitive value)
    {
        if (null == m_entries)
        {
            return;
        }
        // The value goes to the container as given, with no clone, unlike the clones merge makes
        // for new keys.
        m_entries.put(key, value);
    }

    /*! @see GPrimitive#put */
    public void put(int index, GPrimitive value)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return;
        }
        m_array.setElementAt(value, index);
    }

    /*! @see GPrimitive#put */
    public void put(GPrimitive value)
    {
        if (null == m_array)
        {
            return;
        }
        m_array.addElement(value);
    }

    /*! @see GPrimitive#insert */
    public void insert(int index, GPrimitive value)
    {
        // Unlike put, insert accepts an index equal to the size, which appends at the end; larger
        // indexes are ignored.
        if ((null == m_array) || (m_array.size() < index))
        {
            return;
        }
        m_array.insertElementAt(value,index);
    }

    /*! @see GPrimitive#remove */
    public void remove(String key)
    {
        if (null == m_entries)
        {
            return;
        }
        m_entries.remove(key);
    }

    /*! @see GPrimitive#remove */
    public void remove(int index)
    {
        if (null == m_array)
        {
            return;
        }
        m_array.removeElementAt(index);
    }

    /*! @see GPrimitive#remove */
    public void remove(GPrimitive value)
    {
        if (null == m_array)
        {
            return;
        }
        m_array.removeElement(value);
    }

    /*! @see GPrimitive#getBool */
    public boolean getBool(String key)
    {
        if (null == m_entries)
        {
            return false;
        }
        // A missing key yields false, the same as a stored false, so callers that need to tell
        // them apart should call hasKey first.
        GPrimitive item = m_entries.get(key);
        if (null == item)
        {
            return false;
        }
        return item.getBool();
    }

    /*! @see GPrimitive#getBool */
    public boolean getBool(int index)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return false;
        }
        GPrimitive item = m_array.elementAt(index);
        // The child's getBool is returned without checking its kind; for a Primitive made by a
        // number constructor that is the untouched default false.
        return item.getBool();
    }

    /*! @see GPrimitive#getDouble */
    public double getDouble(String key)
    {
        if (null == m_entries)
        {
            return 0.0;
        }
        GPrimitive item = m_entries.get(key);
        if (null == item)
        {
            return 0.0;
        }
        // Because the long and double constructors fill both number fields, this returns an
        // integer child's value as a double, so 7 gives 7.0.
        return item.getDouble();
    }

    /*! @see GPrimitive#getDouble */
    public double getDouble(int index)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return 0.0;
        }
        GPrimitive item = m_array.elementAt(index);
        return item.getDouble();
    }

    /*! @see GPrimitive#getLong */
    public long getLong(String key)
    {
        if (null == m_entries)
        {
            return 0;
        }
        GPrimitive item = m_entries.get(key);
        if (null == item)
        {
            return 0;
        }
        // On a float child this returns the truncated value stored by the double constructor, so
        // 2.9 gives 2 and -2.9 gives -2.
        return item.getLong();
    }

    /*! @see GPrimitive#getLong */
    public long getLong(int index)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return 0;
        }
        GPrimitive item = m_array.elementAt(index);
        return item.getLong();
    }

    /*! @see GPrimitive#getString */
    public String getString(String key)
    {
        if (null == m_entries)
        {
            return null;
        }
        GPrimitive item = m_entries.get(key);
        if (null == item)
        {
            return null;
        }
        return item.getString();
    }

    /*! @see GPrimitive#getString */
    public String getString(int index)
    {
        if ((null == m_array) || (m_array.size() <= index))
        {
            return null;
        }
        GPrimitive item = m_array.elementAt(index);
        return item.getString();
    }

    /*! @see GPrimitive#setNull */
    public void setNull()
    {
        // Dropping the string and containers makes size return 0 and key or index lookups return
        // null afterwards; m_bool, m_double and m_long keep their old values.
        m_kind = TYPE_NULL;
        m_string = null;
        m_array = null;
        m_entries = null;
    }

    /*! @see GPrimitive#set */
    public void set(boolean value)
    {
        // Each scalar set switches the kind and drops the containers and string but leaves the
        // other scalar fields as they were, so after set(true) on an integer 5, getLong still
        // returns 5.
        m_kind = TYPE_BOOL;
        m_bool = value;
        m_string = null;
        m_array = null;
        m_entries = null;
    }

    /*! @see GPrimitive#set */
    public void set(double value)
    {
        m_kind = TYPE_NUMBER_F;
        // Unlike the double constructor, set(double) does not refresh m_long, so getLong returns
        // whatever was stored before.
        m_double = value;
        m_string = null;
        m_array = null;
        m_entries = null;
    }

    /*! @see GPrimitive#set */
    public void set(long value)
    {
        m_kind = TYPE_NUMBER_I;
        // Likewise m_double is not updated here, so getDouble keeps its earlier value.
        m_long = value;
        m_string = null;
        m_array = null;
        m_entries = null;
    }

    /*! @see GPrimitive#set */
    public void set(String value)
    {
        m_kind = TYPE_STRING;
        m_string = value;
        m_array = null;
        m_entries = null;
    }

    /*! @see GPrimitive#setArray */
    public void setArray()
    {
        m_kind = TYPE_ARRAY;
        m_string = null;
        // A fresh empty container replaces any previous one, discarding its contents even if this
        // was already an array.
        m_array = new GVector<GPrimitive>();
        m_entries = null;
    }

    /*! @see GPrimitive#setObject */
    public void setObject()
    {
        m_kind = TYPE_OBJECT;
        m_string = null;
        m_array = null;
        m_entries = new GHashtable<String,GPrimitive>();
    }

    /*! @see GPrimitive#merge */
    public boolean merge(GPrimitive p, boolean flag)
    {
        // Without the force flag, a merge that would change a kind is refused before anything is
        // modified, so a false result at this point leaves this tree as it was.
        if ((!flag) && (!isCompatible(Helpers.wrapThis(this), p)))
        {
            return false;
        }
        if (TYPE_ARRAY == m_kind)
        {
            // An array target never changes kind. An array source is appended element by element
            // as clones, and any other source is passed to put as one element without cloning.
            // Example: merging [3] into [1,2] gives [1,2,3], and merging "x" gives [1,2,"x"].
            if (TYPE_ARRAY == p.type()) {
                            Enumeration<GPrimitive> it = p.getArray().elements();
            while (it.hasMoreElements()) {
                GPrimitive o = it.nextElement();
                put(o.clone());
            }
            } else {
                put (p);
            }
            return true;
        }
        // Forced merges and same-kind merges reach this point, and from here the source's kind
        // decides the result.
        if ((flag) || (m_kind == p.type()))
        {
            switch (p.type())
            {
                case TYPE_OBJECT:
                {
                    // Only a forced merge gets here with a non-object, which is replaced by an
                    // empty object before the keys are copied.
                    if (m_kind != TYPE_OBJECT)
                    {
                        setObject();
                    }
                    Enumeration<String> it = p.getKeys();
                    while (it.hasMoreElements())
                    {
                        String key = it.nextElement();
                        GPrimitive src = p.get(key);
                        // Shared keys merge recursively with the same flag, and the child's
                        // boolean result is not used. New keys receive clones, so the source tree
                        // is not shared. Example: {"a":1} merged with {"a":2,"b":true} becomes
                        // {"a":2,"b":true}.
                        GPrimitive dst = get(key);
                        if (null != dst)
                        {
                            dst.merge(src, flag);
                        }
                        else
                        {
                            put(key, src.clone());
                        }
                    }
                    return true;
                }
                case TYPE_ARRAY:
                    // Arrays returned earlier, so this is reached only when this value is not an
                    // array. A forced merge here turns it into a new array that holds clones of
                    // the source elements.
                    setArray();
                    {
                            Enumeration<GPrimitive> it = p.getArray().elements();
            while (it.hasMoreElements()) {
                GPrimitive o = it.nextElement();
                put(o.clone());
            }
                    }
                    return true;
                case TYPE_NULL:
                    setNull();
                    return true;
                case TYPE_STRING:
                    set(p.getString());
                    return true;
                case TYPE_BOOL:
                    set(p.getBool());
                    return true;
                case TYPE_NUMBER_F:
                    set(p.getDouble());
                    return true;
                case TYPE_NUMBER_I:
                    set(p.getLong());
                    return true;
                default:
                    return true;
            }
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    // DATA MEMBERS
    ////////////////////////////////////////////////////////////////////////

    public int                              m_kind;
    /**
     * Scalar fields can keep stale values after the kind changes, so only the field that matches
     * m_kind is meaningful.
     */
    public boolean                          m_bool;
    public double                           m_double;
    public long                             m_long;
    public String                           m_string;

    /**
     * Non-null only while m_kind is TYPE_ARRAY, as kept by the constructors and set methods shown.
     */
    public GVector<GPrimitive> m_array;

    /**
     * Non-null only while m_kind is TYPE_OBJECT, as kept by the constructors and set methods
     * shown.
     */
    public GHashtable<String,GPrimitive> m_entries;

    public HashCodeBuilder                  m_hash;

    public Primitive(boolean value)
    {
        m_kind = TYPE_BOOL;
        m_bool = value;
    }

    public Primitive(double value)
    {
        m_kind = TYPE_NUMBER_F;
        m_double = value;
        // The cast truncates toward zero and saturates out-of-range values, so 2.9 stores 2 and
        // NaN stores 0.
        m_long = (long)value;
    }

    public Primitive(long value)
    {
        m_kind = TYPE_NUMBER_I;
        m_long = value;
        // Widening to double is exact up to 2^53; beyond that the value rounds, so 2^53+1 is
        // stored as 2^53.
        m_double = value;
    }

    public Primitive(String value)
    {
        m_kind = TYPE_STRING;
        m_string = value;
    }

    public Primitive()
    {
        m_kind = TYPE_NULL;
        // A null value carries NaN in m_double, so getDouble on it reads NaN rather than 0.0,
        // while getLong reads 0.
        m_double = Double.NaN;
    }
}
