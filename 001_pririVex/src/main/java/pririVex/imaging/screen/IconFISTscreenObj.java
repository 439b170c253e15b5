/*
 * Shows a raster image at a scale and fades it by the element's alpha unless it is highlighted,
 * pressed or selected. Cached rasters are dropped on each state, selection or scale change, so the
 * next get rebuilds them through makeShortRas or makeIntRas, which share zoomRaster. When no size
 * has been set, width and height fall back to the scaled icon size.
 */
package pririVex.imaging.screen;

import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterPipeline;
import pririVex.imaging.IntFISTraster;
import pririVex.imaging.ShortFISTraster;
import pririVex.imaging.StdFISTrasterTransform;
import pririVex.imaging.StdFISTrasterZoom;
import pririVex.imaging.StdIntFISTraster;
import pririVex.imaging.StdShortFISTraster;

public class IconFISTscreenObj extends BaseAlphaFISTscreenObj
{
	// private
	private FISTraster itsIcon =null;
	private double itsScale =1.;

	// life
	public IconFISTscreenObj(FISTraster aIcon)
	{
		itsIcon =aIcon;
		setMouseable(true);
		setSelectable(true);
		setDoubleClickable(true);
	}

	// helpers
	protected void zoomRaster(FISTraster aRaster)
	{
		// The reference taken on the target here is released at the end with decRefNoDestroy(1),
		// after drawing.
		aRaster.incRef();

		int drawAlpha;

		drawAlpha =getAlpha();
		if(getHilighted()||getPressed())
			drawAlpha =255;
		if(getSelected())
			drawAlpha =255;
		// An unscaled, fully opaque icon is copied straight through a pipeline. Anything else goes
		// through the zoom, which takes the scale as a percentage, so 0.5 becomes 50.
		if(itsScale==1. && drawAlpha>=255)
		{
			FISTrasterPipeline pipe;

			pipe =new FISTrasterPipeline();
			pipe.apply(itsIcon,aRaster);
		}
		else
		{
			StdFISTrasterZoom zoom;
			StdFISTrasterTransform trans;

			zoom =new StdFISTrasterZoom();
			zoom.setImage(itsIcon);
			zoom.setPort(aRaster,true);
			trans =new StdFISTrasterTransform();
			trans.setZoom(itsScale*100.);
			zoom.setTransform(trans);
			zoom.setAlpha(drawAlpha);
			zoom.zoomHQ();
			zoom.destroy();
		}

		aRaster.decRefNoDestroy(1);
	}

	// overrides
	protected ShortFISTraster makeShortRas(int aTargetDepth)
	{
		int w,h;
		StdShortFISTraster myRaster;

		// -1 marks "no size"; a missing icon or one with a non-positive size ends in a null
		// raster.
		w =-1;
		h =-1;
		if(itsIcon!=null)
		{
			w =itsIcon.getWidth();
			h =itsIcon.getHeight();
		}
		if(w>0 && h>0)
		{
			w =d2i_ceil(w *itsScale);
			h =d2i_ceil(h *itsScale);
		}
		if(w>0 && h>0)
		{
			myRaster =new StdShortFISTraster(aTargetDepth,w,h);
			zoomRaster(myRaster);
			return myRaster;
		}
		return null;
	}

	protected IntFISTraster makeIntRas(int aTargetDepth)
	{
		int w,h;
		StdIntFISTraster myRaster;

		w =-1;
		h =-1;
		if(itsIcon!=null)
		{
			w =itsIcon.getWidth();
			h =itsIcon.getHeight();
		}
		if(w>0 && h>0)
		{
			w =d2i_ceil(w *itsScale);
			h =d2i_ceil(h *itsScale);
		}
		if(w>0 && h>0)
		{
			myRaster =new StdIntFISTraster(aTargetDepth,w,h);
			zoomRaster(myRaster);
			return myRaster;
		}
		return null;
	}

	protected void stateChanged(boolean aHilightChanged,boolean aPressChanged)
	{
		if(aHilightChanged||aPressChanged)
			dumpRasters();
	}

	protected boolean drag(int aX,int aY)
	{
		changePos(aX,aY);
		return true;
	}

	protected void selChanged()
	{
		dumpRasters();
	}

	// public
	public synchronized int getWidth()
	{
		int w;

		w =super.getWidth();
		// A negative base width means none was set, so the scaled icon width is used instead.
		if(w<0 && itsIcon!=null)
			w =d2i_ceil(itsIcon.getWidth() *itsScale);
		return w;
	}

	public synchronized int getHeight()
	{
		int h;

		h =super.getHeight();
		if(h<0 && itsIcon!=null)
			h =d2i_ceil(itsIcon.getHeight() *itsScale);
		return h;
	}

	public void setScale(double aScale)
	{
		// An unchanged scale skips the raster rebuild and the revision bump.
		if(aScale!=itsScale)
		{
			itsScale =aScale;
			dumpRasters();
			incRevision();
		}
	}

	protected void localDestroy()
	{
		itsIcon =null;
		super.localDestroy();
	}
}
