package pririVex.doc;

import pririVex.FISTdimension;
import pririVex.FISTmatrixUtils;
import pririVex.FISTposition;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTraster;
import pririVex.imaging.StdFISTgraphic;

public class FISTdocViewUtils
{
/**
 * Marks matchInfo[0] when any FISTdocLink is found in the view or in nested parts views, and
 * matchInfo[1] (when present) when any link is unresolved. matchInfo must hold at least one
 * element. The return value is always true.
 */
private static boolean check(Object obj_view, boolean[] matchInfo)
{
	boolean has_any = false;
	boolean has_missing = false;

	int num_parts = ((obj_view instanceof FISTdocViewPage)?((FISTdocViewPage)obj_view).getNumPageParts():((FISTdocPartsView)obj_view).getNumViewParts());
	for(int i=0; i < num_parts; i++)
		{
		FISTdocPart part = ((obj_view instanceof FISTdocViewPage)?((FISTdocViewPage)obj_view).getPagePart(i):((FISTdocPartsView)obj_view).getViewPart(i));
		if (part instanceof FISTdocLink)
			{
			FISTdocLink docl = (FISTdocLink)part;
			has_any = true;
			if ((part=(docl.getLinkedPart()))==null)
				{
				System.out.println("UNLINKED PART ref_type="+docl.getLinkRefType()+" ref_name="+docl.getLinkRefName());
				part = null;
				has_missing = true;
				}
			}
		if (part instanceof FISTdocPartsView)
			{
			// The recursive call overwrites matchInfo with the child's result. The flags are
			// therefore copied into the locals before this level writes its own totals.
			if (check((FISTdocPartsView)part, matchInfo))
				{
				if (matchInfo[0])
					has_any = true;
				if (matchInfo.length>=2 && matchInfo[1])
					has_missing = true;
				}
			}
		}

	matchInfo[0] = has_any;
	if (matchInfo.length>=2)
		matchInfo[1] = has_missing;

	return true;
}

/**
 * Draws each placed part into a new graphic. Parts with a missing or non-positive size are
 * skipped. A nested parts view is rendered recursively, without clipping and with the placement's
 * dim as its view size.
 */
private static FISTgraphic makeGraphic(Object obj_view, double view_dpi, FISTdimension view_dim, boolean do_clip, boolean[] matchInfo)
{
	boolean has_any = false;
	boolean has_missing = false;

	int vwidth=-1, vheight=-1;

	if (view_dim!=null)
		{
		vwidth = view_dim.getWidth();
		vheight = view_dim.getHeight();
		}
	
	StdFISTgraphic ret_g = new StdFISTgraphic();

	ret_g.clipOrigin();
	if (view_dpi>0)
		ret_g.setDPI(view_dpi);

	if (vwidth > 0 && vheight > 0)
		{
	//include the full view rectangle in the graphic's bounds
		if (do_clip)
			ret_g.clip(0, 0, vwidth, vheight);
		// Including both corners makes the graphic's bounds cover the whole view even where no
		// part is drawn.
		ret_g.moveTo(vwidth-1, vheight-1);
		ret_g.includePos();
		}
	ret_g.moveTo(0, 0);
	ret_g.includePos();

	int num_parts = ((obj_view instanceof FISTdocViewPage)?((FISTdocViewPage)obj_view).getNumPageParts():((FISTdocPartsView)obj_view).getNumViewParts());
	for(int i=0; i < num_parts; i++)
		{
		FISTposition pos = null;
		FISTdimension dim = null;
		int rot = 0;

		int compositeMode = 0;
		double compositeOpacity = 1.0;

		Object layer = null;

		FISTdocPart part = ((obj_view instanceof FISTdocViewPage)?((FISTdocViewPage)obj_view).getPagePart(i):((FISTdocPartsView)obj_view).getViewPart(i));
		FISTdocViewPlacement plmt = ((obj_view instanceof FISTdocViewPage)?((FISTdocViewPage)obj_view).getPagePartPlacement(i):((FISTdocPartsView)obj_view).getViewPartPlacement(i));
		if (plmt!=null)
			{
			pos = plmt.getPlacementPos();
			dim = plmt.getPlacementDim();
			rot = plmt.getPlacementRot();
			compositeMode = plmt.getPlacementCompositeMode();
			compositeOpacity = plmt.getPlacementCompositeOpacity();
			layer = plmt.getPlacementLayer();
			}

		if (part instanceof FISTdocLink)
			{
			FISTdocLink docl = (FISTdocLink)part;
			has_any = true;
			if ((part=(docl.getLinkedPart()))==null)
				{
				System.out.println("UNLINKED PART ref_type="+docl.getLinkRefType()+" ref_name="+docl.getLinkRefName());
				part = null;
				has_missing = true;
				}
			}

		FISTraster part_raster = null;
		FISTgraphic part_graphic = null;
		if (part instanceof FISTdocImage)
			part_raster = ((FISTdocImage)part).getImageRaster();
		else if (part instanceof FISTdocPicture)
			part_graphic = ((FISTdocPicture)part).getPictureGraphic();
		else if (part instanceof FISTdocPartsView)
			{
			part_graphic = makeGraphic((FISTdocPartsView)part, view_dpi, dim, false, matchInfo);
			if (matchInfo!=null)
				{
				if (matchInfo[0])
					has_any = true;
				if (matchInfo.length>=2 && matchInfo[1])
					has_missing = true;
				}
			}

		int src_x=0, src_y=0, src_width=-1, src_height=-1;
		double src_dpi=0, pixel_aspect=1.0;
		if (part_raster!=null)
			{
			src_width = part_raster.getWidth();
			src_height = part_raster.getHeight();
			src_dpi = part_raster.getDPI();
			pixel_aspect = part_raster.getPixelAspectRatio();
			}
		else if (part_graphic!=null)
			{
			src_x = part_graphic.getX();
			src_y = part_graphic.getY();
			src_width = part_graphic.getWidth();
			src_height = part_graphic.getHeight();
			src_dpi = part_graphic.getDPI();
			}

		if (src_width <= 0 || src_height <= 0)
			continue; //silently ignore bad images

		if (dim != null && dim.isNull())
			dim = null;

		// Non-square pixels are stretched into square units. For example, a 100x100 raster with
		// aspect 0.5 is treated as 100x200.
		if (pixel_aspect>0)
			{
			if (pixel_aspect<1.0)
				src_height = (int)(src_height/pixel_aspect); //apply "baking" scale...
			else if (pixel_aspect>1.0)
				src_width = (int)(src_width*pixel_aspect);
			}

	//save matrices before we nest with the actual location of our raster...
		ret_g.saveGlobal(-1);
		ret_g.saveAll(-1);

		// A part that asks for no compositing of its own keeps what it is drawn with: a nested
		// parts view's parts take its placement's mode and opacity.
		if (compositeMode!=0)
			ret_g.compositeMode(compositeMode);
		if (compositeOpacity!=1.0)
			ret_g.compositeOpacity(compositeOpacity);

		double dest_width, dest_height;
		double adj_x=0, adj_y=0;

		if (dim!=null)
			{
			dest_width = dim.getWidth(src_width, src_height, rot, vwidth, vheight);
			dest_height = dim.getHeight(src_width, src_height, rot, vwidth, vheight);
			}
		else if (src_dpi>0 && view_dpi>0)
			{
			// Source size is converted to view units. For example, 300 px at 150 dpi in a 72 dpi
			// view gives 144.
			dest_width = (((double)src_width)*view_dpi/src_dpi);
			dest_height = (((double)src_height)*view_dpi/src_dpi);
			}
		else
			{
			dest_width = ((double)src_width);
			dest_height = ((double)src_height);
			}

		if (dest_width<=0 || dest_height<=0)
			continue;

		//position'ing based on flipped rotations...
		if (rot!=0)
			{
			// After a 90 or 270 degree rotation the footprint swaps width and height. The offset
			// moves the rotated content back into the positive quadrant. Other rot values are not
			// adjusted.
			switch(rot)
				{
				//force final width height on our raster correctly
				case 90:
					{
					adj_x += dest_height;
					double tmp = dest_width;
					dest_width = dest_height;
					dest_height = tmp;
					}
					break;
				case 180:
					adj_x += dest_width;
					adj_y += dest_height;
					break;
				case 270:
					{
					adj_y += dest_width;
					double tmp = dest_width;
					dest_width = dest_height;
					dest_height = tmp;
					}
					break;
				}
			}

		if (pos != null)
			{
			adj_x += pos.getX(1, vwidth, view_dpi);
			adj_y += pos.getY(1, vheight, view_dpi);
			//note -> ALWAYS relative from top left before translation
			switch(pos.getAlignment())
				{
				//horizontally centered alignments
				case 2:
				case 5:
				case 8:
					adj_x -= (dest_width)/2;
					break;
				//right alignments
				case 3:
				case 6:
				case 9:
					adj_x -= (dest_width);
					break;
				}
			switch(pos.getAlignment())
				{
				//vertically centered alignments
				case 4:
				case 5:
				case 6:
					adj_y -= (dest_height)/2;
					break;
				//bottom alignments
				case 7:
				case 8:
				case 9:
					adj_y -= (dest_height);
					break;
				}
			}
		
		if (adj_x!=0 || adj_y!=0)
			ret_g.globalTransform(FISTmatrixUtils.makeTranslateXform(adj_x, adj_y));

	//must apply scale correctly for whether width or height is constrained
		if (dim != null)
			{
			double scale_width = (((double)dim.getWidth(src_width, src_height, rot, vwidth, vheight))/src_width);
			double scale_height = (((double)dim.getHeight(src_width, src_height, rot, vwidth, vheight))/src_height);
			double scale;
			// The smaller factor keeps the aspect ratio so the part fits inside dim. For example,
			// dim 200x50 on a 100x100 source uses a scale of 0.5.
			if (scale_height < scale_width)
				scale = scale_height;
			else
				scale = scale_width;
			// This cancels the DPI scaling that the graphic applies later to a raster. The dim alone
			// sets the final size.
			if (part_raster!=null && src_dpi>0 && view_dpi>0)
				scale *= (src_dpi/view_dpi);
			ret_g.globalTransform(FISTmatrixUtils.makeScaleXform(scale, scale));
			}
		// A graphic is drawn in its own units, so one of another DPI is scaled to the view's.
		else if (part_graphic!=null && src_dpi>0 && view_dpi>0 && src_dpi!=view_dpi)
			ret_g.globalTransform(FISTmatrixUtils.makeScaleXform(view_dpi/src_dpi, view_dpi/src_dpi));
	
		if (rot!=0)
			ret_g.globalTransform(FISTmatrixUtils.makeRotateXform(rot));

		// A graphic whose bounds do not start at the origin is shifted so its top-left corner
		// lands on the placement point.
		if (src_x!=0 || src_y!=0)
			ret_g.globalTransform(FISTmatrixUtils.makeTranslateXform(-src_x, -src_y));

	//move to the top left corner of the source
		ret_g.moveTo(src_x, src_y);

	//draw on the placement's layer, if any
		if (layer!=null)
			ret_g.incLayer(layer);

		if (part_raster!=null)
			ret_g.strokeRaster(part_raster);
		if (part_graphic!=null)
			part_graphic.getGraphic(ret_g);
	
		if (layer!=null)
			ret_g.decLayer(layer);

	//restore matrices AFTER unnesting matrix on our raster...
		ret_g.loadAll(-2);
		ret_g.loadGlobal(-2);
		}

	ret_g.lockdown();

	// The flags are written only after every part is processed. Nested calls write into the same
	// array, so the outer totals must overwrite theirs.
	if (matchInfo!=null)
		{
		matchInfo[0] = has_any;
		if (matchInfo.length>=2)
			matchInfo[1] = has_missing;
		}

	return ret_g;
}

/** Query DPI associated with an image or picture part; for other parts, or when
  * no raster or graphic is present, returns 0.
  */
public static double getPartDPI(FISTdocPart part)
{
	if (part instanceof FISTdocImage)
		{
		FISTraster part_raster = ((FISTdocImage)part).getImageRaster();
		if (part_raster!=null)
			return part_raster.getDPI();
		}
	else if (part instanceof FISTdocPicture)
		{
		FISTgraphic part_graphic = ((FISTdocPicture)part).getPictureGraphic();
		if (part_graphic!=null)
			return part_graphic.getDPI();
		}
	return 0.0;
}

/** Query frame size associated with an image or picture part; for other parts, or when
  * no raster or graphic is present, returns <code>null</code>.
  */
public static FISTdimension getPartDim(FISTdocPart part)
{
	if (part instanceof FISTdocImage)
		{
		FISTraster part_raster = ((FISTdocImage)part).getImageRaster();
		if (part_raster!=null)
			return new FISTdimension(part_raster.getWidth(), part_raster.getHeight());
		}
	else if (part instanceof FISTdocPicture)
		{
		FISTgraphic part_graphic = ((FISTdocPicture)part).getPictureGraphic();
		if (part_graphic!=null)
			return new FISTdimension(part_graphic.getWidth(), part_graphic.getHeight());
		}
	return null;

}

/**
 * Returns false only for a null page. Otherwise it fills matchInfo as described for
 * makePageGraphic.
 */
public static boolean checkPage(FISTdocViewPage source_page, boolean[] matchInfo)
{
	if (source_page==null)
		return false;
	return check(source_page, matchInfo);
}

/** Convenience method that simply calls <code>makePageGraphic(source_page, null)</code>.
  * @see #makePageGraphic(FISTdocViewPage,boolean[])
  */
public static FISTgraphic makePageGraphic(FISTdocViewPage source_page)
{
	return makePageGraphic(source_page, null);
}

/** Create a <code>FISTgraphic</code> reflecting the placement of the
  * parts of the specified <code>FISTdocViewPage</code>.
  *
  * DPI, size and clipping of the page are taken from <code>source_page</code>.
  *
  * @return <code>FISTgraphic</code> with the page's images and pictures drawn
  * according to their <code>FISTdocViewPlacement</code>s, or <code>null</code> if
  * <code>source_page</code> is <code>null</code>. Unresolved parts are ignored.
  *
  * @param source_page <code>FISTdocViewPage</code> to base reflected <code>FISTgraphic</code> on.
  *
  * @param matchInfo If <code>null</code>, then it is ignored. Otherwise, on return,
  * <code>matchInfo[0]==true</code> when there is at least one <code>FISTdocLink</code> in
  * the page or child <code>FISTdocPartsView</code>s, and <code>matchInfo[1]==true</code>
  * when at least one <code>FISTdocLink</code> could <i>not</i> be resolved.
  *
  * @see FISTgraphic
  * @see FISTdocViewPage
  * @see #makePageGraphic(FISTdocViewPage)
  */
public static FISTgraphic makePageGraphic(FISTdocViewPage source_page, boolean[] matchInfo)
{
	if (source_page==null)
		return null;
	return makeGraphic(source_page, source_page.getPageDPI(), source_page.getPageDim(), source_page.getPageClip(), matchInfo);
}

}
