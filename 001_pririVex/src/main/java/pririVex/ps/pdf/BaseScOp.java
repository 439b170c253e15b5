/*
 * Handles a set-colour operator in one of two modes chosen by getCurrentIsPattern. In pattern mode
 * it pops a name, looks it up among the page's Pattern resources, and dispatches on PatternType.
 * Type 1 renders the pattern's content stream into an offscreen graphic and hands it to setImage.
 * Type 2 builds an axial or radial shade and passes it to setAxialShade or setRadialShade.
 * Otherwise it takes colour components from the current function or the operand stack, packs them
 * into one int and passes it to setColor. The get and set hooks are defaults here for subclasses
 * to override; with them the non-pattern path reaches the unknown-format case and returns.
 */
package pririVex.ps.pdf;

import pririVex.ByteFISTreader;
import pririVex.FISTfunc;
import pririVex.FISTmatrixUtils;
import pririVex.imaging.FISTgraphic;
import pririVex.imaging.FISTgraphicDest;
import pririVex.imaging.StdFISTgraphic;
import pririVex.ps.PdfReader;

import java.util.Hashtable;

public class BaseScOp extends BaseOp {
    
    @Override
    protected void perform(final PdfReader reader,
                           final FISTpdfImaging imaging,
                           final FISTgraphicDest dest) {
        // The pattern name is the operand of this operator, so it must be on the stack only in
        // pattern mode.
        if (getCurrentIsPattern(imaging)) {
            final String pname = reader.popName();
            final Object pattern = reader.getPageSubResource("Pattern", pname);
            Hashtable patternDict = null;
            ByteFISTreader treader = null;
            // A plain dictionary yields no content reader. Only a stream pattern gets treader, so
            // only a stream can be painted as a tiling pattern below.
            if (pattern instanceof Hashtable) {
                patternDict = (Hashtable)pattern;
            } else if (pattern instanceof FISTpdfStream) {
                final FISTpdfStream pstream = (FISTpdfStream)pattern;
                patternDict = pstream.getDict();
                treader = reader.open(pstream);
            }
            
            StdFISTgraphic tgraphic = null;
            double scale = 1.0;
            
            // If the name resolves to neither a dictionary nor a stream, patternDict stays null
            // and the final else prints the name.
            if (patternDict != null) {
                StdFISTgraphic pgraphic = null;

                double[] matrix = null;
                final double[] pm = reader.getDoubleArray(patternDict, "Matrix");
                if (pm != null) {
                    // Expands the six-number PDF matrix [a b c d e f] into a row-major 3x3 with a
                    // and b in row 0, c and d in row 1, e, f and 1 in row 2, leaving slots 2 and 5
                    // at zero. For example [2 0 0 2 10 20] becomes {2,0,0, 0,2,0, 10,20,1}.
                    matrix = new double[9];
                    matrix[0] = pm[0];
                    matrix[1] = pm[1];
                    matrix[3] = pm[2];
                    matrix[4] = pm[3];
                    matrix[6] = pm[4];
                    matrix[7] = pm[5];
                    matrix[8] = 1.0;
                }
                final int pptype = reader.getInt(patternDict, "PatternType");
                if (pptype == 1) {
                    final double[] bbox = reader.getDoubleArray(patternDict,
                                                                "BBox");
                    // Steps are read through getInt, so fractional XStep or YStep values arrive as
                    // whole numbers.
                    final double xstep = reader.getInt(patternDict, "XStep");
                    final double ystep = reader.getInt(patternDict, "YStep");
                    
                    if (matrix != null) {
                        // This scale is what setImage receives at the end. It stays 1.0 when the
                        // pattern has no Matrix.
                        scale =  FISTmatrixUtils.getXformScale(matrix);
                    }
                    
                    if (treader != null) {
                        final Hashtable resd =
                            reader.getDict(patternDict, "Resources");
                        if (resd != null) {
                            // The pattern's own Resources are added only for the duration of its
                            // content stream and removed afterwards, so names inside the pattern
                            // resolve without leaking into the page.
                            reader.addPageResources(resd);
                        }
                        // pushModel and popModel bracket the nested processing so its state
                        // changes are undone. The pushes must be unwound in reverse order.
                        reader.pushModel();
                        
                        /* TODO: resolution could be much smarter, use xstep */
                        pgraphic = new StdFISTgraphic();
                        // The tile is always drawn at 720 DPI with a vertical flip, whatever the
                        // pattern's steps or matrix.
                        pgraphic.setDPI(720.0);
                        pgraphic.setVerticalFlip(true);
                        if (bbox != null) {
                            // Clips to the BBox given as corners [x0 y0 x1 y1], truncated to int.
                            // For example [0 0 10.5 4] clips to x 0, y 0, width 10, height 4.
                            pgraphic.clip((int)bbox[0],
                                          (int)bbox[1],
                                          (int)(bbox[2] - bbox[0]),
                                          (int)(bbox[3] - bbox[1]));
                        }
                        
                        // While pgraphic is pushed, drawing operators in the pattern stream paint
                        // into it instead of the page; popGraphicDest restores the previous
                        // destination.
                        reader.pushGraphicDest(pgraphic);
                        
                        reader.process(treader);
                        
                        reader.popGraphicDest();
                        
                        reader.popModel();
                        if (resd != null) {
                            reader.removePageResources(resd);
                        }
                    }
                } else if (pptype == 2) {
                    final Object cmstuff = reader.getResolved(patternDict,
                                                              "Shading");
                    if (cmstuff instanceof Hashtable) {
                        final Hashtable ash = (Hashtable)cmstuff;
                        final int stype = reader.getInt(ash, "ShadingType");
                        final FISTpdfColorspace acs =
                            FISTpdfColorspace.sNew(reader.getResolved(ash,
                                                               
                                                  "ColorSpace"), 8, reader);
                        // ShadingType 2 is handled as an axial shade and 3 as a radial shade; any
                        // other type is only reported.
                        switch (stype) {
                        case 2: {
                            final double[] coords =
                                reader.getDoubleArray(ash, "Coords");
                            // Both axis endpoints are mapped through the pattern matrix one point
                            // at a time via the xy scratch array, which xformPoint updates in
                            // place, and written back into coords.
                            if (matrix != null) {
                                final double[] xy = new double[2];
                                xy[0] = coords[0];
                                xy[1] = coords[1];
                                FISTmatrixUtils.xformPoint(matrix, xy);
                                coords[0] = xy[0];
                                coords[1] = xy[1];
                                xy[0] = coords[2];
                                xy[1] = coords[3];
                                FISTmatrixUtils.xformPoint(matrix, xy);
                                coords[2] = xy[0];
                                coords[3] = xy[1];
                            }                            
                            double[] d = reader.getDoubleArray(ash, "Domain");
                            // A missing Domain defaults to [0, 1].
                            if (d == null) {
                                d = new double[2];
                                d[0] = 0.0;
                                d[1] = 1.0;
                            }
                            final FISTpdfFunction f = new FISTpdfFunction(reader.getResolved(ash,
                                                                                       
                                                                          "Function"),
                                                                          reader);
                            boolean[] b = reader.getBoolArray(ash, "Extend");
                            // A missing Extend means neither end of the shade is extended.
                            if (b == null) {
                                b = new boolean[2];
                                b[0] = false;
                                b[1] = false;
                            }
                            // The shading's colour space is reduced to its format number for the
                            // destination; nothing is drawn when dest is null.
                            if (dest != null) {
                                setAxialShade(b[0],
                                              coords[0], coords[1],
                                              coords[2], coords[3],
                                              b[1],
                                              acs.getFormat(),
                                              f,
                                              dest);
                            }
                            break;
                        }
                        case 3: {
                            final double[] coords =
                                reader.getDoubleArray(ash, "Coords");
                            // Centres are transformed as points, but radii can only be scaled.
                            // Each radius is multiplied by the matrix's single scale factor, so a
                            // matrix with scale 2 turns r0 = 5 into 10.
                            if (matrix != null) {
                                final double[] xy = new double[2];
                                xy[0] = coords[0];
                                xy[1] = coords[1];
                                FISTmatrixUtils.xformPoint(matrix, xy);
                                coords[0] = xy[0];
                                coords[1] = xy[1];
                                coords[2] *= FISTmatrixUtils.getXformScale(matrix);
                                xy[0] = coords[3];
                                xy[1] = coords[4];
                                FISTmatrixUtils.xformPoint(matrix, xy);
                                coords[3] = xy[0];
                                coords[4] = xy[1];
                                coords[5] *= FISTmatrixUtils.getXformScale(matrix);
                            }                            
                            double[] d = reader.getDoubleArray(ash, "Domain");
                            if (d == null) {
                                d = new double[2];
                                d[0] = 0.0;
                                d[1] = 1.0;
                            }
                            final FISTpdfFunction f = new FISTpdfFunction(reader.getResolved(ash,
                                                                                       
                                                                          "Function"),
                                                                          reader);
                            boolean[] b = reader.getBoolArray(ash, "Extend");
                            if (b == null) {
                                b = new boolean[2];
                                b[0] = false;
                                b[1] = false;
                            }
                            if (dest != null) {
                                setRadialShade(b[0], coords[0], coords[1], coords[2],
                                               coords[3], coords[4], coords[5], 
                                               b[1],
                                               acs.getFormat(),
                                               f,
                                               dest);
                            }
                            break;
                        }
                        default:
                            System.out.println("UNSUPPORTED shading_type="+stype);
                            break;
                        }
                    } else {
                        System.out.println("UNIMPL pattern shading="+cmstuff);
                    }
                } else {
                    System.out.println("UNIMPL pattern type="+pptype);
                }
                // Only the tiling branch creates pgraphic, so shading patterns never reach
                // setImage.
                if (pgraphic != null) {
                    tgraphic = pgraphic;
                }
            } else {
                System.out.println("UNIMPL pattern "+pname);
            }
            if ((tgraphic != null) && (dest != null)) {
                // The rendered tile is passed with 40 as the dpi argument, together with the
                // matrix scale.
                setImage(tgraphic, 40, scale, dest);
            }
        } else {
            // Plain-colour mode: format, lookup table and function come from the subclass hooks
            // for the current colour state.
            final int fmt = getCurrentFormat(imaging);
            final int[] lut = getCurrentLUT(imaging);
            int col = 0;
            final FISTpdfFunction f = getCurrentFunction(imaging);
            // When a function is current, it reads its own inputs from the reader and its outputs
            // replace the operands that would otherwise be popped.
            if (f != null) {
                f.input(reader);
                f.process();
            }
            double a, b, c, d;
            // With a lookup table the operand is an index, clamped into the table. For a 256-entry
            // table, 300 becomes 255 and -3 becomes 0.
            if (lut != null) {
                int ix;
                if (f != null) {
                    ix = (int)f.getOutput(0);
                } else {
                    ix = reader.popInt();
                }
                if (ix < 0) {
                    ix = 0;
                } else if (ix >= lut.length) {
                    ix = lut.length - 1;
                }
                col = lut[ix];
            } else {
                // Operands are popped last-first because the final component is on top of the
                // stack. Format 1 packs three components as 0xRRGGBB, so 1.0, 0.5, 0.0 gives
                // (255<<16)|(127<<8)|0 = 0xFF7F00.
                switch (fmt) {
                case 1:
                    if (f != null) {
                        a = f.getOutput(0);
                        b = f.getOutput(1);
                        c = f.getOutput(2);
                    } else {
                        c = reader.popDouble();
                        b = reader.popDouble();
                        a = reader.popDouble();
                    }
                    
                    col = ((int)(a * 255.0)<<16) |
                        ((int)(b * 255.0) << 8) |
                        (int)(c * 255.0);
                    break;
                case 2:
                    if (f != null) {
                        a = f.getOutput(0);
                    } else {
                        a = reader.popDouble();
                    }
                    // A single component is scaled to the 0 to 65535 range, so 0.5 gives 32767.
                    col = (int)(a * 65535.0);
                    break;
                case 4:
                    if (f != null) {
                        a = f.getOutput(0);
                        b = f.getOutput(1);
                        c = f.getOutput(2);
                        d = f.getOutput(3);
                    } else {
                        d = reader.popDouble();
                        c = reader.popDouble();
                        b = reader.popDouble();
                        a = reader.popDouble();
                    }
                    
                    // Four components fill all 32 bits with the first in the top byte; with a at
                    // 1.0 the top bit is set and col is negative.
                    col = ((int)(a * 255.0)<<24) |
                        ((int)(b * 255.0)<<16) |
                        ((int)(c * 255.0) << 8) | (int)(d * 255.0);
                    break;
                case 100:
                    if (f != null) {
                        a = f.getOutput(0);
                    } else {
                        a = reader.popDouble();
                    }
                    // A single component is scaled to 0 to 255 here, so 0.5 gives 127.
                    col = (int)(a * 255.0);
                    break;
                default:
                    System.out.println("UNIMPL Sc format="+fmt);
                    // An unknown format returns before setColor, leaving the destination's colour
                    // unchanged.
                    return;
                }
            }
            if (dest != null) {
                setColor(fmt, col, dest);
            }
        }
    }

    /**
     * Default hooks describe a non-pattern state with format 0, no lookup table and no function.
     * Subclasses override them to read the current state from imaging.
     */
    protected int getCurrentFormat(final FISTpdfImaging imaging) {
        return 0;
    }
    
    protected int[] getCurrentLUT(final FISTpdfImaging imaging) {
        return null;
    }

    protected boolean getCurrentIsPattern(final FISTpdfImaging imaging) {
        return false;
    }
    
    protected FISTpdfFunction getCurrentFunction(final FISTpdfImaging imaging) {
        return null;
    }
    
    /**
     * The default setters draw nothing, so each subclass decides where colours, shades and tiles
     * go.
     */
    protected void setColor(final int format,
                            final int col,
                            final FISTgraphicDest dest) {
    }

    protected void setAxialShade(final boolean ext0,
				 final double x0, final double y0,
				 final double x1, final double y1,
				 final boolean ext1,
				 final int format,
				 final FISTfunc func,
				 final FISTgraphicDest dest) {
    }
    
    protected void setRadialShade(final boolean ext0,
				  final double x0, final double y0, final double r0,
				  final double x1, final double y1, final double r1,
				  final boolean ext1,				 
				  final int format,
				  final FISTfunc func,
				  final FISTgraphicDest dest) {
    }
    
    protected void setImage(final FISTgraphic tgraphic,
			    final int dpi,
			    final double scale,
			    final FISTgraphicDest dest) {
    }
}
