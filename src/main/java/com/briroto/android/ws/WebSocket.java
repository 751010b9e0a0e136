package com.briroto.android.ws;

import com.briroto.android.core.GHandler;
import com.briroto.android.hal.ByteVector;
import com.briroto.android.hal.GByteVector;
import com.briroto.android.hal.GMutex;
import com.briroto.android.hal.GSocket;
import com.briroto.android.hal.GSocketListener;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.utils.Base64;
import com.briroto.android.lib.GUri;
import com.briroto.android.lib.LibFactory;

/**
 * This class is a basic WebSocket implementation adhering to RFC 6455. WebSocket clients
 * is implemented without some optional parts of the standard. Most notably, WebSocket
 * extensions are ignored.
 */
class WebSocket implements
    GWebSocket,
    GSocketListener
{
    /**
     *  Constructs an uninitialized WebSocket.
     */
    public WebSocket()
    {
        // The mutex exists from construction, so close() and send() can be called before open().
        _sync = HalFactory.createMutex();
        _connected = false;
        _validateUtf8 = false;
        _payloadIsText = false;
    }

    /**
     * Initialize a WebSocket with the provided destination URI, and a GWebSocketListener
     * to receive status changes and response data.
     *
     * @param uri GString representing the WebSocket URI to send data to
     * @param listener GWebSocketListener which will receive connection status updates and
     *                 response data
     */
    @Override
    public void open(final String uri, final GWebSocketListener listener)
    {
        // Resets all parser and buffer state for a new connection. Any exception inside is
        // reported as failed, and the mutex is always released after the catch.
        _sync.block();

        try {
            boolean isSecure = false;

            _listener = listener;
            _uriString = uri;
            _mayContinue = false;
            _uri = LibFactory.createUri(_uriString);

            final String scheme = _uri.getScheme();
            if (scheme != null && (scheme.equalsIgnoreCase("https") ||
                                   scheme.equalsIgnoreCase("wss"))) {
                isSecure = true;
            }

            String port = _uri.getPort();
            if (port == null) {
                // A URI without a port defaults to 443 for https/wss and to 80 for anything else.
                port = isSecure ? Helpers.staticString("443") : Helpers.staticString("80");
            }

            // Fresh handlers are created on every open(). A handler set through setStateHandler or
            // setDataHandler before open() is therefore replaced, and those setters must be called
            // after it.
            _dataHandler = HalFactory.createHandler();
            _stateHandler = HalFactory.createHandler();
            _state = STATE_HANDSHAKE;
            _currentOffset = 0;

            // Leftover bytes from an earlier connection would otherwise be parsed as the first
            // frame of this one.
            if (_messageVector != null) {
                _messageVector.clearBytes();
            }
            if (_controlVector != null) {
                _controlVector.clearBytes();
            }
            if (_payloadVector != null) {
                _payloadVector.clearBytes();
            }
            // Only one socket is active at a time. The previous one is closed before its
            // replacement is opened.
            if (_socket != null) {
                _socket.close();
                _socket = null;
            }
            _socket = HalFactory.createSocket();

            _socket.open(_uri.getHost(), port, isSecure, Helpers.wrapThis(this));
        } catch (Exception e) {
            if (_stateHandler == null) {
                _stateHandler = HalFactory.createHandler();
            }
            failed(_socket);
        }

        _sync.unblock();
    }

    /**
     * Close the WebSocket connection with reason code REASON_NORMAL_CLOSURE.
     */
    @Override
    public void close()
    {
        closeWithReason(WebSocketParser.prepareReasonCode(REASON_NORMAL_CLOSURE));
    }

    /**
     * Closes the WebSocket with a supplied reason.
     */
    private void closeWithReason(byte[] reason)
    {
        // When the connection is up, this sends a close frame with the given payload and closes
        // the socket at once, without waiting for the peer's close reply. When it is not up, it
        // only closes the socket.
        _sync.block();

        try {
            if (!_connected) {
                if (_socket != null) {
                    _socket.close();
                }
                _sync.unblock();
                return;
            }

            // Opcode 8: close frame.
            byte[] frame = WebSocketParser.prepareFrame(reason, 8);
            _socket.write(frame);
            _socket.close();

            _state = STATE_HANDSHAKE;
            _connected = false;
        } catch (Exception ignore) {}

        _sync.unblock();
    }

    /**
     * Send a GString over the WebSocket.
     *
     * @param data GString of data with which to populate outgoing WebSocket message
     */
    @Override
    public void send(final String data)
    {
        _sync.block();

        try {
            // Writes made before the socket connects are dropped silently. The early return
            // releases the mutex itself, because it skips the unblock at the end.
            if (!_connected) {
                _sync.unblock();
                return;
            }

            // Opcode 1: text frame.
            byte[] frame = WebSocketParser.prepareFrame(Helpers.toByteArray(data), 1);
            _socket.write(frame);
        } catch (Exception ignore) {}

        _sync.unblock();
    }

    /**
     * Send a byte array over the WebSocket.
     *
     * @param data byte array with which to populate outgoing WebSocket message
     */
    @Override
    public void send(final byte[] data)
    {
        _sync.block();

        try {
            if (!_connected) {
                _sync.unblock();
                return;
            }

            // Opcode 2: binary frame.
            byte[] frame = WebSocketParser.prepareFrame(data, 2);
            _socket.write(frame);
        } catch (Exception ignore) {}

        _sync.unblock();
    }

    /**
     * Set an optional secondary GHandler for state callbacks. If set, the GHandler
     * provided will be used by WebSocket instead of the one automatically chosen for
     * the underlying socket.
     *
     * @param stateHandler GHandler with which to receive callbacks
     */
    @Override
    public void setStateHandler(GHandler stateHandler)
    {
        _stateHandler = stateHandler;
    }

    /**
     * Set an optional secondary GHandler for data callbacks. If set, the GHandler
     * provided will be used by WebSocket instead of the one automatically chosen for
     * the underlying socket.
     *
     * @param dataHandler GHandler with which to receive callbacks
     */
    @Override
    public void setDataHandler(GHandler dataHandler)
    {
        _dataHandler = dataHandler;
    }

    /**
     * The WebSocket standard requires that text is formatted in UTF-8, but this might not
     * always be the case. To avoid decoding errors in this unexpected case, use this
     * setting to turn off enforced validation of UTF-8.
     *
     * @param enabled True if text should be validated to the UTF-8 standard, false
     *                otherwise. Default value is false.
     */
    @Override
    public void validateUtf8(boolean enabled)
    {
        _validateUtf8 = enabled;
    }

    /**
     * GSocketListener callback.
     */
    @Override
    public void connected(final GSocket socket)
    {
        // _connected is set before the handshake is written. This lets messageReceived accept the
        // server's reply, which it drops while _connected is false.
        _sync.block();

        try {
            _connected = true;
            sendHandshake();
        } catch (Exception ignore) {}

        _sync.unblock();
    }

    /**
     * GSocketListener callback.
     */
    @Override
    public void disconnected(final GSocket socket)
    {
        _sync.block();

        try {

            _connected = false;

            DisconnectedRunnable fetcher = new DisconnectedRunnable(Helpers.wrapThis(this), _listener);

            // Post the new runnable to our primary WebSocket _stateHandler.
            _stateHandler.post(fetcher);
        } catch (Exception ignore) {}

        _sync.unblock();
    }

    /**
     * GSocketListener callback.
     */
    @Override
    public void failed(final GSocket socket)
    {
        // Always reports error code 0, and posts to the state handler without taking the mutex.
        FailedRunnable fetcher = new FailedRunnable(Helpers.wrapThis(this), _listener, 0);

        // Post the new runnable to our primary WebSocket _stateHandler.
        _stateHandler.post(fetcher);
    }


    /**
     * GSocketListener callback.
     */
    @Override
    public void messageReceived(final GSocket socket, final byte[] data, int length)
    {
        // Bytes accumulate in _messageVector across calls. Each parser state returns early when
        // too few bytes are buffered, keeping _state and _currentOffset so the next call resumes
        // at the same point.
        if (!_connected) {
            return;
        }

        if (_messageVector == null) {
            _messageVector = new ByteVector(length);
        }
        _messageVector.appendRange(data, 0, length);

        // Any frame bytes that follow the handshake response in the same read remain in the buffer
        // and are parsed by the loop below in the same call.
        if (_state == STATE_HANDSHAKE) {
            String response = extractHandshakeResponse();

            // See if we have a complete response yet.
            if (response == null) {
                return;
            }

            // Got Server Response. Check its validity to parse the incoming frames as
            // valid WebSocketFrames.
            String secretHash = calculateSecretHash();
            _sync.block();

            if (secretHash == null) {
                failed(_socket);
                close();
            }

            // Frame parsing starts only after the server's reply matches the hash of our secret.
            // Until then _state stays STATE_HANDSHAKE and the loop below does not run.
            if (WebSocketParser.checkHandshakeResponse(response, secretHash)) {
                _state = STATE_OPCODE;

                // Let the application know that the WebSocket connection has been
                // established.
                ConnectedRunnable fetcher = new ConnectedRunnable(Helpers.wrapThis(this), _listener);

                // Post the new runnable to our primary WebSocket _stateHandler.
                _stateHandler.post(fetcher);

            } else {
                _connected = false;
                _socket.close();
                failed(_socket);
            }

            _sync.unblock();
        }

        // _currentOffset counts bytes from the start of the current frame, and the buffer is
        // trimmed only after a whole frame is consumed. For example, the frame 0x81 0x05 followed
        // by "hello" moves the offset 0 to 1 to 2, and then 7 bytes are removed.
        while(_state != STATE_HANDSHAKE) {
            switch(_state) {
                case STATE_OPCODE:
                {
                    // The first header byte carries FIN, the reserved bits and the opcode.
                    if (remainingBytes() < 1) {
                        return;
                    }

                    _opcode = WebSocketParser.parseOpCode(_messageVector.getByte(_currentOffset));
                    _fin = WebSocketParser.parseFin(_messageVector.getByte(_currentOffset));
                    if (WebSocketParser.checkReserveBits(_messageVector.getByte(_currentOffset))) {
                        closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                        return;
                    }

                    // OpCode fails sanity check (reserved opcodes). Fail connection.
                    if (((_opcode >= 3) && (_opcode <= 7)) ||
                            ((_opcode >= 11) && (_opcode <= 16))) {
                        closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                        return;
                    }

                    // Opcodes 0, 1, 2: continuation, text, binary.
                    if (_opcode < 3) {
                        // A continuation frame (opcode 0) keeps the text or binary type of the
                        // frame that started the message.
                        _payloadIsText = (_opcode == 0) ? _payloadIsText : (_opcode == 1);
                    }

                    // _mayContinue is true only while a fragmented data message is open. A stray
                    // continuation, or a new data frame inside an open message, is a protocol
                    // error. Control frames may arrive between fragments without changing it.
                    if ((_opcode == 0) && !_mayContinue) {
                        closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                        return;
                    }

                    if (((_opcode == 1) || (_opcode == 2)) && _mayContinue) {
                        closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                        return;
                    }

                    if ((_opcode == 1) || (_opcode == 2)) {
                        _mayContinue = true;
                    }

                    // A single unfragmented data frame also sets _mayContinue here. It is cleared
                    // again when the FIN frame is delivered.
                    _currentOffset++;
                    _state = STATE_LENGTH;
                }
                break;

                case STATE_LENGTH:
                {
                    if (remainingBytes() < 1) {
                        return;
                    }

                    // The low 7 bits of the second byte hold the length. A value of 126 means a
                    // 2-byte length follows, and 127 means an 8-byte length follows. For example,
                    // 126 followed by 0x01 0x00 gives 256.
                    _payloadLength = WebSocketParser.parsePayloadLength(_messageVector.getByte(_currentOffset));
                    _currentOffset++;

                    // Lengths of 126 and above are followed by an extended length field.
                    if (_payloadLength < 126) {
                        _state = STATE_PAYLOAD;
                    } else {
                        _state = STATE_EXLENGTH;
                    }
                }
                break;

                case STATE_EXLENGTH:
                {
                    int lengthBytes;
                    if (_payloadLength == 126) {
                        lengthBytes = 2;
                    } else {
                        lengthBytes = 8;
                    }

                    if (remainingBytes() < lengthBytes) {
                        return;
                    }

                    long extendedLength = WebSocketParser.parseExtendedPayloadLength(_messageVector, lengthBytes, _currentOffset);
                    // The limit is 100 MiB, or 104,857,600 bytes. Checking it before the int cast
                    // keeps accepted lengths within int range.
                    if (extendedLength > PAYLOAD_MAX) {
                        closeWithReason(WebSocketParser.prepareReasonCode(REASON_VIOLATES_POLICY));
                        return;
                    }

                    _payloadLength = (int) extendedLength;
                    _currentOffset += lengthBytes;
                    _state = STATE_PAYLOAD;
                }
                break;

                case STATE_PAYLOAD:
                {
                    // The whole payload must be buffered before anything is delivered, so a large
                    // frame can take many reads.
                    if (remainingBytes() < _payloadLength) {
                        return;
                    }

                    // RFC 6455 requires no fragmented control frames.
                    // Opcodes 8, 9, 10: close, ping, pong.
                    if (_opcode == 8 || _opcode == 9 ||
                            _opcode == 10) {
                        // Per RFC 6455, control frames carry at most 125 bytes and must not be
                        // fragmented.
                        if (_payloadLength > 125) {
                            closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                            return;
                        }
                        if (!_fin) {
                            closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                            return;
                        }
                        // _controlVector is reused and cleared after each control frame, so it
                        // holds exactly one control payload.
                        if (_controlVector == null) {
                            _controlVector = new ByteVector(_payloadLength);
                        }
                        _controlVector.appendRange(_messageVector.getBytes(), _currentOffset, _payloadLength);
                        if (_opcode == 8) {
                            String reasonText = WebSocketParser.parseReasonString(_controlVector, _validateUtf8);
                            if (reasonText == null) {
                                closeWithReason(WebSocketParser.prepareReasonCode(REASON_INVALID_DATA));
                            }
                            int reasonCode = WebSocketParser.parseReasonCode(_controlVector);
                            if ((reasonCode < 1000) ||
                                    ((reasonCode > 1011) && (reasonCode < 3000)) ||
                                    ((reasonCode > 1003) && (reasonCode < 1007)) ||
                                    (reasonCode > 4999)) {
                                closeWithReason(WebSocketParser.prepareReasonCode(REASON_PROTOCOL_ERROR));
                            }

                            // Send a CONNECTION_CLOSE reply with the same reason that the server sent us.
                            closeWithReason(_controlVector.getBytes());
                        } else if (_opcode == 9) {
                            sendPong(_controlVector);
                        }
                        _controlVector.clearBytes();
                    } else {
                        if (_payloadVector == null) {
                            // An unfragmented message sizes the buffer exactly. A fragmented one
                            // starts at 128 KiB (131072 bytes) and grows as fragments are
                            // appended.
                            int capacity = _fin ? _payloadLength : FRAGMENTED_CAPACITY_DEFAULT;
                            _payloadVector = new ByteVector(capacity);
                        }
                        _payloadVector.appendRange(_messageVector.getBytes(), _currentOffset, _payloadLength);

                        // We are at the end of the frame. Pass to the listener.
                        if (_fin) {
                            // Text is decoded only once the whole message is assembled, so a UTF-8
                            // sequence split across fragments still decodes.
                            if (_payloadIsText) {
                                String responseText = _payloadVector.stringEncode(Helpers.staticString("UTF-8"),
                                        _validateUtf8);
                                if (responseText == null) {
                                    closeWithReason(WebSocketParser.prepareReasonCode(
                                            REASON_INVALID_DATA));
                                    return;
                                }

                                // Post the new runnable with our callback implementation to the
                                // data handler.
                                StringMessageRunnable fetcher = new StringMessageRunnable(
                                        Helpers.wrapThis(this), _listener, responseText);
                                _dataHandler.post(fetcher);
                            } else {
                                // Post the new runnable with our callback implementation to the
                                // data handler.
                                ByteMessageRunnable fetcher = new ByteMessageRunnable(
                                        Helpers.wrapThis(this), _listener, _payloadVector.getBytes());
                                _dataHandler.post(fetcher);
                            }
                            // The delivery state is reset, so the next data frame must be a new
                            // text or binary frame, not a continuation.
                            _payloadVector.clearBytes();
                            _payloadIsText = false;
                            _mayContinue = false;
                        }
                    }

                    // This is the header plus payload of the frame just consumed. When it covers
                    // the whole buffer, the buffer is cleared instead of trimmed.
                    int bytesToRemove = _currentOffset + _payloadLength;

                    if (bytesToRemove < _messageVector.size()) {
                        _messageVector.removeFront(bytesToRemove);
                    } else {
                        _messageVector.clearBytes();
                    }

                    _currentOffset = 0;
                    _payloadLength = 0;
                    _state = STATE_OPCODE;
                    break;
                }
            }
        }
    }

    /**
     * Extract an HTTP response from incoming byte stream. Matches RFC 6455's requirement
     * of a header terminated with a blank line and returned UTF-8 text.
     *
     * @return String of HTTP headers from the Vector when a complete response is
     * received, null otherwise.
     */
    private String extractHandshakeResponse()
    {
        String response = WebSocketParser.parseHandshakeResponse(_messageVector);
        if (response != null) {
            // Drops the response header bytes so the buffer starts at the first frame.
            _messageVector.removeFront(response.length());
        }
        return response;
    }

    /**
     * Simple convenience method which returns the number of unread bytes in the current
     * WebSocketFrame.
     *
     * @return the number of bytes left for processing in the current frame
     */
    private int remainingBytes()
    {
        // This may be 0 but never negative, because _currentOffset only advances after this check
        // succeeds.
        return _messageVector.size() - _currentOffset;
    }

    /**
     * Initiate a connection upgrade and Client Handshake according to the WebSocket
     * standard RFC 6455.
     */
    private void sendHandshake()
    {
        byte[] secretBinary = WebSocketParser.generateSecret();
        _secret = Base64.encodeBytes(secretBinary);

        // Remove the necessity to manually specify a trailing slash in the event
        // that the server requires it.
        String resource = Helpers.isEmpty(_uri.getPath()) ? Helpers.staticString("/") : _uri.getPath();
        if (!Helpers.isEmpty(_uri.getQuery())) {
            resource += Helpers.staticString("?") + _uri.getQuery();
        }
        String port = (_uri.getPort() == null) ? Helpers.staticString("") : Helpers.staticString(":") + _uri.getPort();
        String host = _uri.getHost() + port;
        String origin = "http://" + host;
        byte[] handshake = WebSocketParser.generateHandshake(resource, host, origin, _secret);
        _socket.write(handshake);
    }

    /**
     * Sends a WebSocket Pong frame with the supplied data to the server.
     *
     * @param data Data to be sent in the Pong message.
     */
    private void sendPong(final GByteVector data)
    {
        _sync.block();

        try {
            if (!_connected) {
                _sync.unblock();
                return;
            }

            // Opcode 10: pong frame.
            byte[] frame = WebSocketParser.prepareFrame(data.getBytes(), 10);
            _socket.write(frame);
        } catch (Exception ignore) {}

        _sync.unblock();
    }

    /**
     * Calculates the SHA-1 hash of the Base64 encoded handshake secret key, concatenated
     * with the handshake guid.
     *
     * @return String representing the response hash that the server should expect in a
     * correct connection.
     */
    private String calculateSecretHash()
    {
        // RFC 6455 fixes this GUID. The server must return the hash of our key joined with it, or
        // checkHandshakeResponse rejects the connection.
        String jumble = _secret + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
        return Platform.sha1(jumble);
    }

    // Underlying socket that delivers the received bytes.
    private GSocket                 _socket;
    // Buffer of received bytes not yet parsed.
    private GByteVector             _messageVector;
    // A vector of bytes representing a WebSocket Control Frame Payload.
    private GByteVector             _controlVector;
    // A vector of bytes collecting the payload of the current message, possibly across fragments.
    private GByteVector             _payloadVector;
    // A GHandler that can be set so that WebSocket callbacks get processed on non-net thread.
    private GHandler                _stateHandler;
    /**
     * Handler on which message callbacks run, separate from the state handler used for connected,
     * disconnected and failed callbacks.
     */
    private GHandler                _dataHandler;
    // The GWebSocketListener that needs to get callbacks.
    private GWebSocketListener      _listener;
    // Base64-encoded handshake secret key.
    private String                  _secret;
    // URI of the WebSocket destination address.
    private GUri                    _uri;
    // String of the WebSocket destination address.
    private String                  _uriString;
    /**
     * Guards connection state and socket writes, so frames from different threads are not
     * interleaved.
     */
    private GMutex                  _sync;
    // Current offset of read bytes in _messageVector.
    private int                     _currentOffset;
    // Payload length of the current frame.
    private int                     _payloadLength;
    // Current parser state.
    private int                     _state;
    // Opcode of the current frame.
    private int                     _opcode;
    // A value specifying whether the frame is final.
    private boolean                 _fin;
    // A value specifying whether a continuation frame may follow.
    private boolean                 _mayContinue;
    // A value specifying whether the WebSocket connection is established and alive.
    private boolean                 _connected;
    // A value representing whether we should perform UTF-8 validation.
    private boolean                 _validateUtf8;
    // A boolean value representing whether the current frame payload should be interpreted as text.
    private boolean                 _payloadIsText;

    /**
     * Initial buffer capacity, 128 KiB, for messages that arrive fragmented.
     */
    private static final int        FRAGMENTED_CAPACITY_DEFAULT = 131072;
    /**
     * Largest accepted payload, 100 MiB. A larger frame is closed with REASON_VIOLATES_POLICY.
     */
    private static final int        PAYLOAD_MAX = 100 * 1024 * 1024;
    // Frame parser state constants.
    private static final int        STATE_HANDSHAKE = 0;
    private static final int        STATE_OPCODE = 1;
    private static final int        STATE_LENGTH = 2;
    private static final int        STATE_EXLENGTH = 3;
    private static final int        STATE_PAYLOAD = 4;
    // Internal WebSocket implementation version.
    public static final int         INTERNAL_WEB_SOCKET_VERSION = 2;
    // WebSocket Close Frame Reason Codes
    public static final int         REASON_NORMAL_CLOSURE = 1000;
    public static final int         REASON_PROTOCOL_ERROR = 1002;
    public static final int         REASON_INVALID_DATA = 1007;
    public static final int         REASON_VIOLATES_POLICY = 1008;

    /**
     * Carries a complete text message to the listener on the data handler, so the listener never
     * runs on the socket's callback thread.
     */
    private static class StringMessageRunnable implements Runnable
    {
        public StringMessageRunnable(GWebSocket webSocket, GWebSocketListener listener, String responseText)
        {
            _webSocket = webSocket;
            _listener = listener;
            _payloadString = responseText;
        }

        @Override
        public void run()
        {
            _listener.messageReceived(_webSocket, _payloadString);
        }

        private GWebSocketListener  _listener;
        private GWebSocket          _webSocket;
        private String              _payloadString;
    }

    private static class ByteMessageRunnable implements Runnable
    {
        public ByteMessageRunnable(GWebSocket webSocket, GWebSocketListener listener, byte[] payload)
        {
            _webSocket = webSocket;
            _listener = listener;
            _payload = payload;
        }

        @Override
        public void run()
        {
            _listener.messageReceived(_webSocket, _payload);
        }

        private GWebSocketListener  _listener;
        private GWebSocket          _webSocket;
        private byte[]              _payload;
    }

    private static class ConnectedRunnable implements Runnable
    {
        public ConnectedRunnable(GWebSocket webSocket, GWebSocketListener listener)
        {
            _webSocket = webSocket;
            _listener = listener;
        }

        @Override
        public void run()
        {
            _listener.connected(_webSocket);
        }

        private GWebSocketListener  _listener;
        private GWebSocket          _webSocket;
    }

    private static class DisconnectedRunnable implements Runnable
    {
        public DisconnectedRunnable(GWebSocket webSocket, GWebSocketListener listener)
        {
            _webSocket = webSocket;
            _listener = listener;
        }

        @Override
        public void run()
        {
            _listener.disconnected(_webSocket);
        }

        private GWebSocketListener  _listener;
        private GWebSocket           _webSocket;
    }

    private static class FailedRunnable implements Runnable
    {
        public FailedRunnable(GWebSocket webSocket, GWebSocketListener listener, int error)
        {
            _webSocket = webSocket;
            _listener = listener;
            _error = error;
        }

        @Override
        public void run()
        {
            _listener.failed(_webSocket, _error);
        }

        private GWebSocketListener  _listener;
        private GWebSocket           _webSocket;
        private int                  _error;
    }

}
