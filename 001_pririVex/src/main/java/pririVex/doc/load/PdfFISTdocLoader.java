/*
 * Loads a PDF into document pages by driving a PdfReader, which pulls its bytes through readByte
 * and gets fonts through the getFont overloads. For each page, the media box is clipped by the
 * crop box and scaled by 10. With PDF's 72 units per inch this gives the 720 DPI set on every
 * page. The page graphic is then placed according to the page rotation. When partial loading is
 * supported, the reader may call pdfNotifyFirstPageReady to add page 0 early; the
 * itsAddedFirstPage flag then makes mainDocLoad skip that page. After the pages, every font's name
 * and properties go under a "Fonts" property category.
 */
package pririVex.doc.load;

import pririVex.ByteFISTreader;
import pririVex.FISTcharEncoding;
import pririVex.FISTdimension;
import pririVex.FISTposition;
import pririVex.FISTprogress;
import pririVex.FISTpropsObj;
import pririVex.doc.FISTdocPicture;
import pririVex.doc.StdFISTdocViewPage;
import pririVex.doc.StdFISTdocViewPlacement;
import pririVex.imaging.FISTfont;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontSpec;
import pririVex.imaging.FISTgraphic;
import pririVex.ps.FISTpsFonts;
import pririVex.ps.PdfReader;
import pririVex.ps.PdfReaderNotify;

import java.util.Vector;

public class PdfFISTdocLoader extends BaseFISTdocLoader implements PdfReaderNotify,FISTpsFonts,ByteFISTreader
{
	/**
	 * Not assigned anywhere else in this class, so annotations are requested for every page.
	 */
	private boolean itsLoadAnnots=true;

	/**
	 * Set by pdfNotifyFirstPageReady. mainDocLoad reads it once, when its page loop starts, so
	 * that page 0 is not added twice.
	 */
	private boolean itsAddedFirstPage=false;

	/**
	 * Finds "%PDF" anywhere in the buffer, not only at its start. The last start index tried is
	 * itsBufLen-5, so a buffer shorter than 5 bytes always returns false.
	 */
	protected boolean bufIsCompatible(byte itsBuf[],int itsOffset,int itsBufLen)
	{
		for (int i=0;i < (itsBufLen - 4);i++)
		{
			if ((itsBuf[itsOffset + i] == '%') && (itsBuf[itsOffset + i + 1] == 'P') && (itsBuf[itsOffset + i + 2] == 'D') && (itsBuf[itsOffset + i + 3] == 'F'))
			{
				return true;
			}
		}

		return false;
	}

	protected void mainDocLoad(FISTpropsObj itsProps)
	{
		double[] a;
		int i;
		int l;
		int m;
		FISTdocPicture pic;
		FISTgraphic grp;
		StdFISTdocViewPlacement plc;
		FISTposition pos;
		FISTpropsObj sub1;
		FISTpropsObj sub2;
		FISTprogress progress;
		double left;
		double bottom;
		double right;
		double top;
		double grpleft;
		double grptop;
		double grpwid;
		double grphgt;
		double wid;
		double hgt;
		double ofsleft;
		double ofstop;
		double nl;
		double nt;

		// add file format properties
		itsProps.addStringProp("File Format","PDF");
		setFileExt("PDF");

		// create PDF reader
		PdfFISTdocLoader partialNotify;
		partialNotify=null;
		if (supportPartial()) partialNotify=this;
		PdfReader rdr;
		// The loader is passed twice because it implements the byte-reader, font and notify
		// interfaces. It is passed as the first-page listener only when partial loading is
		// supported; otherwise that argument is null.
		rdr=new PdfReader(this,this,partialNotify,getPageProgress());

		// get number of pages and process them
		m=rdr.getNumPdfPages();
		progress=getDocProgress();
		if (progress != null) progress.start(m);
		// Starts at 1 when the early callback already built page 0 from the first-page getters.
		for (l=(itsAddedFirstPage ? 1 : 0);l < m;l++)
		{
			StdFISTdocViewPage pg;
			pg=new StdFISTdocViewPage();

			// set page DPI
			pg.setPageDPI(720.0);

			// set left, top, right, and bottom defaults
			left=0.0;
			top=0.0;
			right=0.0;
			bottom=0.0;
			// Box order is left, bottom, right, top. A [0 0 612 792] media box gives left 0,
			// bottom 0, right 6120 and top 7920.
			a=rdr.getPdfPageMediaBox(l);
			if (a != null)
			{
				left=(a[0] * 10.0);
				top=(a[3] * 10.0);
				right=(a[2] * 10.0);
				bottom=(a[1] * 10.0);
			}

			// set left, top, right, and bottom from cropbox
			a=rdr.getPdfPageCropBox(l);
			if (a != null)
			{
				nl=(a[0] * 10.0);
				if (nl > left) left=nl;
				nt=(a[3] * 10.0);
				if (nt < top) top=nt;
				nl=(a[2] * 10.0);
				if (nl < right) right=nl;
				nt=(a[1] * 10.0);
				if (nt > bottom) bottom=nt;
			}

			// set rotate
			i=rdr.getPdfPageRotate(l);

			// set dimension
			wid=(right - left);
			hgt=(top - bottom);
			// A page with zero or negative width or height keeps its default size and is not
			// clipped. For 90 and 270, width and height swap: 6120x7920 becomes 7920x6120.
			if ((wid > 0.0) && (hgt > 0.0))
			{
				switch (i)
				{
					case 90:
					case 270:
						pg.setPageDim(new FISTdimension(d2i_ceil(hgt),d2i_ceil(wid)));
						break;
					default:
						pg.setPageDim(new FISTdimension(d2i_ceil(wid),d2i_ceil(hgt)));
						break;
				}
				pg.setPageClip(true);
			}

			// get graphic
			pic=null;
			grpleft=0.0;
			grptop=0.0;
			grpwid=0.0;
			grphgt=0.0;
			grp=rdr.getPdfPageGraphic(l);
			if (grp != null)
			{
				pic=addGraphic(grp);
				grpleft=grp.getX();
				grptop=grp.getY();
				grpwid=grp.getWidth();
				grphgt=grp.getHeight();
			}

			// set graphic
			if (pic != null)
			{
				// create placement
				plc=new StdFISTdocViewPlacement();

				// compute offset based on rotation
				switch (i)
				{
					case 90:
						ofsleft=((-bottom) - grphgt - grptop);
						ofstop=(grpleft - left);
						break;
					case 180:
						ofsleft=(right - grpwid - grpleft);
						ofstop=((-bottom) - grphgt - grptop);
						break;
					case 270:
						ofsleft=(top + grptop);
						ofstop=(right - grpwid - grpleft);
						break;
					default:
						ofsleft=(grpleft - left);
						ofstop=(top + grptop);
						break;
				}

				// set graphic placement
				pos=new FISTposition(d2i(ofsleft),d2i(ofstop));
				plc.setPlacementPos(pos);

				// create rotation spec
				if (i > 0)
				{
					plc.setPlacementRot(i);
				}

				// add page part
				pg.addPagePart(pic,plc);
			}

			// add page
			addPage(pg);

			// get annotations for page if present
			if (itsLoadAnnots)
			{
				Vector anns;

				// get the annotations
				anns=rdr.getPdfPageAnnots(l,(int)-left,(int)top);
				if (anns != null)
				{
					// add annotations
					addLoadedAnnots(pg,anns);
				}
			}

			// update progress
			if (progress != null) progress.increment();
		}

		// save fonts if present
		m=rdr.getNumPdfFonts();
		if (m > 0)
		{
			// add fonts subcategory
			sub1=itsProps.addSubCategory("Fonts");

			// add properties for each font
			for (l=0;l < m;l++)
			{
				String s;

				// get font name
				s=rdr.getPdfFontName(l);
				// Unnamed fonts are numbered from 1 by their index, so index 0 becomes "FONT #1".
				if (s == null) s="FONT #"+(l + 1);

				// now the fonts and subcategory for font info
				sub2=sub1.addSubCategory(s);

				// get font properties
				rdr.getPdfFontProps(l,sub2);
			}
		}

		// destroy reader
		rdr.destroy();
	}

	/**
	 * Builds page 0 in the same way as the body of mainDocLoad's loop, so a change to either copy
	 * must be made in both. Nothing is added when the document has fewer than 2 pages or the
	 * reader reports any fonts; mainDocLoad then loads page 0 itself.
	 */
	public void pdfNotifyFirstPageReady(PdfReader rdr,int numpgs,int numfonts)
	{
		double[] a;
		int i;
		FISTdocPicture pic;
		FISTgraphic grp;
		StdFISTdocViewPlacement plc;
		FISTposition pos;
		double left;
		double bottom;
		double right;
		double top;
		double grpleft;
		double grptop;
		double grpwid;
		double grphgt;
		double wid;
		double hgt;
		double ofsleft;
		double ofstop;
		double nl;
		double nt;

		if ((numpgs < 2) || (numfonts != 0)) return;

		StdFISTdocViewPage pg;
		pg=new StdFISTdocViewPage();

		// set page DPI
		pg.setPageDPI(720.0);

		// set left, top, right, and bottom defaults
		left=0.0;
		top=0.0;
		right=0.0;
		bottom=0.0;
		a=rdr.getPdfFirstPageMediaBox();
		if (a != null)
		{
			left=(a[0] * 10.0);
			top=(a[3] * 10.0);
			right=(a[2] * 10.0);
			bottom=(a[1] * 10.0);
		}

		// set left, top, right, and bottom from cropbox
		a=rdr.getPdfFirstPageCropBox();
		if (a != null)
		{
			nl=(a[0] * 10.0);
			if (nl > left) left=nl;
			nt=(a[3] * 10.0);
			if (nt < top) top=nt;
			nl=(a[2] * 10.0);
			if (nl < right) right=nl;
			nt=(a[1] * 10.0);
			if (nt > bottom) bottom=nt;
		}

		// set rotate
		i=rdr.getPdfFirstPageRotate();

		// set dimension
		wid=(right - left);
		hgt=(top - bottom);
		if ((wid > 0.0) && (hgt > 0.0))
		{
			switch (i)
			{
				case 90:
				case 270:
					pg.setPageDim(new FISTdimension(d2i_ceil(hgt),d2i_ceil(wid)));
					break;
				default:
					pg.setPageDim(new FISTdimension(d2i_ceil(wid),d2i_ceil(hgt)));
					break;
			}
			pg.setPageClip(true);
		}

		// get graphic
		pic=null;
		grpleft=0.0;
		grptop=0.0;
		grpwid=0.0;
		grphgt=0.0;
		grp=rdr.getPdfFirstPageGraphic();
		if (grp != null)
		{
			pic=addGraphic(grp);
			grpleft=grp.getX();
			grptop=grp.getY();
			grpwid=grp.getWidth();
			grphgt=grp.getHeight();
		}

		// set graphic
		if (pic != null)
		{
			// create placement
			plc=new StdFISTdocViewPlacement();

			// compute offset based on rotation
			switch (i)
			{
				case 90:
					ofsleft=((-bottom) - grphgt - grptop);
					ofstop=(grpleft - left);
					break;
				case 180:
					ofsleft=(right - grpwid - grpleft);
					ofstop=((-bottom) - grphgt - grptop);
					break;
				case 270:
					ofsleft=(top + grptop);
					ofstop=(right - grpwid - grpleft);
					break;
				default:
					ofsleft=(grpleft - left);
					ofstop=(top + grptop);
					break;
			}

			// set graphic placement
			pos=new FISTposition(d2i(ofsleft),d2i(ofstop));
			plc.setPlacementPos(pos);

			// create rotation spec
			if (i > 0)
			{
				plc.setPlacementRot(i);
			}

			// add page part
			pg.addPagePart(pic,plc);
		}

		// add page
		addPage(pg);

		// get annotations for page if present
		if (itsLoadAnnots)
		{
			Vector anns;

			// get the annotations
			anns=rdr.getPdfFirstPageAnnots((int)-left,(int)top);
			if (anns != null)
			{
				// add annotations
				addLoadedAnnots(pg,anns);
			}
		}
		// The flag is set before notifyPartial, so a consumer reacting to the notification sees
		// page 0 already counted.
		itsAddedFirstPage=true;
		notifyPartial();
	}

	/**
	 * Each overload wraps the request in a new PsFISTdocLoadFont and registers it under the "*"
	 * resource key before returning it to the reader.
	 */
	public FISTfont getFont(FISTfontSpec spec,FISTcharEncoding e)
	{
		FISTfont font;
		font=new PsFISTdocLoadFont(null,spec,e);
		addResource("*",font);
		return font;
	}

	/**
	 * augment returns the same font, so the character set is attached before registration.
	 */
	public FISTfont getFont(FISTfontSpec spec,FISTcharEncoding e,FISTfontCharacterSet chset)
	{
		FISTfont font;
		font=new PsFISTdocLoadFont(null,spec,e).augment(chset);
		addResource("*",font);
		return font;
	}

	public FISTfont getFont(String name,FISTfontSpec spec,FISTcharEncoding e)
	{
		FISTfont font;
		font=new PsFISTdocLoadFont(name,spec,e);
		addResource("*",font);
		return font;
	}

	public FISTfont getFont(String name,FISTfontSpec spec,FISTcharEncoding e,FISTfontCharacterSet chset)
	{
		FISTfont font;
		font=new PsFISTdocLoadFont(name,spec,e).augment(chset);
		addResource("*",font);
		return font;
	}

	/**
	 * The PdfReader pulls document bytes through this method, which passes them straight on from
	 * readC.
	 */
	public int readByte()
	{
		return readC();
	}
}
