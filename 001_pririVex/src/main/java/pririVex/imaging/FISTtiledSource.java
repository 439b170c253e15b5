package pririVex.imaging;

/**
 * A source of pixels that is kept, and best read, in tiles.
 */
public interface FISTtiledSource
{
    /** Returns true when the source is kept in tiles. */
    public boolean isTiled();

    /**
     * The tile sizes; reads of whole tiles suit the source best.
     */
    public int getTileWidth();

    public int getTileHeight();
}
