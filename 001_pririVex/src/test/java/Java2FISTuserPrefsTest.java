/*
 * Checks that values one Java2FISTuserPrefs instance sets and then closes are read back by a new
 * instance on the same node, and that clearing makes the getters return their defaults.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Test;

import pririVex.Java2FISTuserPrefs;

/** What the applet saves on stop is there for its next run, until cleared. */
public class Java2FISTuserPrefsTest
{
	private static final String NODE = "unit4_consist_viewer_prefs_test";

	/**
	 * Removing the node after each test keeps stored values from reaching the next run of the
	 * suite.
	 */
	@After
	public void removeNode() throws Exception
	{
		Preferences.userRoot().node(NODE).removeNode();
	}

	@Test
	public void keptBetweenRuns()
	{
		Java2FISTuserPrefs run1 = new Java2FISTuserPrefs(NODE);
		run1.setUserPref("default_zoom", "150%");
		run1.setBooleanUserPref("cp_collapsed", true);
		run1.setUserPref("findtext_text", "x");
		run1.clearUserPref("findtext_text");
		run1.closePrefs();

		// A second instance on the same node stands for the applet's next run.
		Java2FISTuserPrefs run2 = new Java2FISTuserPrefs(NODE);
		assertEquals("150%", run2.getUserPref("default_zoom", null));
		assertTrue(run2.getBooleanUserPref("cp_collapsed", false));
		assertEquals("none", run2.getUserPref("findtext_text", "none"));
		run2.clearAllUserPrefs();
		assertEquals("100%", run2.getUserPref("default_zoom", "100%"));
		assertFalse(run2.getBooleanUserPref("cp_collapsed", false));
		run2.closePrefs();
	}
}
