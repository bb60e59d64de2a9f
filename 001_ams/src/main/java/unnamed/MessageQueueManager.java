package unnamed;

import lombok.SneakyThrows;

/** The platform's manager of message queues (MessageQueueSQLiteManager). */
public interface MessageQueueManager extends QueueStore
{
	Mailbox getQueue(boolean isPersistent, String queueName) throws Exception;
	void clearQueue(boolean isPersistent, String queueName) throws Exception;

	@Override
	@SneakyThrows
	default Mailbox getMailbox(boolean persistent, String name)
	{
		return getQueue(persistent, name);
	}
}
