package nl.quarara.util;

import java.nio.charset.StandardCharsets;

/**
 * The second scrambling that calling systems use for URL parameters: the UTF-8 bytes of the text,
 * each xor-ed with the key and the byte written before it, as lower-case hex behind one check byte.
 * Text that it did not make is refused with an IllegalArgumentException.
 */
public class Scrambler2 {

	private static final byte[] KEY = { 0x5a, 0x13, 0x7e, 0x21, 0x6c, 0x38, 0x4f, 0x02 };

	public static String unscramble(String scrambled) {
		if (scrambled == null || scrambled.length() < 2 || scrambled.length() % 2 != 0) {
			throw new IllegalArgumentException("not scrambled: " + scrambled);
		}
		// The first byte is the check byte; each further pair of hex digits is one byte of text.
		byte[] text = new byte[scrambled.length() / 2 - 1];
		int sum = 0;
		// The first text byte is chained to KEY[0]; each later one to the scrambled byte before
		// it.
		int previous = KEY[0];
		for (int i = 0; i <= text.length; i++) {
			// Character.digit returns -1 for a non-hex digit, which makes b negative. Upper-case
			// hex is refused, so only lower-case is accepted.
			int b = Character.digit(scrambled.charAt(2 * i), 16) << 4 | Character.digit(scrambled.charAt(2 * i + 1), 16);
			if (b < 0 || Character.isUpperCase(scrambled.charAt(2 * i)) || Character.isUpperCase(scrambled.charAt(2 * i + 1))) {
				throw new IllegalArgumentException("not scrambled: " + scrambled);
			}
			// The check byte must equal the sum of the text bytes modulo 256.
			if (i == 0) {
				sum = b;
				continue;
			}
			// The key index starts at 1 for the first text byte.
			text[i - 1] = (byte) (b ^ previous ^ KEY[i % KEY.length]);
			sum -= text[i - 1] & 0xff;
			previous = b;
		}
		if ((sum & 0xff) != 0) {
			throw new IllegalArgumentException("not scrambled: " + scrambled);
		}
		// Bytes that are not valid UTF-8 become replacement characters, not an exception.
		return new String(text, StandardCharsets.UTF_8);
	}
}
