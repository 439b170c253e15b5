/*
 * getButton and getCorner each look up a cached image in their own lazily created table, keyed by
 * a string of every drawing parameter except the raster and size. getObj stores the raster, its
 * revision and the size with each entry, and when any of them differs from the previous call it
 * destroys the old image, so the caller rebuilds it through AwtFISTuiUtils. destroy empties both
 * tables and destroys each cached image.
 */
package pririVex.ui.awt;

import pririVex.imaging.FISTraster;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Caches generated button and corner images, keyed by their drawing
 * parameters and invalidated when the underlying raster or position changes.
 */
public class AwtFISTuiMeister
{
	private Hashtable itsButtons = null;
	private Hashtable itsCorners = null;

	AwtFISTuiMeister()
	{
	}

	private AwtFISTuiMeisterObj getObj(Hashtable objs, String key,
		FISTraster ras,	int x, int y)
	{
		if (objs == null || key == null)
			return null;

		// With no raster the revision counts as 0, so entries without a raster are compared on
		// size alone.
		int ras_rev = 0;

		if (ras != null)
			ras_rev = ras.getRevision();

		AwtFISTuiMeisterObj o = (AwtFISTuiMeisterObj)objs.get(key);

		if (o != null)
		{
			// Drop the cached image when the raster, its revision or the
			// position changed.
			if ((ras != o.ras || ras_rev != o.ras_rev || x != o.x || y != o.y)
				&& o.img != null)
			{
				AwtFISTuiUtils.destroyCreatedImage(o.img);
				o.img = null;
			}
		}
		else
		{
			o = new AwtFISTuiMeisterObj();
			objs.put(key, o);
		}

		// The entry is updated to the current raster and size even when its image is kept, so the
		// next call compares against these values.
		o.ras = ras;
		o.ras_rev = ras_rev;
		o.x = x;
		o.y = y;

		return o;
	}

	Image getButton(FISTraster ras, int w, int h, double angle, Color base,
		int r, int gg, boolean top, boolean left, boolean bottom,
		boolean right, boolean pressed, boolean checked, boolean hover)
	{
		if (itsButtons == null)
			itsButtons = new Hashtable();

		// For example angle 0.0, a black base, r 4, gg 2, top only, and not pressed, checked or
		// hovered gives "0.0,-16777216,4,2,Tlbrpkh"; the case of each letter encodes one flag.
		String key = "" + angle + "," + base.getRGB() + "," + r + "," + gg
			+ "," + (top ? "T" : "t") + (left ? "L" : "l")
			+ (bottom ? "B" : "b") + (right ? "R" : "r")
			+ (pressed ? "P" : "p") + (checked ? "K" : "k")
			+ (hover ? "H" : "h");
		// w and h are stored as the entry's x and y, so a size change rebuilds the image.
		AwtFISTuiMeisterObj o = getObj(itsButtons, key, ras, w, h);
		if (o != null)
		{
			if (o.img == null)
			{
				o.img = AwtFISTuiUtils.makeButton(ras, w, h, angle, base, r,
					gg, top, left, bottom, right, pressed, checked, hover);
			}

			return o.img;
		}

		return null;
	}

	Image getCorner(FISTraster ras, int w, int h, double angle, Color base,
		int cw, int ch, int gu, double gr, boolean pressed, boolean hover)
	{
		if (itsCorners == null)
			itsCorners = new Hashtable();

		// gr is followed directly by the P/p letter, with no comma between them.
		String key = "" + angle + "," + base.getRGB() + "," + cw + "," + ch
			+ "," + gu + "," + gr + (pressed ? "P" : "p")
			+ (hover ? "H" : "h");
		AwtFISTuiMeisterObj o = getObj(itsCorners, key, ras, w, h);
		if (o != null)
		{
			if (o.img == null)
			{
				o.img = AwtFISTuiUtils.makeCorner(ras, w, h, angle, base, cw,
					ch, gu, gr, pressed, hover);
			}

			return o.img;
		}

		return null;
	}

	private void doDestroy(Hashtable t)
	{
		if (t == null)
			return;

		for (Enumeration e = t.elements(); e.hasMoreElements();)
		{
			AwtFISTuiMeisterObj o = (AwtFISTuiMeisterObj)e.nextElement();
			if (o != null)
			{
				o.ras = null;
				if (o.img != null)
				{
					AwtFISTuiUtils.destroyCreatedImage(o.img);
					o.img = null;
				}
			}
		}

		t.clear();
	}

	void destroy()
	{
		doDestroy(itsButtons);
		itsButtons = null;
		doDestroy(itsCorners);
		itsCorners = null;
	}
}
