/*
 * Copies text and images to an AWT Clipboard and reads text back, registering itself as owner of
 * what it copies. The clipboard arrives as a plain Object and is kept only if it is a Clipboard;
 * otherwise every copy does nothing and every paste returns null. Public methods are synchronized
 * on this instance.
 */
package pririVex.ui.awt;

import pririVex.FISTawtUtils;
import pririVex.imaging.FISTraster;
import pririVex.imaging.awt.AwtFISTrasterUtils;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;

/**
 * Wrapper around an AWT clipboard for copying and pasting text and images.
 */
public class AwtFISTuiClipboard implements ClipboardOwner {
    private Clipboard itsClipboard = null;

    public AwtFISTuiClipboard(Object clip) {
        if (clip instanceof Clipboard) itsClipboard = (Clipboard)clip;
    }

    public synchronized void copy(String s) {
        if (itsClipboard != null) {
            itsClipboard.setContents(new StringSelection(s), this);
        }
    }

    public synchronized String getPasteText() {
        String s1 = null;
        if (itsClipboard != null) {
        Object o1 = null;
        Transferable trans = itsClipboard.getContents(this);
        if (trans != null) {
            // Strings are tried first; plain-text data is tried only when no string was obtained.
            if (trans.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                try {
                    o1 = trans.getTransferData(DataFlavor.stringFlavor);
                } catch (UnsupportedFlavorException ex) { } catch (IOException ex) { }
            }
            if (o1 == null && trans.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                try {
                    o1 = trans.getTransferData(DataFlavor.plainTextFlavor);
                } catch (UnsupportedFlavorException ex) { } catch (IOException ex) { }
            }
        }
        // Text may come as a String or as a Reader; any other type leaves the result null.
        if (o1 instanceof String) {
            s1 = (String)o1;
        } else if (o1 instanceof Reader) {
            Reader is = (Reader)o1;
            StringBuffer sb = new StringBuffer();
            int c;
            loop: while(true) {
                // Reset on each pass so that a failed read ends the loop as if the stream had
                // ended.
                c = -1;
                try {
                    c = is.read();
                } catch (IOException ex) { }
                if (c < 0) { break loop; }
                sb.append((char)c);
            }
            // An empty reader yields null rather than an empty string.
            if (sb.length() > 0) { s1 = new String(sb); }
        }
        }
        return s1;
    }

    public synchronized void copy(FISTraster img) {
        if (itsClipboard != null) {
            // The raster is turned into an AWT Image with the registered component; when no image
            // results, the clipboard is left as it was.
            Image im = AwtFISTrasterUtils.makeImage(img, FISTawtUtils.getRegisteredComponent());
            if (im != null) {
                itsClipboard.setContents(new AwtFISTuiClipboardImageSelection(im), this);
            }
        }
    }

    public synchronized FISTraster getPasteRaster() {
        FISTraster r1 = null;
        if (itsClipboard != null) {
            // TBD
        }
        return r1;
    }

    /**
     * Losing ownership needs no cleanup, since nothing about copied content is kept here.
     */
    public synchronized void lostOwnership(Clipboard clip, Transferable cont) { }
}
