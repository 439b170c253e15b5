/*
 * Takes named values from a loader and applies the few it recognises to a position or dimension:
 * x, y, width or w, and height or h as strings or ints, plus whole pos and dim objects; every
 * other name and overload is ignored. Individual values are written into the objects from
 * getMakePos and getMakeDim, and whole objects go to setPos and setDim; this class's own versions
 * of those four return null or do nothing.
 */
package pririVex;

import java.io.File;
import java.net.URL;
import java.util.Date;

public class BaseFISTloaderDest implements FISTloaderDest {
    //functions

    /**
     * Return the FISTposition
     * @return
     */
    protected FISTposition getMakePos () {return null;}

    /**
     * Set the position
     * @param pos
     */
    protected void setPos (FISTposition pos) {}

    /**
     * Return the FISTdimension
     * @return
     */
    protected FISTdimension getMakeDim () {return null;}

    /**
     * Set the dimension
     * @param dim
     */
    protected void setDim (FISTdimension dim) {}

    @Override
    public void loaderStart() {
        
    }

    @Override
    public void loaderSet(String name, String[] indices) {
        
    }

    /**
     * Names are compared case-sensitively with equals, and width and height each also accept a
     * one-letter form. getMakePos or getMakeDim is called again for each value, and unknown names
     * are ignored.
     */
    @Override
    public void loaderSet(String name, String[] indices, String value) {
        if (name.equals("x")) {
            getMakePos().setX(value);
        } else if (name.equals("y")) {
            getMakePos().setY(value);
        } else if (name.equals("width") || name.equals("w")) {
            getMakeDim().setWidth(value);
        } else if (name.equals("height") || name.equals("h")) {
            getMakeDim().setHeight(value);
        }
    }

    @Override
    public void loaderSet(String name, String[] indices, boolean value) {
        
    }

    /**
     * Same keyword table as the string overload, using the int setters.
     */
    @Override
    public void loaderSet(String name, String[] indices, int value) {
        //compare to keyword and set value
        if (name.equals("x")) {
            getMakePos().setX(value);
        } else if (name.equals("y")) {
            getMakePos().setY(value);
        } else if (name.equals("width") || name.equals("w")) {
            getMakeDim().setWidth(value);
        } else if (name.equals("height") || name.equals("h")) {
            getMakeDim().setHeight(value);
        }
    }

    @Override
    public void loaderSet(String name, String[] indices, long value) {
        
    }

    @Override
    public void loaderSet(String name, String[] indices, double value) {
        
    }

    @Override
    public void loaderSet(String name, String[] indices, int[] ints) {
        
    }

    @Override
    public void loaderSet(String name, String[] indices, short[] shorts) {
        
    }

    /**
     * Only the name pos is applied; the indices are not used.
     */
    @Override
    public void loaderSet(String name, String[] indices, FISTposition pos) {
        if (name.equals("pos")) {
            setPos(pos);
        }
    }

    @Override
    public void loaderSet(String name, String[] indices, FISTdimension dim) {
        if (name.equals("dim")) {
            setDim(dim);
        }
    }

    @Override
    public void loaderSet(String name, String[] indices, FISTaction action) {
        
    }

    @Override
    public void loaderSet(String name, String[] indices, Date date) {
        
    }

    @Override
    public void loaderSet(String name, String[] indices, URL url) {
        
    }

    @Override
    public void loaderSet(String name, String[] indices, File file) {
        
    }
    
    public void loaderSet(String name, String[] indices, byte[] bytes) {
        
    }

    @Override
    public void loaderEOL() {
        
    }

    @Override
    public void loaderEOF() {
        
    }
    
    
    
}
