/*
 * Defines the contract for an element that draws itself into short or int rasters at a requested
 * depth, reports its position, answers mouse events and can ask for periodic time slices.
 */
package pririVex.imaging.screen;

import pririVex.FISTobj;
import pririVex.imaging.FISTfontFamily;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;

public interface FISTscreenObj extends FISTobj
{
	// graphic
	public boolean usesText();
	public void setDefaultFontFamily(FISTfontFamily family);
	public ShortFISTraster getShortRas(int aTargetDepth);
	public IntFISTraster getIntRas(int aTargetDepth);

	// layout
	public int getX();
	public int getY();

	// mouse
	public boolean mouseOver(int aX, int aY);
	public void mouseExit();
	public boolean mouseDown(int aX, int aY);
	public boolean mouseGlobalDrag(int aX, int aY);
	public void mouseDrag(int aX, int aY);
	public void mouseUp();

	// time
	public boolean wantsTime();
	public boolean timeSlice();
}
