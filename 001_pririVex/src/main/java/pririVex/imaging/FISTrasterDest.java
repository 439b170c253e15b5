package pririVex.imaging;

/**
 * Represents a <i>writable</i> rectangular destination for pixels.
 * The type-specific interfaces ({@link BitFISTrasterDest},
 * {@link ByteFISTrasterDest}, {@link ShortFISTrasterDest},
 * {@link IntFISTrasterDest}, ...) declare how the pixels are handed over.
 *
 * @see FISTraster#getPixels
 */
public interface FISTrasterDest
{
}
