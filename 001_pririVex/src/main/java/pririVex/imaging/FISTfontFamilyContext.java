package pririVex.imaging;

/**
 * Mutable style, size and scale settings for picking a font from a family; makeCopy duplicates
 * them.
 */
public interface FISTfontFamilyContext {
    public void setFontStyle(int style);
    public void setFontSize(int units, double size);
    public void setScale(double scale);
    public FISTfontFamilyContext makeCopy();
}
