package pririVex.client;

import pririVex.doc.FISTdoc;

public interface FISTclientMarker
{
	/**
	 * Returns a string naming the marker.  The returned string may be null, indicating
	 * no name.  Names are completely uninterpreted.
	 */
	public String getMarkerTitle ();

	/**
	 * Returns an integer used to group markers.  If the returned grouping value is
	 * less than 1, the group has no assigned value.  Group values are completely
	 * uninterpreted.
	 */
	public int getMarkerGroup ();

	/**
	 * May be null when the marker is not tied to a document.
	 */
	public FISTdoc getMarkerDoc ();

	/**
	 * Returns 0-based page number or -1
	 */
	public int getMarkerPageNumber ();

	/**
	 * Returns 0-based line number or -1
	 */
	public int getMarkerLineNumber ();

	/**
	 * Text just before the marker, or null if none.
	 */
	public String getMarkerContextPre ();

	public String getMarkerContextPost ();

	/**
	 * Pass -1 when there is no line.
	 */
	public void setLineNumber (int num);

	public void setContextPre (String text);

	public void setContextPost (String text);
}
