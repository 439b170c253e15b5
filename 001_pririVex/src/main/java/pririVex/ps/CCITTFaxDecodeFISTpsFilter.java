package pririVex.ps;

import pririVex.ByteFISTreader;
import pririVex.decompress.CcittFISTdecompressor;
import pririVex.decompress.RLEBitFISTdecompressor;

import java.util.Hashtable;

/**
 * CCITTFaxDecode: group 3 or 4 fax data decoded by the fax decompressor, with the K, Columns,
 * Rows, EncodedByteAlign and BlackIs1 parameters. Images take the decompressor's runs; read as a
 * file, it gives the image rows as bits.
 */
public class CCITTFaxDecodeFISTpsFilter extends BaseFISTpsFilter {
  private CcittFISTdecompressor itsDecomp = null;
  private boolean itsBlackIs1 = false;

  public void init(FISTpsReader reader) {
    Hashtable parms = popParms(reader);
    int k = reader.getInt(parms, "K", 0);
    // BlackIs1 is kept here as well, so images can ask getBlackIs1 directly.
    itsBlackIs1 = reader.getBool(parms, "BlackIs1");
    // A negative K selects group 4, any other K group 3; Columns defaults to 1728.
    itsDecomp = new CcittFISTdecompressor((k < 0) ? 4 : 3, false,
                                          reader.getInt(parms, "Columns", 1728));
    ref(itsDecomp);
    itsDecomp.setK(k);
    itsDecomp.setEncodedByteAlign(reader.getBool(parms, "EncodedByteAlign"));
    itsDecomp.setBlackIs1(itsBlackIs1);
    // A negative Rows is clamped to 0.
    itsDecomp.setRows(Math.max(0, reader.getInt(parms, "Rows", 0)));
  }

  /**
   * The decompressor is created in init, so init has to run before setSource.
   */
  public void setSource(ByteFISTreader source) {
    super.setSource(source);
    // The decompressor reads the encoded bytes itself; the base filter keeps the same source.
    itsDecomp.setSource(source);
  }

  public RLEBitFISTdecompressor getRLEBitDecomp() {
    return itsDecomp;
  }

  public boolean getBlackIs1() {
    return itsBlackIs1;
  }

  public int readByte() {
    return itsDecomp.readByte();
  }

  protected void localDestroy() {
    itsDecomp = null;
    super.localDestroy();
  }
}
