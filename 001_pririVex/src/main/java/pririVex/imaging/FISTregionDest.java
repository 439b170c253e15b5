package pririVex.imaging;

/**
 * Takes the lines of a region. Each line has a type (1 empty, 2 full, 4 runs); a line of runs
 * starts at its offset in the run buffers (buffer offset / bufferSize, index offset % bufferSize).
 * The area is filled with a pixel value or with the pixels of a source raster.
 */
public interface FISTregionDest {

    /**
     * lineTypes has one entry per line. A line of runs starts at buffers[off / bufferSize][off %
     * bufferSize], off being its lineOffsets entry. For example, bufferSize 1000 and offset 2500
     * start in buffers[2] at 500.
     */
    public void setRegion(int x, int y, int width, int height, int pixVal,
			  byte[] lineTypes, int[] lineOffsets, int bufferSize, short[][] buffers,
			  int xorigin, int yorigin);

    /**
     * The same, the area filled from src instead of a value.
     */
    public void setRegion(int x, int y, int width, int height, FISTraster src,
			  byte[] lineTypes, int[] lineOffsets, int bufferSize, short[][] buffers,
			  int xorigin, int yorigin);

    public void setRotRegion(int x, int y, int width, int height, int pixVal,
			     boolean flip, int rot,
			     byte[] lineTypes, int[] lineOffsets, int bufferSize, short[][] buffers,
			     int xorigin, int yorigin);

    public void setRotRegion(int x, int y, int width, int height, FISTraster src,
			     boolean flip, int rot,
			     byte[] lineTypes, int[] lineOffsets, int bufferSize, short[][] buffers,
			     int xorigin, int yorigin);

    /**
     * xs, ys are 16.16 scales and dxf, dyf 16-bit fractions, as in FISTregion. Here the scales
     * come before width and height.
     */
    public void setScaledRotRegion(int dx, int dy, int dxf, int dyf, int xs, int ys,
				   int width, int height, int pixVal, boolean flip, int rot,
				   byte[] lineTypes, int[] lineOffsets, int bufferSize,
				   short[][] buffers, int xorigin, int yorigin);

    public void setScaledRotRegion(int dx, int dy, int dxf, int dyf, int xs, int ys,
				   int width, int height, FISTraster src, boolean flip, int rot,
				   byte[] lineTypes, int[] lineOffsets, int bufferSize,
				   short[][] buffers, int xorigin, int yorigin);

    /**
     * As setScaledRotRegion with a pixel value, the value put in at the given opacity.
     */
    public void fillScaledRotRegion(int dx, int dy, int dxf, int dyf, int xs, int ys,
				    int width, int height, int pixVal, int opacity,
				    boolean flip, int rot,
				    byte[] lineTypes, int[] lineOffsets, int bufferSize,
				    short[][] buffers, int xorigin, int yorigin);
}
