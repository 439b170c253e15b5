/*
 * Sets the help language and shows help for a tool id.
 */
package pririVex.client;

import pririVex.FISTlanguage;

public interface FISTclientHelp
{
	public void setHelpLanguage (FISTlanguage language);

	public void showToolHelp (String tool_id);
}
