package com.briroto.android.hal;

import com.briroto.android.lib.Debug;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * All network work runs as tasks on the shared thread pool. open works once per instance. The
 * listener receives connected, messageReceived, disconnected or failed.
 */
public class PlatformSocket implements GSocket
{
    /**
     *  Close connection.
     */
    @Override
    public void close()
    {
        // Before the connection is made, ConnectTask sees the flag and closes the new socket.
        // Does nothing after SocketCloseTask cleared the connected flag.
        if (_opened)
        {
            _closed = true;
        }
        if (_connected)
        {
            scheduleClose();
        }
    }

    /**
     *  Create a socket instance based on the type of connection required
     *
     *  @return     New socket instance.
     */
    private Socket createSocket()
    {
        SocketFactory factory = (_secure) ? sslSocketFactory : plainSocketFactory;
        // Null when the static initializer failed to obtain the factory; open then reports
        // failure.
        if (null == factory)
        {
            return null;
        }

        try
        {
            // Connects synchronously, so it is called only from ConnectTask on a pool thread. A
            // failed connect returns null.
            Socket socket = factory.createSocket(_host, _port);
            if (_secure && !HttpsURLConnection.getDefaultHostnameVerifier().verify(_host, ((SSLSocket) socket).getSession()))
            {
                socket.close();
                return null;
            }
            return socket;
        }
        catch (Throwable ex)
        {
        }

        return null;
    }

    /**
     *  Request socket closure.
     */
    private void scheduleClose()
    {
        try
        {
            // _pool is null when open failed early; the close request is then dropped.
            if (null != _pool)
            {
                _pool.submit(new SocketCloseTask());
            }
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Notify disconnection event.
     */
    private synchronized void notifyDisconnected()
    {
        // Volatile because the read and write tasks run on different pool threads. The flag stops
        // later failures from repeating the callback.
        if (!_disconnectNotified)
        {
            _disconnectNotified = true;
            try
            {
                _listener.disconnected(this);
            }
            catch (Throwable ex)
            {
            }
            close();
        }
    }

    /**
     *  Notify failure event.
     */
    private void notifyFailed()
    {
        try
        {
            _listener.failed(this);
        }
        catch (Throwable ex)
        {
        }
        scheduleClose();
    }

    /**
     *  Asynchronously open connection.
     *
     *  @param  host            The hostname to connect to.
     *  @param  port            The port number.
     *  @param  secure          Indicates whether or not an SSL connection is required.
     *  @param  listener        Listener of connection events.
     */
    @Override
    public void open(String host, String port, boolean secure, GSocketListener listener)
    {
        // _opened is set before validation, so a null listener or any later failure still uses up
        // the single open.
        if (_opened)
        {
            return;
        }
        _opened = true;

        if (null == listener)
        {
            return;
        }

        _listener = listener;
        _host     = host;
        _secure   = secure;

        // Check connectivity.
        if (!ConnectivityChecker.isConnected())
        {
            Debug.log(Debug.INFO, "[BrirotoSocket.open] Not connected");
            notifyFailed();
            return;
        }

        // Parse port.
        try
        {
            // A non-numeric port reports failure. An out-of-range port fails later inside
            // createSocket.
            _port = Integer.valueOf(port);
        }
        catch (Throwable ex)
        {
            notifyFailed();
            return;
        }

        // Create connection on separate thread.
        try
        {
            _pool = BrirotoThreadPool.instance();
            _pool.submit(new ConnectTask());
        }
        catch (Throwable ex2)
        {
            notifyFailed();
            return;
        }
    }

    /**
     *  Write message to connected socket.
     *
     *  @param  data    Message to write.
     */
    @Override
    public void write(byte[] data)
    {
        try
        {
            // Writes are dropped unless connected. Each write is a separate pool task.
            if (_connected)
            {
                WriteTask task = new WriteTask(data);
                _writeQueue.add(task);
                _pool.submit(task);
            }
        }
        catch (Throwable ex)
        {
        }
    }

    private volatile boolean        _disconnectNotified;
    private boolean                 _opened = false;
    private volatile boolean        _connected = false;
    private volatile boolean        _closed;
    private final Queue<WriteTask>  _writeQueue = new ConcurrentLinkedQueue<WriteTask>();
    private boolean                 _secure;
    private int                     _port;
    private String                  _host;
    private Socket                  _socket;
    private GSocketListener         _listener;
    private BrirotoThreadPool       _pool;

    /**
     * Size of the one read buffer that ReadTask reuses for every message.
     */
    private static final int MAX_BUFFER_SIZE = 65535; // maximum size of a single read
    private static SocketFactory    sslSocketFactory;
    private static SocketFactory    plainSocketFactory;

    static
    {
        // Get SSL socket factory.
        try
        {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source.
            sslContext.init(null, null, null);

            sslSocketFactory = sslContext.getSocketFactory();
        }
        catch (Throwable ex)
        {
        }

        // Get default plain socket factory.
        try
        {
            plainSocketFactory = SocketFactory.getDefault();
        }
        catch (Throwable ex)
        {
        }
    }

    /**
     *  Tasking for reading connection.
     */
    private class ReadTask implements Runnable
    {
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            // Initialization
            InputStream in = null;

            try
            {
                // Create buffer
                byte[] data = new byte[MAX_BUFFER_SIZE];

                // Create input stream
                if (_connected && null != _socket)
                {
                    int  size;
                    in = _socket.getInputStream();
                    // Ends when the peer closes (-1) or a read throws, for example after
                    // SocketCloseTask closes the socket. Either way, disconnection is reported
                    // below.
                    while (-1 != in.available() && (size = in.read(data)) != -1)
                    {
                        // Only the first size bytes of data are valid.
                        _listener.messageReceived(PlatformSocket.this, data, size);
                    }
                }
            }
            catch (Throwable ex)
            {
            }

            // Notify disconnection
            notifyDisconnected();

            // Close stream
            try
            {
                if (null != in)
                {
                    in.close();
                }
            }
            catch (Throwable ex)
            {
            }
        }
    }

    /**
     *  Tasking for writing to connection.
     */
    private class WriteTask implements Runnable
    {
        public WriteTask(byte[] data) {
            _data = data;
        }

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            try
            {
                synchronized (_writeQueue)
                {
                    // Initialization
                    WriteTask next = _writeQueue.poll();
                    OutputStream out = _socket.getOutputStream();

                    // Write data to output stream
                    out.write(next._data);
                    out.flush();
                }
            }
            catch (Throwable ex)
            {
                // A failed write is reported as a disconnection, not as a failure.
                notifyDisconnected();
            }
        }

        private byte[] _data;
    }

    /**
     *  Tasking for connecting.
     */
    private class ConnectTask implements Runnable
    {
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            try
            {
                // Establish connection
                _socket = createSocket();
                if (_socket != null)
                {
                    // Setup and notify socket connected
                    _connected = true;
                    // close() was called while connecting: the connection is closed unreported.
                    if (_closed)
                    {
                        new SocketCloseTask().run();
                        return;
                    }
                    // _connected is set before the callback so the listener can write from within
                    // it. Reading starts only after the callback returns.
                    _listener.connected(PlatformSocket.this);

                    // Schedule listening for socket data on separate thread
                    _pool.submit(new ReadTask());
                }
                else
                {
                    notifyFailed();
                }
            }
            catch (Throwable ex)
            {
                notifyFailed();
            }
        }
    }

    private class SocketCloseTask implements Runnable
    {
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run()
        {
            // Cleared first so that writes and close stop scheduling tasks. Closing the socket
            // also ends a blocked read in ReadTask.
            _connected = false;
            try
            {
                if (null != _socket)
                {
                    _socket.close();
                }
            }
            catch (Throwable ex)
            {
            }

            _socket = null;
        }
    }
}
