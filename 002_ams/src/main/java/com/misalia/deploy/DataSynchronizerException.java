package com.misalia.deploy;

/**
 * A failed update retrieval; a recoverable one (the deploy server could not be reached,
 * an upgrade was in progress) is worth retrying soon.
 */
public class DataSynchronizerException extends Exception {
	private static final long serialVersionUID = 1L;
	public final boolean isRecoverable;

	public DataSynchronizerException(boolean recoverable, String message, Throwable cause) {
		super(message, cause);
		isRecoverable = recoverable;
	}
}
