/*
 * Draws onto a Graphics2D for BaseFISTgraphicDest, which calls the output hooks here. The
 * constructor scales the Graphics by 72/dpi, so the base class works in dpi units while Java2D
 * keeps its 72-per-inch user space. Pen and brush colors are cached in fields and set on the
 * Graphics just before each line, fill or text, because both share its single current color.
 * Stroke, composite and font are applied to the Graphics as soon as the property changes. Rasters
 * are drawn directly when renderable, otherwise converted band by band through a pipeline.
 */
package pririVex.imaging.awt;

import pririVex.FISTcharEncoding;
import pririVex.imaging.BaseFISTgraphicDest;
import pririVex.imaging.FISTraster;
import pririVex.imaging.FISTrasterPipeline;
import pririVex.imaging.FISTrasterUtils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class Java2AwtFISTgraphicDest extends BaseFISTgraphicDest {
    
    private Graphics2D itsG;
    private double itsDPI;
    private Color itsPenColor = Color.black;
    private Color itsBrushColor = Color.black;

    public Java2AwtFISTgraphicDest(Graphics2D g2,double dpi) {
        itsG = g2;
        itsDPI = dpi;
        
        GraphicsConfiguration gc = g2.getDeviceConfiguration();
        if (gc != null) {
            AffineTransform at = gc.getNormalizingTransform();
            if (at != null) {
            }
        }
        
        
        // With dpi 300, k = 0.24, so a 300-unit line spans 72 user units, one inch; a dpi of 0 or
        // 72 leaves the Graphics unscaled.
        if(itsDPI > 0 && itsDPI != 72) { 
            double k = 72/itsDPI;
            itsG.scale(k,k); }
 
        // The clip is read after scaling, so its bounds are already in dpi units.
        Rectangle r = g2.getClipBounds();
        if(r != null && r.width > 0 && r.height > 0) {
            setOutputClip(r.x, r.y,r.width,r.height); }

        setManagePens(true);
        setManagePaths(true);
        setOutputMoveTos(false);
    }
    
    
    protected void outputPropChanged(int prop) {
        boolean _outputCompositePropChanged = false;

        switch(prop) {
            case(11): // pen color
                itsPenColor = new Color(getOutputPenColor(1));
                break;
            case(13): // pen width
                itsG.setStroke(new BasicStroke((float)getOutputPenWidth()));
                break;
            case(6): // composite mode
            case(7): // composite opacity
                _outputCompositePropChanged = true;
                break;

            case(31): // brush color
                itsBrushColor = new Color(getOutputBrushColor(1));  
                break;

            default: break;

        }
        
        

        // Mode 1 maps to SRC_IN, 2 to SRC and anything else to SRC_OVER; the opacity becomes the
        // alpha, which AlphaComposite.getInstance rejects with IllegalArgumentException outside 0
        // to 1.
        if(_outputCompositePropChanged) {
            int rule;
            switch(getOutputCompositeMode()) {
                
                case 1: rule = AlphaComposite.SRC_IN; break;
                case 2: rule = AlphaComposite.SRC; break;
                default: rule = AlphaComposite.SRC_OVER; break;
            }
            itsG.setComposite(AlphaComposite.getInstance(rule,(float)getOutputCompositeOpacity()));
        }
    }

    protected void outputMoveTo(int x, int y) { } // we have no necessary state!

    protected void outputLine(int ulX, int ulY, int lrX, int lrY) {
        itsG.setColor(itsPenColor);
        itsG.drawLine(ulX,ulY,lrX,lrY);
    }

    /**
     * xys holds interleaved x,y pairs: {0,0,10,0,10,10} gives n = 3, xx = {0,10,10}, yy =
     * {0,0,10}; with an odd length the last value is dropped.
     */
    protected void outputFillPoly(int[] xys) {
        itsG.setColor(itsBrushColor);
        int n = xys.length/2;
        int[] xx = new int[n];
        int[] yy = new int[n];
        for(int i = 0;i < n;i++) {
            xx[i] = xys[2*i];
            yy[i] = xys[2*i+1];
        }
        itsG.fillPolygon(xx,yy,n);
    }

    protected void outputFillMultiPoly(int[][] xys) {
        itsG.setColor(itsBrushColor);
        for(int i = 0;i < xys.length;i++) {
            int[] a = xys[i];
            // Null polygons are skipped; each one sets the brush color itself.
            if(a != null) outputFillPoly(a); }
    }

 

    protected void outputFontFace(String fontName) {
        Font f = itsG.getFont();
        Font ff;
        // With no current font a 10-point plain font is made; otherwise style and size are kept
        // and an unchanged name returns without building a new Font.
        if (f == null) {
            ff = new Font(fontName,
                Font.PLAIN,10); 
        }
        else {
            if(fontName.equals(f.getName())) return;
            ff = new Font(fontName,
                f.getStyle(),f.getSize()); 
        }

        itsG.setFont(ff);

    }

    protected void outputFontStyle(int fontStyle) {
                
        Font f = itsG.getFont();
        Font ff;
        // Same pattern as outputFontFace, with Courier 10 as the base when the Graphics has no
        // font.
        if(f == null) {
            ff = new Font("Courier",fontStyle,10); 
        }
        else {
            if(fontStyle == f.getStyle()) return;
            ff = new Font(f.getName(),fontStyle,f.getSize()); 
        }
        itsG.setFont(ff); 
    }

    protected void outputFontSize(int sizeDim, double size, double yunits) {
        double dpi = queryGetDPI();
        
        // Multiplying by dpi/72 undoes the constructor's 72/dpi scale: size 12, yunits 1, dpi 300
        // gives sz = 50, drawn at 50 × 0.24 = 12 user units.
        if(dpi > 0) {
            yunits = yunits*dpi/72.0;
        }
        
        // every size dimension is scaled the same way
        double sz = size*yunits;

        Font f = itsG.getFont();
        Font ff;
        if(f == null) {
            ff = new Font("Courier",Font.PLAIN,(int)sz);
        }
        else {
            // The size is truncated to int, so 12.9 becomes 12, and a font already at that size is
            // kept.
            if((int)sz == f.getSize()) return;
            ff = new Font(f.getName(),f.getStyle(),(int)sz); 
        }
        itsG.setFont(ff); 
        
    }

    
    /**
     * result needs at least two slots for width and height; a third slot, if present, gets the
     * ascent. Values are in the current dpi units, and false means no font metrics were available.
     */
    protected boolean outputGetTextDimensions(String s,FISTcharEncoding encoding,double[] result) {
        s = adjust(s,encoding,null);
        FontMetrics fm = itsG.getFontMetrics();
        if(fm != null) {
            result[0] = fm.stringWidth(s); // width vs. height order is correct
            result[1] = fm.getHeight();
            if(result.length >= 3) result[2] = fm.getAscent();
            return true;
        }
        return false;
    }

    
    protected double outputGetTextLineAscent() {
        FontMetrics fm = itsG.getFontMetrics();
        if(fm != null) return fm.getAscent();
        return 0;
    }
    
    
    protected double outputGetTextLineHeight() {
        FontMetrics fm = itsG.getFontMetrics();
        if(fm != null) return fm.getHeight();
        return 0;
    }
 

    protected double outputText(String s,FISTcharEncoding encoding,int penOrFillMode,int penOrFillHint,boolean colorHintIsNeg,double angle) {
 
       // Text is drawn when either mode or hint is positive; the width is returned either way, so
       // callers can measure without drawing.
       boolean draw = (penOrFillMode > 0 || penOrFillHint > 0);

        s = adjust(s,encoding,null);
        
        
        if(draw) {
            // Mode 1 uses the pen color and 2 the brush color; any other mode leaves whatever
            // color the Graphics last had.
            switch(penOrFillMode) {
                case(1): // fill with pen
                    itsG.setColor(itsPenColor);
                    break;
                case(2): // fill with brush
                    itsG.setColor(itsBrushColor);
                    break;
                default:
                    break;
            }

            // The string is drawn at the origin of a frame moved to the current output point and
            // rotated by angle degrees, so its baseline starts there; the old transform is
            // restored so later drawing is not rotated.
            AffineTransform at = new AffineTransform();
            at.translate(getOutputX(),getOutputY());
            if(angle != 0) at.rotate(angle*Math.PI/180.);
            AffineTransform old = itsG.getTransform();
            itsG.transform(at);
            itsG.drawString(s,0,0);
            itsG.setTransform(old);
        }

        FontMetrics fm = itsG.getFontMetrics();
        if(fm != null) return fm.stringWidth(s);

        return 0;
    }



    protected void outputFittedText(String text,FISTcharEncoding encoding,int a, int b, int c, int d, int e, int f,int g, int h) {
    }


    

    protected void outputRaster(FISTraster raster,int width,int height,boolean backFacing,boolean tiled,double angle) {
        int w = raster.getWidth();
        int h = raster.getHeight();
        
        if(w > 0 && h > 0) { 
            // Factors map raster pixels onto the target box: a 200-pixel-wide raster drawn 400
            // wide gives xscl = 2. Everything below draws in raster pixels.
            double xscl = width/(double)w; 
            double yscl = height/(double)h;
            
            // Saved here and restored at the end, since translate, rotate, scale and the per-band
            // moves all change the Graphics transform.
            AffineTransform oldxform = itsG.getTransform();
            
            itsG.translate(getOutputX(),getOutputY());
            
            if(angle != 0) {
                itsG.rotate(angle*Math.PI/180.);
            }
            
            itsG.scale(xscl,yscl);

            AffineTransform at = new AffineTransform();

            if(AwtFISTrasterRenderedImage.canRender(raster)) {
                AwtFISTrasterRenderedImage img = new AwtFISTrasterRenderedImage(raster);
                // Every ref in this method is matched by a deref once the object has been drawn.
                ref(img);
                itsG.drawRenderedImage(img,at);
                deref(img);
            }
            else { // copy the raster in horizontal bands of a renderable format
                FISTraster draw,newRaster = null;
                int format=raster.getFormat();
                // Only formats 1 and 100 are kept for the band buffer; any other format is
                // converted to 1.
                if(format != 1 && format != 100) format = 1;

                int w1 = w;
                int h1 = 1024; 
                while(w1*h1 > 1000000 && h1 > 1) h1 /= 2;
                FISTraster ras = FISTrasterUtils.newCompatibleRaster(raster,format,w1,h1);
                        
                // If no compatible buffer can be made, nothing is drawn for this raster.
                if(ras != null) {
                    ref(ras);

                    FISTrasterPipeline pipeLine= new FISTrasterPipeline();
                    ref(pipeLine);

                    int y0 = 0;
                    while(y0 < h) {
                        draw = null;
                        newRaster = null;

                        // The last band may be shorter: with h = 600 and h1 = 256, the third band
                        // starts at 512 and shrinks to 88 rows, using a sub-raster view of the
                        // buffer.
                        if(y0 + h1 > h) { h1 = h - y0; newRaster = FISTrasterUtils.newSubRaster(ras,0,0,w1,h1); ref(newRaster); }

                        draw = (newRaster == null)? ras : newRaster;
                        // The offset -y0 shifts the source up so row y0 lands on the buffer's
                        // first row.
                        pipeLine.apply(raster,draw,0,-y0);
                        AwtFISTrasterRenderedImage arras = new AwtFISTrasterRenderedImage(draw);
                        ref(arras); 
                        itsG.drawRenderedImage(arras,at);
                        // Move down one band in raster pixels, since each band is drawn at the
                        // origin with the same identity transform.
                        itsG.translate(0,h1);
                        deref(arras);
                        
                        if(newRaster != null) deref(newRaster);

                        y0 += h1;
                    }

                deref(pipeLine);
                deref(ras);

                }
            }
            
            itsG.setTransform(oldxform);
        }
        
    }



    
    /**
     * The Graphics reference is dropped before the base class cleans up.
     */
    protected void localDestroy() {
        itsG = null;
        super.localDestroy();
    }
    
    
}
