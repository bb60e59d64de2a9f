/*
 * Callback for objects that must learn when the session drops.
 */
package unnamed;

public interface DisconnectListener {
	 void markDisconnected();
}
