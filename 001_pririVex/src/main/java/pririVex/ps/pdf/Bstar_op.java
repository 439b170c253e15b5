/*
 * Same sequence as the nonzero operator, except the path is painted with strokeAndFillPath instead
 * of the NZW variant. Pending clip mode 1 applies clipPath and mode 2 applies clipPathNZW, then a
 * new path is started and the pending-path flag is cleared.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class Bstar_op extends BaseOp {

    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        final int rpcm = imaging.resetPathClip();	        
        if (dest != null) {
            dest.pathUp();
            dest.strokeAndFillPath();
            switch (rpcm) {
            case 1:
	    	dest.clipPath();
	    	break;
            case 2:
	    	dest.clipPathNZW();
	    	break;
            default:
	    	break;
            }
            dest.newPath();	    
        }
        imaging.setPathAddPending(false);
    }
}
