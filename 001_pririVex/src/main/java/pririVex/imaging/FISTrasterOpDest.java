package pririVex.imaging;

/**
 * A {@link FISTrasterDest} that works on the pixels it is given
 * (converts, flips, reduces, rotates them) and passes the result on to
 * another destination.
 */
public interface FISTrasterOpDest
	extends FISTrasterDest
{
    /** Returns the flags of the destination types this object accepts. */
    public int getDestTypes();

    /** Returns the destination the results go to. */
    public FISTrasterDest getOpDest();

    /** Sets the destination; returns false when it is of a type this object cannot feed. */
    public boolean setOpDest(FISTrasterDest dest);

    /** Returns the smallest tile size the pixels may be handed in. */
    public int getMinTileQuantum();

    /**
     * Sets the tile size the incoming pixels will be handed in; getMinTileQuantum gives the
     * smallest one this object accepts.
     */
    public void setTileQuantum(int tileQuantum);

    /** Sets the whole rectangle that the incoming pixels will cover. */
    public void setOpRect(int x0, int y0, int w0, int h0);
}
