/*
 * Helpers linking FIST rasters and fonts to AWT. makeImage wraps a raster in an image producer and
 * lets the component build the image, giving null if either argument is null.
 * newSimpleFontRenderer loads the Java2 renderer by class name when the platform supports Java2,
 * else falls back to the standard AWT renderer.
 */
package pririVex.imaging.awt;

import pririVex.LocalFISTenvironment;
import pririVex.imaging.FISTraster;
import pririVex.imaging.SimpleFISTfontRenderer;

import java.awt.Component;
import java.awt.Image;

public class AwtFISTrasterUtils {
	
    
	public static Image makeImage(FISTraster traster,Component component) {
		if(traster != null && component != null) return component.createImage(new AwtFISTrasterImageProducer(traster)); else return null;
	}

	
    public static SimpleFISTfontRenderer newSimpleFontRenderer() {
        if(LocalFISTenvironment.platformSupportsJava2()) {
            Object o = LocalFISTenvironment.newClass(
                "pririVex.imaging.awt.Java2AwtSimpleFISTfontRenderer");
            if(o != null && (o instanceof SimpleFISTfontRenderer)) 
                return (SimpleFISTfontRenderer)o; }
        return new StdAwtSimpleFISTfontRenderer();
    }

}
