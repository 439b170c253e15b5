package nl.quarara.util.http;

/**
 * An encoded URL parameter that cannot be decoded or that decodes to values that are not valid.
 */
public class CorruptParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller that decodes a parameter has to handle a corrupt one.
	 */
	public CorruptParameterException(String message) {
		super(message);
	}
}
