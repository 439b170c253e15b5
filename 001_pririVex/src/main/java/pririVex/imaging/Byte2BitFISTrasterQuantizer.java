/*
 * Declares quantizers that read byte pixels, addressed by offset, column increment and row scan,
 * into an int bit array; the stateful form passes a caller-held state object through.
 */
package pririVex.imaging;

public interface Byte2BitFISTrasterQuantizer
    extends FISTrasterQuantizer
{
    public void quantizePixels(int w, int h, 
			       int pix_inc, byte pixels[], int pix_off, 
			       int pix_scan, int bits[], int bit_off, 
			       int bit_step);
    
    /**
     * This is a stateful version of the <code>quantizePixels</code> method.
     */
    public Object stateQuantizePixels(int w, int h, 
				      int pix_inc, byte pixels[], int pix_off, 
				      int pix_scan, int bits[], int bit_off, 
				      int bit_step,
				      Object state);
}
