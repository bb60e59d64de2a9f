package unnamed;

import java.io.IOException;

/** A connected stream socket (TcpConnection). */
public interface SocketConnection
{
	int write(byte[] data);
	int read(byte[] data);
	int read(byte[] data, int offset, int length) throws IOException;
	void close();
	void setTimeout(int ms);
	boolean isConnected();
}
