/*
 * Checks FISTtextUtils string helpers against fixed inputs: placeholder substitution, hex output,
 * removal and translation of style tags, and small formatting helpers.
 */
package pririVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class FISTtextUtilsTest
{
	@Test
	public void substitute()
	{
		Hashtable t = new Hashtable();
		t.put("PAGENUMBER", "3");
		t.put("DOCNAME", "a.pdf");
		// With a null default an unknown name such as %PAGETOTAL% stays as written, and %% becomes
		// a single %.
		assertEquals("a.pdf page 3 of %PAGETOTAL% 100%", FISTtextUtils.substitute("%DOCNAME% page %PAGENUMBER% of %PAGETOTAL% 100%%", t, null));
		// With an empty default the unknown name disappears, and a lone % not forming a known name
		// is kept.
		assertEquals("page 3 of , 50% and 20%", FISTtextUtils.substitute("page %PAGENUMBER% of %PAGETOTAL%, 50% and 20%", t, ""));
		assertNull(FISTtextUtils.substitute(null, t, ""));
	}

	/** decode gives the hex digits of each int; nothing is decoded. */
	@Test
	public void decodeGivesHex()
	{
		// Output is lower-case hex without leading zeros; a negative int gives all eight digits,
		// so it is read as unsigned 32 bits.
		assertArrayEquals(new String[] { "ff", "c2e3e912" }, FISTtextUtils.decode(new int[] { 255, -1025251054 }));
		assertNull(FISTtextUtils.decode(null));
	}

	@Test
	public void styledText()
	{
		String s = "<B>Bold &lt;x&gt;</B> plain<BR><I>it</I>";
		// Tags are dropped, entities are unescaped and BR becomes a newline.
		assertEquals("Bold <x> plain\nit", FISTtextUtils.deStyle(s));
		Vector v = FISTtextUtils.makeStyledVector("<B>one <I>two</I></B>");
		assertTrue(FISTtextUtils.allBold(v, 1, 3));
		assertFalse(FISTtextUtils.allItalic(v, 1, 3));
		// strong and em become B and I, br becomes a newline, and the unknown font tag is dropped.
		assertEquals("<B>x</B>\n<I>y</I>", FISTtextUtils.styleHTML("<strong>x</strong><br><em>y</em><font>"));
	}

	@Test
	public void smallHelpers()
	{
		assertEquals("-1,234,567", FISTtextUtils.comma(-1234567));
		assertEquals("999", FISTtextUtils.comma(999));
		assertEquals("ab", FISTtextUtils.trimEnd("ab \t"));
		// A string of whitespace alone gives null, not an empty string.
		assertNull(FISTtextUtils.trimEnd("  "));
		// \n becomes a newline and \\ becomes one backslash.
		assertEquals("a\nb\\c", FISTtextUtils.deSlash("a\\nb\\\\c"));
		assertTrue(FISTtextUtils.equal(null, null));
		assertFalse(FISTtextUtils.equal("a", null));
	}
}
