/*
 * One cache entry: an image and the raster, raster revision and x, y it was built for.
 */
package pririVex.ui.awt;

import pririVex.imaging.FISTraster;

import java.awt.Image;

class AwtFISTuiMeisterObj
{
	FISTraster ras;
	int ras_rev;
	int x, y;
	Image img;
}
