package com.briroto.android.core;

import java.util.Enumeration;

/**
 * JSON-like value: null, bool, number, string, array or object (lib.Primitive).
 */
public interface GPrimitive extends GComparable
{
    int size();
    GPrimitive clone();
    boolean isBool();
    boolean isNull();
    boolean isDouble();
    boolean isLong();
    boolean isString();
    boolean isArray();
    boolean isObject();
    int type();
    boolean getBool();
    double getDouble();
    long getLong();
    String getString();
    GArray<GPrimitive> getArray();
    Enumeration<String> getKeys();
    GPrimitive get(int index);
    GPrimitive get(String key);
    boolean hasKey(String key);
    void putNull(String key);
    void putNull(int index);
    void put(String key, double value);
    void put(int index, double value);
    void put(double value);
    void put(String key, long value);
    void put(int index, long value);
    void put(long value);
    void put(String key, boolean value);
    void put(int index, boolean value);
    void put(boolean value);
    void put(String key, String value);
    void put(int index, String value);
    void put(String value);
    void put(String key, GPrimitive value);
    void put(int index, GPrimitive value);
    void put(GPrimitive value);
    void insert(int index, GPrimitive value);
    void remove(String key);
    void remove(int index);
    void remove(GPrimitive value);
    boolean getBool(String key);
    boolean getBool(int index);
    double getDouble(String key);
    double getDouble(int index);
    long getLong(String key);
    long getLong(int index);
    String getString(String key);
    String getString(int index);
    void setNull();
    void set(boolean value);
    void set(double value);
    void set(long value);
    void set(String value);
    void setArray();
    void setObject();
    boolean merge(GPrimitive p, boolean flag);
}
