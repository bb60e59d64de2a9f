package ams.gelato;

/**
 * Unchecked failure raised by the Gelato framework.
 */
@SuppressWarnings("serial")
public class GelatoException extends RuntimeException
{
	/**
	 * Whether the operation may succeed when tried again.
	 */
	public final boolean recoverable;

	public GelatoException(String message)
	{
		this(true, message);
	}

	public GelatoException(String message, Throwable cause)
	{
		super(message, cause);
		this.recoverable = true;
	}

	public GelatoException(boolean recoverable, String message)
	{
		super(message);
		this.recoverable = recoverable;
	}
}
