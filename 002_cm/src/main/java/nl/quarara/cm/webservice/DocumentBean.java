package nl.quarara.cm.webservice;

/**
 * The answer of CMServiceServlet: the document's bytes, name and mime type, or the message of what
 * went wrong.
 */
public class DocumentBean {

	private String name;
	private byte[] bytes;
	private String type;
	private String message;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The array is kept as given, not copied, so later changes by the caller show through.
	 */
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
