package unnamed;

/** The store of mailboxes as the messaging layer sees it (MessageQueueManager). */
public interface QueueStore
{
	Mailbox getMailbox(boolean persistent, String name);

	/** Makes sure the storage is open. */
	void init();
}
