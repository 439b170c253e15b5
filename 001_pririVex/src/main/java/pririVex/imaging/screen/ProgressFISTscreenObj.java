/*
 * Builds a progress bar graphic inside a 2-pixel margin: a bevel with a dark top and left and a
 * light bottom and right. For a positive total it fills the completed share. A zero total fills
 * the whole trough. A negative total draws eight stripes whose phase steps with the completed
 * count. Every change drops the cached rasters and bumps the revision so the bar is redrawn.
 */
package pririVex.imaging.screen;

import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTimagingUtils;
import pririVex.imaging.StdFISTgraphic;

public class ProgressFISTscreenObj extends BaseGrFISTscreenObj
{
	// private
	private int itsTotal =100;
	private int itsCompleted =0;

	// helpers
	protected void drawBar(FISTgraphicDest aDest,int aHue,int aDepth,int aWidth,int aHeight)
	{
		int left_edge,inset_width;
		int top_edge,inset_height;
		int light_color;

		left_edge =2;
		inset_width =aWidth -2 *left_edge;
		top_edge =2;
		inset_height =aHeight -2 *top_edge;
		light_color =FISTimagingUtils.brightenColor(aHue,aDepth,50);
		aDest.penColor(aHue,FISTimagingUtils.darkenColor(aHue,aDepth,10));
		aDest.strokeLine(left_edge +1,top_edge,left_edge +inset_width -2,top_edge);
		aDest.strokeLine(left_edge,top_edge +1,left_edge,top_edge +inset_height -2);
		aDest.penColor(aHue,light_color);
		aDest.strokeLine(left_edge +1,top_edge +inset_height -1,left_edge +inset_width -2,top_edge +inset_height -1);
		aDest.strokeLine(left_edge +inset_width -1,top_edge +1,left_edge +inset_width -1,top_edge +inset_height -2);
		if(itsTotal>0)
		{
			int trough_w,w;

			trough_w =inset_width -2;
			// Width 128 leaves a 122-pixel trough, so 30 of 100 fills 30*122/100 = 36 pixels.
			w =itsCompleted *trough_w /itsTotal;
			if(w>0)
			{
				aDest.brushColor(aHue,aDepth);
				aDest.fillRect(left_edge +1,top_edge +1,w,inset_height -2);
			}
		}
		else
		{
			int trough_w,teeth_w,step,count,w,i,pen,phase,offset;

			trough_w =inset_width -2;
			// This fill uses whatever brush is current, because no brush is set on this branch.
			aDest.fillRect(left_edge +1,top_edge +1,trough_w,inset_height -2);
			if(itsTotal<0)
			{
				// unknown total: draw moving stripes, shifted by the completed count
				aDest.brushColor(aHue,aDepth);
				count =8;
				teeth_w =trough_w /count;
				step =teeth_w /count;
				if(step<1)
					step =1;
				pen =left_edge +1;
				// With trough 122, each tooth is 15 and step is 1. Completed 11 gives 11%16 = 11,
				// so i becomes 3 and phase 1. That makes offset 3 with a 3-pixel lead-in fill,
				// then odd teeth start at 18, and the last one is clipped from 15 to 14.
				i =itsCompleted %(2 *count);
				phase =0;
				if(i>=count)
				{
					i -=count;
					phase =1;
				}
				offset =i *step;
				if(phase *offset>0)
					aDest.fillRect(pen,top_edge +1,offset,inset_height -2);
				for(i=0;i<count;i++)
				{
					if(i %2==phase)
					{
						w =teeth_w;
						if(offset +w>trough_w)
							w =trough_w -offset;
						if(w>0)
							aDest.fillRect(pen +offset,top_edge +1,w,inset_height -2);
					}
					offset +=teeth_w;
				}
			}
		}
	}

	protected int[] autoSize()
	{
		int[] out;

		out =new int[2];
		int w;

		// A negative preferred width means unset, so the bar falls back to 128 by 16.
		w =getPrefW();
		if(w>=0)
			out[0] =w;
		else
			out[0] =128;
		out[1] =16;
		return out;
	}

	protected FISTgraphic makeGraphic(int aHue,int aWidth,int aHeight)
	{
		StdFISTgraphic rt;
		int depth;

		rt =new StdFISTgraphic();
		depth =getColor(aHue);
		drawBar(rt,aHue,depth,aWidth,aHeight);
		return rt;
	}

	// public
	public void set(int aTotal,int aCompleted)
	{
		if(aTotal!=itsTotal || aCompleted!=itsCompleted)
		{
			itsTotal =aTotal;
			itsCompleted =aCompleted;
			dumpRasters();
			incRevision();
		}
	}

	/**
	 * Setting the total also resets the completed count to 0.
	 */
	public void setTotal(int aTotal)
	{
		set(aTotal,0);
	}

	public int getTotal()
	{
		return itsTotal;
	}

	public void setCompleted(int aCompleted)
	{
		// The count is clamped to 0..total; with a negative total only the lower bound applies.
		if(aCompleted<0)
			aCompleted =0;
		else if(itsTotal>=0 && aCompleted>itsTotal)
			aCompleted =itsTotal;
		if(aCompleted!=itsCompleted)
		{
			itsCompleted =aCompleted;
			dumpRasters();
			incRevision();
		}
	}

	public int getCompleted()
	{
		return itsCompleted;
	}

	protected void localDestroy()
	{
		super.localDestroy();
	}
}
