/*
 * Wraps a character map parsed from a PDF stream and converts it into lookup structures. The
 * constructor parses a stream with CmapReader, registers the resulting Cmap with reader.manage and
 * destroys the parser; a name or any other value is only reported and leaves no map. getCmap
 * builds a plain int-to-int table, and getUnicodeCmap builds a character encoding of exceptions.
 * Both add single-code entries first, then expand each range one code at a time, so a range from
 * 0x20..0x22 to 0x41 yields 0x20→0x41, 0x21→0x42 and 0x22→0x43.
 */
package pririVex.ps.pdf;

import pririVex.ByteFISTreader;
import pririVex.FISTcharEncoding;
import pririVex.IntFISThashtable;
import pririVex.IntFISTmap;
import pririVex.StdFISTcharEncoding;
import pririVex.ps.Cmap;
import pririVex.ps.CmapReader;
import pririVex.ps.PdfReader;

public class FISTpdfCmap {
    
    private Cmap itsCmap = null;

    /**
     * An existing FISTpdfCmap is returned as is, so callers can pass either an already-built map
     * or the raw resource value.
     */
    public static FISTpdfCmap sNew(final Object raw, final PdfReader reader) {
	if (raw instanceof FISTpdfCmap) {
	    return (FISTpdfCmap)raw;
	}
	return new FISTpdfCmap(raw, reader);
    }
    
    public FISTpdfCmap(final Object raw,
		    final PdfReader reader) {
        if (raw instanceof String) {
            // TODO: decide if these are worth doing
            final String name = (String)raw;
            System.out.println("unsupported CMap "+name);
        } else if (raw instanceof FISTpdfStream) {
            final ByteFISTreader treader =
                reader.open((FISTpdfStream)raw);
            // When the stream cannot be opened, itsCmap stays null and both getters fall back.
            if (treader != null) {
                final CmapReader cr = new CmapReader(treader);
                itsCmap = cr.getCmap();
                /* TODO: fix Cmap destroy */
                reader.manage(itsCmap);
                cr.destroy();
            }
        } else {
            System.out.println("UNIMPL CMap "+raw);
        }
    }

    public IntFISTmap getCmap() {
        // Returns null when nothing was parsed, so callers must check before looking up codes.
        if (itsCmap == null) {
            return null;
        }
        final IntFISThashtable mapping = new IntFISThashtable();
        final int numchars = itsCmap.getNumChars();
        for (int i = 0; i < numchars; i++) {
            mapping.put(itsCmap.getCharFrom(i),
                        itsCmap.getCharTo(i));
        }
        final int numranges = itsCmap.getNumRanges();
        for (int i = 0; i < numranges; i++) {
            int from_start = itsCmap.getRangeFromStart(i);
            final int from_end = itsCmap.getRangeFromEnd(i);
            int to_start = itsCmap.getRangeToStart(i);
            while (from_start <= from_end) {
                mapping.put(from_start++, to_start++);
            }
        }
        return mapping;
    }
    
    public FISTcharEncoding getUnicodeCmap(final FISTcharEncoding cfont) {
        // Without a parsed map the given encoding is returned unchanged, which may itself be null.
        if (itsCmap == null) {
            return cfont;
        }
        final StdFISTcharEncoding mapping = new StdFISTcharEncoding(true);
        // The double-byte setting is copied from the font's encoding so codes are read with the
        // same width.
        if ((cfont != null) && (cfont.doubleByte())) {
            mapping.setDoubleByte(true);
        }
        final int numchars = itsCmap.getNumChars();
        for (int i = 0; i < numchars; i++) {
            mapping.addException(itsCmap.getCharFrom(i),
                        itsCmap.getCharTo(i));
        }
        final int numranges = itsCmap.getNumRanges();
        for (int i = 0; i < numranges; i++) {
            int from_start = itsCmap.getRangeFromStart(i);
            final int from_end = itsCmap.getRangeFromEnd(i);
            int to_start = itsCmap.getRangeToStart(i);
            while (from_start <= from_end) {
                mapping.addException(from_start++, to_start++);
            }
        }
        return mapping;
    }
}
