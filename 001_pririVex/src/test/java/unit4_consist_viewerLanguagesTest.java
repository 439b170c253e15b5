import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import pririVex.FISTlanguage;
import pririVex.LocalFISTenvironment;

/** The viewer offers German and Dutch, once however often it starts, and both leave its text English. */
public class unit4_consist_viewerLanguagesTest
{
	@Test
	public void offeredOnceUntranslated()
	{
		// The second init must not add the languages again.
		unit4_consist_viewerLanguages.init();
		unit4_consist_viewerLanguages.init();
		FISTlanguage[] langs = LocalFISTenvironment.getLanguages();
		assertEquals(2, langs.length);
		assertEquals("German", langs[0].getEnglishName());
		assertEquals("dutch", langs[1].getIconBase());
		// A null translation leaves the English text as it is.
		assertNull(langs[0].translateEnglish("Print"));
		assertNull(langs[1].translateEnglish("Zoom In"));
	}
}
