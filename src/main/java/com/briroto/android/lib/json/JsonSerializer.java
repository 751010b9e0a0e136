package com.briroto.android.lib.json;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

import unnamed.PrimitiveJsonHandler;

/**
 * Converts between GPrimitive and JSON text.
 */
public class JsonSerializer
{
    /**
     * Handler that builds a GPrimitive from the value it is pushed for. It pops itself when the
     * value ends; getRoot then returns the value.
     */
    public static class Deserializer extends JsonHandlerBasic
    {
        public Deserializer(GJsonHandlerStack stack, int depth)
        {
            _handler = new PrimitiveJsonHandler(stack, depth);
        }

        public GPrimitive getRoot()
        {
            return (null != _handler.root) ? _handler.root : _handler.current;
        }

        @Override
        public boolean startObject(int depth)
        {
            return _handler.startObject(depth);
        }

        @Override
        public boolean endObject(int depth)
        {
            return _handler.endObject(depth);
        }

        @Override
        public boolean startArray(int depth)
        {
            return _handler.startArray(depth);
        }

        @Override
        public boolean endArray(int depth)
        {
            return _handler.endArray(depth);
        }

        @Override
        public boolean startPair(int depth, String key)
        {
            return _handler.startPair(depth, key);
        }

        @Override
        public boolean endPair(int depth)
        {
            return _handler.endPair(depth);
        }

        @Override
        public boolean primitive(int depth, GJsonPrimitive value)
        {
            return _handler.primitive(depth, value);
        }

        private final PrimitiveJsonHandler _handler;
    }

    //! Parses json; returns null if it is not valid JSON.
    public static GPrimitive toPrimitive(String json)
    {
        JsonParser parser = new JsonParser();
        Deserializer deserializer = new Deserializer(parser, 1);
        parser.pushHandler(deserializer);
        boolean parsed = parser.parse(json);
        parser.clearStack();
        return parsed ? deserializer.getRoot() : null;
    }

    public static String toString(GPrimitive primitive)
    {
        return toString(primitive, 256);
    }

    //! JSON text of primitive; capacity is the initial size of the buffer.
    public static String toString(GPrimitive primitive, int capacity)
    {
        StringBuilder sb = new StringBuilder(Math.max(16, capacity));
        append(sb, primitive);
        return sb.toString();
    }

    //! Writes a primitive as JSON text; a null primitive writes null and an unknown type writes
    //! nothing.
    public static void append(StringBuilder sb, GPrimitive primitive)
    {
        if (null == primitive)
        {
            sb.append("null");
            return;
        }
        switch (primitive.type())
        {
            case 64:
                sb.append("null");
                break;
            case 32:
                sb.append('"').append(Helpers.safeStr(Helpers.jsonEncode(primitive.getString()))).append('"');
                break;
            case 16:
                sb.append(primitive.getBool() ? "true" : "false");
                break;
            case 8:
                sb.append(primitive.getLong());
                break;
            case 4:
                // JSON has no NaN, so NaN is written as null.
                double value = primitive.getDouble();
                if (Double.isNaN(value))
                {
                    sb.append("null");
                }
                else
                {
                    sb.append(value);
                }
                break;
            case 2:
            {
                sb.append('{');
                Enumeration<String> keys = primitive.getKeys();
                while (keys.hasMoreElements())
                {
                    String key = keys.nextElement();
                    sb.append('"').append(Helpers.jsonEncode(key)).append("\":");
                    append(sb, primitive.get(key));
                    if (keys.hasMoreElements())
                    {
                        sb.append(',');
                    }
                }
                sb.append('}');
                break;
            }
            case 1:
            {
                sb.append('[');
                int count = primitive.size();
                for (int i = 0; i < count; ++i)
                {
                    if (i > 0)
                    {
                        sb.append(',');
                    }
                    append(sb, primitive.get(i));
                }
                sb.append(']');
                break;
            }
            default:
                break;
        }
    }
}
