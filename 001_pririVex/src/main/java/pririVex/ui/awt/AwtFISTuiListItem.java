/*
 * Holds the state of one list entry: its parent link and child count, text and icon names,
 * capability flags, display color, layout measures and a cached rendered raster. The capability
 * setters return the item so calls can be chained, and the FISTuiListItem getters read some of
 * them back. Fields that change after creation, such as the text, wrap flag, color, render cache
 * and status marks, go through synchronized accessors. The change-reporting setters return true
 * only when the value actually changed.
 */
package pririVex.ui.awt;

import pririVex.BaseFISTqueueable;
import pririVex.FISTtextUtils;
import pririVex.imaging.FISTraster;
import pririVex.ui.FISTuiListItem;

import java.awt.Color;

class AwtFISTuiListItem extends BaseFISTqueueable implements FISTuiListItem
{
	AwtFISTuiListItem parent = null;
	int num_children = 0;

	String text = null;

	String icon = null;
	String open_icon = null;
	
	boolean clickable  = false;
	boolean selectable = false;

	boolean collapsable = false;
	boolean hideable    = false;

	boolean reorderable    = false;
	boolean copyable       = false;
	boolean deleteable     = false;
	boolean editable       = false;
	boolean image_rectable = false;
	boolean forward_linkable = false;

	Object ref_obj = null;

	boolean wrap_text = false;

	private int rgb = -1;

	private Color color = null;

	int placeholder_w = -1, placeholder_h = -1;

	// Cached rendering of the item
	private int img_gen = 0;
	/**
	 * setImgRas calls ref on each raster stored here and deref on the one it replaces.
	 */
	private FISTraster img_ras = null;
	private boolean no_img = false;

	private boolean has_notes = false;
	private int warn_err = -1;
	private boolean bookmarked = false;

	int img_ras_w, img_ras_h;

	int text_h = 0;
	int icon_w = -1, icon_h = -1;
	int w = 0, h = 0;

	int drawn = 0;
	int drawn_x, drawn_y;

	boolean is_hidden = false;

	boolean is_collapsed = false;

	synchronized boolean setWrapText(boolean wrap_text)
	{
		if (wrap_text == this.wrap_text)
			return false;

		this.wrap_text = wrap_text;

		return true;
	}

	// A negative value means no color.
	synchronized boolean setRGB(int rgb)
	{
		if (rgb == this.rgb)
			return false;

		this.rgb = rgb;

		return true;
	}

	// Color for the current rgb, or null if none is set; rebuilt when stale.
	synchronized Color getColor()
	{
		if (rgb < 0)
			return null;
		if (color == null || color.getRGB() != rgb)
			color = new Color(rgb);

		return color;
	}

	synchronized int setImgGen(int gen)
	{
		// Returns the previous generation, so the caller can compare old and new in one locked
		// step.
		int old = img_gen;

		img_gen = gen;

		return old;
	}

	synchronized int getImgGen()
	{
		return img_gen;
	}

	boolean setImgRas(FISTraster ras)
	{
		// The new raster is ref'd before the swap and the old one deref'd after it, outside the
		// lock. Passing the raster already held refs and then derefs it, and the method returns
		// false.
		ref(ras);

		FISTraster old;

		synchronized (this)
		{
			old = img_ras;

			img_ras = ras;
		}

		deref(old);

		return ras != old;
	}

	synchronized FISTraster getImgRas()
	{
		return img_ras;
	}

	synchronized void setNoImg(boolean no)
	{
		no_img = no;
	}

	synchronized boolean getNoImg()
	{
		return no_img;
	}

	synchronized void setHasNotes(boolean b)
	{
		has_notes = b;
	}

	synchronized boolean getHasNotes()
	{
		return has_notes;
	}

	synchronized void setWarnErr(int ew)
	{
		warn_err = ew;
	}

	synchronized int getWarnErr()
	{
		return warn_err;
	}

	synchronized boolean changeText(String text)
	{
		// FISTtextUtils.equal decides equality, so setting equal text returns false and leaves the
		// field untouched.
		if (!FISTtextUtils.equal(text, this.text))
		{
			this.text = text;

			return true;
		}

		return false;
	}

	synchronized void setBookmarked(boolean b)
	{
		bookmarked = b;
	}

	synchronized boolean getBookmarked()
	{
		return bookmarked;
	}

	public FISTuiListItem setClickable()
	{
		clickable = true;

		return this;
	}

	public FISTuiListItem setSelectable()
	{
		selectable = true;

		return this;
	}

	public FISTuiListItem setCollapsable()
	{
		collapsable = true;

		return this;
	}

	public FISTuiListItem setHideable()
	{
		hideable = true;

		return this;
	}
	
	public FISTuiListItem setReorderable()
	{
		reorderable = true;

		return this;
	}
	
	public FISTuiListItem setCopyable()
	{
		copyable = true;

		return this;
	}

	public FISTuiListItem setDeleteable()
	{
		deleteable = true;

		return this;
	}

	public FISTuiListItem setEditable()
	{
		editable = true;

		return this;
	}

	public FISTuiListItem setImageRectable()
	{
		image_rectable = true;

		return this;
	}

	public FISTuiListItem setForwardLinkable()
	{
		forward_linkable = true;

		return this;
	}

	public FISTuiListItem setRefObj(Object ref_obj)
	{
		this.ref_obj = ref_obj;

		return this;
	}

	public String getText()
	{
		return text;
	}

	public boolean getSelectable()
	{
		return selectable;
	}
	
	public boolean getHideable()
	{
		return hideable;
	}
	
	public boolean getCopyable()
	{
		return copyable;
	}

	public boolean getDeleteable()
	{
		return deleteable;
	}

	public Object getRefObj()
	{
		return ref_obj;
	}

	/**
	 * Drops the item's object references before the base class cleanup runs.
	 */
	protected void localDestroy()
	{
		parent = null;
		text = null;
		icon = null;
		open_icon = null;
		ref_obj = null;
		color = null;
		img_ras = null;

		super.localDestroy();
	}
}
