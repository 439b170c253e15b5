package nl.quarara.util.http;

import java.io.IOException;
import java.io.Serializable;

/**
 * Parameters that travel in one URL parameter, PARAMETER_ID. The fields are joined by SEPERATOR
 * (getEncodeData) and split again by setDecodeData. The base format writes each character of the
 * joined fields as five decimal digits; a value that is no encoded form at all is read as the fields
 * in the clear (decodeClear).
 */
public abstract class DecodedURLParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String PARAMETER_ID = "param";
	public static final String SEPERATOR = ";";

	public DecodedURLParameters() {
	}

	protected abstract String getEncodeData();

	protected abstract void setDecodeData(String dataString);

	protected void validate() throws CorruptParameterException {
	}

	public String encode() throws IOException {
		String data = getEncodeData();
		StringBuffer digits = new StringBuffer(data.length() * 5);
		for (int i = 0; i < data.length(); i++) {
			// Adding 100000 and dropping the leading 1 pads each char to five digits: ';' (59)
			// gives 100059, then "00059". A char is at most 65535, so five digits always fit.
			digits.append(Integer.toString(data.charAt(i) + 100000).substring(1));
		}
		return PARAMETER_ID + "=" + digits;
	}

	protected void decode(String parameter) throws ClassNotFoundException, IOException, CorruptParameterException {
		String digits = parameter.trim();
		// An empty value, or one whose length is not a multiple of five, cannot be the digit form.
		if (digits.length() == 0 || digits.length() % 5 != 0) {
			throw new CorruptParameterException("not an encoded parameter: " + parameter);
		}
		StringBuffer data = new StringBuffer(digits.length() / 5);
		for (int i = 0; i < digits.length(); i += 5) {
			int c = 0;
			for (int j = i; j < i + 5; j++) {
				if (!Character.isDigit(digits.charAt(j))) {
					throw new CorruptParameterException("not an encoded parameter: " + parameter);
				}
				c = c * 10 + Character.digit(digits.charAt(j), 10);
			}
			// Five digits reach 99999, above the largest char, 65535. encode never writes such a
			// group.
			if (c > Character.MAX_VALUE) {
				throw new CorruptParameterException("not an encoded parameter: " + parameter);
			}
			data.append((char) c);
		}
		decodeClear(data.toString());
	}

	/**
	 * The fields in the clear; values that do not parse or do not validate make it corrupt.
	 */
	protected void decodeClear(String parameter) throws CorruptParameterException {
		// Any RuntimeException that setDecodeData throws on malformed fields becomes a
		// CorruptParameterException.
		try {
			setDecodeData(parameter);
		} catch (RuntimeException e) {
			throw new CorruptParameterException("corrupt parameter: " + parameter);
		}
		// validate runs only after all fields are set. The base version accepts anything.
		validate();
	}
}
