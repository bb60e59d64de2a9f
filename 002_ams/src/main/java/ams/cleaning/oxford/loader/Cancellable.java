/*
 * An operation that can be asked to stop and queried for whether it was.
 */
package ams.cleaning.oxford.loader;

public interface Cancellable
{
	public void cancel();
	public boolean isCancelled();
}
