/*
 * A Transferable holding one Image and advertising exactly one flavor, the Java image MIME type
 * with java.awt.Image as representation class, so AwtFISTuiClipboard can place images on an AWT
 * clipboard.
 */
package pririVex.ui.awt;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/* package */class AwtFISTuiClipboardImageSelection implements Transferable {
    private Image itsImage;

    private DataFlavor itsFlavors[];

    AwtFISTuiClipboardImageSelection(Image image) {
        itsImage = image;
        itsFlavors = new DataFlavor[1];
        itsFlavors[0] = new DataFlavor("image/x-java-image; class=java.awt.Image", "Image");
    }

    public DataFlavor[] getTransferDataFlavors() {
        return itsFlavors;
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i = 0; i < itsFlavors.length; i++) {
            // Matches by DataFlavor.equals, so any flavor equal to the image flavor is accepted.
            if (itsFlavors[i].equals(flavor)) return true;
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        return itsImage;
    }
}
