/*
 * Declares one callback that receives an integer value as it changes.
 */
package pririVex.imaging.screen;

public interface FISTscreenBarController {
    void barValueChanging(int newValue);
}
