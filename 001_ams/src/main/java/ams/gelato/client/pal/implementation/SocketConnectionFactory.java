/*
 * Supplies TcpConnection instances through the SocketConnectionFactoryApi interface, so callers
 * never depend on the concrete socket class.
 */
package ams.gelato.client.pal.implementation;

import unnamed.SocketConnection;
import unnamed.SocketConnectionFactoryApi;

import java.net.InetAddress;

final class SocketConnectionFactory
  implements SocketConnectionFactoryApi {

  public SocketConnectionFactory() {
  }

  @Override
  public final SocketConnection create(
      final InetAddress[] localAddresses, final InetAddress remote, final int port, final int connectTimeoutMs, final int readTimeoutMs,
      final int closeDelayMs) {
    // All arguments pass through unchanged; the connection binds and connects inside its
    // constructor, so failures surface here.
    return new TcpConnection(localAddresses, remote, port, connectTimeoutMs, readTimeoutMs, closeDelayMs);
  }

}
