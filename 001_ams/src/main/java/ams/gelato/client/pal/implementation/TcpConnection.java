/*
 * Wraps a java.net.Socket as a SocketConnection. The constructor binds to a local IPv4 address,
 * connects with a timeout and opens both streams. Reads and writes fetch a stream again if close
 * has cleared it, and they lock on that stream so concurrent calls in the same direction do not
 * interleave. Checked I/O failures are rethrown unchecked, except in the three-argument read,
 * which declares IOException.
 */
package ams.gelato.client.pal.implementation;

import unnamed.SocketConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

final class TcpConnection implements SocketConnection {

  private int closeDelay;
  private Socket socket;
  private OutputStream output;
  private InputStream input;
  private int readTimeout;

  public TcpConnection(
      final InetAddress[] localAddresses, final InetAddress remote, final int port, final int connectTimeoutMs, final int readTimeoutMs,
      final int closeDelayMs) {
    closeDelay = closeDelayMs;
    InetAddress localAddress = null;
    // Takes the first IPv4 address in the array and skips IPv6 entries; an empty or all-IPv6 array
    // ends in an exception.
    for (InetAddress a : localAddresses) {
      if (a instanceof Inet4Address) {
        localAddress = a;
        break;
      }
    }
    if (localAddress == null) {
      throw sneakyThrow(new Exception("Network does not provide suitable IP address."));
    }
    try {
      socket = new Socket();
      // Port 0 lets the system pick any free local port.
      socket.bind(new InetSocketAddress(localAddress, 0));
    } catch (IOException e) {
      throw sneakyThrow(new Exception("Error binding socket to " + localAddress, e));
    }
    try {
      socket.connect(new InetSocketAddress(remote, port), connectTimeoutMs);
    } catch (IOException e) {
      throw sneakyThrow(new Exception("Error connecting to "
                                        + remote + ":" + port, e));
    }
    output = null;
    input = null;
    readTimeout = readTimeoutMs;
    try {

      output = socket.getOutputStream();

      input = socket.getInputStream();
      // Reads block at most readTimeout milliseconds before throwing SocketTimeoutException; zero
      // means wait indefinitely.
      socket.setSoTimeout(readTimeout);

    } catch (IOException e) {
      throw sneakyThrow(e);
    }

  }

  @Override
  public final int write(final byte[] data) {
    synchronized (this) {
      if (output == null) {
        try {
          output = socket.getOutputStream();
        } catch (IOException e) {
          throw sneakyThrow(e);
        }
      }
    }
    synchronized (output) {
      try {
        output.write(data);
      } catch (IOException e) {
        throw sneakyThrow(e);
      }
    }
    // OutputStream.write either sends every byte or throws, so the full length is reported.
    return data.length;
  }

  @Override
  public final int read(
      final byte[] data, final int offset, final int length) throws IOException {
    synchronized (this) {
      if (input == null) {
        input = socket.getInputStream();
        socket.setSoTimeout(readTimeout);
      }
    }
    synchronized (input) {
      // Returns the number of bytes read, or -1 once the peer has closed its side.
      return input.read(data, offset, length);
    }
  }

  @Override
  public final void close() {
    synchronized (socket) {
      if (socket.isConnected()) {
        try {
          // Both directions are shut down and the streams cleared before the pause. The socket
          // then closes after closeDelay milliseconds, and interruption of the pause and I/O
          // errors are ignored.
          socket.shutdownInput();
          socket.shutdownOutput();
          input = null;
          output = null;

          try {
            Thread.sleep(closeDelay);
          } catch (InterruptedException e) {
          }
          socket.close();
        } catch (IOException e) {
        }
      }
    }
  }

  @Override
  public final synchronized void setTimeout(final int ms) {
    // Without an open input stream the value is only stored, and it is applied when a read first
    // fetches the stream.
    if (input != null) {
      try {
        socket.setSoTimeout(ms);
      } catch (SocketException e) {
        throw sneakyThrow(e);
      }
    }
    readTimeout = ms;
  }

  @Override
  public final int read(final byte[] data) {
    synchronized (this) {
      if (input == null) {
        try {
          input = socket.getInputStream();
          socket.setSoTimeout(readTimeout);
        } catch (IOException e) {
          throw sneakyThrow(e);
        }
      }
    }
    synchronized (input) {
      try {
        return input.read(data);
      } catch (IOException e) {
        throw sneakyThrow(e);
      }
    }
  }

  @Override
  public final boolean isConnected() {
    synchronized (socket) {
      return socket.isConnected();
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }

}
