package pririVex.imaging.awt;

import pririVex.imaging.BaseFISTimaging;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterScreen;
import pririVex.imaging.IntFISTraster;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Keeps the pixels of a raster as RGB in an image of its own, so that a
 * display can draw them with a screen overlay laid over them: the image is
 * made again from the raster's pixels, with the screen painted on top,
 * whenever either changes.
 */
public class AwtFISTrasterImageBufferer extends BaseFISTimaging {

	private FISTraster itsRaster;
	private FISTrasterScreen itsScreen = null;
	private int itsW, itsH;
	/** The raster's pixels as RGB. */
	private int[] itsBase;
	/** The pixels of itsImage: the base with the screen over it. */
	private int[] itsFrame;
	private BufferedImage itsImage;

	/**
	 * Returns true for a raster of any positive size; the pixels of any
	 * format are turned into RGB.
	 */
	public static boolean canBuffer(FISTraster raster) {
		return raster != null && raster.getWidth() > 0 && raster.getHeight() > 0;
	}

	public AwtFISTrasterImageBufferer(FISTraster raster) {
		// The display that holds the raster keeps it alive.
		itsRaster = raster;
		itsW = raster.getWidth();
		itsH = raster.getHeight();
		itsImage = new BufferedImage(itsW,itsH,BufferedImage.TYPE_INT_RGB);
		// This is the image's own buffer, not a copy, so writing frame changes the image.
		itsFrame = ((DataBufferInt)itsImage.getRaster().getDataBuffer()).getData();
		// The base is kept apart from the frame, so the screen can be laid on again without
		// reading the raster.
		itsBase = newIntArray(itsW*itsH);
		reload();
	}

	public void setScreen(FISTrasterScreen screen) {
		itsScreen = screen;
		reloadScreen();
	}

	/** Makes the image again: the raster's pixels with the screen over them. */
	public void reloadScreen() {
		int[] base = itsBase, frame = itsFrame;
		if(base == null || frame == null) return;
		// The frame starts again from the base each time, so a screen is never laid over an
		// earlier one.
		System.arraycopy(base,0,frame,0,frame.length);
		FISTrasterScreen screen = itsScreen;
		if(screen != null) screen.applyScreen(1,frame,0,0,itsW,itsH);
	}

	/** Takes the pixels of the raster again. */
	public void reload() {
		FISTraster ras = itsRaster;
		int[] base = itsBase;
		if(ras == null || base == null) return;
		// The size is the one taken at construction; that many pixels are read.
		int w = itsW, h = itsH, f = ras.getFormat();
		synchronized(ras.getPixelsLock()) {
			int[] buf = (ras instanceof IntFISTraster)? ((IntFISTraster)ras).getIntBuffer() : null;
			// Only an int RGB raster with a buffer is copied row by row. Its rows are w + incr
			// apart. Any other raster is read pixel by pixel into RGB.
			if(buf != null && f == 1) {
				int o = ((IntFISTraster)ras).getIntBufferOffset();
				int incr = ((IntFISTraster)ras).getIntBufferLineIncr();
				for(int y = 0; y < h; y++, o += w + incr) System.arraycopy(buf,o,base,y*w,w);
			} else {
				for(int y = 0, i = 0; y < h; y++)
					for(int x = 0; x < w; x++)
						base[i++] = FISTimagingUtils.convertColor(f,ras.getPixel(x,y),1);
			}
		}
		// The screen is laid on after the raster's lock is let go.
		reloadScreen();
	}

	/** Sets every pixel to rgb until the next reload. */
	public void clear(int rgb) {
		int[] base = itsBase;
		if(base == null) return;
		// The alpha is dropped, as the image is RGB.
		java.util.Arrays.fill(base,rgb & 0xffffff);
		reloadScreen();
	}

	/** Returns the image. */
	public Image getImage() {
		return itsImage;
	}

	/**
	 * Draws the pixels with the screen laid over them at (x, y). Returns
	 * false, drawing nothing, when there is no screen.
	 */
	public boolean draw(Graphics g, int x, int y) {
		FISTrasterScreen screen = itsScreen;
		if(screen == null || itsImage == null || g == null) return false;
		g.drawImage(itsImage,x,y,null);
		return true;
	}

	protected void localDestroy() {
		// After this, reload, reloadScreen and clear return at once, and draw returns false.
		itsRaster = null;
		itsScreen = null;
		itsBase = null;
		itsFrame = null;
		itsImage = null;
		super.localDestroy();
	}
}
