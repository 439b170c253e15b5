/*
 * One callback taking a docview client, a document, an object and two vectors, and returning a
 * boolean.
 */
package pririVex.client;

import pririVex.doc.FISTdoc;

import java.util.Vector;

public interface DocviewFISTclientFilter
{
	public boolean filter (
		DocviewFISTclient tclient, FISTdoc doc, Object p,
		Vector pages, Vector page_infos);
}
