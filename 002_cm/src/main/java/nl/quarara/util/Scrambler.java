package nl.quarara.util;

import nl.quarara.util.http.CorruptParameterException;

/**
 * Scrambles text that travels in a URL between a calling system and the servlet. Each character is
 * xor-ed with a key stream and written as four letters 'A'..'P' (one a nibble), behind four letters
 * of check value, so the result is safe in a URL and unscramble recognises text that it did not make.
 */
public class Scrambler {

	private static final String KEY = "q7Xr2LwP9kZs4MvB";
	private static final char FIRST = 'A';

	private static int key(int i) {
		// The key depends only on the position and is cut to 16 bits, so the xor with a char fits
		// the four letters written for it.
		return (KEY.charAt(i % KEY.length()) * 0x9E5 + 31 * i) & 0xffff;
	}

	private static int check(String text) {
		// Starting from the length makes texts that differ only in length check differently. For
		// "A": 1 * 31 + 65 = 96.
		int sum = text.length();
		for (int i = 0; i < text.length(); i++) {
			sum = (sum * 31 + text.charAt(i)) & 0xffff;
		}
		return sum;
	}

	private static void append(StringBuffer out, int value) {
		for (int shift = 12; shift >= 0; shift -= 4) {
			// The high nibble comes first, one letter 'A'..'P' each: 96 (0x0060) is written
			// "AAGA".
			out.append((char) (FIRST + ((value >> shift) & 0xf)));
		}
	}

	private static int read(String text, int at) throws CorruptParameterException {
		int value = 0;
		for (int i = at; i < at + 4; i++) {
			int nibble = text.charAt(i) - FIRST;
			// Any letter outside 'A'..'P' is refused.
			if (nibble < 0 || nibble > 0xf) {
				throw new CorruptParameterException("not scrambled: " + text);
			}
			value = (value << 4) | nibble;
		}
		return value;
	}

	public static String scramble(String text) {
		// The output is 4 check letters plus 4 letters a character.
		StringBuffer out = new StringBuffer(4 * text.length() + 4);
		append(out, check(text));
		for (int i = 0; i < text.length(); i++) {
			append(out, text.charAt(i) ^ key(i));
		}
		return out.toString();
	}

	public static String unscramble(String scrambled) throws CorruptParameterException {
		// The length must be a positive multiple of four; the first four letters are the check
		// value.
		if (scrambled == null || scrambled.length() < 4 || scrambled.length() % 4 != 0) {
			throw new CorruptParameterException("not scrambled: " + scrambled);
		}
		StringBuffer text = new StringBuffer(scrambled.length() / 4 - 1);
		for (int at = 4; at < scrambled.length(); at += 4) {
			// text.length() is the index of the character being decoded, the same position
			// scramble used for the key.
			text.append((char) (read(scrambled, at) ^ key(text.length())));
		}
		// The check is recomputed over the decoded text, so it is compared only after every
		// character is read.
		if (read(scrambled, 0) != check(text.toString())) {
			throw new CorruptParameterException("not scrambled: " + scrambled);
		}
		return text.toString();
	}
}
