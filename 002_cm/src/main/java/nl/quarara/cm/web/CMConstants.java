/*
 * Empty class whose only member is a public no-argument constructor.
 */
package nl.quarara.cm.web;

public class CMConstants
{
	public CMConstants()
	{
	}
}
