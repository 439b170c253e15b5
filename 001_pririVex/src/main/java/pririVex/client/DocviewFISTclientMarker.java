/*
 * Holds one marker on a page: its polygon, region, property index, title and group, plus a ref
 * view that supplies the document and page number. Line number and context text start unset, as -1
 * and null, and are filled in later through the setters.
 */
package pririVex.client;

import pririVex.doc.FISTdoc;
import pririVex.imaging.FISTregion;

class DocviewFISTclientMarker
	implements FISTclientMarker
{
	DocviewFISTclientMarker (
			int poly[], FISTregion rgn, int prop_index, String title, int group,
			DocviewFISTclientRefView ref_view)
	{
		this.poly = poly;
		this.rgn = rgn;
		this.prop_index = prop_index;
		this.title = title;
		this.group = group;
		this.ref_view = ref_view;
	}

	public String getMarkerTitle ()
	{
		return title;
	}

	public int getMarkerGroup ()
	{
		return group;
	}

	public FISTdoc getMarkerDoc ()
	{
		// With no ref view the marker has no document, and the page number getter below gives -1.
		return (ref_view != null) ? ref_view.doc : null;
	}

	public int getMarkerPageNumber ()
	{
		return (ref_view != null) ? ref_view.number : -1;
	}

	public int getMarkerLineNumber ()
	{
		return line_number;
	}

	public String getMarkerContextPre ()
	{
		return context_pre;
	}

	public String getMarkerContextPost ()
	{
		return context_post;
	}

	public void setLineNumber (int line_number)
	{
		this.line_number = line_number;
	}

	public void setContextPre (String context_pre)
	{
		this.context_pre = context_pre;
	}

	public void setContextPost (String context_post)
	{
		this.context_post = context_post;
	}

	int poly[];
	FISTregion rgn;
	int prop_index;
	String title;
	int group;
	DocviewFISTclientRefView ref_view;
	int line_number = -1;
	String context_pre = null;
	String context_post = null;
}
