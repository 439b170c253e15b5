package pririVex.decompress;

/**
 * A JPEG quantization table, its 64 steps in natural (row by row) order.
 */
class JQUANT_TBL
{
	/**
	 * Indexed by natural position; DQT's zigzag order is undone when it is read.
	 */
	int[] quantval = new int[64];
}
