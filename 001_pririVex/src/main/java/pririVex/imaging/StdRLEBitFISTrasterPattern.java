/*
 * Plain holder for a width, a height and an int array of pattern bits.
 */
package pririVex.imaging;

class StdRLEBitFISTrasterPattern {
	int w;
	int h;
	int[] pattern_bits;
}
