package pririVex.ps;

import pririVex.ByteFISTreader;

/**
 * A decoding filter (the filter operator, a PDF stream's Filter): init takes its parameters
 * from the reader's stack, setSource gives it the encoded data, and its file reads the decoded
 * bytes.
 */
public interface FISTpsFilter extends ByteFISTreader {
  /**
   * Must come before setSource: CCITTFaxDecode creates its decompressor in init.
   */
  public void init(FISTpsReader reader);

  public void setSource(ByteFISTreader source);

  /**
   * PdfReader reads the decoded data from this object only when it is a ByteFISTreader.
   */
  public Object getFile();
}
