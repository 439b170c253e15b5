/*
 * Checks the URL parameter formats that ViewerParameter accepts: its own scrambled encoding, both
 * scramblers, fields in the clear and the base format of five digits a character, and that input
 * which is not one of these raises the matching exception.
 */
package nl.quarara.cm.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import nl.quarara.util.Scrambler;
import nl.quarara.util.Scrambler2;
import nl.quarara.util.http.CorruptParameterException;
import nl.quarara.util.http.DecodedURLParameters;

import org.junit.Test;

/** The URL parameter protocol between a calling system, the servlet's pages and the servlet. */
public class ViewerParameterTest {

	@Test
	public void encodedParameterComesBackThroughTheScrambler() throws Exception {
		ViewerParameter vp = new ViewerParameter("DOC 7", "cmhost", "QUSRVI", "jan", "pä$s w", "Jan de Vries", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
		vp.setPart(3);
		vp.setType(ViewerParameter.TYPE_ANNOTATION);
		vp.setLanguage("en");
		String encoded = vp.encode();
		assertTrue(encoded, encoded.matches(DecodedURLParameters.PARAMETER_ID + "=f8[0-9a-f]+8f"));

		ViewerParameter back = new ViewerParameter(encoded.substring(DecodedURLParameters.PARAMETER_ID.length() + 1));
		// Equal encode data shows that every field survived the round trip, including a space, a
		// non-ASCII letter and a dollar sign in the password.
		assertEquals(vp.getEncodeData(), back.getEncodeData());
		assertEquals("DOC 7", back.getDocumentId());
		assertEquals("jan", back.getUserId());
		assertEquals("pä$s w", back.getPassword());
		assertEquals(3, back.getPart());
		// The language goes in as en but is read back as english.
		assertEquals("english", back.getLanguage());
		assertTrue(back.isEnableLocalSaving(false));
		assertFalse(back.isToPrintOrNotToPrint(true));
	}

	@Test
	public void scramblersRefuseWhatTheyDidNotScramble() throws Exception {
		assertEquals("pass wörd", Scrambler.unscramble(Scrambler.scramble("pass wörd")));
		assertEquals("geheim", Scrambler2.unscramble("6f2e357c752406"));
		try {
			// Clear text fails at once: 6 characters are no multiple of 4, and unscramble wants a
			// four-letter check value plus four letters a character.
			Scrambler.unscramble("geheim");
			fail("clear text unscrambled");
		} catch (CorruptParameterException e) {
		}
		try {
			// Six characters pass the even-length check, but g is no hex digit, so Character.digit
			// gives -1, b turns negative and the text is refused.
			Scrambler2.unscramble("geheim");
			fail("clear text unscrambled");
		} catch (IllegalArgumentException e) {
		}
		try {
			Scrambler.unscramble(Scrambler.scramble("geheim").replace('A', 'B'));
			fail("altered text unscrambled");
		} catch (CorruptParameterException e) {
		}
	}

	@Test
	public void clearFieldsAreReadAndCorruptOnesRefused() throws Exception {
		// Six fields in the clear: action, an empty second field, user, password, document id and
		// part.
		ViewerParameter clear = new ViewerParameter("1;;jan;geheim;DOC7;2");
		assertEquals(ViewerParameter.ACTION_LOAD_DOCUMENT, clear.getAction());
		assertEquals("jan", clear.getUserId());
		assertEquals("DOC7", clear.getDocumentId());
		assertEquals(2, clear.getPart());
		StringBuilder digits = new StringBuilder();
		for (char c : "2;;jan;geheim;DOC8;1".toCharArray()) {
			// Each character becomes its five-digit code, for example '2' is 50 and becomes 00050,
			// the format that decode turns back into the clear fields.
			digits.append(String.format("%05d", (int) c));
		}
		ViewerParameter base = new ViewerParameter(digits.toString());
		assertEquals(ViewerParameter.ACTION_LOAD_VIEWER, base.getAction());
		assertEquals("DOC8", base.getDocumentId());
		try {
			// Action 9 parses but does not validate, so the constructor throws
			// CorruptParameterException.
			new ViewerParameter("9;;jan;geheim;DOC7;2");
			fail("action 9 accepted");
		} catch (CorruptParameterException e) {
		}
	}
}
