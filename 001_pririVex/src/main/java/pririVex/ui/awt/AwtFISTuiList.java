/*
 * Keeps every item in one flat vector in tree order, with each item's descendants right after it,
 * and works out item places lazily: any change clears a laid-out flag, and the next layoutItems
 * call sets each shown item's place and the content size, which then drive scrolling, drawing and
 * hit tests. Painting first asks the controller for the images of the items in view and reserves a
 * box for each until setItemImage turns the raster into an image. Mouse and key events go through
 * itemAt and nextSelectable to userSelect, which tells the controller and may post the action.
 */
package pririVex.ui.awt;

import pririVex.ui.FISTuiList;
import pririVex.ui.FISTuiListController;
import pririVex.ui.FISTuiListItem;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTraster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

/**
 * List of styled text items, which may have children (a tree that can be collapsed item by
 * item). Selectable items are picked by clicks and the arrow keys; the controller hears of
 * clicks, selections and collapsing, and a selection the user makes can post an ACTION_EVENT.
 * Attached scrollbars scroll the list. Horizontal mode 0 stacks the items, mode 1 fills rows
 * of equal cells, mode 2 puts them all in one row. The controller is asked for the image of each
 * item shown (within the preferred image size, else THUMB square) and the image stands above the
 * item's text.
 */
public class AwtFISTuiList extends AwtFISTuiTextCanvas implements FISTuiList
{
	/**
	 * INDENT is both the room per tree level and the width of the triangle column; THUMB is the
	 * image size asked for when no preferred image size is set.
	 */
	private static final int INDENT = 14, PAD = 2, THUMB = 80;

	/**
	 * Tree order is kept by addItem, which inserts each child after the last descendant of its
	 * parent; shown, nextSelectable and layout rely on it.
	 */
	private Vector itsItems = new Vector();
	private FISTuiListController itsController = null;
	/**
	 * Either null or an item of itsItems, since selectItem checks membership.
	 */
	private AwtFISTuiListItem itsSelected = null;
	private AwtFISTuiListItem itsForwardLinked = null;
	private AwtFISTuiScrollbar itsScrollbar = null, itsHScrollbar = null;
	/**
	 * Scroll offsets in pixels, kept between 0 and content size minus view size by
	 * configScrollbars.
	 */
	private int itsTop = 0, itsLeft = 0;
	private int itsContentW = 0, itsContentH = 0;
	/**
	 * Cleared by changed and reshape; while it is set, layoutItems does nothing.
	 */
	private boolean itsLaidOut = false;
	private boolean itsTriggerActionEvents = false;
	private boolean itsMonospaced = false;
	private boolean itsWrapText = false;
	private int itsHorizMode = 0;
	private int itsMaxW = 0;
	private int itsPrefLines = 0;
	private int itsPrefImageW = 0, itsPrefImageH = 0;
	private Color itsBgColor = Color.white;
	/**
	 * Maps an item to the image built from its raster in setItemImage.
	 */
	private Hashtable itsImages = new Hashtable();

	public AwtFISTuiList()
	{
		setMinSize(32, 16);
	}

	//
	// Items.
	//

	public void setListController(FISTuiListController controller)
	{
		itsController = controller;
	}

	public FISTuiListItem addItem(String text)
	{
		return addItem(null, text);
	}

	public FISTuiListItem addItem(String text, String icon, String openIcon)
	{
		// addItem has already laid out; this second change is needed because the icon adds to the
		// item's indent.
		AwtFISTuiListItem item = (AwtFISTuiListItem)addItem(null, text);
		item.icon = icon;
		item.open_icon = openIcon;
		changed();
		return item;
	}

	/** Adds an item after the last descendant of parent (at the end for no parent). */
	public FISTuiListItem addItem(FISTuiListItem parent, String text)
	{
		AwtFISTuiListItem item = new AwtFISTuiListItem();
		item.changeText(text);
		item.setWrapText(itsWrapText);
		// The vector is read and changed under the list's lock, as layout, drawing and hit tests
		// also hold it.
		synchronized (this)
		{
			// A parent that is not in this list counts as none, so the item goes at the end at the
			// top level.
			AwtFISTuiListItem p = parent instanceof AwtFISTuiListItem && itsItems.contains(parent)
					? (AwtFISTuiListItem)parent : null;
			int at = itsItems.size();
			if (p != null)
			{
				at = itsItems.indexOf(p) + 1;
				// With A, A1, A1a, B, adding a child of A starts at 1, skips A1 and A1a as
				// descendants of A, and stops at B, so the item goes in at 3.
				while (at < itsItems.size() && isBelow((AwtFISTuiListItem)itsItems.elementAt(at), p))
					at++;
				// Counts direct children only; with collapsable set it gives the item its
				// triangle.
				p.num_children++;
			}
			item.parent = p;
			itsItems.insertElementAt(item, at);
		}
		changed();
		return item;
	}

	/**
	 * Walks the parent chain, so an item is not below itself.
	 */
	private static boolean isBelow(AwtFISTuiListItem item, AwtFISTuiListItem ancestor)
	{
		for (AwtFISTuiListItem p = item.parent; p != null; p = p.parent)
			if (p == ancestor)
				return true;
		return false;
	}

	public void removeAllItems()
	{
		Vector old;
		// The old vector is swapped out under the lock and its items are destroyed after it, so
		// the controller is called without the lock held.
		synchronized (this)
		{
			old = itsItems;
			itsItems = new Vector();
			itsSelected = itsForwardLinked = null;
			itsTop = itsLeft = 0;
			itsImages.clear();
		}
		FISTuiListController c = itsController;
		for (int i = 0; i < old.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)old.elementAt(i);
			// Cancels only a generation that was asked for, has not delivered a raster and was not
			// refused.
			if (c != null && item.getImgGen() > 0 && item.getImgRas() == null && !item.getNoImg())
				c.cancelImageGeneration(this, item);
			item.destroy();
		}
		changed();
	}

	public synchronized FISTuiListItem[] getAllItems()
	{
		FISTuiListItem[] a = new FISTuiListItem[itsItems.size()];
		itsItems.copyInto(a);
		return a;
	}

	public synchronized FISTuiListItem getItem(Object refObj)
	{
		for (int i = 0; i < itsItems.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)itsItems.elementAt(i);
			// Matches by identity; the first match in tree order wins.
			if (item.ref_obj == refObj)
				return item;
		}
		return null;
	}

	// True when the item is shown: not hidden and no ancestor collapsed.
	private static boolean shown(AwtFISTuiListItem item)
	{
		// A collapsed item itself is still shown; only its descendants are not.
		if (item.is_hidden)
			return false;
		for (AwtFISTuiListItem p = item.parent; p != null; p = p.parent)
			if (p.is_collapsed || p.is_hidden)
				return false;
		return true;
	}

	/** The items shown in the list; with onScreen only those in view. */
	public synchronized FISTuiListItem[] getVisibleItems(boolean onScreen)
	{
		// Layout first, so drawn_x and drawn_y are current.
		layoutItems();
		Dimension d = size();
		Vector v = new Vector();
		for (int i = 0; i < itsItems.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)itsItems.elementAt(i);
			if (!shown(item))
				continue;
			// An item only partly in view still counts as on screen.
			if (onScreen && (item.drawn_y + item.h <= itsTop || item.drawn_y >= itsTop + d.height
					|| item.drawn_x + item.w <= itsLeft || item.drawn_x >= itsLeft + d.width))
				continue;
			v.addElement(item);
		}
		// Null, not an empty array, when no item qualifies.
		if (v.size() == 0)
			return null;
		FISTuiListItem[] a = new FISTuiListItem[v.size()];
		v.copyInto(a);
		return a;
	}

	public void collapseItem(FISTuiListItem item)
	{
		// Only collapses; expanding is done by clicking the triangle.
		if (item instanceof AwtFISTuiListItem && !((AwtFISTuiListItem)item).is_collapsed)
		{
			((AwtFISTuiListItem)item).is_collapsed = true;
			changed();
		}
	}

	public synchronized FISTuiListItem getSelectedItem()
	{
		return itsSelected;
	}

	/** Selects item (null for none) and scrolls it into view; the controller is not told. */
	public void selectItem(FISTuiListItem item)
	{
		synchronized (this)
		{
			AwtFISTuiListItem sel = item instanceof AwtFISTuiListItem && itsItems.contains(item)
					? (AwtFISTuiListItem)item : null;
			// No change, so no scrolling or repaint.
			if (sel == itsSelected)
				return;
			itsSelected = sel;
		}
		// Runs after the lock is released, with the selection just set.
		scrollTo(itsSelected);
		repaint();
	}

	public void forwardLinkItem(FISTuiListItem item)
	{
		itsForwardLinked = item instanceof AwtFISTuiListItem ? (AwtFISTuiListItem)item : null;
		changed();
	}

	public FISTuiListItem getForwardLinkedItem()
	{
		return itsForwardLinked;
	}

	//
	// Settings.
	//

	public void setListMonospaced(boolean monospaced)
	{
		itsMonospaced = monospaced;
		configFont(monospaced ? "Monospaced" : "SansSerif", 12);
		changed();
	}

	public boolean getListMonospaced()
	{
		return itsMonospaced;
	}

	/** Wraps the text of the items to the list's width. */
	public synchronized void setWrapText(boolean wrap)
	{
		itsWrapText = wrap;
		for (int i = 0; i < itsItems.size(); i++)
			((AwtFISTuiListItem)itsItems.elementAt(i)).setWrapText(wrap);
		changed();
	}

	public void setTriggerActionEvents(boolean trigger)
	{
		itsTriggerActionEvents = trigger;
	}

	public void setBgColor(Color c)
	{
		itsBgColor = c;
		repaint();
	}

	public void setHorizMode(int mode)
	{
		itsHorizMode = mode;
		// Item places mean something else in each mode, so the scroll position starts again.
		itsTop = itsLeft = 0;
		changed();
	}

	public void setMinWidth(int w)
	{
		setMinSize(w, itsMinH);
	}

	public void setMinHeight(int h)
	{
		setMinSize(itsMinW, h);
	}

	public void setMaxWidth(int w)
	{
		itsMaxW = w;
	}

	/** Number of lines the list asks room for. */
	public void setPrefLines(int lines)
	{
		itsPrefLines = lines;
	}

	/** Smallest cell of an item when the items stand in rows (modes 1 and 2). */
	public void setPrefImageSize(int w, int h)
	{
		itsPrefImageW = w;
		itsPrefImageH = h;
		changed();
	}

	public void listRequestFocus()
	{
		requestFocus();
	}

	public boolean isFocusTraversable()
	{
		return true;
	}

	//
	// Scrollbars.
	//

	public void attachScrollbar(AwtFISTuiScrollbar sb)
	{
		itsScrollbar = sb;
		configScrollbars();
	}

	public void detachScrollbar()
	{
		itsScrollbar = null;
		itsTop = 0;
		repaint();
	}

	public void attachHScrollbar(AwtFISTuiScrollbar sb)
	{
		itsHScrollbar = sb;
		configScrollbars();
	}

	public void detachHScrollbar()
	{
		itsHScrollbar = null;
		itsLeft = 0;
		repaint();
	}

	/** Follows the vertical scrollbar. */
	public void scrollbarChanged()
	{
		if (itsScrollbar != null && itsScrollbar.getValue() != itsTop)
		{
			itsTop = itsScrollbar.getValue();
			repaint();
		}
	}

	public void hScrollbarChanged()
	{
		if (itsHScrollbar != null && itsHScrollbar.getValue() != itsLeft)
		{
			itsLeft = itsHScrollbar.getValue();
			repaint();
		}
	}

	private void configScrollbars()
	{
		layoutItems();
		Dimension d = size();
		// Content 500 high in a view 200 high gives maxTop 300, and a top of 350 becomes 300;
		// content smaller than the view gives 0.
		int maxTop = Math.max(0, itsContentH - d.height), maxLeft = Math.max(0, itsContentW - d.width);
		itsTop = Math.max(0, Math.min(itsTop, maxTop));
		itsLeft = Math.max(0, Math.min(itsLeft, maxLeft));
		if (itsScrollbar != null)
			itsScrollbar.setValues(itsTop, 0, maxTop);
		if (itsHScrollbar != null)
			itsHScrollbar.setValues(itsLeft, 0, maxLeft);
	}

	private void scrollTo(AwtFISTuiListItem item)
	{
		if (item == null)
			return;
		layoutItems();
		Dimension d = size();
		// Scrolls as little as needed: an item at 400, 20 high, in a view 200 high with top 0
		// gives top 220.
		if (item.drawn_y < itsTop)
			itsTop = item.drawn_y;
		else if (item.drawn_y + item.h > itsTop + d.height)
			itsTop = item.drawn_y + item.h - d.height;
		if (item.drawn_x < itsLeft)
			itsLeft = item.drawn_x;
		else if (item.drawn_x + item.w > itsLeft + d.width)
			itsLeft = item.drawn_x + item.w - d.width;
		configScrollbars();
	}

	//
	// Layout of the items.
	//

	private void changed()
	{
		synchronized (this)
		{
			// Only the flag is cleared here; configScrollbars lays the items out again right away.
			itsLaidOut = false;
		}
		configScrollbars();
		repaint();
	}

	public void reshape(int x, int y, int w, int h)
	{
		super.reshape(x, y, w, h);
		// A new width changes text wrapping and where rows break.
		itsLaidOut = false;
		configScrollbars();
	}

	public void currentLanguageChanged()
	{
		FISTuiListController c = itsController;
		// The controller can change item texts before the list is laid out again.
		if (c != null)
			c.languageChanged(this);
		changed();
	}

	private int depth(AwtFISTuiListItem item)
	{
		int n = 0;
		for (AwtFISTuiListItem p = item.parent; p != null; p = p.parent)
			n++;
		return n;
	}

	// Sets each shown item's place (drawn_x, drawn_y, w, h) and the size of the whole.
	private synchronized void layoutItems()
	{
		if (itsLaidOut)
			return;
		itsLaidOut = true;
		Dimension d = size();
		// Text width leaves PAD on both sides and never drops below 1.
		int width = Math.max(1, d.width - 2 * PAD);
		Vector shown = new Vector();
		// Cells start at the preferred image size and grow to the largest item, so in modes 1 and
		// 2 every cell has the same size.
		int cellW = itsPrefImageW, cellH = itsPrefImageH;
		for (int i = 0; i < itsItems.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)itsItems.elementAt(i);
			// Reset first, so items not shown this time are skipped by draw and itemAt.
			item.drawn = 0;
			if (!shown(item))
				continue;
			// Depth 2 with a triangle and a 16-pixel icon gives 28 + 14 + 18 = 60.
			int indent = depth(item) * INDENT + (hasTriangle(item) ? INDENT : 0) + iconWidth(item);
			// Empty text is measured as a space so the item keeps one line's height; text wraps
			// only in mode 0.
			Rectangle b = getStyledTextBounds(null, item.text == null || item.text.length() == 0 ? " " : item.text,
					0, 0, Math.max(1, width - indent), 32767, 1, item.wrap_text && itsHorizMode == 0);
			// the image made for the item, else the box kept for it while it is made
			boolean img = item.getImgRas() != null;
			// A refused image takes no room; a pending one keeps the placeholder box set in
			// requestImages.
			int iw = item.getNoImg() ? 0 : img ? item.img_ras_w : Math.max(0, item.placeholder_w);
			int ih = item.getNoImg() ? 0 : img ? item.img_ras_h : Math.max(0, item.placeholder_h);
			item.w = Math.max(b.width, iw) + indent + 2 * PAD;
			// Text height plus padding, plus the image and a PAD gap when there is an image.
			item.h = b.height + 2 * PAD + (ih > 0 ? ih + PAD : 0);
			item.text_h = b.height;
			cellW = Math.max(cellW, item.w);
			cellH = Math.max(cellH, item.h);
			shown.addElement(item);
		}
		int x = 0, y = 0, cw = 0, ch = 0;
		for (int i = 0; i < shown.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)shown.elementAt(i);
			item.drawn = 1;
			if (itsHorizMode == 0)
			{
				item.drawn_x = 0;
				item.drawn_y = y;
				y += item.h;
				cw = Math.max(cw, item.w);
				ch = y;
			}
			else
			{
				// The first cell of a row is always placed: with width 250 and cells 100 wide, the
				// third cell would end at 300 and starts the next row; mode 2 never breaks.
				if (itsHorizMode == 1 && x > 0 && x + cellW > d.width)
				{
					x = 0;
					y += cellH;
				}
				item.drawn_x = x;
				item.drawn_y = y;
				item.w = cellW;
				item.h = cellH;
				x += cellW;
				cw = Math.max(cw, x);
				ch = y + cellH;
			}
		}
		itsContentW = cw;
		itsContentH = ch;
	}

	// The icon the item shows now: its open icon while it is forward-linked.
	private java.awt.Image itemIcon(AwtFISTuiListItem item)
	{
		// The open icon is used only while the item is forward-linked.
		String name = item == itsForwardLinked && item.open_icon != null ? item.open_icon : item.icon;
		return name != null ? AwtFISTuiUtils.getIcon(name) : null;
	}

	private int iconWidth(AwtFISTuiListItem item)
	{
		java.awt.Image img = itemIcon(item);
		// Image.getWidth gives -1 while the size is unknown, and then the icon takes no room.
		item.icon_w = img != null ? img.getWidth(this) : -1;
		item.icon_h = img != null ? img.getHeight(this) : -1;
		return item.icon_w > 0 ? item.icon_w + PAD : 0;
	}

	private static boolean hasTriangle(AwtFISTuiListItem item)
	{
		return item.collapsable && item.num_children > 0;
	}

	private int lineHeight()
	{
		return metrics(null, 0).getHeight() + 2 * PAD;
	}

	public Dimension preferredSize()
	{
		layoutItems();
		// Eight lines by default; with 15-pixel lines and padding 2 that is 8 × 19 = 152.
		int lines = itsPrefLines > 0 ? itsPrefLines : 8;
		int w = Math.max(itsContentW, 100);
		if (itsMaxW > 0)
			w = Math.min(w, itsMaxW);
		// Mode 2 holds one row of cells, so it asks for the content height.
		int h = itsHorizMode == 2 ? Math.max(itsContentH, lineHeight()) : lines * lineHeight();
		return new Dimension(Math.max(w, Math.max(itsMinW, itsPrefW)), Math.max(h, Math.max(itsMinH, itsPrefH)));
	}

	//
	// Drawing.
	//

	public void paint(Graphics g)
	{
		// draw fills the whole background, so paint and update do the same.
		update(g);
	}

	public void update(Graphics g)
	{
		// Images are asked for first, so their placeholder boxes are in the layout this draw uses.
		requestImages();
		draw(g);
	}

	// Asks the controller for the images of the items in view that were not asked for yet.
	private void requestImages()
	{
		FISTuiListController c = itsController;
		FISTuiListItem[] items = c != null ? getVisibleItems(true) : null;
		boolean asked = false;
		for (int i = 0; items != null && i < items.length; i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)items[i];
			// an item just added is asked once it has its ref object
			if (item.getImgGen() != 0 || item.getNoImg() || item.getRefObj() == null)
				continue;
			int w = itsPrefImageW > 0 ? itsPrefImageW : THUMB, h = itsPrefImageH > 0 ? itsPrefImageH : THUMB;
			int gen = c.generateItemImage(this, item, w, h, 0);
			// A negative generation is a refusal: the item is marked so it is not asked again and
			// takes no image room.
			if (gen < 0)
				item.setNoImg(true);
			else
			{
				item.placeholder_w = w;
				item.placeholder_h = h;
				item.setImgGen(gen);
				asked = true;
			}
		}
		if (asked)
			changed();
	}

	/** Takes the image of item made for generation gen, unless a later one was asked for. */
	public void setItemImage(FISTuiListItem item, int gen, FISTraster ras)
	{
		synchronized (this)
		{
			// Results for older generations are dropped: after generation 5 is asked, an answer
			// for 3 is ignored, while one for 5 is taken.
			if (!itsItems.contains(item) || gen < ((AwtFISTuiListItem)item).getImgGen())
				return;
			AwtFISTuiListItem it = (AwtFISTuiListItem)item;
			it.setImgGen(gen);
			// A null raster marks the item as having no image, which removes its placeholder from
			// the layout.
			it.setNoImg(ras == null);
			it.setImgRas(ras);
			if (ras != null)
			{
				// Pixels are converted one by one from the raster's format to RGB.
				BufferedImage img = new BufferedImage(it.img_ras_w = ras.getWidth(), it.img_ras_h = ras.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < it.img_ras_h; y++)
					for (int x = 0; x < it.img_ras_w; x++)
						img.setRGB(x, y, FISTimagingUtils.convertColor(ras.getFormat(), ras.getPixel(x, y), 1));
				itsImages.put(it, img);
			}
		}
		changed();
	}

	private synchronized void draw(Graphics g)
	{
		layoutItems();
		Dimension d = size();
		g.setColor(itsBgColor != null ? itsBgColor : Color.white);
		g.fillRect(0, 0, d.width, d.height);
		for (int i = 0; i < itsItems.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)itsItems.elementAt(i);
			if (item.drawn == 0)
				continue;
			int x = item.drawn_x - itsLeft, y = item.drawn_y - itsTop;
			if (y + item.h <= 0 || y >= d.height || x + item.w <= 0 || x >= d.width)
				continue;
			if (item == itsSelected)
			{
				g.setColor(new Color(0xc0d0f0));
				// In mode 0 the highlight spans the whole row, at least the view width; otherwise
				// only the cell.
				g.fillRect(x, y, itsHorizMode == 0 ? Math.max(d.width, itsContentW) : item.w, item.h);
			}
			int tx = x + PAD + depth(item) * INDENT;
			if (hasTriangle(item))
			{
				int m = y + item.h / 2;
				g.setColor(Color.gray);
				// A collapsed item gets a right-pointing triangle, an open one a downward
				// triangle, both centred on the item.
				if (item.is_collapsed)
					g.fillPolygon(new int[] { tx + 3, tx + 3, tx + 9 }, new int[] { m - 5, m + 5, m }, 3);
				else
					g.fillPolygon(new int[] { tx + 1, tx + 11, tx + 6 }, new int[] { m - 3, m - 3, m + 3 }, 3);
				tx += INDENT;
			}
			java.awt.Image icon = itemIcon(item);
			if (icon != null && item.icon_w > 0)
			{
				g.drawImage(icon, tx, y + (item.h - Math.max(0, item.icon_h)) / 2, this);
				tx += item.icon_w + PAD;
			}
			java.awt.Image img = (java.awt.Image)itsImages.get(item);
			// Text sits at the bottom of the item, below the image: h 120, text_h 15 and PAD 2 put
			// it at y + 103.
			int ty = y + PAD + Math.max(0, item.h - item.text_h - 2 * PAD); // the text below the image
			if (img != null)
				g.drawImage(img, tx, y + PAD, this);
			Color c = item.getColor();
			// Disabled lists draw all text gray, whatever the item's colour.
			g.setColor(!isEnabled() ? Color.gray : c != null ? c : Color.black);
			drawStyledText(g, item.text == null ? "" : item.text, tx, ty, Math.max(1, x + item.w - PAD - tx),
					item.text_h, 1, item.wrap_text && itsHorizMode == 0);
			if (item == itsForwardLinked)
			{
				// The arrow sits 4 pixels inside the right edge of the row (mode 0) or cell, kept
				// within the view.
				int m = y + item.h / 2, r = Math.min(d.width, x + (itsHorizMode == 0 ? d.width : item.w)) - 4;
				g.setColor(Color.darkGray);
				g.fillPolygon(new int[] { r - 6, r - 6, r }, new int[] { m - 4, m + 4, m }, 3);
			}
		}
	}

	//
	// Mouse and keys.
	//

	private synchronized AwtFISTuiListItem itemAt(int x, int y)
	{
		layoutItems();
		// Event coordinates become content coordinates.
		x += itsLeft;
		y += itsTop;
		for (int i = 0; i < itsItems.size(); i++)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)itsItems.elementAt(i);
			// In mode 0 the row's y alone decides, so a click right of the text still hits.
			if (item.drawn != 0 && y >= item.drawn_y && y < item.drawn_y + item.h
					&& (itsHorizMode == 0 || (x >= item.drawn_x && x < item.drawn_x + item.w)))
				return item;
		}
		return null;
	}

	// A selection made by the user: the controller hears of it and an action may be posted.
	private void userSelect(AwtFISTuiListItem item, int modifiers)
	{
		if (item == null || !item.selectable)
			return;
		// Still tells the controller and may post the action when the item was already selected.
		selectItem(item);
		FISTuiListController c = itsController;
		if (c != null)
			c.itemSelected(this, item);
		if (itsTriggerActionEvents)
			doAction(modifiers);
	}

	public boolean handleEvent(Event evt)
	{
		switch (evt.id)
		{
			case Event.MOUSE_DOWN:
			{
				// A disabled list consumes mouse presses and does nothing.
				if (!isEnabled())
					return true;
				requestFocus();
				AwtFISTuiListItem item = itemAt(evt.x, evt.y);
				if (item == null)
					return true;
				FISTuiListController c = itsController;
				// The triangle's column is found with the same sums draw uses.
				int tx = item.drawn_x - itsLeft + PAD + depth(item) * INDENT;
				if (hasTriangle(item) && evt.x >= tx && evt.x < tx + INDENT)
				{
					item.is_collapsed = !item.is_collapsed;
					// A selection hidden by collapsing is dropped without telling the controller.
					if (itsSelected != null && !shown(itsSelected))
						itsSelected = null;
					changed();
					if (c != null)
						c.itemCollapsedOrExpanded(this, item);
					return true;
				}
				userSelect(item, evt.modifiers);
				// The click reaches the controller after the selection, and only for clickable
				// items.
				if (c != null && item.clickable)
				{
					if (evt.clickCount >= 2)
						c.itemDoubleClicked(this, item);
					else
						c.itemClicked(this, item);
				}
				return true;
			}
			case Event.KEY_ACTION:
			case Event.KEY_PRESS:
				if (!isEnabled())
					break;
				switch (evt.key)
				{
					case Event.UP:
					case Event.DOWN:
						// At either end no item is found, userSelect ignores it, and the key is
						// still consumed.
						userSelect(nextSelectable(evt.key == Event.DOWN ? 1 : -1), evt.modifiers);
						return true;
					case Event.LEFT:
					case Event.RIGHT:
						if (itsController != null)
						{
							itsController.focusToExternal(this, evt.key == Event.LEFT ? 4 : 6);
							return true;
						}
						// Without a controller the arrow key goes on to the superclass.
						break;
				}
				break;
		}
		return super.handleEvent(evt);
	}

	// The next shown selectable item before (-1) or after (1) the selection.
	private synchronized AwtFISTuiListItem nextSelectable(int dir)
	{
		// With no selection the start is one before the first or after the last item, so the first
		// step lands on an end.
		int i = itsSelected != null ? itsItems.indexOf(itsSelected) : (dir > 0 ? -1 : itsItems.size());
		for (i += dir; i >= 0 && i < itsItems.size(); i += dir)
		{
			AwtFISTuiListItem item = (AwtFISTuiListItem)itsItems.elementAt(i);
			if (item.selectable && shown(item))
				return item;
		}
		return null;
	}

	public void destroy()
	{
		// Items go first, while the controller is still set, so pending image generations are
		// cancelled.
		removeAllItems();
		itsController = null;
		itsScrollbar = itsHScrollbar = null;
		super.destroy();
	}
}
