package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;

import org.junit.Test;

/** A Primitive written as JSON and read back is the same value, kinds included. */
public class JsonSerializerTest
{
    @Test
    public void primitiveSurvivesJson()
    {
        Primitive list = new Primitive(1);
        list.put(-7L);
        list.put(1.5E-7);
        list.put(2.0);
        list.put("x");
        Primitive inner = new Primitive(2);
        inner.put("k", false);
        list.put(inner);
        Primitive value = new Primitive(2);
        value.put("s", "q\"uote\\ back/slash\nnew\ttab \u0001 \u00e9\u2603");
        value.put("big", 1234567890123456789L);
        value.put("b", true);
        value.putNull("n");
        value.put("list", list);
        value.put("empty", new Primitive(2));

        String json = JsonSerializer.toString(value);
        GPrimitive back = JsonSerializer.toPrimitive(json);
        assertTrue(json, value.isEqual(back));
        assertEquals(1234567890123456789L, back.getLong("big"));
        assertTrue(back.get("list").get(2).isDouble());
    }

    @Test
    public void serverTextIsRead()
    {
        GPrimitive value = JsonSerializer.toPrimitive(" {\"s\" : \"\\u00e9\\ud83d\\ude00\\/\", \"n\":[1e3, -2.5E-1, 0, -12]} ");
        assertEquals("\u00e9\ud83d\ude00/", value.getString("s"));
        GPrimitive n = value.get("n");
        assertEquals(1000.0, n.getDouble(0), 0);
        assertEquals(-0.25, n.getDouble(1), 0);
        assertTrue(n.get(2).isLong());
        assertEquals(-12L, n.getLong(3));
    }

    @Test
    public void brokenJsonGivesNull()
    {
        assertNull(JsonSerializer.toPrimitive("{\"a\":1"));
        assertNull(JsonSerializer.toPrimitive("[1,]x"));
    }
}
