/*
 * Declares what every annotation element offers as a FISTobj: its values, mostly in getter and
 * setter pairs, then drawing, hit testing, mouse and key input, copying and saving.
 * FISTannotUtils.drawToPage reads getRefDPI, scales the graphic from that DPI to the page's, calls
 * drawTo and then restores the graphic. TextFISTannotElem reads pos, dim, text, colours and point
 * size as it draws, so changing these values changes what drawTo and hitTo do.
 */
package pririVex.imaging.annot;

import pririVex.FISTaction;
import pririVex.FISTdimension;
import pririVex.FISTobj;
import pririVex.FISTposition;
import pririVex.FISTsaver;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTraster;

/**
 * An annotation element: its values (position, size, colours, text, ...), how it draws itself,
 * takes hits and mouse or key input, copies and saves itself.
 */
public interface FISTannotElem extends FISTobj
{
	public String getCreatorID ();
	public void setCreatorID (String creatorID);
	public String getTitle ();
	public void setTitle (String title);
	public FISTraster getIcon ();
	public void setIcon (FISTraster icon);
	public FISTraster getImage ();
	public void setImage (FISTraster image);
	public boolean getConstrainRatio ();
	public FISTposition getPos ();
	public void setPos (FISTposition pos);
	public FISTdimension getDim ();
	public void setDim (FISTdimension dim);
	public FISTposition get2ndPos ();
	public void set2ndPos (FISTposition pos);
	/**
	 * TextFISTannotElem uses this colour for pen, text, border and highlighter, and the second
	 * colour for a filled background.
	 */
	public int getRGBcolor ();
	public void setRGBcolor (int rgb);
	public int get2ndRGBcolor ();
	public boolean usesFonts ();
	public String getFontFace ();
	public void setFontFace (String face);
	/**
	 * TextFISTannotElem fits text of point size 0 to its box's height, and falls back to 12 when
	 * there is no box.
	 */
	public int getPointSize ();
	public void setPointSize (int size);
	public int getNumPolys ();
	public int[] getPolyPoints (int index);
	public void addPoly (int[] points);
	public int getLineWidth ();
	public void setLineWidth (int width);
	public boolean getFilled ();
	public String getText ();
	public void setText (String text);
	public int getTextAlignment ();
	public void setTextAlignment (int alignment);
	public boolean getTextLocked ();
	public boolean textIsEditable ();
	public boolean textIsNote ();
	public double getInternalRotation ();
	public void setInternalRotation (double degrees);
	/**
	 * A value of zero or less counts as unset, so getPageScale returns 1 and no scaling is done.
	 */
	public double getRefDPI ();
	public void setRefDPI (double dpi);
	public FISTaction getAction ();
	public boolean getPermanent ();
	public FISTannotElem makeCopy ();
	public void setSelected (boolean selected);
	public boolean getSelected ();
	public double calcConstrainRatio ();
	public void drawTo (FISTgraphicDest dest, FISTannotResources resources);
	/**
	 * In TextFISTannotElem, extra widens the hit box by that many units on each side.
	 */
	public boolean hitTo (int x, int y, int extra);
	public boolean wantsMouseClicks ();
	public boolean mouseClick (int x, int y, int button, boolean finished);
	public void mouseDrag (int x, int y);
	public void mouseUp ();
	public boolean wantsKeyClicks ();
	public void keyClick (int key, int modifiers, int flags);
	public void saveTo (FISTsaver saver);
}
