package pririVex.imaging;

import java.util.Vector;

import pririVex.FISTobj;

/**
 * Copies the pixels of one raster into another through a list of
 * operations ({@link BaseFISTrasterOp}, such as the rotations), converting
 * them to the format of the target on the way.
 */
public class FISTrasterPipeline extends BaseFISTimaging
{
	/**
	 * The operations in order. Each holds a reference taken in add, and the destroy that calls
	 * localDestroy lets it go.
	 */
	private Vector itsOps = new Vector();

	public FISTrasterPipeline()
		{
		}

	/** Adds an operation at the end of the list. */
	public void add(BaseFISTrasterOp op)
		{
		// A null operation is ignored, so it never takes a slot or a reference.
		if (op == null)
			return;
		ref(op);
		itsOps.addElement(op);
		}

	public boolean apply(FISTraster src, FISTraster dst)
		{ return apply(src, dst, 0, 0); }

	/** Puts the whole of src, after the operations, at (dx, dy) of dst. */
	public boolean apply(FISTraster src, FISTraster dst, int dx, int dy)
		{ return apply(src, 0, 0, src.getWidth(), src.getHeight(), dst, dx, dy); }

	/**
	 * Puts the rectangle (x, y, w, h) of src, after the operations, at
	 * (dx, dy) of dst. Returns false when a step could not be made.
	 */
	public boolean apply(FISTraster src, int x, int y, int w, int h,
						FISTraster dst, int dx, int dy)
		{
		if (src == null || dst == null || w <= 0 || h <= 0)
			return false;
		int n = itsOps.size();
		FISTraster cur = src;
		boolean ok = true;
		int[] dims = new int[2];
		for (int i = 0; ok && i < n; i++)
			{
			BaseFISTrasterOp op = (BaseFISTrasterOp)itsOps.elementAt(i);
			// Only the last operation writes into dst at (dx, dy); the ones before write into
			// temporary rasters at (0, 0).
			if (i == n - 1)
				{
				ok = applyOp(op, cur, x, y, w, h, dst, dx, dy);
				break;
				}
			// Between two operations the pixels wait in a raster like the source.
			op.getOpDims(w, h, dims);
			// dims holds the size the operation puts out, which may differ from w by h.
			FISTraster tmp = FISTrasterUtils.newCompatibleRaster(cur, cur.getFormat(), dims[0], dims[1]);
			if (tmp == null)
				ok = false;
			else
				{
				ref(tmp);
				ok = applyOp(op, cur, x, y, w, h, tmp, 0, 0);
				}
			// A temporary raster is let go once the next step has read it. src belongs to the
			// caller and is never let go here.
			if (cur != src)
				deref(cur);
			cur = tmp;
			// The next step reads the whole temporary raster from its origin.
			x = 0; y = 0; w = dims[0]; h = dims[1];
			}
		// With no operations the pixels are only copied. After a failed step cur may be null,
		// hence the check.
		if (n == 0)
			ok = copy(cur, x, y, w, h, dst, dx, dy);
		else if (cur != src && cur != null)
			deref(cur);
		return ok;
		}

	private boolean applyOp(BaseFISTrasterOp op, FISTraster src, int x, int y, int w, int h,
						FISTraster dst, int dx, int dy)
		{
		FISTrasterDest dest = FISTrasterUtils.getDest(dst);
		if (dest == null)
			return false;
		// sel starts as the format of dst; the factory writes into it the format the pixels go out
		// in.
		int[] sel = {dst.getFormat()};
		FISTrasterOpDest opDest = op.makeOpDest(src.getDestTypes(), src.getFormat(),
							dest, dst.getFormat(), sel);
		if (opDest == null)
			return false;
		opDest.setOpRect(dx, dy, w, h);
		// getPixels returning 0 counts as failure.
		return src.getPixels(x, y, w, h, opDest, dx, dy) != 0;
		}

	/**
	 * Copies straight when dst takes the pixels of src as they are, else
	 * through a converter into the format of dst.
	 */
	private boolean copy(FISTraster src, int x, int y, int w, int h,
						FISTraster dst, int dx, int dy)
		{
		FISTrasterDest dest = FISTrasterUtils.getDest(dst);
		if (dest == null)
			return false;
		// A direct copy that returns 0 does not fail the copy; it falls through to the converter.
		if (src.getFormat() == dst.getFormat()
				&& src.getPixels(x, y, w, h, dest, dx, dy) != 0)
			return true;
		int[] sel = {dst.getFormat()};
		FISTrasterOpDest conv = FISTrasterUtils.newRasterConverter(src.getDestTypes(),
							src.getFormat(), dest, dst.getFormat(), sel);
		if (conv == null)
			return false;
		// The converter is made for this copy only and goes with it.
		FISTobj obj = (conv instanceof FISTobj)? (FISTobj)conv : null;
		if (obj != null) ref(obj);
		conv.setOpRect(dx, dy, w, h);
		boolean ok = src.getPixels(x, y, w, h, conv, dx, dy) != 0;
		if (obj != null) deref(obj);
		return ok;
		}

	protected void localDestroy()
		{
		// The references taken are let go by the destroy that calls this.
		itsOps.removeAllElements();
		super.localDestroy();
		}
}
