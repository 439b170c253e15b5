package pririVex.imaging;

/**
 * The character set of a font without one of its own: the printable characters of Latin-1
 * (0x20 to 0x7E and 0xA0 to 0xFF) by their Unicode code, each named uniXXXX.
 */
public class UnicodeFISTfontCharacterSet extends BaseFISTimaging implements FISTfontCharacterSet {

    private static boolean isIn(int code) {
	return (code >= 0x20 && code <= 0x7E) || (code >= 0xA0 && code <= 0xFF);
    }

    public String getCharacterName(int code) {
	if (!isIn(code))
	    return null;
	String hex = Integer.toHexString(code).toUpperCase();
	// Codes are at most 0xFF, so hex has two digits: 0xE9 gives "uni00" + "E9" = "uniE9" padded as
	// "uni00E9".
	return "uni0000".substring(0, 7 - hex.length()) + hex;
    }

    public int getCharacterCode(String name) {
	// Only seven-character names can match, since getCharacterName always pads to four hex digits.
	if (name == null || name.length() != 7 || !name.startsWith("uni"))
	    return -1;
	try {
	    int code = Integer.parseInt(name.substring(3), 16);
	    return isIn(code) ? code : -1;
	} catch (NumberFormatException e) {
	    return -1;
	}
    }

    public int[] getAllCharacterCodes() {
	// 95 codes from 0x20 to 0x7E plus 96 from 0xA0 to 0xFF make 191 entries, so the loop fills the
	// array exactly.
	int[] codes = new int[(0x7E - 0x20 + 1) + (0xFF - 0xA0 + 1)];
	int n = 0;
	for (int c = 0x20; c <= 0xFF; c++)
	    if (isIn(c))
		codes[n++] = c;
	return codes;
    }
}
