/*
 * Unchecked exception that carries the Cancellable whose cancellation ended the work, so handlers
 * can tell which operation stopped.
 */
package ams.cleaning.oxford.loader;

public class CancelledException extends RuntimeException
{
	private static final long serialVersionUID = 7888449008297459268L;
	
	private Cancellable _cancellable;
	
	public CancelledException(Cancellable cancellable)
	{
		_cancellable = cancellable;
	}
	
	public Cancellable getCancellable()
	{
		return _cancellable;
	}
}
