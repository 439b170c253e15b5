/*
 * Resolves a popped colour space name into a component format, additive value, lookup table,
 * pattern flag and tint function, then passes them to the seven-argument perform. That overload is
 * empty here, so a subclass supplies the actual colour handling by overriding it. Device names map
 * straight to formats, while other names are resolved through the page's ColorSpace resources.
 */
package pririVex.ps.pdf;

import pririVex.imaging.FISTgraphicDest;
import pririVex.ps.PdfReader;

public class BaseCsOp extends BaseOp {
  /**
   * Override hook; receives the resolved values, and here it does nothing.
   */
  protected void perform(int ncomps, int additive, int[] lut, boolean pattern,
                      FISTpdfFunction func, FISTpdfImaging model,
                      FISTgraphicDest dest) {
  }

  protected void perform(PdfReader reader, FISTpdfImaging model,
                         FISTgraphicDest dest) {
    String name = reader.popName();
    int ncomps = 0;
    int additive = 0;
    int[] lut = null;
    boolean pattern = false;
    FISTpdfFunction tintFunc = null;
    // A null name skips all resolution, so the hook receives format 0 and no table.
    if (name != null) {
      if (name.equals("DeviceGray")) {
        // DeviceGray maps to format 2 and DeviceRGB to 1, matching the case labels of the switch
        // below.
        ncomps = 2;
        additive = 0;
      } else if (name.equals("DeviceRGB")) {
        ncomps = 1;
        additive = 0;
      } else if (name.equals("DeviceCMYK")) {
        ncomps = 4;
        // CMYK alone gets additive 255, in both the device branch and the resolved branch.
        additive = 255;
      } else if (name.equals("Pattern"))
        pattern = true;
      else {
        Object obj = reader.getPageSubResource("ColorSpace", name);
        if (obj != null) {
          FISTpdfColorspace pcs;
          if (obj instanceof FISTpdfColorspace)
            pcs = (FISTpdfColorspace) obj;
          else {
            // A raw resource is wrapped once and stored back, so the next lookup of this name
            // reuses the built object.
            pcs = new FISTpdfColorspace(obj, 8, reader);
            reader.replacePageSubResource("ColorSpace", name, pcs);
          }
          ncomps = pcs.getFormat();
          // Formats other than 1, 2 or 4 keep additive at 0.
          switch (ncomps) {
            case 1: // rgb
            case 2: // gray
              additive = 0;
              break;
            case 4: // cmyk
              additive = 255;
              break;
          }
          lut = pcs.getLUT();
          if (pcs.getPattern())
            pattern = true;
          tintFunc = pcs.getTintFunc();
        } else
          System.out.println("UNIMPL Cs " + name);
      }
    }
    perform(ncomps, additive, lut, pattern, tintFunc, model, dest);
  }
}
