/*
 * Checked exception that carries only a message string to Exception.
 */
package ams.cleaning.oxford;

public class ApplicationException extends Exception {

	private static final long serialVersionUID = -1808295796080857432L;

	public ApplicationException(String _message){
		super(_message);
	}
}
