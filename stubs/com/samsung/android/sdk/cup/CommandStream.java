// Stand-in for the command encoder of the Samsung CUP ("Scup") SDK for the Gear Fit band (vendor
// jar, not on Maven Central; the SDK's widget classes are copied in src/main/java). The widgets
// describe what the band shows as commands: a header (dialog id, object id, class id, method id)
// and typed values, each a type byte and its payload (1 byte, 2 short, 3 int, 4 long, 5 float,
// 6 int array, 7 string as a char count and UTF-16 chars, 8 byte array). The values go out when
// the command is sent; readers below parse the band's events in the same format. The boolean
// "more" argument of the writers marks that further values follow; the encoding does not need it.
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public abstract class CommandStream
{
    public static final int TYPE_BYTE = 1;
    public static final int TYPE_SHORT = 2;
    public static final int TYPE_INT = 3;
    public static final int TYPE_LONG = 4;
    public static final int TYPE_FLOAT = 5;
    public static final int TYPE_INT_ARRAY = 6;
    public static final int TYPE_STRING = 7;
    public static final int TYPE_BYTES = 8;

    //! One command as the band gets it.
    public static class Command
    {
        public final int dialogId;
        public final int objectId;
        public final int classId;
        public final int methodId;
        public final byte[] values;

        Command(int dialogId, int objectId, int classId, int methodId, byte[] values)
        {
            this.dialogId = dialogId;
            this.objectId = objectId;
            this.classId = classId;
            this.methodId = methodId;
            this.values = values;
        }
    }

    private int _dialogId;
    private int _objectId;
    private int _classId;
    private int _methodId;
    private ByteArrayOutputStream _values = new ByteArrayOutputStream();

    //! Hands a finished command to the band; a negative result means it could not be sent.
    protected abstract int deliver(Command command);

    // Headers (three names for the same thing across SDK versions)

    public void writeHeader(int dialogId, int objectId, int classId, int methodId)
    {
        _dialogId = dialogId;
        _objectId = objectId;
        _classId = classId;
        _methodId = methodId;
        _values = new ByteArrayOutputStream();
    }

    public void beginCommand(int dialogId, int objectId, int classId, int methodId)
    {
        writeHeader(dialogId, objectId, classId, methodId);
    }

    public void begin(int dialogId, int objectId, int classId, int methodId)
    {
        writeHeader(dialogId, objectId, classId, methodId);
    }

    public void startCommand(int dialogId, int objectId, int classId, int methodId)
    {
        writeHeader(dialogId, objectId, classId, methodId);
    }

    // Sending

    public int send()
    {
        Command command = new Command(_dialogId, _objectId, _classId, _methodId, _values.toByteArray());
        _values = new ByteArrayOutputStream();
        return deliver(command);
    }

    public int flush()
    {
        return send();
    }

    public int endCommand()
    {
        return send();
    }

    // Values

    public void writeEmpty()
    {
    }

    public void writeNoArguments()
    {
    }

    public void writeByte(byte value, boolean more)
    {
        _values.write(TYPE_BYTE);
        _values.write(value);
    }

    public void writeShort(short value, boolean more)
    {
        _values.write(TYPE_SHORT);
        _values.write(ByteBuffer.allocate(2).putShort(value).array(), 0, 2);
    }

    public void writeInt(int value, boolean more)
    {
        _values.write(TYPE_INT);
        _values.write(ByteBuffer.allocate(4).putInt(value).array(), 0, 4);
    }

    public void writeLong(long value, boolean more)
    {
        _values.write(TYPE_LONG);
        _values.write(ByteBuffer.allocate(8).putLong(value).array(), 0, 8);
    }

    public void writeFloat(float value, boolean more)
    {
        _values.write(TYPE_FLOAT);
        _values.write(ByteBuffer.allocate(4).putFloat(value).array(), 0, 4);
    }

    public void writeString(String value, boolean more)
    {
        String text = (null == value) ? "" : value;
        ByteBuffer buffer = ByteBuffer.allocate(2 + text.length() * 2);
        buffer.putShort((short)text.length());
        for (int i = 0; i < text.length(); ++i)
        {
            buffer.putChar(text.charAt(i));
        }
        _values.write(TYPE_STRING);
        _values.write(buffer.array(), 0, buffer.capacity());
    }

    public void writeIntArray(int[] values, boolean more)
    {
        ByteBuffer buffer = ByteBuffer.allocate(2 + values.length * 4);
        buffer.putShort((short)values.length);
        for (int value : values)
        {
            buffer.putInt(value);
        }
        _values.write(TYPE_INT_ARRAY);
        _values.write(buffer.array(), 0, buffer.capacity());
    }

    public void writeInts(int[] values, boolean more)
    {
        writeIntArray(values, more);
    }

    public void writeBytes(byte[] data, int offset, int size)
    {
        _values.write(TYPE_BYTES);
        _values.write(ByteBuffer.allocate(4).putInt(size).array(), 0, 4);
        _values.write(data, offset, size);
    }

    //! A bitmap goes by its cache key; the band asks for the pixels of keys it lacks.
    public void writeBitmap(long key, Bitmap bitmap, boolean more)
    {
        writeInt((int)key, more);
    }

    public void writeBitmaps(int[] keys, Bitmap[] bitmaps, boolean more)
    {
        for (int i = 0; i < keys.length; ++i)
        {
            writeBitmap(keys[i], bitmaps[i], more || i + 1 < keys.length);
        }
    }

    // Older names of the same writers

    public void write(byte value, boolean more) { writeByte(value, more); }
    public void write(int value, boolean more) { writeInt(value, more); }
    public void write(float value, boolean more) { writeFloat(value, more); }
    public void write(String value, boolean more) { writeString(value, more); }
    public void write(int[] values, boolean more) { writeIntArray(values, more); }
    public void write(long key, Bitmap bitmap, boolean more) { writeBitmap(key, bitmap, more); }
    public void write(int[] keys, Bitmap[] bitmaps, boolean more) { writeBitmaps(keys, bitmaps, more); }
    public void putByte(byte value, boolean more) { writeByte(value, more); }
    public void putShort(short value, boolean more) { writeShort(value, more); }
    public void putInt(int value, boolean more) { writeInt(value, more); }
    public void putFloat(float value, boolean more) { writeFloat(value, more); }
    public void putString(String value, boolean more) { writeString(value, more); }
    public void putIntArray(int[] values, boolean more) { writeIntArray(values, more); }
    public void putBitmaps(int[] keys, Bitmap[] bitmaps, boolean more) { writeBitmaps(keys, bitmaps, more); }
    public void putImages(int[] keys, Bitmap[] bitmaps, boolean more) { writeBitmaps(keys, bitmaps, more); }

    // Readers of the band's events

    public static byte readType(ByteBuffer buffer, int offset)
    {
        return buffer.get(offset);
    }

    public static byte readTag(ByteBuffer buffer, int offset)
    {
        return readType(buffer, offset);
    }

    public static byte readByte(ByteBuffer buffer, int offset)
    {
        return buffer.get(offset);
    }

    public static int readInt(ByteBuffer buffer, int offset)
    {
        return buffer.getInt(offset);
    }

    public static float readFloat(ByteBuffer buffer, int offset)
    {
        return buffer.getFloat(offset);
    }

    //! offset is the char count's position (just past the type byte).
    public static String readString(ByteBuffer buffer, int offset)
    {
        int length = buffer.getShort(offset);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i)
        {
            sb.append(buffer.getChar(offset + 2 + i * 2));
        }
        return sb.toString();
    }
}
