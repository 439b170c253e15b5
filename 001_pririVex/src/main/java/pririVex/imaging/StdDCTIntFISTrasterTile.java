package pririVex.imaging;

/**
 * this tile class implements a possibly compressed tile of data
 */
class StdDCTIntFISTrasterTile 
{

/**
 * tile state
 */
int block, width, height;
int[] chan_h_scale, chan_v_scale;
int[] chan_count;
short[][] chan_data;
int[][] compressed_chan_data;

/**
 * Scale arrays are shared with the raster, not copied.
 */
StdDCTIntFISTrasterTile(int parmBlock, int parmWidth, int parmHeight,
	int parmNumChans, int[] parmHScales, int[] parmVScales)
{
	block = parmBlock;
	width = parmWidth;
	height = parmHeight;
	chan_h_scale = parmHScales;
	chan_v_scale = parmVScales;
	chan_data = new short[parmNumChans][];
	chan_count = new int[parmNumChans];
	compressed_chan_data = new int[parmNumChans][];
	for (int i = 0; i < parmNumChans; i++) {
		// The count starts at the padded sample total and counts down as blocks arrive.
		chan_count[i] = getChannelWidth(i)*getChannelHeight(i);
	}
}

/**
 * getChannelWidth() and getChannelHeight() return the true size of the
 * channel data including padding to dct block sizes
 */
int getChannelWidth(int parmChan)
{
	int chanWidth = (width+chan_h_scale[parmChan]-1)/chan_h_scale[parmChan];
	// Scaled size rounded up to whole blocks: width 100, hscale 2, block 8 gives 50, then 56.
	return(((chanWidth+block-1)/block)*block);
}
int getChannelHeight(int parmChan)
{
	int chanHeight = (height+chan_v_scale[parmChan]-1)/chan_v_scale[parmChan]; 
	return(((chanHeight+block-1)/block)*block);
}

/**
 * setChannelData() sets one dct block's data and returns true if the
 * data is all set and the channel is ready to compress
 */
boolean setChannelData(int parmChan, int parmX, int parmY, short[] parmDCTdata)
{
	if ((chan_data == null)||(chan_data[parmChan] == null)) {
		return(false);
	}
	int xBlock = parmX/chan_h_scale[parmChan];
	int yBlock = parmY/chan_v_scale[parmChan];
	if (((xBlock % block) != 0)||((yBlock % block) != 0)) {
		return(false);
	}
	// The channel is stored row-major at the padded width; block row yBlock starts at
	// yBlock*width.
	int offset = yBlock*getChannelWidth(parmChan)+xBlock*block;
	System.arraycopy(parmDCTdata,0,chan_data[parmChan],offset,block*block);
	// Each call subtracts one block, so writing the same block twice also counts toward
	// completion.
	chan_count[parmChan] -= block*block;
	return(chan_count[parmChan] <= 0);
}

/**
 * destroy() erases references
 */
void destroy()
{
	chan_h_scale = null;
	chan_v_scale = null;
	chan_count = null;
	if (chan_data != null) {
		for (int i = 0; i < chan_data.length; i++) {
			chan_data[i] = null;
		}
	}
	chan_data = null;
	if (compressed_chan_data != null) {
		for (int i = 0; i < compressed_chan_data.length; i++) {
			compressed_chan_data[i] = null;
		}
	}
	compressed_chan_data = null;
}
}
