/*
 * Builds and manipulates rasters for fax imaging by overriding factory hooks of FISTrasterUtils.
 * Each method tests the runtime type of the raster or destination it receives, picks a matching
 * concrete class, and returns null or false when no case matches. All four newRas overloads create
 * a StdByteFISTraster in format 100, and any fill value is first converted into that format.
 * In-place scroll and shear work directly on a byte raster's backing buffer through the supplied
 * FISTrasterLib. The converter, reducer, rotater and flipper factories choose by option bit, and
 * some of them write the direction into element 0 of the caller's int array.
 */
package pririVex.imaging;

/**
 * A basic FISTraster utils class for constructing and manipulating Fax FISTraster objects.
 */

public class FaxFISTrasterUtils extends FISTrasterUtils {
    /**
     * Returns a new FaxFISTrasterLib on each call rather than a shared instance.
     */
    protected FISTrasterLib newLib() {
        return new FaxFISTrasterLib();
    }

    /**
     * Pairs the raster with a destination of the same pixel kind. If getByteDest or getBitDest
     * yields null, or the raster is neither byte nor bit, no writer is built and null is returned.
     */
    protected FISTrasterWriter newWriter(FISTraster dest) {
        if (dest instanceof ByteFISTraster) {
            ByteFISTrasterDest destOut = getByteDest(dest);
            if (destOut != null)
                return new StdByteFISTrasterWriter((ByteFISTraster) dest, destOut);
        } else if (dest instanceof BitFISTraster) {
            BitFISTrasterDest destOut = getBitDest(dest);
            if (destOut != null)
                return new StdBitFISTrasterWriter((BitFISTraster) dest, destOut);
        }
        return null;
    }

    protected FISTraster newRas(int format, int width, int height) {
        return (FISTraster) (new StdByteFISTraster(100, width, height));
    }

    protected FISTraster newRas(int format, int width, int height, int gray) {
        int dbf = 100;
        // The fill value is given in the caller's format, so it is translated to format 100 before
        // use. When format is already 100 the value passes through unchanged.
        if (format != dbf)
            gray = FISTimagingUtils.convertColor(format, gray, dbf);
        // The cast to byte keeps only the low 8 bits of the converted value, so for example 300
        // reaches clearPix as 44.
        return (FISTraster) (new StdByteFISTraster(dbf, width, height).clearPix((byte) gray));
    }

    protected FISTraster newRas(int format, int width, int height, double dpi, double pixelAspectRatio) {
        return (FISTraster) (new StdByteFISTraster(100, width, height)
                .setDPI(dpi).setPixelAspectRatio(pixelAspectRatio));
    }

    protected FISTraster newRas(int format, int width, int height, double dpi, double pixelAspectRatio, int gray) {
        int dbf = 100;
        if (format != dbf)
            gray = FISTimagingUtils.convertColor(format, gray, dbf);
        // clearPix comes last in the chain, after DPI and aspect ratio are set on the raster being
        // built.
        return (FISTraster) (new StdByteFISTraster(dbf, width, height).setDPI(dpi)
                .setPixelAspectRatio(pixelAspectRatio).clearPix((byte) gray));
    }

    /**
     * Builds a raster of the same pixel kind as like, but with the requested format, size and
     * resolution. From like it takes only its kind and, for bit rasters, its two pixel values.
     */
    protected FISTraster newCompatRas(FISTraster like, int format, int width, int height, double dpi, double pixelAspectRatio) {
        if (like instanceof ByteFISTraster)
            return (FISTraster) (new StdByteFISTraster(format, width, height)
                    .setDPI(dpi).setPixelAspectRatio(pixelAspectRatio));
        else if (like instanceof BitFISTraster) {
            int zero = ((BitFISTraster) like).getZeroPixVal();
            int one = ((BitFISTraster) like).getOnePixVal();
            int oldFormat = like.getFormat();
            // The zero and one values belong to like's format, so both are translated when the new
            // format differs. Otherwise the new raster keeps the same two values.
            if (format != oldFormat) {
                zero = FISTimagingUtils.convertColor(oldFormat, zero, format);
                one = FISTimagingUtils.convertColor(oldFormat, one, format);
            }
            return (FISTraster) (new StdBitFISTraster(format, width, height, zero, one)
                    .setDPI(dpi).setPixelAspectRatio(pixelAspectRatio));
        }

        // Any other kind, including a null like, since instanceof is false for null, yields null.
        return null;
    }

    /**
     * The parent raster and the x, y, width, height window go straight to the sub-raster
     * constructor; no bounds check happens here.
     */
    protected FISTraster newSubRas(FISTraster ras, int x, int y, int width, int height) {
        if (ras instanceof ByteFISTraster) {
            return (FISTraster) (new StdByteFISTraster((ByteFISTraster) ras, x, y, width, height));
        } else if (ras instanceof BitFISTraster) {
            return (FISTraster) (new StdBitFISTraster((BitFISTraster) ras, x, y, width, height));
        }
        return null;
    }

    protected FISTraster newFilteredRas(FISTraster ras, FISTrasterFilter filter) {
        // Only bit rasters that are not also byte rasters are filtered; byte rasters and other
        // kinds get null.
        if (!(ras instanceof ByteFISTraster) && (ras instanceof BitFISTraster)) {
            // The RLE test runs first so an RLE bit raster gets the RLE-specific filtered raster
            // instead of the generic bit one.
            if (ras instanceof RLEBitFISTraster) {
                return (FISTraster) (new StdRLEBitFilteredFISTraster((RLEBitFISTraster) ras, filter));
            } else {
                return (FISTraster) (new StdBitFilteredFISTraster((BitFISTraster) ras, filter));
            }
        }
        return null;
    }

    /**
     * Only byte rasters can be clipped to a region here; any other raster gives null.
     */
    protected FISTraster newClippedRas(FISTraster ras, FISTregion region) {
        if (ras instanceof ByteFISTraster) {
            return (FISTraster) (new ClippedByteFISTraster((ByteFISTraster) ras, region));
        }
        return null;
    }

    /**
     * Returns true only when the raster is a byte raster with a non-null buffer. Otherwise it
     * returns false and changes nothing.
     */
    protected boolean scrollRas(FISTraster ras, int width, int direction, FISTrasterLib library) {
        if (ras instanceof ByteFISTraster) {
            byte[] buf = ((ByteFISTraster) ras).getByteBuffer();
            if (buf != null) {
                int off = ((ByteFISTraster) ras).getByteBufferOffset();
                // The line increment is the step between rows in the buffer, so it is passed
                // alongside width to locate each row.
                int incr = ((ByteFISTraster) ras).getByteBufferLineIncr();
                int w = ((ByteFISTraster) ras).getWidth();
                int h = ((ByteFISTraster) ras).getHeight();
                // Source and target are the same buffer, offset, increment and size, so the
                // operation reads and writes within this one raster.
                library.byteBlt(buf, off, incr, w, h, buf, off, incr, w, h, width, direction, null);
                return true;
            }
        }
        return false;
    }

    protected boolean shearRasH(FISTraster ras, int width, int direction, int amount, FISTrasterLib library) {
        if (ras instanceof ByteFISTraster) {
            byte[] buf = ((ByteFISTraster) ras).getByteBuffer();
            if (buf != null) {
                int off = ((ByteFISTraster) ras).getByteBufferOffset();
                int incr = ((ByteFISTraster) ras).getByteBufferLineIncr();
                int w = ((ByteFISTraster) ras).getWidth();
                int h = ((ByteFISTraster) ras).getHeight();
                // The raster's clear pixel value, narrowed to a byte, is passed to byteShearH
                // together with the same buffer as both source and target, so the shear happens in
                // place.
                library.byteShearH(buf, off, incr, w, h, (byte) ras.getClearPixVal(),
                        buf, off, incr, w, h, width, direction, amount);
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the horizontal shear's in-place pattern but calls byteShearV. It returns false for
     * non-byte rasters or rasters without a buffer.
     */
    protected boolean shearRasV(FISTraster ras, int width, int direction, int amount, FISTrasterLib library) {
        if (ras instanceof ByteFISTraster) {
            byte[] buf = ((ByteFISTraster) ras).getByteBuffer();
            if (buf != null) {
                int off = ((ByteFISTraster) ras).getByteBufferOffset();
                int incr = ((ByteFISTraster) ras).getByteBufferLineIncr();
                int w = ((ByteFISTraster) ras).getWidth();
                int h = ((ByteFISTraster) ras).getHeight();
                library.byteShearV(buf, off, incr, w, h, (byte) ras.getClearPixVal(),
                        buf, off, incr, w, h, width, direction, amount);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run in order, so when several option bits are set the first matching destination type
     * wins. For example, option 0x282 with an RLEBitPixFISTrasterDest gives the RLE converter,
     * while the same option with a BitPixFISTrasterDest that is not RLE falls to the 0x80 branch.
     */
    protected FISTrasterOpDest newRasConv(int option, int height, FISTrasterDest dest, int direction, int[] amount) {
        // option bit 0x200 picks the RLE bit converter
        if ((dest instanceof RLEBitPixFISTrasterDest) &&
                ((option & 0x200) != 0)) {
            // amount is an out parameter: element 0 receives direction before the converter is
            // returned, so the array needs at least one element.
            amount[0] = direction;
            return (FISTrasterOpDest) new StdRLEBitPixFISTrasterConverter(height, direction, (RLEBitPixFISTrasterDest) dest);
        }
        // option bit 0x80 picks the bit converter
        else if ((dest instanceof BitPixFISTrasterDest) &&
                ((option & 0x80) != 0)) {
            amount[0] = direction;
            return (FISTrasterOpDest) new StdBitPixFISTrasterConverter(height, direction, (BitPixFISTrasterDest) dest);
        // option bit 0x2 with a bit destination picks the byte to bit converter
        } else if ((dest instanceof BitFISTrasterDest) &&
                ((option & 0x2) != 0)) {
            amount[0] = direction;
            return (FISTrasterOpDest) new StdByte2BitFISTrasterConverter(height, direction, (BitFISTrasterDest) dest);
        }
        // option bit 0x2 with a byte destination is not implemented
        else if ((dest instanceof ByteFISTrasterDest) &&
                ((option & 0x2) != 0)) {}
        // Null when no pair of destination type and option bit produced a converter.
        return null;

    }

    /**
     * Only byte destinations get a reducer, with 0x200 taking precedence over 0x80 and 0x80 over
     * 0x2. factor[0] is set to direction only for the RLE and bit sources; the byte-to-byte
     * reducer leaves the array untouched and takes no height or direction.
     */
    protected BaseFISTrasterReducer newRasReduc(int option, int height, FISTrasterDest dest, int direction, int[] factor, int border) {
        if (dest instanceof ByteFISTrasterDest) {
            if ((option & 0x200) != 0) {
                factor[0] = direction;
                return (BaseFISTrasterReducer) new StdRLEBit2ByteFISTrasterReducer(height, direction, (ByteFISTrasterDest) dest, border);
            } else if ((option & 0x80) != 0) {
                factor[0] = direction;
                return (BaseFISTrasterReducer) new StdBit2ByteFISTrasterReducer(height, direction, (ByteFISTrasterDest) dest, border);
            } else if ((option & 0x2) != 0) {
                return (BaseFISTrasterReducer) new StdByteFISTrasterReducer((ByteFISTrasterDest) dest, border);
            }
        }
        return null;
    }

    /**
     * Bit destinations choose by 0x100 and then 0x1 and never touch factor. Byte destinations
     * choose by 0x200, 0x80 and 0x2, as the reducer does, and write direction to factor[0] only in
     * the first two cases. For example, option 0x101 with a bit destination gives the RLE bit
     * rotater.
     */
    protected BaseFISTrasterRotater newRasRotat(int option, int height, FISTrasterDest dest, int direction, int[] factor, int border) {
        if (dest instanceof BitFISTrasterDest) {
            if ((option & 0x100) != 0) {
                return (BaseFISTrasterRotater) new StdRLEBit2BitFISTrasterRotater((BitFISTrasterDest) dest, border);
            } else if ((option & 0x1) != 0) {
                return (BaseFISTrasterRotater) new StdBitFISTrasterRotater((BitFISTrasterDest) dest, border);
            }
        } else if (dest instanceof ByteFISTrasterDest) {
            if ((option & 0x200) != 0) {
                factor[0] = direction;
                return (BaseFISTrasterRotater) new StdRLEBit2ByteFISTrasterRotater(height, direction, (ByteFISTrasterDest) dest, border);
            } else if ((option & 0x80) != 0) {
                factor[0] = direction;
                return (BaseFISTrasterRotater) new StdBit2ByteFISTrasterRotater(height, direction, (ByteFISTrasterDest) dest, border);
            } else if ((option & 0x2) != 0) {
                return (BaseFISTrasterRotater) new StdByteFISTrasterRotater((ByteFISTrasterDest) dest, border);
            }
        }
        return null;
    }

    /**
     * Uses the same option order as the rotater, and hands the border and width booleans unchanged
     * to whichever flipper is built.
     */
    protected BaseFISTrasterFlipper newRasFlip(int option, int height, FISTrasterDest dest, int direction, int[] factor, boolean border, boolean width) {
        if (dest instanceof BitFISTrasterDest) {
            if ((option & 0x100) != 0) {
                return (BaseFISTrasterFlipper) new StdRLEBit2BitFISTrasterFlipper((BitFISTrasterDest) dest, border, width);
            } else if ((option & 0x1) != 0) {
                return (BaseFISTrasterFlipper) new StdBitFISTrasterFlipper((BitFISTrasterDest) dest, border, width);
            }
        } else if (dest instanceof ByteFISTrasterDest) {
            if ((option & 0x200) != 0) {
                factor[0] = direction;
                return (BaseFISTrasterFlipper) new StdRLEBit2ByteFISTrasterFlipper(height, direction, (ByteFISTrasterDest) dest, border, width);
            } else if ((option & 0x80) != 0) {
                factor[0] = direction;
                return (BaseFISTrasterFlipper) new StdBit2ByteFISTrasterFlipper(height, direction, (ByteFISTrasterDest) dest, border, width);
            } else if ((option & 0x2) != 0) {
                return (BaseFISTrasterFlipper) new StdByteFISTrasterFlipper((ByteFISTrasterDest) dest, border, width);
            }
        }
        return null;
    }

    /**
     * Returns a new FaxFISTrasterZoom on each call.
     */
    protected BaseFISTrasterZoom newRasZoom() {
        return (BaseFISTrasterZoom) new FaxFISTrasterZoom();
    }
}
