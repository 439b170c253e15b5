/*
 * Plain data holder for a glyph number, zero-initialized dx/dy and unit x/y scale factors.
 */
package pririVex.imaging.font;

class TruetypeFontReaderGR {
	int glyph;
	int dx = 0;
	int dy = 0;
	double x_scale = 1;
	double y_scale = 1;
}
