package unnamed;

import java.io.IOException;

/**
 * Logging subsystem.
 */
interface LogWriter
{
	/**
	 * Writes a entry to a destination.
	 * @param entry The entry to write.
	 * @throws IOException General I/O failure.
	 */
	void write(String entry) throws IOException;
}
