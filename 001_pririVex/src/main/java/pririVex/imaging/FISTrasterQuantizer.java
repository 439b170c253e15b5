package pririVex.imaging;

/**
 * Marks an object that turns pixels of some depth into 1-bit pixels.
 * The type-specific interfaces declare the quantizing methods.
 *
 * @see Byte2BitFISTrasterQuantizer
 * @see Short2BitFISTrasterQuantizer
 * @see Int2BitFISTrasterQuantizer
 */
public interface FISTrasterQuantizer
{
}
