package unnamed;

/**
 * A queue of messages kept by the platform (SqlMessageQueue). The messaging layer uses it as
 * put/take/size, the platform implements add/pop/count.
 */
public interface Mailbox
{
	void add(byte[] data);
	int count();
	byte[] get(int pos);
	/** Removes and returns the head, or null when empty. */
	byte[] pop();
	/** Returns the head without removing it, or null when empty. */
	byte[] peek();
	/** Removes the head. */
	void remove();

	default void put(byte[] data)
	{
		add(data);
	}

	default byte[] take()
	{
		return pop();
	}

	default int size()
	{
		return count();
	}
}
