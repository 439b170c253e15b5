package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.decompress.BlockFISTdecompressor;

/**
 * JPXDecode: JPEG 2000 data decoded by the block decompressor. Images take its blocks; read as
 * a file, it gives the samples row by row.
 */
public class JPXDecodeFISTpsFilter extends BaseFISTpsFilter {
  /**
   * Created with the filter, since it takes no parameters; setSource hands it the encoded data.
   */
  private BlockFISTdecompressor itsDecomp = new BlockFISTdecompressor();

  public JPXDecodeFISTpsFilter() {
    ref(itsDecomp);
  }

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
    itsDecomp = null;
    super.localDestroy();
  }
}
