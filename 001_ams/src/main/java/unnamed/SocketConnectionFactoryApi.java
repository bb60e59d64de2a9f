package unnamed;

import java.net.InetAddress;

public interface SocketConnectionFactoryApi
{
	/**
	 * @param localAddresses addresses of the network adapter; the connection binds to its IPv4 one
	 * @param remote server address
	 * @param port server port
	 * @param connectTimeoutMs connect timeout
	 * @param readTimeoutMs read timeout
	 * @param closeDelayMs delay between the shutdown and the close of the socket
	 */
	SocketConnection create(InetAddress[] localAddresses, InetAddress remote, int port, int connectTimeoutMs, int readTimeoutMs, int closeDelayMs);
}
