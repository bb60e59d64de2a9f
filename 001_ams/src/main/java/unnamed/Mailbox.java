package unnamed;

/** A queue of messages kept by the platform (SqlMessageQueue). */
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
}
