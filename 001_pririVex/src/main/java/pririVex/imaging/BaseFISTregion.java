/*
 * Stores a two-dimensional region either as a plain rectangle or as per-line type and run-offset
 * tables backed by blocks of shorts, and hands that data to a FISTregionDest on request. Each
 * public query first runs prepareRegion at most once, guarded by itsPrepared, so a subclass can
 * fill in position, size and line data lazily. A rectangle region gets its all-full line table
 * only when it is first delivered. The get*Region methods differ only in how they turn the region
 * position plus a caller offset into the destination origin: directly, after rotation and optional
 * flipping, or after rotation and 16.16 fixed-point scaling.
 */
package pririVex.imaging;

import pririVex.FISTgeomUtils;

import java.util.Vector;

/**
 * Provides a basic implementation of the FISTregion interface.
 * Rectangles are supported, as well as region data buffer storage.
 * <p>
 * Region data can either be maintained as a "rectangle" with a single
 * offset, width, and height, or as a set of line runs. Each line is
 * marked with a type: empty (1), full (2), or runs (4). Runs are stored
 * in blocks of short buffers and a line of type runs records the offset
 * of its runs within those buffers.
 * <p>
 * "createData()" creates the line buffer storage. After a call to it,
 * "curRunOffset()", "writeRuns()", "setLineEmpty()", "setLineFull()",
 * and "setLineRuns()" can be used to write data into the line buffers.
 * "lockdown()" copies the buffer blocks into a single buffer.
 * <p>
 * Subclasses may override "prepareRegion()", which is called once
 * before the first query of the region.
 * <p>
 * "localDestroy()" releases the region data and then calls the
 * superclass "localDestroy()".
 *
 * @see FISTraster
 */

public class BaseFISTregion extends BaseFISTimaging
    implements FISTregion {
    /**
     * Set to true before prepareRegion is called, so a query made from inside prepareRegion does
     * not call it again; setEmpty and setRect also set it, which means prepareRegion never runs
     * for those regions.
     */
    private boolean itsPrepared = false;
    private int itsX = 0;
    private int itsY = 0;
    /**
     * A value of -1 means no size has been set; isEmpty treats any width or height of zero or less
     * as empty, and deleteData restores -1.
     */
    private int itsWidth = -1;
    private int itsHeight = -1;
    private boolean itsRect = false;

    /**
     * Block length in shorts, fixed at 4096 by createData; run offsets are flat positions across
     * blocks, so offset 5000 lies at index 904 of block 1.
     */
    private int itsBufferSize;
    private Vector itsBuffers = null;
    private short[] itsCurrentBuffer = null;
    private int itsCurrentBufIndex;
    private int itsCurrentBufOffset;
    private byte[] itsLineTypes = null;
    private int[] itsLineOffsets = null;

    /**
     * Length of the single merged buffer made by lockdown or passed to shareData; once lockdown
     * buffers exist, getRegionBufferSize returns this instead of the block length.
     */
    private int itsLockdownBufferSize;
    private short[][] itsLockdownBuffers;

    protected BaseFISTregion() {
    }

    /**
     * Width and height are left as they are, so a region that never had a size keeps -1 and
     * isEmpty returns true.
     */
    protected void setEmpty() {
	itsPrepared = true;
    }

    protected void setPos(int x, int y) {
	itsX = x;
	itsY = y;
    }

    /**
     * No line table is built here; createRectData builds it on the first getRegion call.
     */
    protected void setRect(int w, int h) {
	itsWidth = w;
	itsHeight = h;
	itsRect = true;
	itsPrepared = true;
    }

    /**
     * Refuses with false when block or lockdown data already exists. When an allocation fails it
     * also returns false, and anything already allocated stays in place until deleteData.
     */
    protected boolean createData(int w, int h) {
	if (itsBuffers != null || itsLockdownBuffers != null) {
	    return false;
	}
    	itsWidth = w;
    	itsHeight = h;
	itsBufferSize = 4096;
	itsCurrentBuffer =
	    newShortArray(itsBufferSize);
	if (itsCurrentBuffer == null) {
	    return false;
	}
	itsBuffers = new Vector();
	itsBuffers.addElement(itsCurrentBuffer);
	itsCurrentBufIndex = 0;
	itsCurrentBufOffset = 0;
	itsLineTypes = newByteArray(itsHeight);
	itsLineOffsets = newIntArray(itsHeight);
	if (itsLineTypes == null || itsLineOffsets == null) {
	    return false;
	}
	// every line starts out empty
    	for (int i = 0; i < itsHeight; i++) {
    	    itsLineTypes[i] = 1;
    	}
        return true;
    }

    /**
     * Only the line-type table is built, because full lines need no runs; the offset table and
     * buffers stay null.
     */
    protected boolean createRectData() {
	if (itsLineTypes != null || !itsRect) {
	    return false;
	}
	itsLineTypes = newByteArray(itsHeight);
	if (itsLineTypes == null) {
	    return false;
	}
	// every line of a rectangle is full
    	for (int i = 0; i < itsHeight; i++) {
    	    itsLineTypes[i] = 2;
    	}
	return true;
    }

    /**
     * The caller's arrays become the lockdown data directly, so a later createData returns false,
     * lockdown returns at once, and deleteData passes these arrays to deleteArray.
     */
    protected void shareData(int w, int h,
			     byte[] lineTypes, int[] lineOffsets,
			     int bufferSize, short[][] lineBuffers) {
    	itsWidth = w;
    	itsHeight = h;
	itsLineTypes = lineTypes;
	itsLineOffsets = lineOffsets;
	itsLockdownBufferSize = bufferSize;
	itsLockdownBuffers = lineBuffers;
    }

    protected void deleteData() {
	if (itsBuffers != null) {
	    for (int i = 0; i < itsBuffers.size(); i++) {
		short[] buf = (short[]) itsBuffers.elementAt(i);
		if (buf != null) {
		    deleteArray(buf);
		}
	    }
	    itsBuffers.removeAllElements();
	    itsBuffers = null;
	}
	itsCurrentBuffer = null;
	if (itsLineTypes != null) {
	    deleteArray(itsLineTypes);
	    itsLineTypes = null;
	}
	if (itsLineOffsets != null) {
	    deleteArray(itsLineOffsets);
	    itsLineOffsets = null;
	}
	if (itsLockdownBuffers != null) {
	    for (int i = 0; i < itsLockdownBuffers.length; i++) {
		short[] buf = itsLockdownBuffers[i];
		if (buf != null) {
		    deleteArray(buf);
		}
		itsLockdownBuffers[i] = null;
	    }
	    itsLockdownBuffers = null;
	}
	itsWidth = -1;
	itsHeight = -1;
    }

    /**
     * The block index and the position in the current block combine into one flat offset; block 2
     * at position 100 gives 2 * 4096 + 100 = 8292.
     */
    protected int curRunOffset() {
	return itsCurrentBufIndex * itsBufferSize + itsCurrentBufOffset;
    }

    /**
     * Copies into the current block and moves on to a new one when the block fills. If a new block
     * cannot be allocated, the loop stops and the remaining runs are not stored.
     */
    protected void writeRuns(short[] runs, int off, int len) {
	while (len > 0) {
	    // A new block is allocated only when more data arrives, so a block that ends exactly full
	    // stays current. Example: at position 4000 with 200 runs, 96 go to the current block, then
	    // 104 go to a new block, leaving the position at 104.
	    if (itsCurrentBufOffset >= itsBufferSize) {
	        itsCurrentBuffer =
		    newShortArray(itsBufferSize);
	        if (itsCurrentBuffer == null) {
		    break;
	        }
	        itsBuffers.addElement(itsCurrentBuffer);
		itsCurrentBufIndex++;
	        itsCurrentBufOffset = 0;
	    }
	    int runs_to_copy = len;
	    if (runs_to_copy > itsBufferSize - itsCurrentBufOffset) {
		runs_to_copy = itsBufferSize - itsCurrentBufOffset;
	    }
	    System.arraycopy(runs, off,
			     itsCurrentBuffer, itsCurrentBufOffset,
			     runs_to_copy);
	    off += runs_to_copy;
	    itsCurrentBufOffset += runs_to_copy;
	    len -= runs_to_copy;
	}
    }

    protected void setLineEmpty(int y) {
	itsLineTypes[y] = 1;
    }

    protected void setLineFull(int y) {
	itsLineTypes[y] = 2;
    }

    /**
     * The start offset is taken before writing and returned, so other lines with identical runs
     * can point at it through setLineRunsOffset.
     */
    protected int setLineRuns(int y, short[] runs, int off, int len) {
        itsLineTypes[y] = 4;
	int start = curRunOffset();
	itsLineOffsets[y] = start;
	writeRuns(runs, off, len);
	return start;
    }

    /**
     * Points a line at runs that were already written, without copying anything.
     */
    protected void setLineRunsOffset(int y, int start) {
        itsLineTypes[y] = 4;
	itsLineOffsets[y] = start;
    }

    /**
     * prepareRegion runs before the merge, so anything it writes into the blocks is included.
     * Because flat offsets keep their positions in the merged buffer, the line offsets stay valid.
     */
    protected void lockdown() {
	if (itsLockdownBuffers != null) {
	    return;
	}
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}

	if (itsBuffers != null) {
	    // All blocks but the current one are full. With 3 blocks and the current position at 500,
	    // the size is 2 * 4096 + 500 = 8692.
	    int regionBufferSize =
		((itsBuffers.size() - 1) * itsBufferSize
		 + itsCurrentBufOffset);
	    if (regionBufferSize > 0) {
		short[] regionBuffer = newShortArray(regionBufferSize);
		if (regionBuffer != null) {
		    int copied = 0;
		    for (int i = 0; i < itsBuffers.size(); i++) {
			short[] block = (short[]) itsBuffers.elementAt(i);
			int copylen = itsBufferSize;
			// Shortens the copy from the last block; in the example, 8192 shorts are already
			// copied, so only 500 of its 4096 are taken.
			if (copylen + copied > regionBufferSize) {
			    copylen = regionBufferSize - copied;
			}
			if (block != null) {
			    if (copylen > 0) {
				System.arraycopy(block, 0,
						 regionBuffer, copied,
						 copylen);
			    }
			    deleteArray(block);
			}
			copied += copylen;
		    }
		    // Reached only when the merge succeeded; with a zero size or a failed allocation, the
		    // blocks stay as they are.
		    itsBuffers.removeAllElements();
		    itsBuffers = null;
		    itsCurrentBuffer = null;
		    itsLockdownBufferSize = regionBufferSize;
		    itsLockdownBuffers = new short[1][];
		    itsLockdownBuffers[0] = regionBuffer;
		}
	    }
	}
    }

    /**
     * Before lockdown, each call builds a new array holding references to the current blocks.
     */
    protected short[][] getRegionBuffers() {
	if (itsLockdownBuffers != null) {
	    return itsLockdownBuffers;
	}
	if (itsBuffers != null) {
	    short[][] buffers = new short[itsBuffers.size()][];
	    itsBuffers.copyInto(buffers);
	    return buffers;
	}
	return null;
    }

    /**
     * Before createData or shareData, this is the field default of 0.
     */
    protected int getRegionBufferSize() {
	if (itsLockdownBuffers != null) {
	    return itsLockdownBufferSize;
	}
	return itsBufferSize;
    }

    protected void prepareRegion() {
    }

    public int getX() {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return itsX;
    }

    public int getY() {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return itsY;
    }

    public int getWidth() {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return itsWidth;
    }

    public int getHeight() {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return itsHeight;
    }

    /**
     * The origin passed to the destination is the region position plus the caller offset; itsX 10
     * with dx 5 gives xoff 15. Nothing is delivered for an empty region or a null destination, and
     * a non-null src takes priority over pixVal.
     */
    private void sharedGetRegion(FISTregionDest dest,
	    			 int dx, int dy,
				 int pixVal, FISTraster src) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	if (itsLineTypes == null && itsRect) {
	    createRectData();
	}
	int xoff = itsX + dx;
	int yoff = itsY + dy;
	int xorigin = 0;
	int yorigin = 0;
	int nx = itsWidth;
	int ny = itsHeight;
	if (nx > 0 && ny > 0 && dest != null) {
	    if (src != null) {
		dest.setRegion(xoff, yoff, nx, ny,
			       src, itsLineTypes, itsLineOffsets,
			       getRegionBufferSize(), getRegionBuffers(),
			       xorigin, yorigin);
	    } else {
		dest.setRegion(xoff, yoff, nx, ny,
			       pixVal, itsLineTypes, itsLineOffsets,
			       getRegionBufferSize(), getRegionBuffers(),
			       xorigin, yorigin);
	    }
	}
    }

    /**
     * Computes the top-left corner of the rotated box. For 180 with itsX 10 and width 20, xoff is
     * -30, so the box covers -30..-11, which mirrors 10..29. Any rotation other than 90, 180 or
     * 270 is treated as 0.
     */
    private void sharedGetRotRegion(FISTregionDest dest,
			int dx, int dy,
			int pixVal, FISTraster src,
			boolean flip, int rot) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	if (itsLineTypes == null && itsRect) {
	    createRectData();
	}
	int xoff, yoff, xorigin, yorigin, nx, ny;
	switch (rot) {
	case 270:
	    xoff = ((flip) ? -itsY - itsHeight : itsY);
	    yoff = -itsX - itsWidth;
	    break;
	default:
	case 0:
	    xoff = itsX;
	    yoff = ((flip) ? -itsY - itsHeight : itsY);
	    break;
	case 90:
	    xoff = ((flip) ? itsY : -itsY - itsHeight);
	    yoff = itsX;
	    break;
	case 180:
	    xoff = -itsX - itsWidth;
	    yoff = ((flip) ? itsY : -itsY - itsHeight);
	    break;
	}
	xoff += dx;
	yoff += dy;
	xorigin = 0;
	yorigin = 0;
	nx = itsWidth;
	ny = itsHeight;
	if (nx > 0 && ny > 0 && dest != null) {
	    if (src != null) {
		dest.setRotRegion(xoff, yoff, nx, ny,
			       	  src, flip, rot,
			       	  itsLineTypes, itsLineOffsets,
			          getRegionBufferSize(), getRegionBuffers(),
			          xorigin, yorigin);
	    } else {
		dest.setRotRegion(xoff, yoff, nx, ny,
			       	  pixVal, flip, rot,
			       	  itsLineTypes, itsLineOffsets,
			          getRegionBufferSize(), getRegionBuffers(),
			          xorigin, yorigin);
	    }
	}
    }

    private void sharedGetScaledRotRegion(FISTregionDest dest,
				int dx, int dy,
				int dxf, int dyf,
				int xs, int ys,
				int pixVal, FISTraster src,
				boolean flip, int rot) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	if (itsLineTypes == null && itsRect) {
	    createRectData();
	}
	int xoff, yoff;
	// Flipping negates only the origin here; the extent is not subtracted as it is in
	// sharedGetRotRegion.
	int iyoff = ((flip) ? -itsY : itsY);
	switch (rot) {
	case 270:
	    xoff = iyoff;
	    yoff = -itsX;
	    break;
	default:
	case 0:
	    xoff = itsX;
	    yoff = iyoff;
	    break;
	case 90:
	    xoff = -iyoff;
	    yoff = itsX;
	    break;
	case 180:
	    xoff = -itsX;
	    yoff = -iyoff;
	    break;
	}
	// scale into 16.16 fixed point and split into integer and fraction
	xoff *= xs;
	yoff *= ys;
	// With itsX 3 and xs 0x18000 (1.5), xoff becomes 0x48000, so dx gains 4 and dxf gains 0x8000.
	dxf += xoff & 0xffff;
	dyf += yoff & 0xffff;
	dx += xoff>>16;
	dy += yoff>>16;
	// Carries any overflow of the fraction into the integer part: 0xC000 + 0x8000 = 0x14000 adds 1
	// to dx and leaves 0x4000. A negative fraction shifts to -1 and its masked value is positive.
	if (dxf < 0 || dxf >= (1<<16)) {
	    dx += dxf>>16;
	    dxf &= 0xffff;
	}
	if (dyf < 0 || dyf >= (1<<16)) {
	    dy += dyf>>16;
	    dyf &= 0xffff;
	}
	int xorigin = 0;
	int yorigin = 0;
	int nx = itsWidth;
	int ny = itsHeight;
	if (nx > 0 && ny > 0 && dest != null) {
	    if (src != null) {
		dest.setScaledRotRegion(dx, dy, dxf, dyf, xs, ys, nx, ny,
			       	  	src, flip, rot,
			       	  	itsLineTypes, itsLineOffsets,
			          	getRegionBufferSize(), getRegionBuffers(),
			          	xorigin, yorigin);
	    } else {
		dest.setScaledRotRegion(dx, dy, dxf, dyf, xs, ys, nx, ny,
			       	  	pixVal, flip, rot,
			       	  	itsLineTypes, itsLineOffsets,
			          	getRegionBufferSize(), getRegionBuffers(),
			          	xorigin, yorigin);
	    }
	}
    }

    public void getRegion(FISTregionDest dest, int dx, int dy, int pixVal) {
	sharedGetRegion(dest, dx, dy, pixVal, null);
    }

    public void getRotRegion(FISTregionDest dest, int dx, int dy, int pixVal,
			     boolean flip, int rot) {
	sharedGetRotRegion(dest, dx, dy, pixVal, null, flip, rot);
    }

    public void getScaledRotRegion(FISTregionDest dest, int dx, int dy,
				   int dxf, int dyf, int sx, int sy,
				   int pixVal,
				   boolean flip, int rot) {
	sharedGetScaledRotRegion(dest, dx, dy, dxf, dyf, sx, sy,
				 pixVal, null, flip, rot);
    }

    public void getRegion(FISTregionDest dest, int dx, int dy,
			  FISTraster src) {
	sharedGetRegion(dest, dx, dy, -1, src);
    }

    public void getRotRegion(FISTregionDest dest, int dx, int dy,
			  FISTraster src, boolean flip, int rot) {
	sharedGetRotRegion(dest, dx, dy, -1, src, flip, rot);
    }

    public void getScaledRotRegion(FISTregionDest dest, int dx, int dy,
				   int dxf, int dyf, int sx, int sy, 
				   FISTraster src, boolean flip, int rot) {
	sharedGetScaledRotRegion(dest, dx, dy, dxf, dyf, sx, sy,
				 -1, src, flip, rot);
    }

    public boolean isEmpty() {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
        return (itsWidth <= 0 || itsHeight <= 0);
    }

    public boolean isRect() {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
        return itsRect;
    }

    /**
     * The bounds are half-open: with itsX 10 and width 20, x 29 is inside and x 30 is not.
     */
    public boolean rectContainsPoint(int x, int y) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return (x >= itsX
		&& y >= itsY
		&& x < itsX + itsWidth
		&& y < itsY + itsHeight);
    }

    /**
     * The bounds test is handed to FISTgeomUtils with the region rectangle; nothing else is
     * checked here.
     */
    public boolean rectContainsLine(int x1, int y1, int x2, int y2) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return FISTgeomUtils.lineIntersectsRect(x1, y1, x2, y2,
						itsX, itsY,
						itsWidth, itsHeight);
    }

    /**
     * True when the two rectangles overlap by at least one pixel and the region has a positive
     * size; full containment is not required.
     */
    public boolean rectContainsRect(int x, int y, int w, int h) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	return (x + w > itsX
		&& y + h > itsY
		&& x < itsX + itsWidth
		&& y < itsY + itsHeight
		&& itsWidth > 0
		&& itsHeight > 0);
    }

    /**
     * Returns true if any of the points in the specified array lies
     * inside the rectangle of the region, or if the bounding box of
     * the points intersects it.
     *
     * @param pts list of x, y coordinate pairs
     * @return true if the points may intersect the region
     */
    public boolean rectContainsPoly(int pts[]) {
	// Reads at least one x, y pair and then consumes the array in pairs, returning early on the
	// first point inside the rectangle.
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	int i = 0;
	int x, y;
	int x0 = pts[i++];
	int y0 = pts[i++];
	int xmin = x0;
	int ymin = y0;
	int xmax = xmin;
	int ymax = ymin;
	if (rectContainsPoint(x0, y0)) {
	    return true;
	}
	while (i < pts.length) {
	    x = pts[i++];
	    y = pts[i++];
	    if (rectContainsPoint(x, y)) {
		return true;
	    }
	    if (x < xmin) {
		xmin = x;
	    } else if (x > xmax) {
		xmax = x;
	    }
	    if (y < ymin) {
		ymin = y;
	    } else if (y > ymax) {
		ymax = y;
	    }
	}
	// The bounding box is inclusive, so its size is max - min + 1; points x 5 and 8 give width 4.
	return rectContainsRect(xmin, ymin, xmax - xmin + 1, ymax - ymin + 1);
    }

    /**
     * Clamps to the range itsX..itsX + itsWidth - 1; with itsX 10 and width 20, 35 becomes 29 and
     * 3 becomes 10.
     */
    public int rectConstrainX(int x) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	if (x < itsX) {
	    x = itsX;
	} else if (x >= itsX + itsWidth) {
	    x = itsX + itsWidth - 1;
	}
	return x;
    }

    public int rectConstrainY(int y) {
	if (!itsPrepared) {
	    itsPrepared = true;
	    prepareRegion();
	}
	if (y < itsY) {
	    y = itsY;
	} else if (y >= itsY + itsHeight) {
	    y = itsY + itsHeight - 1;
	}
	return y;
    }

    /**
     * Releases this region's data before the superclass does its own teardown.
     */
    protected void localDestroy() {
	deleteData();
	super.localDestroy();
    }
}
