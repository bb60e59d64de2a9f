package unnamed;

public interface SessionHost {
	void stopHandler(byte queue);
	String getQueueName(byte queue);
	Compressor getCompressor();
	Session getSession();
	void interruptOutbound();
	String getOutQueueName();
}
