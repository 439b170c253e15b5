package pririVex.ui.awt;

import pririVex.imaging.FISTraster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared helpers of the AWT controls: the icon images (from the registered image accessors, then
 * the built-in icon sheets, else a blank placeholder), decoding of the compact pixel tables,
 * generated button images, repainting and revalidating.
 */
public class AwtFISTuiUtils
{
	private static Vector itsAccessors = new Vector();
	private static AwtFISTuiImageAccessor itsBuiltIns = new AwtFISTuiTextIcons();
	private static Hashtable itsIcons = new Hashtable();
	private static Hashtable itsDisabledIcons = new Hashtable();
	private static int itsNumCreatedImages = 0;

	/** Adds a source of named images; the first one added is asked first. */
	public static synchronized void addIconAccessor(AwtFISTuiImageAccessor accessor)
	{
		// Null and already added accessors are ignored, so the order of first addition sets the
		// priority.
		if (accessor != null && !itsAccessors.contains(accessor))
			itsAccessors.addElement(accessor);
	}

	// The image of that name from the accessors or the built-in sheets, or null.
	private static synchronized Image findImage(String name)
	{
		for (int i = 0; i < itsAccessors.size(); i++)
		{
			Image img = ((AwtFISTuiImageAccessor)itsAccessors.elementAt(i)).getImage(name);
			if (img != null)
				return img;
		}
		// The built-in sheets answer only names that no accessor holds.
		return itsBuiltIns.getImage(name);
	}

	/** A 16x16 fully transparent image standing in for an image nobody holds. */
	private static Image blank()
	{
		// One run code: the bytes 0xff, 252, 0 give 252 + 4 = 256 = 16 * 16 pixels of palette
		// entry 0, which is 0 with alpha 0. The fourth byte is never read because the image is
		// already full.
		return decodeImage(16, 16, new int[] { 0xff000000 | (16 * 16 - 4) << 16 }, new int[] { 0 });
	}

	/** The named icon image (such as "zoomin.gif"), shared between callers. */
	public static synchronized Image getIcon(String name)
	{
		if (name == null)
			return null;
		Image img = (Image)itsIcons.get(name);
		// A miss is cached too, as the blank, so an accessor added later never replaces a name
		// already asked for; all callers share one instance.
		if (img == null)
		{
			img = findImage(name);
			if (img == null)
				img = blank();
			itsIcons.put(name, img);
		}
		return img;
	}

	/** A fresh image of the given name, not shared; a blank placeholder when nobody holds it. */
	public static Image makeIcon(String name)
	{
		Image img = findImage(name);
		return img != null ? img : blank();
	}

	/**
	 * The greyed form of an icon that came from getIcon, made once and kept; null for other
	 * images, which the caller greys itself.
	 */
	public static synchronized Image getDisabledIcon(Image image, Color color)
	{
		// Hashtable.contains tests values, so only images handed out by getIcon qualify.
		if (image == null || !itsIcons.contains(image))
			return null;
		// The key pairs the icon's identity with the colour, so each colour gets its own greyed
		// copy.
		String key = System.identityHashCode(image) + "," + color.getRGB();
		Image img = (Image)itsDisabledIcons.get(key);
		if (img == null)
		{
			img = createdImage(Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(image.getSource(), new AwtFISTuiDisableImageFilter(color))));
			itsDisabledIcons.put(key, img);
		}
		return img;
	}

	/**
	 * Expands a pixel table: the ints are read as big-endian bytes, each byte is an index into
	 * pal, except 0xff n c which stands for n+4 pixels of index c. Returns w*h ARGB pixels, or
	 * null when the table is short.
	 */
	public static int[] decodePixels(int w, int h, int[] data, int[] pal)
	{
		if (data == null || pal == null || w <= 0 || h <= 0)
			return null;
		int[] out = new int[w * h];
		int n = 0, total = data.length * 4;
		for (int i = 0; i < total && n < out.length; )
		{
			int b = byteAt(data, i++);
			if (b == 0xff)
			{
				// A run needs two more bytes; a cut-off run ends decoding, and the short result
				// gives null.
				if (i + 1 >= total)
					break;
				int count = byteAt(data, i++) + 4;
				// Indexes wrap modulo the palette length, so any byte picks an entry.
				int c = pal[byteAt(data, i++) % pal.length];
				// Runs stop at w * h pixels, and surplus data is ignored.
				while (count-- > 0 && n < out.length)
					out[n++] = c;
			}
			else
				out[n++] = pal[b % pal.length];
		}
		return n == out.length ? out : null;
	}

	private static int byteAt(int[] data, int i)
	{
		// Byte 0 of each int is its high byte: for 0x12345678, byte 1 is 0x34.
		return (data[i >> 2] >>> (24 - 8 * (i & 3))) & 0xff;
	}

	/** Image of w*h pixels from a pixel table (see decodePixels), or null. */
	public static Image decodeImage(int w, int h, int[] data, int[] pal)
	{
		int[] pix = decodePixels(w, h, data, pal);
		if (pix == null)
			return null;
		return createdImage(Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w, h, pix, 0, w)));
	}

	/** Counts an image made for the controls; destroyCreatedImage releases it. */
	static synchronized Image createdImage(Image img)
	{
		if (img != null)
			itsNumCreatedImages++;
		return img;
	}

	/**
	 * The count drops for any image passed in, so only images that came through createdImage
	 * should be released here.
	 */
	public static synchronized void destroyCreatedImage(Image img)
	{
		if (img != null)
		{
			img.flush();
			itsNumCreatedImages--;
		}
	}

	/** Number of images made and not yet released. */
	public static synchronized int getNumCreatedImages()
	{
		return itsNumCreatedImages;
	}

	/**
	 * Button face of w x h: base colour lightened at the top and darkened at the bottom by gg
	 * percent (the other way round when pressed), rounded by r, with a light and a dark edge on
	 * the sides asked for, turned by angle degrees. The raster, when given, is laid over it as a
	 * texture.
	 */
	static Image makeButton(FISTraster ras, int w, int h, double angle, Color base, int r, int gg,
		boolean top, boolean left, boolean bottom, boolean right,
		boolean pressed, boolean checked, boolean hover)
	{
		if (w <= 0 || h <= 0)
			return null;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (angle != 0)
			g.setTransform(AffineTransform.getRotateInstance(Math.toRadians(angle), w / 2.0, h / 2.0));
		Color c = base;
		// Checked darkens the base by 15 percent and hover then lightens it by 10, before the
		// gradient is applied.
		if (checked)
			c = shade(c, -15);
		if (hover)
			c = shade(c, 10);
		Color hi = shade(c, pressed ? -gg : gg);
		Color lo = shade(c, pressed ? gg : -gg);
		RoundRectangle2D.Double shape = new RoundRectangle2D.Double(0, 0, w - 1, h - 1, 2 * r, 2 * r);
		g.setPaint(new java.awt.GradientPaint(0, 0, hi, 0, h, lo));
		g.fill(shape);
		texture(g, ras, w, h);
		g.setColor(pressed ? Color.gray : Color.white);
		// The edges stop r short of each end, where the corners round off.
		if (top) g.drawLine(r, 0, w - 1 - r, 0);
		if (left) g.drawLine(0, r, 0, h - 1 - r);
		g.setColor(pressed ? Color.white : Color.gray);
		if (bottom) g.drawLine(r, h - 1, w - 1 - r, h - 1);
		if (right) g.drawLine(w - 1, r, w - 1, h - 1 - r);
		g.dispose();
		return createdImage(img);
	}

	/**
	 * Corner piece of w x h: a quarter circle of cw x ch in the base colour, shaded by gu percent
	 * and faded toward the rim by the ratio gr, turned by angle degrees.
	 */
	static Image makeCorner(FISTraster ras, int w, int h, double angle, Color base, int cw, int ch,
		int gu, double gr, boolean pressed, boolean hover)
	{
		if (w <= 0 || h <= 0)
			return null;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (angle != 0)
			g.setTransform(AffineTransform.getRotateInstance(Math.toRadians(angle), w / 2.0, h / 2.0));
		Color c = shade(base, (pressed ? -gu : gu) + (hover ? 10 : 0));
		// A gr of 0.3 darkens the rim by 30 percent.
		Color rim = shade(c, (int)(-100 * gr));
		// RadialGradientPaint rejects a radius that isn't positive, so at least 1 is used.
		g.setPaint(new java.awt.RadialGradientPaint(0f, 0f, Math.max(1, Math.max(cw, ch)),
				new float[] { 0f, 1f }, new Color[] { c, rim }));
		// The oval is centred on the image's top left corner; the arc from 270 to 360 degrees
		// fills the quarter that lies inside the image.
		g.fillArc(-cw, -ch, 2 * cw, 2 * ch, 270, 90);
		texture(g, ras, w, h);
		g.dispose();
		return createdImage(img);
	}

	// Lays the raster's pixels, read as grey levels, over the face as a faint texture.
	private static void texture(Graphics2D g, FISTraster ras, int w, int h)
	{
		if (ras == null || ras.getWidth() <= 0 || ras.getHeight() <= 0)
			return;
		java.awt.Composite old = g.getComposite();
		// SRC_ATOP at 15 percent puts the texture only where the face is already painted, leaving
		// the transparent corners clear; the raster tiles by modulo.
		g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_ATOP, 0.15f));
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				int v = ras.getPixel(x % ras.getWidth(), y % ras.getHeight()) & 0xff;
				g.setColor(new Color(v, v, v));
				g.fillRect(x, y, 1, 1);
			}
		g.setComposite(old);
	}

	/** c lightened (percent > 0) or darkened (percent < 0). */
	static Color shade(Color c, int percent)
	{
		int r = c.getRed(), g = c.getGreen(), b = c.getBlue();
		if (percent >= 0)
		{
			// Each channel moves the given share of the way toward 255, or toward 0 for a negative
			// percent. A channel of 200 becomes 227 at 50 and 100 at -50, since integer division
			// truncates.
			r += (255 - r) * percent / 100;
			g += (255 - g) * percent / 100;
			b += (255 - b) * percent / 100;
		}
		else
		{
			r += r * percent / 100;
			g += g * percent / 100;
			b += b * percent / 100;
		}
		return new Color(clamp(r), clamp(g), clamp(b));
	}

	private static int clamp(int v)
	{
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	/** Repaints the component after delay ms. */
	public static void repaint(Component comp, int delay)
	{
		new AwtFISTuiUtilsRepainter(comp, delay);
	}

	/** Lays the container out again. */
	public static void revalidate(Container cont)
	{
		if (cont == null)
			return;
		// Invalidating first matters because validate does nothing on a container still marked
		// valid.
		cont.invalidate();
		cont.validate();
	}

	/** True when the component's preferred size is not the size it has. */
	public static boolean needsResizing(Component comp)
	{
		Dimension p = comp.preferredSize();
		Dimension s = comp.size();
		return p == null || s == null || p.width != s.width || p.height != s.height;
	}

	/** Lays the container's parent out again when the container no longer fits its size. */
	public static void revalidateIfNecessary(Container cont)
	{
		if (cont != null && needsResizing(cont))
		{
			Container p = cont.getParent();
			// The parent is laid out again because it gives the container its size.
			revalidate(p != null ? p : cont);
		}
	}

	public static Object getTreeLock(Component comp)
	{
		return comp.getTreeLock();
	}

	/** Destroys the component and, for a container, everything inside it. */
	public static void destroy(Component comp)
	{
		// Panels and canvases do their own destroying; only other containers are walked here.
		if (comp instanceof AwtFISTuiPanel)
			((AwtFISTuiPanel)comp).destroy();
		else if (comp instanceof AwtFISTuiCanvas)
			((AwtFISTuiCanvas)comp).destroy();
		else if (comp instanceof Container)
		{
			Component[] subs = ((Container)comp).getComponents();
			for (int i = 0; i < subs.length; i++)
				destroy(subs[i]);
		}
	}

	public static void beep(Component comp)
	{
		Toolkit tk = comp != null ? comp.getToolkit() : Toolkit.getDefaultToolkit();
		tk.beep();
	}
}
