/*
 * Raster interface that adds a getter and setter for an integer dynamic rotation.
 */
package pririVex.imaging;

public interface DynamicFISTraster extends FISTraster {
    int getDynamicRot();
    void setDynamicRot(int rot);
}
