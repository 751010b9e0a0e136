/*
 * Runs a TCP or TLS client socket whose connect, read, write and close all happen as tasks on the
 * shared thread pool, with results reported through a GSocketListener. open stores the target and
 * submits setup. Setup creates the socket, marks it connected, calls connected and starts a read
 * loop that passes each chunk to messageReceived. Writes are queued and drained in order under the
 * queue lock. Failures before connecting call failed, while read or write errors and end of stream
 * call disconnected once and then close.
 */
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

class BrirotoSocket implements GSocket {
	public static final int READ_BUFFER_SIZE = 65535;
	private boolean _secure;
	private boolean _isOpened = false;
	private volatile boolean _isConnected = false;
	/**
	 * Volatile because pool tasks and caller threads read and set these flags without a shared
	 * lock.
	 */
	private volatile boolean _isDisconnected;
	private volatile boolean _isClosed;
	private BrirotoThreadPool _threadPool;
	private GSocketListener _listener;
	private String _host;
	private int _port;
	private Socket _socket;
	private final Queue<SocketWriteRunnable> _writeQueue = new ConcurrentLinkedQueue<SocketWriteRunnable>();
	private static SocketFactory _sslSocketFactory;
	private static SocketFactory _socketFactory;
	static {
		try {
			SSLContext oSSLContext = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the TLS context use the
			// platform defaults.
			oSSLContext.init(null, null, null);
			_sslSocketFactory = oSSLContext.getSocketFactory();
		} catch (Throwable ex) {
		}
		try {
			_socketFactory = SocketFactory.getDefault();
		} catch (Throwable ex) {
		}
	}
	public BrirotoSocket() {
	}
	@Override
	public void open(String host, String port, boolean secure, GSocketListener listener) {
		// Only the first open call does anything; a null listener still uses up that call and
		// starts nothing.
		if (!_isOpened) {
			_isOpened = true;
			if (listener != null) {
				_listener = listener;
				_host = host;
				_secure = secure;
				if (!ConnectivityChecker.isConnected()) {
					Debug.log(Debug.INFO, "[BrirotoSocket.open] Not connected");
					safeFailed();
					return;
				}
				try {
					// A port that is not a whole number reports failed; the stop queued by
					// safeFailed does nothing here, because no pool has been fetched yet.
					_port = Integer.valueOf(port);
				} catch (Throwable ex) {
					safeFailed();
					return;
				}
				start();
			}
		}
	}
	@Override
	public void close() {
		if (_isOpened) {
			_isClosed = true;
		}
		// Stopping is queued only once connected; before that, the setup task reads _isClosed
		// itself.
		if (_isConnected) {
			initiateStop();
		}
	}
	@Override
	public void write(byte[] data) {
		try {
			if (_isConnected) {
				// Queued, so that the pool tasks write the data in the order given.
				SocketWriteRunnable oWrite = new SocketWriteRunnable(data);
				_writeQueue.add(oWrite);
				_threadPool.submit(oWrite);
			}
		} catch (Throwable ignore) {
		}
	}
	private void start() {
		try {
			_threadPool = BrirotoThreadPool.instance();
			_threadPool.submit(new SetupSocketRunnable());
		} catch (Throwable ex) {
			safeFailed();
		}
	}
	private class SetupSocketRunnable implements Runnable {
		@Override
		public void run() {
			try {
				_socket = createSocket();
				if (_socket == null) {
					safeFailed();
					return;
				}
				_isConnected = true;
				// A close that arrived during connect is honoured here, after _isConnected is set,
				// so the new socket is closed and connected is never called.
				if (_isClosed) {
					stop();
					return;
				}
				_listener.connected(BrirotoSocket.this);
				_threadPool.submit(new SocketReadRunnable());
			} catch (Throwable ex) {
				safeFailed();
			}
		}
	}
	private class SocketCloseRunnable implements Runnable {
		@Override
		public void run() {
			stop();
		}
	}
	private void initiateStop() {
		try {
			if (_threadPool != null) {
				_threadPool.submit(new SocketCloseRunnable());
			}
		} catch (Throwable ignore) {
		}
	}
	private void stop() {
		_isConnected = false;
		try {
			if (_socket != null) {
				_socket.close();
			}
		} catch (Throwable ignore) {
		}
		_socket = null;
	}
	private Socket createSocket() {
		Socket oSocket = null;
		SocketFactory oSocketFactory = _secure ? _sslSocketFactory : _socketFactory;
		if (oSocketFactory != null) {
			try {
				Socket oCreated = oSocketFactory.createSocket(_host, _port);
				// For TLS, the platform default hostname verifier checks the session against
				// _host; on a mismatch the socket is closed and null returned, which setup reports
				// as failed.
				if (!_secure || HttpsURLConnection.getDefaultHostnameVerifier().verify(_host,
						((SSLSocket) oCreated).getSession())) {
					oSocket = oCreated;
				} else {
					oCreated.close();
				}
			} catch (Throwable ignore) {
			}
		}
		return oSocket;
	}
	private class SocketWriteRunnable implements Runnable {
		private byte[] _data;
		public SocketWriteRunnable(byte[] data) {
			_data = data;
		}
		@Override
		public void run() {
			try {
				synchronized (_writeQueue) {
					// Each task writes whatever is at the head of the queue, not necessarily its
					// own data; since each write adds one entry and one task, every queued array
					// is written once, in the order write was called.
					SocketWriteRunnable oNext = _writeQueue.poll();
					final OutputStream outputStream = _socket.getOutputStream();
					outputStream.write(oNext._data);
					outputStream.flush();
				}
			} catch (Throwable ex) {
				// Any write error, including a socket already cleared by stop, is reported as a
				// disconnect.
				safeDisconnected();
			}
		}
	}
	private class SocketReadRunnable implements Runnable {
		@Override
		public void run() {
			InputStream instream = null;
			try {
				// The buffer is reused for every read, so the listener gets valid data only in the
				// first messageSize bytes, and those bytes are overwritten by the next read.
				byte[] buffer = new byte[READ_BUFFER_SIZE];

				if (_isConnected && (_socket != null)) {
					instream = _socket.getInputStream();
					while (-1 != instream.available()) {
						int messageSize = instream.read(buffer);
						if (-1 == messageSize) {
							break;
						} else {
							_listener.messageReceived(BrirotoSocket.this, buffer, messageSize);
						}
					}
				}
				// End of stream, or finding no socket, also reports a disconnect through the same
				// once-only path as errors.
				safeDisconnected();
			} catch (Throwable ex) {
				safeDisconnected();
			}
			if (instream != null) {
				try {
					instream.close();
				} catch (Throwable ignore) {
				}
			}
		}
	}
	private void safeFailed() {
		try {
			_listener.failed(this);
		} catch (Throwable ex) {
		}
		// Queues a stop so that any socket already created gets closed.
		initiateStop();
	}
	private synchronized void safeDisconnected() {
		// The flag, checked and set under the lock, stops repeat disconnected reports when the
		// read and write runnables both end.
		if (!_isDisconnected) {
			_isDisconnected = true;
			try {
				_listener.disconnected(this);
			} catch (Throwable ex) {
			}
			// close then queues a stop through the pool if the socket is still connected.
			close();
		}
	}
}
