package pririVex.client;

import pririVex.ByteFISTbuffer;
import pririVex.CharFISTbuffer;

import java.net.URL;

/**
 * The errors buffer is filled rather than thrown; the boolean gives overall success.
 */
public interface FISTclientStorage
{
	/**
	 * Performs 'save as text'.
	 * @param errors on exit, descriptions of errors, if any exist
	 */
	public boolean store (
		FISTclient client, CharFISTbuffer text,
		String name, URL url, StringBuffer errors
	);

	/**
	 * Performs 'save as encoded bytes'.
	 * @param errors on exit, descriptions of errors, if any exist
	 */
	public boolean store (
		FISTclient client, ByteFISTbuffer bytes, URL url1,
		String name, URL url2, StringBuffer errors
	);

	/**
	 * Performs 'save as encoded string'.
	 * @param errors on exit, descriptions of errors, if any exist
	 */
	public boolean store (
		FISTclient client, String text, URL url1,
		String name, URL url2, StringBuffer errors
	);
}
