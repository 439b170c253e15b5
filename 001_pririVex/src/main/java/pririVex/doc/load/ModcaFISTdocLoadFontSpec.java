/*
 * Holds a fixed character width as a units code and a value, and answers only
 * getFixedCharacterWidth. Every other query returns null or -1. The class is package-private, and
 * its only construction is in ModcaFISTdocLoadFont.setFixedCharWidth.
 */
package pririVex.doc.load;

import pririVex.BaseFIST;
import pririVex.FISTcharEncoding;
import pririVex.imaging.FISTfontCharacterSet;
import pririVex.imaging.FISTfontSpec;

class ModcaFISTdocLoadFontSpec extends BaseFIST implements FISTfontSpec {

    private int         itsUnits;
    private double      itsValue;

    ModcaFISTdocLoadFontSpec(int aUnits, double aValue) {
        itsUnits = aUnits;
        itsValue = aValue;
    }

    public FISTcharEncoding getEncoding() {
        return null;
    }

    public FISTfontCharacterSet getCharacterSet() {
        return null;
    }

    public double getMaxAscent() {
        return -1;
    }

    public double getMaxDescent() {
        return -1;
    }

    public double getCharacterWidth(String aChar) {
        return -1;
    }

    public double getNullWidth(int aGCGID) {
        return -1;
    }

    public String getFontFile(String aFileNameAndExtension) {
        return null;
    }

    public double getFixedCharacterWidth(double aCharWidth) {
        // scale the stored width by the unit base of 72, 720 or 1440 per unit
        switch (itsUnits) {
            // For example, units 1, a stored value of 10 and aCharWidth 36 give 10 * 36 / 72 = 5.
            case 1:
                return (itsValue * aCharWidth) / 72.0;
            case 2:
                return (itsValue * aCharWidth) / 720.0;
            case 3:
                return (itsValue * aCharWidth) / 1440.0;
        }
        // Any other units code, including one that was never validated at construction, gives -1,
        // the same value the other queries use.
        return -1;
    }
}
