package pririVex.imaging;

import pririVex.FISTmemoryPolicy;

/**
 * StdDCTIntFISTraster objects hold DCT sample data in tiles and apply the
 * inverse DCT to a region of that data to produce the integer data for the
 * getPixels() methods.
 *
 * Note that the internal details of the compressed data format are opaque to
 * this class, only the FISTrasterLib methods for compression and IDCT are
 * used to process the data.
 */
public class StdDCTIntFISTraster
    extends BaseFISTraster
    implements IntFISTraster, FISTtiledSource
{

/**
 * default to 8x8 DCT blocks
 */
private int itsDCTsize = 8;

/**
 * default to 256x256 image tiles
 */
private int itsTileW = 256;
private int itsTileH = 256;

/**
 * channel descriptions, room for up to 4 channels
 */
private int itsNumChannels;
private int[] itsChannels;
private int[] itsChannelShifts;
private boolean[] itsChannelInverts;
private int[] itsChannelHscales;
private int[] itsChannelVscales;
private int[][] itsChannelDCTtables;

/**
 * tile storage, row by row
 */
private StdDCTIntFISTrasterTile[] itsTiles = null;
private int itsTileRows;
private int itsTileCols;

/**
 * working buffers, allocated on first use and reallocated when too small
 */
private int[] itsCompressWorkBuf = null;
private short[] itsBlockBuf = null;
private int[] itsWorkBuf = null;
private int[] itsDestBuf = null;

/**
 * constructor
 */
public StdDCTIntFISTraster(int parmWidth, int parmHeight, int parmPixRange)
{
	// Passing a null policy leaves the choice of memory policy to setMemPolicy.
	this(parmWidth, parmHeight, parmPixRange, null);
}

public StdDCTIntFISTraster(int parmWidth, int parmHeight, int parmPixRange,
	FISTmemoryPolicy parmMemPolicy)
{
	super(parmWidth, parmHeight, parmPixRange);
	setMemPolicy(parmMemPolicy);
	itsNumChannels = 0;
	// Fixed room for 4 channels; newChannel() refuses any channel past this count.
	int arraySize = 4;
	itsChannels = new int[arraySize];
	itsChannelShifts = new int[arraySize];
	itsChannelInverts = new boolean[arraySize];
	itsChannelHscales = new int[arraySize];
	itsChannelVscales = new int[arraySize];
	itsChannelDCTtables = new int[arraySize][];
}

/**
 * set our dpi info and return ourselves
 */
public StdDCTIntFISTraster setDPI(double parmDPI)
{
	super.baseSetDPI(parmDPI);
	return(this);
}

/**
 * set our pixel aspect ratio and return ourselves
 */
public StdDCTIntFISTraster setPixelAspectRatio(double parmAR)
{
	super.baseSetPixelAspectRatio(parmAR);
	return(this);
}

/**
 * newChannel() raises the channel count for use with a new channel,
 * enforces the channel limit, and returns vector index or -1 on error
 */
protected int newChannel()
{
	if ((itsChannels == null)||(itsNumChannels >= itsChannels.length)) {
		return(-1);
	}
	// Post-increment hands back the old count as the new slot, so slots fill 0, 1, 2, 3 in
	// creation order.
	int retValue = itsNumChannels++;
	return(retValue);
}

/**
 * getChannelIndex() returns the vector index of the channel[] matching
 * the specified channelID or -1 if not found
 */
protected int getChannelIndex(int parmChannel)
{
	for (int i = 0; i < itsNumChannels; i++) {
		if (parmChannel == itsChannels[i]) {
			return(i);
		}
	}
	return(-1);
}

/**
 * newTile() allocates and returns a new tile of the given size
 * for the current dct size and channels
 */
protected StdDCTIntFISTrasterTile newTile(int parmWidth, int parmHeight)
{
	StdDCTIntFISTrasterTile retTile;
	// The tile keeps references to the live scale arrays, so channels created later would change
	// what an older tile reports for those slots.
	retTile = new StdDCTIntFISTrasterTile(itsDCTsize, parmWidth, parmHeight,
		itsNumChannels, itsChannelHscales, itsChannelVscales);
	for (int i = 0; i < itsNumChannels; i++) {
		// Only channels that exist now get sample storage; a channel created after this tile was
		// made has no slot in it.
		retTile.chan_data[i] = newShortArray(retTile.chan_count[i]);
	}
	return(retTile);
}

/**
 * getMakeTile() returns the tile that contains the specified pixel
 * and, if necessary, allocates the tile and any arrays needed
 */
protected StdDCTIntFISTrasterTile getMakeTile(int parmX, int parmY)
{
	if (itsTiles == null) {
		// Ceiling division: a 600x300 image with 256x256 tiles gives 2 rows and 3 cols, with the
		// last col only 88 wide.
		itsTileRows = (getHeight()+itsTileH-1)/itsTileH;
		itsTileCols = (getWidth()+itsTileW-1)/itsTileW;
		// A zero-sized image yields no tile grid and every tile lookup returns null.
		if ((itsTileRows <= 0)||(itsTileCols <= 0)) {
			return(null);
		}
		itsTiles = new StdDCTIntFISTrasterTile[itsTileRows*itsTileCols];
	}
	// Division truncates toward zero, so x in -255..-1 still maps to col 0; only the later range
	// check on row and col guards the grid.
	int row = parmY/itsTileH, col = parmX/itsTileW;
	if ((row < 0)||(row >= itsTileRows)||(col < 0)||(col >= itsTileCols)) {
		return(null);
	}
	StdDCTIntFISTrasterTile retTile;
	int index = row*itsTileCols+col;
	retTile = itsTiles[index];
	if (retTile == null) {
		int tileX = col*itsTileW;
		int tileY = row*itsTileH;
		int tileRight = tileX+itsTileW, tileBottom = tileY+itsTileH;
		int imageWidth = getWidth(), imageHeight = getHeight();
		int tileWidth = itsTileW, tileHeight = itsTileH;
		// Edge tiles are trimmed to the image so that no samples are kept for pixels past the
		// border.
		if (tileRight > imageWidth) {
			tileWidth = imageWidth-tileX;
		}
		if (tileBottom > imageHeight) {
			tileHeight = imageHeight-tileY;
		}
		if ((tileWidth > 0)&&(tileHeight > 0)) {
			retTile = newTile(tileWidth,tileHeight);
			itsTiles[index] = retTile;
		}
	}
	return(retTile);
}

/**
 * getTile() returns the tile that contains the specified pixel, does
 * not allocate anything
 */
protected StdDCTIntFISTrasterTile getTile(int parmX, int parmY)
{
	StdDCTIntFISTrasterTile retTile;
	if (itsTiles != null) {
		int row = parmY/itsTileH, col = parmX/itsTileW;
		if ((row >= 0)&&(row < itsTileRows)&&(col >= 0)&&(col < itsTileCols)) {
			retTile = itsTiles[row*itsTileCols+col];
			return(retTile);
		}
	}
	return(null);
}

/**
 * setDCTsize() sets the size of the DCT block for this raster
 */
public void setDCTsize(int parmSize)
{
	// Change this before creating channels and tiles, since DCT tables and tile block layouts are
	// sized from it when they are made.
	itsDCTsize = parmSize;
}

/**
 * setTileDims() sets the size of the tiles that hold the dct samples
 */
public void setTileDims(int parmTileW, int parmTileH)
{
	// Change this before the first setChannelBlock(); the grid size is fixed on the first tile
	// allocation.
	itsTileW = parmTileW;
	itsTileH = parmTileH;
}

/**
 * getNumChannels() returns the number of channels created so far
 */
public int getNumChannels()
{
	return(itsNumChannels);
}

/**
 * createChannel() adds a channel with its inversion flag, sampling
 * scales and dct table; an already existing channel is left alone
 */
public void createChannel(int parmChannelID, boolean invertMap,
	int hscale, int vscale, int[] DCTtable)
{
	// A duplicate ID keeps its first settings; the new scales and table are ignored.
	if (getChannelIndex(parmChannelID) >= 0) {
		return;
	}
	int vIndex = newChannel();
	if (vIndex < 0) {
		return;
	}
	itsChannels[vIndex] = parmChannelID;
	itsChannelShifts[vIndex] = FISTimagingUtils.getChannelShift(parmChannelID);
	itsChannelInverts[vIndex] = invertMap;
	itsChannelHscales[vIndex] = hscale;
	itsChannelVscales[vIndex] = vscale;
	// DCTtable must hold at least dctCount entries, for example 64 for 8x8 blocks.
	int dctCount = itsDCTsize*itsDCTsize;
	itsChannelDCTtables[vIndex] = newIntArray(dctCount);
	if (itsChannelDCTtables[vIndex] != null) {
		System.arraycopy(DCTtable,0,
			itsChannelDCTtables[vIndex],0,dctCount);
	}
}

/**
 * setChannelBlock() sets the dct samples for the specified channel at the
 * desired x,y position.  The position must be the upper left corner of a
 * dct block (x,y originates at upper left of image).  The channel must
 * have already been created.  Once a tile's channel is complete it is
 * compressed.
 */
public void setChannelBlock(int parmChannelID, int parmX, int parmY,
	short[] parmDCTsamples)
{
	int index = getChannelIndex(parmChannelID);
	if (index < 0) {
		return;
	}
	StdDCTIntFISTrasterTile tile = getMakeTile(parmX,parmY);
	if (tile == null) {
		return;
	}
	// The tile-local offset is passed; the tile also rejects positions that are not block-aligned
	// in the scaled channel.
	boolean doCompress = tile.setChannelData(index,parmX%itsTileW,
		parmY%itsTileH,parmDCTsamples);
	if (!doCompress) {
		return;
	}
	FISTrasterLib rasterLib;
	rasterLib = getRasterLib();
	short[] chanData = tile.chan_data[index];
	if ((chanData != null)&&(rasterLib != null)) {
		int[] intArray;
		// The work buffer only grows; it is reused across calls to avoid reallocation per tile.
		if ((itsCompressWorkBuf != null)&&
			(itsCompressWorkBuf.length < chanData.length)) {
			deleteArray(itsCompressWorkBuf);
			itsCompressWorkBuf = null;
		}
		if (itsCompressWorkBuf == null) {
			itsCompressWorkBuf = newIntArray(chanData.length);
		}
		intArray = itsCompressWorkBuf;
		if (intArray == null) {
			return;
		}
		int compressSize;
		compressSize = rasterLib.compressDCT(chanData,itsDCTsize,intArray);
		// Raw samples are freed only after a positive size and a copy to an exact-sized array;
		// otherwise the raw data stays and is decoded directly.
		if (compressSize > 0) {
			int[] newArray = newIntArray(compressSize);
			if (newArray == null) {
				return;
			}
			System.arraycopy(intArray,0,newArray,0,compressSize);
			tile.compressed_chan_data[index] = newArray;
			deleteArray(tile.chan_data[index]);
			tile.chan_data[index] = null;
		}
	}
	return;
}

/**
 * getDestTypes() returns the flags for the destination types
 * supported by this raster
 */
public int getDestTypes()
{
	// Flag 8 marks int destinations and matches the IntFISTrasterDest handled in getPixels.
	int spec = 8;
	return(spec);
}

/**
 * getPixels() fills parmTarget with pixel data starting at parmX,parmY
 * extending across parmW,parmH pixels, placed at parmTargetX,parmTargetY
 * in the target.
 * @return flags indicating what was actually done with the target
 */
public int getPixels(int parmX, int parmY, int parmW, int parmH,
	FISTrasterDest parmTarget, int parmTargetX, int parmTargetY)
{
	if (parmTarget instanceof IntFISTrasterDest) {
		return(getPixels(parmX,parmY,parmW,parmH,
			(IntFISTrasterDest)parmTarget,parmTargetX,parmTargetY));
	}
	else {
		return(0);
	}
}
public int getPixels(int parmX, int parmY, int parmW, int parmH,
	IntFISTrasterDest parmTarget, int parmTargetX, int parmTargetY)
{
	// clip the request to the image
	if (parmX < 0) {
		// A negative origin shrinks the width and shifts the target the same amount; x=-5, w=20
		// becomes x=0, w=15, targetX+5.
		parmW += parmX;
		parmTargetX -= parmX;
		parmX = 0;
	}
	if (parmY < 0) {
		parmH += parmY;
		parmTargetY -= parmY;
		parmY = 0;
	}
	// After clipping, width or height may be zero or negative; the loops below then do nothing.
	if (parmX+parmW > itsWidth) {
		parmW = itsWidth-parmX;
	}
	if (parmY+parmH > itsHeight) {
		parmH = itsHeight-parmY;
	}
	FISTrasterLib rasterLib;
	rasterLib = getRasterLib();
	if ((itsBlockBuf != null)&&(itsBlockBuf.length < itsDCTsize*itsDCTsize)) {
		deleteArray(itsBlockBuf);
		itsBlockBuf = null;
	}
	if (itsBlockBuf == null) {
		itsBlockBuf = newShortArray(itsDCTsize*itsDCTsize);
	}
	short[] blockBuf = itsBlockBuf;
	if ((itsWorkBuf != null)&&(itsWorkBuf.length < itsDCTsize*itsDCTsize)) {
		deleteArray(itsWorkBuf);
		itsWorkBuf = null;
	}
	if (itsWorkBuf == null) {
		itsWorkBuf = newIntArray(itsDCTsize*itsDCTsize);
	}
	int[] workBuf = itsWorkBuf;
	// The dest buffer holds one whole tile, so it tracks the current tile dims.
	if ((itsDestBuf != null)&&
		(itsDestBuf.length < itsTileW*itsTileH)) {
		deleteArray(itsDestBuf);
		itsDestBuf = null;
	}
	if (itsDestBuf == null) {
		itsDestBuf = newIntArray(itsTileW*itsTileH);
	}
	int[] destBuf = itsDestBuf;
	// A null blockBuf is tolerated here; compressed channels are then skipped for the raw path.
	if ((workBuf == null)||(destBuf == null)||
		(rasterLib == null)||(parmTarget == null)) {
		// uh oh, couldn't allocate the buffers
		return(2);
	}
	// get the scanlines by tile
	while (parmH > 0) {
		// do as many rows as we can in this tile row
		int curH = itsTileH-(parmY%itsTileH);
		if (curH > parmH) {
			curH = parmH;
		}
		int halfPix = parmW;
		int midX = parmX, midTargetX = parmTargetX;
		// do as many pixels per row as we can
		while (halfPix > 0) {
			// Pixels left in this tile column; the span never crosses a tile border.
			int halfPix2 = itsTileW-(midX%itsTileW);
			if (halfPix2 > halfPix) {
				halfPix2 = halfPix;
			}
			// A tile that was never filled is skipped and leaves the target untouched there.
			StdDCTIntFISTrasterTile tile = getTile(midX,parmY);
			if (tile != null) {
				// clear the buffer, the channels are added into it
				rasterLib.intFill(0,destBuf,0,0,itsTileW,itsTileH);
				for (int idx = 0; idx < itsNumChannels; idx++) {
					int[] DCTtable = itsChannelDCTtables[idx];
					if (DCTtable == null) {
						continue;
					}
					// compressed channel data takes precedence
					if ((tile.compressed_chan_data[idx] != null)&&
						(blockBuf != null)) {
						rasterLib.cChannelIntIDCT(tile.compressed_chan_data[idx],
							tile.getChannelWidth(idx),tile.getChannelHeight(idx),
							itsDCTsize,DCTtable,blockBuf,workBuf,
							itsChannelInverts[idx],itsChannelShifts[idx],
							destBuf,0,itsTileW,
							itsChannelHscales[idx],itsChannelVscales[idx]);
						continue;
					}
					if (tile.chan_data[idx] == null) {
						continue;
					}
					rasterLib.channelIntIDCT(tile.chan_data[idx],
						tile.getChannelWidth(idx),tile.getChannelHeight(idx),
						itsDCTsize,DCTtable,workBuf,
						itsChannelInverts[idx],itsChannelShifts[idx],
						destBuf,0,itsTileW,
						itsChannelHscales[idx],itsChannelVscales[idx]);
				}
				parmTarget.setPixels(midTargetX,parmTargetY,
					halfPix2,curH,destBuf,
					(parmY%itsTileH)*itsTileW+(midX%itsTileW),
					itsTileW-halfPix2);
			}
			midX += halfPix2;
			midTargetX += halfPix2;
			halfPix -= halfPix2;
		}
		parmH -= curH;
		parmY += curH;
		parmTargetY += curH;
	}
	// Returns 2 both on success and when the buffers could not be allocated.
	return(2);
}

/**
 * getIntBuffer() returns the int[] buffer that is holding the pixels,
 * not supported here so null is returned
 */
public int[] getIntBuffer()
{
	return(null);
}

/**
 * getIntBufferOffset() returns the offset to pixel [0][0], -1 here
 */
public int getIntBufferOffset()
{
	return(-1);
}

/**
 * getIntBufferLineIncr() returns the value to add to an index in getIntBuffer
 * to get to the next line beneath, -1 here
 */
public int getIntBufferLineIncr()
{
	return(-1);
}

/**
 * isTiled() returns true if the image is tiled, false otherwise
 */
public boolean isTiled()
{
	return(true);
}

/**
 * getTileWidth() and getTileHeight() return the width
 * and heights of the tiles
 */
public int getTileWidth()
{
	return(itsTileW);
}
public int getTileHeight()
{
	return(itsTileH);
}

/**
 * localDestroy() cleans up the tiles, channels and buffers
 */
protected void localDestroy()
{
	itsChannels = null;
	itsChannelShifts = null;
	itsChannelInverts = null;
	itsChannelHscales = null;
	itsChannelVscales = null;
	if (itsChannelDCTtables != null) {
		for (int i = 0; i < itsChannelDCTtables.length; i++) {
			itsChannelDCTtables[i] = null;
		}
	}
	itsChannelDCTtables = null;
	if (itsTiles != null) {
		for (int i = 0; i < itsTiles.length; i++) {
			StdDCTIntFISTrasterTile tile = itsTiles[i];
			if (tile != null) {
				tile.destroy();
				itsTiles[i] = null;
			}
		}
	}
	itsTiles = null;
	itsCompressWorkBuf = null;
	itsBlockBuf = null;
	itsWorkBuf = null;
	itsDestBuf = null;
	// Local references are dropped first, then super runs its own cleanup.
	super.localDestroy();
}

}
