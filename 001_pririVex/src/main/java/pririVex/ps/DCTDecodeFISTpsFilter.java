package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.decompress.BlockFISTdecompressor;
import pririVex.decompress.JpegFISTdecompressor;

/**
 * DCTDecode: JPEG data decoded by the JPEG decompressor. Images take its blocks; read as a
 * file, it gives the samples row by row.
 */
public class DCTDecodeFISTpsFilter extends BaseFISTpsFilter {
  private JpegFISTdecompressor itsDecomp = new JpegFISTdecompressor();

  public DCTDecodeFISTpsFilter() {
    ref(itsDecomp);
  }

  /**
   * Both the base filter and the decompressor get the source; decoded reads go to the
   * decompressor.
   */
  public void setSource(ByteFISTreader source) {
    super.setSource(source);
    itsDecomp.setSource(source);
  }

  public BlockFISTdecompressor getBlockDecomp() {
    return itsDecomp;
  }

  public int readByte() {
    return itsDecomp.readByte();
  }

  protected void localDestroy() {
    // The decompressor reference is dropped here, so the filter is not to be read after
    // destruction.
    itsDecomp = null;
    super.localDestroy();
  }
}
