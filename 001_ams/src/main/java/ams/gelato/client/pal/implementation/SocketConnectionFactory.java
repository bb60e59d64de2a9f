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
      final InetAddress[] la, final InetAddress ra, final int rp, final int to, final int rto,
      final int cd) {
    return new TcpConnection(la, ra, rp, to, rto, cd);
  }

}
