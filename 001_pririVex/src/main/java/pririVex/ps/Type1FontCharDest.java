package pririVex.ps;

/**
 * Used by Type1Font to handle individual glyph data.
 *
 */
public interface Type1FontCharDest extends FISTpsCharstringDest
{
    // No real additions; just a type signifier
}
