/*
 * Services a session needs from its owning connection: handler queues, compression and outbound
 * wake-up.
 */
package unnamed;

public interface SessionHost {
	void stopHandler(byte handler);
	String getQueueName(byte handler);
	Compressor getCompressor();
	Session getSession();
	void interruptOutbound();
	String getOutQueueName();
}
