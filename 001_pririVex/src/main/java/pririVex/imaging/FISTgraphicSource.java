package pririVex.imaging;

/**
 * Something that can draw itself into a graphic destination, and says what kinds of content it
 * holds.
 */
public interface FISTgraphicSource extends FISTimaging {

    /**
     * The has methods describe what this puts into a destination when it draws.
     */
    public void getGraphic(FISTgraphicDest dest);

    public boolean hasText();

    /** True when the text holds line feeds (textLF), so it runs over several lines. */
    public boolean hasTextLFs();

    public boolean hasColor();

    public boolean hasGrayscale();

    public boolean hasRasters();
}
