package com.briroto.android.ws;

import com.briroto.android.hal.GByteVector;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.SecureRandom;

/**
 * RFC 6455 frame and handshake helpers for WebSocket. Frames sent by the client are always
 * masked, as the RFC requires.
 */
class WebSocketParser
{
    private static final SecureRandom _random = new SecureRandom();

    /**
     * Builds a final (FIN) frame with the given opcode around the payload, masked with a fresh key.
     */
    public static byte[] prepareFrame(byte[] payload, int opcode)
    {
        int length = (payload == null) ? 0 : payload.length;
        int lengthBytes = (length < 126) ? 0 : ((length <= 0xFFFF) ? 2 : 8);
        byte[] frame = new byte[2 + lengthBytes + 4 + length];
        frame[0] = (byte)(0x80 | (opcode & 0x0F));
        if (lengthBytes == 0) {
            frame[1] = (byte)(0x80 | length);
        } else {
            frame[1] = (byte)(0x80 | ((lengthBytes == 2) ? 126 : 127));
            for (int i = 0; i < lengthBytes; i++) {
                frame[2 + i] = (byte)(((long)length >>> (8 * (lengthBytes - 1 - i))) & 0xFF);
            }
        }
        int maskOffset = 2 + lengthBytes;
        byte[] mask = new byte[4];
        _random.nextBytes(mask);
        System.arraycopy(mask, 0, frame, maskOffset, 4);
        for (int i = 0; i < length; i++) {
            frame[maskOffset + 4 + i] = (byte)(payload[i] ^ mask[i % 4]);
        }
        return frame;
    }

    /**
     * The payload of a close frame: the reason code as two big-endian bytes.
     */
    public static byte[] prepareReasonCode(int reasonCode)
    {
        return new byte[] { (byte)((reasonCode >> 8) & 0xFF), (byte)(reasonCode & 0xFF) };
    }

    public static int parseOpCode(byte b)
    {
        return b & 0x0F;
    }

    public static boolean parseFin(byte b)
    {
        return (b & 0x80) != 0;
    }

    /**
     * True when any of the three reserved bits is set (no extension is negotiated).
     */
    public static boolean checkReserveBits(byte b)
    {
        return (b & 0x70) != 0;
    }

    /**
     * The 7-bit length of the second header byte; 126 and 127 announce an extended length.
     */
    public static int parsePayloadLength(byte b)
    {
        return b & 0x7F;
    }

    /**
     * Reads a big-endian length of lengthBytes (2 or 8) bytes starting at offset.
     */
    public static long parseExtendedPayloadLength(GByteVector vector, int lengthBytes, int offset)
    {
        long length = 0;
        for (int i = 0; i < lengthBytes; i++) {
            length = (length << 8) | (vector.getByte(offset + i) & 0xFF);
        }
        return length;
    }

    /**
     * The reason code of a close payload. An empty payload counts as a normal closure, a single
     * byte as no valid code.
     */
    public static int parseReasonCode(GByteVector control)
    {
        if (control.size() == 0) {
            return WebSocket.REASON_NORMAL_CLOSURE;
        }
        if (control.size() < 2) {
            return 0;
        }
        return ((control.getByte(0) & 0xFF) << 8) | (control.getByte(1) & 0xFF);
    }

    /**
     * The UTF-8 reason text after the code of a close payload, or null when validation is on and
     * the text is not valid UTF-8.
     */
    public static String parseReasonString(GByteVector control, boolean validateUtf8)
    {
        int size = control.size();
        if (size <= 2) {
            return "";
        }
        byte[] text = new byte[size - 2];
        for (int i = 2; i < size; i++) {
            text[i - 2] = control.getByte(i);
        }
        if (!validateUtf8) {
            return new String(text, Charset.forName("UTF-8"));
        }
        try {
            return Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(text)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    /**
     * The server's HTTP response header up to and including the blank line, or null while it is
     * incomplete. One char per byte, so its length is the number of bytes it took.
     */
    public static String parseHandshakeResponse(GByteVector vector)
    {
        int size = vector.size();
        for (int i = 3; i < size; i++) {
            if (vector.getByte(i - 3) == '\r' && vector.getByte(i - 2) == '\n'
                    && vector.getByte(i - 1) == '\r' && vector.getByte(i) == '\n') {
                byte[] header = new byte[i + 1];
                for (int j = 0; j <= i; j++) {
                    header[j] = vector.getByte(j);
                }
                return new String(header, Charset.forName("ISO-8859-1"));
            }
        }
        return null;
    }

    /**
     * True when the response switches protocols (status 101) and its Sec-WebSocket-Accept header
     * equals the expected hash of our key.
     */
    public static boolean checkHandshakeResponse(String response, String secretHash)
    {
        if (response == null || secretHash == null) {
            return false;
        }
        String[] lines = response.split("\r\n");
        if (lines.length == 0 || !lines[0].startsWith("HTTP/") || !lines[0].contains(" 101")) {
            return false;
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                return line.substring(colon + 1).trim().equals(secretHash);
            }
        }
        return false;
    }

    /**
     * 16 random bytes; their Base64 form is the Sec-WebSocket-Key.
     */
    public static byte[] generateSecret()
    {
        byte[] secret = new byte[16];
        _random.nextBytes(secret);
        return secret;
    }

    /**
     * The client's opening handshake (HTTP upgrade request).
     */
    public static byte[] generateHandshake(String resource, String host, String origin, String secret)
    {
        String request = "GET " + resource + " HTTP/1.1\r\n"
            + "Host: " + host + "\r\n"
            + "Upgrade: websocket\r\n"
            + "Connection: Upgrade\r\n"
            + "Sec-WebSocket-Key: " + secret + "\r\n"
            + "Origin: " + origin + "\r\n"
            + "Sec-WebSocket-Version: 13\r\n"
            + "\r\n";
        return request.getBytes(Charset.forName("UTF-8"));
    }
}
