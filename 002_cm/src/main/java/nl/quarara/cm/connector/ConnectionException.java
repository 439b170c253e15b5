/*
 * Checked exception that Connector raises when no session is logged on or an API call returns a
 * nonzero code.
 */
package nl.quarara.cm.connector;

public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
	
}
