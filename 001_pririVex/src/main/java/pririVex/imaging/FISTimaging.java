package pririVex.imaging;

/**
 * Marks the objects of the imaging engine: rasters, regions, graphics, fonts and their
 * destinations.
 */
public interface FISTimaging {
}
