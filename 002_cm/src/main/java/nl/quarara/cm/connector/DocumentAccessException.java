/*
 * Checked exception that carries only a message supplied by the caller.
 */
package nl.quarara.cm.connector;

public class DocumentAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DocumentAccessException(String message) {
		super(message);
	}
	
}
