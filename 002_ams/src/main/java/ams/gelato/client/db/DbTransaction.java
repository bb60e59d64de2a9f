package ams.gelato.client.db;

/**
 * abstraction representing database transaction
 */
public interface DbTransaction {
	/**
	 * Unit of work run by Database.transaction. Throwing any exception rolls the transaction back.
	 */
	void run() throws Exception;
}
