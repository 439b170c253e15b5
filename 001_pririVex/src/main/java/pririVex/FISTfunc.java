/*
 * Function of x that fills an array with numOutputs values.
 */
package pririVex;

public interface FISTfunc
{
    void fill (double x, double[] y);
    int numOutputs ();
}
