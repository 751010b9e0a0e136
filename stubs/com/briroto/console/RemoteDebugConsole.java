// Stand-in for the remote debugger console (the browser developer-tools front end and the gateway it
// talks through), which can't be had. The app's rdbg.RemoteDebugger connects to it with a web socket:
// it listens on the loopback address only (plain ws), prints every message the app sends (device
// registration, Console.messageAdded, replies) and sends the console's requests:
// Runtime.evaluate in the "console" object group, DOM.getDocument, Page.getResourceTree,
// Page.getResourceContent.
//
//   java -cp <classes> com.briroto.console.RemoteDebugConsole [port]     (default 9222; 0 = free port)
//   then type a console expression per line (help, logging=0, events=true, refreshdom), or
//   :dom, :tree, :content <url> for the Elements/Page requests. Point the app at ws://<this host>:<port>/.
//
// Tests can use it directly: start(port), getPort(), evaluate(expr), call(method, paramsJson),
// nextMessage(timeoutMs), dropConnection(), close().
package com.briroto.console;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class RemoteDebugConsole
{
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket _server;
    private final BlockingQueue<String> _messages = new LinkedBlockingQueue<String>();
    private final AtomicLong _nextId = new AtomicLong(1);
    private volatile Socket _client;
    private volatile OutputStream _out;
    private volatile boolean _closed;

    private RemoteDebugConsole(int port) throws IOException
    {
        _server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "rdbg-console");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static RemoteDebugConsole start(int port) throws IOException
    {
        return new RemoteDebugConsole(port);
    }

    public int getPort()
    {
        return _server.getLocalPort();
    }

    public boolean isConnected()
    {
        return _out != null;
    }

    /** Next text message from the app, or null after the timeout. */
    public String nextMessage(long timeoutMs) throws InterruptedException
    {
        return _messages.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** Sends a console expression (Runtime.evaluate in the "console" object group); returns its id. */
    public long evaluate(String expression) throws IOException
    {
        return call("Runtime.evaluate", "{\"objectGroup\":\"console\",\"expression\":" + quote(expression) + "}");
    }

    /** Sends a request; params is a JSON object text or null. Returns the request id. */
    public long call(String method, String params) throws IOException
    {
        long id = _nextId.getAndIncrement();
        String text = "{\"id\":" + id + ",\"method\":" + quote(method) + (params != null ? ",\"params\":" + params : "") + "}";
        sendText(text);
        return id;
    }

    /** Closes the current app connection (the console keeps listening). */
    public void dropConnection()
    {
        Socket client = _client;
        if (client != null)
        {
            try { client.close(); } catch (IOException ignore) {}
        }
    }

    public void close()
    {
        _closed = true;
        try { _server.close(); } catch (IOException ignore) {}
        Socket client = _client;
        if (client != null)
        {
            try { client.close(); } catch (IOException ignore) {}
        }
    }

    private void acceptLoop()
    {
        while (!_closed)
        {
            try (Socket socket = _server.accept())
            {
                _client = socket;
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                if (!handshake(in, out))
                {
                    continue;
                }
                _out = out;
                System.out.println("[console] app connected");
                readFrames(in);
            }
            catch (IOException e)
            {
                if (!_closed) System.out.println("[console] " + e);
            }
            finally
            {
                _out = null;
                _client = null;
                if (!_closed) System.out.println("[console] app disconnected");
            }
        }
    }

    private boolean handshake(InputStream in, OutputStream out) throws IOException
    {
        String key = null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty())
        {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key"))
            {
                key = line.substring(colon + 1).trim();
            }
        }
        if (key == null)
        {
            out.write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return false;
        }
        String accept;
        try
        {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        return true;
    }

    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1)
        {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
        }
        return (c == -1 && buf.size() == 0) ? null : buf.toString("US-ASCII");
    }

    private void readFrames(InputStream in) throws IOException
    {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (true)
        {
            int b0 = in.read();
            int b1 = in.read();
            if (b0 < 0 || b1 < 0) return;
            boolean fin = (b0 & 0x80) != 0;
            int opcode = b0 & 0x0f;
            long length = b1 & 0x7f;
            if (length == 126) length = (readByte(in) << 8) | readByte(in);
            else if (length == 127) { length = 0; for (int i = 0; i < 8; i++) length = (length << 8) | readByte(in); }
            byte[] mask = new byte[4];
            if ((b1 & 0x80) != 0) readFully(in, mask);
            byte[] payload = new byte[(int) length];
            readFully(in, payload);
            if ((b1 & 0x80) != 0) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
            if (opcode == 8)
            {
                writeFrame(8, payload);
                return;
            }
            if (opcode == 9) { writeFrame(10, payload); continue; }
            if (opcode == 10) continue;
            message.write(payload);
            if (fin)
            {
                String text = new String(message.toByteArray(), StandardCharsets.UTF_8);
                message.reset();
                System.out.println("[app] " + text);
                _messages.add(text);
            }
        }
    }

    private static int readByte(InputStream in) throws IOException
    {
        int b = in.read();
        if (b < 0) throw new IOException("closed");
        return b;
    }

    private static void readFully(InputStream in, byte[] buf) throws IOException
    {
        int off = 0;
        while (off < buf.length)
        {
            int n = in.read(buf, off, buf.length - off);
            if (n < 0) throw new IOException("closed");
            off += n;
        }
    }

    private void sendText(String text) throws IOException
    {
        writeFrame(1, text.getBytes(StandardCharsets.UTF_8));
    }

    // Server frames are not masked (RFC 6455 5.1).
    private synchronized void writeFrame(int opcode, byte[] payload) throws IOException
    {
        OutputStream out = _out;
        if (out == null) throw new IOException("no app connected");
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) frame.write(payload.length);
        else if (payload.length < 65536) { frame.write(126); frame.write(payload.length >> 8); frame.write(payload.length & 0xff); }
        else { frame.write(127); for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xff); }
        frame.write(payload);
        out.write(frame.toByteArray());
        out.flush();
    }

    private static String quote(String s)
    {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
        {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9222;
        RemoteDebugConsole console = start(port);
        System.out.println("[console] listening on ws://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + console.getPort() + "/");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = stdin.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty()) continue;
            try
            {
                if (line.equals(":dom")) console.call("DOM.getDocument", null);
                else if (line.equals(":tree")) console.call("Page.getResourceTree", null);
                else if (line.startsWith(":content ")) console.call("Page.getResourceContent", "{\"url\":" + quote(line.substring(9).trim()) + "}");
                else console.evaluate(line);
            }
            catch (IOException e)
            {
                System.out.println("[console] " + e.getMessage());
            }
        }
        console.close();
    }
}
