/*
 * Paints the XObject named by the popped operand. An image stream is wrapped once as FISTpdfImage
 * and written back into the resources, so later uses of the same name skip re-parsing. A form
 * stream is run as nested content, bracketed by its resources, a pushed model and a saved
 * destination state, all undone in reverse order afterwards. Images are then painted either as a
 * mask or as a raster, masked when a soft or plain mask exists.
 */
package pririVex.ps.pdf;

import pririVex.ByteFISTreader;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTregion;
import pririVex.ps.PdfReader;

import java.util.Hashtable;

public class Do_op extends BaseOp {
    
    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        
        final String name = reader.popName();
        final Object o = reader.getPageSubResource("XObject", name);
        FISTpdfImage img = null;
        if (o instanceof FISTpdfImage) {
            img = (FISTpdfImage)o;
        } else if (o instanceof FISTpdfStream) {
            final FISTpdfStream strm = ((FISTpdfStream)o);
            final Hashtable xod = strm.getDict();
            final String sname = reader.getName(xod, "Subtype");
            if (sname != null) {
                if (sname.equals("Image")) {
                    img = new FISTpdfImage(strm, reader);
                    // Replacing the resource makes the next lookup of this name take the
                    // FISTpdfImage branch directly.
                    reader.replacePageSubResource("XObject", name, img);
                } else if (sname.equals("Form")) {
                    final ByteFISTreader treader = reader.open(strm);
                    if (treader != null) {
                        final Hashtable rd = reader.getDict(xod, "Resources");
                        if (rd != null) {
                            reader.addPageResources(rd);
                        }
                        // Set-up order: add resources, pushModel, saveAll. The teardown after
                        // process unwinds the same steps in reverse order (loadAll, popModel,
                        // remove resources) and then closes the reader.
                        reader.pushModel();
                        if (dest != null) {
                            dest.saveAll(-1);
                        }
                        final double[] matrix =
                            reader.getDoubleArray(xod, "Matrix");
                        if (matrix != null) {
                            if (dest != null) {
                                // Expands the form's six-number matrix into the row-major 3x3
                                // layout, with e and f in the last row, before composing it with
                                // the current transform.
                                final double xform[] = new double[9];
                                xform[0] = matrix[0];
                                xform[1] = matrix[1];
                                xform[3] = matrix[2];
                                xform[4] = matrix[3];
                                xform[6] = matrix[4];
                                xform[7] = matrix[5];
                                xform[8] = 1.0;
                                dest.applyTransform(xform);
                            }
                        }
                        reader.process(treader);
                        if (dest != null) {
                            // Paired with saveAll(-1) above, so the form's transform and other
                            // state changes do not outlive it.
                            dest.loadAll(-2);
                        }
                        reader.popModel();
                        if (rd != null) {
                            reader.removePageResources(rd);
                        }
                        reader.close(treader);
                    }
                } else {
                    System.out.println("todo Do subtype "+sname);
                }
            }
        } else {
            System.out.println("UNIMPL Do "+name);
        }
        if (img != null) {
            if (dest != null) {
                // The pen is placed at (0, 1) before painting, regardless of the image's size.
                dest.moveTo(0.0, 1.0);
                // For an image mask a region fill is preferred. Otherwise the raster is stroked
                // with composite mode 1, saved and restored around the draw so the mode does not
                // persist.
                if (img.getImageMask()) {
                    FISTregion region = img.getImageMaskRegion(reader);
                    if (region != null) {
                        /* TODO: color might be wrong */
                        dest.fillRegion(region, 40, 1.0, 1.0);
                    } else {
                        final FISTraster ras = img.getRaster(reader);
                        if (ras != null) {
                            dest.saveComposite(-1);

                            /* TODO - away from hardwire... in fact,
                               many of the mid-graphics details
                               need to be examined for this case */
                            dest.compositeMode(1);
                            dest.strokeRaster(ras, 40, 1.0, 1.0);
                            dest.loadComposite(-2);	
                        } else {
                            System.out.println("Do mask NO RAS");
                        }
                    }
                } else {
                    final FISTraster ras = img.getRaster(reader);
                    if (ras != null) {

                        // A soft mask takes priority over a plain mask. With either, the raster is
                        // painted through the region; with neither, it is stroked unmasked.
                        FISTregion sregion = img.getSMaskRegion(reader);
                        if (sregion == null) {
                            sregion = img.getMaskRegion(reader);
                        }
                        if (sregion != null) {
                            dest.fillRegion(sregion, 40, 1.0, 1.0, ras);
                        } else {
                            dest.strokeRaster(ras, 40, 1.0, 1.0);
                        }
                    } else {
                        System.out.println("Do NO RAS");
                    }
                }
            }
        }
    }
}
