package pririVex.ui.awt;

import java.awt.Image;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Icon database built into the code: a subclass names its icons (getBuiltIn gives each name's
 * place on a sheet) and paints the sheet (autoGen calls setPixels). The sheet is made on the
 * first request and each icon is cut from it once.
 */
public class BaseAwtFISTuiIcons implements AwtFISTuiImageAccessor
{
	private int[] itsPixels = null;
	private int itsWidth, itsHeight;
	private Hashtable itsImages = new Hashtable();

	/** Place of the named icon on the sheet, or null when this database does not hold it. */
	protected Rectangle getBuiltIn(String name)
	{
		return null;
	}

	/** Paints the sheet with setPixels. */
	protected void autoGen()
	{
	}

	/** Sets the sheet: w*h ARGB pixels, row by row. */
	protected void setPixels(int[] pixels, int w, int h)
	{
		itsPixels = pixels;
		itsWidth = w;
		itsHeight = h;
	}

	public synchronized Image getImage(String name)
	{
		// An icon already cut is returned from the cache.
		Image img = (Image)itsImages.get(name == null ? "" : name);
		if (img != null)
			return img;
		Rectangle r = getBuiltIn(name);
		if (r == null)
			return null;
		// The sheet is painted on the first request that names a built-in icon.
		if (itsPixels == null)
			autoGen();
		// With no sheet, or with a place reaching outside the sheet, the result is null.
		if (itsPixels == null || r.x < 0 || r.y < 0 || r.x + r.width > itsWidth || r.y + r.height > itsHeight)
			return null;
		int[] pix = new int[r.width * r.height];
		// Row y of the icon starts at (r.y + y) * itsWidth + r.x on the sheet; e.g. on a sheet 64
		// wide, an icon at (16, 8) has its row 0 start at 528.
		for (int y = 0; y < r.height; y++)
			System.arraycopy(itsPixels, (r.y + y) * itsWidth + r.x, pix, y * r.width, r.width);
		img = AwtFISTuiUtils.createdImage(java.awt.Toolkit.getDefaultToolkit().createImage(
				new java.awt.image.MemoryImageSource(r.width, r.height, pix, 0, r.width)));
		itsImages.put(name, img);
		return img;
	}

	public synchronized void destroy()
	{
		for (Enumeration e = itsImages.elements(); e.hasMoreElements();)
			AwtFISTuiUtils.destroyCreatedImage((Image)e.nextElement());
		itsImages.clear();
		// The pixels are dropped, so the next request paints the sheet again.
		itsPixels = null;
	}
}
