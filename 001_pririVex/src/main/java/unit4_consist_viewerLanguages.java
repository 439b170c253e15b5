import pririVex.FISTlanguage;
import pririVex.LocalFISTenvironment;
import pririVex.StdFISTlanguage;

/**
 * The languages the viewer offers besides English, each named by its flag icon and English name
 * (the default_language parameter matches that name). Their translation tables are not carried,
 * so each one translates nothing and the viewer's text stays English.
 */
class unit4_consist_viewerLanguages
{
	private static final FISTlanguage	itsGerman = new StdFISTlanguage("german", "German", null, null);
	private static final FISTlanguage	itsDutch = new StdFISTlanguage("dutch", "Dutch", null, null);

	/**
	 * Registers the languages; the environment keeps each one once, so every start may call this.
	 */
	static void init()
	{
		// A language that is already registered is not added twice.
		LocalFISTenvironment.addLanguage(itsGerman);
		LocalFISTenvironment.addLanguage(itsDutch);
	}
}
