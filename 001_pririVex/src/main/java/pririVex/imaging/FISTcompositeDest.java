/*
 * Destination whose compositing is set by one of five mode constants, 0 to 4, plus a double
 * opacity, each with a getter and setter.
 */
package pririVex.imaging;

public interface FISTcompositeDest {
    static public final int COMPOSITEMODE_NORMAL = 0;
    static public final int COMPOSITEMODE_MULTIPLY = 1;
    static public final int COMPOSITEMODE_INVERT = 2;
    static public final int COMPOSITEMODE_DARKEN = 3;
    static public final int COMPOSITEMODE_LIGHTEN = 4;
    public int getCompositeMode();
    public void setCompositeMode(int mode);
    public double getCompositeOpacity();
    public void setCompositeOpacity(double opacity);
}
